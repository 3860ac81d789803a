/*
 * Base holder for BaseVideoFeedVO payloads; the constructor accepts any subtype T and stores it as
 * the base type.
 */
package com.coloros.videoeditor.template.search.data.base;

import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;

/**
 * 描述：所有快报类型相关子类的父类
 */

public abstract class SearchBaseVideoFeedData<T extends BaseVideoFeedVO> extends
        SearchBaseData<BaseVideoFeedVO> {

    public SearchBaseVideoFeedData(int type, T data) {
        super(type, data);
    }
}
