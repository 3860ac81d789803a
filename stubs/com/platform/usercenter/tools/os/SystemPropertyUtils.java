// Stand-in for the account SDK's system-property reader (com.platform.usercenter.tools.os, the phone maker's
// account SDK, not served by any registry): reads android.os.SystemProperties.
package com.platform.usercenter.tools.os;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    /** The property's value, or def when it is unset, empty or unreadable. */
    public static String get(String key, String def) {
        if (TextUtils.isEmpty(key)) {
            return def;
        }
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return TextUtils.isEmpty(value) ? def : value;
        } catch (Throwable t) {
            return def;
        }
    }
}
