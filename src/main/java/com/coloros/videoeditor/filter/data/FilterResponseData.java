/*
 * Maps one page of a by-category filter response. Only the filter list has a getter. The paging
 * fields number, sum, offset and categoryId are read only by toString.
 */
package com.coloros.videoeditor.filter.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterResponseData {
    /**
     * Filled from the JSON key "lensList"; it stays null when that key is absent, so getFilterList
     * can return null.
     */
    @SerializedName("lensList")
    private List<FilterListBean> filterList;

    /** Number of interfaces returned */
    @SerializedName("number")
    private int number;

    /** The number of categorized filters */
    @SerializedName("sum")
    private int sum;

    /** offset */
    @SerializedName("offset")
    private int offset;

    /** Filter Category Id */
    @SerializedName("categoryId")
    private int categoryId;

    public List<FilterListBean> getFilterList() {
        return filterList;
    }

    @Override
    public String toString() {
        return "FilterResponseData{"
                 + "mFilterList='" + filterList + '\''
                 + ", mNumber='" + number + '\''
                 + ", mSum='" + sum + '\''
                 + ", mOffset='" + offset + '\''
                 + ", mCategoryId='" + categoryId + "'}";
    }
}
