/*
 * Writes each log line straight to a per-day text file, with all settings kept in static fields
 * shared by every instance. open sets the threshold and directory and decides whether file output
 * works. write filters by level, optionally echoes to logcat, then appends one line. The file name
 * is recomputed on every write in the default time zone, so output rolls to a new file at local
 * midnight.
 */
package com.heytap.browser.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file logger behind {@link Log} once it is opened with a log path. Its native appender is not
 * loaded here, so lines are appended as plain text to {@code <logPath>/<prefix>_<yyyyMMdd>.xlog}
 * and echoed to logcat while the console log is open.
 */
public class Xlog implements ILogImp {
    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};

    private static boolean consoleLogOpen = false;
    private static int sLevel = LogLevel.LEVEL_INFO;
    private static String sLogDir;
    private static String sNamePrefix;
    private static boolean sOpened;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir,
            String logDir, String namePrefix) {
        sLevel = level;
        sLogDir = logDir;
        sNamePrefix = namePrefix;
        // File output is on only when the directory exists or can be created. Otherwise every line
        // is dropped before it reaches disk, though open still sets the threshold.
        sOpened = (logDir != null) && (new File(logDir).isDirectory() || new File(logDir).mkdirs());
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    /**
     * Only the native appender can crash on purpose; there is none here.
     */
    public static void testNativeCrash() {
    }

    private static String currentFile() {
        if (!sOpened) {
            return null;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(sLogDir, sNamePrefix + "_" + day + ".xlog").getAbsolutePath();
    }

    /**
     * Synchronized on the class, the same lock open takes, so concurrent lines are appended one
     * whole line at a time.
     */
    private static synchronized void write(int level, String tag, int pid, long tid, String msg) {
        // A line passes only at or above the threshold: with the default LEVEL_INFO, debug (1) is
        // dropped and warn (3) is kept.
        if (level < sLevel) {
            return;
        }
        if (consoleLogOpen) {
            // Shifts this class's 0-5 levels onto logcat priorities, which start at VERBOSE (2).
            // Warn 3 becomes 5, Log.WARN, and fatal 5 becomes 7, Log.ASSERT, which is the cap.
            android.util.Log.println(Math.min(android.util.Log.ASSERT, level + android.util.Log.VERBOSE), tag, msg);
        }
        String path = currentFile();
        if (path == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Clamps the index so a level outside 0-5 still gets a name: a negative level gives V and
        // anything above 5 gives F.
        String name = LEVEL_NAMES[Math.max(0, Math.min(level, LEVEL_NAMES.length - 1))];
        // The file is reopened in append mode for each line and closed by try-with-resources, so
        // nothing is buffered between calls.
        try (Writer writer = new FileWriter(path, true)) {
            writer.write("[" + name + "][" + time + "][" + pid + ", " + tid + "][" + tag + "]" + msg + "\n");
        } catch (IOException ignored) {
            // A log line that cannot be written is dropped.
        }
    }

    @Override
    public void log(int pid, int level, String tag, String msg) {
        write(level, tag, pid, Thread.currentThread().getId(), msg);
    }

    @Override
    public void logV(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_VERBOSE, tag, pid, tid, msg);
    }

    @Override
    public void logI(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_INFO, tag, pid, tid, msg);
    }

    @Override
    public void logD(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_DEBUG, tag, pid, tid, msg);
    }

    @Override
    public void logW(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_WARNING, tag, pid, tid, msg);
    }

    @Override
    public void logE(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_ERROR, tag, pid, tid, msg);
    }

    @Override
    public void logF(String tag, int pid, long tid, long maintid, String msg) {
        write(LogLevel.LEVEL_FATAL, tag, pid, tid, msg);
    }

    @Override
    public void setLogLevel(int level) {
        sLevel = level;
    }

    @Override
    public int getLogLevel() {
        return sLevel;
    }

    @Override
    public void appenderFlush(boolean sync) {
        // Every line is written through at once.
    }

    @Override
    public void appenderClose() {
        sOpened = false;
    }

    /**
     * No native write function exists.
     */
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
        write(LogLevel.LEVEL_INFO, "console", android.os.Process.myPid(), Thread.currentThread().getId(), msg);
    }

    /**
     * The log file of the given day (a time in milliseconds), or null if there is none.
     */
    @Override
    public String exportDayLog(String logPath, String cachePath, long day) {
        // Checks sLogDir rather than sOpened, so a file written before appenderClose can still be
        // found.
        if (sLogDir == null) {
            return null;
        }
        // day becomes a date in the default time zone, so any millisecond within that local day
        // finds the same file.
        String name = sNamePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(day)) + ".xlog";
        File file = new File(sLogDir, name);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Today's log file, or null if there is none.
     */
    @Override
    public String exportRecentLogs(String logPath, String cachePath, long validMillis) {
        String path = currentFile();
        return (path != null && new File(path).exists()) ? path : null;
    }

    @Override
    public String getCurrLogFilePath() {
        return currentFile();
    }
}
