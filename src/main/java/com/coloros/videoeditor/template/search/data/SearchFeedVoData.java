/*
 * Search entry for one VideoFeedVO, which is passed to the base class and also kept in feedVo.
 * getData returns the feedVo field, so it is the object given at construction. label is a mutable
 * display string that stays null until it is set.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseVideoFeedData;

public class SearchFeedVoData extends SearchBaseVideoFeedData {
    // Data
    private VideoFeedVO feedVo;
    private String label;

    @Override
    public Object getData() {
        return getFeedVo();
    }

    public SearchFeedVoData(int type, VideoFeedVO feedVO) {
        super(type, feedVO);
        this.feedVo = feedVO;
    }

    public VideoFeedVO getFeedVo() {
        return feedVo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
