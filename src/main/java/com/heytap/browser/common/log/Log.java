/*
 * Static logging front end. Each call checks a process-wide level, formats the message, and hands
 * it to the single ILogImp in logImp along with the pid, the calling thread id and the main thread
 * id. Until an init method sets logImp, the log, export and flush calls return early or yield
 * null, false or 0. init(Context, boolean) installs the logcat-only AndroidLog. The path-based
 * init opens Xlog with cache and log directories and sets the level and console output from the
 * debuggable flag, the QE assert property and the version name. Once that init has completed,
 * later calls to it return early. setLevel keeps sLevel and the implementation's own threshold in
 * step.
 */
package com.heytap.browser.common.log;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

public class Log implements LogLevel {
    private static final String TAG = "common.log";

    // 保存两周的有效日志
    public static final long LOG_VALID_TIME_MILLIS = (long) 14 * 24 * 60 * 60 * 1000;

    public static final int MODULE_SHELL = 1;
    public static final int MODULE_KERNEL = 2;

    /**
     * Reflected android.util.Log.p(String, String). It is null when the platform Log class has no
     * such public method, and in that case p() writes only through logImp.
     */
    private static final Method sMethodLogP;
    static {
        Method m = null;
        try {
            m = android.util.Log.class.getMethod("p", String.class, String.class);
        } catch(Throwable ignored) {
        }
        sMethodLogP = m;
    }

    /**
     * Only startLogcatDump and stopLogcatDump read this field, and both do nothing while it is
     * null.
     */
    private static LogcatDump sLogcatDump = null;
    private static ILogImp logImp;
    /**
     * Gates exportDayLog and both exportRecentLogsForUpload overloads. The path-based init sets it
     * false for debuggable apps and true otherwise, and setExportRecentLogsEnabled can override it
     * at any time.
     */
    private static boolean sExportLogsEnabled = false;

    /**
     * Set only at the end of the path-based init, after Xlog is opened and logImp is assigned. A
     * throw from the argument checks therefore leaves it false, and a later call can try again.
     */
    private static volatile boolean isInitialized = false;

    // QE日志级别是否以断言测试标志决定
    private static final boolean QE_ASSERT = isQEAssertEnabled();

    private static boolean sDebug = false;

    /**
     * sDebug is still false when these initializers run, so both values start at 3 until an init
     * method recomputes them.
     */
    private static int sDefaultLevel = sDebug ? 0 : 3;

    private static int sLevel = sDebug ? 0 : 3;

    // 打印系统相关的系统信息，有助于错误排查
    private static final String SYS_INFO;
    public static void disableConsoleLog() {
        Xlog.setConsoleLogOpen(false);
    }

    public static void startLogcatDump() {
        if (sLogcatDump != null) {
            sLogcatDump.start();
        }
    }

    public static void stopLogcatDump() {
        if (sLogcatDump != null) {
            sLogcatDump.stop();
        }
    }

