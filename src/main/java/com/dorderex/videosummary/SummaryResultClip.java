package com.dorderex.videosummary;

/**
 * One clip of a summary, bounded by start and end timestamps.
 */
public class SummaryResultClip {
    /**
     * Start timestamp in video
     */
    public long start;

    /**
     * End timestamp in video
     */
    public long end;
}
