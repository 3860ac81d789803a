/*
 * Wraps the system clock, formats times in the device's time zone, and fills in or caps the times
 * of login and logout records.
 */
package com.heytap.statistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Event and upload times: milliseconds since the epoch, and their text form "yyyy-MM-dd HH:mm:ss".
 */
public class StatTimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** The time an upload request is built. */
    public static long getUploadTime() {
        return getCurrentTime();
    }

    public static String getFormattedTime() {
        return formatTime(getCurrentTime());
    }

    public static String formatTime(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(time));
    }

    /**
     * The time of a login (isLogin) or logout record: the recorded time, or now when none was recorded;
     * a logout never precedes its record by being set in the future.
     */
    public static long adjustTime(long time, boolean isLogin) {
        long now = getCurrentTime();
        // A time of 0 or less gives now. A logout stamped 5 seconds ahead of now becomes now,
        // while a login keeps its time.
        if (time <= 0) {
            return now;
        }
        return isLogin ? time : Math.min(time, now);
    }
}