    public static ILogImp getImpl() {
        return logImp;
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void appenderFlush(boolean sync) {
        if (logImp != null) {
            logImp.appenderFlush(sync);
        }
    }

    public static int getLogLevel() {
        return sLevel;
    }

    /**
     * The static methods filter on sLevel first, and the implementation filters again on its own
     * copy, so both are updated here. A call made before init updates only sLevel, and init then
     * overwrites it.
     */
    public static void setLevel(int logLevel) {
        sLevel = logLevel;
        android.util.Log.w(TAG, "new log level: " + logLevel);
        if (logImp != null) {
            logImp.setLogLevel(logLevel);
        }
    }

    public static void setTestModeEnabled(boolean isTestMode) {
        android.util.Log.w(TAG, "setTestModeEnabled enabled: " + isTestMode);
        // Turning test mode off restores sDefaultLevel as last computed by init, not whatever
        // level was in effect before test mode was turned on.
        setLevel(isTestMode ? 0 : sDefaultLevel);
    }

    /**
     * Any Throwable from the implementation is swallowed and reported as 0, the same value
     * AndroidLog returns.
     */
    public static long getLoggerWriteFunctor() {
        if (logImp != null) {
            try {
                return logImp.getLoggerWriteFunctor();
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }

    public static long getLoggerSyncFlushFunctor() {
        if (logImp != null) {
            try {
                return logImp.getLoggerSyncFlushFunctor();
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }

    /**
     * Unlike the per-level methods, module is passed where the implementation's log method takes
     * its pid argument. With AndroidLog, level alone picks the logcat priority.
     */
    public static void log(int module, int level, String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > level) {
            return;
        }
        String message = formatLog(tr, fmt, args);

        logImp.log(module, level, tag, message);
    }

    public static void f(String tag, String fmt, Object... args) {
        f(tag, null, fmt, args);
    }

    public static void f(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        // Every level method follows this pattern with its own fixed threshold: f writes when
        // sLevel is 5 or less, e at 4, w at 3, i at 2, d at 1 and v at 0. Formatting runs only
        // after the check, so dropped messages never reach String.format.
        if (sLevel > 5) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        // The calling thread id and the main looper's thread id are both read on each call, in the
        // caller's thread.
        logImp.logF(tag, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);
    }


    /**
     * Send an ERROR log message.
     * 输出ERROR级别的log。
     *
     * @param tag
     *            Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     *            Log的标识
     * @param fmt The message you would like logged.
     *            Log需要格式化输出的内容
     * @param args 格式化参数，最后一个可以是Throwable
     */
    public static void e(String tag, String fmt, Object... args) {
        e(tag, null, fmt, args);
    }

    public static void e(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > 4) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        logImp.logE(tag, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);
    }

    /**
     * 输出WARN级别的log。
     *
     * @param tag
     *            Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     *            Log的标识
     * @param fmt The message you would like logged.
     *            Log需要格式化输出的内容
     * @param args 格式化参数，最后一个可以是Throwable
     */
    public static void w(String tag, String fmt, Object... args) {
        w(tag, null, fmt, args);
    }

    public static void w(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > 3) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        logImp.logW(tag, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);
    }

    /**
     * 输出INFO级别的log。
     *
     * @param tag
     *            Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     *            Log的标识
     * @param fmt The message you would like logged.
     *            Log需要格式化输出的内容
     * @param args 格式化参数，最后一个可以是Throwable
     */
    public static void i(String tag, String fmt, Object... args) {
        i(tag, null, fmt, args);
    }

    public static void i(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > 2) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        logImp.logI(tag, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);
    }

    /**
     * 输出DEBUG级别的log。
     *
     * @param tag
     *            Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     *            Log的标识
     * @param fmt The message you would like logged.
     *            Log需要格式化输出的内容
     * @param args 格式化参数，最后一个可以是Throwable
     */
    public static void d(String tag, String fmt, Object... args) {
        d(tag, null, fmt, args);
    }

    public static void d(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > 1) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        logImp.logD(tag, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);
    }

    /**
     * 输出VERBOSE级别的log。
     *
     * @param tag
     *            Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     *            Log的标识
     * @param fmt The message you would like logged.
     *            Log需要格式化输出的内容
     * @param args 格式化参数，最后一个可以是Throwable
     */
    public static void v(String tag, String fmt, Object... args) {
        v(tag, null, fmt, args);
    }

    public static void v(String tag, Throwable tr, String fmt, Object... args) {
        if (logImp == null) {
            return;
        }
        if (sLevel > 0) {
            return;
        }
        String message = formatLog(tr, fmt, args);
        // In debuggable apps verbose output skips logImp and goes straight to logcat with tr
        // attached. Otherwise it goes through logV.
        if (sDebug) {
            android.util.Log.v(tag, message, tr);
        } else {
            logImp.logV(tag, Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    message);
        }
    }

    private static final String TAG_QUALITY = "Quality";

    /**
     * Ignores sLevel and writes at info level under the Quality tag. It then also calls the
     * reflected Log.p when present, swallowing any failure of that call.
     */
    public static void p(String message) {
        if (logImp == null) {
            return;
        }
        logImp.logI(TAG_QUALITY, Process.myPid(),
                Thread.currentThread().getId(),
                Looper.getMainLooper().getThread().getId(),
                message);

        if (sMethodLogP != null) {
            try {
                sMethodLogP.invoke(null, TAG_QUALITY, message);
            } catch (Throwable ignored) {
            }
        }
    }

    static void captureConsoleLog(String msg) {
        if (logImp != null) {
            logImp.captureConsoleLog(msg);
        }
    }

