/*
 * Logcat-backed ILogImp that checks each call against one threshold field and then writes with
 * android.util.Log. Log.init(Context, boolean) installs it as the active implementation, and
 * Log.setLevel later pushes new thresholds into it through setLogLevel.
 */
package com.heytap.browser.common.log;

/**
 * Fallback ILogImp that writes straight to logcat, at the {@link LogLevel} levels. Flush, close,
 * capture and export do nothing, and the getters return null or 0.
 */
class AndroidLog implements ILogImp {
    /**
     * Lowest level that is still written. A call whose level is below it returns with no output.
     * The constructor sets it first, and setLogLevel replaces it later.
     */
    private int mLevel;

    @Override
    public void log(int pid, int level, String tag, String msg) {
        // Same threshold rule as the per-level methods: with mLevel 3, a level-2 call returns here
        // and a level-3 call is written.
        if (mLevel > level) {
            return;
        }
        switch (level) {
        case LogLevel.LEVEL_DEBUG:
            android.util.Log.d(tag, msg);
            break;
        case LogLevel.LEVEL_INFO:
            android.util.Log.i(tag, msg);
            break;
        case LogLevel.LEVEL_WARNING:
            android.util.Log.w(tag, msg);
            break;
        case LogLevel.LEVEL_ERROR:
        // Logcat has no priority above error, so LEVEL_FATAL is written as an error, as logF also
        // does.
        case LogLevel.LEVEL_FATAL:
            android.util.Log.e(tag, msg);
            break;
        // LEVEL_VERBOSE and any out-of-range level land here as verbose.
        default:
            android.util.Log.v(tag, msg);
            break;
        }
    }

    @Override
    public void logV(String tag, int pid, long tid, long maintid, String msg) {
        // The per-level methods compare against fixed numbers rather than the constants. logV
        // writes only when mLevel is 0 or less, logD at 1 or less, and so on up to logF at 5 or
        // less. The pid and thread ids are accepted but not written.
        if (mLevel > 0) {
            return;
        }
        android.util.Log.v(tag, msg);
    }

    @Override
    public void logI(String tag, int pid, long tid, long maintid, String msg) {
        if (mLevel > 2) {
            return;
        }
        android.util.Log.i(tag, msg);
    }

    @Override
    public void logD(String tag, int pid, long tid, long maintid, String msg) {
        if (mLevel > 1) {
            return;
        }
        android.util.Log.d(tag, msg);
    }

    @Override
    public void logW(String tag, int pid, long tid, long maintid, String msg) {
        if (mLevel > 3) {
            return;
        }
        android.util.Log.w(tag, msg);
    }

    @Override
    public void logE(String tag, int pid, long tid, long maintid, String msg) {
        if (mLevel > 4) {
            return;
        }
        android.util.Log.e(tag, msg);
    }

    @Override
    public void logF(String tag, int pid, long tid, long maintid, String msg) {
        if (mLevel > 5) {
            return;
        }
        android.util.Log.e(tag, msg);
    }

    @Override
    public void setLogLevel(int level) {
        mLevel = level;
    }

    @Override
    public int getLogLevel() {
        return mLevel;
    }

    @Override
    public void appenderFlush(boolean sync) {
    }

    @Override
    public void appenderClose() {
    }

    @Override
    public long getLoggerWriteFunctor() {
        return 0;
    }

    @Override
    public long getLoggerSyncFlushFunctor() {
        return 0;
    }

    @Override
    public void captureConsoleLog(String msg) {
    }

    @Override
    public String exportDayLog(String logPath, String cachePath, long day) {
        return null;
    }

    @Override
    public String exportRecentLogs(String logPath, String cachePath, long validMillis) {
        return null;
    }

    @Override
    public String getCurrLogFilePath() {
        return null;
    }

    /**
     * 构造
     * @param isDebug 当前是否为调试模式
     */
    AndroidLog(boolean isDebug) {
        // Debug builds start at 0, so every per-level method writes. Other builds start at 3, so
        // logV, logD and logI return early while logW, logE and logF still write.
        mLevel = isDebug ? 0 : 3;
    }
}
