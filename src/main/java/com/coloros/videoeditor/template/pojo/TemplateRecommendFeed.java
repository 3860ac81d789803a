/*
 * Holds one recommendation batch from the server: an experiment item id and parameter, an origin
 * feed id and the list of VideoFeedVO items, all mapped from JSON by Gson.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateRecommendFeed {

    @SerializedName("expItemId")
    private String mExpItemId;

    @SerializedName("expParam")
    private String mExpParam;

    /**
     * The JSON key is "originFeedId", while the field and its accessors drop the "origin" part.
     */
    @SerializedName("originFeedId")
    private String mFeedId;

    @SerializedName("feedList")
    private List<VideoFeedVO> mFeedList;

    public String getExpItemId() {
        return mExpItemId;
    }

    public void setExpItemId(String expItemId) {
        this.mExpItemId = expItemId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public void setExpParam(String expParam) {
        this.mExpParam = expParam;
    }

    /**
     * Returns the stored list itself, or null when the response had no "feedList".
     */
    public List<VideoFeedVO> getFeedList() {
        return mFeedList;
    }

    public void setFeedList(List<VideoFeedVO> videoFeedList) {
        this.mFeedList = videoFeedList;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        this.mFeedId = feedId;
    }

    @Override
    public String toString() {
        return "TemplateRecommendFeed{"
                + "mExpItemId='" + mExpItemId + '\''
                + ", mExpParam='" + mExpParam + '\''
                + ", mFeedList=" + mFeedList
                + '}';
    }
}
