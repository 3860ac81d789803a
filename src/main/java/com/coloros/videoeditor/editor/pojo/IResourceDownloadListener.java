package com.coloros.videoeditor.editor.pojo;

/**
 * 更新资源下载回调
 *
 */
public interface IResourceDownloadListener<T> {

    /**
     * 完成
     */
    void onSuccess(ResourceDownloadResult<T> downloadResult);

    /**
     * 失败
     */
    void onFail(String message);

    /**
     * 进度回调
     */
    void onProgress(int progress);

}
