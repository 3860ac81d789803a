/*
 * Carries the data of one upload in a single Gson-mapped object: the user's ssoid and soloopId,
 * the timeline text and which clips and captions in it are editable, output size and type, the
 * list of uploaded files, and one id list per kind of material used. Gson binds each field to the
 * key in its @SerializedName, and several Java names differ from those keys, for example
 * mFilterIdList is written as lensIdList and mSelectClassifyId as tagId. Callers fill it through
 * setters and read it through getters; every accessor stores or returns the reference as is, so a
 * list passed in stays shared with the caller.
 */
package com.coloros.videoeditor.template.pojo.release;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-arg one is used; a key absent from the JSON
 * leaves its field at null, 0 or false rather than an empty list or string.
 */
public class TemplateUploadInfo {
    // 1.1用户ssoid
    @SerializedName(value = "ssoid")
    private String mSsoid;

    // 1.2用户soloopId
    @SerializedName(value = "soloopId")
    private String mSoloopId;

    // 2.1 timeline信息
    @SerializedName(value = "timelineContent")
    private String mTimelineContent;

    // 2.2 可替换的videoclip片段描述
    @SerializedName(value = "editableClip")
    private String mEditableClip;

    // 2.3 可替换的videoclip片段个数
    @SerializedName(value = "editableclipSize")
    private int mEditableClipSize;

    // 2.4 可替换caption的id
    @SerializedName(value = "editableCaption")
    private List<Integer> mEditableCaption;

    /**
     * The three lehua keys are held in the Pictorial fields; code that reads the raw JSON must
     * look for lehuaTitle, lehuaContent and lehuaPublish, not the Java names.
     */
    @SerializedName(value = "lehuaTitle")
    private String mPictorialTitle;

    @SerializedName(value = "lehuaContent")
    private String mPictorialContent;

    /**
     * Being a primitive boolean, it reads as false whenever lehuaPublish is missing, with no way
     * to tell an absent key from false.
     */
    @SerializedName(value = "lehuaPublish")
    private boolean mSynchronizeToPictorial;

    /**
     * Stored as a String beside the int mVideoWidth and mVideoHeight; nothing here keeps the
     * string and the two numbers in agreement.
     */
    @SerializedName(value = "videoResolution")
    private String mVideoResolution;

    /**
     * An int code this class never interprets; whatever value the caller sets is sent as is, and 0
     * when unset.
     */
    @SerializedName(value = "videoType")
    private int mVideoType;

    @SerializedName(value = "uuid")
    private String mUuid;

    /**
     * Each CloudFileInfo entry carries its own TYPE_ code, so one list holds the video, cover,
     * resource, json and gif files together and Gson writes it as an array of objects.
     */
    @SerializedName(value = "fileInfoList")
    private List<CloudFileInfo> mFileInfoList;

    /**
     * 推荐音乐 id 列表
     */
    @SerializedName(value = "songIdList")
    private List<Integer> mSongIdList;

    /**
     * 推荐音乐可选歌词 id 列表：
     */
    @SerializedName(value = "subtitleIdList")
    private List<String> mSubtitleIdList;

    //背景图
    @SerializedName(value = "backgroundIdList")
    private List<Integer> mBackgroundIdList;

    //文字字体
    @SerializedName(value = "fontIdList")
    private List<Integer> mCaptionFontList;

    /**
     * Another int code read and written without checks; a missing scaleType key leaves 0.
     */
    @SerializedName(value = "scaleType")
    private int mScaleType;

    // 视频宽
    @SerializedName(value = "videoWidth")
    private int mVideoWidth;

    // 视频高
    @SerializedName(value = "videoHeight")
    private int mVideoHeight;

    /**
     * Primitive boolean, so an absent keepVoice key reads as false.
     */
    @SerializedName(value = "keepVoice")
    private boolean mKeepVoice;

