/*
 * Read-only Gson model of one message, where each @SerializedName ties a field to a JSON key.
 * Having no setters, its fields are filled by Gson's reflection during deserialization. It carries
 * the same data as TextMessageDetailVO plus ext, which neither data class has a field for.
 */
package com.coloros.videoeditor.message.entity;

import com.google.gson.annotations.SerializedName;

public class MessageDetailVO {

    /**
     * 公告Id
     */
    @SerializedName(value = "id")
    private long messageId;

    /**
     * 消息类型
     */
    @SerializedName(value = "msgType")
    private int msgType;

    /**
     * 消息发布时间.
     */
    @SerializedName(value = "publishTime")
    private long publishTime;

    /**
     * 消息的简短摘要.
     */
    @SerializedName(value = "title")
    private String title;

    /**
     * 消息的详细发布内容.
     */
    @SerializedName(value = "content")
    private String content;

    /**
     * 消息的详情地址,点击的时候需要跳转网页
     */
    @SerializedName(value = "linkUrl")
    private String linkUrl;

    @SerializedName(value = "iconUrl")
    private String iconUrl;

    /**
     * Integer read flag; in the data classes, 0 turns the red dot on and 1 turns it off.
     */
    @SerializedName(value = "readStatus")
    private int readStatus;

    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    @SerializedName(value = "ext")
    private String ext;

    public long getMessageId() {
        return messageId;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // Unlike the data classes' strings, this one ends with mExt.
        return "MessageDetailVO {"
                + "mId='" + messageId + "'"
                + "msgType='" + msgType + "'"
                + "mPublishTime='" + publishTime + "'"
                + "mTitle='" + title + "'"
                + "mContent='" + content + "'"
                + "mLinkUrl='" + linkUrl + "'"
                + "mIconUrl='" + iconUrl + "'"
                + "mReadStatus='" + readStatus + "'"
                + "mExt='" + ext + "'"
                + "}";
    }
}
