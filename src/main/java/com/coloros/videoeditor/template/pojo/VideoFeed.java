/*
 * Holds a video feed response parsed by Gson: feed items, topic or custom cards, tabs, banners,
 * experiment identifiers, paging values, an attachment map and an interest card. It can be built
 * by Gson through the empty constructor or filled in one call through the full constructor. It can
 * then be changed field by field through setters. One flag, mIsCache, has no JSON key of its own
 * and is meant to be set after parsing.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.template.data.report.BannerResponseData;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class VideoFeed {

    /**
     * Neither this constant nor the next one is read inside this class.
     */
    public static final String DEBUG_EXP_ID = "13196";
    public static final String RELEASE_EXP_ID = "4532";
    /**
     * The JSON key comes from the annotation, not the field name, so renaming a field is safe but
     * changing a key string breaks parsing.
     */
    @SerializedName(value = "feedList")
    private List<VideoFeedVO> feedList;
    @SerializedName(value = "topicCardSlotList")
    private List<VideoFeedCardVO> feedCardList;

    @SerializedName(value = "tabList")
    private List<VideoTabVO> tabList;

    @SerializedName(value = "tabId")
    private String tabId;
    @SerializedName(value = "expItemId")
    private String expId;
    @SerializedName(value = "expParam")
    private String expParam;

    @SerializedName(value = "opBannerList")
    private List<BannerResponseData.BannerListBean> mOpBannerList;

    @SerializedName(value = "number")
    private int number;
    @SerializedName(value = "sum")
    private int sum;
    @SerializedName(value = "offset")
    private int offset;
    @SerializedName(value = "attachment")
    private Map<String, String> mAttachment;
    private boolean mIsCache;

    /**
     * 偏好內容
     */
    @SerializedName(value = "interestCard")
    private UserInterestLabelVO mUserInterestLabelVO;

    /**
     * Gives Gson a no-argument constructor to instantiate through. Every field starts at null,
     * zero or false.
     */
    public VideoFeed() {

    }

    /**
     * Stores each argument reference directly without copying. Later changes to a passed-in list
     * or map therefore show through this object. mIsCache is not a parameter and stays false.
     */
    public VideoFeed(final String tabId, final List<VideoFeedVO> feedList,
            final List<VideoTabVO> tabList, final String expId, final String expParam,
            final List<BannerResponseData.BannerListBean> opBannerList,
            final List<VideoFeedCardVO> feedCardList,
            final UserInterestLabelVO userInterestLabelVO, final int number,
            final int sum, final int offset, final Map<String, String> attachment) {
        this.tabId = tabId;
        this.feedList = feedList;
        this.tabList = tabList;
        this.expId = expId;
        this.expParam = expParam;
        mOpBannerList = opBannerList;
        this.feedCardList = feedCardList;
        mUserInterestLabelVO = userInterestLabelVO;
        this.number = number;
        this.sum = sum;
        this.offset = offset;
        mAttachment = attachment;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(final String tabId) {
        this.tabId = tabId;
    }

    public List<VideoFeedVO> getFeedList() {
        return feedList;
    }

    public void setFeedList(final List<VideoFeedVO> feedList) {
        this.feedList = feedList;
    }

    public List<VideoFeedCardVO> getFeedCardList() {
        return feedCardList;
    }

    public void setFeedCardList(
            final List<VideoFeedCardVO> feedCardList) {
        this.feedCardList = feedCardList;
    }

    public List<VideoTabVO> getTabList() {
        return tabList;
    }

    public void setTabList(final List<VideoTabVO> tabList) {
        this.tabList = tabList;
    }

    public String getExpId() {
        return expId;
    }

    public void setExpId(final String expId) {
        this.expId = expId;
    }

    public String getExpParam() {
        return expParam;
    }

    public void setExpParam(final String expParam) {
        this.expParam = expParam;
    }

    public List<BannerResponseData.BannerListBean> getOpBannerList() {
        return mOpBannerList;
    }

    public void setOpBannerList(
            final List<BannerResponseData.BannerListBean> opBannerList) {
        mOpBannerList = opBannerList;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(final int number) {
        this.number = number;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(final int sum) {
        this.sum = sum;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public Map<String, String> getAttachment() {
        return mAttachment;
    }

    public void setAttachment(
            final Map<String, String> attachment) {
        mAttachment = attachment;
    }

    /**
     * Returns only what setIsCache last stored, or false by default.
     */
    public boolean isIsCache() {
        return mIsCache;
    }

    public void setIsCache(final boolean isCache) {
        mIsCache = isCache;
    }

    public UserInterestLabelVO getUserInterestLabelVO() {
        return mUserInterestLabelVO;
    }

    public void setUserInterestLabelVO(
            final UserInterestLabelVO userInterestLabelVO) {
        mUserInterestLabelVO = userInterestLabelVO;
    }

    /**
     * Leaves out feedCardList and mIsCache, so two feeds that differ only in those print the same.
     * Nested lists print through their elements' own toString.
     */
    @Override
    public String toString() {
        return "VideoFeed{" + "tabId='" + tabId + '\'' + ", feedList=" + feedList
                + ", tabList=" + tabList + ", expId='"
                + expId + '\'' + ", expParam=" + expParam + ", mOpBannerList=" + mOpBannerList
                + "\', number="
                + number + ", sum=" + sum + ", offset=" + offset
                + ", mAttachment=" + mAttachment + ", mUserInterestLabelVO="
                + mUserInterestLabelVO + '}';
    }
}
