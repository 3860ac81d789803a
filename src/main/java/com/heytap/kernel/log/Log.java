/*
 * Acts as a static logging front end. Each level method checks the global threshold sLevel, builds
 * the message text with any throwable, and hands it with the process, current-thread and
 * main-thread ids to logImp. logImp starts as a logcat-only AndroidLog at warn. The five-argument
 * init opens Xlog, chooses default and current levels from build debuggability and a system
 * property, then swaps logImp to an Xlog, once, guarded by isInitialized. Exports, flushes and
 * functor lookups delegate to logImp, and the upload exports are also gated by sExportLogsEnabled.
 */
package com.heytap.kernel.log;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

/**
 * 日志入口。默认使用AndroidLog输出到logcat，init后切换为xlog。
 */
public class Log implements LogLevel {
    private static final String TAG = "common.log";
    private static final String TAG_QUALITY = "Quality";
    /**
     * Stays null when android.util.Log has no public p(String, String). In that case p() writes
     * only to logImp.
     */
    private static final Method sMethodLogP;

    static {
        Method method = null;
        try {
            method = android.util.Log.class.getMethod("p", String.class, String.class);
        } catch (Throwable ignored) {
        }
        sMethodLogP = method;
    }

    public static final int MODULE_SHELL = 1; // 外壳日志
    public static final int MODULE_KERNEL = 2;// 内核日志

    /**
     * Set last in the five-argument init, so any later init call returns at once.
     */
    private static volatile boolean isInitialized = false;
    /**
     * AndroidLog(false) filters at warn until setLevel is called.
     */
    private static ILogImp logImp = new AndroidLog(false);
    /**
     * While this is null, startLogcatDump and stopLogcatDump do nothing.
     */
    private static LogcatDump sLogcatDump = null;
    private static boolean sExportLogsEnabled = false;
    /**
     * Read once at class load from the persist.sys.assert.panic system property.
     */
    private static final boolean QE_ASSERT = isQEAssertEnabled();
    /**
     * 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 milliseconds.
     */
    public static final long LOG_VALID_TIME_MILLIS = 14 * 24 * 60 * 60 * 1000L; // 日志有效时间，默认14天

    private static boolean sDebug = false;
    /**
     * sDebug is still false when these run, so both levels start at warn.
     */
    private static int sDefaultLevel = sDebug ? LEVEL_VERBOSE : LEVEL_WARN;
    private static int sLevel = sDebug ? LEVEL_VERBOSE : LEVEL_WARN;

    // 仅设置日志级别，不初始化xlog
    public static void init(final Context context, boolean qeMode) {
        // The levels end up as follows: verbose when debuggable, debug when qeMode is true and the
        // property is set, and warn otherwise. logImp's own threshold is not updated here, so an
        // AndroidLog keeps filtering at warn until setLevel is called.
        sDebug = AppUtils.isAppDebuggable(context);
        sDefaultLevel = sDebug ? LEVEL_VERBOSE : (qeMode && QE_ASSERT) ? LEVEL_DEBUG : LEVEL_WARN;
        sLevel = sDefaultLevel;
    }

    // xlog初始化
    public static void init(final Context context, boolean qeMode, final String logDir, final String namePrefix) {
        // This check avoids even the argument validation once Xlog is running.
        if (isInitialized) {
            return;
        }
        init(context, qeMode, logDir, namePrefix, true);
    }

