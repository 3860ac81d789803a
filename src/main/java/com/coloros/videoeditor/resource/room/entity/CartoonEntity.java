/*
 * Holds one cartoon effect record: numeric ids, names in three language fields, icon and file
 * URLs, local file and directory paths, version, update time, duration, play type, a built-in
 * flag, an XML-support code and a download-state bit set. Besides plain getters and setters, two
 * derived checks read the stored state: isSupportXml compares the stored code to CODE_SUPPORT_XML,
 * and isDownloaded tests a single bit of the download state. toString reports most fields for
 * logging.
 */
package com.coloros.videoeditor.resource.room.entity;

public class CartoonEntity {

    /**
     * The only mSupportXml value that makes isSupportXml return true.
     */
    public static final int CODE_SUPPORT_XML = 1;

    private int mId;

    private int mCartoonId;

    private String mIconUrl;

    private String mZhName;

    private String mChName;

    private String mEnName;

    private String mPathwayIconUrl;

    private String mFileUrl;

    private String mFilePath;

    /**
     * Starts at 0, so isDownloaded returns false until the bit with value 2 is set.
     */
    private int mDownloadState = 0;

    private String mVersion;

    private String mUpdateTime;

    private long mDuration;

    private int mPlayType;

    /**
     * Starts at 0, which is not CODE_SUPPORT_XML, so an entity reports no XML support until
     * setSupportXml(1) is called.
     */
    private int mSupportXml = 0;

    private int mIsBuiltin;

    private String mDirPath;

    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    public void setIsBuiltin(int isBuiltin) {
        mIsBuiltin = isBuiltin;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCartoonId() {
        return mCartoonId;
    }

    public void setCartoonId(int cartoonId) {
        this.mCartoonId = cartoonId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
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

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public int getPlayType() {
        return mPlayType;
    }

    public void setPlayType(int playType) {
        this.mPlayType = playType;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String dirPath) {
        this.mDirPath = dirPath;
    }

    public int getSupportXml() {
        return mSupportXml;
    }

    public void setSupportXml(int mSupportXml) {
        this.mSupportXml = mSupportXml;
    }

    /**
     * Exact match only: 1 returns true, while 0 or any other value such as 3 returns false.
     */
    public boolean isSupportXml() {
        return mSupportXml == CODE_SUPPORT_XML;
    }

    /**
     * Tests only the bit with value 2 and ignores the others: state 2 or 3 gives true, state 1
     * gives false.
     */
    public boolean isDownloaded() {
        return (mDownloadState & 2) == 2;
    }

    /**
     * Leaves out mSupportXml, mIsBuiltin and mDirPath, so log lines do not show them.
     */
    @Override
    public String toString() {
        return "CartoonEntity{" +
                "mId=" + mId +
                ", mCartoonId=" + mCartoonId +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mPathwayIconUrl='" + mPathwayIconUrl + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mDownloadState=" + mDownloadState +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mDuration=" + mDuration +
                ", mPlayType=" + mPlayType +
                '}';
    }
}
