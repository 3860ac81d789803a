package com.coloros.videoeditor.resource.listener;

import java.util.List;

/**
 * 分类加载完成回调
 *
 */
public interface OnCategoryLoadingListener<T> {
    /**
     * 分类加载完成的回调
     *
     * @param result 错误码
     * @param entities 分类信息列表
     */
    void onLoadingFinish(int result, List<T> entities);


    /**
     * 分类加载失败的回调
     *
     * @param result 错误码
     */
    void onLoadingError(int result);
}
