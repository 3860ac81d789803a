/*
 * Download listener that also reports completion with a single result string.
 */
package com.coloros.videoeditor.resource.listener;

public interface FileDownloadListener extends DownloadListener {
    void onComplete(String result);
}
