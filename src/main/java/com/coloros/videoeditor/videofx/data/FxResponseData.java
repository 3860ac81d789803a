/*
 * The data part of an effect-list response: a page of FxListBean items, plus number, sum, offset
 * and categoryId as Gson reads them.
 */
package com.coloros.videoeditor.videofx.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FxResponseData {

    /**
     * Null when the JSON has no list key, which FxPresenter checks before localizing. Only fxList
     * and categoryId have getters.
     */
    @SerializedName("list")
    private List<FxListBean> fxList;

    @SerializedName("number")
    private int number;

    @SerializedName("sum")
    private int sum;

    @SerializedName("offset")
    private int offset;

    @SerializedName("categoryId")
    private int categoryId;

    public List<FxListBean> getFxList() {
        return fxList;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        return "FxResponseData{" +
                "mFxList='" + fxList + '\'' +
                ", mNumber='" + number + '\'' +
                ", mSum='" + sum + '\'' +
                ", mOffset='" + offset + '\'' +
                ", mCategoryId='" + categoryId + '\'' +
                '}';
    }
}
