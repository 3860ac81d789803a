/*
 * Describes one video feed item as delivered in JSON: Gson fills the private fields through their
 * @SerializedName keys, and the accessors expose them to the rest of the program. toVideoFeedVO
 * copies most of these values into a new VideoFeedVO and gives some of its fields fixed values.
 * toVideoInfo goes the opposite way and builds a fresh VideoInfo from a VideoFeedVO, so an item
 * can move between the two models. Neither conversion changes the object it is called on, and
 * toString prints every field on one line.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 视频内容VO
 */

public class VideoInfo implements Serializable {

    public String getBadgeType() {
        return mBadgeType;
    }

    public void setBadgeType(String mBadgeType) {
        this.mBadgeType = mBadgeType;
    }

    /**
     * Read from JSON and printed by toString, but neither conversion copies it, so a round trip
     * through VideoFeedVO loses it.
     */
    @SerializedName("badgeType")
    private String mBadgeType;

    public List<Long> getPartTimeList() {
        return mPartTimeList;
    }

    public void setPartTimeList(List<Long> mPartTimeList) {
        this.mPartTimeList = mPartTimeList;
    }

    /**
     * Both conversions pass this list on exactly as the getter returns it, without copying it in
     * this class. For Java serialization, a non-null list must itself be serializable.
     */
    @SerializedName("partTimeList")
    private List<Long> mPartTimeList;

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public void setResourceUrl(String mResourceUrl) {
        this.mResourceUrl = mResourceUrl;
    }

    /**
     * In both conversions this is first set to an empty string and then overwritten by a later
     * call, so the value that is kept is the source's resourceUrl, null included.
     */
    @SerializedName("resourceUrl")
    private String mResourceUrl;

    public String getmFeedId() {
        return mFeedId;
    }


    public String getExpId() {
        return mExpId;
    }

    public void setExpId(String mExpId) {
        this.mExpId = mExpId;
    }

    /**
     * expId and expParam are read from JSON and printed by toString, but neither conversion copies
     * them.
     */
    @SerializedName("expId")
    private String mExpId;

    public Exparameter getExpParam() {
        return mExpParam;
    }

    public void setExpParam(Exparameter mExpParam) {
        this.mExpParam = mExpParam;
    }

    /**
     * Gson builds this nested object from the expParam JSON object. Java serialization of a
     * VideoInfo with a non-null value also requires Exparameter to be serializable.
     */
    @SerializedName("expParam")
    private Exparameter mExpParam;

    public void setmFeedId(String mFeedId) {
        this.mFeedId = mFeedId;
    }

    @SerializedName("feedId")
    private String mFeedId;

    public int getmLikeCount() {
        return mLikeCount;
    }

