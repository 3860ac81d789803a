/*
 * Holds the metadata of one transition as plain fields with getters and setters: its ids, three
 * localized names, package id, icon and file locations, version, download state, type, builtin
 * flag and remark. Nothing here validates, converts or links the fields; each setter stores its
 * argument as given and each getter returns it unchanged. The only logic is toString, which
 * renders every field for logging or debugging.
 */
package com.coloros.videoeditor.resource.room.entity;

public class TransitionEntity {
    /**
     * mId and mTransitionId are two independent ints: getId and setId touch only mId, and
     * getTransitionId and setTransitionId touch only mTransitionId, so setting one never changes
     * the other.
     */
    private int mId;
    private int mTransitionId;
    //The name of simplified chinese.
    private String mZhName;
    //The name of traditional chinese.
    private String mChName;
    //The name of english.
    private String mEnName;
    /**
     * The icon and the file each have a URL field and a path field; this class keeps the members
     * of each pair apart and never derives one from the other.
     */
    private String mPackageId;
    private String mIconUrl;
    private String mIconPath;
    private String mFileUrl;
    private String mFilePath;
    /**
     * The version is kept as text, and this class never parses or compares it.
     */
    private String mVersion;

    /**
     * Download state of the transition.
     */
    private int mDownloadState = 0;

    /**
     * Transition type.
     */
    private int mType;

    /**
     * Transitions flag with builtin.
     */
    private int mIsBuiltin;

    /**
     * Transitions remark description.
     */
    private String mRemark;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getTransitionId() {
        return mTransitionId;
    }

    public void setTransitionId(int transitionId) {
        this.mTransitionId = transitionId;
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

    /**
     * The value is stored without a range check; a new instance starts at 0 because of the field
     * initializer.
     */
    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * The builtin flag is an int, not a boolean; no helper here turns it into a boolean, so
     * callers compare the raw value themselves.
     */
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

    @Override
    public String toString() {
        // Every field is listed in declaration order except mVersion, which comes last. An unset
        // string prints inside quotes as the word null, for example mIconPath='null'.
        return "TransitionEntity{" +
                "mId=" + mId +
                ", mTransitionId=" + mTransitionId +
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
                '}';
    }
}
