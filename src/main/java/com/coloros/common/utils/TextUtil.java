/*
 * Null-or-empty checks, a digits-only test, a start-of-day helper and a segment-by-segment version
 * comparison that logs each step through Debugger.
 */
package com.coloros.common.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public class TextUtil {
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Drops everything below a whole hour since the epoch, then sets the local hour of day to 0
     * while minutes and seconds keep what truncation left; in a zone with a whole-hour offset this
     * gives local midnight, e.g. 14:37:20 becomes 00:00:00 of the same day.
     */
    public static long getHourStartMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis / DateUtils.HOUR_IN_MILLIS * DateUtils.HOUR_IN_MILLIS);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The star allows zero digits, so an empty string returns true; the argument must not be null.
     */
    public static boolean isDigitsOnly(String str) {
        Pattern properPattern = Pattern.compile("[0-9]*");
        return properPattern.matcher(str).matches();
    }

    /**
     * 通用版本比较, 遇到非数字段时提前退出并返回 0.
     */
    public static int compareVersion(String v1, String v2) {
        Debugger.logDebug("TextUtil", "\ncompareVersion v1:" + v1 + " v2:" + v2);
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2) || v1.equals(v2)) {
            Debugger.logDebug("TextUtil", "compareVersion v1 equals v2 to return 0");
            return 0;
        }

        boolean canBreak = false;
        String string1, string2;
        // Segments split on dots, underscores and hyphens are compared pairwise up to the shorter
        // length, so extra trailing segments are ignored: "1.2.10" against "1.2.9" gives 1, and
        // "1.2" against "1.2.1" gives 0.
        String[] version1Array = v1.split("[._-]");
        String[] version2Array = v2.split("[._-]");
        Debugger.logDebug("TextUtil", "compareVersion version1Array:" + Arrays.asList(version1Array));
        Debugger.logDebug("TextUtil", "compareVersion version2Array:" + Arrays.asList(version2Array));
        long diff = 0;
        int minLength = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < minLength; i++) {
            string1 = version1Array[i];
            string2 = version2Array[i];
            Debugger.logDebug("TextUtil", "compareVersion string1:" + string1 + " string2:" + string2);
            if (string1 != null && string2 != null && string1.matches("^\\d+$") && string2.matches("^\\d+$")) {
                // Each numeric segment must fit in a long, or parseLong throws.
                diff = (Long.parseLong(string1) - Long.parseLong(string2));
                Debugger.logDebug("TextUtil", "compareVersion string1:" + string1 + " string2:" + string2 + " diff:" + diff);
                if (diff != 0) {
                    break;
                }
            } else {
                Debugger.logDebug("TextUtil", "compareVersion to break");
                canBreak = true;
                break;
            }
        }

        if (!canBreak) {
            if (diff == 0) {
                return 0;
            } else if (diff > 0) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }
}
