/*
 * Wraps an OnUploadListener as the network library's ProgressListener and forwards each progress
 * report with a fixed task tag added.
 */
package com.coloros.videoeditor.threedcartoon.listener;

import com.coloros.common.networklib.callback.ProgressListener;

public class UploadListenerProxy<T> implements ProgressListener {
    private final String TAG = UploadListenerProxy.class.getSimpleName();
    private T taskTag;
    private OnUploadListener<T> listener = null;

    public UploadListenerProxy(T taskTag, OnUploadListener<T> listener) {
        this.taskTag = taskTag;
        this.listener = listener;
    }

    /**
     * Only progress goes through here. Success and failure reach the listener through separate
     * consumers, as uploadFile sets up.
     */
    @Override
    public void onProgress(long currentLength, long totalPercent, boolean isUploadOk) {

        if (listener != null) {
            listener.onProgress(taskTag,currentLength, totalPercent, isUploadOk);
        }
    }
}
