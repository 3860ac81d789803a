/*
 * Abstract base for Gson-mapped search response sections: it carries the shared sum, number and
 * offset counters, while each subclass supplies a fixed type key and its own typed data list.
 */
package com.coloros.videoeditor.template.search.data.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：搜索详细结果的响应数据
 */

public abstract class SearchServiceData<T> {
    @SerializedName("sum")
    protected int sum;

    @SerializedName("number")
    protected int number;

    @SerializedName("offset")
    protected int offset;

    /**
     * 获取类型
     *
     * @return 真实类型
     */
    public abstract String getType();

    /**
     * May return null when the JSON omitted the list.
     */
    public abstract List<T> getDataList();

    @Override
    public String toString() {
        return "SearchResponseData{"
                + "mType" + getType() + '\''
                + ", mDataList" + getDataList() + '\''
                + ", mNumber" + number + '\''
                + ", mOffset" + offset + '\''
                + '}';
    }


}
