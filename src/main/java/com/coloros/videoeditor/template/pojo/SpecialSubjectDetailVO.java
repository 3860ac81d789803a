/*
 * Describes one detail entry inside a special topic: an integer display mode, a string id, a title
 * and an image URL, all mapped from JSON by Gson.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

public class SpecialSubjectDetailVO {

    //特辑详情图展示效果
    @SerializedName("detailUsage")
    private int mDetailUsage;

    /**
     * The id arrives as a string, unlike the integer specialSubjectId of the parent
     * SpecialTopicVO.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("detailTitle")
    private String mDetailTitle;

    @SerializedName("detailImgUrl")
    private String mDetailImgUrl;

    /**
     * Returns 0 when the response had no "detailUsage" key, because the primitive is then never
     * assigned.
     */
    public int getDetailUsage() {
        return mDetailUsage;
    }

    public void setDetailUsage(int mDetailUsage) {
        this.mDetailUsage = mDetailUsage;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getDetailTitle() {
        return mDetailTitle;
    }

    public void setDetailTitle(String mDetailTitle) {
        this.mDetailTitle = mDetailTitle;
    }

    public String getDetailImgUrl() {
        return mDetailImgUrl;
    }

    public void setDetailImgUrl(String mDetailImgUrl) {
        this.mDetailImgUrl = mDetailImgUrl;
    }

    /**
     * Wraps the title and image URL in quotes and prints the usage number and id bare.
     */
    @Override
    public String toString() {
        return "SpecialSubjectDetailVO{" +
                "mDetailUsage=" + mDetailUsage +
                ", mId=" + mId +
                ", mDetailTitle='" + mDetailTitle + '\'' +
                ", mDetailImgUrl='" + mDetailImgUrl + '\'' +
                '}';
    }
}
