/*
 * Converts strings to and from Base64 text with the platform codec; the DEFAULT flag wraps encoded
 * output with line breaks. Any failure, including null input, is logged and gives an empty string.
 */
package com.heytap.statistics.util;

import android.util.Base64;

/**
 * Description: Base64 util
 */
public class Base64Util {
    public static String encodeBase64(String str) {
        String result="";
        try {
            result = new String(Base64.encode(str.getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            LogUtil.logError("Base64Util", e);
        }
        return result;
    }

    public static String decodeBase64(String str) {
        String result = "";
        try {
            result = new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            LogUtil.logError("Base64Util", e);
        }
        return result;
    }
}
