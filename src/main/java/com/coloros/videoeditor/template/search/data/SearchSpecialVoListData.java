/*
 * Search entry holding a list of SpecialTopicVO items along with a type, both passed to
 * SearchBaseListData. It adds a header title and footer text, which stay null until their setters
 * are called.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseListData;

import java.util.List;

public class SearchSpecialVoListData extends SearchBaseListData<SpecialTopicVO> {

    private String headerTitle;
    private String footerText;

    public SearchSpecialVoListData(int type, List<SpecialTopicVO> data) {
        super(type, data);
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

}
