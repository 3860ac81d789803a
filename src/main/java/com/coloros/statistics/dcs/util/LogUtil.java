/*
 * Turns Android logging on or off with one master switch plus one flag per level. logError and
 * logDebug write only when both the master switch and their own level flag are true. setEnabled
 * overwrites every level flag at once. Nothing is logged until setEnabled(true) is called, and
 * even then only when the panic property is also set.
 */
package com.coloros.statistics.dcs.util;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtil {
    private static String tag = "NearmeStatistics-local";
    private static boolean verboseEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;
    private static String separator = "-->";
    private static boolean enabled = false;
    /**
     * Read once, when the class loads, so later changes to the system property are not seen until
     * the process restarts.
     */
    public static boolean panicEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public static void logError(String logTag, Throwable e) {
        if (enabled && errorEnabled) {
            // Writes only the throwable's toString(), so its stack trace is not logged.
            Log.e(logTag, e.toString());
        }
    }

    public static void logDebug(String logTag, String logMsg) {
        if (enabled && debugEnabled) {
            // The message gets the fixed tag and the separator in front of it, so "start" is
            // logged as "NearmeStatistics-local-->start".
            Log.d(logTag, tag + separator + logMsg);
        }
    }

    public static void setEnabled(boolean enable) {
        // setEnabled(false) also clears the warn and error flags, even though both start out true.
        boolean levelsEnabled;
        enabled = enable;
        // All levels are only switched on when the system panic property is set as well
        if (enabled && panicEnabled) {
            levelsEnabled = true;
        } else {
            levelsEnabled = false;
        }
        verboseEnabled = levelsEnabled;
        debugEnabled = levelsEnabled;
        infoEnabled = levelsEnabled;
        warnEnabled = levelsEnabled;
        errorEnabled = levelsEnabled;
    }
}
