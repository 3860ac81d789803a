/*
 * Request parameters for one effect-list query. FxPresenter fills them through the setters, and
 * the Gson names number, offset and categoryId label them on output.
 */
package com.coloros.videoeditor.videofx.data;

import com.google.gson.annotations.SerializedName;

public class FxCategoryInfo {

    /**
     * The fields have no getters, so they are read only through serialization and toString.
     */
    @SerializedName("number")
    private int number;

    @SerializedName("offset")
    private int offset;

    @SerializedName("categoryId")
    private int categoryId;


    public void setNumber(int number) {
        this.number = number;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        return "FxCategoryInfo{" +
                ", mNumber='" + number + '\'' +
                ", mOffset='" + offset + '\'' +
                ", mCategoryId='" + categoryId + '\'' +
                '}';
    }
}
