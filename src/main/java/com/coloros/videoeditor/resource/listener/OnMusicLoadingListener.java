package com.coloros.videoeditor.resource.listener;

import java.util.List;

/**
 * 音乐加载完成回调
 *
 */
public interface OnMusicLoadingListener<U, T> {
    /**
     * 音乐加载完成的回调
     *
     * @param result     错误码
     * @param defaultMusic 默认音乐
     * @param entities   音乐列表
     */
    void onLoadingFinish(int result, U defaultMusic, List<T> entities);


    /**
     * 音乐加载失败的回调
     *
     * @param result 错误码
     */
    void onLoadingError(int result);
}
