/*
 * Holds one processing result for a cloud effect, tied to it by mCloudEffectId: original file
 * paths in three forms, a temporary path, an output path, a file URL, version, update time, a
 * download-state bit set and a progress value. Fields are set and read through plain accessors
 * with no validation. The only derived value is isDownloaded, which checks one bit of the download
 * state.
 */
package com.coloros.videoeditor.resource.room.entity;

public class CloudEffectDealResultEntity {

    private int mId;

    private int mCloudEffectId;

    private String mOrgFilePath;

    private String mOrgSrcFilePath;

    private String mOrgFileSystemPath;

    private String mTempFilePath;

    private String mOutputFilePath;

    private String mFileUrl;

    /**
     * Starts at 0, so isDownloaded returns false until the bit with value 2 is set.
     */
    private int mDownloadState = 0;

    private String mVersion;

    private String mUpdateTime;

    /**
     * Starts at -1 and stays there until setProgress is called.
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

    public String getOrgFilePath() {
        return mOrgFilePath;
    }

    public void setOrgFilePath(String orgFilePath) {
        this.mOrgFilePath = orgFilePath;
    }

    public String getOrgSrcFilePath() {
        return mOrgSrcFilePath;
    }

    public void setOrgSrcFilePath(String orgSrcFilePath) {
        this.mOrgSrcFilePath = orgSrcFilePath;
    }

    public String getOrgFileSystemPath() {
        return mOrgFileSystemPath;
    }

    public void setOrgFileSystemPath(String orgFileSystemPath) {
        this.mOrgFileSystemPath = orgFileSystemPath;
    }

    public String getTempFilePath() {
        return mTempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.mTempFilePath = tempFilePath;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public String getOutputFilePath() {
        return mOutputFilePath;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.mOutputFilePath = outputFilePath;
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

    /**
     * Checks only the bit with value 2: state 6 gives true because 6 & 2 = 2, while state 4 gives
     * false because 4 & 2 = 0.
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

    /**
     * The log text starts with the label ThreeDCartoonDealResultEntity rather than this class
     * name, so search logs for that label.
     */
    @Override
    public String toString() {
        return "ThreeDCartoonDealResultEntity{" +
            "mId=" + mId +
            ", mCloudEffectId=" + mCloudEffectId +
            ", mOrgFilePath='" + mOrgFilePath + '\'' +
            ", mOrgSrcFilePath='" + mOrgSrcFilePath + '\'' +
            ", mOrgFileSystemPath='" + mOrgFileSystemPath + '\'' +
            ", mTempFilePath='" + mTempFilePath + '\'' +
            ", mOutputFilePath='" + mOutputFilePath + '\'' +
            ", mFileUrl='" + mFileUrl + '\'' +
            ", mDownloadState=" + mDownloadState +
            ", mVersion='" + mVersion + '\'' +
            ", mUpdateTime='" + mUpdateTime + '\'' +
            ", mProgress=" + mProgress +
            '}';
    }
}
