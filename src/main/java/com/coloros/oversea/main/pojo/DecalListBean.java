/*
 * Describes one decal item that Gson reads from JSON: its image URL, ids, order, publish and show
 * values, task link and title. The showTaskIcon value uses the two public constants. A subscript
 * flag and a second task id, bound to the key overseasTaskId, complete the entry.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * decal list bean
 */
public class DecalListBean implements Serializable {
    /**
     * These are the two values mIsShowTaskIcon expects, and other ints from JSON are stored
     * unchecked; because SHOW_TASK_ICON is 0, a JSON without showTaskIcon leaves the field at that
     * value whether or not the field initializer runs.
     */
    public static final int SHOW_TASK_ICON = 0;
    public static final int NOT_TASK_ICON = 1;
    @SerializedName(value = "imageUrl")
    private String mImageUrl;
    @SerializedName(value = "intId")
    private int mIntId;
    @SerializedName(value = "order")
    private int mOrder;
    @SerializedName(value = "publish")
    private int mPublish;
    @SerializedName(value = "show")
    private int mShow;
    /*
        0-显示，1-不显示
     */
    @SerializedName(value = "showTaskIcon")
    private int mIsShowTaskIcon = SHOW_TASK_ICON;
    /**
     * taskId is a long while overseasTaskId is read into an int, so the two ids accept different
     * numeric ranges.
     */
    @SerializedName(value = "taskId")
    private long mTaskId;
    @SerializedName(value = "titleName")
    private String mTitleName;
    @SerializedName(value = "isSetSubscript")
    private boolean mIsSetSubscript;
    /**
     * The JSON key overseasTaskId fills mMaterialTaskId, which is read back through
     * getMaterialTaskId.
     */
    @SerializedName(value = "overseasTaskId")
    private int mMaterialTaskId;

    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int pMaterialTaskId) {
        this.mMaterialTaskId = pMaterialTaskId;
    }

    public boolean isSetSubscript() {
        return mIsSetSubscript;
    }

    /**
     * Setter for the isSetSubscript key; a missing key leaves the flag false.
     */
    public void setSetSubscript(boolean pSetSubscript) {
        this.mIsSetSubscript = pSetSubscript;
    }

    public int getIsShowTaskIcon() {
        return mIsShowTaskIcon;
    }

    public void setIsShowTaskIcon(int pIsShowTaskIcon) {
        this.mIsShowTaskIcon = pIsShowTaskIcon;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long pTaskId) {
        this.mTaskId = pTaskId;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setTitleName(String pTitleName) {
        this.mTitleName = pTitleName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String pImageUrl) {
        this.mImageUrl = pImageUrl;
    }

    public int getIntId() {
        return mIntId;
    }

    public void setIntId(int pIntId) {
        this.mIntId = pIntId;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int pOrder) {
        this.mOrder = pOrder;
    }

    public int getPublish() {
        return mPublish;
    }

    public void setPublish(int pPublish) {
        this.mPublish = pPublish;
    }

    public int getShow() {
        return mShow;
    }

    public void setShow(int pShow) {
        this.mShow = pShow;
    }

    @Override
    public String toString() {
        // Logs the image URL under the label mIconUrl and leaves out the task icon flag, task ids,
        // title and subscript fields.
        return "DecalListBean{"
                + "mIconUrl='"
                + mImageUrl
                + '\''
                + ", mIntId="
                + mIntId
                + ", mOrder="
                + mOrder
                + ", mPublish="
                + mPublish
                + ", mShow="
                + mShow
                + '}';
    }
}
