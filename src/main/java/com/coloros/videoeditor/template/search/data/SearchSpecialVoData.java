/*
 * Search entry whose base data field holds a SpecialTopicVO, which getData and getSpecialTopic
 * return through a cast. It also carries a mutable label that stays null until it is set.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

public class SearchSpecialVoData extends SearchBaseData {
    private String label;

    @Override
    public Object getData() {
        return getSpecialTopic();
    }

    public SearchSpecialVoData(int type, SpecialTopicVO specialTopic) {
        super(type, specialTopic);
    }

    public SpecialTopicVO getSpecialTopic() {
        return (SpecialTopicVO) data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
