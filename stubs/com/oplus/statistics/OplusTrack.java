// Stand-in for the phone maker's system statistics client (com.oplus.statistics.OplusTrack, not served by
// any registry). There is no system statistics service here: events are written to logcat only.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {
    private static final String TAG = "OplusTrack";

    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> logMap) {
        Log.d(TAG, "onCommon appId=" + appId + " logTag=" + logTag + " eventId=" + eventId + " " + logMap);
        return true;
    }
}
