/*
 * Wraps one shared Gson, set for pretty printing and without HTML escaping, behind helpers that do
 * not throw: any failure is logged and turned into an empty string or null.
 */
package com.coloros.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * JSON解析相关工具方法。
 */
public class JsonUtil {
    /**
     * Shared by every call, and getGson hands out this same instance.
     */
    private static Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 将对象转换为json字符串
     */
    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception exception) {
            Debugger.logErrorWithThrowable("JsonUtil", "toJson, failed:", exception);
        }
        return "";
    }

    /**
     * 将json对象转换为相应的bean对象。
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception exception) {
            // The log line includes the full input text.
            Debugger.logErrorWithThrowable("JsonUtil", ("parseJson, json = " + json + ", failed:"), exception);
        }
        return null;
    }

    /**
     * 将json对象转换为相应的bean对象。
     */
    public static <T> T fromJsonType(String json, TypeToken<T> token) {
        try {
            // TypeToken keeps generic arguments, such as a list's element type, that a Class
            // cannot carry.
            return gson.fromJson(json, token.getType());
        } catch (Exception exception) {
            Debugger.logErrorWithThrowable("JsonUtil", ("parseJson, json = " + json + ", failed:"), exception);
        }
        return null;
    }

    /**
     * 将json流转换为相应的bean对象。
     */
    public static <T> T fromStream(InputStream is, TypeToken<T> token) {
        try {
            // The caller keeps the stream, which is not closed here. InputStreamReader decodes it
            // with the platform default charset.
            return gson.fromJson(new InputStreamReader(is), token.getType());
        } catch (Exception exception) {
            Debugger.logErrorWithThrowable("JsonUtil",
                    ("parseJson, getType = " + token.getType() + ", failed:"), exception);
        }
        return null;
    }

}
