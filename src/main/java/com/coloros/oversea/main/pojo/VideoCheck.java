/*
 * Carries four string values for one feed (feed id, play count, audit status and usage), each
 * bound to a JSON key by @SerializedName so Gson can fill them. The accessors read and write the
 * same fields.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoCheck implements Serializable {
    @SerializedName("feedId")
    private String mFeedId;

    /**
     * Held as a String here, while VideoInfo keeps the same playCount key as an int.
     */
    @SerializedName("playCount")
    private String mPlayCount;

    @SerializedName("auditStatus")
    private String mAuditStatus;

    @SerializedName("usage")
    private String mUsage;

    public String getAuditStatus() {
        return mAuditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.mAuditStatus = auditStatus;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        this.mFeedId = feedId;
    }

    public String getmPlayCount() {
        return mPlayCount;
    }

    public void setmPlayCount(String mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    public String getmUsage() {
        return mUsage;
    }

    public void setmUsage(String mUsage) {
        this.mUsage = mUsage;
    }
}
