/*
 * Extends the base music entity with download details (URL, checksum, size, progress), a singer,
 * an icon path, the tabs to show it in, a category and a template link. mId, mFilePath, mSongType
 * and mIsBuiltin are not declared here but inherited. The methods here read them to decide
 * built-in status and which song id is reported for statistics. Progress and template id start at
 * -1, so an unset value can be told apart from 0.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * 音乐实体
 */
public class MusicEntity extends BaseMusicEntity {
    public static final int BOOLEAN_INT_FALSE = 0;
    /**
     * Path prefix checked by getStatisticSongId. A file path that starts with it is treated like a
     * built-in song and reports -1.
     */
    public static final String ASSETS = "assets:";
    private String mSinger;
    private String mIconPath;
    private String mFileUrl;
    private int mAutoDownload;
    private String mRemark;
    private String mFileMd5;
    private long mFileSize;

    /**
     * Starts at -1 rather than 0, so "no progress set yet" differs from a progress of 0.
     */
    private int mProgress = -1;
    private String mSystemFilePath;
    private List<Integer> mTabList;//保存音乐库需要展示的具体tab
    private int mTemplateId = -1;
    protected int mSongId;
    private String mTripartiteSongId;
    private int mCategoryId;

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * Overrides only to return the inherited mId directly, the same as a plain getter.
     */
    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(int id) {
        this.mId = id;
    }

    public String getSinger() {
        return mSinger;
    }

    public void setSinger(String singer) {
        this.mSinger = singer;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public int getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(int autoDownload) {
        this.mAutoDownload = autoDownload;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.mFileMd5 = fileMd5;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * Any nonzero value counts as true, so a flag of 2 behaves like 1.
     */
    public boolean checkIsAutoDownload() {
        return mAutoDownload != BOOLEAN_INT_FALSE;
    }

    @Override
    public int getSongId() {
        return mSongId;
    }

    @Override
    public void setSongId(int songId) {
        this.mSongId = songId;
    }

    @Override
    public void setTripartiteSongId(String tripartiteSongId) {
        this.mTripartiteSongId = tripartiteSongId;
    }

    @Override
    public String getTripartiteSongId() {
        return mTripartiteSongId;
    }

    public String getSystemFilePath() {
        return mSystemFilePath;
    }

    public void setSystemFilePath(String systemFilePath) {
        this.mSystemFilePath = systemFilePath;
    }

    public List<Integer> getTabList() {
        return mTabList;
    }

    public void setTabList(List<Integer> musicTabList) {
        this.mTabList = musicTabList;
    }

    /**
     * Unlike checkIsAutoDownload, this needs exactly 1, so an inherited mIsBuiltin of 2 is not
     * treated as built-in.
     */
    public boolean isBuiltIn() {
        return mIsBuiltin == 1;
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        mTemplateId = templateId;
    }

    /**
     * Returns the song id only for song type 0 or 1 with a non-empty path that is neither built-in
     * nor prefixed with assets:, and -1 in every other case. Example: type 1, path /sdcard/a.mp3,
     * mIsBuiltin 0 and song id 42 give 42. The same with path assets:a.mp3, with mIsBuiltin 1, or
     * with type 4 gives -1.
     */
    public int getStatisticSongId() {
        // TextUtils.isEmpty covers both null and "", so the startsWith call below never sees a
        // null path.
        if (TextUtils.isEmpty(mFilePath)) {
            return -1;
        }
        if (mSongType == 0 || mSongType == 1) {
            if (isBuiltIn() || mFilePath.startsWith(ASSETS)) {
                return -1;
            } else {
                return mSongId;
            }
        } else {
            return -1;
        }
    }
}
