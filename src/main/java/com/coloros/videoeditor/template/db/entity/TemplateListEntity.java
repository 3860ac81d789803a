/*
 * Holds one entry of a template list. It has most of the post fields found on TemplateEntity, plus
 * a database row id, auto-play, preview and thumbnail links, a subtitle, a duration, a music URL,
 * shootable types, a timestamp and an attachment map. It has no pictorial-sync, progress,
 * resolution, music name or music id fields. Each field is a private value reached through a plain
 * getter and setter that neither checks nor copies, so the object is filled field by field and
 * read back unchanged, and toString supplies a log line.
 */
package com.coloros.videoeditor.template.db.entity;

import java.util.Map;

/**
 * 列表数据实体类
 */
public class TemplateListEntity {
    /**
     * 数据库id
     */
    private int mId;
    /**
     * 动态Id 模板Id
     */
    private String mFeedId;
    /**
     * tabId
     */
    private String mTabId;
    /**
     * 动态所属Soloop账号Id
     */
    private String mSourceSoloopId;
    /**
     * 作者名称
     */
    private String mSourceUserName;
    /**
     * 作者头像url
     */
    private String mSourceAvatarUrl;
    /**
     * 动态内容来源
     */
    private int mSourceType;
    /**
     * 视频标题
     */
    private String mTitle;
    /**
     * 视频描述
     */
    private String mDescription;
    /**
     * 视频内容Url
     */
    private String mVideoFileUrl;
    /**
     * 封面图内容Url
     */
    private String mCoverFileUrl;
    /**
     * 用途
     */
    private int mUsage;
    /**
     * 播放次数
     */
    private int mPlayCount;
    /**
     * 点赞数量
     */
    private int mLikeCount;
    /**
     * 点赞状态
     */
    private int mLikeStatus;
    /**
     * 分享数量
     */
    private int mShareCount;
    /**
     * 标签
     */
    private String mLabel;
    /**
     * 标签类型
     */
    private int mLabelType;
    /**
     * 缩放模式
     */
    private int mScaleType;
    /**
     * 视频宽度
     */
    private int mVideoWidth;
    /**
     * 视频高度
     */
    private int mVideoHeight;
    /**
     * 是否保留原声音
     */
    private boolean mKeepVoice;
    /**
     * 额外标签
     */
    private String mExtraTag;
    /**
     * 可替换的片段
     */
    private String mEditableClip;
    /**
     * 可替换的片段数量
     */
    private int mClipCount;
    /**
     * 更新上传状态
     */
    private int mUploadState;
    /**
     *视频类型
     */
    private int mVideoType;
    /**
     *替换字段
     */
    private String mEditableCaption;

    /**
     *模板压缩包的网络地址
     */
    private String mResourceUrl;
    /**
     *Uuid
     */
    private String mUuid;
    /**
     *模板资源文件的状态
     */
    private int mVideoResourceStatus;
    /**
     *素材文件状态
     */
    private int mMaterialStatus;
    /**
     * 分享的文案标题
     */
    private String mShareTitle;
    /**
     * 分享的文案正文
     */
    private String mShareContent;

    /**
     * 话题语的标签
     */
    private String mTag;
    /**
     * 话题语的link
     */
    private String mTagUrl;
    /**
     * 话题语的id
     */
    private String mTagId;
    /**
     * GifCover 文件地址链接
     */
    private String mGifCoverFileUrl;

    /**
     * 分段时间列表
     */
    private String mPartTimeList;

    /**
     * 自动播放视频
     */
    private String mAutoPlayUrl;
    /**
     * 标签类型
     */
    private String mTagType;
    /**
     * 预览视频
     */
    private String mPreviewUrl;

    /**
     *缩略图
     */
    private String mThumbnailUrl;
    /**
     *副标题
     */
    private String mSubtitle;
    /**
     * 视频时长
     */
    private int mVideoDuration;
    /**
     * 音乐的Url
     */
    private String mMusicUrl;
    /**
     * 可编辑的拍摄类型
     */
    private String mEditableShootTypes;
    /*
     * 时间戳
     */
    private long mTimestamp;
    /*
     * 附件
     */
    private Map<String, String> mAttachment;
    /*
     * CoverTransUrl
     */
    private String mCoverTransUrl;