    /**
     * Builds a crash report from the process name, pid, a yyyyMMdd_HHmmssSSS timestamp, the thread
     * and the stack trace, and hands it to captureConsoleLog. AndroidLog discards it. A null
     * exception writes nothing.
     */
    public static void printUncaughtException(String processName, Thread thread, Throwable exception) {
        if (exception == null) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("FATAL Process: ");
        buffer.append(processName);
        buffer.append("(pid:");
        buffer.append(Process.myPid());
        buffer.append(") was Crashed At:");
        buffer.append(LogUtil.formatDateFull(System.currentTimeMillis()));
        buffer.append('\n');

        buffer.append("Thread:");
        buffer.append(thread);
        buffer.append('\n');

        // 收集堆栈
        String stackTrace = LogUtil.getStackTrace(exception);
        buffer.append(stackTrace);

        captureConsoleLog(buffer.toString());
    }

    public static void setExportRecentLogsEnabled(boolean enabled) {
        sExportLogsEnabled = enabled;
    }

    /**
     * Returns true only if export is enabled, an implementation exists and it returns a non-null
     * path. AndroidLog returns null here, so this is false after init(Context, boolean).
     */
    public static boolean exportDayLog(String logPath, String cachePath, long day) {
        if (sExportLogsEnabled && logImp != null) {
            return logImp.exportDayLog(logPath, cachePath, day) != null;
        } else {
            return false;
        }
    }

    public static boolean exportRecentLogsForUpload(String logPath, String cachePath) {
        if (sExportLogsEnabled && logImp != null) {
            // Passes -1 where the other overload passes the caller's validMillis.
            return logImp.exportRecentLogs(logPath, cachePath, -1) != null;
        } else {
            return false;
        }
    }

    public static boolean exportRecentLogsForUpload(String logPath, String cachePath,
            long validMillis) {
        if (sExportLogsEnabled && logImp != null) {
            return logImp.exportRecentLogs(logPath, cachePath, validMillis) != null;
        } else {
            return false;
        }
    }

    public static String exportRecentLogsForDev(String logPath, String cachePath) {
        // Not gated by sExportLogsEnabled, so debuggable builds can still export and get the
        // resulting path, even though the path-based init turns export off for them.
        return logImp != null ? logImp.exportRecentLogs(logPath, cachePath, -1) : null;
    }

    public static String getCurrLogFilePath() {
        return logImp != null ? logImp.getCurrLogFilePath() : null;
    }

    /**
     * An explicit tr wins. Otherwise a Throwable in the last argument becomes the cause and is
     * dropped from the arguments. Example: fmt "id=%d" with args {7, ex} gives "id=7", then two
     * spaces, then ex's stack trace. With no arguments left, fmt is used as is, so a lone "50%"
     * never reaches String.format. A null fmt with arguments yields the empty string.
     */
    private static String formatLog(Throwable tr, String fmt, Object... args) {
        Throwable cause = tr;
        if (cause == null) {
            cause = getThrowableToLog(args);
            if (cause != null) {
                // If the Throwable was the only argument, the copy is empty and fmt is then
                // returned unformatted.
                args = Arrays.copyOf(args, args.length - 1);
            }
        }
        String message = null;
        if (args != null && args.length != 0) {
            if (fmt != null) {
                // Locale.US keeps number formatting independent of the device locale. A format
                // that does not match its arguments throws IllegalFormatException out to the
                // caller.
                message = String.format(Locale.US, fmt, args);
            }
        } else {
            message = fmt;
        }
        if (message == null) {
            message = "";
        }
        if (cause != null) {
            message += "  " + android.util.Log.getStackTraceString(cause);
        }
        return message;
    }

    private static Throwable getThrowableToLog(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        Object lastArg = args[args.length - 1];
        if (!(lastArg instanceof Throwable)) {
            return null;
        }
        return (Throwable) lastArg;
    }

    public static String getSysInfo() {
        return SYS_INFO;
    }

    public static void testNativeCrash() {
        Xlog.testNativeCrash();
    }

    public static void init(Context context, boolean isQEFromConfig) {
        // This init leaves isInitialized false, so a later path-based init still replaces the
        // AndroidLog with Xlog.
        sDebug = AppUtils.isAppDebuggable(context);
        // The level is 0 for debuggable apps, 1 when both the config flag and the assert property
        // are set, and 3 otherwise.
        sDefaultLevel = sDebug ? 0 : (isQEFromConfig && QE_ASSERT) ? 1 : 3;
        sLevel = sDefaultLevel;

        // AndroidLog receives only the debug flag, so its own threshold is 0 or 3. With the QE
        // level 1 chosen above, d calls pass the sLevel check but AndroidLog drops them until
        // setLevel brings the two into line.
        logImp = new AndroidLog(sDebug);
    }

