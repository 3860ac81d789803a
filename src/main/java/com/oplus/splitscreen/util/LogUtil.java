/*
 * Gates debug logging: messages reach logcat only if persist.sys.assert.panic was true when this
 * class loaded, and every tag gets the "SplitScreen-->" prefix.
 */
package com.oplus.splitscreen.util;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtil {
    private static final boolean debugEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d("SplitScreen-->" + tag, msg);
        }
    }
}
