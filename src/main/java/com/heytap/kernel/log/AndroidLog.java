/*
 * Implements ILogImp on top of logcat. Each message is filtered against one minimum level and
 * forwarded to android.util.Log at the matching priority. The constructor picks verbose when debug
 * is true and warn otherwise, and setLogLevel replaces that threshold. The file-oriented
 * operations do nothing: console capture, appender close and flush, the functor getters and the
 * exports return nothing, 0 or null.
 */
package com.heytap.kernel.log;

class AndroidLog implements ILogImp {
    /**
     * Holds the minimum level. A message passes only when its level is at least this value, so
     * larger LogLevel values count as more severe here.
     */
    private int mLevel;

    AndroidLog(boolean debug) {
        mLevel = debug ? LogLevel.LEVEL_VERBOSE : LogLevel.LEVEL_WARN;
    }

    @Override
    public void log(int module, int level, String tag, String msg) {
        // With the default warn threshold, a verbose, debug or info message returns here
        // unprinted.
        if (mLevel > level) {
            return;
        }
        switch (level) {
            case LogLevel.LEVEL_VERBOSE:
                android.util.Log.v(tag, msg);
                break;

            case LogLevel.LEVEL_DEBUG:
                android.util.Log.d(tag, msg);
                break;

            case LogLevel.LEVEL_INFO:
                android.util.Log.i(tag, msg);
                break;

            case LogLevel.LEVEL_WARN:
                android.util.Log.w(tag, msg);
                break;

            // Fatal messages share the error priority in logcat.
            case LogLevel.LEVEL_ERROR:
            case LogLevel.LEVEL_FATAL:
                android.util.Log.e(tag, msg);
                break;

            // A level outside the named constants that still passes the threshold is printed as
            // verbose.
            default:
                android.util.Log.v(tag, msg);
                break;
        }
    }

    @Override
    public void logV(String tag, int processId, long threadId, long mainThreadId, String msg) {
        // The per-level methods ignore the process and thread ids, so only the tag and message
        // reach logcat.
        if (mLevel > LogLevel.LEVEL_VERBOSE) {
            return;
        }
        android.util.Log.v(tag, msg);
    }

    @Override
    public void logI(String tag, int processId, long threadId, long mainThreadId, String msg) {
        if (mLevel > LogLevel.LEVEL_INFO) {
            return;
        }
        android.util.Log.i(tag, msg);
    }

    @Override
    public void logD(String tag, int processId, long threadId, long mainThreadId, String msg) {
        if (mLevel > LogLevel.LEVEL_DEBUG) {
            return;
        }
        android.util.Log.d(tag, msg);
    }

    @Override
    public void logW(String tag, int processId, long threadId, long mainThreadId, String msg) {
        if (mLevel > LogLevel.LEVEL_WARN) {
            return;
        }
        android.util.Log.w(tag, msg);
    }

    @Override
    public void logE(String tag, int processId, long threadId, long mainThreadId, String msg) {
        if (mLevel > LogLevel.LEVEL_ERROR) {
            return;
        }
        android.util.Log.e(tag, msg);
    }

    @Override
    public void logF(String tag, int processId, long threadId, long mainThreadId, String msg) {
        // Fatal passes unless the threshold has been set above LEVEL_FATAL.
        if (mLevel > LogLevel.LEVEL_FATAL) {
            return;
        }
        android.util.Log.e(tag, msg);
    }

    @Override
    public void captureConsoleLog(String msg) {
    }

    @Override
    public void setLogLevel(int level) {
        // Any int is accepted. A value above LEVEL_FATAL silences every per-level method.
        mLevel = level;
    }

    @Override
    public int getLogLevel() {
        return mLevel;
    }

    @Override
    public long getLoggerWriteFunctor() {
        // Returns 0 because no native write or flush function is offered.
        return 0;
    }

    @Override
    public long getLoggerSyncFlushFunctor() {
        return 0;
    }

    @Override
    public String exportDayLog(final String sourceLogPath, final String exportLogPath, long timeInMillis) {
        // A null return makes the export methods in Log report false.
        return null;
    }

    @Override
    public String exportRecentLogs(String sourceLogPath, String exportLogPath, long timeInMillis) {
        return null;
    }

    @Override
    public String getCurrLogFilePath() {
        return null;
    }

    @Override
    public void appenderClose() {
    }

    @Override
    public void appenderFlush(boolean isSync) {
    }
}
