/*
 * Plain mutable holder of two duration bounds set through setters; both start at 0, and nothing
 * here checks that minDuration stays below maxDuration, so callers must keep that order.
 */
package com.coloros.videoeditor.editor.pojo;

/**
 * A range of total durations [minDuration, maxDuration) that selects one list of duration choices.
 */
public class DurationTimeZone {
    private long minDuration;
    private long maxDuration;

    public long getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }
}
