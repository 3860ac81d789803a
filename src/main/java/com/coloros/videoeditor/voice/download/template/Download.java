/*
 * Contract for one chain step. process takes the shared request and response, reports progress
 * through the listener, and returns the response for the next step. IChainListener adds per-step
 * start, response and finish events on top of progress.
 */
package com.coloros.videoeditor.voice.download.template;

public interface Download {
    Response process(Request request, Response response,IProcessListener listener);

    void cancel();

    interface IProcessListener {
        void  onProgress(float progress);
    }

    interface IChainListener extends IProcessListener {
        void  onDownloadStart(Download download);
        void  onDownloadResponse(Download download,Response response);
        void  onDownloadFinish(Download download);
    }
}
