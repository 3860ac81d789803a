/*
 * Holds the payload of a task publish request under the JSON names in the annotations.
 * UploadFileLoader always sets the topic video info and the flag, and sets the pictorial info only
 * when the flag is true.
 */
package com.coloros.videoeditor.publish.pojo.release;

import com.google.gson.annotations.SerializedName;

public class TaskPublishRequestVO {

    @SerializedName("publishToPictorial")
    private boolean publishToPictorial;
    @SerializedName("uploadTopicVideoInfo")
    private UploadTopicVideoInfo uploadTopicVideoInfo;
    @SerializedName("publishToPictorialInfo")
    private TaskPublishToPictorialInfo publishToPictorialInfo;

    public void setPublishToPictorial(boolean publishToPictorial) {
        this.publishToPictorial = publishToPictorial;
    }

    public void setUploadTopicVideoInfo(UploadTopicVideoInfo uploadTopicVideoInfo) {
        this.uploadTopicVideoInfo = uploadTopicVideoInfo;
    }

    public void setPublishToPictorialInfo(TaskPublishToPictorialInfo publishToPictorialInfo) {
        this.publishToPictorialInfo = publishToPictorialInfo;
    }
}
