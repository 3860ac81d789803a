/*
 * Holds a category id with a count and an offset, serialized under the names number, offset and
 * categoryId. It has setters but no getters, so its values leave the object only through
 * reflective serialization or toString.
 */
package com.coloros.videoeditor.sticker.data;

import com.google.gson.annotations.SerializedName;

/**
 * 贴纸分类实体类
 * @Tags StickerCategoryInfo
 */
public class StickerCategoryInfo {
    /**
     * 贴纸分类总条目数
     */
    @SerializedName("number")
    private int number;
    /**
     * 贴纸分类的偏移量
     */
    @SerializedName("offset")
    private int offset;
    /**
     * 贴纸分类的id
     */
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
        return "StickerCategoryInfo{"
                + ", mNumber='" + number + '\''
                + ", mOffset='" + offset + '\''
                + ", mCategoryId='" + categoryId + '\''
                + '}';
    }
}
