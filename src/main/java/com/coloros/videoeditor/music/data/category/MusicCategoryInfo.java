package com.coloros.videoeditor.music.data.category;

import com.google.gson.annotations.SerializedName;

/**
 * Class implements detailed info of each category
 */
public class MusicCategoryInfo extends BaseCategoryInfo {

    /**
     * The only field this subclass adds. Null when categoryName is absent.
     */
    @SerializedName("categoryName")
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }
}
