/*
 * A page of category items of type T, parsed by Gson from the "list" key together with four
 * integer counters: items per fetch, total, number already fetched and the category id. The type
 * parameter lets one class serve any BaseItemOfCategoryBean subclass. Counters absent from the
 * JSON stay 0, and a missing list stays null.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 主题,滤镜ResponseBean类(用于网络解析)
 */
public class BaseCategoryResponseBean<T extends BaseItemOfCategoryBean> {

    /**
     * 目录:滤镜或蒙版等列表
     */
    @SerializedName(value = "list")
    private List<T> mItemOfCategoryBeanList;

    /**
     * 一次拉取数量
     */
    @SerializedName(value = "number")
    private int mNumber;
    /**
     * 全部数量
     */
    @SerializedName(value = "sum")
    private int mSum;
    /**
     * 已经拉取完数量
     */
    @SerializedName(value = "offset")
    private int mOffset;

    /**
     * 类别Id
     */
    @SerializedName(value = "categoryId")
    private int mCategoryId;

    public BaseCategoryResponseBean() {
    }

    /**
     * Returns the stored list itself, not a copy, and null when the JSON had no "list" key.
     */
    public List<T> getItemOfCategoryBeanList() {
        return mItemOfCategoryBeanList;
    }

    public void setItemOfCategoryBeanList(List<T> itemOfCategoryBeanList) {
        mItemOfCategoryBeanList = itemOfCategoryBeanList;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getSum() {
        return mSum;
    }

    public void setSum(int sum) {
        mSum = sum;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    @Override
    public String toString() {
        // Prints the list through each element's own toString, so a subclass such as
        // FilterItemOfCategoryBean shows its extra fields too.
        return "BaseCategoryResponseBean{" +
                "mItemOfCategoryBeanList='" + mItemOfCategoryBeanList + '\'' +
                ", mNumber='" + mNumber + '\'' +
                ", mSum='" + mSum + '\'' +
                ", mOffset='" + mOffset + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                '}';
    }
}