    /**
     * xlog初始化
     *
     * @param context       应用上下文
     * @param qeMode        qe模式
     * @param logDir        日志目录
     * @param namePrefix    日志文件名前缀
     */
    public static void init(final Context context, boolean qeMode, final String logDir, final String namePrefix, boolean isEnableQuial) {
        if (isInitialized) {
            return;
        }
        // An empty or null logDir or namePrefix throws IllegalArgumentException before any state
        // changes.
        if (TextUtils.isEmpty(logDir)) {
            throw new IllegalArgumentException("name prefix cannot be null");
        }
        if (TextUtils.isEmpty(namePrefix)) {
            throw new IllegalArgumentException("name prefix cannot be null");
        }
        sDebug = AppUtils.isAppDebuggable(context);

        // Xlog gets two paths: the app cache dir plus "/xlog", and logDir/xlog. For example, a
        // logDir of /data/x gives /data/x/xlog.
        final String cacheDir = context.getCacheDir().getAbsolutePath() + "/xlog";
        final String realLogDir = new File(logDir, "xlog").getAbsolutePath();

        android.util.Log.d(TAG, String.format(Locale.US, "Log.init cachePath:%s, logPath:%s", cacheDir, realLogDir));

        // Debug builds open xlog at LEVEL_VERBOSE and turn export off. Other builds open at debug
        // or info and turn export on.
        if (sDebug) {
            sDefaultLevel = LEVEL_VERBOSE;
            sLevel = LEVEL_VERBOSE;
            Xlog.open(true, LEVEL_VERBOSE, 0, cacheDir, realLogDir, namePrefix);
            sExportLogsEnabled = false;
        } else {
            // Here only the system property matters, not qeMode: debug when it is set, info
            // otherwise.
            sDefaultLevel = QE_ASSERT ? LEVEL_DEBUG : LEVEL_INFO;
            sLevel = sDefaultLevel;
            Xlog.open(true, sLevel, 0, cacheDir, realLogDir, namePrefix);
            sExportLogsEnabled = true;
        }
        // Logs are echoed to the console when the app is debuggable, when qeMode and the property
        // are both set, or when the version name contains "test".
        Xlog.setConsoleLogOpen(sDebug || (qeMode && QE_ASSERT) || AppUtils.isTestVersion(context));

        // Calls made before this line went to the AndroidLog, and calls made after it go to Xlog.
        logImp = new Xlog();
        isInitialized = true;
    }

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

    public static void appenderFlush(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }

    public static int getLogLevel() {
        return sLevel;
    }

    public static void setLevel(int level) {
        // The new level is stored here and also pushed to the implementation, so both thresholds
        // agree.
        sLevel = level;
        android.util.Log.w(TAG, "new log level: " + level);
        if (logImp != null) {
            logImp.setLogLevel(level);
        }
    }

    public static void setTestModeEnabled(boolean enabled) {
        android.util.Log.w(TAG, "setTestModeEnabled enabled: " + enabled);
        // Enabling test mode forces verbose. Disabling it restores the level chosen by the last
        // init, which is warn if init never ran.
        setLevel(enabled ? LEVEL_VERBOSE : sDefaultLevel);
    }

    public static long getLoggerWriteFunctor() {
        if (logImp != null) {
            // Any Throwable from the implementation yields 0, the same value as having no functor.
            try {
                return logImp.getLoggerWriteFunctor();
            } catch (Throwable throwable) {
                return 0;
            }
        }
        return 0;
    }

    public static long getLoggerSyncFlushFunctor() {
        if (logImp != null) {
            try {
                return logImp.getLoggerSyncFlushFunctor();
            } catch (Throwable throwable) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only sLevel is checked here. The implementation then applies its own level filter.
     */
    public static void log(int module, int level, String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= level) {
                logImp.log(module, level, tag, formatLog(throwable, format, args));
            }
        }
    }

    public static void f(String tag, String format, Object... args) {
        // Passes a null throwable so that formatLog can take one from the last argument.
        f(tag, null, format, args);
    }

