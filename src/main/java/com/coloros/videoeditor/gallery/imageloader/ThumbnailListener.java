package com.coloros.videoeditor.gallery.imageloader;

/**
 * 缩略图加载监听
 *
 * @param <T> the type parameter
 */
public interface ThumbnailListener<T> {

    /**
     * 加载响应
     *
     * @param response 响应
     */
    void onRespond(ThumbnailRespond<T> response);

}
