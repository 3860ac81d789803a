/*
 * Gates app logging on flags read once at class load from system properties and the
 * EnvironmentManager log switch. Level methods send each message to the library Log and, when
 * SystemUtils.isEnabled() holds, also to android.util.Log. refreshDebugMode() recomputes the flags
 * after the switch changes, so code that toggles logging must call it before new output can
 * appear. Warning and error output also stays on whenever SystemUtils.isJumpAllowed() is false,
 * even with debug off. The short aliases at the end only forward to the level methods, and the
 * timing helpers measure wall-clock time from a start value the caller keeps.
 */
package com.coloros.common.utils;

import com.coloros.common.environment.EnvironmentManager;
import com.heytap.browser.common.log.Log;

public class Debugger {

    public static final String DEBUG_DIR = android.os.Environment.getExternalStorageDirectory()
            .toString() + "/.DebuggerIssue/";
    /**
     * These properties are read once when the class loads, so later property changes are not seen
     * by these final fields in a running process.
     */
    public static final boolean HYPNUS_ENABLED = SystemProperties
            .getBooleanProperty("videoeditor.hypnus.on", true);
    public static final boolean ASSERT_PANIC = SystemProperties
            .getBooleanProperty("persist.sys.assert.panic", false);
    private static final boolean VDUMP_XML_LOG = SystemProperties
            .getBooleanProperty("debug.videoeditor.log.vdumpxml", false);
    private static final boolean VSTATICS_LOG = SystemProperties
            .getBooleanProperty("debug.videoeditor.log.vstatics", false);
    private static final boolean VPERFORMANCE_LOG = SystemProperties
            .getBooleanProperty("debug.videoeditor.log.vperformance", false);
    private static long sStartTime = System.currentTimeMillis();
    /**
     * Must stay declared above the per-level flags: static initializers run in textual order, so
     * moving it below them would make them read the default false.
     */
    private static boolean sDebugEnabled = isDebugMode();
    private static boolean logVerbose = sDebugEnabled;
    private static boolean logDebug = sDebugEnabled;
    private static boolean logInfo = sDebugEnabled;
    /**
     * Warn and error output is forced on when jumping is not allowed, whatever the debug mode
     * says.
     */
    private static boolean logWarn = sDebugEnabled || !SystemUtils.isJumpAllowed();
    private static boolean logError = sDebugEnabled || !SystemUtils.isJumpAllowed();

    /**
     * When SystemUtils reports incompatibility, only the panic property counts; otherwise the
     * non-short-circuit | also always queries the EnvironmentManager switch, and either source
     * alone is enough to turn debug on.
     */
    public static boolean isDebugMode() {
        if (!SystemUtils.isCompatible()) {
            return ASSERT_PANIC;
        } else {
            return ASSERT_PANIC | EnvironmentManager.getInstance().isLogSwitchOn();
        }
    }

    public static void refreshDebugMode() {
        sDebugEnabled = isDebugMode();
        logDebug = sDebugEnabled;
        logInfo = sDebugEnabled;
        logWarn = sDebugEnabled || !SystemUtils.isJumpAllowed();
        logError = sDebugEnabled || !SystemUtils.isJumpAllowed();
        logDebug("Debugger", "isDebug: " + sDebugEnabled);
        if (sDebugEnabled) {
            Log.setLevel(0);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (logVerbose) {
            Log.v(tag, msg);
            // The copy to the platform log depends only on SystemUtils.isEnabled(); the library
            // Log call above runs whenever the level flag allows it.
            if (SystemUtils.isEnabled()) {
                android.util.Log.v(tag, msg);
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (logVerbose) {
            Log.d(tag, msg);
            if (SystemUtils.isEnabled()) {
                android.util.Log.d(tag, msg);
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logInfo) {
            Log.i(tag, msg);
            if (SystemUtils.isEnabled()) {
                android.util.Log.i(tag, msg);
            }
        }
    }

    public static void logWarn(String tag, String msg) {
        if (logWarn) {
            Log.w(tag, msg);
            if (SystemUtils.isEnabled()) {
                android.util.Log.w(tag, msg);
            }
        }
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        if (logWarn) {
            // Both loggers get the throwable, so the stack trace appears in each.
            Log.w(tag, msg, tr);
            if (SystemUtils.isEnabled()) {
                android.util.Log.w(tag, msg, tr);
            }
        }
    }

    public static void logError(String tag, String msg) {
        if (logError) {
            Log.e(tag, msg);
            if (SystemUtils.isEnabled()) {
                android.util.Log.e(tag, msg);
            }
        }
    }
    public static void logErrorWithThrowable(String tag, String errorMsg, Throwable t) {
        if (logError) {
            // The library Log.e takes the throwable before the message, while android.util.Log.e
            // below takes the message first.
            Log.e(tag, t, errorMsg);
            if (SystemUtils.isEnabled()) {
                android.util.Log.e(tag, errorMsg, t);
            }
        }
    }

    /**
     * Controlled only by the vperformance property, not by debug mode, and never copied to the
     * platform log.
     */
    public static void logPerformance(String tag, String msg) {
        if (VPERFORMANCE_LOG) {
            Log.v(tag, msg);
        }
    }

    /**
     * Example: a start of 1000 with the clock at 1250 gives "250ms"; wall-clock time is used, so a
     * clock change between start and now can give a negative value.
     */
    public static String formatElapsed(long startTime) {
        long diff = System.currentTimeMillis() - startTime;
        return diff + "ms";
    }

    public static long elapsedMillis(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Stack traces print only when jumping is not allowed, the same condition that forces warn and
     * error output on; a null exception is ignored.
     */
    public static void printException(Exception e) {
        if (SystemUtils.isJumpAllowed()) {
            return;
        }
        if (e != null) {
            e.printStackTrace();
        }
    }

    // Short names of the levels above, as much of the app calls them.

    public static void v(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    /**
     * The stack trace text is appended right after msg with no separator;
     * android.util.Log.getStackTraceString returns an empty string for a null throwable.
     */
    public static void d(String tag, String msg, Throwable t) {
        logDebug(tag, msg + android.util.Log.getStackTraceString(t));
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void w(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        logErrorWithThrowable(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }
}
