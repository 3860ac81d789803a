/*
 * Payload-free search entry of type 6; getData always returns null.
 */
package com.coloros.videoeditor.template.search.data;

import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

public class SearchNoMoreData extends SearchBaseData {

    public SearchNoMoreData() {
        super(6, null);
    }

    @Override
    public Object getData() {
        return null;
    }
}
