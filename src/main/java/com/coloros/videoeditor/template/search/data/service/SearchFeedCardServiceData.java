/*
 * Gson-mapped search response section holding special-topic entries from the dataList JSON field;
 * getType returns card, the same key SearchTransferData uses to find and route this section.
 */
package com.coloros.videoeditor.template.search.data.service;

import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：搜索专题响应数据
 */

public class SearchFeedCardServiceData extends SearchServiceData<SpecialTopicVO> {
    @SerializedName("dataList")
    private List<SpecialTopicVO> dataList;

    /**
     * 获取类型
     *
     * @return 真实类型
     */
    @Override
    public String getType() {
        return "card";
    }

    @Override
    public List<SpecialTopicVO> getDataList() {
        return dataList;
    }
}
