/*
 * Holds one banner record as seven plain fields, with a getter and setter for each and a toString
 * for logging. No method validates, copies or derives anything. Every setter overwrites its field
 * and every getter returns it unchanged, so callers fill an instance field by field and read it
 * back.
 */
package com.coloros.videoeditor.template.db.entity;

/**
 * 运营位数据
 *
 */
public class BannerEntity {
    /**
     * banner 数据库Id
     */
    private int mId;
    /**
     * banner 数据的Id
     */
    private int mBannerId;
    /**
     * tabId
     */
    private String mTabId;
    /**
     * banner 图标Url
     */
    private String mBannerIconUrl;
    /**
     * banner 标题
     */
    private String mBannerTitle;
    /**
     * 文案
     */
    private String mBannerContent;
    /**
     * banner 跳转路径
     */
    private String mBannerUrl;

    /**
     * mId and mBannerId are separate ints: this pair reads and writes the database row id, while
     * getBannerId and setBannerId handle the banner data's own id, and setting one never touches
     * the other.
     */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getBannerId() {
        return mBannerId;
    }

    public void setBannerId(int bannerId) {
        mBannerId = bannerId;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public String getBannerIconUrl() {
        return mBannerIconUrl;
    }

    public void setBannerIconUrl(String bannerIconUrl) {
        mBannerIconUrl = bannerIconUrl;
    }

    public String getBannerTitle() {
        return mBannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        mBannerTitle = bannerTitle;
    }

    public String getBannerContent() {
        return mBannerContent;
    }

    public void setBannerContent(String bannerContent) {
        mBannerContent = bannerContent;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    /**
     * Lists all seven fields and wraps the strings in single quotes; a null string prints as
     * 'null', so an instance with id 3, banner id 7 and no title gives mId=3, mBannerId=7 and
     * mBannerTitle='null'.
     */
    @Override
    public String toString() {
        return "BannerEntity{" +
                "mId=" + mId +
                ", mBannerId=" + mBannerId +
                ", mTabId='" + mTabId + '\'' +
                ", mBannerIconUrl='" + mBannerIconUrl + '\'' +
                ", mBannerTitle='" + mBannerTitle + '\'' +
                ", mBannerContent='" + mBannerContent + '\'' +
                ", mBannerUrl='" + mBannerUrl + '\'' +
                '}';
    }
}
