/*
 * Describes one song entry that Gson reads from JSON: names in three languages, singer, languages,
 * icon and song file paths, a cut-off point, audio length, an auto-download flag, remark, ids,
 * version, update time, a checksum, a size and a list of tab category ids. Unlike the narrator
 * beans, every field has a setter, so code can fill or change an instance after parsing. The class
 * is Serializable, so instances can be passed through Java serialization as well as JSON.
 */
package com.coloros.videoeditor.music.data.base;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SongListBean extends BaseResourceBean implements Serializable {

    /**
     * Filled from the JSON key overseasTaskId; Gson matches only the key in the annotation, so
     * renaming the field or its accessors does not change the mapping.
     */
    @SerializedName("overseasTaskId")
    private int mMaterialTaskId;

    @SerializedName("categoryId")
    private int mCategoryId;

    @SerializedName("zhName")
    private String mZhName;

    @SerializedName("chName")
    private String mChName;

    @SerializedName("enName")
    private String mEnName;

    @SerializedName("singer")
    private String mSinger;

    @SerializedName("langs")
    private String mLangs;

    @SerializedName("iconPath")
    private String mIconPath;

    @SerializedName("songFilePath")
    private String mSongFilePath;

    /**
     * Kept as the raw String from the JSON; nothing in this class parses it into a position value.
     */
    @SerializedName("cutOffPointPosition")
    private String mCutOffPointPosition;

    /**
     * An int, unlike the long used for timing in NarratorCaptionBean.
     */
    @SerializedName("audioTimeLength")
    private int mAudioTimeLength;

    @SerializedName("autoDownload")
    private boolean mAutoDownload;

    @SerializedName("remark")
    private String mRemark;

    @SerializedName("songId")
    private int mSongId;

    @SerializedName("version")
    private String mVersion;

    @SerializedName("updateTime")
    private String mUpdateTime;

    /**
     * Starts at 0, which is also the value left in place when the songType key is missing from the
     * JSON.
     */
    @SerializedName("songType")
    private int mSongType = 0;

    /**
     * Filled from the key tripartSongId, which is spelled differently from the accessors
     * getTripartiteSongId and setTripartiteSongId.
     */
    @SerializedName("tripartSongId")
    private String mTripartiteSongId;

    @SerializedName("fileMd5")
    private String mFileMd5;

    /**
     * A long here, while NarratorListBean keeps its fileSize as a String.
     */
    @SerializedName("fileSize")
    private long mFileSize;

    /**
     * Filled from the typeCategoryIdList array; it stays null when the key is absent, and
     * getTabList then returns null too.
     */
    @SerializedName("typeCategoryIdList")
    private List<Integer> mTabList;


    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int materialTaskId) {
        mMaterialTaskId = materialTaskId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        mZhName = zhName;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        mChName = chName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        mEnName = enName;
    }

    public String getSinger() {
        return mSinger;
    }

    public void setSinger(String singer) {
        mSinger = singer;
    }

    public String getLangs() {
        return mLangs;
    }

    public void setLangs(String langs) {
        mLangs = langs;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public String getSongFilePath() {
        return mSongFilePath;
    }

    public void setSongFilePath(String songFilePath) {
        mSongFilePath = songFilePath;
    }

    public String getCutOffPointPosition() {
        return mCutOffPointPosition;
    }

    public void setCutOffPointPosition(String cutOffPointPosition) {
        mCutOffPointPosition = cutOffPointPosition;
    }

    public int getAudioTimeLength() {
        return mAudioTimeLength;
    }

    public void setAudioTimeLength(int audioTimeLength) {
        mAudioTimeLength = audioTimeLength;
    }

    /**
     * Uses the get prefix for a boolean; code that looks for an is-prefixed accessor will not find
     * this one.
     */
    public boolean getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        mSongId = songId;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public int getSongType() {
        return mSongType;
    }

    public void setSongType(int songType) {
        mSongType = songType;
    }

    public void setTripartiteSongId(String tripartiteSongId) {
        mTripartiteSongId = tripartiteSongId;
    }

    public String getTripartiteSongId() {
        return mTripartiteSongId;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public void setFileMd5(String fileMd5) {
        mFileMd5 = fileMd5;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    public List<Integer> getTabList() {
        return mTabList;
    }

    /**
     * Stores the given reference without copying it, so the caller and this bean share one list.
     */
    public void setTabList(List<Integer> tabList) {
        this.mTabList = tabList;
    }

    /**
     * Builds a one-line debug string in which null strings print as null. The task id, category id
     * and tab list are left out, so two beans that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return "SongListBean{" +
                "mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mSinger='" + mSinger + '\'' +
                ", mLangs='" + mLangs + '\'' +
                ", mIconPath='" + mIconPath + '\'' +
                ", mSongFilePath='" + mSongFilePath + '\'' +
                ", mCutOffPointPosition='" + mCutOffPointPosition + '\'' +
                ", mAudioTimeLength=" + mAudioTimeLength +
                ", mAutoDownload=" + mAutoDownload +
                ", mRemark='" + mRemark + '\'' +
                ", mSongId=" + mSongId +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mSongType=" + mSongType +
                ", mTripartiteSongId='" + mTripartiteSongId + '\'' +
                ", mFileMd5='" + mFileMd5 + '\'' +
                ", mFileSize=" + mFileSize +
                '}';
    }
}
