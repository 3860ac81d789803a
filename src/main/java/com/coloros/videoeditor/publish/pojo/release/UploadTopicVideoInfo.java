/*
 * Topic video publish payload, filled through setters and written under the JSON names in the
 * annotations. buildTopicVideoInfo sets the user, topic, description, file name, both uploaded
 * URLs and fileType 1, and sets parentFeedId only when it is non-empty. The object is sent on its
 * own for a topic publish and nested inside TaskPublishRequestVO for a task publish.
 */
package com.coloros.videoeditor.publish.pojo.release;

import com.google.gson.annotations.SerializedName;

public class UploadTopicVideoInfo {

    @SerializedName("soloopId")
    private String soloopId;
    @SerializedName("topicId")
    private String topicId;
    @SerializedName("description")
    private String description;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("videoCoverUrl")
    private String videoCoverUrl;
    @SerializedName("fileType")
    private int fileType;
    @SerializedName("parentFeedId")
    private String parentFeedId;
    /**
     * Source and dimensions have setters, but buildTopicVideoInfo leaves them at null and 0.
     * UploadFileLoader passes these values to the repository call as separate arguments.
     */
    @SerializedName("videoSource")
    private String videoSource;
    @SerializedName("videoWidth")
    private int videoWidth;
    @SerializedName("videoHeight")
    private int videoHeight;

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setParentFeedId(String parentFeedId) {
        this.parentFeedId = parentFeedId;
    }

    /**
     * Covers the fields up to parentFeedId only; the source and dimension fields do not appear in
     * the output.
     */
    @Override
    public String toString() {
        return "UploadTopicVideoInfo{" +
                "mSoloopId='" + soloopId + '\'' +
                ", mTopicId='" + topicId + '\'' +
                ", mDescription='" + description + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mCoverUrl='" + videoCoverUrl + '\'' +
                ", mFileType='" + fileType + '\'' +
                ", mParentFeedId=" + parentFeedId +
                '}';
    }
}
