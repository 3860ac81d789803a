/*
 * Receives the outcome of one recognition: the caller's data is built first on the worker thread,
 * then the steps and the result arrive on the main thread.
 */
package com.coloros.aicaptions;

import com.coloros.aicaptions.model.AiCaptionBean;
import com.coloros.aicaptions.model.CaptionsModuleObject;

/**
 * Follows one AI-captions recognition. Steps: 0 recognised, 1 failed, 2 recognising a file,
 * 6 all finished.
 *
 * @param <RtnData> what the caller builds from the recognised captions
 */
public interface IAiCaptionsCallback<RtnData> {
    /**
     * Called on the worker thread with the merged result (type 0 success, 1 failure).
     */
    RtnData buildCaptionPairs(CaptionsModuleObject<AiCaptionBean> captionsObject);

    /**
     * AICaptions calls this on the main thread with 0 or 1 just before onResult, and with 6 just
     * after it.
     */
    void onStepChanged(int step);

    /**
     * Called on the main thread with the result and what buildCaptionPairs returned.
     */
    void onResult(CaptionsModuleObject<AiCaptionBean> captionsObject, RtnData data);
}
