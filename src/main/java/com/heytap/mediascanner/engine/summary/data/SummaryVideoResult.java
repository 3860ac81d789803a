/*
 * Immutable apart from its clip list. The given list is kept, not copied, so getResultClipList
 * returns that same list and changes made through it show in the result.
 */
package com.heytap.mediascanner.engine.summary.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The video summary of one file: its path, the duration it was summarised for, and the picked
 * clips.
 */
public class SummaryVideoResult {
    private final String filePath;
    private final long duration;
    private final List<SummaryResultClip> resultClipList;

    public SummaryVideoResult(String filePath, long duration, List<SummaryResultClip> resultClipList) {
        this.filePath = filePath;
        this.duration = duration;
        // A null list becomes an empty ArrayList, so getResultClipList never returns null.
        this.resultClipList = resultClipList == null ? new ArrayList<>() : resultClipList;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public List<SummaryResultClip> getResultClipList() {
        return resultClipList;
    }

    @Override
    public String toString() {
        return "SummaryVideoResult{filePath=" + filePath + ", duration=" + duration + ", clips=" + resultClipList + "}";
    }
}
