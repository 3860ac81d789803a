/*
 * Carries one reverse-video task: source and target paths fixed by the constructor, plus a start
 * and end time that stay 0 until their setters are called.
 */
package com.coloros.videoeditor.engine.base.data;

public class ReverseVideoInfo {

    private long startTime;
    private long endTime;
    private String sourcePath;
    private String targetPath;

    public ReverseVideoInfo(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
