/*
 * The template side of a music entry, parsed from JSON: a cover file URL, a feed id, a title, a
 * task id and a template id. Each value maps to its key through @SerializedName and is held
 * without checks.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TemplateMusicBean implements Serializable{
    @SerializedName("coverFileUrl")
    private String mCoverFileUrl;

    /**
     * The feed id is a string, while the "id" key below is parsed separately as an int into
     * mTemplateId. The two are independent values.
     */
    @SerializedName("feedId")
    private String mFeedId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Like SpecialEffectVO, this holds the task id in an int, so "overseasTaskId" values beyond
     * the int range fail to parse.
     */
    @SerializedName("overseasTaskId")
    private int mMaterialTaskId;

    @SerializedName("id")
    private int mTemplateId;

    public int getMaterialTaskId() {
        return mMaterialTaskId;
    }

    public void setMaterialTaskId(int materialTaskId) {
        mMaterialTaskId = materialTaskId;
    }

    public String getCoverFileUrl() {
        return mCoverFileUrl;
    }

    public void setCoverFileUrl(String coverFileUrl) {
        mCoverFileUrl = coverFileUrl;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
