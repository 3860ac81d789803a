/*
 * Holds one template: ids, names in three languages, icon and zip URLs with their local paths, the
 * unpacked directory, theme, linked song id, download state bits, built-in flag, remark, version,
 * update time, last click time, progress, kind, sort order, AI tab id and show type. The mIsMovie
 * int holds the template kind, which getIsMovieState reads for movie and isMusicTemplate reads for
 * music. Download state is a bit set that updateDownloadState only adds to. getConfigFilePath
 * derives the path of config.cfg inside the unpacked directory.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.text.TextUtils;

import com.coloros.common.utils.File;

/**
 * 模板 Entity 数据类
 *
 */
public class TemplateEntity {
    /**
     * File name that getConfigFilePath joins onto mDirectoryPath.
     */
    private static final String CONFIG_FILE_NAME = "config.cfg";
    /**
     * 原始模板
     */
    private static final int TEMPLATE_NORMAL = 0;

    /**
     * 电影模板
     */
    private static final int TEMPLATE_MOVIE = 1;

    /**
     * 音乐模板
     */
    private static final int TEMPLATE_MUSIC = 2;

    /**
     * 最近使用模板数量上限
     */
    public static final int RECENT_MAX_NUM = 6;

    // breeno 封面不显示文本
    public static final int SHOW_TYPE_BREENO = 1;

    // 翻页
    public static final int SHOW_TYPE_NORMAL = 2;

    // 普通
    public static final int SHOW_TYPE_DEFAULT = 3;


    private int mId;
    private int mTemplateId;
    private String mZhName;
    private String mChName;
    private String mEnName;
    private String mIconUrl;
    private String mIconPath;
    private String mZipFileUrl;
    private String mZipFilePath;
    private String mDirectoryPath; // 解压缩到的目录名，以及模板素材路径
    private String mTheme;
    private int mSongId;
    private int mDownloadState = 0;
    /**
     * isBuiltIn counts only the value 1 as built in; the default is 0.
     */
    private int mIsBuiltin = 0;
    private String mRemark; // 备注：审核/测试/版本更新
    private String mVersion;
    private String mUpdateTime;
    /**
     * A boxed Long that starts as null, unlike the primitive fields, so any caller that unboxes it
     * must handle null.
     */
    private Long mLastClickTimeMills;
    /**
     * Starts at -1 rather than 0, so an unset progress differs from a real 0.
     */
    private int mProgress = -1;
    /**
     * Holds the template kind, compared against the private TEMPLATE_ constants: 1 means movie and
     * 2 means music.
     */
    private int mIsMovie = 0;
    private int mSort;
    private String mAiTabId;
    // 详见 SHOW_TYPE_BREENO
    private int mShowType = SHOW_TYPE_DEFAULT;

    public String getAiTabId() {
        return mAiTabId;
    }

    public void setAiTabId(String aiTabId) {
        this.mAiTabId = aiTabId;
    }

    /**
     * Returns the raw kind; the two boolean helpers below each compare it against a single kind.
     */
    public int getIsMovie() {
        return mIsMovie;
    }

    public boolean getIsMovieState() {
        // True only for 1; a music template (2) gives false here.
        return mIsMovie == TEMPLATE_MOVIE;
    }
    public boolean isMusicTemplate() {
        // True only for 2. Any value satisfies at most one of the two helpers, and 0 satisfies
        // neither.
        return mIsMovie == TEMPLATE_MUSIC;
    }

    public void setIsMovie(int isMovie) {
        this.mIsMovie = isMovie;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        this.mTemplateId = templateId;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        this.mZhName = zhName;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        this.mChName = chName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        this.mEnName = enName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }

    public String getZipFileUrl() {
        return mZipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.mZipFileUrl = zipFileUrl;
    }

    public String getZipFilePath() {
        return mZipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.mZipFilePath = zipFilePath;
    }

    public String getDirectoryPath() {
        return mDirectoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.mDirectoryPath = directoryPath;
    }

    public String getTheme() {
        return mTheme;
    }

    public void setTheme(String theme) {
        this.mTheme = theme;
    }

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        this.mSongId = songId;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    public void setIsBuiltin(int isBuiltin) {
        this.mIsBuiltin = isBuiltin;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        this.mSort = sort;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * 更新下载状态
     *
     * @param downloadState 下载状态位
     */
    public void updateDownloadState(int downloadState) {
        // ORs the bits in and never clears them: 1 followed by 2 gives 3. setDownloadState is the
        // only other writer and can drop bits.
        this.mDownloadState |= downloadState;
    }

    /**
     * 获取解压后的config文件路径
     *
     * @return config 文件路径，目录为空时返回 null
     */
    public String getConfigFilePath() {
        // A null or empty directory gives null rather than a bare file name. Otherwise the result
        // joins the directory, File.SEPARATOR and config.cfg; for example, directory tpl becomes
        // tpl + SEPARATOR + config.cfg. The path is built from the stored string alone, with no
        // check that the file exists.
        return TextUtils.isEmpty(getDirectoryPath()) ? null : getDirectoryPath() + File.SEPARATOR + CONFIG_FILE_NAME;
    }

    public Long getLastClickTimeMills() {
        return mLastClickTimeMills;
    }

    public void setLastClickTimeMills(Long lastClickTimeMills) {
        this.mLastClickTimeMills = lastClickTimeMills;
    }


    public boolean isBuiltIn() {
        // Exact match on 1; any other value, including 2, counts as not built in.
        return mIsBuiltin == 1;
    }


    /**
     * Defaults to SHOW_TYPE_DEFAULT (3). The setter accepts any int, not just the three SHOW_TYPE_
     * values.
     */
    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }


    @Override
    public String toString() {
        // Prints every instance field, and mLastClickTimeMills appears as null while unset.
        return "TemplateEntity{" +
                "id=" + mId +
                ", templateId=" + mTemplateId +
                ", zhName='" + mZhName + '\'' +
                ", chName='" + mChName + '\'' +
                ", enName='" + mEnName + '\'' +
                ", iconUrl='" + mIconUrl + '\'' +
                ", iconPath='" + mIconPath + '\'' +
                ", zipFileUrl='" + mZipFileUrl + '\'' +
                ", zipFilePath='" + mZipFilePath + '\'' +
                ", directoryPath='" + mDirectoryPath + '\'' +
                ", theme='" + mTheme + '\'' +
                ", songId=" + mSongId +
                ", downloadState=" + mDownloadState +
                ", isBuiltin=" + mIsBuiltin +
                ", remark='" + mRemark + '\'' +
                ", version='" + mVersion + '\'' +
                ", updateTime='" + mUpdateTime + '\'' +
                ", progress=" + mProgress +
                ", mIsMovie=" + mIsMovie +
                ", mSort=" + mSort +
                ", mAiTabId=" + mAiTabId +
                ", mLastClickTimeMills=" + mLastClickTimeMills +
                ", mShowType=" + mShowType +
                '}';
    }
}
