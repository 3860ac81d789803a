/*
 * Carries one banner entry deserialized from JSON by Gson, with each field bound to a key through
 * @SerializedName rather than its Java name. String fields cover text, icon, video and link
 * addresses plus version, country, language, model and time values, all kept as raw strings with
 * no parsing or validation here. Int fields hold order, type, id, deletion, online and status
 * codes whose meanings this class does not define. Plain getters and setters are the only
 * behavior, and the class implements Serializable so instances can be passed in Java-serialized
 * form.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInfoDto implements Serializable {
    /**
     * Keys missing from the JSON leave String fields null and int fields 0, so a 0 cannot be told
     * apart from an absent value.
     */
    @SerializedName(value = "appVersion")
    private String mAppVersion;

    @SerializedName(value = "bannerContent")
    private String mBannerContent;

    @SerializedName(value = "bannerIcon")
    private String mBannerIcon;

    /**
     * bannerOrder is stored as given; nothing here sorts by it or checks for duplicate orders.
     */
    @SerializedName(value = "bannerOrder")
    private int mBannerOrder;

    @SerializedName(value = "bannerTitle")
    private String mBannerTitle;

    @SerializedName(value = "bannerType")
    private int mBannerType;

    /**
     * bannerUrl is kept exactly as received; no URL format check happens here.
     */
    @SerializedName(value = "bannerUrl")
    private String mBannerUrl;

    @SerializedName(value = "bannerVideo")
    private String mBannerVideo;

    /**
     * colorosVersion, systemVersion and appVersion are three separate strings, and nothing here
     * compares or orders them.
     */
    @SerializedName(value = "colorosVersion")
    private String mColorosVersion;

    @SerializedName(value = "country")
    private String mCountry;

    /**
     * These time fields are plain strings that this class never parses, so a caller that compares
     * times must parse them itself.
     */
    @SerializedName(value = "createTime")
    private String mCreateTime;

    @SerializedName(value = "endTime")
    private String mEndTime;

    /**
     * As an int, id fails to parse if the JSON value is outside the 32-bit range.
     */
    @SerializedName(value = "id")
    private int mId;

    /**
     * isDeleted is read as an int, not a boolean, so the JSON must carry a number for it.
     */
    @SerializedName(value = "isDeleted")
    private int mIsDeleted;

    @SerializedName(value = "language")
    private String mLanguage;

    @SerializedName(value = "model")
    private String mModel;

    /**
     * onlineType and status are independent int codes; no check here ties one to the other.
     */
    @SerializedName(value = "onlineType")
    private int mOnlineType;

    @SerializedName(value = "startTime")
    private String mStartTime;

    @SerializedName(value = "status")
    private int mStatus;

    @SerializedName(value = "systemVersion")
    private String mSystemVersion;

    @SerializedName(value = "updateTime")
    private String mUpdateTime;

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String pBannerUrl) {
        this.mBannerUrl = pBannerUrl;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String pAppVersion) {
        this.mAppVersion = pAppVersion;
    }

    public String getBannerContent() {
        return mBannerContent;
    }

    public void setBannerContent(String pBannerContent) {
        this.mBannerContent = pBannerContent;
    }

    public String getBannerIcon() {
        return mBannerIcon;
    }

    public void setBannerIcon(String pBannerIcon) {
        this.mBannerIcon = pBannerIcon;
    }

    public int getBannerOrder() {
        return mBannerOrder;
    }

    public void setBannerOrder(int pBannerOrder) {
        this.mBannerOrder = pBannerOrder;
    }

    public String getBannerTitle() {
        return mBannerTitle;
    }

    public void setBannerTitle(String pBannerTitle) {
        this.mBannerTitle = pBannerTitle;
    }

    public int getBannerType() {
        return mBannerType;
    }

    public void setBannerType(int pBannerType) {
        this.mBannerType = pBannerType;
    }

    public String getBannerVideo() {
        return mBannerVideo;
    }

    public void setBannerVideo(String pBannerVideo) {
        this.mBannerVideo = pBannerVideo;
    }

    public String getColorosVersion() {
        return mColorosVersion;
    }

    public void setColorosVersion(String pColorosVersion) {
        this.mColorosVersion = pColorosVersion;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String pCountry) {
        this.mCountry = pCountry;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String pCreateTime) {
        this.mCreateTime = pCreateTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String pEndTime) {
        this.mEndTime = pEndTime;
    }

    public int getId() {
        return mId;
    }

    public void setId(int pId) {
        this.mId = pId;
    }

    public int getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(int pIsDeleted) {
        this.mIsDeleted = pIsDeleted;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String pLanguage) {
        this.mLanguage = pLanguage;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String pModel) {
        this.mModel = pModel;
    }

    public int getOnlineType() {
        return mOnlineType;
    }

    public void setOnlineType(int pOnlineType) {
        this.mOnlineType = pOnlineType;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String pStartTime) {
        this.mStartTime = pStartTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int pStatus) {
        this.mStatus = pStatus;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    public void setSystemVersion(String pSystemVersion) {
        this.mSystemVersion = pSystemVersion;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String pUpdateTime) {
        this.mUpdateTime = pUpdateTime;
    }
}
