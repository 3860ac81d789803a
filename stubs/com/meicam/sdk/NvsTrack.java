/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTrack (a renderer no registry serves):
 * a track of a timeline, its clips ordered in time (gaps allowed), its volume. Its length is the end
 * of its last clip. */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack extends NvsObject {
    public static final int TRACK_TYPE_VIDEO = 0;
    public static final int TRACK_TYPE_AUDIO = 1;

    private final int mType;
    final List<NvsClip> mClips = new ArrayList<>();
    NvsTimeline mTimeline;
    private float mVolumeLeft = 1.0f;
    private float mVolumeRight = 1.0f;

    NvsTrack(int type, NvsTimeline timeline) {
        mType = type;
        mTimeline = timeline;
    }

    public int getType() {
        return mType;
    }

    public int getIndex() {
        if (mTimeline == null) {
            return -1;
        }
        return mType == TRACK_TYPE_VIDEO ? mTimeline.mVideoTracks.indexOf(this) : mTimeline.mAudioTracks.indexOf(this);
    }

    public long getDuration() {
        return mClips.isEmpty() ? 0 : mClips.get(mClips.size() - 1).getOutPoint();
    }

    public int getClipCount() {
        return mClips.size();
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        mVolumeLeft = leftVolumeGain;
        mVolumeRight = rightVolumeGain;
    }

    public float getLeftVolumeGain() {
        return mVolumeLeft;
    }

    public float getRightVolumeGain() {
        return mVolumeRight;
    }

    /** Removes a clip; without keepSpace the clips after it move up by its length. */
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= mClips.size()) {
            return false;
        }
        NvsClip clip = mClips.get(clipIndex);
        long length = clip.lengthOnTimeline();
        if (!keepSpace) {
            shiftAfter(clip, -length);
        }
        mClips.remove(clipIndex);
        clip.mTrack = null;
        onClipRemoved(clipIndex);
        return true;
    }

    public boolean removeAllClips() {
        for (NvsClip clip : mClips) {
            clip.mTrack = null;
        }
        mClips.clear();
        onClipRemoved(-1);
        return true;
    }

    /**
     * Moves a clip's start on the timeline while its end stays, by moving its trim-in point.
     * Returns the start now in force.
     */
    public long changeInPoint(int clipIndex, long newInPoint) {
        if (clipIndex < 0 || clipIndex >= mClips.size()) {
            return -1;
        }
        NvsClip clip = mClips.get(clipIndex);
        long lowest = clipIndex == 0 ? 0 : mClips.get(clipIndex - 1).getOutPoint();
        long out = clip.getOutPoint();
        if (newInPoint < lowest || newInPoint >= out) {
            return clip.mInPoint;
        }
        long newTrimIn = clip.mTrimIn + Math.round((newInPoint - clip.mInPoint) * clip.mSpeed);
        if (newTrimIn < 0) {
            return clip.mInPoint;
        }
        clip.mTrimIn = newTrimIn;
        clip.mInPoint = newInPoint;
        return clip.mInPoint;
    }

    /** Moves every clip after the given one by delta (ripple after a length change). */
    void shiftAfter(NvsClip clip, long delta) {
        if (delta == 0) {
            return;
        }
        int index = mClips.indexOf(clip);
        for (int i = index + 1; i < mClips.size(); i++) {
            mClips.get(i).mInPoint += delta;
        }
    }

    /** Places a clip at a timeline position: a clip under that position is split there, later clips move on. */
    NvsClip placeClip(NvsClip clip, long inPoint) {
        if (inPoint < 0) {
            inPoint = 0;
        }
        int index = 0;
        while (index < mClips.size() && mClips.get(index).getOutPoint() <= inPoint) {
            index++;
        }
        if (index < mClips.size()) {
            NvsClip under = mClips.get(index);
            if (under.mInPoint < inPoint) {
                splitAt(index, inPoint);
                index++;
            }
        }
        clip.mInPoint = inPoint;
        clip.mTrack = this;
        mClips.add(index, clip);
        if (index + 1 < mClips.size()) {
            long overlap = clip.getOutPoint() - mClips.get(index + 1).mInPoint;
            if (overlap > 0) {
                shiftAfter(clip, overlap);
            }
        }
        onClipAdded(index);
        return clip;
    }

    /** Inserts a clip before the clip at index (or at the end); the clips after it move on by its length. */
    NvsClip insertClipAt(NvsClip clip, int index) {
        if (index < 0 || index > mClips.size()) {
            return null;
        }
        clip.mInPoint = index < mClips.size() ? mClips.get(index).mInPoint : getDuration();
        clip.mTrack = this;
        mClips.add(index, clip);
        shiftAfter(clip, clip.lengthOnTimeline());
        onClipAdded(index);
        return clip;
    }

    boolean splitAt(int clipIndex, long timelinePos) {
        if (clipIndex < 0 || clipIndex >= mClips.size()) {
            return false;
        }
        NvsClip clip = mClips.get(clipIndex);
        if (timelinePos <= clip.mInPoint || timelinePos >= clip.getOutPoint()) {
            return false;
        }
        long splitTrim = clip.mTrimIn + Math.round((timelinePos - clip.mInPoint) * clip.mSpeed);
        NvsClip second = copyForSplit(clip, splitTrim, clip.mTrimOut);
        second.mSpeed = clip.mSpeed;
        second.mKeepAudioPitch = clip.mKeepAudioPitch;
        second.mVolumeLeft = clip.mVolumeLeft;
        second.mVolumeRight = clip.mVolumeRight;
        clip.mTrimOut = splitTrim;
        second.mInPoint = clip.getOutPoint();
        second.mTrack = this;
        mClips.add(clipIndex + 1, second);
        onClipAdded(clipIndex + 1);
        return true;
    }

    NvsClip copyForSplit(NvsClip clip, long trimIn, long trimOut) {
        return new NvsClip(clip.getType(), clip.getFilePath(), trimIn, trimOut, clip.mFileDuration);
    }

    void onClipAdded(int index) {
    }

    void onClipRemoved(int index) {
    }

    NvsClip clipAt(int clipIndex) {
        return clipIndex >= 0 && clipIndex < mClips.size() ? mClips.get(clipIndex) : null;
    }

    NvsClip clipAtTimelinePosition(long position) {
        for (NvsClip clip : mClips) {
            if (clip.mInPoint <= position && position < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }

    /** The file's length, or 0 when unknown; an image is given the engine's default image length. */
    static long fileDuration(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        return info == null ? 0 : info.getDuration();
    }
}
