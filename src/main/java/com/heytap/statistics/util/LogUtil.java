/*
 * Gates all SDK logging on one static flag and prefixes every tag with "DCSSDK-V2-". The flag
 * starts on when EnvManager reports an environment other than 0, and setDebugEnabled can then
 * switch it. In environment 0 it stays off and the setter is ignored. Each helper checks the flag
 * before doing any work.
 */
package com.heytap.statistics.util;

import android.util.Log;

import com.heytap.statistics.helper.EnvManager;

/**
 * Description: encapsulate log util
 */
public class LogUtil {

    /**
     * Defaults to false, so logging is off unless the static block or setDebugEnabled turns it on.
     */
    private static boolean isDebug;

    static {
        if (EnvManager.getInstance().getEnv() != 0) {
            isDebug = true;
        }
    }

    public static void setDebugEnabled(boolean isDebuggable) {
        // Environment 0 locks logging off: the flag was never set there, and this return prevents
        // enabling it.
        if (EnvManager.getInstance().getEnv() == 0) {
            return;
        }
        isDebug = isDebuggable;
    }

    public static boolean isDebugEnabled() {
        return isDebug;
    }

    public static void logInfo(String tag, String message) {
        if (isDebug) {
            Log.i("DCSSDK-V2-" + tag, message);
        }
    }

    public static void logInfo(String tag, String format, Object... args) {
        if (isDebug) {
            // String.format runs only when logging is on, so disabled calls pay no formatting
            // cost; a format that does not match its args throws to the caller.
            Log.i("DCSSDK-V2-" + tag, String.format(format, args));
        }
    }

    public static void logWarn(String tag, String message) {
        if (isDebug) {
            Log.w("DCSSDK-V2-" + tag, message);
        }
    }

    public static void logWarn(String tag, String format, Object... args) {
        if (isDebug) {
            Log.w("DCSSDK-V2-" + tag, String.format(format, args));
        }
    }

    public static void logDebug(String tag, String message) {
        if (isDebug) {
            Log.d("DCSSDK-V2-" + tag, message);
        }
    }

    public static void logDebug(String tag, String format, Object... args) {
        if (isDebug) {
            Log.d("DCSSDK-V2-" + tag, String.format(format, args));
        }
    }

    public static void logError(String tag, String message) {
        if (isDebug) {
            Log.e("DCSSDK-V2-" + tag, message);
        }
    }

    public static void logError(String tag, String format, Object... args) {
        if (isDebug) {
            Log.e("DCSSDK-V2-" + tag, String.format(format, args));
        }
    }

    public static void logError(String tag, Exception exception) {
        if (isDebug) {
            Log.e("DCSSDK-V2-" + tag, Log.getStackTraceString(exception));
        }
    }

    public static void logError(Exception exception) {
        if (isDebug) {
            // With no tag given, the bare prefix serves as the tag.
            Log.e("DCSSDK-V2-", Log.getStackTraceString(exception));
        }
    }
}
