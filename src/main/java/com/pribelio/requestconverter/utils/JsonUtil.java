/*
 * Wraps one shared Gson instance that writes null fields and leaves characters such as <, > and &
 * unescaped. Failures become a logged error plus a fallback value.
 */
package com.pribelio.requestconverter.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    private static Gson sGson =
            new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static Gson getGson() {
        return sGson;
    }

    public static String toJson(Object object) {
        try {
            return sGson.toJson(object);
        } catch (Exception e) {
            Debugger.e(TAG, "toJson, failed:", e);
        }
        // When serialization throws, the caller gets an empty string rather than the text "null".
        return "";
    }

    public static <T> T parseJson(String json, TypeToken<T> typeToken) {
        try {
            return sGson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            Debugger.e(TAG, "parseJson, json = " + json + ", failed:", e);
        }
        return null;
    }
}
