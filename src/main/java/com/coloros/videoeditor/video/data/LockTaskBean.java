/*
 * Serializable data holder for a lock task's fields, filled by Gson from the JSON keys named in
 * each SerializedName annotation and exposed through plain getters and setters.
 */
package com.coloros.videoeditor.video.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 锁任务信息
 */
public class LockTaskBean implements Serializable {
    /**
     * Gson matches the JSON key in the annotation, not the field name, so renaming a field is
     * harmless, but changing an annotation value stops that key from being read.
     */
    @SerializedName(value = "taskId")
    protected long mTaskId;
    @SerializedName(value = "taskType")
    protected int mTaskType;
    @SerializedName(value = "resourceId")
    protected int mResourceId;
    @SerializedName(value = "taskEndTime")
    protected long mTaskEndTime;
    @SerializedName(value = "totalTrans")
    protected int mTotalTrans;
    @SerializedName(value = "participantsSum")
    protected int mParticipantsSum;
    /**
     * The three URL fields stay null when their keys are absent from the JSON.
     */
    @SerializedName(value = "taskImgUrl")
    protected String mTaskImgUrl;
    @SerializedName(value = "taskVideoUrl")
    protected String mTaskVideoUrl;
    @SerializedName(value = "taskGifUrl")
    protected String mTaskGifUrl;

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public void setTaskType(int taskType) {
        mTaskType = taskType;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public long getTaskEndTime() {
        return mTaskEndTime;
    }

    public void setTaskEndTime(long taskEndTime) {
        mTaskEndTime = taskEndTime;
    }

    public int getTotalTrans() {
        return mTotalTrans;
    }

    public void setTotalTrans(int totalTrans) {
        mTotalTrans = totalTrans;
    }

    public int getParticipantsSum() {
        return mParticipantsSum;
    }

    public void setParticipantsSum(int participantsSum) {
        mParticipantsSum = participantsSum;
    }

    public String getTaskImgUrl() {
        return mTaskImgUrl;
    }

    public void setTaskImgUrl(String taskImgUrl) {
        mTaskImgUrl = taskImgUrl;
    }

    public String getTaskVideoUrl() {
        return mTaskVideoUrl;
    }

    public void setTaskVideoUrl(String taskVideoUrl) {
        mTaskVideoUrl = taskVideoUrl;
    }

    public String getTaskGifUrl() {
        return mTaskGifUrl;
    }

    public void setTaskGifUrl(String taskGifUrl) {
        mTaskGifUrl = taskGifUrl;
    }

    /**
     * Lists all nine fields; the URL strings are wrapped in single quotes, so a null URL prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "LockTaskBean{"
                + "mTaskId=" + mTaskId
                + ", mTaskType=" + mTaskType
                + ", mResourceId=" + mResourceId
                + ", mTaskEndTime=" + mTaskEndTime
                + ", mTotalTrans=" + mTotalTrans
                + ", mParticipantsSum=" + mParticipantsSum
                + ", mTaskImgUrl='" + mTaskImgUrl + '\''
                + ", mTaskVideoUrl='" + mTaskVideoUrl + '\''
                + ", mTaskGifUrl='" + mTaskGifUrl + '\''
                + '}';
    }
}
