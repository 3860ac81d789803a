/*
 * A base category bean: Gson fills the protected id and songDesc fields, and only the id has a
 * getter.
 */
package com.coloros.videoeditor.music.data.category;

import com.google.gson.annotations.SerializedName;

public class BaseCategoryInfo {

    @SerializedName("id")
    protected int categoryId;

    @SerializedName("songDesc")
    protected String songDesc;

    public int getCategoryId() {
        return categoryId;
    }

}
