// Stand-in for the native file logger com.heytap.kernel.log.Xlog (a JNI library that cannot be had here):
// it keeps the level and console switch it is given and writes every message to logcat; it keeps no files,
// so there is nothing to export and no native functor.
package com.heytap.kernel.log;

public class Xlog implements ILogImp {
    private static volatile boolean consoleOpen = true;
    private static volatile int level = LogLevel.LEVEL_VERBOSE;
    private static volatile String logDir;

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix) {
        Xlog.level = level;
        Xlog.logDir = logDir;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    /** A native crash test in the real logger; there is no native code here, so this does nothing. */
    public static void testNativeCrash() {
    }

    private static void write(int lvl, String tag, String msg) {
        if (lvl < level || !consoleOpen) {
            return;
        }
        int priority;
        switch (lvl) {
            case LogLevel.LEVEL_VERBOSE: priority = android.util.Log.VERBOSE; break;
            case LogLevel.LEVEL_DEBUG: priority = android.util.Log.DEBUG; break;
            case LogLevel.LEVEL_INFO: priority = android.util.Log.INFO; break;
            case LogLevel.LEVEL_WARN: priority = android.util.Log.WARN; break;
            default: priority = android.util.Log.ERROR; break;
        }
        android.util.Log.println(priority, tag, msg == null ? "" : msg);
    }

    @Override public void log(int module, int lvl, String tag, String msg) { write(lvl, tag, msg); }
    @Override public void logV(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_VERBOSE, tag, msg); }
    @Override public void logI(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_INFO, tag, msg); }
    @Override public void logD(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_DEBUG, tag, msg); }
    @Override public void logW(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_WARN, tag, msg); }
    @Override public void logE(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_ERROR, tag, msg); }
    @Override public void logF(String tag, int pid, long tid, long mainTid, String msg) { write(LogLevel.LEVEL_FATAL, tag, msg); }
    @Override public void captureConsoleLog(String msg) { write(LogLevel.LEVEL_INFO, "console", msg); }
    @Override public void setLogLevel(int lvl) { level = lvl; }
    @Override public int getLogLevel() { return level; }
    @Override public long getLoggerWriteFunctor() { return 0; }
    @Override public long getLoggerSyncFlushFunctor() { return 0; }
    @Override public String exportDayLog(String sourceLogPath, String exportLogPath, long timeInMillis) { return null; }
    @Override public String exportRecentLogs(String sourceLogPath, String exportLogPath, long timeInMillis) { return null; }
    @Override public String getCurrLogFilePath() { return null; }
    @Override public void appenderClose() { }
    @Override public void appenderFlush(boolean isSync) { }
}
