// Stand-in for the account SDK's log helper (com.platform.usercenter.tools.log.UCLogUtil, the phone maker's
// account SDK, not served by any registry): writes to logcat.
package com.platform.usercenter.tools.log;

import android.util.Log;

public class UCLogUtil {
    private static final String TAG = "UCLogUtil";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
