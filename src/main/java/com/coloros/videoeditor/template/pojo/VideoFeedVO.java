/*
 * Holds one video feed entry as a plain data object that Gson fills from server JSON, and that
 * Java serialization can also write out. Each field tagged with a serialized name reads and writes
 * under that JSON key. Untagged fields use their Java field names as keys, and the transient
 * strategy field is skipped by both mechanisms. Callers read and change state only through getters
 * and setters, with no checks or copying. toString builds a debug text in which one flag is
 * printed only when another flag is set.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable lets whole entries, including their lists and map, go through Java serialization.
 * The tag accessors below override members declared in BaseVideoFeedVO, so the tag values live in
 * this class's own fields.
 */
public class VideoFeedVO extends BaseVideoFeedVO implements Serializable {

    /**
     * A fixed stream id keeps already serialized entries readable after recompiling. Changing this
     * number makes older serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4944961124574562504L;

    /**
     * Public int codes for callers to compare against. Nothing in this class reads or checks them,
     * so any int can still be stored in the status fields.
     */
    public static final int STATUS_LIKE = 1;
    public static final int STATUS_UNLIKE = 0;

    /**
     * A third status code, distinct from 1 and 0, for callers to use alongside the two above.
     */
    public static final int STATUS_CLIENT_PROCESS = 2;

    /**
     * Zero kept as a named constant for callers; this class never refers to it.
     */
    public static final int ZERO_NUM = 0;

    /**
     * When a key is missing from the JSON, Gson leaves the field at its Java default. Strings and
     * lists stay null, ints stay 0 and booleans stay false, so readers must allow for null on
     * every reference field.
     */
    @SerializedName(value = "feedId")
    private String mFeedId;

    @SerializedName(value = "sourceSoloopId")
    private String mSourceSoloopId;

    @SerializedName(value = "sourceUserName")
    private String mSourceUserName;

    @SerializedName(value = "sourceAvatarUrl")
    private String mSourceAvatarUrl;

