/*
 * Holds one template post: identifiers, author details, video and cover links, counters, layout
 * data, editable-content strings, resource and upload states, share text, pictorial sync settings,
 * topic tags and music details. All state lives in private fields reached only through getter and
 * setter pairs. No method validates, copies, converts or links values, so whatever builds an
 * instance fills it field by field and it is read back unchanged. toString gives a single log line
 * that covers most fields.
 */
package com.coloros.videoeditor.template.db.entity;

/**
 * 模板数据
 */

public class TemplateEntity {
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
     *上传状态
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
     * 是否要同步到画报
     */
    private boolean mSynchronizeToPictorial;
    /**
     * 画报的分类id
     */
    private String mClassifyId;
    /**
     * 画报的分类name
     */
    private String mClassifyName;
    /**
     * 画报稿件标题
     */
    private String mPictorialTitle;
    /**
     * 画报稿件简介
     */
    private String mPictorialDescription;

    /**
     * 视频分辨率
     */
    private String mVideoResolution;

    /**
     * 是否成功同步到画报
     */
    private boolean mIsSuccessSynchronizeToPictorial;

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
     * GifCover文件地址链接
     */
    private String mGifCoverFileUrl;

    /**
     * The segment time list is kept as a single String and is not parsed here; toString prints it
     * under the label mmPartTimeList.
     */
    private String mPartTimeList;
    /**
     * 进度Progress
     */
    private int mProgress;

    /*
     * CoverTransUrl
     */
    private String mCoverTransUrl;

    /*
     * 音乐Url
     */
    private String mMusicUrl;

    /*
     * 音乐Name
     */
    private String mMusicName;

    /*
     * 音乐 Id
     */
    private String mMusicId;

    /**
     * Nothing here checks the feed id, and equals is not overridden, so two instances with the
     * same feed id are still different objects to collections.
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

    public String getSourceSoloopId() {
        return mSourceSoloopId;
    }

    public void setSourceSoloopId(String sourceSoloopId) {
        mSourceSoloopId = sourceSoloopId;
    }

    /**
     * The author name and avatar link are plain strings; a null passed in is stored and returned
     * as null.
     */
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
     * mSourceType is an int code with no values listed here, and it is one of the fields toString
     * leaves out.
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
     * The video and cover links are stored exactly as set; nothing checks that they are
     * well-formed URLs.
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
     * Usage is an int code; the setter accepts any value, including 0, which is also what a new
     * instance reads.
     */
    public int getUsage() {
        return mUsage;
    }

    public void setUsage(int usage) {
        mUsage = usage;
    }

    /**
     * The play, like and share counters are separate ints set from outside. None of these methods
     * increments them, and they can hold any int, negatives included.
     */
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
     * Width and height are stored independently and never checked against each other or against
     * mVideoResolution, so a 1080 by 1920 size and a resolution string saying otherwise can
     * coexist.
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
     * Boolean getters in this class use the get prefix, as in getKeepVoice rather than
     * isKeepVoice; a new instance reads false.
     */
    public boolean getKeepVoice() {
        return mKeepVoice;
    }

    public void setKeepVoice(boolean keepVoice) {
        mKeepVoice = keepVoice;
    }

    /**
     * mExtraTag has accessors, but toString skips it, so it shows only through getExtraTag.
     */
    public String getExtraTag() {
        return mExtraTag;
    }

    public void setExtraTag(String extraTag) {
        mExtraTag = extraTag;
    }

    /**
     * mEditableClip and mClipCount are set separately. The count is not derived from the clip
     * string, so a caller who changes one must update the other itself.
     */
    public String getEditableClip() {
        return mEditableClip;
    }

    public void setEditableClip(String editableClip) {
        mEditableClip = editableClip;
    }

    public int getClipCount() {
        return mClipCount;
    }

    public void setClipCount(int clipCount) {
        mClipCount = clipCount;
    }

    /**
     * Upload state, video type, progress and the resource and material statuses are bare ints with
     * no range checks; a progress of 150 or -5 is stored and returned just as given.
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

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * mUuid and mResourceUrl are plain strings kept alongside the feed id; nothing here ties the
     * uuid to the feed id.
     */
    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    /**
     * The editable caption is held as one String and never parsed in this class.
     */
    public String getEditableCaption() {
        return mEditableCaption;
    }