    public void setmLikeCount(int mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    @SerializedName("likeCount")
    private int mLikeCount;

    public int getmLikeStatus() {
        return mLikeStatus;
    }

    public void setmLikeStatus(int mLikeStatus) {
        this.mLikeStatus = mLikeStatus;
    }

    @SerializedName("likeStatus")
    private int mLikeStatus;

    public int getmMaterialStatus() {
        return mMaterialStatus;
    }

    public void setmMaterialStatus(int mMaterialStatus) {
        this.mMaterialStatus = mMaterialStatus;
    }

    @SerializedName("materialStatus")
    private int mMaterialStatus;

    public int getmPlayCount() {
        return mPlayCount;
    }

    public void setmPlayCount(int mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    /**
     * Gson fails to parse a JSON number that does not fit in an int, which aborts reading the
     * whole object.
     */
    @SerializedName("playCount")
    private int mPlayCount;

    public String getmShareContent() {
        return mShareContent;
    }

    public void setmShareContent(String mShareContent) {
        this.mShareContent = mShareContent;
    }

    @SerializedName("shareContent")
    private String mShareContent;

    public String getmShareTitle() {
        return mShareTitle;
    }

    public void setmShareTitle(String mShareTitle) {
        this.mShareTitle = mShareTitle;
    }

    @SerializedName("shareTitle")
    private String mShareTitle;

    public String getmSourceAvatarUrl() {
        return mSourceAvatarUrl;
    }

    public void setmSourceAvatarUrl(String mSourceAvatarUrl) {
        this.mSourceAvatarUrl = mSourceAvatarUrl;
    }

    @SerializedName("sourceAvatarUrl")
    private String mSourceAvatarUrl;

    public String getmSourceSoloopId() {
        return mSourceSoloopId;
    }

    public void setmSourceSoloopId(String mSourceSoloopId) {
        this.mSourceSoloopId = mSourceSoloopId;
    }

    @SerializedName("sourceSoloopId")
    private String mSourceSoloopId;

    public String getmSourceUserName() {
        return mSourceUserName;
    }

    public void setmSourceUserName(String mSourceUserName) {
        this.mSourceUserName = mSourceUserName;
    }

    @SerializedName("sourceUserName")
    private String mSourceUserName;

    public int getmSourceUserType() {
        return mSourceUserType;
    }

    public void setmSourceUserType(int mSourceUserType) {
        this.mSourceUserType = mSourceUserType;
    }

    /**
     * Filled from JSON, but both conversions write 0 in its place, so a VideoInfo made by
     * toVideoInfo always holds 0 here.
     */
    @SerializedName("sourceUserType")
    private int mSourceUserType;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @SerializedName("title")
    private String mTitle;

    public String getmVersion() {
        return mVersion;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    /**
     * Neither conversion copies this field, so it stays null in objects built by toVideoInfo.
     */
    @SerializedName("version")
    private String mVersion;

    public String getmVideoFileUrl() {
        return mVideoFileUrl;
    }

    public void setmVideoFileUrl(String mVideoFileUrl) {
        this.mVideoFileUrl = mVideoFileUrl;
    }

    @SerializedName("videoFileUrl")
    private String mVideoFileUrl;


    public int getmVideoResourceStatus() {
        return mVideoResourceStatus;
    }

    public void setmVideoResourceStatus(int mVideoResourceStatus) {
        this.mVideoResourceStatus = mVideoResourceStatus;
    }

    @SerializedName("videoResourceStatus")
    private int mVideoResourceStatus;


    public int getmVideoType() {
        return mVideoType;
    }

    public void setmVideoType(int mVideoType) {
        this.mVideoType = mVideoType;
    }

    @SerializedName("videoType")
    private int mVideoType;

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    @SerializedName("description")
    private String mDescription;


    public int getmScaleType() {
        return mScaleType;
    }

    public void setmScaleType(int mScaleType) {
        this.mScaleType = mScaleType;
    }

    @SerializedName("scaleType")
    private int mScaleType;


    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public void setmVideoWidth(int mVideoWidth) {
        this.mVideoWidth = mVideoWidth;
    }

    @SerializedName("videoWidth")
    private int mVideoWidth;


    public int getmVideoHeight() {
        return mVideoHeight;
    }

    public void setmVideoHeight(int mVideoHeight) {
        this.mVideoHeight = mVideoHeight;
    }

    @SerializedName("videoHeight")
    private int mVideoHeight;

    public boolean ismKeepVoice() {
        return mKeepVoice;
    }

    public void setmKeepVoice(boolean mKeepVoice) {
        this.mKeepVoice = mKeepVoice;
    }

    /**
     * Gson fills this from JSON, but both conversions write false in its place whatever it holds.
     */
    @SerializedName("keepVoice")
    private boolean mKeepVoice;


    public String getmTimelineContent() {
        return mTimelineContent;
    }

    public void setmTimelineContent(String mTimelineContent) {
        this.mTimelineContent = mTimelineContent;
    }

    @SerializedName("timelineContent")
    private String mTimelineContent;

    public String getmEditableClip() {
        return mEditableClip;
    }

    public void setmEditableClip(String mEditableClip) {
        this.mEditableClip = mEditableClip;
    }

    @SerializedName("editableClip")
    private String mEditableClip;

    public int getEditableClipSize() {
        return mEditableClipSize;
    }

    public void setEditableClipSize(int mEditableClipSize) {
        this.mEditableClipSize = mEditableClipSize;
    }

    /**
     * The JSON key is editableclipSize with a lower-case c, unlike the field and accessor names.
     * Gson matches keys case-sensitively, so only that exact spelling fills this field; otherwise
     * it stays 0.
     */
    @SerializedName("editableclipSize")
    private int mEditableClipSize;

    public int getmUsage() {
        return mUsage;
    }

    public void setmUsage(int mUsage) {
        this.mUsage = mUsage;
    }

    @SerializedName("usage")
    private int mUsage;

    public String getmCoverFileUrl() {
        return mCoverFileUrl;
    }

    public void setmCoverFileUrl(String mCoverFileUrl) {
        this.mCoverFileUrl = mCoverFileUrl;
    }

    @SerializedName("coverFileUrl")
    private String mCoverFileUrl;

    public String getGifCoverFileUrl() {
        return mGifCoverFileUrl;
    }

    public void setGifCoverFileUrl(String mGifCoverFileUrl) {
        this.mGifCoverFileUrl = mGifCoverFileUrl;
    }

    /**
     * Neither conversion copies this field, so it is null in objects built by toVideoInfo.
     */
    @SerializedName("gifCoverFileUrl")
    private String mGifCoverFileUrl;

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    @SerializedName("tag")
    private String mTag;

    public String getTagUrl() {
        return mTagUrl;
    }

    public void setTagUrl(String mTagUrl) {
        this.mTagUrl = mTagUrl;
    }

    @SerializedName("tagUrl")
    private String mTagUrl;

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    /**
     * The JSON key is videoLength while the field and accessors say duration; the long value
     * passes unchanged through both conversions.
     */
    @SerializedName("videoLength")
    private long mVideoDuration;

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String mMusicUrl) {
        this.mMusicUrl = mMusicUrl;
    }

    /**
     * Bound to the JSON key musicFileUrl, not musicUrl.
     */
    @SerializedName("musicFileUrl")
    private String mMusicUrl;

    /**
     * Builds a new VideoFeedVO from this object's current fields without changing them. Several
     * target fields do not come from this object: sourceUserType, labelType, shareCount and
     * uploadState get 0, label gets an empty string, and keepVoice gets false. version, expId,
     * expParam, gifCoverFileUrl and badgeType are not passed on.
     */
    public VideoFeedVO toVideoFeedVO() {
        VideoFeedVO vo = new VideoFeedVO();
        // feedId is set again later with the same getter, so the second call leaves the result
        // unchanged.
        vo.setFeedId(getmFeedId());
        vo.setSourceSoloopId(getmSourceSoloopId());
        vo.setSourceUserName(getmSourceUserName());
        vo.setSourceAvatarUrl(getmSourceAvatarUrl());
        vo.setVideoType(getmVideoType());
        // Written as 0 rather than the parsed mSourceUserType.
        vo.setSourceUserType(0);
        vo.setTitle(getmTitle());
        vo.setDescription(getmDescription());
        vo.setVideoFileUrl(getmVideoFileUrl());
        vo.setCoverFileUrl(getmCoverFileUrl());

        vo.setPartTimeList(getPartTimeList());
        vo.setUsage(getmUsage());
        vo.setPlayCount(getmPlayCount());
        // There are no label fields in this class, so label is set to an empty string and
        // labelType to 0.
        vo.setLabel("");
        vo.setLabelType(0);
        vo.setScaleType(getmScaleType());
        vo.setVideoWidth(getmVideoWidth());
        vo.setVideoHeight(getmVideoHeight());
        // Forced to false instead of mKeepVoice, the same as in toVideoInfo.
        vo.setKeepVoice(false);
        vo.setTimelineContent(getmTimelineContent());
        vo.setEditableClip(getmEditableClip());
        vo.setEditableClipSize(getEditableClipSize());
        // This empty string is replaced further down by getResourceUrl(). The later call decides
        // the result, so reordering or dropping it changes what vo holds.
        vo.setResourceUrl("");
        vo.setVideoResourceStatus(getmVideoResourceStatus());
        vo.setFeedId(getmFeedId());
        vo.setLikeCount(getmLikeCount());
        vo.setLikeStatus(getmLikeStatus());

        // This class has no share count or upload state, so shareCount and uploadState both start
        // at 0.
        vo.setShareCount(0);
        vo.setShareTitle(getmShareTitle());
        vo.setShareContent(getmShareContent());
        vo.setResourceUrl(getResourceUrl());

        vo.setUploadState(0);
        vo.setTag(getTag());
        vo.setTagUrl(getTagUrl());

        vo.setMaterialStatus(getmMaterialStatus());
        vo.setMusicUrl(getMusicUrl());
        vo.setVideoDuration(getVideoDuration());
        return vo;
    }

    /**
     * Uses only vo and ignores the receiver's own fields, so calling it on any instance gives the
     * same result. A null vo throws NullPointerException at the first getter. version, expId,
     * expParam, gifCoverFileUrl and badgeType are not taken from vo and stay null.
     */
    public VideoInfo toVideoInfo(VideoFeedVO vo) {
        VideoInfo info = new VideoInfo();
        info.setmFeedId(vo.getFeedId());
        info.setmSourceSoloopId(vo.getSourceSoloopId());
        info.setmSourceUserName(vo.getSourceUserName());
        info.setmSourceAvatarUrl(vo.getSourceAvatarUrl());
        info.setmVideoType(vo.getVideoType());
        // Set to 0 whatever vo holds, matching toVideoFeedVO.
        info.setmSourceUserType(0);
        info.setmTitle(vo.getTitle());
        info.setmDescription(vo.getDescription());
        info.setmVideoFileUrl(vo.getVideoFileUrl());
        info.setmCoverFileUrl(vo.getCoverFileUrl());

        // The list reference from vo is stored as is, with no copy made here.
        info.setPartTimeList(vo.getPartTimeList());
        info.setmUsage(vo.getUsage());
        info.setmPlayCount(vo.getPlayCount());
        info.setmScaleType(vo.getScaleType());
        info.setmVideoWidth(vo.getVideoWidth());
        info.setmVideoHeight(vo.getVideoHeight());
        // Forced to false rather than read from vo.
        info.setmKeepVoice(false);
        info.setmTimelineContent(vo.getTimelineContent());
        info.setmEditableClip(vo.getEditableClip());
        info.setEditableClipSize(vo.getEditableClipSize());
        // Overwritten below by vo.getResourceUrl(), so the empty string never survives; keep that
        // later call after this one.
        info.setResourceUrl("");
        info.setmVideoResourceStatus(vo.getVideoResourceStatus());
        info.setmLikeCount(vo.getLikeCount());
        info.setmLikeStatus(vo.getLikeStatus());

        info.setmShareTitle(vo.getShareTitle());
        info.setmShareContent(vo.getShareContent());
        info.setResourceUrl(vo.getResourceUrl());
        info.setTag(vo.getTag());
        info.setTagUrl(vo.getTagUrl());

        info.setmMaterialStatus(vo.getMaterialStatus());
        info.setMusicUrl(vo.getMusicUrl());
        info.setVideoDuration(vo.getVideoDuration());
        return info;
    }

    @Override
    public String toString() {
        // Every field is printed. String fields are wrapped in single quotes, so a null title
        // appears as mTitle='null'. mExpParam and mPartTimeList are printed through their own
        // toString, and print as null when unset.
        return "VideoInfo{" +
                "mCoverFileUrl='" + mCoverFileUrl + '\'' +
                ", mFeedId='" + mFeedId + '\'' +
                ", mLikeCount=" + mLikeCount +
                ", mLikeStatus=" + mLikeStatus +
                ", mMaterialStatus=" + mMaterialStatus +
                ", mPlayCount=" + mPlayCount +
                ", mShareContent='" + mShareContent + '\'' +
                ", mShareTitle='" + mShareTitle + '\'' +
                ", mSourceAvatarUrl='" + mSourceAvatarUrl + '\'' +
                ", mSourceSoloopId='" + mSourceSoloopId + '\'' +
                ", mSourceUserName='" + mSourceUserName + '\'' +
                ", mSourceUserType=" + mSourceUserType +
                ", mTitle='" + mTitle + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mVideoFileUrl='" + mVideoFileUrl + '\'' +
                ", mVideoResourceStatus=" + mVideoResourceStatus +
                ", mVideoType=" + mVideoType +
                ", mDescription='" + mDescription + '\'' +
                ", mScaleType=" + mScaleType +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mKeepVoice=" + mKeepVoice +
                ", mTimelineContent='" + mTimelineContent + '\'' +
                ", mEditableClip='" + mEditableClip + '\'' +
                ", mEditableClipSize=" + mEditableClipSize +
                ", mUsage=" + mUsage +
                ", mExpId='" + mExpId + '\'' +
                ", mExpParam=" + mExpParam +
                ", mResourceUrl='" + mResourceUrl + '\'' +
                ", mGifCoverFileUrl='" + mGifCoverFileUrl + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mTagUrl='" + mTagUrl + '\'' +
                ", mPartTimeList=" + mPartTimeList +
                ", mBadgeType='" + mBadgeType + '\'' +
                ", mVideoDuration=" + mVideoDuration +
                ", mMusicUrl='" + mMusicUrl + '\'' +
                '}';
    }

}
