/*
 * Runs Download steps in order over one shared Request, passing each step's Response into the
 * next. It reports start, response, finish and combined progress to a chain listener. Steps are
 * added with addDownload, and setRequest must be called before execute because it creates the
 * Response the steps share. cancel() sets a volatile flag, which execute checks before each step,
 * then cancels every step.
 */
package com.coloros.videoeditor.voice.download.chain;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.voice.download.template.Download;
import com.coloros.videoeditor.voice.download.template.Request;
import com.coloros.videoeditor.voice.download.template.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadChain {
    private static final String TAG = "DownloadChain";
    private List<Download> downloads = new ArrayList<>();
    private Download.IChainListener listener;
    private Request request;
    private Response response;
    private volatile boolean cancelled;

    /**
     * Latest progress reported by each step. updateProgress sums these so the listener sees a
     * running total.
     */
    private HashMap<Download, Float> progressMap = new HashMap<>();

    public DownloadChain addDownload(Download download) {
        downloads.add(download);
        return this;
    }

    public DownloadChain setChainListener(Download.IChainListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Also replaces the response, so each request starts from an empty Response.
     */
    public DownloadChain setRequest(Request request) {
        this.request = request;
        this.response = new Response();
        return this;
    }

    public Response execute() {
        Download download = null;
        // Iterates over a copy because cancel() clears downloads, which would otherwise disturb
        // this loop.
        for (Download d : new ArrayList<>(downloads)) {
            download = d;
            if (cancelled) {
                return response;
            }
            if (listener != null) {
                listener.onDownloadStart(download);
            }
            Download current = download;
            this.response = download.process(request, response, new Download.IProcessListener() {
                @Override
                public void onProgress(float progress) {
                    Debugger.logDebug(TAG, "onProgress,progress:" + progress);
                    updateProgress(current, progress);
                }
            });
            if (listener != null) {
                listener.onDownloadResponse(download, this.response);
            }
            // A stopped response ends the chain early: later steps are skipped, and the finish
            // callback names the step that stopped.
            if (response.isStopped()) {
                if (listener != null) {
                    listener.onDownloadFinish(download);
                }
                return response;
            }

        }
        // Reports the last step run. With no downloads added, this passes null.
        if (listener != null) {
            listener.onDownloadFinish(download);
        }

        return response;
    }

    public void cancel() {
        cancelled = true;
        for (Download download : downloads) {
            download.cancel();
        }
        downloads.clear();
    }

    /**
     * Synchronized so concurrent progress reports don't interleave on the map. Example: steps
     * reporting 60.0 and 40.0 give a total of 100, cast down to int for the listener.
     */
    private synchronized void updateProgress(Download download, float progress) {
        progressMap.put(download, progress);
        Set<Map.Entry<Download, Float>> set = progressMap.entrySet();
        float total = 0;
        for (Map.Entry<Download, Float> d : set) {
            Float realProgress = d.getValue();
            total += realProgress;
            Debugger.logDebug(TAG, "updateProgress,progress:" + realProgress + ", totalProgress:" + total);
        }
        if (listener != null) {
            listener.onProgress((int) total);
        }
    }
}
