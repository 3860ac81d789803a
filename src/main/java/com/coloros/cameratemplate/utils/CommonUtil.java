/*
 * Formats milliseconds as seconds to one decimal; for example, 1530 becomes "1.5s".
 */
package com.coloros.cameratemplate.utils;

public class CommonUtil {
    public static String formatSeconds(long millis) {
        return String.format("%.1f", (millis / 1000.0)) + "s";
    }
}
