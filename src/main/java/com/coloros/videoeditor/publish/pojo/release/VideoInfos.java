/*
 * Describes one video of a pictorial card, with its sizes, URLs, duration and resolution. Values
 * are set through setters and written under the JSON names in the annotations, and instances go
 * into the videoInfos list of TaskPublishToPictorialInfo.
 */
package com.coloros.videoeditor.publish.pojo.release;

import com.google.gson.annotations.SerializedName;

public class VideoInfos {
    /**
     * height/width and videoWidth/videoHeight are independent fields with their own JSON names, so
     * setting one pair leaves the other at 0.
     */
    @SerializedName("height")
    private int height;
    @SerializedName("width")
    private int width;
    @SerializedName("cdnImageUrl")
    private String cdnImageUrl;
    /**
     * size and videoSize are likewise separate ints, so each holds at most 2,147,483,647.
     */
    @SerializedName("size")
    private int size;
    @SerializedName("videoDuration")
    private int videoDuration;
    @SerializedName("videoWidth")
    private int videoWidth;
    @SerializedName("videoHeight")
    private int videoHeight;
    @SerializedName("videoResolution")
    private String videoResolution;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("videoSize")
    private int videoSize;
    /**
     * Named downloadUrl in Java but written under the JSON key download, so anything reading the
     * JSON must use that key.
     */
    @SerializedName("download")
    private String downloadUrl;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCdnImageUrl(String cdnImageUrl) {
        this.cdnImageUrl = cdnImageUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Lists downloadUrl right after cdnImageUrl rather than in declaration order, and uses
     * m-prefixed labels instead of the JSON names.
     */
    @Override
    public String toString() {
        return "VideoInfos{" +
                "mHeight=" + height +
                ", mWidth=" + width +
                ", mCdnImageUrl='" + cdnImageUrl + '\'' +
                ", mDownloadUrl='" + downloadUrl + '\'' +
                ", mSize=" + size +
                ", mVideoDuration=" + videoDuration +
                ", mVideoWidth=" + videoWidth +
                ", mVideoHeight=" + videoHeight +
                ", mVideoResolution='" + videoResolution + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mVideoSize=" + videoSize +
                '}';
    }
}
