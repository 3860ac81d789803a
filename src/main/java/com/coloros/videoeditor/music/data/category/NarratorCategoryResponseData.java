/*
 * Adds a category's narrators, which Gson parses from the JSON array under the key list into
 * NarratorListBean objects, to what BaseCategoryResponseData holds.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.music.data.base.NarratorListBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NarratorCategoryResponseData extends BaseCategoryResponseData {
    /**
     * narrators of this category
     */
    @SerializedName("list")
    private List<NarratorListBean> narratorList;

    public List<NarratorListBean> getNarratorList() {
        return narratorList;
    }
}
