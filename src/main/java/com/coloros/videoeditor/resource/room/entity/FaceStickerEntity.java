/*
 * Holds one face sticker record: ids, names in three language fields, icon and pathway icon URLs,
 * file URL and local path, version, update time, category id, duration, a built-in flag and a
 * download-state bit set. Every member is a plain accessor except isDownloaded, which reads one
 * bit of the download state. Unlike several sibling entities it has no progress field.
 */
package com.coloros.videoeditor.resource.room.entity;

public class FaceStickerEntity {
    private int mId;

    private int mStickerId;

    private String mZhName;

    private String mChName;

    private String mEnName;

    private String mIconUrl;

    private String mPathwayIconUrl;

    private String mFileUrl;

    private String mFilePath;

    /**
     * Starts at 0, so isDownloaded returns false until the bit with value 2 is set.
     */
    private int mDownloadState = 0;

    private String mVersion;

    private String mUpdateTime;

    /**
     * Stored exactly as given; nothing here checks the value.
     */
    private int mCategoryId;

    private long mDuration;

    private int mIsBuiltin;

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

    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    public void setIsBuiltin(int isBuiltin) {
        mIsBuiltin = isBuiltin;
    }

    /**
     * Only the bit with value 2 matters: state 2 or 7 gives true, while state 5 gives false
     * because 5 & 2 = 0.
     */
    public boolean isDownloaded() {
        return (mDownloadState & 2)
            == 2;
    }

    /**
     * The log text is labelled StickerListBean, leaves out the three name fields and mIsBuiltin,
     * and wraps most values, numbers included, in single quotes.
     */
    @Override
    public String toString() {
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
                ", mDuration='" + mDuration +
                '}';
    }
}
