/*
 * Search entry whose base data field holds a VideoFeedCardVO, which getData returns through the
 * cast in getVideoFeedCardVO. The only constructor is protected and passes type 0 with null data.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

public class SearchFeedCardVoData extends SearchBaseData {

    private String label;

    @Override
    public Object getData() {
        return getVideoFeedCardVO();
    }

    public VideoFeedCardVO getVideoFeedCardVO() {
        return (VideoFeedCardVO) data;
    }

    public String getLabel() {
        return label;
    }

    protected SearchFeedCardVoData() {
        super(0, null);
    }
}