    /**
     * title and description are separate keys from lehuaTitle and lehuaContent, and setting one
     * pair does not fill the other.
     */
    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "description")
    private String mDescription;

    /**
     * The musicName key holds a list of Strings, one per name, even though its accessors
     * getMusicName and setMusicName are singular.
     */
    @SerializedName(value = "musicName")
    private List<String> mMusicNames;

    /***贴纸id***/
    @SerializedName(value = "decalIdList")
    private List<Integer> mDecalIdList;

    /***特效id***/
    @SerializedName(value = "specialEffectIdList")
    private List<Integer> mSpecialEffectIdList;

    /***入场动画id***/
    @SerializedName(value = "animationIdList")
    private List<Integer> mAnimationIdList;

    /***音效id***/
    @SerializedName(value = "soundEffectIdList")
    private List<Integer> mSoundEffectIdList;

    /***字幕动画id***/
    @SerializedName(value = "subtitleAnimationIdList")
    private List<Integer> mSubtitleAnimationIdList;

    /***调色id***/
    @SerializedName(value = "lensIdList")
    private List<Integer> mFilterIdList;

    /***人脸贴纸***/
    @SerializedName(value = "expressionDecalIdList")
    private List<Integer> mFaceStickerIdList;

    // 最小可见版本
    @SerializedName(value = "minVisibleVersion")
    private String mMinVisibleVersion;

    /**
     * cloudEffectIdList and textTemplateIdList are Integer id lists like the other material lists,
     * each written as a JSON array of numbers.
     */
    @SerializedName(value = "cloudEffectIdList")
    private List<Integer> mCloudEffectIdList;

    @SerializedName(value = "textTemplateIdList")
    private List<Integer> mTextTemplateIdList;

    /**
     * 在发表动态的时候选择的模板分类id
     */
    @SerializedName(value = "tagId")
    private String mSelectClassifyId;

    /**
     * 在发表动态的时候选择的模板分类name
     */
    @SerializedName(value = "tagName")
    private String mSelectClassifyName;

    /**
     * 模板信息
     */
    @SerializedName(value = "templateInfoList")
    private List<String> mTemplateInfoList;

    public String getSsoid() {
        return mSsoid;
    }

    public void setSsoid(String ssoid) {
        mSsoid = ssoid;
    }

    public String getSoloopId() {
        return mSoloopId;
    }

    public void setSoloopId(String soloopId) {
        mSoloopId = soloopId;
    }

    /**
     * The timeline is held as one String, so Gson writes it as an escaped string value rather than
     * nesting it as an object.
     */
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

    /**
     * Can return null when the editableCaption key was absent, so callers iterating it must check
     * first.
     */
    public List<Integer> getEditableCaption() {
        return mEditableCaption;
    }

    public List<Integer> getBackgroundIdList() {
        return mBackgroundIdList;
    }

    public void setBackgroundIdList(List<Integer> backgroundIdList) {
        mBackgroundIdList = backgroundIdList;
    }

    public void setEditableCaption(List<Integer> editableCaption) {
        mEditableCaption = editableCaption;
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

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /**
     * Entries are not sorted or grouped by type; a caller wanting only the cover must scan for
     * TYPE_COVER.
     */
    public List<CloudFileInfo> getFileInfoList() {
        return mFileInfoList;
    }

    public void setFileInfoList(List<CloudFileInfo> fileInfoList) {
        mFileInfoList = fileInfoList;
    }

    public List<Integer> getSongIdList() {
        return mSongIdList;
    }

    public void setSongIdList(List<Integer> songIdList) {
        mSongIdList = songIdList;
    }

    public List<String> getSubtitleIdList() {
        return mSubtitleIdList;
    }

    public void setSubtitleIdList(List<String> subtitleIdList) {
        mSubtitleIdList = subtitleIdList;
    }

    public List<Integer> getDecalIdList() {
        return mDecalIdList;
    }

    public void setDecalIdList(List<Integer> decalIdList) {
        mDecalIdList = decalIdList;
    }

    public List<Integer> getSpecialEffectIdList() {
        return mSpecialEffectIdList;
    }

    public void setSpecialEffectIdList(List<Integer> specialEffectIdList) {
        mSpecialEffectIdList = specialEffectIdList;
    }

    public List<Integer> getAnimationIdList() {
        return mAnimationIdList;
    }

    public void setAnimationIdList(List<Integer> animationIdList) {
        mAnimationIdList = animationIdList;
    }

    public List<Integer> getSoundEffectIdList() {
        return mSoundEffectIdList;
    }

    public void setSoundEffectIdList(List<Integer> soundEffectIdList) {
        mSoundEffectIdList = soundEffectIdList;
    }

    /**
     * Kept as a String, so any version comparison is up to the reader.
     */
    public String getMinVisibleVersion() {
        return mMinVisibleVersion;
    }

    public void setMinVisibleVersion(String minVisibleVersion) {
        mMinVisibleVersion = minVisibleVersion;
    }

    public boolean isSynchronizeToPictorial() {
        return mSynchronizeToPictorial;
    }

    public void setSynchronizeToPictorial(boolean synchronizeToPictorial) {
        mSynchronizeToPictorial = synchronizeToPictorial;
    }

    /**
     * Reads the tagId key; it and the name from getSelectClassifyName are set separately, so
     * nothing keeps the id and name matched.
     */
    public String getSelectClassifyId() {
        return mSelectClassifyId;
    }

    public void setSelectClassifyId(String selectClassifyId) {
        mSelectClassifyId = selectClassifyId;
    }

    public String getSelectClassifyName() {
        return mSelectClassifyName;
    }

    public void setSelectClassifyName(String selectClassifyName) {
        mSelectClassifyName = selectClassifyName;
    }

    public String getPictorialTitle() {
        return mPictorialTitle;
    }

    public void setPictorialTitle(String pictorialTitle) {
        mPictorialTitle = pictorialTitle;
    }

    public String getPictorialContent() {
        return mPictorialContent;
    }

    public void setPictorialContent(String pictorialContent) {
        mPictorialContent = pictorialContent;
    }

    public String getVideoResolution() {
        return mVideoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        mVideoResolution = videoResolution;
    }

    /**
     * Backed by the fontIdList key, so raw JSON lists these ids under fontIdList rather than
     * captionFontList.
     */
    public List<Integer> getCaptionFontList() {
        return mCaptionFontList;
    }

    public void setCaptionFontList(List<Integer> captionFontList) {
        mCaptionFontList = captionFontList;
    }

    public List<Integer> getSubtitleAnimationIdList() {
        return mSubtitleAnimationIdList;
    }

    public void setSubtitleAnimationIdList(List<Integer> subtitleAnimationIdList) {
        mSubtitleAnimationIdList = subtitleAnimationIdList;
    }

    /**
     * Backed by the lensIdList key, so the filter ids appear under that name in the JSON.
     */
    public List<Integer> getFilterIdList() {
        return mFilterIdList;
    }

    public void setFilterIdList(List<Integer> filterIdList) {
        mFilterIdList = filterIdList;
    }

    /**
     * Not computed from mEditableClip; the caller must set it to match, for example 3 when the
     * clip description lists three replaceable clips, or the two disagree in the upload. The key
     * is editableclipSize with a lowercase c.
     */
    public int getEditableClipSize() {
        return mEditableClipSize;
    }

    public void setEditableClipSize(int editableClipSize) {
        mEditableClipSize = editableClipSize;
    }

    public List<String> getMusicName() {
        return mMusicNames;
    }

    public void setMusicName(List<String> musicNames) {
        mMusicNames = musicNames;
    }

    /**
     * Backed by the expressionDecalIdList key, separate from the decalIdList held in mDecalIdList.
     */
    public List<Integer> getFaceStickerIdList() {
        return mFaceStickerIdList;
    }

    public void setFaceStickerIdList(List<Integer> faceStickerIdList) {
        mFaceStickerIdList = faceStickerIdList;
    }

    public List<Integer> getCloudEffectIdList() {
        return mCloudEffectIdList;
    }

    public void setCloudEffectIdList(List<Integer> cloudEffectIdList) {
        mCloudEffectIdList = cloudEffectIdList;
    }

    public List<Integer> getTextTemplateIdList() {
        return mTextTemplateIdList;
    }

    public void setTextTemplateIdList(List<Integer> textTemplateIdList) {
        mTextTemplateIdList = textTemplateIdList;
    }

    /**
     * Each entry is a plain String; Gson writes the list as a JSON array of strings without
     * parsing any JSON text inside them.
     */
    public List<String> getTemplateInfoList() {
        return mTemplateInfoList;
    }

    public void setTemplateInfoList(List<String> templateInfoList) {
        mTemplateInfoList = templateInfoList;
    }

    /**
     * Covers most fields for logging; each list prints through its own toString, so a null list
     * shows as null and an empty one as [].
     */
    @Override
    public String toString() {
        return "TemplateUploadInfo{" +
                "mSsoid='" + mSsoid + '\'' +
                ", mSoloopId='" + mSoloopId + '\'' +
                ", mTimelineContent='" + mTimelineContent + '\'' +
                ", mEditableClip='" + mEditableClip + '\'' +
                ", mEditableClipSize=" + mEditableClipSize +
                ", mEditableCaption=" + mEditableCaption +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mMusicNames=" + mMusicNames +
                ", mScaleType=" + mScaleType +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mKeepVoice=" + mKeepVoice +
                ", mVideoType=" + mVideoType +
                ", mUuid='" + mUuid + '\'' +
                ", mFileInfoList=" + mFileInfoList +
                ", mSongIdList=" + mSongIdList +
                ", mSubtitleIdList=" + mSubtitleIdList +
                ", mBackgroundIdList=" + mBackgroundIdList +
                ", mCaptionFontList=" + mCaptionFontList +
                ", mDecalIdList=" + mDecalIdList +
                ", mSpecialEffectIdList=" + mSpecialEffectIdList +
                ", mAnimationIdList=" + mAnimationIdList +
                ", mSoundEffectIdList=" + mSoundEffectIdList +
                ", mMinVisibleVersion='" + mMinVisibleVersion + '\'' +
                ", mSynchronizeToPictorial=" + mSynchronizeToPictorial +
                ", mSelectClassifyId='" + mSelectClassifyId + '\'' +
                ", mSelectClassifyName='" + mSelectClassifyName + '\'' +
                ", mPictorialTitle='" + mPictorialTitle + '\'' +
                ", mPictorialContent='" + mPictorialContent + '\'' +
                ", mVideoResolution='" + mVideoResolution + '\'' +
                ", mSubtitleAnimationIdList=" + mSubtitleAnimationIdList +
                ", mFilterIdList=" + mFilterIdList +
                ", mFaceStickerIdList=" + mFaceStickerIdList +
                "', mTemplateInfoList=" + mTemplateInfoList +
                '\'' +
                '}';
    }
}
