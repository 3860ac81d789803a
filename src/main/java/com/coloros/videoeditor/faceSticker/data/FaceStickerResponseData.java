/*
 * Maps one page of a by-category sticker response. Only the sticker list has a getter. number,
 * sum, offset and categoryId are read only by toString.
 */
package com.coloros.videoeditor.faceSticker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaceStickerResponseData {
    /** 返回的表情贴纸列表 */
    @SerializedName("expressionDecalList")
    private List<FaceStickerListBean> stickerList;

    /** Number of interfaces returned */
    @SerializedName("number")
    private int number;

    /** The number of categorized stickers */
    @SerializedName("sum")
    private int sum;

    /** offset */
    @SerializedName("offset")
    private int offset;

    /** Sticker Category Id */
    @SerializedName("categoryId")
    private int categoryId;

    /**
     * Null when the response lacks an "expressionDecalList" key, so callers should check before
     * iterating.
     */
    public List<FaceStickerListBean> getStickerList() {
        return stickerList;
    }

    @Override
    public String toString() {
        return "FaceStickerListBean{"
                + "mFaceStickerList='" + stickerList + '\''
                + ", mNumber='" + number + '\''
                + ", mSum='" + sum + '\''
                + ", mOffset='" + offset + '\''
                + ", mCategoryId='" + categoryId + "'}";
    }
}
