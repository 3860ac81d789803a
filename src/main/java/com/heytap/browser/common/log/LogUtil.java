/*
 * Formatting and file helpers for the logger. They provide lazily created date formats for
 * timestamps and a stack trace printer that bounds its output when a StackOverflowError is in the
 * cause chain. They also provide a file copy that closes both streams whether or not the copy
 * succeeds. Log.printUncaughtException uses formatDateFull and getStackTrace to build crash
 * reports.
 */
package com.heytap.browser.common.log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtil {

    private static SimpleDateFormat FULL_FORMAT;

    private static SimpleDateFormat DATE_FORMAT;

    private static final int STACK_MAX_LINE = 200;

    /**
     * Created on first use and then reused for every later call.
     */
    private static SimpleDateFormat fullFormat() {
        if (FULL_FORMAT == null) {
            // The pattern gives 8 date digits, an underscore and 9 time digits down to
            // milliseconds, in the device's default time zone.
            FULL_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINESE);
        }
        return FULL_FORMAT;
    }

    private static SimpleDateFormat dateFormat() {
        if (DATE_FORMAT == null) {
            DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        }
        return DATE_FORMAT;
    }

    public static String formatDateFull(long milliseconds) {
        return fullFormat().format(new Date(milliseconds));
    }

    public static String formatDate(long milliseconds) {
        return dateFormat().format(new Date(milliseconds));
    }

    /**
     * Returns "" for null. A StackOverflowError anywhere in the cause chain switches to the
     * bounded printer with maxDepth 5, which covers the throwable and up to five causes. Otherwise
     * the standard printStackTrace text is used, and if that throws, the result is null.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String stackTrace = null;
        if (isStackOverFlow(throwable)) {
            StringBuilder sb = new StringBuilder();
            printStackTrace(sb, null, throwable, 5, 0);
            stackTrace = sb.toString();
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            try {
                throwable.printStackTrace(pw);
                stackTrace = sw.toString();
            } catch (Throwable ignored) {
            }
            pw.close();
        }
        return stackTrace;
    }

    /**
     * 父堆栈或者子堆栈要输出时，调用该方法递归输出
     */
    private static void printStackTrace(StringBuilder sb, String prefix, Throwable exception,
            int maxDepth, int depth) {
        if (exception == null || depth > maxDepth) {
            return;
        }
        if (prefix != null && prefix.length() > 0) {
            sb.append(prefix);
        }
        // Only the message is written, not the exception class name that Throwable.printStackTrace
        // would also print.
        sb.append(exception.getMessage());
        sb.append("\n");

        // 输出堆栈
        StackTraceElement[] stackTrace = exception.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            int totalCount = stackTrace.length;
            // Keeps only the last 200 frames. With 1,024 frames, startIndex is 824 and indices 824
            // to 1023 are printed, dropping the innermost frames.
            int count = totalCount <= STACK_MAX_LINE ? totalCount : STACK_MAX_LINE;
            int startIndex = totalCount - count;
            for (int index = startIndex; index < totalCount; index++) {
                StackTraceElement element = stackTrace[index];
                sb.append("\tat ");
                sb.append(element);
                sb.append("\n");
            }
        }

        // 递归打印子堆栈
        printStackTrace(sb, "Caused by: ", exception.getCause(), maxDepth, depth + 1);
    }

    private static boolean isStackOverFlow(Throwable throwable) {
        boolean isOverFlow;
        if (throwable == null) {
            isOverFlow = false;
        } else {
            // Walks getCause() until it finds a StackOverflowError or reaches null.
            if (throwable instanceof StackOverflowError) {
                isOverFlow = true;
            } else {
                isOverFlow = isStackOverFlow(throwable.getCause());
            }
        }
        return isOverFlow;
    }

    static void copy(File srcFile, File dstFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        // Opening the destination truncates an existing file. Both streams are closed in finally
        // even if opening the second one or copying fails, and the IOException still reaches the
        // caller.
        try {
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);
            copy(is, os);
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while (true) {
            // read returns -1 only at end of stream. A short read writes just len bytes, so the
            // output matches the source byte for byte.
            len = is.read(buffer, 0, buffer.length);
            if (len == -1) {
                break;
            }
            os.write(buffer, 0, len);
        }
    }

    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
