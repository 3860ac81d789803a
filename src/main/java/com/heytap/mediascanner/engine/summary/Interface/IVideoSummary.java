/*
 * Contract for a video summary engine: init prepares it, runSummary starts a batch, cancel stops
 * it.
 */
package com.heytap.mediascanner.engine.summary.Interface;

import com.heytap.mediascanner.engine.summary.data.SummaryVideoRequest;

import java.util.List;

public interface IVideoSummary {
    void init();

    boolean isInitialized();

    void runSummary(List<SummaryVideoRequest> requests, VideoSummaryResultCallback callback);

    void cancel();
}
