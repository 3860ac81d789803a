package com.coloros.videoeditor.resource.listener;

import java.util.List;

/**
 * 加载完成回调
 *
 */
public interface OnLoadingListener<T> {
    /**
     * 获取其中一项的回调
     *
     * @param item 其中一项
     */
    void onItemLoaded(T item);

    /**
     * 其中一项更新的回调
     * @param result 错误码
     * @param bean 更新的一项
     */
    void onItemUpdated(int result, T bean);

    /**
     * 加载完成的回调
     *
     * @param result 错误码
     * @param entities 数据集合
     */
    void onLoadingFinish(int result, List<T> entities);


    /**
     * 加载失败的回调
     *
     * @param result 错误码
     */
    void onLoadingError(int result);
}
