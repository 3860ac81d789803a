/*
 * One response page for a sticker category: the sticker list plus the category id, number, sum and
 * offset from the payload. The offset has no getter and appears only in toString.
 */
package com.coloros.videoeditor.sticker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 贴纸信息返回实体类
 * @Tags StickerResponseData
 */
public class StickerResponseData {
    /**
     * 贴纸列表
     */
    @SerializedName("decalList")
    private List<StickerListBean> decalList;

    /**
     * 分类的id
     */
    @SerializedName("categoryId")
    private int categoryId;
    /**
     * 贴纸总条目数
     */
    @SerializedName("number")
    private int number;
    /**
     * sum字段
     */
    @SerializedName("sum")
    private int sum;
    /**
     * 贴纸偏移量
     */
    @SerializedName("offset")
    private int offset;

    /**
     * Returns the deserialized list itself, which is null when the payload lacks decalList, so
     * callers must check before iterating.
     */
    public List<StickerListBean> getDecalList() {
        return decalList;
    }

    public int getNumber() {
        return number;
    }

    public int getSum() {
        return sum;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        return "StickerResponseData{"
                + "mStickerList='" + decalList + '\''
                + ", mNumber='" + number + '\''
                + ", mSum='" + sum + '\''
                + ", mOffset='" + offset + '\''
                + ", mCategoryId='" + categoryId + '\''
                + '}';
    }
}
