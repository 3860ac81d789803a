/*
 * A mutable pair of bounds held in public fields, so nothing keeps startTime at or below endTime.
 */
package com.heytap.mediascanner.engine.summary.data;

/**
 * One highlight a video summary picked: from startTime to endTime, in the time unit of the
 * summary engine's result (the clip's file time).
 */
public class SummaryResultClip {
    public long startTime;
    public long endTime;

    public SummaryResultClip(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getDuration() {
        // For example, 2000 to 5000 gives 3000; swapped bounds give a negative result.
        return endTime - startTime;
    }

    @Override
    public String toString() {
        return "SummaryResultClip{startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
