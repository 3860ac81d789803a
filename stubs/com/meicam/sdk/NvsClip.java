/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsClip (a renderer no registry serves):
 * a clip of a track. It keeps its file, trim points, speed, position and volume; its length on the
 * timeline is (trimOut - trimIn) / speed, and its track ripples the clips after it when that changes. */
package com.meicam.sdk;

public class NvsClip extends NvsObject {
    public static final int CLIP_TYPE_VIDEO = 0;
    public static final int CLIP_TYPE_AUDIO = 1;

    private final int mType;
    private final String mFilePath;
    long mTrimIn;
    long mTrimOut;
    long mInPoint;
    double mSpeed = 1.0;
    boolean mKeepAudioPitch = true;
    float mVolumeLeft = 1.0f;
    float mVolumeRight = 1.0f;
    /** The file's own length, or 0 when it is not known; trim points stay inside it when known. */
    final long mFileDuration;
    NvsTrack mTrack;

    NvsClip(int type, String filePath, long trimIn, long trimOut, long fileDuration) {
        mType = type;
        mFilePath = filePath;
        mTrimIn = trimIn;
        mTrimOut = trimOut;
        mFileDuration = fileDuration;
    }

    public int getType() {
        return mType;
    }

    public int getIndex() {
        return mTrack == null ? -1 : mTrack.mClips.indexOf(this);
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getTrimIn() {
        return mTrimIn;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mInPoint + lengthOnTimeline();
    }

    long lengthOnTimeline() {
        return Math.round((mTrimOut - mTrimIn) / mSpeed);
    }

    /** Moves the trim-in point (kept before trim-out and not below 0); returns the trim-in now in force. */
    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        if (newTrimInPoint < 0) {
            newTrimInPoint = 0;
        }
        if (newTrimInPoint >= mTrimOut) {
            return mTrimIn;
        }
        long oldOut = getOutPoint();
        mTrimIn = newTrimInPoint;
        rippleFrom(oldOut, affectSibling);
        return mTrimIn;
    }

    /** Moves the trim-out point (kept after trim-in and inside the file when its length is known). */
    public long changeTrimOutPoint(long newTrimOutPoint, boolean affectSibling) {
        if (mFileDuration > 0 && newTrimOutPoint > mFileDuration) {
            newTrimOutPoint = mFileDuration;
        }
        if (newTrimOutPoint <= mTrimIn) {
            return mTrimOut;
        }
        long oldOut = getOutPoint();
        mTrimOut = newTrimOutPoint;
        rippleFrom(oldOut, affectSibling);
        return mTrimOut;
    }

    public void changeSpeed(double newSpeed) {
        changeSpeed(newSpeed, mKeepAudioPitch);
    }

    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed <= 0) {
            return;
        }
        long oldOut = getOutPoint();
        mSpeed = newSpeed;
        mKeepAudioPitch = keepAudioPitch;
        rippleFrom(oldOut, true);
    }

    public double getSpeed() {
        return mSpeed;
    }

    public boolean isKeepAudioPitch() {
        return mKeepAudioPitch;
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

    private void rippleFrom(long oldOut, boolean affectSibling) {
        if (mTrack != null && affectSibling) {
            mTrack.shiftAfter(this, getOutPoint() - oldOut);
        }
    }
}
