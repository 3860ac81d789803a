/*
 * Caption style loading callbacks that also inherit IConvert, whose convert the proxy calls
 * directly to turn an Origin entity into a T item.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.videoeditor.resource.IConvert;

import java.util.List;

public interface OnCaptionStyleLoadingListener<Origin, T> extends IConvert<Origin, T> {
    /**
     * 字幕样式加载完成的回调
     *
     * @param result   错误码
     * @param entities 字幕样式集合
     */
    void onLoadingFinish(int result, List<T> entities);

    /**
     * 字幕样式加载失败的回调
     *
     * @param result 错误码
     */
    void onLoadingError(int result);
}
