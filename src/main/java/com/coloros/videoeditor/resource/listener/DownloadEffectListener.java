/*
 * Callback pair for an effect download: a result object on success, an integer code on error.
 */
package com.coloros.videoeditor.resource.listener;

public interface DownloadEffectListener {
    void onSuccess(Object data);
    void onError(int errorCode);
}
