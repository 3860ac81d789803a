/*
 * Video clip slot that adds the source size, the size on the timeline, a resolution string and a
 * scale type to EditableClipInfo. It can be built fresh from a position, or from an existing clip.
 * When built from a clip, the edit flags carry over and the source size is kept when the source is
 * already a video clip.
 */
package com.coloros.common.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EditableVideoClipInfo extends EditableClipInfo implements Serializable {
    @SerializedName(value = "width")
    protected int mWidth;
    @SerializedName(value = "height")
    protected int mHeight;
    @SerializedName(value = "timelineWidth")
    protected float mTimelineWidth;
    @SerializedName(value = "timelineHeight")
    protected float mTimelineHeight;
    @SerializedName(value = "resolution")
    protected String mResolution;
    @SerializedName(value = "scaleType")
    protected int mScaleType;

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public float getTimelineWidth() {
        return mTimelineWidth;
    }

    public void setTimelineWidth(float timelineWidth) {
        this.mTimelineWidth = timelineWidth;
    }

    public float getTimelineHeight() {
        return mTimelineHeight;
    }

    public void setTimelineHeight(float timelineHeight) {
        this.mTimelineHeight = timelineHeight;
    }

    public EditableVideoClipInfo(int trackIndex, int clipIndex, int width, int height, float timelineWidth, float timelineHeight, int scaleType) {
        super(trackIndex, clipIndex);
        mWidth = width;
        mHeight = height;
        mTimelineWidth = timelineWidth;
        mTimelineHeight = timelineHeight;
        mScaleType = scaleType;
    }

    /**
     * Repeat, portrait, sticker and path come from clipInfo. The cloud effect list, material type
     * and resolution are not copied and keep their defaults.
     */
    public EditableVideoClipInfo(EditableClipInfo clipInfo, int width, int height, float timelineWidth, float timelineHeight, int scaleType) {
        super(clipInfo.mTrackIndex, clipInfo.getClipIndex());
        mIsRepeat = clipInfo.mIsRepeat;
        mPortraitType = clipInfo.mPortraitType;
        mUseFaceSticker = clipInfo.getUseFaceSticker();
        mClipPath = clipInfo.getClipPath();
        // A video source keeps its own size, so the width and height arguments are ignored. For
        // example, copying a 1920x1080 video clip with 0, 0 passed still gives 1920x1080.
        if (clipInfo instanceof EditableVideoClipInfo) {
            mWidth = ((EditableVideoClipInfo) clipInfo).mWidth;
        } else {
            mWidth = width;
        }
        if (clipInfo instanceof EditableVideoClipInfo) {
            mHeight = ((EditableVideoClipInfo) clipInfo).mHeight;
        } else {
            mHeight = height;
        }
        // The timeline size and scale type always come from the arguments, whatever clipInfo
        // holds.
        mTimelineWidth = timelineWidth;
        mTimelineHeight = timelineHeight;
        mScaleType = scaleType;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getScaleType() {
        return mScaleType;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    @Override
    public String toString() {
        // The resolution, the timeline size and the inherited edit flags are not printed.
        return "EditableVideoClipInfo{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + ", mScaleType=" + mScaleType + ", mTrackIndex=" + mTrackIndex + ", mClipIndex=" + mClipIndex + '}';
    }
}
