/*
 * Holds one audio segment taken from a video: a time range, a source path, a temporary path, a
 * MIME type and two free text fields. Instances sort by the source path's hash code, then by range
 * start, so a sorted list puts segments from one source together in time order. The default
 * constructor leaves the range inverted until the setters or the full constructor fill it in.
 */
package com.coloros.videoeditor.engine.base.data;

public class AudioFromVideoData implements Comparable {
    /**
     * Starts above maxTime, so the range is empty until both ends are set.
     */
    private long minTime = Long.MAX_VALUE;
    private long maxTime = Long.MIN_VALUE;
    private String path;
    private String tempPath;
    private String mimeType;
    private String title;
    private String label;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for any other type, and NullPointerException if either path is
        // null.
        return compareByPathThenTime((AudioFromVideoData) o);
    }

    public AudioFromVideoData() {
    }

    /**
     * Stores the values as given, with no check that minTime is at most maxTime.
     */
    public AudioFromVideoData(long minTime, long maxTime, String path, String tempPath, String mimeType, String title, String label) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.path = path;
        this.tempPath = tempPath;
        this.mimeType = mimeType;
        this.title = title;
        this.label = label;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Orders by String.hashCode and not by string order, so hashes 5 and 9 give -1 whatever the
     * times. maxTime is never compared. Two different paths with equal hashes are ordered by
     * minTime alone and compare as 0 when minTime also matches.
     */
    public int compareByPathThenTime(AudioFromVideoData o) {
        if (this.path.hashCode() > o.path.hashCode()) {
            return 1;
        } else if (this.path.hashCode() < o.path.hashCode()) {
            return -1;
        } else {
            // Only reached when the path hashes are equal, so range starts break the tie.
            if (this.minTime > o.minTime) {
                return 1;
            } else if (this.minTime < o.minTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /*
     * The audio extraction names the same values by their use: the time range is the clip's trim
     * range, path the source video, tempPath the extracted audio file, mimeType the file type,
     * title the sample rate and label the audio stream count.
     */
    public long getTrimIn() {
        return getMinTime();
    }

    public void setTrimIn(long value) {
        setMinTime(value);
    }

    public long getTrimOut() {
        return getMaxTime();
    }

    public void setTrimOut(long value) {
        setMaxTime(value);
    }

    public String getSrcFilePath() {
        return getPath();
    }

    public void setSrcFilePath(String value) {
        setPath(value);
    }

    public String getAudioFilePath() {
        return getTempPath();
    }

    public void setAudioFilePath(String value) {
        setTempPath(value);
    }

    public String getFileType() {
        return getMimeType();
    }

    public void setFileType(String value) {
        setMimeType(value);
    }

    public String getSampleRate() {
        return getTitle();
    }

    public void setSampleRate(String value) {
        setTitle(value);
    }

    public String getAudioStreamCount() {
        return getLabel();
    }

    public void setAudioStreamCount(String value) {
        setLabel(value);
    }
}
