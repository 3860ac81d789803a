/*
 * Gathers the inputs for matting one clip of a template: top and bottom image URLs and rectangles,
 * sizes, list positions, the clip before and after editing, the timeline, a detect type and a
 * captured bitmap. All members are plain get/set pairs except the two rect getters, which fall
 * back to mDefaultRectF when no value was set.
 */
package com.coloros.videoeditor.template.pojo;

import android.graphics.Bitmap;
import android.util.Size;

import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

public class TemplateMattingVO {

    /**
     * Built from (0, 0, 1, 1) and returned by both rect getters when their field is null. Since it
     * is a single public instance, a caller that changes the rect it got back changes the fallback
     * for top and bottom alike, and for every later call.
     */
    public SLRectF mDefaultRectF = new SLRectF(0F, 0F, 1F, 1F);
    private String mBottomImageUrl;

    /**
     * Null until setBottomRectF is called with a value.
     */
    private SLRectF mBottomRectF;

    /**
     * Stored as given; nothing here checks these sizes or relates them to mReferenceSize.
     */
    private int mFileWidth;
    private int mFileHeight;
    private String mTopImageUrl;
    private SLRectF mTopRectF;

    private int mTopWidth;
    private int mTopHeight;

    /**
     * Stored and returned as given; nothing here derives it from the timeline.
     */
    private long mCurrentStamp;

    /**
     * Two separate indices, one into the matting list and one into the edit clip list; they are
     * kept apart and never compared here.
     */
    private int mMattingListPosition;
    private int mEditClipListPosition;
    private String mTemplateFeedId;
    private IVideoClip mVideoClip;
    /**
     * Kept next to mVideoClip, so the current clip and the original clip can both be reached from
     * the same object.
     */
    private IVideoClip mOriginalVideoClip;
    private ITimeline mTimeline;
    // -1为初始值
    private int mDetectType = -1;
    /**
     * The bitmap is held by reference, so it stays reachable in memory as long as this object is.
     */
    private Bitmap mTopMattingPicShot;

    /**
     * 所在轨道索引
     */
    private int mTrackIndex;

    /**
     * 所在片段索引
     */
    private int mClipIndex;

    private Size mReferenceSize;

    /**
     * Defaults to 0 when never set.
     */
    private float mBottomImageScaleDegree;

    public String getBottomImageUrl() {
        return mBottomImageUrl;
    }

    public void setBottomImageUrl(String bottomImageUrl) {
        this.mBottomImageUrl = bottomImageUrl;
    }

    /**
     * Returns mDefaultRectF when no bottom rect was set, so callers never get null here; for
     * example, a fresh object returns the (0, 0, 1, 1) rect.
     */
    public SLRectF getBottomRectF() {
        return mBottomRectF == null ? mDefaultRectF : mBottomRectF;
    }

    /**
     * Passing null brings back the default on the next get.
     */
    public void setBottomRectF(SLRectF bottomRectF) {
        this.mBottomRectF = bottomRectF;
    }

    public int getFileWidth() {
        return mFileWidth;
    }

    public void setFileWidth(int fileWidth) {
        this.mFileWidth = fileWidth;
    }

    public int getFileHeight() {
        return mFileHeight;
    }

    public void setFileHeight(int fileHeight) {
        this.mFileHeight = fileHeight;
    }

    public String getTopImageUrl() {
        return mTopImageUrl;
    }

    public void setTopImageUrl(String topImageUrl) {
        this.mTopImageUrl = topImageUrl;
    }

    /**
     * Same fallback as getBottomRectF, and it returns the very same default instance.
     */
    public SLRectF getTopRectF() {
        return mTopRectF == null ? mDefaultRectF : mTopRectF;
    }

    public void setTopRectF(SLRectF topRectF) {
        this.mTopRectF = topRectF;
    }

    public int getTopWidth() {
        return mTopWidth;
    }

    public void setTopWidth(int topWidth) {
        this.mTopWidth = topWidth;
    }

