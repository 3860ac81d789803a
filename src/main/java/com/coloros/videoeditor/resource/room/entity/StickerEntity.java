/*
 * Holds one sticker: ids, category, icon and file URLs, local file path, download state bits,
 * version, update time, favorite and built-in flags, duration, subscript type and task data.
 * Several flags are plain ints compared against the class constants. A few methods derive booleans
 * from them: favorite status, download completion from one bit of mDownloadState, and an
 * entrance-delete marker from a fixed combination of ids.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * 贴纸的数据bean类
 *
 */
public class StickerEntity {
    /**
     * 表示未收藏
     */
    public static final int NOT_MARK = 0;
    /**
     * 表示已收藏
     */
    public static final int HAS_MARK = 1;


    /**
     * 表示没有任务图标
     */
    public static final int NOT_TASK_ICON = 1;

    /**
     * 表示有任务图标
     */
    public static final int SHOW_TASK_ICON = 0;

    private int mId;
    private int mStickerId;
    private int mCategoryId;
    private String mIconUrl;
    private String mPathwayIconUrl;
    private String mFileUrl;
    private String mFilePath;
    private int mDownloadState = 0;
    private String mVersion;
    private String mUpdateTime;
    /**
     * Int flag compared against HAS_MARK; its default of 0 equals NOT_MARK.
     */
    private int mIsFavorited;
    private long mDuration;
    private int mIsBuiltin;
    private int mSubscriptType;
    /**
     * SHOW_TASK_ICON is 0 and NOT_TASK_ICON is 1, so an entity that never had this set counts as
     * showing the icon.
     */
    private int mIsShowTaskIcon = SHOW_TASK_ICON;
    private long mTaskId;

    /**
     * 获取是否内置
     *
     * @return this.mIsBuiltin
     */
    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    /**
     * 设置是否内置
     *
     * @param isBuiltin mIsBuiltin
     */
    public void setIsBuiltin(int isBuiltin) {
        this.mIsBuiltin = isBuiltin;
    }

    public int getSubscriptType() {
        return mSubscriptType;
    }

    public void setSubscriptType(int subscriptType) {
        this.mSubscriptType = subscriptType;
    }

    public int getIsShowTaskIcon() {
        return mIsShowTaskIcon;
    }

    public void setIsShowTaskIcon(int showTaskIcon) {
        this.mIsShowTaskIcon = showTaskIcon;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        this.mTaskId = taskId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getStickerId() {
        return mStickerId;
    }

    public void setStickerId(int stickerId) {
        this.mStickerId = stickerId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getPathwayIconUrl() {
        return mPathwayIconUrl;
    }

    public void setPathwayIconUrl(String pathwayIconUrl) {
        this.mPathwayIconUrl = pathwayIconUrl;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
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

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public long getDuration() {
        return mDuration;
    }
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * 是否进行收藏操作
     *
     * @return 0未收藏; 1收藏
     */
    public int isFavorited() {
        // Returns the raw int, which the setter lets hold values other than NOT_MARK and HAS_MARK;
        // isLocalFavorited gives the boolean form.
        return mIsFavorited ;
    }

    /**
     * 检测本地收藏
     *
     * @return true:收藏, false:未收藏
     */
    public boolean isLocalFavorited() {
        // True only for exactly HAS_MARK (1); 0 or any other value, such as 2, gives false.
        return this.mIsFavorited == HAS_MARK;
    }

    public void setIsFavorited(int isFavorited) {
        this.mIsFavorited = isFavorited;
    }

    /**
     * 是否是入口删除
     */
    public boolean isEntranceDelete() {
        // All three conditions must hold. For example, id -1, stickerId -1 and categoryId 0 give
        // true, while the same ids with categoryId 5 give false.
        return mId == -1 && mStickerId == -1 && mCategoryId == 0;
    }

    /**
     * 检测贴纸是否下载完毕
     *
     * @return boolean
     */
    public boolean isDownloaded() {
        // Tests one bit only, so other bits do not matter: states 2 and 3 give true, while 1 and 0
        // give false.
        return (mDownloadState & 2) == 2;
    }

    @Override
    public String toString() {
        // Labels itself StickerListBean and leaves out mIsBuiltin, mSubscriptType, mIsShowTaskIcon
        // and mTaskId. Numeric values are quoted like strings.
        return "StickerListBean{" +
                "mId='" + mId + '\'' +
                ", mStickerId='" + mStickerId + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mPathwayIconUrl='" + mPathwayIconUrl + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mDownloadState='" + mDownloadState + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                ", mIsFavorited='" + mIsFavorited + '\'' +
                ", mDuration='" + mDuration +
                '}';
    }

}
