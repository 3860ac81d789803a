/*
 * Envelope for a task publish request: task and activity ids, the user's two ids, a status, a
 * finish time and a payload. UploadFileLoader fills it with status 1, the current epoch time in
 * milliseconds and a TaskPublishRequestVO payload.
 */
package com.coloros.videoeditor.publish.pojo.release;

import com.google.gson.annotations.SerializedName;

public class UploadTaskVideoInfo<T> {

    @SerializedName("activityId")
    private String activityId;
    @SerializedName("taskId")
    private String taskId;
    @SerializedName("soloopId")
    private String soloopId;
    @SerializedName("ssoId")
    private String ssoId;
    @SerializedName("status")
    private int status;
    @SerializedName("finishTime")
    private long finishTime;
    @SerializedName("description")
    private String description;
    /**
     * Typed as Object, so setPayload accepts any value whatever the class's type argument is.
     */
    @SerializedName("payload")
    private Object payload;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
