/*
 * Item data for one clip in an extract list. On top of the base text-clip slots it keeps track,
 * source, segment and selected indexes, timeline in and out points, and a list of editable cloud
 * effects. Because the duration lives in the base start slot, setDuration and setStartTime write
 * the same value, and getDurationText formats whatever is there.
 */
package com.coloros.videoeditor.editor.data;

import com.coloros.common.data.EditableCloudEffectInfo;

import java.util.List;

public class ExtractClipData extends BaseTextClipData {

    private int trackIndex;

    private int sourceIndex;

    /**
     * Starts at -1 until setSelectedIndex assigns it, while the other ints start at 0.
     */
    private int selectedIndex = -1;

    private int segmentIndex;

    private long inPoint;

    private long outPoint;

    private List<EditableCloudEffectInfo> effects;

    public ExtractClipData(String title, long startTime, long endTime) {
        super(title, startTime, endTime);
    }

    /*
     * Callers build it as (filePath, duration, trimIn): the base title holds the source path, the
     * start time the duration and the end time the trim-in point.
     */
    public String getSourcePath() {
        return getTitle();
    }

    public void setFilePath(String filePath) {
        setTitle(filePath);
    }

    public long getDuration() {
        return getStartTime();
    }

    public void setDuration(long duration) {
        setStartTime(duration);
    }

    public long getTrimIn() {
        return getEndTime();
    }

    public void setTrimIn(long trimIn) {
        setEndTime(trimIn);
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    /**
     * Example: 2500000 gives 2.5s, and 3000000 gives 3.0 and then 3s, because a trailing zero
     * drops the last two characters; 0 gives 0s. String.format uses the default locale, so the
     * separator may not be a dot.
     */
    private String formatDuration(long duration) {
        //us then keep one decimal place
        String number = String.format("%.1f", duration / 1000000.0);
        String duration_str;
        if (number.endsWith("0") && number.length() > 2) {
            duration_str = number.substring(0, number.length() - 2) + "s";
        } else {
            duration_str = number + "s";
        }

        return duration_str;
    }

    public String getDurationText() {
        return formatDuration(getStartTime());
    }

    /**
     * The list is returned and stored by reference, not copied.
     */
    public List<EditableCloudEffectInfo> getEffects() {
        return effects;
    }

    public void setEffects(List<EditableCloudEffectInfo> effects) {
        this.effects = effects;
    }
}
