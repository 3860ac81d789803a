/*
 * Looks up, through reflection, TelephonyManager methods that take a subscription id and return
 * the SIM or network operator code, then calls them for that id. Each Method is found once and
 * cached in a static field behind double-checked locking. A failed lookup leaves the field null,
 * so the search runs again on the next call. invokeMethod returns null when the target or method
 * is null, when the call throws, or when the method itself returns null.
 */
package com.heytap.statistics.util;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class TelePhoneUtil {
    private static final String TAG = "TelePhoneUtil";
    private static Method sNetworkOperatorMethod;
    private static Method sSimOperatorMethod;

    private TelePhoneUtil() {
    }

    /**
     * Boxes subId into an Integer so it can be passed through the varargs invoke to the single int
     * parameter the lookup asked for.
     */
    static String getSimOperator(TelephonyManager telephonyManager, int subId) {
        return invokeMethod(telephonyManager, getSimOperatorMethod(), Integer.valueOf(subId));
    }

    static String getNetworkOperator(TelephonyManager telephonyManager, int subId) {
        return invokeMethod(telephonyManager, getNetworkOperatorMethod(), Integer.valueOf(subId));
    }

    private static Method getSimOperatorMethod() {
        if (sSimOperatorMethod == null) {
            synchronized (TelePhoneUtil.class) {
                if (sSimOperatorMethod == null) {
                    // Integer.TYPE is the primitive int class, so this matches a method declared
                    // with an int parameter, not an Integer one.
                    sSimOperatorMethod = findMethod(TelephonyManager.class, "getSimOperatorNumericForPhone", Integer.TYPE);
                }
            }
        }
        return sSimOperatorMethod;
    }

    private static Method getNetworkOperatorMethod() {
        if (sNetworkOperatorMethod == null) {
            synchronized (TelePhoneUtil.class) {
                if (sNetworkOperatorMethod == null) {
                    sNetworkOperatorMethod = findMethod(TelephonyManager.class, "getNetworkOperatorForPhone", Integer.TYPE);
                }
            }
        }
        return sNetworkOperatorMethod;
    }

    /**
     * getMethod finds only public methods, inherited ones included; any exception, such as
     * NoSuchMethodException, is logged and turns into a null result.
     */
    private static Method findMethod(Class<?> telephonyManagerClass, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = telephonyManagerClass.getMethod(name, parameterTypes);
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "No such method");
        }
        return method;
    }

    private static String invokeMethod(Object target, Method method, Object... args) {
        if ((target == null || method == null)) {
            return null;
        }
        try {
            Object result = method.invoke(target, args);
            if (result != null) {
                // A non-String result makes this cast throw ClassCastException, which the catch
                // below turns into null.
                return (String) result;
            }

        } catch (Exception e) {
            LogUtil.logDebug(TAG, "invokeMethod fail");
        }
        return null;
    }
}