    /**
     * mTagType is a String, while mLabelType is an int; no code here relates the two.
     */
    public String getTagType() {
        return mTagType;
    }

    public void setTagType(String tagType) {
        mTagType = tagType;
    }

    /**
     * No equals or hashCode is defined, so list entries with the same feed id still compare as
     * different objects.
     */
    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    /**
     * The author id, name and avatar are plain strings; a null passed in is stored and returned as
     * null.
     */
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

    /**
     * mSourceType, mExtraTag and mClipCount are kept only for their getters; toString leaves them
     * out.
     */
    public int getSourceType() {
        return mSourceType;
    }

    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The video and cover links are stored as given, with no format check.
     */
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

    /**
     * Usage, play count and the other int fields are 0 on a new instance and accept any int,
     * negatives included.
     */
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

    /**
     * Width and height are independent ints. An entry can hold a width with a zero height, and
     * nothing derives one from the other.
     */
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

    /**
     * Read as getKeepVoice rather than isKeepVoice; it is false on a new instance.
     */
    public boolean getKeepVoice() {
        return mKeepVoice;
    }

    public void setKeepVoice(boolean keepVoice) {
        mKeepVoice = keepVoice;
    }

    public String getExtraTag() {
        return mExtraTag;
    }

    public void setExtraTag(String extraTag) {
        mExtraTag = extraTag;
    }

    public String getEditableClip() {
        return mEditableClip;
    }

    public void setEditableClip(String editableClip) {
        mEditableClip = editableClip;
    }

    /**
     * The clip count is set apart from mEditableClip and is not computed from it, so the caller
     * must update both together.
     */
    public int getClipCount() {
        return mClipCount;
    }

    public void setClipCount(int clipCount) {
        mClipCount = clipCount;
    }

    /**
     * Upload state, video type and the resource and material statuses are unchecked int codes.
     */
    public int getUploadState() {
        return mUploadState;
    }

    public void setUploadState(int uploadState) {
        mUploadState = uploadState;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    /**
     * The editable caption is one String and is never parsed in this class.
     */
    public String getEditableCaption() {
        return mEditableCaption;
    }

    public void setEditableCaption(String editableCaption) {
        mEditableCaption = editableCaption;
    }


    public String getResourceUrl() {
        return mResourceUrl;
    }

    /**
     * The resource URL and uuid are plain strings; nothing links the uuid to mFeedId or mId.
     */
    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /**
     * mId is the database row id, kept apart from mFeedId; a new instance reads 0 until setId is
     * called.
     */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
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

    /**
     * Like count and like status are separate ints; changing one leaves the other as it was.
     */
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

    /**
     * Share title and content default to null and are never filled with fallback text.
     */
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

    /**
     * Tag, tag URL and tag id are set one at a time; no method keeps them consistent.
     */
    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTagUrl() {
        return mTagUrl;
    }

    public void setTagUrl(String tagUrl) {
        mTagUrl = tagUrl;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        mTagId = tagId;
    }

    public String getGifCoverFileUrl() {
        return mGifCoverFileUrl;
    }

    public void setGifCoverFileUrl(String gifCoverFileUrl) {
        mGifCoverFileUrl = gifCoverFileUrl;
    }

    /**
     * The segment time list is one String and is not parsed here; toString prints it under the
     * label mmPartTimeList.
     */
    public String getPartTimeList() {
        return mPartTimeList;
    }

    public void setPartTimeList(String partTimeList) {
        mPartTimeList = partTimeList;
    }

    /**
     * The auto-play, preview and thumbnail links are three separate strings, and none falls back
     * to another when null. Of these three, only the auto-play link appears in toString.
     */
    public String getAutoPlayUrl() {
        return mAutoPlayUrl;
    }

    public void setAutoPlayUrl(String autoPlayUrl) {
        mAutoPlayUrl = autoPlayUrl;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.mPreviewUrl = previewUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    /**
     * The subtitle is stored only for its getter; toString does not print it.
     */
    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    /**
     * Duration is an int whose unit this class does not fix; the setter stores any value, 0
     * included.
     */
    public int getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.mVideoDuration = videoDuration;
    }

    /**
     * This music URL is the only music field here; unlike TemplateEntity, this class has no music
     * name or id.
     */
    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.mMusicUrl = musicUrl;
    }

