/*
 * Holds one card shown in a video feed, as parsed by Gson, with cover images, name, description,
 * link, title, placement, a show flag and a card type. The two constants give the cardType values
 * for the two card kinds. Every member is a plain accessor except toString.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>详情卡片信息数据类</h1>
 */
public class VideoFeedCardVO extends BaseVideoFeedVO {

    /**
     * Matches cardType 0, the custom card. For this type, mShow decides whether the card appears.
     */
    public static final int H5_CARD_TYPE = 0;
    /**
     * Matches cardType 1, the topic card.
     */
    public static final int TOPIC_CARD_TYPE = 1;

    @SerializedName(value = "topicCardId")
    private String mTopicCardId;
    @SerializedName(value = "coverUrl")
    private String mCoverUrl;
    @SerializedName(value = "gifCoverUrl")
    private String mGifCoverUrl;
    @SerializedName(value = "cardName")
    private String mCardName;
    @SerializedName(value = "cardDescription")
    private String mCardDescription;
    @SerializedName(value = "cardUrl")
    private String mCardUrl;
    /**
     * Parsed as a plain int with no range check, so a missing "placement" key leaves it at 0.
     */
    @SerializedName(value = "placement")
    private int mPlacement;

    @SerializedName(value = "cardTitle")
    private String mCardTitle;

    /**
     * 占位给自定义卡片，自定义卡片是否要展示
     */
    @SerializedName(value = "show")
    private int mShow;

    /**
     * 类型区分 1 话题卡片 ，0 自定义卡片
     */
    @SerializedName(value = "cardType")
    private int mCardType;

    public String getTopicCardId() {
        return mTopicCardId;
    }

    public void setTopicCardId(final String topicCardId) {
        mTopicCardId = topicCardId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(final String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getGifCoverUrl() {
        return mGifCoverUrl;
    }

    public void setGifCoverUrl(final String gifCoverUrl) {
        mGifCoverUrl = gifCoverUrl;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(final String cardName) {
        mCardName = cardName;
    }

    public String getCardDescription() {
        return mCardDescription;
    }

    public void setCardDescription(final String cardDescription) {
        mCardDescription = cardDescription;
    }

    public String getCardUrl() {
        return mCardUrl;
    }

    public void setCardUrl(final String cardUrl) {
        mCardUrl = cardUrl;
    }

    public int getPlacement() {
        return mPlacement;
    }

    public void setPlacement(final int placement) {
        mPlacement = placement;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public void setCardTitle(final String cardTitle) {
        mCardTitle = cardTitle;
    }

    public int getShow() {
        return mShow;
    }

    public void setShow(final int show) {
        mShow = show;
    }

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(final int cardType) {
        mCardType = cardType;
    }

    /**
     * Prints only this class's fields, not inherited ones. It wraps the int fields mShow and
     * mCardType in quotes, so a card with mShow set to 1 prints as mShow='1' while mPlacement
     * prints unquoted.
     */
    @Override
    public String toString() {
        return "VideoFeedCardVO{" +
                "mTopicCardId='" + mTopicCardId + '\'' +
                ", mCoverUrl='" + mCoverUrl + '\'' +
                ", mGifCoverUrl='" + mGifCoverUrl + '\'' +
                ", mCardName='" + mCardName + '\'' +
                ", mCardDescription='" + mCardDescription + '\'' +
                ", mCardUrl='" + mCardUrl + '\'' +
                ", mPlacement=" + mPlacement +
                ", mCardTitle='" + mCardTitle + '\'' +
                ", mShow='" + mShow + '\'' +
                ", mCardType='" + mCardType + '\'' +
                '}';
    }
}
