/*
 * Maps the data object of the hot search response, whose hotWordList array becomes a list of
 * HotWordVO. The list is null when the key is absent.
 */
package com.coloros.videoeditor.template.search.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 解析热搜接口返回的json中data字段。
 */
public class SearchHotResponseData {

    @SerializedName(value = "hotWordList")
    private List<HotWordVO> hotWordList;

    public List<HotWordVO> getHotWordList() {
        return hotWordList;
    }

    @Override
    public String toString() {
        return "SearchHotResponseData{" + "mHotWordVOList=" + hotWordList + '}';
    }
}