    public int getTopHeight() {
        return mTopHeight;
    }

    public void setTopHeight(int topHeight) {
        this.mTopHeight = topHeight;
    }

    public long getCurrentStamp() {
        return mCurrentStamp;
    }

    public void setCurrentStamp(long currentStamp) {
        this.mCurrentStamp = currentStamp;
    }

    public int getMattingListPosition() {
        return mMattingListPosition;
    }

    public void setMattingListPosition(int position) {
        this.mMattingListPosition = position;
    }

    public int getEditClipListPosition() {
        return mEditClipListPosition;
    }

    public void setEditClipListPosition(int editClipListPosition) {
        this.mEditClipListPosition = editClipListPosition;
    }

    public String getTemplateFeedId() {
        return mTemplateFeedId;
    }

    public void setTemplateFeedId(String templateFeedId) {
        this.mTemplateFeedId = templateFeedId;
    }

    public IVideoClip getVideoClip() {
        return mVideoClip;
    }

    public void setVideoClip(IVideoClip videoClip) {
        this.mVideoClip = videoClip;
    }

    public IVideoClip getOriginalVideoClip() {
        return mOriginalVideoClip;
    }

    public void setOriginalVideoClip(IVideoClip originalClip) {
        this.mOriginalVideoClip = originalClip;
    }

    public ITimeline getTimeline() {
        return mTimeline;
    }

    public void setTimeline(ITimeline timeline) {
        this.mTimeline = timeline;
    }

    /**
     * Returns -1 until setDetectType has been called.
     */
    public int getDetectType() {
        return mDetectType;
    }

    public void setDetectType(int detectType) {
        this.mDetectType = detectType;
    }

    public Bitmap getTopMattingPicShot() {
        return mTopMattingPicShot;
    }

    public void setTopMattingPicShot(Bitmap topMattingPicShot) {
        this.mTopMattingPicShot = topMattingPicShot;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.mTrackIndex = trackIndex;
    }

    public int getClipIndex() {
        return mClipIndex;
    }

    public void setClipIndex(int clipIndex) {
        this.mClipIndex = clipIndex;
    }

    public Size getReferenceSize() {
        return mReferenceSize;
    }

    public void setReferenceSize(Size referenceSize) {
        this.mReferenceSize = referenceSize;
    }

    public float getBottomImageScaleDegree() {
        return mBottomImageScaleDegree;
    }

    public void setBottomImageScaleDegree(float degree) {
        this.mBottomImageScaleDegree = degree;
    }

    /**
     * Prints the raw rect fields through String.valueOf, so an unset rect shows as null rather
     * than as the default the getters return.
     */
    @Override
    public String toString() {
        return "TemplateMattingVO{"
                + "mBottomImageUrl='" + mBottomImageUrl + '\''
                + ", mBottomRectF=" + String.valueOf(mBottomRectF)
                + "', mFileWidth=" + mFileWidth
                + "', mFileHeight=" + mFileHeight
                + ", mTopImageUrl=" + mTopImageUrl
                + "', mTopRectF=" + String.valueOf(mTopRectF)
                + "', mTopWidth=" + mTopWidth
                + ", mTopHeight=" + mTopHeight
                + "', mCurrentStamp=" + mCurrentStamp
                + "', mMattingListPosition=" + mMattingListPosition
                + ", mEditClipPosition=" + mEditClipListPosition
                + "', mTemplateFeedId=" + mTemplateFeedId
                + "', mVideoClip=" + mVideoClip
                + "', mOriginalVideoClip=" + mOriginalVideoClip
                + "', mTimeline=" + mTimeline
                + "', mDetectType=" + mDetectType
                + "', mTopMattingPicShot=" + mTopMattingPicShot
                + "', mTrackIndex=" + mTrackIndex + ", mClipIndex=" + mClipIndex
                + "', mReferenceSize=" + mReferenceSize
                + "', mBottomImageScaleDegree=" + mBottomImageScaleDegree
                + "'}";
    }
}
