package com.coloros.videoeditor.engine.base.params;

/**
 * Param class for audio clip
 */
public class AudioClipParams {

    private String filePath;
    private int channelCount;
    private String label;
    private String fileName;
    /**
     * The offset starts at 0. Start and end times have no default because the constructor requires
     * them.
     */
    private long offset = 0;
    private long startTime;
    private long endTime;

    /**
     * There is no setter for startTime, so it is fixed here. Only endTime can be changed later.
     */
    public AudioClipParams(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }


    public String getFilePath() {
        return filePath;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public AudioClipParams setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public AudioClipParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public AudioClipParams setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public long getOffset() {
        return offset;
    }

    public AudioClipParams setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public AudioClipParams setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public AudioClipParams setLabel(String label) {
        this.label = label;
        return this;
    }


    /*
     * Callers also name the fields by their use: the file name holds the resource type, the
     * channel count the music id, the label the system file path, the end time the trim-out point.
     */
    public AudioClipParams setResourceType(String resourceType) {
        return setFileName(resourceType);
    }

    public AudioClipParams setMusicId(int musicId) {
        return setChannelCount(musicId);
    }

    public AudioClipParams setSystemFilePath(String systemFilePath) {
        return setLabel(systemFilePath);
    }

    public AudioClipParams setTrimOut(long trimOut) {
        return setEndTime(trimOut);
    }

    /** The clip's position on the timeline is kept as the offset. */
    public AudioClipParams setInPoint(long inPoint) {
        return setOffset(inPoint);
    }

    public AudioClipParams setFileSystemPath(String fileSystemPath) {
        return setLabel(fileSystemPath);
    }

    public AudioClipParams setType(String type) {
        return setFileName(type);
    }
}
