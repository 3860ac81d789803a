/*
 * Holds one filter record: ids, category id, names in three language fields, package id, icon URL
 * and local icon path, file URL and local path, type, built-in flag, remark, version, update time,
 * a download-state bit set and a progress value. Members are plain accessors with no validation.
 * isDownloaded is the only derived value and tests one bit of the download state. toString lists
 * every field except mProgress, with mCategoryId placed last.
 */
package com.coloros.videoeditor.resource.room.entity;

public class FilterEntity {

    private int mId;

    private int mFilterId;

    private int mCategoryId;

    private String mZhName;

    private String mChName;

    private String mEnName;

    private String mPackageId;

    private String mIconUrl;

    private String mIconPath;

    private String mFileUrl;

    private String mFilePath;

    /**
     * Starts at 0, so isDownloaded returns false until the bit with value 2 is set;
     * setDownloadState replaces the whole value, so writing 1 after 3 clears that bit.
     */
    private int mDownloadState = 0;

    private int mType;

    private int mIsBuiltin;

    private String mRemark;

    private String mVersion;

    private String mUpdateTime;

    /**
     * Starts at -1 until setProgress is called, and toString never prints it.
     */
    private int mProgress = -1;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int filterId) {
        this.mFilterId = filterId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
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

    public String getPackageId() {
        return mPackageId;
    }

    public void setPackageId(String packageId) {
        this.mPackageId = packageId;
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

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    public void setIsBuiltin(int isBuiltin) {
        mIsBuiltin = isBuiltin;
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

    /**
     * Tests only the bit with value 2: state 2 or 3 counts as downloaded, state 1 or 4 does not.
     */
    public boolean isDownloaded() {
        return (mDownloadState & 2) == 2;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public String toString() {
        return "FilterEntity{" +
            "mId=" + mId +
            ", mFilterId=" + mFilterId +
            ", mZhName='" + mZhName + '\'' +
            ", mChName='" + mChName + '\'' +
            ", mEnName='" + mEnName + '\'' +
            ", mPackageId='" + mPackageId + '\'' +
            ", mIconUrl='" + mIconUrl + '\'' +
            ", mIconPath='" + mIconPath + '\'' +
            ", mFileUrl='" + mFileUrl + '\'' +
            ", mFilePath='" + mFilePath + '\'' +
            ", mDownloadState=" + mDownloadState +
            ", mType=" + mType +
            ", mIsBuiltin=" + mIsBuiltin +
            ", mRemark='" + mRemark + '\'' +
            ", mVersion='" + mVersion + '\'' +
            ", mUpdateTime='" + mUpdateTime + '\'' +
            ", mCategoryId=" + mCategoryId +
            '}';
    }
}
