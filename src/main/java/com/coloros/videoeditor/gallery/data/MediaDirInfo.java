/*
 * Holds the summary of one media bucket: its id and display name, item count, cover item path and
 * type, last-modified time and whether it is the recent directory. equals and hashCode cover only
 * id, name, count, cover type and cover path. Two instances that differ only in mLastModified or
 * mIsRecentDir therefore compare equal and hash alike.
 */
package com.coloros.videoeditor.gallery.data;

import java.util.Objects;

public class MediaDirInfo {
    /**
     * The fields are public and mutable; changing one used by hashCode after the object is placed
     * in a hash-based collection stops it from being found there.
     */
    public int mBucketId;
    public String mBucketDisplayName;
    public int mCount;
    public String mCoverMediaPath;
    public int mCoverMediaType;
    public long mLastModified;
    public boolean mIsRecentDir;

    /**
     * mLastModified starts at 0 and mIsRecentDir at false until their setters are called.
     */
    public MediaDirInfo(int bucketId, String bucketDisplayName, int count,
                        int coverMediaType, String coverMediaPath) {
        mBucketId = bucketId;
        mBucketDisplayName = bucketDisplayName;
        mCount = count;
        mCoverMediaPath = coverMediaPath;
        mCoverMediaType = coverMediaType;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setCoverMediaPath(String coverMediaPath) {
        mCoverMediaPath = coverMediaPath;
    }

    public void setCoverMediaType(int coverMediaType) {
        mCoverMediaType = coverMediaType;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public boolean isRecentDir() {
        return mIsRecentDir;
    }

    public void setRecentDir(boolean recentDir) {
        mIsRecentDir = recentDir;
    }

    @Override
    public String toString() {
        return "MediaDirInfo{" +
                "mBucketId=" + mBucketId +
                ", mBucketDisplayName='" + mBucketDisplayName + '\'' +
                ", mCount=" + mCount +
                ", mCoverMediaPath='" + mCoverMediaPath + '\'' +
                ", mCoverMediaType=" + mCoverMediaType +
                ", mLastModified=" + mLastModified +
                ", mIsRecentDir=" + mIsRecentDir +
                '}';
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof MediaDirInfo)) {
            return false;
        }
        final MediaDirInfo info = (MediaDirInfo) obj;
        if (this.mBucketId != info.mBucketId
                || !Objects.equals(this.mBucketDisplayName, info.mBucketDisplayName)
                || this.mCount != info.mCount
                || this.mCoverMediaType != info.mCoverMediaType
                || !Objects.equals(this.mCoverMediaPath, info.mCoverMediaPath)) {
            return false;
        }
        return true;
    }
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent; a null
        // name or path is accepted by both.
        return Objects.hash(mBucketId, mBucketDisplayName, mCount, mCoverMediaType, mCoverMediaPath);
    }
}