    public static void f(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_FATAL) {
                // Passes the main thread's id along with the current one, so the implementation
                // can tell main-thread messages apart.
                logImp.logF(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                        formatLog(throwable, format, args));
            }
        }
    }

    public static void e(String tag, String format, Object... args) {
        e(tag, null, format, args);
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_ERROR) {
                logImp.logE(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                        formatLog(throwable, format, args));
            }
        }
    }

    public static void w(String tag, String format, Object... args) {
        w(tag, null, format, args);
    }

    public static void w(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_WARN) {
                logImp.logW(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                        formatLog(throwable, format, args));
            }
        }
    }

    public static void i(String tag, String format, Object... args) {
        i(tag, null, format, args);
    }

    public static void i(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_INFO) {
                logImp.logI(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                        formatLog(throwable, format, args));
            }
        }
    }

    public static void d(String tag, String format, Object... args) {
        d(tag, null, format, args);
    }

    public static void d(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_DEBUG) {
                logImp.logD(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                        formatLog(throwable, format, args));
            }
        }
    }

    public static void v(String tag, String format, Object... args) {
        v(tag, null, format, args);
    }

    public static void v(String tag, Throwable throwable, String format, Object... args) {
        if (logImp != null) {
            if (sLevel <= LEVEL_VERBOSE) {
                // In debuggable apps, verbose messages bypass logImp and go straight to logcat. An
                // explicit throwable then appears both in the formatted text and as logcat's own
                // argument.
                if (sDebug) {
                    android.util.Log.v(tag, formatLog(throwable, format, args), throwable);
                } else {
                    logImp.logV(tag, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            formatLog(throwable, format, args));
                }
            }
        }
    }

    // 同时写入日志实现和logcat（通过反射调用android.util.Log.p）
    public static void p(String msg) {
        if (logImp != null) {
            // This call is not gated by sLevel. It always writes at info under the tag "Quality",
            // then mirrors to logcat through reflection when p exists. Errors from that call are
            // ignored.
            logImp.logI(TAG_QUALITY, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
            if (sMethodLogP != null) {
                try {
                    sMethodLogP.invoke(null, TAG_QUALITY, msg);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    static void captureConsoleLog(String msg) {
        if (logImp != null) {
            logImp.captureConsoleLog(msg);
        }
    }

    public static void printUncaughtException(String processName, Thread thread, Throwable ex) {
        // A null throwable logs nothing.
        if (ex == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("FATAL Process: ").append(processName).append("(pid:").append(Process.myPid()).append(") was Crashed At:")
                .append(LogUtil.formatDateFull(System.currentTimeMillis())).append("\n")
                .append("Thread:").append(thread).append("\n")
                .append(LogUtil.getStackTrace(ex));
        // Goes through captureConsoleLog. Before init the AndroidLog discards it.
        captureConsoleLog(builder.toString());
    }

    public static void setExportRecentLogsEnabled(boolean enable) {
        sExportLogsEnabled = enable;
    }

    public static boolean exportDayLog(String sourceFile, String targetFile, long validTime) {
        // Exports are off before init and after a debuggable init, and on after any other init.
        // setExportRecentLogsEnabled can override this. A non-null path from the implementation
        // means success.
        if (sExportLogsEnabled && logImp != null) {
            String ret = logImp.exportDayLog(sourceFile, targetFile, validTime);
            return ret != null;
        }
        return false;
    }

    public static boolean exportRecentLogsForUpload(String sourceFile, String targetFile) {
        if (sExportLogsEnabled && logImp != null) {
            // Passes -1 as the time, unlike the overload below, which forwards the caller's value.
            String ret = logImp.exportRecentLogs(sourceFile, targetFile, -1);
            return ret != null;
        }
        return false;
    }

    public static boolean exportRecentLogsForUpload(String sourceFile, String targetFile, long validTime) {
        if (sExportLogsEnabled && logImp != null) {
            String ret = logImp.exportRecentLogs(sourceFile, targetFile, validTime);
            return ret != null;
        }
        return false;
    }

    public static String exportRecentLogsForDev(String sourceFile, String targetFile) {
        String ret = null;
        if (logImp != null) {
            // Unlike the upload variants, this call ignores sExportLogsEnabled and returns the
            // implementation's string, or null.
            ret = logImp.exportRecentLogs(sourceFile, targetFile, -1);
        }
        return ret;
    }

    public static String getCurrLogFilePath() {
        String currLogFile = null;
        if (logImp != null) {
            currLogFile = logImp.getCurrLogFilePath();
        }
        return currLogFile;
    }

    /**
     * Builds the final text. For example, format "open %s failed" with args ("a.mp4", ex) and no
     * explicit throwable takes ex from the end, formats "open a.mp4 failed", then appends two
     * spaces and ex's stack trace. A null format becomes "", and an explicit throwable leaves the
     * args untouched.
     */
    private static String formatLog(Throwable throwable, String format, Object... args) {
        if (throwable == null) {
            throwable = getThrowableToLog(args);
            if (throwable != null) {
                // Trimming matters when the throwable was the only argument: args becomes empty,
                // so the format text is used as is and any % in it stays literal.
                args = Arrays.copyOf(args, args.length - 1);
            }
        }
        if (args != null && args.length != 0 && format != null) {
            // Locale.US keeps numbers the same on every device, for example 1.5 rather than 1,5. A
            // format that does not match its args throws from String.format out of the logging
            // call.
            format = String.format(Locale.US, format, args);
        }
        if (format == null) {
            format = "";
        }
        if (throwable != null) {
            format += "  " + android.util.Log.getStackTraceString(throwable);
        }

        return format;
    }

    private static Throwable getThrowableToLog(Object[] args) {
        if (args != null && args.length != 0) {
            // Only the last argument is inspected. A throwable anywhere else is formatted like any
            // other value.
            Object maybeThrowable = args[args.length - 1];
            if (maybeThrowable instanceof Throwable) {
                return (Throwable) maybeThrowable;
            }
            return null;
        }
        return null;
    }

    /**
     * Assigned in the static block below, which runs in textual order at class load, so the device
     * summary is built once.
     */
    private static final String SYS_INFO;

    public static String getSysInfo() {
        return SYS_INFO;
    }

    static {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("VERSION.RELEASE:[").append(Build.VERSION.RELEASE).append("]")
                    .append(" VERSION.CODENAME:[").append(Build.VERSION.CODENAME).append("]")
                    .append(" VERSION.INCREMENTAL:[").append(Build.VERSION.INCREMENTAL).append("]")
                    .append(" BOARD:[").append(Build.BOARD).append("]")
                    .append(" DEVICE:[").append(Build.DEVICE).append("]")
                    .append(" DISPLAY:[").append(Build.DISPLAY).append("]")
                    .append(" FINGERPRINT:[").append(Build.FINGERPRINT).append("]")
                    .append(" HOST:[").append(Build.HOST).append("]")
                    .append(" MANUFACTURER:[").append(Build.MANUFACTURER).append("]")
                    .append(" MODEL:[").append(Build.MODEL).append("]")
                    .append(" PRODUCT:[").append(Build.PRODUCT).append("]")
                    .append(" TAGS:[").append(Build.TAGS).append("]")
                    .append(" TYPE:[").append(Build.TYPE).append("]")
                    .append(" USER:[").append(Build.USER).append("]");
        } catch (Throwable throwable) {
            // If a Build field throws, whatever was appended so far becomes SYS_INFO.
            throwable.printStackTrace();
        }
        SYS_INFO = builder.toString();
    }

    public static void testNativeCrash() {
        Xlog.testNativeCrash();
    }

    private Log() {
    }

    /**
     * SystemProperties is a hidden platform class, so it is reached by reflection. Any failure,
     * such as the class or method not being found, yields false.
     */
    private static boolean isQEAssertEnabled() {
        try {
            Class systemPropertyClass = Class.forName("android.os.SystemProperties");
            if (systemPropertyClass == null) {
                return false;
            }
            Method method = systemPropertyClass.getMethod("getBoolean", String.class, boolean.class);
            // The key is read as a boolean, with false as the default when it is absent.
            return (boolean) method.invoke(null, "persist.sys.assert.panic", false);
        } catch (Throwable ignore) {
            return false;
        }
    }
}
