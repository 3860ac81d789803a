/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties static methods
 * through ReflectionCache, so the class and each method are resolved once and then reused. Any
 * failure in lookup, invocation or casting is logged and swallowed.
 */
package com.heytap.statistics.reflect.util;

import com.heytap.statistics.reflect.ReflectionCache;
import com.heytap.statistics.util.LogUtil;

public class SystemPropertiesReflect {
    public static boolean getBoolean(String key, boolean def) {
        // On any exception this returns false, not def.
        boolean ret = false;
        try {
            Class systemProperties = ReflectionCache.getInstance().forName("android.os.SystemProperties");
            // invoke receives null as the target because getBoolean is static. The Boolean result
            // is unboxed into ret.
            ret = (Boolean) ReflectionCache.getInstance().getMethod(systemProperties, "getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            LogUtil.logError("SystemPropertiesReflect", e);
        }
        return ret;
    }

    public static String getWithDefault(String prop, String def) {
        // On failure this returns null rather than def.
        String ret = null;
        try {
            Class systemProperties = ReflectionCache.getInstance().forName("android.os.SystemProperties");
            ret = (String) ReflectionCache.getInstance().getMethod(systemProperties, "get", String.class, String.class).invoke(null, prop, def);
        } catch (Exception e) {
            LogUtil.logError("SystemPropertiesReflect", e);
        }
        return ret;
    }

    public static String get(String prop) {
        String ret = null;
        try {
            Class systemProperties = ReflectionCache.getInstance().forName("android.os.SystemProperties");
            // Uses the one-argument get overload, which has a different cache key from the
            // two-argument one above. On failure this returns null.
            ret = (String) ReflectionCache.getInstance().getMethod(systemProperties, "get", String.class).invoke(null, prop);
        } catch (Exception e) {
            LogUtil.logError("SystemPropertiesReflect", e);
        }
        return ret;
    }
}
