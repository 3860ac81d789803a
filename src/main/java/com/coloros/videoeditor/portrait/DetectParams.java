/*
 * Holds the source path, trim range and video type that identify one detection task;
 * MattingEffectHelper.buildParams fills it from a clip, and the cache layer uses it to look up and
 * record results.
 */
package com.coloros.videoeditor.portrait;

public class DetectParams {

    private String filePath;
    private long startTime;
    private long endTime;
    private int videoType;


    public DetectParams(String filePath) {
        this.filePath = filePath;
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Only type 1 counts; buildParams sets 1 for clips that have a cloud effect.
     */
    public boolean isCloudEffect() {
        return 1 == videoType;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getVideoType() {
        return videoType;
    }
}
