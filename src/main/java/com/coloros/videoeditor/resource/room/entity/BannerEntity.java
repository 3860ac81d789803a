/*
 * Mutable holder for one banner: ids, URLs, text, time strings, a local file path, a built-in flag
 * and a download state. The download state can be replaced outright or grown by OR-ing in bits,
 * and banners order by ascending id.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * Natural order compares ids only; equals and hashCode are Object's.
 */
public class BannerEntity implements Comparable<BannerEntity> {

    private int mId;
    private String mBannerIconUrl;
    private String mBannerVideoUrl;
    private String mBannerTitle;
    private String mBannerContent;
    private int mOnlineType;
    private String mStartTime;
    private String mEndTime;
    private String mUpdateTime;
    /**
     * Bit flags starting at 0; updateDownloadState adds bits, setDownloadState replaces them.
     */
    private int mDownloadState = 0;
    private String mFilePath;
    private boolean isBuildIn = false;

    public void updateDownloadState(int downloadState) {
        // Bits only accumulate: state 1 updated with 2 becomes 3, and updating with 1 again leaves
        // it 3; clearing a bit needs setDownloadState.
        this.mDownloadState |= downloadState;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getBannerIconUrl() {
        return mBannerIconUrl;
    }

    public void setBannerIconUrl(String bannerIconUrl) {
        this.mBannerIconUrl = bannerIconUrl;
    }

    public String getBannerVideoUrl() {
        return mBannerVideoUrl;
    }

    public void setBannerVideoUrl(String bannerVideoUrl) {
        this.mBannerVideoUrl = bannerVideoUrl;
    }

    public String getBannerTitle() {
        return mBannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.mBannerTitle = bannerTitle;
    }

    public String getBannerContent() {
        return mBannerContent;
    }

    public void setBannerContent(String bannerContent) {
        this.mBannerContent = bannerContent;
    }

    public int getOnlineType() {
        return mOnlineType;
    }

    public void setOnlineType(int onlineType) {
        this.mOnlineType = onlineType;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public boolean isBuildIn() {
        return isBuildIn;
    }

    public void setBuildIn(boolean buildIn) {
        isBuildIn = buildIn;
    }

    @Override
    public int compareTo(BannerEntity other) {
        // Integer.compare returns the sign without subtracting, so extreme ids such as
        // Integer.MIN_VALUE and 1 still order correctly.
        return Integer.compare(this.getId(), other.getId());
    }

    /**
     * Lists every field, including the URLs and file path.
     */
    @Override
    public String toString() {
        return "BannerEntity{" +
                "mId=" + mId +
                ", mBannerIconUrl='" + mBannerIconUrl + '\'' +
                ", mBannerVideoUrl='" + mBannerVideoUrl + '\'' +
                ", mBannerTitle='" + mBannerTitle + '\'' +
                ", mBannerContent='" + mBannerContent + '\'' +
                ", mOnlineType=" + mOnlineType +
                ", mStartTime='" + mStartTime + '\'' +
                ", mEndTime='" + mEndTime + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mDownloadState=" + mDownloadState +
                ", mFilePath='" + mFilePath + '\'' +
                ", isBuildIn=" + isBuildIn +
                '}';
    }
}
