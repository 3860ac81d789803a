/*
 * Describes one media-matching strategy and carries its results. Gson fills the annotated fields
 * from the JSON keys they name, and the other fields under their own names. The public fields hold
 * the match output: picker lists, total size, success flag, generate flag and template info.
 * getKey computes, on first call, a hash of the filter fields only, caches it in mkey, and reuses
 * it. Strategies with identical filters therefore share a key.
 * StrategyMatchListener.onStrategyMatched passes an instance back together with whether it
 * matched.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MatchStrategInfo {

    @SerializedName(value = "resourceType")
    private int mMediaType;
    @SerializedName(value = "generateType")
    private int mMediaSource;
    private long mMediaStartTime;
    private long mTimeInterval;
    @SerializedName(value = "labelPriorities")
    private ArrayList<ArrayList<String>> mLableList;
    private int mMediaSelect;
    @SerializedName(value = "isPermanentLocation")
    private int mPermanentLocation;
    @SerializedName(value = "isSameLocation")
    private int mSameLocation;
    @SerializedName(value = "createPeriod")
    private String mCreatePeriod;
    @SerializedName(value = "updatePeriod")
    private String mUpdatePeriod;
    @SerializedName(value = "feedId")
    private String mfeedId;
    @SerializedName(value = "createBetweenPeriod")
    private String mCreateBetweenPeriod;
    @SerializedName(value = "updateBetweenPeriod")
    private String mUpdateBetweenPeriod;
    @SerializedName(value = "orderByOption")
    private int mOrderByOption;
    @SerializedName(value = "needLabel")
    private int mNeedLabel;
    @SerializedName(value = "clipResourceType")
    private int mClipResourceType;
    @SerializedName(value = "strategyName")
    private String mStrategyName;
    public ArrayList<TemplateMediaPickerData<MediaItem>> mPickerDatalist;
    public ArrayList<TemplateMediaPickerData<MediaItem>> mDedupPickerlist;
    public int mTotalSize;
    public boolean mIsMatchSuccess;
    /**
     * Volatile, so a change written on one thread is seen by readers on other threads.
     */
    public volatile boolean mGenerate;
    /**
     * 0 means not computed yet. getKey fills it in on first use.
     */
    public int mkey;
    public TemplateInfo mDataInfo;

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaSource() {
        return mMediaSource;
    }

    public void setMediaSource(int mediaSource) {
        mMediaSource = mediaSource;
    }

    public long getMediaStartTime() {
        return mMediaStartTime;
    }

    public void setMediaStartTime(long mediaStartTime) {
        mMediaStartTime = mediaStartTime;
    }

    public long getTimeInterval() {
        return mTimeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        mTimeInterval = timeInterval;
    }

    public ArrayList<ArrayList<String>> getLableList() {
        return mLableList;
    }

    public void setLableList(ArrayList<ArrayList<String>> lableList) {
        mLableList = lableList;
    }

    public int getMediaSelect() {
        return mMediaSelect;
    }

    public void setMediaSelect(int mediaSelect) {
        mMediaSelect = mediaSelect;
    }

    public int getPermanentLocation() {
        return mPermanentLocation;
    }

    public void setPermanentLocation(int permanentLocation) {
        mPermanentLocation = permanentLocation;
    }

    public int getSameLocation() {
        return mSameLocation;
    }

    public void setSameLocation(int sameLocation) {
        mSameLocation = sameLocation;
    }

    public String getCreatePeriod() {
        return mCreatePeriod;
    }

    public void setCreatePeriod(String createPeriod) {
        mCreatePeriod = createPeriod;
    }

    public String getUpdatePeriod() {
        return mUpdatePeriod;
    }

    public void setUpdatePeriod(String updatePeriod) {
        mUpdatePeriod = updatePeriod;
    }

    public String getCreateBetweenPeriod() {
        return mCreateBetweenPeriod;
    }

    public void setCreateBetweenPeriod(String createBetweenPeriod) {
        mCreateBetweenPeriod = createBetweenPeriod;
    }

    public String getUpdateBetweenPeriod() {
        return mUpdateBetweenPeriod;
    }

    public void setUpdateBetweenPeriod(String updateBetweenPeriod) {
        mUpdateBetweenPeriod = updateBetweenPeriod;
    }

    public String getFeedId() {
        return mfeedId;
    }

    public void setFeedId(String feedId) {
        mfeedId = feedId;
    }

    /**
     * This getter and the two pairs below return Integer boxed from an int field. The setters
     * unbox their argument, so passing null throws NullPointerException.
     */
    public Integer getOrderByOption() {
        return mOrderByOption;
    }

    public void setOrderByOption(Integer orderByOption) {
        mOrderByOption = orderByOption;
    }

    public Integer getNeedLabel() {
        return mNeedLabel;
    }

    public void setNeedLabel(Integer needLabel) {
        mNeedLabel = needLabel;
    }

    public Integer getClipResourceType() {
        return mClipResourceType;
    }

    public void setClipResourceType(Integer clipResourceType) {
        mClipResourceType = clipResourceType;
    }

    public String getStrategyName() {
        return mStrategyName;
    }

    public void setStrategyName(String strategyName) {
        mStrategyName = strategyName;
    }

    /**
     * The key is computed once and then reused. Later changes to the filter fields do not change
     * it. If the hash happens to be 0, it is simply recomputed on each call and gives the same
     * value.
     */
    public int getKey() {
        if (mkey == 0) {
            mkey = generateKey();
        }
        return mkey;
    }

    public int generateKey() {

        // The first + joins an int to a String, so every operand is concatenated as text before
        // hashing. For example: media type 1, create period "7d", the other three periods null,
        // order 0, permanent 1, same 0 gives "17dnullnullnull010".hashCode(). Labels, feed id,
        // media source, need-label flag, clip type and strategy name do not affect the key.
        return (mMediaType + mCreatePeriod + mUpdatePeriod + mCreateBetweenPeriod +
                mUpdateBetweenPeriod + mOrderByOption + mPermanentLocation + mSameLocation).hashCode();
    }

    @Override
    public String toString() {
        return "MatchStrategInfo{" +
                ", mfeedId='" + mfeedId +
                ", mMediaType='" + mMediaType +
                ", mMediaSource='" + mMediaSource +
                ", mCreatePeriod='" + mCreatePeriod +
                ", mUpdatePeriods='" + mUpdatePeriod +
                ", mCreateBetweenPeriod='" + mCreateBetweenPeriod +
                ", mUpdateBetweenPeriod='" + mUpdateBetweenPeriod +
                ", mOrderByOption='" + mOrderByOption +
                ", mPermanentLocation='" + mPermanentLocation +
                ", mSameLocation='" + mSameLocation +
                ", mNeedLabel='" + mNeedLabel +
                ",mLableList=" + (mLableList == null ? "" : mLableList.toString()) +
                '}';
    }
}
