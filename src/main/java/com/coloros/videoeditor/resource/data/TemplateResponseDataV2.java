/*
 * Decodes the tabbed template response. Gson fills a list of tabs, a flat list of music templates,
 * and a list of relation entries that pair a tab id with the templates shown under that tab. A
 * relation entry links to its tab only through the shared string id, which matches
 * TemplateTabBean.getTabId; the classes hold no references to one another. The two SHOW_TYPE
 * constants give the values for the non-serialized mShowType field on both the tab beans and the
 * template beans.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateResponseDataV2 {

    /**
     * Show-type markers 1 and 2; 0, the default value of an unset int, matches neither.
     */
    public static final int SHOW_TYPE_BREENO = 1;
    public static final int SHOW_TYPE_NORMAL = 2;

    @SerializedName(value = "templateTabList")
    private List<TemplateTabBean> mTemplateTabList;

    /**
     * Uses the same musicTemplateList key and element type as TemplateResponseData, so one
     * template bean serves both response shapes.
     */
    @SerializedName(value = "musicTemplateList")
    private List<TemplateResponseData.TemplateListBean> mMusicTemplateList;

    /**
     * Each entry repeats its template beans, so a template that appears under two tabs is decoded
     * into two separate objects.
     */
    @SerializedName(value = "musicTemplateForTabIdList")
    private List<TemplateTabRelationBean> mTemplateTabRelationBeans;

    public List<TemplateTabBean> getTemplateTabList() {
        return mTemplateTabList;
    }

    public List<TemplateResponseData.TemplateListBean> getMusicTemplateList() {
        return mMusicTemplateList;
    }

    public void setMusicTemplateList(List<TemplateResponseData.TemplateListBean> musicTemplateList) {
        mMusicTemplateList = musicTemplateList;
    }

    public void setTemplateTabList(List<TemplateTabBean> templateTabList) {
        mTemplateTabList = templateTabList;
    }

    public List<TemplateTabRelationBean> getTemplateTabRelationBeans() {
        return mTemplateTabRelationBeans;
    }

    public void setTemplateTabRelationBeans(List<TemplateTabRelationBean> templateTabRelationBeans) {
        mTemplateTabRelationBeans = templateTabRelationBeans;
    }

    /**
     * Links one tab id to the templates listed under it in the response.
     */
    public static class TemplateTabRelationBean {


        @SerializedName(value = "templateTabId")
        private String mTemplateTabId;

        @SerializedName(value = "templateList")
        private List<TemplateResponseData.TemplateListBean> mTemplateList;

        public String getTemplateTabId() {
            return mTemplateTabId;
        }

        public void setTemplateTabId(String templateTabId) {
            mTemplateTabId = templateTabId;
        }

        public List<TemplateResponseData.TemplateListBean> getTemplateList() {
            return mTemplateList;
        }

        public void setTemplateList(List<TemplateResponseData.TemplateListBean> templateList) {
            mTemplateList = templateList;
        }
    }

    /**
     * One tab as sent by the server: its names, display position, status, tab id, update time, and
     * a sample file URL with its MD5.
     */
    public static class TemplateTabBean {
        @SerializedName(value = "chName")
        private String mChName;

        @SerializedName(value = "enName")
        private String mEnName;

        /**
         * These primitive int fields read 0 when position or status is absent from the JSON.
         */
        @SerializedName(value = "position")
        private int mPosition;

        @SerializedName(value = "status")
        private int mStatus;

        @SerializedName(value = "tabId")
        private String mTabId;

        @SerializedName(value = "updateTime")
        private String mUpdateTime;

        @SerializedName(value = "zhName")
        private String mZhName;

        /**
         * Has a getter but no setter, so only deserialization fills it.
         */
        @SerializedName(value = "sampleMd5")
        private String mSampleMD5;

        @SerializedName(value = "sampleUrl")
        private String mSampleUrl;

        @Expose(serialize = false, deserialize = false)
        private int mShowType;

        public String getSampleMD5() {
            return mSampleMD5;
        }

        public String getSampleUrl() {
            return mSampleUrl;
        }

        public void setSampleUrl(String sampleUrl) {
            mSampleUrl = sampleUrl;
        }

        public String getChName() {
            return mChName;
        }

        public void setChName(String chName) {
            mChName = chName;
        }

        public String getEnName() {
            return mEnName;
        }

        public void setEnName(String enName) {
            mEnName = enName;
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public String getTabId() {
            return mTabId;
        }

        public void setTabId(String tabId) {
            mTabId = tabId;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            mUpdateTime = updateTime;
        }

        public String getZhName() {
            return mZhName;
        }

        public void setZhName(String zhName) {
            mZhName = zhName;
        }

        public int getShowType() {
            return mShowType;
        }

        public void setShowType(int showType) {
            mShowType = showType;
        }
    }
}
