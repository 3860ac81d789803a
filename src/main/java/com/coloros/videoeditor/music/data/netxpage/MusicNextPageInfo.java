/*
 * Holds the paging state for a music list request and is serialized with Gson under the JSON keys
 * shown on each field. The resource id starts at -1, the offset at 0 and the category as empty. A
 * page request can carry it out, and a returned copy can replace the stored one.
 */
package com.coloros.videoeditor.music.data.netxpage;

import com.google.gson.annotations.SerializedName;

public class MusicNextPageInfo implements Cloneable {
    // 资源ID
    @SerializedName("resourceId")
    private int mResourceId = -1;

    // 分类名称
    @SerializedName("category")
    private String mCategory = "";

    // 请求个数
    @SerializedName("number")
    private int mNumber;

    // 当前偏移
    @SerializedName("offset")
    private int mOffset = 0;

    // 总数
    @SerializedName("sum")
    private int mSum;

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }


    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getSum() {
        return mSum;
    }

    public void setSum(int sum) {
        mSum = sum;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive or an immutable String, so the shallow copy from Object.clone
        // shares nothing that can change.
        return super.clone();
    }

    @Override
    public String toString() {
        return "MusicNextPageInfo{" +
                "mResourceId=" + mResourceId +
                ", mCategory='" + mCategory + '\'' +
                ", mNumber=" + mNumber +
                ", mOffset=" + mOffset +
                ", mSum=" + mSum +
                '}';
    }
}
