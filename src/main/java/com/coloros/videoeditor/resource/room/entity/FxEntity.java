/*
 * Holds one effect record as a mutable bean with ids, three name strings, remote and local file
 * locations, version, update time, category, play mode, duration, type and download state. Most
 * members are plain accessors that store and return values unchanged. The one derived value is
 * isDownloaded, which reads a single bit of the download state. toString joins every field into
 * one string for logging.
 */
package com.coloros.videoeditor.resource.room.entity;

public class FxEntity {
    /**
     * Kept apart from mFxId, and each has its own setter. Nothing in this class keeps the two in
     * step.
     */
    private int mId;
    private int mFxId;
    private String mIconUrl;
    private String mZhName;
    private String mChName;
    private String mEnName;
    private String mFileUrl;
    private String mFilePath;
    private String mVersion;
    private String mUpdateTime;
    private int mCategoryId;
    private int mSpecialEffectsPlayMode;
    private long mDuration;
    /**
     * Held as an int rather than a boolean and stored as given, so any value a caller sets, not
     * only 0 or 1, comes back unchanged.
     */
    private int mIsBuiltin;
    /**
     * Read as a bit set by isDownloaded. It starts at 0, so a new entity reports not downloaded
     * until a setter puts the bit with value 2 into it.
     */
    private int mDownloadState = 0;
    private int mFxType;
    private String mEffectName;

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
        mId = id;
    }

    public int getFxId() {
        return mFxId;
    }

    public void setFxId(int fxId) {
        mFxId = fxId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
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

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        mDownloadState = downloadState;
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

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getFxType() {
        return mFxType;
    }

    public void setFxType(int fxType) {
        mFxType = fxType;
    }

    public int getSpecialEffectsPlayMode() {
        return mSpecialEffectsPlayMode;
    }

    public void setSpecialEffectsPlayMode(int specialEffectsPlayMode) {
        mSpecialEffectsPlayMode = specialEffectsPlayMode;
    }

    public String getEffectName() {
        return mEffectName;
    }

    public void setEffectName(String effectName) {
        mEffectName = effectName;
    }

    /**
     * Tests only the bit with value 2 and ignores the others. For example, state 2 or 3 gives
     * true, while 0 or 1 gives false.
     */
    public boolean isDownloaded() {
        return (mDownloadState & 2) == 2;
    }

    @Override
    public String toString() {
        // Concatenates every field. The int fields are wrapped in single quotes but duration, type
        // and effect name are not, and the last two are labelled without the m prefix.
        return "FxEntity{" +
                "mId='" + mId + '\'' +
                ", mFxId='" + mFxId + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mZhName='" + mZhName + '\'' +
                ", mChName='" + mChName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mDownloadState='" + mDownloadState + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                ", mSpecialEffectsPlayMode='" + mSpecialEffectsPlayMode + '\'' +
                ", mDuration=" + mDuration +
                ", fxType=" + mFxType +
                ", effectName=" + mEffectName +
                '}';
    }
}
