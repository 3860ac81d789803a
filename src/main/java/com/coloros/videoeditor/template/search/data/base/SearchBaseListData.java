/*
 * Holder for list payloads: getData returns the list, and getList casts the stored payload back to
 * List<T>.
 */
package com.coloros.videoeditor.template.search.data.base;

import java.util.List;

/**
 * 描述：搜索item数据(抽象list数据)
 */

public abstract class SearchBaseListData<T> extends SearchBaseData {
    public SearchBaseListData(int type, List<T> data) {
        super(type, data);
    }

    @Override
    public Object getData() {
        return getList();
    }

    public List<T> getList() {
        return (List<T>) data;
    }
}
