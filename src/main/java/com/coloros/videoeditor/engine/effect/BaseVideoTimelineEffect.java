package com.coloros.videoeditor.engine.effect;

import java.util.HashMap;
import java.util.Map;

/**
 * the base video timeline fx.
 */
public class BaseVideoTimelineEffect extends BaseVideoEffect {
    /**
     * In and out times default to 0, an empty span, until set.
     */
    protected long mInTime = 0;
    protected long mOutTime = 0;
    /**
     * Effects sit on track 0 by default.
     */
    protected int mTrackIndex = 0;
    protected boolean mIsUseAllClipExceptTail = false;
    /**
     * getSatisticsMaps recreates this map if it becomes null, so callers never get null.
     */
    protected Map<String, String> mSatisticsMaps = new HashMap<>();
    /**
     * Untyped side store keyed by string. Values are cast by whoever reads them.
     */
    protected HashMap<String, Object> mAttachment = new HashMap<>();
    private boolean mIsFromAiTemplate = false;
    private boolean mIsNeedFixTimeline = false;

    /**
     * Leaves times, track and flags at their field defaults.
     */
    public BaseVideoTimelineEffect(String name) {
        super(name);
    }

    /**
     * The first argument becomes the effect name.
     */
    public BaseVideoTimelineEffect(String type, long inTime, long outTime,
                                   int trackIndex, boolean isUseAllClipExceptTail) {
        super(type);
        mInTime = inTime;
        mOutTime = outTime;
        mTrackIndex = trackIndex;
        mIsUseAllClipExceptTail = isUseAllClipExceptTail;
    }

    /**
     *  effect is from ai video template;
     */
    public boolean isFromAiTemplate() {
        return mIsFromAiTemplate;
    }

    /**
     * For ai video.
     * set mIsFromAiTemplate;
     *
     * @param fromAiTemplate is from ai video template.
     */
    public void setIsFromAiTemplate(boolean fromAiTemplate) {
        mIsFromAiTemplate = fromAiTemplate;
    }

    /**
     * set effect in time.
     *
     * @param inTime start time of the effect in timeline.
     */
    public void setInTime(long inTime) {
        // The in and out setters are independent, and nothing checks that in time is not after out
        // time.
        mInTime = inTime;
    }

    /**
     * Get effect in time.
     *
     * @return the effect inTime
     */
    public long getInTime() {
        return mInTime;
    }

    /**
     * set effect out time.
     *
     * @param outTime the end time of the effect in timeline
     */
    public void setOutTime(long outTime) {
        mOutTime = outTime;
    }

    /**
     * Get out time.
     *
     * @return the outTime
     */
    public long getOutTime() {
        return mOutTime;
    }

    /**
     * Get trackIndex that effect is located.
     *
     * @return the trackIndex
     */
    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * set trackIndex that effect is located.
     *
     * @param trackIndex the index of track
     */
    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    /**
     * Get isUseAllClipExceptTail
     *      * the effect play can setting
     *
     * @return is use all clip except tail
     */
    public boolean getIsUseAllClipExceptTail() {
        return mIsUseAllClipExceptTail;
    }

    /**
     * set isUseAllClipExceptTail
     *      * the effect play can setting
     *
     * @param isUseAllClipExceptTail use all clip except tail
     */
    public void setIsUseAllClipExceptTail(boolean isUseAllClipExceptTail) {
        mIsUseAllClipExceptTail = isUseAllClipExceptTail;
    }

    /**
     * Is need fix timeline.
     *
     * @return the need fix timeline
     */
    public boolean isNeedFixTimeline() {
        return mIsNeedFixTimeline;
    }

    /**
     * Set need fix timeline.
     *
     * @param needFixTimeline the need fix timeline
     */
    public void setNeedFixTimeline(boolean needFixTimeline) {
        mIsNeedFixTimeline = needFixTimeline;
    }

    /**
     * Get fx satistics maps.
     *
     * @return the satistics maps
     */
    public Map<String, String> getSatisticsMaps() {
        if (mSatisticsMaps == null) {
            mSatisticsMaps = new HashMap<>();
        }
        return mSatisticsMaps;
    }

    /**
     * Get attachment object.
     *
     * @param key the key
     * @return the attachment object
     */
    public Object getAttachment(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return mAttachment.get(key);
    }

    /**
     * Set attachment object.
     *
     * @param key    the key
     * @param object the object
     */
    public void setAttachment(String key, Object object) {
        // Replaces any earlier object stored under the same key.
        mAttachment.put(key, object);
    }

}
