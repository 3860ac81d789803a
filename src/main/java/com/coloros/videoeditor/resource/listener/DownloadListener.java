/*
 * Progress, failure-code and error-message callbacks shared by the download listeners here.
 */
package com.coloros.videoeditor.resource.listener;

public interface DownloadListener {
    void onProgress(int progress);

    void onFailed(int errorCode);

    void onErrorMessage(String msg);
}
