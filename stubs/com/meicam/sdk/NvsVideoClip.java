/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoClip (a renderer no registry serves):
 * a clip of a video track. Beyond the clip's timing it keeps its fx list (and the raw fx list applied
 * before them), its property fx, pan and scan, rotation, image motion, opacity and blending; it
 * decodes and draws nothing. */
package com.meicam.sdk;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each setting the app makes and hands it back as set. Fx go into a main list or a raw list
 * through one insert helper, which puts an out-of-range index at the end and then renumbers every
 * fx so its index matches its position. Single removals renumber the same way, but removeAllFx
 * clears only the main list. The property fx is made on the first enable and kept when disabled,
 * but it is returned only while enabled.
 */
public class NvsVideoClip extends NvsClip {
    public static final int VIDEO_CLIP_TYPE_AV = 0;
    public static final int VIDEO_CLIP_TYPE_IMAGE = 1;

    private final int mVideoType;
    private final List<NvsVideoFx> mFxList = new ArrayList<>();
    private final List<NvsVideoFx> mRawFxList = new ArrayList<>();
    private NvsVideoFx mPropertyFx;
    private boolean mPropertyFxEnabled;
    private float mPan;
    private float mScan;
    private int mExtraVideoRotation;
    private int mImageMotionMode;
    private boolean mImageMotionAnimationEnabled = true;
    private RectF mStartROI;
    private RectF mEndROI;
    private float mOpacity = 1.0f;
    private int mBlendingMode;
    private boolean mSoftWareDecoding;
    private boolean mSlowMotionBlended;
    private boolean mVideoClipROI;
    private int mClipWrapMode;

    NvsVideoClip(String filePath, long trimIn, long trimOut, long fileDuration, int videoType) {
        super(CLIP_TYPE_VIDEO, filePath, trimIn, trimOut, fileDuration);
        mVideoType = videoType;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setPanAndScan(float pan, float scan) {
        mPan = pan;
        mScan = scan;
    }

    public NvsPanAndScan getPanAndScan() {
        return new NvsPanAndScan(mPan, mScan);
    }

    public void setExtraVideoRotation(int rotation) {
        mExtraVideoRotation = rotation;
    }

    public int getExtraVideoRotation() {
        return mExtraVideoRotation;
    }

    public void setImageMotionMode(int mode) {
        mImageMotionMode = mode;
    }

    public int getImageMotionMode() {
        return mImageMotionMode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        mImageMotionAnimationEnabled = enabled;
    }

    public boolean getImageMotionAnimationEnabled() {
        return mImageMotionAnimationEnabled;
    }

    public void setImageMotionROI(RectF startROI, RectF endROI) {
        mStartROI = startROI;
        mEndROI = endROI;
    }

    public RectF getStartROI() {
        return mStartROI;
    }

    public RectF getEndROI() {
        return mEndROI;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setBlendingMode(int mode) {
        mBlendingMode = mode;
    }

    public int getBlendingMode() {
        return mBlendingMode;
    }

    public void setSoftWareDecoding(boolean softWareDecoding) {
        mSoftWareDecoding = softWareDecoding;
    }

    public boolean isSoftWareDeocedUsed() {
        return mSoftWareDecoding;
    }

    public void enableSlowMotionBlended(boolean enable) {
        mSlowMotionBlended = enable;
    }

    public void enableVideoClipROI(boolean enable) {
        mVideoClipROI = enable;
    }

    public void setClipWrapMode(int mode) {
        mClipWrapMode = mode;
    }

    public int getClipWrapMode() {
        return mClipWrapMode;
    }

    public void enablePropertyVideoFx(boolean enable) {
        mPropertyFxEnabled = enable;
        if (enable && mPropertyFx == null) {
            mPropertyFx = new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, "Property", null);
        }
    }

    public boolean isPropertyVideoFxEnabled() {
        return mPropertyFxEnabled;
    }

    public NvsVideoFx getPropertyVideoFx() {
        return mPropertyFxEnabled ? mPropertyFx : null;
    }

    public int getFxCount() {
        return mFxList.size();
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < mFxList.size() ? mFxList.get(index) : null;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName, null), mFxList.size());
    }

    public NvsVideoFx appendPackagedFx(String packageId) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId, null), mFxList.size());
    }

    public NvsVideoFx appendCustomFx(NvsCustomVideoFx.Renderer renderer) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_CUSTOM, "", renderer), mFxList.size());
    }

    public NvsVideoFx appendRawBuiltinFx(String fxName) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName, null), mRawFxList.size());
    }

    public NvsVideoFx appendRawPackagedFx(String packageId) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId, null), mRawFxList.size());
    }

    public NvsVideoFx appendRawCustomFx(NvsCustomVideoFx.Renderer renderer) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_CUSTOM, "", renderer), mRawFxList.size());
    }

    public NvsVideoFx insertBuiltinFx(String fxName, int index) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName, null), index);
    }

    public NvsVideoFx insertPackagedFx(String packageId, int index) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId, null), index);
    }

    public NvsVideoFx insertCustomFx(NvsCustomVideoFx.Renderer renderer, int index) {
        return insert(mFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_CUSTOM, "", renderer), index);
    }

    public NvsVideoFx insertRawBuiltinFx(String fxName, int index) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName, null), index);
    }

    public NvsVideoFx insertRawPackagedFx(String packageId, int index) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId, null), index);
    }

    public NvsVideoFx insertRawCustomFx(NvsCustomVideoFx.Renderer renderer, int index) {
        return insert(mRawFxList, new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_CUSTOM, "", renderer), index);
    }

    public boolean removeFx(int index) {
        return remove(mFxList, index);
    }

    public boolean removeRawFx(int index) {
        return remove(mRawFxList, index);
    }

    public boolean removeAllFx() {
        mFxList.clear();
        return true;
    }

    private NvsVideoFx insert(List<NvsVideoFx> list, NvsVideoFx fx, int index) {
        if (index < 0 || index > list.size()) {
            index = list.size();
        }
        list.add(index, fx);
        renumber(list);
        return fx;
    }

    private boolean remove(List<NvsVideoFx> list, int index) {
        if (index < 0 || index >= list.size()) {
            return false;
        }
        list.remove(index);
        renumber(list);
        return true;
    }

    private static void renumber(List<NvsVideoFx> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).mIndex = i;
        }
    }
}
