/*
 * Holds one like record for Gson: the SerializedName annotations bind the JSON keys feedId and
 * upDateTime to these fields, and a missing key leaves null or 0.
 */
package com.coloros.videoeditor.template.db.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 点赞数据实体
 */
public class LikeEntity {
    /**
     * 模板ID
     */
    @SerializedName(value = "feedId")
    private String feedId;

    /**
     * 点赞时间戳
     */
    @SerializedName(value = "upDateTime")
    private long upDateTime;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public long getUpDateTime() {
        return upDateTime;
    }

    public void setUpDateTime(long upDateTime) {
        this.upDateTime = upDateTime;
    }
}
