/*
 * Carries one card record: a row id, a tab id, a type, a placement, a visibility flag and several
 * display strings and links. Each field has a plain getter and setter with no checks, so zero or
 * null simply mean unset, and nothing enforces a range on mCardType, mPlacement or mShow. toString
 * gives a one-line dump for logs.
 */
package com.coloros.videoeditor.template.db.entity;

/**
 * 卡片数据实体
 */
public class CardEntity {
    /**
     * 数据库ID
     */
    private int mId;
    /**
     * tabId
     */
    private String mTabId;
    /**
     * 类型
     */
    private int mCardType;
    /**
     * 卡片数据的ID
     */
    private String mTopicCardId;
    /**
     * 卡片封面url
     */
    private String mCoverUrl;
    /**
     * 卡片名称
     */
    private String mCardName;
    /**
     * 卡片描述
     */
    private String mCardDescription;
    /**
     * 卡片链接(点卡片的链接)
     */
    private String mCardUrl;
    /**
     * 卡片位置
     */
    private int mPlacement;
    /**
     * 卡片标题
     */
    private String mCardTitle;
    /**
     * 卡片是否显示
     */
    private int mShow;
    /**
     * 卡片副标题
     */
    private String mCardSubtitle;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    /**
     * The card's data id is a String here, unlike the int database id returned by getId, so the
     * two cannot be compared directly.
     */
    public String getTopicCardId() {
        return mTopicCardId;
    }

    public void setTopicCardId(String topicCardId) {
        mTopicCardId = topicCardId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String cardName) {
        mCardName = cardName;
    }

    public String getCardDescription() {
        return mCardDescription;
    }

    public void setCardDescription(String cardDescription) {
        mCardDescription = cardDescription;
    }

    public String getCardUrl() {
        return mCardUrl;
    }

    public void setCardUrl(String cardUrl) {
        mCardUrl = cardUrl;
    }

    public int getPlacement() {
        return mPlacement;
    }

    public void setPlacement(int placement) {
        mPlacement = placement;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public void setCardTitle(String cardTitle) {
        mCardTitle = cardTitle;
    }

    /**
     * mShow is an int, not a boolean; the setter stores any value it is given, and no code here
     * maps it to true or false.
     */
    public int getShow() {
        return mShow;
    }

    public void setShow(int show) {
        mShow = show;
    }

    public String getCardSubtitle() {
        return mCardSubtitle;
    }

    public void setCardSubtitle(String cardSubtitle) {
        mCardSubtitle = cardSubtitle;
    }

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(int cardType) {
        mCardType = cardType;
    }

    /**
     * Writes eleven of the twelve fields and leaves out mCardSubtitle. mShow and mCardType are
     * quoted like strings, so a card with show 1 and type 2 prints mShow='1', mCardType='2', and
     * null strings print as 'null'.
     */
    @Override
    public String toString() {
        return "CardEntity{" +
                "mId=" + mId +
                ", mTabId='" + mTabId + '\'' +
                ", mTopicCardId='" + mTopicCardId + '\'' +
                ", mCoverUrl='" + mCoverUrl + '\'' +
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
