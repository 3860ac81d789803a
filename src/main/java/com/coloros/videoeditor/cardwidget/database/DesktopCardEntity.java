/*
 * Holds one card row as plain fields with getters and setters. DesktopCardDao_Impl binds these
 * fields to the desktopCardEntity columns and sets them back from query results, matching rows by
 * cardId together with cardType.
 */
package com.coloros.videoeditor.cardwidget.database;

import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

public class DesktopCardEntity {
    /**
     * Together with cardType, this is the key that every delete, update and lookup in the DAO
     * matches on.
     */
    private int cardId;

    private int cardType;

    private int cardHostId;

    private String layoutName;

    private int currentPosition;

    private long lastUpdateTime;

    private String param;

    /**
     * Stored across fourteen extra columns. Null here is written as all-NULL columns and read back
     * as null.
     */
    private StoryMemory memory;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardHostId() {
        return cardHostId;
    }

    public void setCardHostId(int cardHostId) {
        this.cardHostId = cardHostId;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public StoryMemory getMemory() {
        return memory;
    }

    public void setMemory(StoryMemory memory) {
        this.memory = memory;
    }

    /**
     * Prints every field except memory, with each value after the id wrapped in single quotes,
     * numbers included.
     */
    @Override
    public String toString() {
        return "DesktopCardEntity{" +
                "mCardId=" + cardId +
                ", mCardType='" + cardType + '\'' +
                ", mCardHostId='" + cardHostId + '\'' +
                ", mLayoutName='" + layoutName + '\'' +
                ", mCurrentPosition='" + currentPosition + '\'' +
                ", mLastUpdateTime='" + lastUpdateTime + '\'' +
                ", mParam='" + param + '\'' +
                '}';
    }

}
