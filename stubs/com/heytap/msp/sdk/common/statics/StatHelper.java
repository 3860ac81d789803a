// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The SDK's statistics events; there is no statistics service here, so they go to the log.
package com.heytap.msp.sdk.common.statics;

import android.content.Context;

import com.heytap.msp.sdk.base.common.log.MspLog;

public class StatHelper {
    private static final String TAG = "StatHelper";

    public static void onCheckProvider(Context context, StaticsInfo info) {
        MspLog.d(TAG, "checkProvider " + info);
    }

    public static void onDownloadChoice(Context context, StaticsInfo info, int downloadType) {
        MspLog.d(TAG, "downloadChoice type=" + downloadType + " " + info);
    }

    public static void onResult4Download(Context context, StaticsInfo info, int downloadType) {
        MspLog.d(TAG, "result4Download type=" + downloadType + " " + info);
    }

    public static void onDownloadDialogCount(Context context, StaticsInfo info, int downloadType) {
        MspLog.d(TAG, "downloadDialogCount " + info);
    }

    public static void onGetConfigCall(Context context, StaticsInfo info, int code, String url, long requestSize, long responseSize) {
        MspLog.d(TAG, "getConfigCall code=" + code + " " + info);
    }

    public static void onDownloadAppCall(Context context, StaticsInfo info, int code, String url, long requestSize, long responseSize) {
        MspLog.d(TAG, "downloadAppCall code=" + code + " " + info);
    }
}
