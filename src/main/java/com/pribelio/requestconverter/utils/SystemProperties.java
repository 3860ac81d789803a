package com.pribelio.requestconverter.utils;

import java.lang.reflect.Method;

/**
 * Reflection wrapper around android.os.SystemProperties.
 */
public class SystemProperties {
    private static final String TAG = "SystemProperties";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    public static final int PROP_VALUE_MAX = 91;
    public static final int PROP_NAME_MAX = Integer.MAX_VALUE;

    /**
     * Gets the system property referenced by the specified key.
     * @param key the key of the system property.
     */
    public static String get(String key) {
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. The methods are static, so the receiver passed to invoke is ignored.
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method get = clazz.getMethod("get", new Class[] {String.class});
            return (String) get.invoke(clazz, key);
        } catch (Exception e) {
            // Returns null when the lookup fails.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the system property referenced by the specified key.
     * @param key the key of the system property.
     * @param defaultValue the default value of the system property.
     */
    public static String get(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method get = clazz.getMethod("get", new Class[] {String.class, String.class});
            // "" is passed instead of defaultValue so that an empty property and a failed lookup
            // both end in defaultValue below.
            value = (String) (get.invoke(clazz, key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null || value.isEmpty()) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Gets the system property referenced by the specified key.
     * @param key the key of the system property.
     * @param defaultValue the default value of the system property.
     */
    public static int getInt(String key, int defaultValue) {
        int value = defaultValue;
        try {
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getInt = clazz.getMethod("getInt", new Class[]{String.class, int.class});
            getInt.setAccessible(true);
            // On any reflection failure, defaultValue is returned unchanged.
            value = (int)getInt.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gets the system property referenced by the specified key.
     * @param key the key of the system property.
     * @param defaultValue the default value of the system property.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method get = clazz.getMethod("getBoolean", new Class[]{String.class, boolean.class});
            get.setAccessible(true);
            value = (boolean)get.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Failures are only printed; the caller gets no signal.
     */
    public static void set(String key, String val) {
        try {
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method set = clazz.getMethod("set", new Class[] {String.class, String.class});
            set.invoke(clazz, key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
