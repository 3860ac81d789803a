/*
 * Formats log messages and routes them by level to a native logging function, falling back to
 * Android's log when that native method is not linked. Each level method formats its arguments
 * with String.format and passes the matching native level's integer value to write. A formatting
 * failure is logged instead as an error stack trace under this class's own tag. Throwable
 * overloads first turn the stack trace into text, and formatTime separately renders millisecond
 * timestamps with a shared formatter.
 */
package com.heytap.heymedia.player.log;

import com.heytap.heymedia.player.jni.NativeLogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class Logger {

    /**
     * Tag used when a caller's format string fails, so those errors appear under "Logger" rather
     * than the caller's tag.
     */
    private static String TAG = Logger.class.getSimpleName();

    private static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());

    static {
        // Pins the formatter to the zone in effect when the class loads; later changes to the
        // default zone are not picked up.
        defaultDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
    }

    /**
     * Takes milliseconds since the epoch; the pattern includes milliseconds and the numeric zone
     * offset.
     */
    public static String formatTime(long time) {
        return defaultDateFormat.format(time);
    }

    public static void t(String TAG, String format, Object... args) {
        // A null format logs nothing; a mismatch between format and arguments throws inside the
        // try and is reported at error level instead.
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kTrace.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    public static void d(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kDebug.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    public static void v(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kVerbose.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    public static void i(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kInfo.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    public static void w(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kWarn.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    public static void e(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kError.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    /**
     * Logs only the stack trace, including any causes, at error level.
     */
    public static void e(String TAG, Throwable throwable) {
        String message = getStackTrace(throwable);
        write(NativeLogLevel.kError.swigValue(), TAG, message);
    }

    public static void e(String TAG, String message, Throwable throwable) {
        // The message is concatenated, so a null message appears as the text null before the
        // trace.
        message += "\n" + getStackTrace(throwable);
        write(NativeLogLevel.kError.swigValue(), TAG, message);
    }

    public static void f(String TAG, String format, Object... args) {
        if (format != null) {
            try {
                String message = String.format(format, args);
                write(NativeLogLevel.kFatal.swigValue(), TAG, message);
            } catch (Exception e) {
                write(NativeLogLevel.kError.swigValue(), Logger.TAG, getStackTrace(e));
            }
        }
    }

    private static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        // Auto-flush is on, and the trace is read back from the underlying buffer rather than
        // through the writer.
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    private static native void log(int logLevel, String TAG, String message);

    /**
     * The native sink when the player library is loaded, else Android's log.
     */
    private static void write(int logLevel, String TAG, String message) {
        try {
            log(logLevel, TAG, message);
        } catch (UnsatisfiedLinkError e) {
            // The fallback always logs at INFO whatever level was asked for, and String.valueOf
            // turns a null tag or message into the text null.
            android.util.Log.println(android.util.Log.INFO, String.valueOf(TAG), String.valueOf(message));
        }
    }

}
