/*
 * The common contract of the log back ends. The per-level methods take the caller's tag, process
 * and thread ids and a message. setLogLevel and getLogLevel hold the filter threshold, the
 * appender calls flush or close the output, and the export methods return a log file path or null.
 */
package com.heytap.browser.common.log;

/**
 * A log back end behind {@link Log}: logcat ({@link AndroidLog}) or the file logger ({@link Xlog}).
 * Levels run 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 fatal.
 */
public interface ILogImp {
    void log(int pid, int level, String tag, String msg);

    void logV(String tag, int pid, long tid, long maintid, String msg);

    void logI(String tag, int pid, long tid, long maintid, String msg);

    void logD(String tag, int pid, long tid, long maintid, String msg);

    void logW(String tag, int pid, long tid, long maintid, String msg);

    void logE(String tag, int pid, long tid, long maintid, String msg);

    void logF(String tag, int pid, long tid, long maintid, String msg);

    void setLogLevel(int level);

    int getLogLevel();

    void appenderFlush(boolean sync);

    void appenderClose();

    long getLoggerWriteFunctor();

    long getLoggerSyncFlushFunctor();

    void captureConsoleLog(String msg);

    String exportDayLog(String logPath, String cachePath, long day);

    String exportRecentLogs(String logPath, String cachePath, long validMillis);

    String getCurrLogFilePath();
}
