/*
 * Holds one task record linked to a resource. It maps to JSON through Gson @SerializedName keys
 * such as task_id and receive_status, and it is Serializable for Java serialization. Apart from
 * its getters and setters, it defines three receive status values: not received, received and
 * ended.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskEntity implements Serializable {
    /**
     * 未领取任务
     */
    public static final int RECEIVE_STATUS_FALSE = 0;

    /**
     * 已领取任务
     */
    public static final int RECEIVE_STATUS_TRUE = 1;

    /**
     * 任务已结束
     */
    public static final int RECEIVE_STATUS_END = 2;

    /**
     * Gson maps each field by the snake_case key in its annotation, not by the Java field name, so
     * any change to a JSON key belongs in the annotation. The fields are package-private, so code
     * in the same package can reach them without the setters.
     */
    @SerializedName(value = "_id")
    int mId;

    @SerializedName(value = "resource_id")
    int mResourceId;

    /**
     * The task id and end time are long values, while the other ids and counts are int.
     */
    @SerializedName(value = "task_id")
    long mTaskId;

    @SerializedName(value = "task_type")
    int mTaskType;

    @SerializedName(value = "task_end_time")
    long mTaskEndTime;

    @SerializedName(value = "task_img_url")
    String mTaskImgUrl;

    @SerializedName(value = "task_video_url")
    String mTaskVideoUrl;

    @SerializedName(value = "task_gif_url")
    String mTaskGifUrl;

    @SerializedName(value = "total_trans")
    int mTotalTrans;

    @SerializedName(value = "participants_sum")
    int mParticipantsSum;

    @SerializedName(value = "progress")
    int mProgress;

    /**
     * Starts at RECEIVE_STATUS_FALSE (0). The setter accepts any int, not only the three status
     * constants.
     */
    @SerializedName(value = "receive_status")
    int mReceiveStatus = RECEIVE_STATUS_FALSE;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getReceiveStatus() {
        return mReceiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        mReceiveStatus = receiveStatus;
    }

    public String getTaskGifUrl() {
        return mTaskGifUrl;
    }

    public void setTaskGifUrl(String taskGifUrl) {
        mTaskGifUrl = taskGifUrl;
    }

    public int getParticipantsSum() {
        return mParticipantsSum;
    }

    public void setParticipantsSum(int participantsSum) {
        mParticipantsSum = participantsSum;
    }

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

    public long getTaskEndTime() {
        return mTaskEndTime;
    }

    public void setTaskEndTime(long taskEndTime) {
        mTaskEndTime = taskEndTime;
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

    public int getTotalTrans() {
        return mTotalTrans;
    }

    public void setTotalTrans(int totalTrans) {
        mTotalTrans = totalTrans;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }
}
