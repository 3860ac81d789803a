/*
 * Mutable message record used by the message view holders, made of plain getters and setters over
 * protected fields. Subclasses read these fields directly in their own toString. NoMoreVO and
 * TextMessageDetailVO extend it.
 */
package com.coloros.videoeditor.message.data;

public class BaseMessageVO {
    protected long messageId;

    protected int msgType;

    /**
     * Holds epoch milliseconds, because formatTime subtracts it from System.currentTimeMillis.
     */
    protected long publishTime;

    protected String title;

    protected String content;

    protected String iconUrl;

    /**
     * The view holders show the red dot when this is 0 and hide it when it is 1. Any other value
     * leaves the dot as it was.
     */
    protected int readStatus;

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int mMsgType) {
        this.msgType = mMsgType;
    }


    public long getPublishTime() {
        return this.publishTime;
    }

    public void setPublishTime(long mPublishTime) {
        this.publishTime = mPublishTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getReadStatus() {
        return this.readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public String toString() {
        // Entries are joined with no separator between them, so messageId 5 and msgType 1 start
        // the string as BaseMessageVO {mId='5'msgType='1'.
        return "BaseMessageVO {"
                + "mId='" + messageId + "'"
                + "msgType='" + msgType + "'"
                + "mPublishTime='" + publishTime + "'"
                + "mTitle='" + title + "'"
                + "mContent='" + content + "'"
                + "mIconUrl='" + iconUrl + "'"
                + "mReadStatus='" + readStatus + "'"
                + "}";
    }
}
