/*
 * Date and time helpers: parsing and formatting with English-locale SimpleDateFormat,
 * same-calendar-day checks in the default time zone, two-digit padding, and a check of the current
 * time against a fixed cutoff.
 */
package com.coloros.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long parseTimeMillis(String dateStr, String format) {
        Date date = parseDate(dateStr, format);
        // Returns 0 when parseDate could not parse the string.
        return date == null ? 0 : toMillis(date);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting to seconds and parsing back keeps each instant in the default time zone;
            // the Calendar overload then compares era, year and day of year, so 23:59 and 00:01 of
            // the next day give false.
            String date1 = sdf1.format(millis1);
            String date2 = sdf2.format(millis2);
            Date dt1 = sdf1.parse(date1);
            Date dt2 = sdf2.parse(date2);
            cal1.setTime(dt1);
            cal2.setTime(dt2);
            return isSameDay(cal1, cal2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSameDay(final Calendar c1, final Calendar c2) {
        return (null != c1) && (null != c2) && //null == c1 || null == c2 时返回false
                ((c1.get(Calendar.ERA) == c2.get(Calendar.ERA)) &&
                        (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) &&
                        (c1.get(Calendar.DAY_OF_YEAR) ==
                                c2.get(Calendar.DAY_OF_YEAR)));
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static Date parseDate(String dateStr, String format) {
        Date date;
        // Locale.ENGLISH makes month and day names in the pattern parse as English whatever the
        // device language; a ParseException is printed and null returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static String formatDateYmd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // Calendar.MONTH is zero-based, hence the +1; January prints as "01" in the eight-digit
        // year-month-day string.
        return String.format(Locale.ENGLISH, "%04d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(millis);
        return simpleFormatter.format(date);
    }

    /**
     * 不足两位时前导补零
     */
    public static String padTwoDigits(int num) {
        // For example 7 gives "07" and 12 gives "12".
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * 超过两位时除以10, 不足两位时前导补零
     */
    public static String formatCappedTwoDigits(int num) {
        // For example 123 gives "12", 42 stays "42" and 5 gives "05".
        return num > 99 ? String.valueOf(num / 10) : (num <= 9 ? "0" + num : String.valueOf(num));
    }

    public static boolean isOfflinePeriod() {
        long currentTimeMillis = System.currentTimeMillis();
        long time = System.currentTimeMillis();
        boolean isTimeout = false;
        // The cutoff is parsed in the default time zone, so the moment it marks depends on the
        // device zone; the result is true once the current time reaches it. If parsing fails, time
        // stays at a clock reading taken after currentTimeMillis.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse("2022-12-31 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            time = date.getTime();
        }
        if (currentTimeMillis >= time) {
            isTimeout = true;
        }
        Debugger.logInfo("TimeUtil", " currentTimeMillis = " + currentTimeMillis + " time = " + time + " isOffline = " + isTimeout);
        return isTimeout;
    }
}
