/*
 * Abstract record for a saved project: an id, paths for the data, the cover and the project, a
 * taken time, a duration, a last-modified time and a media count. Subclasses inherit plain getters
 * and setters that store each value as given, with no checks, so null paths and negative numbers
 * are kept as they are.
 */
package com.coloros.videoeditor.story.data;

/**
 * A base class of entity
 */
public abstract class BaseProjectEntity {

    /**
     * Until a setter is called, each number stays at the Java default of 0 and each path stays
     * null.
     */
    private long mId;
    private long mLastModifiedTime;
    private String mDataPath;
    private String mCoverPath;
    private String mProjectPath; // Project path
    private long mDataTaken;
    private long mDuration;
    private int mCount; // number of media items in the project

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDataPath() {
        return mDataPath;
    }

    public void setDataPath(String dataPath) {
        mDataPath = dataPath;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public void setProjectPath(String path) {
        mProjectPath = path;
    }

    public String getProjectPath() {
        return mProjectPath;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getDataTaken() {
        return mDataTaken;
    }

    public void setDataTaken(long dataTaken) {
        mDataTaken = dataTaken;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public String toString() {
        // Builds a debug string from seven fields, and mCount is not one of them. A null path
        // prints as the text null because string concatenation converts it.
        return "BaseProjectEntity{" +
                "mProjectPath='" + mProjectPath + '\'' +
                ", mDataPath='" + mDataPath + '\'' +
                ", mId=" + mId +
                ", mLastModifiedTime=" + mLastModifiedTime +
                ", mDataTaken=" + mDataTaken +
                ", mCoverPath='" + mCoverPath + '\'' +
                ", mDuration=" + mDuration +
                '}';
    }
}
