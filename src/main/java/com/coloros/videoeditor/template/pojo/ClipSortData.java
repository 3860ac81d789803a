/*
 * Holds one clip's data while clips are reordered: the position it had before sorting, its file
 * path, type, trim-in point, image flag, file and assigned durations, display text and engine
 * clip. Every member is a plain getter or setter except isIsWarning. That method flags a video
 * clip whose assigned duration runs past the length of its source file.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

public class ClipSortData {
    /**
     * 排序前的位置
     */
    private int mOldPosition;
    private String mClipFilePath;
    private int mType;
    private long mTrimIn;
    private boolean mIsImage;
    private long mFileDuration;
    private long mDuration;
    private String mDurationText;
    /**
     * A reference to the engine's clip object, stored as given by setVideoClip.
     */
    private IVideoClip mVideoClip;

    public IVideoClip getVideoClip() {
        return mVideoClip;
    }

    public void setVideoClip(IVideoClip iVideoClip) {
        mVideoClip  = iVideoClip;
    }

    public long getFileDuration() {
        return mFileDuration;
    }

    public void setFileDuration(long fileDuration) {
        mFileDuration = fileDuration;
    }

    public boolean isIsImage() {
        return mIsImage;
    }

    public void setIsImage(boolean isImage) {
        mIsImage = isImage;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setDurationText(String durationText) {
        mDurationText = durationText;
    }

    public String getDurationText() {
        return mDurationText;
    }

    public String getClipFilePath() {
        return mClipFilePath;
    }

    public void setClipFilePath(String path) {
        mClipFilePath = path;
    }


    public long getTrimIn() {
        return mTrimIn;
    }

    public void setTrimIn(long trimIn) {
        mTrimIn = trimIn;
    }

    public int getOldPosition() {
        return mOldPosition;
    }

    public void setOldPosition(int oldPosition) {
        this.mOldPosition = oldPosition;
    }

    /**
     * An example with a video clip: duration 5000 and file duration 3000 gives true. If the clip
     * is an image, or either duration is still 0 (unset), the result is false. Equal durations
     * also give false. Both durations must use the same unit for the comparison to mean anything.
     */
    public boolean isIsWarning() {
        boolean isWarning = (!isIsImage()) && 0 != getDuration() && 0 !=  getFileDuration() && getDuration() > getFileDuration();
        return isWarning;
    }

}
