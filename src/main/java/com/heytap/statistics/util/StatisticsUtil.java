/*
 * Small helpers for thread and SDK-version checks, comma-joined strings and lenient JSON parsing.
 */
package com.heytap.statistics.util;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Description: SDK tool class for private use
 */

public class StatisticsUtil {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isAndroidQOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    public static String joinWithComma(String val1, String val2, String val3) {
        // Null arguments appear as the text "null" through string concatenation.
        return val1 + "," + val2 + "," + val3;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String[] splitByComma(String str) {
        // Null or empty input gives null rather than an empty array; String.split drops trailing
        // empty fields, so "a,,b," gives a, empty, b.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str.split(",");
    }

    /**
     * Only JSON objects pass; an array such as "[1]", or any parse failure, gives false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static JSONObject parseJsonObject(String data) {
        JSONObject jsonObject;
        try {
            // Never returns null: input that cannot be parsed gives an empty JSONObject.
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

}
