/*
 * Abstract holder of a title plus a start and end time for text-clip list items; subclasses such
 * as ExtractClipData reuse these slots for other values.
 */
package com.coloros.videoeditor.editor.data;

public abstract class BaseTextClipData {
    private String title;
    private long startTime;
    private long endTime;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * No check ties startTime to endTime; values in any order are accepted.
     */
    public BaseTextClipData(String title, long startTime, long endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
