/*
 * Records one update flag from the server: a key naming the template kind, a status, and a
 * creation time as a long, all read by Gson and printed by toString.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

public class UpdateNewBean {

    /**
     * These are the values expected in mKey: STORY for story templates and TEMPLATE for ordinary
     * ones. Compare them with getKey using equals, not ==.
     */
    public final static String STORY = "story";
    public final static String TEMPLATE = "template";

    /**
     * 区分剧情模板/普通模板.
     */
    @SerializedName(value = "key")
    private String mKey;

    /**
     * 状态.
     */
    @SerializedName(value = "status")
    private int mStatus;

    /**
     * 创建时间.
     */
    @SerializedName(value = "createTime")
    private long mCreateTime;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    @Override
    public String toString() {
        // Wraps even the numeric status and time values in quotes.
        return "UpdateNewBean {"
                + "mKey='" + mKey + '\''
                + ", mStatus='" + mStatus + '\''
                + ", mCreateTime='" + mCreateTime + '\''
                + '}';
    }
}
