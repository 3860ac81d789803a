/*
 * Tab descriptor serialized with Gson and Java serialization, holding a tab id, names in three
 * languages, a position and sample file details. Three static factories build the fixed recent,
 * recommend and all tabs, filling names from Android string resources and giving each a set
 * position. equals and hashCode compare only the id, the three names and the template count, so
 * position, sample fields and show type do not affect equality.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.content.Context;

import com.coloros.videoeditor.main.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class AiTabEntity implements Serializable {

    /**
     * Fixed ids of the three built-in tabs; isRecent compares mTabId against RECENT_TAB_ID.
     */
    public static final String RECENT_TAB_ID = "last";
    public static final String RECOMMEND_TAB_ID = "recommend";
    public static final String ALL_TAB_ID = "all";

    /**
     * Recommend gets Integer.MIN_VALUE and recent Integer.MAX_VALUE, so no other int position is
     * below the first or above the second, with all in between at 0.
     */
    private static final int RECENT_TAB_POSITION = Integer.MAX_VALUE;
    private static final int ALL_TAB_POSITION = 0;
    private static final int RECOMMEND_TAB_POSITION = Integer.MIN_VALUE;

    @SerializedName(value = "tabId")
    private String mTabId;
    /**
     * The JSON key chName fills mCnName and zhName fills mZnName; the Java and JSON names differ
     * and must be kept paired.
     */
    @SerializedName(value = "chName")
    private String mCnName;
    @SerializedName(value = "enName")
    private String mEnName;
    @SerializedName(value = "zhName")
    private String mZnName;
    @SerializedName(value = "position")
    private Integer mPosition;
    /**
     * With both flags false, Gson leaves this field out of JSON only when built to honor Expose
     * annotations; it starts at 0.
     */
    @Expose(serialize = false, deserialize = false)
    @Deprecated
    private Integer mTemplateNum = 0;
    @SerializedName(value = "sampleUrl")
    private String mSampleUrl;
    @SerializedName(value = "sampleMd5")
    private String mSampleMD5;
    @SerializedName(value = "sampleDirPath")
    private String mSampleDirPath;

    /**
     * No SerializedName, so Gson maps it by its field name; it starts at Integer.MAX_VALUE until
     * set.
     */
    private int mShowType = Integer.MAX_VALUE;

    /**
     * 用于生成最近列表的默认实体对象
     */
    public static AiTabEntity newRecentTabEntity(Context context) {
        AiTabEntity aiTabEntity = new AiTabEntity();
        aiTabEntity.setTabId(RECENT_TAB_ID);
        aiTabEntity.setPosition(RECENT_TAB_POSITION);
        // One resource string fills both the zn and cn names for the recent tab, unlike the other
        // two factories, which read a separate string for each.
        String defRecentName = context.getString(R.string.ai_tab_recent_cn);
        aiTabEntity.setEnName(context.getString(R.string.ai_tab_recent_en));
        aiTabEntity.setZnName(defRecentName);
        aiTabEntity.setCnName(defRecentName);
        return aiTabEntity;
    }

    /**
     * 用于生成推荐列表的默认实体对象
     */
    public static AiTabEntity newRecommendTabEntity(Context context) {
        AiTabEntity aiTabEntity = new AiTabEntity();
        aiTabEntity.setTabId(RECOMMEND_TAB_ID);
        aiTabEntity.setPosition(RECOMMEND_TAB_POSITION);
        aiTabEntity.setEnName(context.getString(R.string.ai_tab_recommend_en));
        aiTabEntity.setZnName(context.getString(R.string.ai_tab_recommend_zn));
        aiTabEntity.setCnName(context.getString(R.string.ai_tab_recommend_cn));
        return aiTabEntity;
    }

    /**
     * 用于生成全部列表的默认实体对象
     */
    public static AiTabEntity newAllTabEntity(Context context) {
        AiTabEntity aiTabEntity = new AiTabEntity();
        aiTabEntity.setTabId(ALL_TAB_ID);
        aiTabEntity.setPosition(ALL_TAB_POSITION);
        aiTabEntity.setEnName(context.getString(R.string.ai_tab_all_en));
        aiTabEntity.setZnName(context.getString(R.string.ai_tab_all_zn));
        aiTabEntity.setCnName(context.getString(R.string.ai_tab_all_cn));
        return aiTabEntity;
    }

    public String getSampleMD5() {
        return mSampleMD5;
    }

    public void setSampleMD5(String sampleMD5) {
        mSampleMD5 = sampleMD5;
    }

    public String getSampleUrl() {
        return mSampleUrl;
    }

    public void setSampleUrl(String sampleUrl) {
        mSampleUrl = sampleUrl;
    }

    public String getSampleDirPath() {
        return mSampleDirPath;
    }

    public void setSampleDirPath(String sampleDirPath) {
        mSampleDirPath = sampleDirPath;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        this.mTabId = tabId;
    }

    public String getCnName() {
        return mCnName;
    }

    public void setCnName(String name) {
        this.mCnName = name;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        this.mEnName = enName;
    }

    public String getZnName() {
        return mZnName;
    }

    public void setZnName(String znName) {
        this.mZnName = znName;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public void setPosition(Integer position) {
        this.mPosition = position;
    }

    @Deprecated
    public Integer getTemplateNum() {
        return mTemplateNum;
    }

    public void setTemplateNum(Integer templateNum) {
        this.mTemplateNum = templateNum;
    }

    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    public boolean isRecent() {
        // Calls equals on the constant so a null tab id returns false instead of throwing.
        return RECENT_TAB_ID.equals(mTabId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AiTabEntity that = (AiTabEntity) o;
        // Position, sample fields and show type are left out, so two tabs differing only in those
        // count as equal.
        return Objects.equals(mTabId, that.mTabId) && Objects.equals(mCnName, that.mCnName) && Objects.equals(mEnName, that.mEnName) && Objects.equals(mZnName, that.mZnName) && Objects.equals(mTemplateNum, that.mTemplateNum);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, keeping equal objects' hash codes equal.
        return Objects.hash(mTabId, mCnName, mEnName, mZnName, mTemplateNum);
    }

    @Override
    public String toString() {
        // Omits the sample fields and template count from the text.
        return "AiTabEntity{" +
                "mTabId='" + mTabId + '\'' +
                ", mCnName='" + mCnName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mZnName='" + mZnName + '\'' +
                ", mPosition=" + mPosition +
                ", mShowType=" + mShowType +
                '}';
    }
}
