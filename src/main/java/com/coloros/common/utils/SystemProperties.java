/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * with one lookup per call and no caching. Every failure is printed and swallowed: getProperty
 * then returns null, while the int and boolean readers return the caller's default.
 */
package com.coloros.common.utils;

import java.lang.reflect.Method;

public class SystemProperties {

    public static String getProperty(String prop) {
        String value = null;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getMethod("get",  new Class[]{String.class});
            // The target methods are static, so invoke ignores the class object passed as the
            // receiver.
            value = (String) m.invoke(cls, new Object[] {prop});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getIntProperty(String key, int def) {
        int value  = def;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            m.setAccessible(true);
            // def is also passed to the platform method, so a missing or unparsable property
            // yields def as well.
            value  = (int) m.invoke(cls, new Object[]{key, def});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getBooleanProperty(String key, boolean def) {
        boolean value = def;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getMethod("getBoolean",  new Class[]{String.class, Boolean.TYPE});
            m.setAccessible(true);
            value = (boolean) m.invoke(cls, new Object[] {key, def});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
