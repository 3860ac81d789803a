/*
 * Holds one favourited song as a flat bean with its own copy of each music field; it extends no
 * class and only implements CollectUpdateTime. That interface is met by returning the collect
 * time, the same value getCollectTime gives. Flags, song type, download state and progress are
 * ints. Two helpers turn the auto-download flag and one bit of the download state into booleans,
 * and toString joins the fields for logging.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * 音乐收藏列表实体
 */
public class MusicFavoriteEntity implements CollectUpdateTime {
    /**
     * Private here, unlike the public constant of the same name in MusicEntity, though both are 0.
     */
    private static final int BOOLEAN_INT_FALSE = 0;

    /**
     * Song type codes 0 and 1. mSongType starts at 0 through this constant unless setSongType
     * changes it.
     */
    public static final int SONG_TYPE_SOLOOP = 0;

    public static final int SONG_TYPE_TX = 1;

    private int mId;
    private int mSongId;
    private String mZhName;
    private String mChName;
    private String mEnName;
    private String mSinger;
    /**
     * Stored and returned unchanged; no unit conversion happens in this class.
     */
    private int mTimeLength;
    /**
     * Kept as one String; this class does not parse the positions it holds.
     */
    private String mCutPointPosition;
    private String mIconUrl;
    private String mIconPath;
    private String mFileUrl;
    private String mFilePath;
    /**
     * Read as a bit set by isDownloaded. It starts at 0, which reports not downloaded.
     */
    private int mDownloadState = 0;
    private int mAutoDownload;
    /**
     * Defaults to 0 and is only stored and returned; this class has no built-in check of its own.
     */
    private int mIsBuiltin = BOOLEAN_INT_FALSE;
    private String mRemark;
    private String mVersion;
    private String mUpdateTime;
    private int mSongType = SONG_TYPE_SOLOOP;
    private String mTripartiteSongId;
    private String mFileMd5;
    private long mFileSize;

    /**
     * -1 until set, so it differs from a real progress of 0.
     */
    private int mProgress = -1;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        this.mSongId = songId;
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

    public String getSinger() {
        return mSinger;
    }

    public void setSinger(String singer) {
        this.mSinger = singer;
    }

    public int getTimeLength() {
        return mTimeLength;
    }

    public void setTimeLength(int timeLength) {
        this.mTimeLength = timeLength;
    }

    public String getCutPointPosition() {
        return mCutPointPosition;
    }

    public void setCutPointPosition(String cutPointPosition) {
        this.mCutPointPosition = cutPointPosition;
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

    public int getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(int autoDownload) {
        this.mAutoDownload = autoDownload;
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

    public int getSongType() {
        return mSongType;
    }

    public void setSongType(int songType) {
        this.mSongType = songType;
    }

    public void setTripartiteSongId(String tripartiteSongId) {
        this.mTripartiteSongId = tripartiteSongId;
    }

    public String getTripartiteSongId() {
        return mTripartiteSongId;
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
     * True for any nonzero flag, not only 1.
     */
    public boolean checkIsAutoDownload() {
        return mAutoDownload != BOOLEAN_INT_FALSE;
    }

    /**
     * Looks only at the bit with value 2. For example, states 2 and 6 give true, while 0, 1 and 4
     * give false.
     */
    public boolean isDownloaded() {
        return (mDownloadState & 2) == 2;
    }

    /**
     * Declared after the accessors and starts at 0 like any long field. It backs both
     * getCollectTime and getCollectUpdateTime.
     */
    private long mCollectTime;

    public long getCollectTime() {
        return mCollectTime;
    }

    public void setCollectTime(long collectTime) {
        mCollectTime = collectTime;
    }

    @Override
    public String toString() {
        // Builds a debug string of the fields from mId to mProgress; the collect time is not part
        // of it.
        return "MusicEntity{" +
                "mId=" + mId +
                ", mSongId=" + mSongId +
                ", mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mSinger='" + mSinger + '\'' +
                ", mTimeLength=" + mTimeLength +
                ", mCutPointPosition='" + mCutPointPosition + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mIconPath='" + mIconPath + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mDownloadState=" + mDownloadState +
                ", mAutoDownload=" + mAutoDownload +
                ", mIsBuiltin=" + mIsBuiltin +
                ", mRemark='" + mRemark + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mSongType=" + mSongType +
                ", mTripartiteSongId='" + mTripartiteSongId + '\'' +
                ", mFileMd5='" + mFileMd5 + '\'' +
                ", mFileSize=" + mFileSize +
                ", mProgress=" + mProgress +
                '}';
    }

    /**
     * Returns the same value as getCollectTime through the CollectUpdateTime interface, so code
     * that holds only that interface can read it.
     */
    @Override
    public long getCollectUpdateTime() {
        return mCollectTime;
    }
}
