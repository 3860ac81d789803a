/*
 * Holds one cloud effect's descriptive record: numeric ids, names in three language fields, icon
 * URL, version, update time, limit type, effect type and a progress value. Every member is a plain
 * getter or setter with no checks or derived values, so callers decide what the int codes mean.
 * toString prints every stored field for logging.
 */
package com.coloros.videoeditor.resource.room.entity;

public class CloudEffectEntity {

    private int mId;

    private int mCloudEffectId;

    private String mZhName;

    private String mChName;

    private String mEnName;

    private String mIconUrl;

    private String mVersion;

    private String mUpdateTime;

    private int mLimitType;

    private int mEffectType;

    /**
     * Starts at -1 until setProgress is called; this class has no download-state field to go with
     * it.
     */
    private int mProgress = -1;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCloudEffectId() {
        return mCloudEffectId;
    }

    public void setCloudEffectId(int cloudEffectId) {
        this.mCloudEffectId = cloudEffectId;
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

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getLimitType() {
        return mLimitType;
    }

    public void setLimitType(int limitType) {
        this.mLimitType = limitType;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public void setEffectType(int effectType) {
        this.mEffectType = effectType;
    }

    @Override
    public String toString() {
        return "CloudEffectEntity{" +
            "mId=" + mId +
            ", mCloudEffectId=" + mCloudEffectId +
            ", mZhName='" + mZhName + '\'' +
            ", mChName='" + mChName + '\'' +
            ", mEnName='" + mEnName + '\'' +
            ", mIconUrl='" + mIconUrl + '\'' +
            ", mVersion='" + mVersion + '\'' +
            ", mUpdateTime='" + mUpdateTime + '\'' +
            ", mLimitType=" + mLimitType +
            ", mEffectType=" + mEffectType +
            ", mProgress=" + mProgress +
            '}';
    }
}
