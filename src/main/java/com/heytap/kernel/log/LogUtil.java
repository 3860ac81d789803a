/*
 * Stateless static helpers that turn times and throwables into report text.
 */
package com.heytap.kernel.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers for crash and log reports.
 */
class LogUtil {
    /** The time as "yyyy-MM-dd HH:mm:ss.SSS". */
    static String formatDateFull(long timeMillis) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe. Locale.US
        // keeps the digits ASCII, and the zone is the device default. For example, 0 ms in UTC
        // gives 1970-01-01 00:00:00.000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    static String getStackTrace(Throwable throwable) {
        // Android's Log returns an empty string for a null throwable.
        return Log.getStackTraceString(throwable);
    }
}
