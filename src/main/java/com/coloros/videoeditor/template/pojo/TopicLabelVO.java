/*
 * Gson-mapped data for the topic entry: the label text, whether the desktop icon needs a red dot,
 * and an update time.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 话题入口的VO
 */
public class TopicLabelVO {
    /**
     * Filled from the JSON key "desc".
     */
    @SerializedName("desc")
    private String mTopicLabel;

    /**
     * Filled from "isDesktopIcon"; stays false when that key is missing.
     */
    @SerializedName("isDesktopIcon")
    private boolean mIsNeedDeskTopRedPoint;

    @SerializedName("updateTime")
    private long mUpdateTime;

    public String getTopicLabel() {
        return mTopicLabel;
    }

    public void setTopicLabel(String topicLabel) {
        this.mTopicLabel = topicLabel;
    }

    public boolean isNeedDeskTopRedPoint() {
        return mIsNeedDeskTopRedPoint;
    }

    public void setNeedDeskTopRedPoint(boolean needDeskTopRedPoint) {
        this.mIsNeedDeskTopRedPoint = needDeskTopRedPoint;
    }

    /**
     * Returned unchanged, as the server sent it.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }
}
