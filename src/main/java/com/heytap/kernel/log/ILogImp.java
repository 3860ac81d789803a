/*
 * Gives Log one surface over either backend. It covers a module-and-level write, per-level writes
 * that carry process, thread and main-thread ids, and a level gate using LogLevel values. It also
 * returns two native writer and flush handles as long values, and offers file export, appender
 * close and appender flush calls that mainly concern the file logger.
 */
package com.heytap.kernel.log;

/**
 * A log writer behind {@link Log}: logcat ({@link AndroidLog}) or the file logger ({@link Xlog}).
 */
public interface ILogImp {
    void log(int module, int level, String tag, String msg);

    void logV(String tag, int processId, long threadId, long mainThreadId, String msg);

    void logI(String tag, int processId, long threadId, long mainThreadId, String msg);

    void logD(String tag, int processId, long threadId, long mainThreadId, String msg);

    void logW(String tag, int processId, long threadId, long mainThreadId, String msg);

    void logE(String tag, int processId, long threadId, long mainThreadId, String msg);

    void logF(String tag, int processId, long threadId, long mainThreadId, String msg);

    void captureConsoleLog(String msg);

    void setLogLevel(int level);

    int getLogLevel();

    long getLoggerWriteFunctor();

    long getLoggerSyncFlushFunctor();

    String exportDayLog(String sourceLogPath, String exportLogPath, long timeInMillis);

    String exportRecentLogs(String sourceLogPath, String exportLogPath, long timeInMillis);

    String getCurrLogFilePath();

    void appenderClose();

    void appenderFlush(boolean isSync);
}
