/*
 * Gson-mapped search response section holding video feed entries from the dataList JSON field;
 * getType returns video, which dealSearchData uses as the map key for this section.
 */
package com.coloros.videoeditor.template.search.data.service;

import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：详细搜索快报显示响应数据
 */

public class SearchVideoServiceData extends SearchServiceData<VideoFeedVO> {
    @SerializedName("dataList")
    private List<VideoFeedVO> dataList;

    /**
     * 获取类型
     *
     * @return 真实类型
     */
    @Override
    public String getType() {
        return "video";
    }

    @Override
    public List<VideoFeedVO> getDataList() {
        return dataList;
    }
}
