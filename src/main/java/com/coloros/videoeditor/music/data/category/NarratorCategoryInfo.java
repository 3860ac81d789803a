/*
 * A narrator category bean that adds a category name, a description, names in three languages and
 * a status to BaseCategoryInfo, all filled by Gson.
 */
package com.coloros.videoeditor.music.data.category;

import com.google.gson.annotations.SerializedName;

public class NarratorCategoryInfo extends BaseCategoryInfo {

    @SerializedName("categoryName")
    private String categoryName;

    /**
     * This field and the four below it are public, so callers can read or change them without
     * getters; categoryName stays private and has no getter.
     */
    @SerializedName("categoryDesc")
    public String categoryDesc;

    @SerializedName("zhName")
    public String zhName;

    @SerializedName("traName")
    public String traName;

    @SerializedName("enName")
    public String enName;

    @SerializedName("status")
    public String status;

    public String getEnName() {
        return enName;
    }

    public String getTraName() {
        return traName;
    }

    public String getZhName() {
        return zhName;
    }

}
