/*
 * Writes Android log messages under tags prefixed with "SoloopCamera, ", so "CameraUtil" becomes
 * "SoloopCamera, CameraUtil". Verbose, debug and info write only in debug mode, while warn and
 * error always write.
 */
package com.coloros.videoeditor.camera.enigne.util;

import android.util.Log;

import com.coloros.common.utils.Debugger;

import java.util.HashMap;

public final class CameraLog {

    /**
     * Read once when the class loads, so a later change of debug mode is not seen.
     */
    private static boolean debugEnabled = Debugger.isDebugMode();
    private static boolean loggingEnabled = true;
    private static HashMap<String, String> tagCache = new HashMap<>();

    /**
     * Each raw tag is formatted on first use and then served from tagCache.
     */
    private static String formatTag(String tag) {
        if (tagCache.get(tag) == null) {
            tagCache.put(tag, String.format("SoloopCamera, %s", tag));
        }
        return tagCache.get(tag);
    }

    public static void verbose(String tag, String log) {
        if (debugEnabled) {
            Log.v(formatTag(tag), log);
        }
    }

    public static void verbose(String tag, String log, Throwable t) {
        if (debugEnabled) {
            Log.v(formatTag(tag), log, t);
        }
    }

    public static void debug(String tag, String log) {
        if (debugEnabled) {
            Log.d(formatTag(tag), log);
        }
    }

    public static void info(String tag, String log) {
        if (debugEnabled) {
            Log.i(formatTag(tag), log);
        }
    }

    public static void warn(String tag, String log) {
        Log.w(formatTag(tag), log);
    }

    public static void error(String tag, String log) {
        Log.e(formatTag(tag), log);
    }

    public static void error(String tag, String log, Throwable t) {
        Log.e(formatTag(tag), log, t);
    }

}
