/*
 * Gathers device facts from Build, a hidden system-properties class, secure settings and the
 * telephony service, turning every null or failure into an empty string or false. The region and
 * build checks rest on systemProperty. The config-update check joins a consent flag from
 * BaseSettingConfig with NetInfoUtil's network state.
 */
package com.heytap.statistics.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.heytap.statistics.config.BaseSettingConfig;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device facts for the upload head. Hardware ids the platform no longer gives out read as "".
 */
public class SystemInfoUtil {

    private static String systemProperty(String key, String def) {
        // android.os.SystemProperties is hidden from the public SDK, so it is reached by
        // reflection; any failure, such as the class or method not being found, returns def.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBoard() {
        return Build.BOARD == null ? "" : Build.BOARD;
    }

    public static String getBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public static String getRomVersion() {
        return Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getMultiUserId(Context context) {
        // Android gives each user a block of 100000 uids, so the division yields the user number:
        // uid 1010123 gives 10, and the owner's apps give 0.
        return Process.myUid() / 100000;
    }

    /** The region the device is set to (persist.sys.oppo.region), or the locale's country. */
    public static String getRegion(Context context) {
        // An empty property falls back to the locale's country, and uppercasing with Locale.US
        // avoids locale-specific case rules, so "in" becomes "IN".
        String region = systemProperty("persist.sys.oppo.region", "");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Reads ANDROID_ID from secure settings; a failure or a null value gives an empty
            // string.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return id == null ? "" : id;
    }

    public static String getLocalId(Context context) {
        // Returns the same value as getDeviceId.
        return getDeviceId(context);
    }

    /** The operator code (MCC+MNC) of the SIM, or "". */
    public static String getCarrier(Context context) {
        try {
            // Exceptions from the telephony service, such as a missing permission, give an empty
            // string, the same as having no SIM.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /** The operator's name and code, "name,code", or "". */
    public static String getCarrierInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getSimOperatorName();
            String code = tm.getSimOperator();
            // Only two empty parts give ""; if one part is missing its side stays blank, so name
            // "X" with no code gives "X,".
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(code)) {
                return "";
            }
            return (name == null ? "" : name) + "," + (code == null ? "" : code);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isIndiaBuild(Context context) {
        // Because getRegion falls back to the locale, a device with an empty region property and
        // the country IN also counts.
        return "IN".equals(getRegion(context));
    }

    public static boolean isOrDevice() {
        // Compares Build.BRAND with three brand names, ignoring case; a null brand matches none of
        // them.
        return "oppo".equalsIgnoreCase(Build.BRAND) || "realme".equalsIgnoreCase(Build.BRAND)
                || "oneplus".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOrCompatDevice() {
        // True when the ROM version property is non-empty; a reflection failure returns "" and so
        // false.
        return !TextUtils.isEmpty(systemProperty("ro.build.version.opporom", ""));
    }

    /** Config updates need the user's consent (CTA) and a network. */
    public static boolean isConfigUpdateAllowed(Context context) {
        // The network is checked only when the consent flag is set, since && stops at the first
        // false.
        return BaseSettingConfig.sIsCtaCheckPass && NetInfoUtil.isNetworkConnected(context);
    }
}
