/*
 * Formats a list or int array as "info: [a, b, ]" and writes it at debug level, using its own tag
 * when tag is null. The Function overload maps each element to a string first.
 */
package com.dorderex.videosummary;

import android.util.Log;

import java.util.function.Function;

final class OuaLogUtil {
    private final static String TAG = "oua_OuaLogUtil";

    public static <T> void logList(String tag, String info, Iterable<T> identifierList) {
        if(tag == null) {
            tag = TAG;
        }
        StringBuilder sb = new StringBuilder(info);
        sb.append(": [");
        // Each element is followed by ", ", so a non-empty list ends with ", ]" and an empty one
        // prints "info: []".
        for(T t : identifierList) {
            sb.append(t);
            sb.append(", ");
        }
        sb.append("]");
        Log.d(tag, sb.toString());
    }

    public static <T> void logList(String tag, String info, Iterable<T> identifierList, Function<T, String> op) {
        if(tag == null) {
            tag = TAG;
        }
        StringBuilder sb = new StringBuilder(info);
        sb.append(": [");
        for(T t : identifierList) {
            sb.append(op.apply(t));
            sb.append(", ");
        }
        sb.append("]");
        Log.d(tag, sb.toString());
    }

    public static <T> void logIntArray(String tag, String info, int[] intArr) {
        if(tag == null) {
            tag = TAG;
        }
        StringBuilder sb = new StringBuilder(info);
        sb.append(": [");
        for(int t : intArr) {
            sb.append(t);
            sb.append(", ");
        }
        sb.append("]");
        Log.d(tag, sb.toString());
    }
}
