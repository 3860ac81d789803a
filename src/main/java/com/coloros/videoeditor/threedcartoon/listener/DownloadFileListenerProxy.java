/*
 * Turns the repository's untagged download callbacks into OnDownloadListener calls by adding a
 * fixed task tag to each progress, success and failure call, so one listener can tell several
 * downloads apart. When the listener is null, every callback does nothing.
 */
package com.coloros.videoeditor.threedcartoon.listener;

import com.coloros.common.repository.DownloadFileListener;

public class DownloadFileListenerProxy<T> implements DownloadFileListener {
    private final String TAG = UploadListenerProxy.class.getSimpleName();
    /**
     * Passed back unchanged with every forwarded callback.
     */
    private T taskTag;
    private OnDownloadListener<T> listener = null;


    public DownloadFileListenerProxy(T taskTag, OnDownloadListener<T> listener) {
        this.taskTag = taskTag;
        this.listener = listener;
    }

    @Override
    public void onProgress(int currentLength) {
        if (listener != null) {
            listener.onProgress(taskTag,currentLength);
        }
    }

    @Override
    public void onSuccess(String filePath) {
        if (listener != null) {
            listener.onSuccess(taskTag,filePath);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        if (listener != null) {
            listener.onFailure(taskTag,errorMsg);
        }
    }
}
