/*
 * Receives the total job count first, then one indexed result per summarised clip, then a finish
 * signal.
 */
package com.heytap.mediascanner.engine.summary.Interface;

import com.heytap.mediascanner.engine.summary.data.SummaryVideoResult;

public interface VideoSummaryResultCallback {

    void setTotalCount(int totalCount);

    void onResult(int index, int totalCount, SummaryVideoResult result);

    void onFinish();
}
