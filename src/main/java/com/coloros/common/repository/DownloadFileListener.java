/*
 * Callbacks reporting download progress, saved file path, or failure message.
 */
package com.coloros.common.repository;

public interface DownloadFileListener {

    void onProgress(int progress);

    void onSuccess(String path);

    void onFailure(String msg);

}
