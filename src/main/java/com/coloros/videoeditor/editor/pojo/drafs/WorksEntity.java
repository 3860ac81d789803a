/*
 * Describes an exported work on top of the draft entity fields: the ids of the video and of its
 * source draft, its creation time and its output URI, with plain accessors and a toString that
 * prints these before the parent's description.
 */
package com.coloros.videoeditor.editor.pojo.drafs;

/**
 * Works entity class
 */


public class WorksEntity extends BaseWorksOrDraftEntity {
    private long videoId;
    private long draftId;
    private long createdTime;
    private String outputUri;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getDraftId() {
        return draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * A work is kept in the project folder of the draft it was exported from.
     */
    public String getDraftProjectPath() {
        // Returns the same value as getProjectPath; no separate draft path is stored.
        return getProjectPath();
    }

    public String getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(String outputUri) {
        this.outputUri = outputUri;
    }

    @Override
    public String toString() {
        return "WorksEntity{" +
                "mVideoId=" + videoId +
                ", mDraftId=" + draftId +
                ", mCreatedTime=" + createdTime +
                ", mOutputUri='" + outputUri + '\'' +
                "} " + super.toString();
    }
}
