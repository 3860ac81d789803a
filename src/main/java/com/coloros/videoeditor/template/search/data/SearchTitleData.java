/*
 * Search entry whose base data field holds a SearchTitleVO; getData returns it through the cast in
 * getSearchTitleVO. The caller supplies the type.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.struct.SearchTitleVO;

public class SearchTitleData extends SearchBaseData {

    public SearchTitleData(int type, SearchTitleVO searchTitleVO) {
        super(type, searchTitleVO);
    }

    @Override
    public Object getData() {
        return getSearchTitleVO();
    }

    public SearchTitleVO getSearchTitleVO() {
        return (SearchTitleVO) data;
    }

}
