/*
 * Holds a duration, which starts at 0, together with start and end strings.
 */
package com.coloros.videoeditor.editor.pojo;

public class DurationBean {
 String startTime;
 long duration = 0;
 String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The item's label, which is kept in the end time.
     */
    public String getName() {
        // Reads the same endTime field, so calling setEndTime also changes the name returned here,
        // and an unset end time gives a null name.
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