    public void setEditableCaption(String editableCaption) {
        mEditableCaption = editableCaption;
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

    /**
     * Like status is held apart from mLikeCount: setting the status does not change the count, so
     * a caller who toggles a like must adjust both.
     */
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
     * Share title and content are set separately and may each be null; no default text is
     * supplied.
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
     * There are two flags here. getSynchronizeToPictorial reads the sync request and
     * getIsSuccessSynchronizeToPictorial reads whether it succeeded; each is set on its own, and
     * neither setter changes the other.
     */
    public boolean getSynchronizeToPictorial() {
        return mSynchronizeToPictorial;
    }

    public void setSynchronizeToPictorial(boolean synchronizeToPictorial) {
        mSynchronizeToPictorial = synchronizeToPictorial;
    }

    /**
     * The classify id and name and the pictorial title and description are independent strings;
     * setting the sync flag neither requires nor checks them.
     */
    public String getClassifyId() {
        return mClassifyId;
    }

    public void setClassifyId(String classifyId) {
        mClassifyId = classifyId;
    }

    public String getClassifyName() {
        return mClassifyName;
    }

    public void setClassifyName(String classifyName) {
        mClassifyName = classifyName;
    }

    public String getPictorialTitle() {
        return mPictorialTitle;
    }

    public void setPictorialTitle(String pictorialTitle) {
        mPictorialTitle = pictorialTitle;
    }

    public String getPictorialDescription() {
        return mPictorialDescription;
    }

    public void setPictorialDescription(String pictorialDescription) {
        mPictorialDescription = pictorialDescription;
    }

    /**
     * The resolution is a String and has no link in code to the int width and height fields.
     */
    public String getVideoResolution() {
        return mVideoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        mVideoResolution = videoResolution;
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

    public String getPartTimeList() {
        return mPartTimeList;
    }

    public void setPartTimeList(String partTimeList) {
        mPartTimeList = partTimeList;
    }

    /**
     * mCoverTransUrl is another cover link, held apart from mCoverFileUrl and mGifCoverFileUrl;
     * the three are never derived from each other.
     */
    public String getCoverTransUrl() {
        return mCoverTransUrl;
    }

    public void setCoverTransUrl(String coverTransUrl) {
        mCoverTransUrl = coverTransUrl;
    }

    /**
     * The three music fields are stored only for their getters; toString does not print them.
     */
    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        mMusicUrl = musicUrl;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public void setMusicName(String musicName) {
        mMusicName = musicName;
    }

    public String getMusicId() {
        return mMusicId;
    }

    public void setMusicId(String musicId) {
        mMusicId = musicId;
    }

    public boolean getIsSuccessSynchronizeToPictorial() {
        return mIsSuccessSynchronizeToPictorial;
    }

    public void setIsSuccessSynchronizeToPictorial(boolean isSuccessSynchronizeToPictorial) {
        mIsSuccessSynchronizeToPictorial = isSuccessSynchronizeToPictorial;
    }

    /**
     * The output starts with templateEntity{ followed straight by a comma, as in templateEntity{,
     * mFeedId='42', ... Every value, numbers and booleans too, is wrapped in single quotes, nulls
     * print as 'null', and mSourceType, mExtraTag, mClipCount and the music fields do not appear.
     */
    @Override
    public String toString() {
        return "templateEntity{" +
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
                ", mProgress='" + mProgress + '\'' +
                ", mResourceUrl='" + mResourceUrl + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mVideoResourceStatus='" + mVideoResourceStatus + '\'' +
                ", mMaterialStatus='" + mMaterialStatus + '\'' +
                ", mShareTitle='" + mShareTitle + '\'' +
                ", mShareContent='" + mShareContent + '\'' +
                ", mSynchronizeToPictorial='" + mSynchronizeToPictorial + '\'' +
                ", mClassifyId='" + mClassifyId + '\'' +
                ", mClassifyName='" + mClassifyName + '\'' +
                ", mPictorialTitle='" + mPictorialTitle + '\'' +
                ", mPictorialDescription='" + mPictorialDescription + '\'' +
                ", mVideoResolution='" + mVideoResolution + '\'' +
                ", mIsSuccessSynchronizeToPictorial='" + mIsSuccessSynchronizeToPictorial + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mTagUrl='" + mTagUrl + '\'' +
                ", mTagId='" + mTagId + '\'' +
                ", mGifCoverFileUrl='" + mGifCoverFileUrl + '\'' +
                ", mmPartTimeList='" + mPartTimeList + '\'' +
                ", mCoverTransUrl='" + mCoverTransUrl + '\'' +
                '}';
    }
}