    public static void init(Context context, boolean isQEFromConfig,
            String logPath, String logNamePrefix) {
        if (isInitialized) {
            return;
        }

        init(context, isQEFromConfig, logPath, logNamePrefix, true);
    }

    public static void init(Context context, boolean isQEFromConfig,
            String logPath, String logNamePrefix, boolean enableCache) {
        if (isInitialized) {
            return;
        }

        // Both checks run before any state changes, so a rejected call leaves the logger as it
        // was.
        if (TextUtils.isEmpty(logPath)) {
            throw new IllegalArgumentException("name prefix cannot be null");
        }
        if (TextUtils.isEmpty(logNamePrefix)) {
            throw new IllegalArgumentException("name prefix cannot be null");
        }

        sDebug = AppUtils.isAppDebuggable(context);

        // Xlog gets the app cache directory plus /xlog and logPath/xlog. The resolved paths are
        // written to logcat before opening.
        String cachePath = context.getCacheDir().getAbsolutePath() + "/xlog";
        String resultPath = new File(logPath, "xlog").getAbsolutePath();
        android.util.Log.d(TAG, String.format(Locale.US,
                "Log.init cachePath:%s, logPath:%s", cachePath, resultPath));
        // Debuggable builds log every level and disable export. Other builds use level 1 when the
        // assert property is set and 2 otherwise, and allow export. Both branches open Xlog with
        // the level just chosen.
        if (sDebug) {
            sDefaultLevel = 0;
            sLevel = 0;
            Xlog.open(true, sLevel, 0, cachePath, resultPath, logNamePrefix);
            sExportLogsEnabled = false;
        } else {
            sDefaultLevel = QE_ASSERT ? 1 : 2;
            sLevel = sDefaultLevel;
            Xlog.open(true, sLevel, 0, cachePath, resultPath, logNamePrefix);
            sExportLogsEnabled = true;
        }

        // Console output is on for debuggable apps, for the config flag combined with the assert
        // property, or for a version name containing "test". In this init, isQEFromConfig affects
        // only this choice, not the level.
        boolean consoleEnabled = sDebug ||
            (isQEFromConfig && QE_ASSERT) || AppUtils.isTestVersion(context);
        Xlog.setConsoleLogOpen(consoleEnabled);

        // logImp is assigned after Xlog.open and before isInitialized, so the flag turns true only
        // once calls can be served.
        logImp = new Xlog();
        isInitialized = true;
    }

    private static boolean isQEAssertEnabled() {
        try {
            // SystemProperties is a hidden platform class reached through reflection. Any failure,
            // including a missing class or method, yields false.
            Class<?> systemPropClass = Class.forName("android.os.SystemProperties");
            if (systemPropClass != null) {
                Method method = systemPropClass.getMethod("getBoolean", String.class, boolean.class);
                return (boolean) method.invoke(null, "persist.sys.assert.panic", false);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    static {
        // Built once at class load as "VERSION.RELEASE:[...] VERSION.CODENAME:[...] ...
        // USER:[...]". If reading a Build field throws, the text gathered so far is kept.
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("VERSION.RELEASE:[").append(Build.VERSION.RELEASE);
            builder.append("] VERSION.CODENAME:[").append(Build.VERSION.CODENAME);
            builder.append("] VERSION.INCREMENTAL:[").append(Build.VERSION.INCREMENTAL);
            builder.append("] BOARD:[").append(Build.BOARD);
            builder.append("] DEVICE:[").append(Build.DEVICE);
            builder.append("] DISPLAY:[").append(Build.DISPLAY);
            builder.append("] FINGERPRINT:[").append(Build.FINGERPRINT);
            builder.append("] HOST:[").append(Build.HOST);
            builder.append("] MANUFACTURER:[").append(Build.MANUFACTURER);
            builder.append("] MODEL:[").append(Build.MODEL);
            builder.append("] PRODUCT:[").append(Build.PRODUCT);
            builder.append("] TAGS:[").append(Build.TAGS);
            builder.append("] TYPE:[").append(Build.TYPE);
            builder.append("] USER:[").append(Build.USER);
            builder.append("]");

        } catch (Throwable t) {
            t.printStackTrace();
        }
        SYS_INFO = builder.toString();
    }

    private Log() {
    }
}
