/*
 * Gson maps a banner response into two lists of BannerListBean: the JSON arrays under "bannerList"
 * and "opBannerList". Gson fills each field by reflection from the key named in its
 * @SerializedName. Only those key strings matter for parsing, so Java field names can change, but
 * the annotation values must match the incoming JSON. A key missing from the JSON leaves its list
 * or string field null and its int field 0.
 */
package com.coloros.videoeditor.template.data.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponseData {
    /**
     * Null rather than empty when the JSON has no bannerList key, so check for null before
     * iterating.
     */
    @SerializedName("bannerList")
    private List<BannerListBean> mBannerList;
    /**
     * Uses the same bean type as mBannerList; Gson parses both arrays identically.
     */
    @SerializedName("opBannerList")
    private List<BannerListBean> mOpBannerList;

    /**
     * Printing a list calls BannerListBean.toString for each element, so the output lists every
     * bean field.
     */
    @Override
    public String toString() {
        return "BannerResponseData{" +
                "mBannerList=" + mBannerList +
                ", mOpBannerList=" + mOpBannerList +
                '}';
    }

    /**
     * One banner entry. It is a static nested class so Gson can create it without an enclosing
     * BannerResponseData instance.
     */
    public static class BannerListBean {
        @SerializedName("id")
        private int mId;
        @SerializedName("bannerIcon")
        private String mBannerIcon;
        @SerializedName("bannerVideo")
        private String mBannerVideo;
        @SerializedName("bannerTitle")
        private String mBannerTitle;
        @SerializedName("bannerContent")
        private String mBannerContent;
        /**
         * Has a getter but no setter, so after parsing only Gson assigns it.
         */
        @SerializedName("onlineType")
        private int mOnlineType;
        /**
         * startTime, endTime and updateTime stay raw strings, as the JSON gives them, with no
         * parsing into times. Like bannerVideo, they have no accessors here and show only in
         * toString.
         */
        @SerializedName("startTime")
        private String mStartTime;
        @SerializedName("endTime")
        private String mEndTime;
        @SerializedName("updateTime")
        private String mUpdateTime;
        @SerializedName("bannerUrl")
        private String mBannerUrl;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getBannerIcon() {
            return mBannerIcon;
        }

        public void setBannerIcon(String bannerIcon) {
            mBannerIcon = bannerIcon;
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

        public int getOnlineType() {
            return mOnlineType;
        }

        public String getBannerUrl() {
            return mBannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            mBannerUrl = bannerUrl;
        }

        /**
         * Each string is wrapped in single quotes even when null, so a null field and the literal
         * text "null" print the same way.
         */
        @Override
        public String toString() {
            return "BannerListBean{" +
                    "mId=" + mId +
                    ", mBannerIcon='" + mBannerIcon + '\'' +
                    ", mBannerVideo='" + mBannerVideo + '\'' +
                    ", mBannerTitle='" + mBannerTitle + '\'' +
                    ", mBannerContent='" + mBannerContent + '\'' +
                    ", mOnlineType=" + mOnlineType +
                    ", mStartTime='" + mStartTime + '\'' +
                    ", mEndTime='" + mEndTime + '\'' +
                    ", mUpdateTime='" + mUpdateTime + '\'' +
                    ", mBannerUrl='" + mBannerUrl + '\'' +
                    '}';
        }
    }
}
