/*
 * Stateless helpers for Calendar arithmetic and SimpleDateFormat, using the default locale and
 * time zone. A new formatter is made on each call rather than shared.
 */
package com.coloros.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and formatting by pattern.
 */
public final class DateUtils {
    private static final String TAG = "DateUtils";

    private DateUtils() {
    }

    /** The date the given number of days before date. */
    public static Date getOffsetDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // days is subtracted, so a positive value goes back and a negative one forward. For
        // example, 3 from March 2 gives February 27, or February 28 in a leap year.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /** Milliseconds of the date written in the pattern, or 0 when it can't be read. */
    public static long parseDate(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            // A null parse result and a parse failure both give 0, which is also the epoch, so
            // callers can't tell them apart from a real midnight of 1970.
            return parsed == null ? 0 : parsed.getTime();
        } catch (ParseException e) {
            Debugger.logError(TAG, "parseDate: " + e);
            return 0;
        }
    }

    /** The same moment one month later. */
    public static long nextMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar clamps to the month's last day, so January 31 plus one month gives February 28
        // or 29.
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