    /**
     * The editable shoot types are held as one String and are not parsed or split here.
     */
    public String getEditableShootTypes() {
        return mEditableShootTypes;
    }

    public void setEditableShootTypes(String editableShootTypes) {
        this.mEditableShootTypes = editableShootTypes;
    }

    /**
     * Boxes the primitive field into a Long on each call, so the result is never null. A new
     * instance returns 0, and after setTimestamp(1000L) it returns 1000.
     */
    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * The attachment map is stored by reference: the setter keeps the caller's map and the getter
     * returns the same object, so changes through either side are shared. It is null until set.
     */
    public Map<String, String> getAttachment() {
        return mAttachment;
    }

    public void setAttachment(Map<String, String> attachment) {
        mAttachment = attachment;
    }

    /**
     * The cover trans URL is stored apart from mCoverFileUrl and mGifCoverFileUrl and is never
     * derived from them.
     */
    public String getCoverTransUrl() {
        return mCoverTransUrl;
    }

    public void setCoverTransUrl(String coverTransUrl) {
        mCoverTransUrl = coverTransUrl;
    }

    /**
     * Uses the same templateEntity{ prefix as TemplateEntity, followed straight by a comma, so the
     * two kinds of log line differ only in their fields. It adds mId first, quotes every value and
     * prints the attachment map through its own toString, or 'null'. It skips mSourceType,
     * mExtraTag, mClipCount, mPreviewUrl, mThumbnailUrl, mSubtitle and mTimestamp.
     */
    @Override
    public String toString() {
        return "templateEntity{" +
                ", mId='" + mId + '\'' +
                ", mFeedId='" + mFeedId + '\'' +
                ", mTabId='" + mTabId + '\'' +
                ", mSourceSoloopId='" + mSourceSoloopId + '\'' +
                ", mSourceUserName='" + mSourceUserName + '\'' +
                ", mSourceAvatarUrl='" + mSourceAvatarUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVideoFileUrl='" + mVideoFileUrl + '\'' +
                ", mCoverFileUrl='" + mCoverFileUrl + '\'' +
                ", mUsage='" + mUsage + '\'' +
                ", mPlayCount='"  + mPlayCount + '\'' +
                ", mLikeCount='"  + mLikeCount + '\'' +
                ", mLikeStatus='" + mLikeStatus + '\'' +
                ", mShareCount='" + mShareCount + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mLabelType='" + mLabelType + '\'' +
                ", mScaleType='" + mScaleType + '\'' +
                ", mVideoWidth='" + mVideoWidth + '\'' +
                ", mVideoHeight='" + mVideoHeight + '\'' +
                ", mKeepVoice='" + mKeepVoice + '\'' +
                ", mEditableClip='" + mEditableClip + '\'' +
                ", mUploadState='" + mUploadState + '\'' +
                ", mVideoType='" + mVideoType + '\'' +
                ", mEditableCaption='" + mEditableCaption + '\'' +
                ", mResourceUrl='" + mResourceUrl + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mVideoResourceStatus='" + mVideoResourceStatus + '\'' +
                ", mMaterialStatus='" + mMaterialStatus + '\'' +
                ", mShareTitle='" + mShareTitle + '\'' +
                ", mShareContent='" + mShareContent + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mTagUrl='" + mTagUrl + '\'' +
                ", mTagId='" + mTagId + '\'' +
                ", mGifCoverFileUrl='" + mGifCoverFileUrl + '\'' +
                ", mmPartTimeList='" + mPartTimeList + '\'' +
                ", mAutoPlayUrl='" + mAutoPlayUrl + '\'' +
                ", mTagType='" + mTagType + '\'' +
                ", mVideoDuration='" + mVideoDuration + '\'' +
                ", mMusicUrl='" + mMusicUrl + '\'' +
                ", mEditableShootTypes='" + mEditableShootTypes + '\'' +
                ", mAttachment='" + mAttachment + '\'' +
                ", mCoverTransUrl='" + mCoverTransUrl + '\'' +
                '}';
    }


}