    /**
     * The value is stored as an int with no range check here, and defaults to 0 when the key is
     * absent.
     */
    @SerializedName(value = "videoType")
    private int mVideoType;
    @SerializedName(value = "sourceUserType")
    private int mSourceUserType;
    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "description")
    private String mDescription;

    @SerializedName(value = "videoFileUrl")
    private String mVideoFileUrl;

    @SerializedName(value = "coverFileUrl")
    private String mCoverFileUrl;

    @SerializedName(value = "usage")
    private int mUsage;

    @SerializedName(value = "playCount")
    private int mPlayCount;

    @SerializedName(value = "label")
    private String mLabel;

    @SerializedName(value = "labelType")
    private int mLabelType;

    @SerializedName(value = "scaleType")
    private int mScaleType;

    @SerializedName(value = "videoWidth")
    private int mVideoWidth;

    @SerializedName(value = "videoHeight")
    private int mVideoHeight;

    /**
     * Absent from the JSON means false, since Gson leaves the primitive default in place.
     */
    @SerializedName(value = "keepVoice")
    private boolean mKeepVoice;

    @SerializedName(value = "timelineContent")
    private String mTimelineContent;

    @SerializedName(value = "editableClip")
    private String mEditableClip;

    /**
     * Gson uses the declared Integer element type to turn the JSON array numbers into Integer
     * values. The field is null rather than empty when the key is missing.
     */
    @SerializedName(value = "editableCaption")
    private List<Integer> mEditableCaption;

    @SerializedName(value = "resourceUrl")
    private String mResourceUrl;

    @SerializedName(value = "uuid")
    private String mUuid;

    @SerializedName(value = "videoResourceStatus")
    private int mVideoResourceStatus;

    @SerializedName(value = "materialStatus")
    private int mMaterialStatus;

    @SerializedName(value = "likeCount")
    private int mLikeCount;

    @SerializedName(value = "likeStatus")
    private int mLikeStatus;

    @SerializedName(value = "shareCount")
    private int mShareCount;

    @SerializedName(value = "shareTitle")
    private String mShareTitle;

    @SerializedName(value = "shareContent")
    private String mShareContent;
    /**
     * This field has no serialized name, so under Gson's default naming it is read and written
     * under the key "mUploadState" itself. The only assignments in this class are the long
     * constructor and the setter.
     */
    private int mUploadState;

    /**
     * Flags parsed from the server. toString prints the success flag below only when this one is
     * true.
     */
    @SerializedName(value = "lehuaPublish")
    private boolean mIsSynchronizeToPictorial;

    @SerializedName(value = "lehuaPublishStatus")
    private boolean mIsSuccessSynchronizeToPictorial;
    @SerializedName(value = "shootType")
    private String mShootType;

    /**
     * tag
     */
    @SerializedName(value = "tag")
    private String mTag;

    /**
     * tag url
     */
    @SerializedName(value = "tagUrl")
    private String mTagUrl;

    /**
     * tag id
     */
    @SerializedName(value = "tagId")
    private String mTagId;

    /**
     * Gif封面
     */
    @SerializedName(value = "gifCoverFileUrl")
    private String mGifCoverFileUrl;

    /**
     * Kept in its own field next to the plain cover URL, and printed in toString alongside it.
     */
    @SerializedName(value = "coverTransUrl")
    private String mCoverTransUrl;

    /**
     * 自动播放
     */
    @SerializedName(value = "autoplayUrl")
    private String mAutoPlayUrl;

    /**
     * 后台线上配置项-背景图
     */
    @SerializedName(value = "backgroundUrl")
    private String mBackgroundUrl;

    /**
     * Untagged, so Gson uses the field name as its JSON key. It is printed in toString as mInMute.
     */
    private boolean mInMute;

    @SerializedName(value = "badgeType")
    private String mBadgeType;

    /**
     * Because the field is transient, both Java serialization and Gson's default exclusion skip
     * it. After deserialization it is null until setMatchStrategInfo is called again.
     */
    private transient MatchStrategInfo mMatchStrategInfo;

    /**
     * 可编辑拍摄类型
     */
    @SerializedName(value = "editableShootTypes")
    private List<String> mEditableShootTypes;

    @SerializedName(value = "captionStyleIdList")
    private List<String> mCaptionStyleIdList;

    /**
     * Gson builds Long elements from the JSON numbers because of the declared List<Long> type.
     */
    @SerializedName(value = "partTimeList")
    private List<Long> mPartTimeList;

    @SerializedName(value = "colorSubtitleIdList")
    private List<String> mColorSubtitleIdList;

    @SerializedName(value = "fontIdList")
    private List<String> mFontIdList;

    /**
     * The JSON key spells "clip" in lower case. A differently cased key from the server would not
     * bind, and the field would stay 0.
     */
    @SerializedName(value = "editableclipSize")
    private int mEditableClipSize;

    /**
     * The JSON key "videoLength" binds to this duration field. The name used in JSON and the name
     * used in code differ, so search both when tracing it.
     */
    @SerializedName(value = "videoLength")
    private long mVideoDuration;

    @SerializedName(value = "musicFileUrl")
    private String mMusicUrl;

    @SerializedName(value = "likeTime")
    private long mLikeTime;

    /**
     * Gson builds a map from the JSON object, with string keys and string values. It is null when
     * the key is absent, and the getter returns this same map instance.
     */
    @SerializedName(value = "attachment")
    private Map<String, String> mAttachment;

    /**
     * Boxed Integer, unlike the int fields, so it stays null when the key is absent. Only a getter
     * exists, so the value comes from deserialization alone, and callers that unbox it must check
     * for null first.
     */
    @SerializedName(value = "exportUGCVideoTop")
    private Integer mExportUGCVideoTop;

    /**
     * Kept as a String with no parsing here. toString labels it mAndroidVersion.
     */
    @SerializedName(value = "androidMinVersion")
    private String mAndroidMinVersion;

    /**
     * 视频封面是否加载
     */
    private boolean mCoverLoad;
    /**
     * This and the following untagged fields carry client-side state. Gson still maps them under
     * their field names if they appear in the JSON.
     */
    private boolean mClickGuide;
    /**
     * 推荐
     */
    private boolean mIsRecommend;
    /**
     * Stored apart from mDataViewType. Each one has its own getter and setter, and neither setter
     * updates the other field.
     */
    private int mViewType;

    /**
     * 数据类型/视图类型
     */
    private int mDataViewType;

    /**
     * Material fields are untagged and are not printed by toString.
     */
    private String mMaterialId;

    private int mMaterialType;

    private String mSpecialId;

    private String mMaterialFunction;
    /**
     * Gson uses this no-argument constructor when one exists. Because no field has an initializer,
     * every field starts at its Java default before JSON values are applied.
     */
    public VideoFeedVO() {

    }

    /**
     * Copies the 35 arguments one-to-one in declaration order, with no validation. The
     * videoFilePath and coverFilePath arguments land in the URL fields. Every field not listed
     * here, such as the shoot type, GIF cover, caption lists, attachment and duration, stays at
     * its default. With many adjacent int and String parameters, swapped arguments still compile,
     * so match positions carefully when calling.
     */
    public VideoFeedVO(String feedId, String sourceSoloopId, String sourceUserName, String sourceAvatarUrl,
            int videoType, int sourceUserType, String title, String description, String videoFilePath,
            String coverFilePath, int usage, int playCount, String label, int labelType, int scaleType,
            int videoWidth, int videoHeight, boolean keepVoice, String timelineContent, String editableClip,
            List<Integer> editableCaption, String resourceUrl, String uuid, int videoResourceStatus,
            int materialStatus, int likeCount, int likeStatus, int shareCount, String shareTitle, String shareContent,
            int uploadState, String tag, String tagUrl, String tagId, int editableClipSize) {
        mFeedId = feedId;
        mSourceSoloopId = sourceSoloopId;
        mSourceUserName = sourceUserName;
        mSourceAvatarUrl = sourceAvatarUrl;
        mVideoType = videoType;
        mSourceUserType = sourceUserType;
        mTitle = title;
        mDescription = description;
        mVideoFileUrl = videoFilePath;
        mCoverFileUrl = coverFilePath;
        mUsage = usage;
        mPlayCount = playCount;
        mLabel = label;
        mLabelType = labelType;
        mScaleType = scaleType;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mKeepVoice = keepVoice;
        mTimelineContent = timelineContent;
        mEditableClip = editableClip;
        mEditableCaption = editableCaption;
        mResourceUrl = resourceUrl;
        mUuid = uuid;
        mVideoResourceStatus = videoResourceStatus;
        mMaterialStatus = materialStatus;
        mLikeCount = likeCount;
        mLikeStatus = likeStatus;
        mShareCount = shareCount;
        mShareTitle = shareTitle;
        mShareContent = shareContent;
        mUploadState = uploadState;
        mTag = tag;
        mTagUrl = tagUrl;
        mTagId = tagId;
        mEditableClipSize = editableClipSize;
    }

    /**
     * There is no matching setter, so the value comes only from JSON. It can be null.
     */
    public Integer getExportUGCVideoTop() {
        return mExportUGCVideoTop;
    }

    public String getBadgeType() {
        return mBadgeType;
    }

    public void setBadgeType(String badgeType) {
        mBadgeType = badgeType;
    }

    /**
     * Returns the stored list reference itself, so changes made by a caller are seen by this
     * object too. The same holds for every list and map accessor below.
     */
    public List<String> getCaptionStyleIdList() {
        return mCaptionStyleIdList;
    }

    public void setCaptionStyleIdList(List<String> captionStyleIdList) {
        mCaptionStyleIdList = captionStyleIdList;
    }

    public List<Long> getPartTimeList() {
        return mPartTimeList;
    }

    public void setPartTimeList(List<Long> partTimeList) {
        mPartTimeList = partTimeList;
    }

    public String getGifCoverFileUrl() {
        return mGifCoverFileUrl;
    }

    public void setGifCoverFileUrl(String gifCoverFileUrl) {
        mGifCoverFileUrl = gifCoverFileUrl;
    }

    public String getFeedId() {
        return mFeedId;
    }

    /**
     * The parameter shadows the field name, so this.mFeedId is needed. Without it, the assignment
     * would only write to the parameter.
     */
    public void setFeedId(String mFeedId) {
        this.mFeedId = mFeedId;
    }

    public String getSourceSoloopId() {
        return mSourceSoloopId;
    }

    public void setSourceSoloopId(String sourceSoloopId) {
        mSourceSoloopId = sourceSoloopId;
    }

    public String getSourceUserName() {
        return mSourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        mSourceUserName = sourceUserName;
    }

    public String getSourceAvatarUrl() {
        return mSourceAvatarUrl;
    }

    public void setSourceAvatarUrl(String sourceAvatarUrl) {
        mSourceAvatarUrl = sourceAvatarUrl;
    }

    public void setSourceUserType(int sourceUserType) {
        mSourceUserType = sourceUserType;
    }

    public int getSourceUserType() {
        return mSourceUserType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Uses the same shadowing pattern as setFeedId: this.mTitle is the field and mTitle is the
     * argument.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getVideoFileUrl() {
        return mVideoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        mVideoFileUrl = videoFileUrl;
    }

    public String getCoverFileUrl() {
        return mCoverFileUrl;
    }

    public void setCoverFileUrl(String coverFileUrl) {
        mCoverFileUrl = coverFileUrl;
    }

    public String getCoverTransUrl() {
        return mCoverTransUrl;
    }

    public void setCoverTransUrl(String coverTransUrl) {
        mCoverTransUrl = coverTransUrl;
    }

    public int getUsage() {
        return mUsage;
    }

    public void setUsage(int usage) {
        mUsage = usage;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(int playCount) {
        mPlayCount = playCount;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getLabelType() {
        return mLabelType;
    }

    public void setLabelType(int labelType) {
        mLabelType = labelType;
    }

    public int getScaleType() {
        return mScaleType;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public boolean isKeepVoice() {
        return mKeepVoice;
    }

    public void setKeepVoice(boolean keepVoice) {
        mKeepVoice = keepVoice;
    }

    public String getTimelineContent() {
        return mTimelineContent;
    }

    public void setTimelineContent(String timelineContent) {
        mTimelineContent = timelineContent;
    }

    public String getEditableClip() {
        return mEditableClip;
    }

    public void setEditableClip(String editableClip) {
        mEditableClip = editableClip;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public List<Integer> getEditableCaption() {
        return mEditableCaption;
    }

    public void setEditableCaption(List<Integer> editableCaption) {
        mEditableCaption = editableCaption;
    }

    public int getDataViewType() {
        return mDataViewType;
    }

    public void setDataViewType(int dataViewType) {
        this.mDataViewType = dataViewType;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public int getVideoResourceStatus() {
        return mVideoResourceStatus;
    }

    public void setVideoResourceStatus(int videoResourceStatus) {
        mVideoResourceStatus = videoResourceStatus;
    }

    public int getMaterialStatus() {
        return mMaterialStatus;
    }

    public void setMaterialStatus(int materialStatus) {
        mMaterialStatus = materialStatus;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public int getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        mLikeStatus = likeStatus;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public void setShareCount(int shareCount) {
        mShareCount = shareCount;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public int getUploadState() {
        return mUploadState;
    }

    public void setUploadState(int uploadState) {
        mUploadState = uploadState;
    }

    /**
     * Reads the success flag on its own. toString shows it only when isSynchronizeToPictorial is
     * true.
     */
    public boolean isSuccessSynchronizeToPictorial() {
        return mIsSuccessSynchronizeToPictorial;
    }

    public void setIsSuccessSynchronizeToPictorial(boolean isSuccessSynchronizeToPictorial) {
        mIsSuccessSynchronizeToPictorial = isSuccessSynchronizeToPictorial;
    }

    public boolean isSynchronizeToPictorial() {
        return mIsSynchronizeToPictorial;
    }

    public void setIsSynchronizeToPictorial(boolean isSynchronizeToPictorial) {
        mIsSynchronizeToPictorial = isSynchronizeToPictorial;
    }

    /**
     * Gson binds by field, not by accessor, so these accessor names do not affect the JSON key
     * "shootType".
     */
    public String getmShootType() {
        return mShootType;
    }

    public void setmShootType(String mShootType) {
        this.mShootType = mShootType;
    }

    /**
     * Overrides the base type's accessor to return the value Gson stored under "tag" in this
     * class.
     */
    @Override
    public String getTag() {
        return mTag;
    }

    /**
     * Writes only this class's mTag. Whatever the base type keeps is not touched here.
     */
    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String getTagUrl() {
        return mTagUrl;
    }

    @Override
    public void setTagUrl(String tagUrl) {
        mTagUrl = tagUrl;
    }

    /**
     * The tag id is kept as a String, with no numeric parsing.
     */
    @Override
    public String getTagId() {
        return mTagId;
    }

    @Override
    public void setTagId(String tagId) {
        mTagId = tagId;
    }

    public String getmBackgroundUrl() {
        return mBackgroundUrl;
    }

    public void setmBackgroundUrl(String mBackgroundUrl) {
        this.mBackgroundUrl = mBackgroundUrl;
    }

    /**
     * Returns a primitive boolean, so the value is false until set or read from JSON.
     */
    public boolean getmInMute() {
        return mInMute;
    }

    public void setmInMute(boolean mInMute) {
        this.mInMute = mInMute;
    }

    public List<String> getColorSubtitleIdList() {
        return mColorSubtitleIdList;
    }

    public void setColorSubtitleIdList(List<String> mColorSubtitleIdList) {
        this.mColorSubtitleIdList = mColorSubtitleIdList;
    }

    public List<String> getFontIdList() {
        return mFontIdList;
    }

    public void setFontIdList(List<String> mFontIdList) {
        this.mFontIdList = mFontIdList;
    }

    public int getEditableClipSize() {
        return mEditableClipSize;
    }

    public void setEditableClipSize(int editableClipSize) {
        this.mEditableClipSize = editableClipSize;
    }

    public String getAutoPlayUrl() {
        return mAutoPlayUrl;
    }

    public void setAutoPlayUrl(String autoPlayUrl) {
        mAutoPlayUrl = autoPlayUrl;
    }

    /**
     * The value is null after deserialization, because the field is transient.
     */
    public MatchStrategInfo getMatchStrategInfo() {
        return mMatchStrategInfo;
    }

    public void setMatchStrategInfo(MatchStrategInfo mMatchStrategInfo) {
        this.mMatchStrategInfo = mMatchStrategInfo;
    }

    public List<String> getEditableShootTypes() {
        return mEditableShootTypes;
    }

    public void setEditableShootTypes(List<String> mEditableShootTypes) {
        this.mEditableShootTypes = mEditableShootTypes;
    }

    /**
     * The unit is whatever the server sends under "videoLength". This class does no conversion.
     */
    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String mMusicUrl) {
        this.mMusicUrl = mMusicUrl;
    }

    public long getLikeTime() {
        return mLikeTime;
    }

    public void setLikeTime(long mLikeTime) {
        this.mLikeTime = mLikeTime;
    }

    public Map<String, String> getAttachment() {
        return mAttachment;
    }

    public void setAttachment(Map<String, String> mAttachment) {
        this.mAttachment = mAttachment;
    }

    public boolean isCoverLoad() {
        return mCoverLoad;
    }

    public void setCoverLoad(boolean mCoverLoad) {
        this.mCoverLoad = mCoverLoad;
    }

    public boolean isClickGuide() {
        return mClickGuide;
    }

    public void setClickGuide(boolean mClickGuide) {
        this.mClickGuide = mClickGuide;
    }

    /**
     * The getter and setter use different name patterns; the setter is setIsRecommend.
     */
    public boolean ismIsRecommend() {
        return mIsRecommend;
    }

    public void setIsRecommend(boolean mIsRecommend) {
        this.mIsRecommend = mIsRecommend;
    }

    public String getAndroidMinVersion() {
        return mAndroidMinVersion;
    }

    public void setAndroidMinVersion(String mAndroidMinVersion) {
        this.mAndroidMinVersion = mAndroidMinVersion;
    }

    public int getMaterialType() {
        return mMaterialType;
    }

    public void setMaterialType(int mMaterialType) {
        this.mMaterialType = mMaterialType;
    }

    public String getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialId(String mMaterialId) {
        this.mMaterialId = mMaterialId;
    }

    public String getSpecialId() {
        return mSpecialId;
    }

    public void setSpecialId(String mSpecialId) {
        this.mSpecialId = mSpecialId;
    }

    public String getMaterialFunction() {
        return mMaterialFunction;
    }

    public void setMaterialFunction(String mMaterialFunction) {
        this.mMaterialFunction = mMaterialFunction;
    }

    /**
     * Builds the text by String concatenation over a subset of fields. Lists and the map print
     * through their own toString, and fields such as the uuid, view types and material data are
     * left out. A field added to this class appears here only if it is added to the chain by hand.
     */
    @Override
    public String toString() {
        String builder = "VideoFeedVO{" +
                "mFeedId='" + mFeedId + '\'' +
                ", mSourceSoloopId='" + mSourceSoloopId + '\'' +
                ", mSourceUserName='" + mSourceUserName + '\'' +
                ", mSourceAvatarUrl='" + mSourceAvatarUrl + '\'' +
                ", mSourceUserType='" + mSourceUserType + '\'' +
                ", mVideoType='" + mVideoType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVideoFileUrl='" + mVideoFileUrl + '\'' +
                ", mCoverFileUrl='" + mCoverFileUrl + '\'' +
                ", mCoverTransUrl='" + mCoverTransUrl + '\'' +
                ", mUsage=" + mUsage +
                ", mPlayCount=" + mPlayCount +
                ", mLikeCount=" + mLikeCount +
                ", mLikeStatus=" + mLikeStatus +
                ", mShareCount=" + mShareCount +
                ", mLabel='" + mLabel + '\'' +
                ", mLabelType=" + mLabelType +
                ", mScaleType=" + mScaleType +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mKeepVoice=" + mKeepVoice +
                ", mTimelineContent='" + mTimelineContent + '\'' +
                ", editableClip='" + mEditableClip + '\'' +
                ", mEditableCaption='" + mEditableCaption + '\'' +
                ", mResourceUrl='" + mResourceUrl + '\'' +
                ", mVideoResourceStatus='" + mVideoResourceStatus + '\'' +
                ", mMaterialStatus='" + mMaterialStatus + '\'' +
                ", mShareTitle='" + mShareTitle + '\'' +
                ", mShareContent='" + mShareContent + '\'' +
                ", mUploadState='" + mUploadState + '\'' +
                ", mIsSynchronizeToPictorial='" + mIsSynchronizeToPictorial + '\'' +
                ", mShootType=" + mShootType + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mTagUrl='" + mTagUrl + '\'' +
                ", mTagId='" + mTagId + '\'' +
                ", mGifCoverFileUrl='" + mGifCoverFileUrl + '\'' +
                ", mBackgroundUrl=" + mBackgroundUrl + '\'' +
                ", mAutoPlayUrl=" + mAutoPlayUrl + '\'' +
                ", mmPartTimeList='" + mPartTimeList + '\'' +
                ", mColorSubtitleIdList='" + mColorSubtitleIdList + '\'' +
                ", mFontIdList='" + mFontIdList + '\'' +
                ", mInMute=" + mInMute + '\'' +
                ", mEditableShootTypes=" + mEditableShootTypes + '\'' +
                ", mAttachment=" + mAttachment + '\'' +
                ", mAndroidVersion=" + mAndroidMinVersion + '\'' ;
        // Example: with the sync flag false, the text ends with the Android version entry and then
        // a closing brace, and the success flag never appears. With it true, the success flag is
        // appended before the brace.
        if(mIsSynchronizeToPictorial) {
            builder += ", mIsSuccessSynchronizeToPictorial='" + mIsSuccessSynchronizeToPictorial + '\'';
        }
        // Appending the char '}' to a String adds the brace character itself, not its numeric
        // code.
        builder += '}';
        return builder;
    }
}
