/*
 * Computes device, region and preference facts once in initialize and keeps them in static fields
 * that the simple getters return. initialize must run first: it stores the context that
 * setIsUseNetworkRemind later uses and derives the network flags from package manager features and
 * a shared preference. Country, ROM version and Android version are read lazily from system
 * properties through SystemProperties and cached once they are non-empty. Locale helpers read the
 * JVM default locale on every call.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

public class SystemUtils {
    private static final String TAG = "SystemUtils";
    private static final String BUILD_MODEL_REALME = "realme";
    private static final String ANDROID_VERSION_TAG = "ro.build.version.release";
    private static final String OPPO_ROM_TAG = "ro.build.version.opporom";
    private static final String REGION_TAG = "persist.sys.oppo.region";

    private static final String CMCC_VERSION_NAME = "oppo.videoeditor.cmcc";
    private static final String FLAVOR_NAME_EU = "eu";

    private static final String LANGUAGE_CHINESE = "zh";
    private static final String LANGUAGE_CHINESE_TRAD = "zh_tw";
    private static final String LANGUAGE_CHINESE_SIMP = "zh_cn";

    private static final String COUNTRY_CHINA = "CN";
    private static Context sContext;

    private static boolean sIsCMCC;
    private static boolean sIsWestEurp;

    private static boolean sRuntimePermissionAlertSupport;
    private static boolean sIsCN;
    private static boolean sIsRealme;
    private static boolean sIsEuFlavor;

    public static final int HASH_CODE_MAGIC = 31;

    private static boolean sSwitcherNetworkRemind;
    private static boolean sIsUseNetworkRemind;
    private static boolean sNetworkEnable;
    private static String sCountry;
    private static String sColorVersion;
    private static String sAppVersion;
    private static String sAndroidVersion;

    public static final String PREF_USE_NETWORK_REMIND = "pref_use_network_remind";
    private static final String IS_PERMISSION_NOT_REMIND_AGAIN = "is_permission_not_remind_again";

    private static boolean sIsMTKPlatform;

    private static String sPlatformMessage;

    /**
     * Each flag is recomputed on every call, and the result depends on the preference value at
     * that moment.
     */
    public static void initialize(Context context) {
        sContext = context;
        PackageManager pm = context.getPackageManager();
        // true exactly when the first queried system feature is missing from the package manager.
        sIsCN = !pm.hasSystemFeature("oppo.version.exp");
        sIsCMCC = pm.hasSystemFeature(CMCC_VERSION_NAME);
        sRuntimePermissionAlertSupport = pm.hasSystemFeature("oppo.runtime.permission.alert.support");
        // Network reminding applies only when the device is CN, not CMCC, and lacks runtime
        // permission alert support.
        sSwitcherNetworkRemind = !sIsCMCC && sIsCN && !sRuntimePermissionAlertSupport;
        // Example: a CN, non-CMCC device without alert support and with the preference unset reads
        // the default true, so sNetworkEnable is false. When the reminder does not apply,
        // sNetworkEnable is always true.
        sNetworkEnable = !sSwitcherNetworkRemind || !SystemUtils.getBooleanPref(context,
                SystemUtils.PREF_USE_NETWORK_REMIND, sIsCN);
        // The same preference is read here with default true, not sIsCN, so on a non-CN device
        // this flag and the check above can see different defaults.
        sIsUseNetworkRemind = SystemUtils.getBooleanPref(context, PREF_USE_NETWORK_REMIND,
                true);

        sPlatformMessage = SystemProperties.get("ro.board.platform");
        // The two-argument get returns the given "" when the property is missing or empty, so
        // equalsIgnoreCase is never called on null.
        sIsWestEurp = SystemProperties.get("ro.oppo.regionmark", "").equalsIgnoreCase("EUEX");

        sIsMTKPlatform = pm.hasSystemFeature("oppo.hw.manufacturer.mtk");

        sIsEuFlavor = false;

        sIsRealme = BUILD_MODEL_REALME.equalsIgnoreCase(SystemProperties.get("ro.product.brand.sub"));

        Debugger.d(TAG, "initialize sIsUseNetworkRemind = " + sIsUseNetworkRemind);
    }

    // ------- Get and set values from SharedPreference -------
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The result is the stored value, or defaultValue when the key is absent.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        boolean value = false;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (Exception e) {

        }
        return value;
    }
    // ------- The end of get and set values from SharedPreference -------

    public static boolean isRealme() {
        return sIsRealme;
    }

    public static boolean isEuFlavor() {
        return sIsEuFlavor;
    }

    public static boolean isCN() {
        return sIsCN;
    }

    public static boolean isNetworkEnable() {
        // Always return true in the non-domestic(outside China) ROM.
        return sNetworkEnable || !isCN();
    }

    public static boolean isRuntimePermissionAlertSupport() {
        return sRuntimePermissionAlertSupport;
    }

    public static boolean isUseNetworkRemind() {
        return sIsUseNetworkRemind;
    }

    public static boolean isMTKPlatform() {
        return sIsMTKPlatform;
    }

    public static boolean isWestEuropeVersion() {
        return sIsWestEurp;
    }

    public static void setIsUseNetworkRemind(boolean isRemind) {
        // apply() updates the in-memory preferences at once, so the re-read just below sees the
        // new value. This needs the context saved by initialize.
        setBooleanPref(sContext, PREF_USE_NETWORK_REMIND, isRemind);
        sIsUseNetworkRemind = isRemind;
        sNetworkEnable = !sSwitcherNetworkRemind || !SystemUtils.getBooleanPref(sContext,
                SystemUtils.PREF_USE_NETWORK_REMIND, sIsCN);
    }

    public static String getCurrentPlatformMessage() {
        return sPlatformMessage;
    }

    public static boolean isPermissionNotRemindAgain(Context context) {
        return SystemUtils.getBooleanPref(context, IS_PERMISSION_NOT_REMIND_AGAIN, false);
    }

    public static String getCountry() {
        // Cached only once the property is non-empty; while it stays empty, the property is read
        // again on every call.
        if (TextUtils.isEmpty(sCountry)) {
            sCountry = SystemProperties.get(REGION_TAG);
        }
        return sCountry;
    }

    /**
     * Forces a fresh read even when a country value is already cached.
     */
    public static void updateCountry() {
        sCountry = SystemProperties.get(REGION_TAG);
    }

    public static String getLang() {
        // Locale.toString joins language and country, for example "zh_CN"; the Chinese locale is
        // only a guard for a null default.
        Locale default_locale = Locale.getDefault();
        if (default_locale == null) {
            default_locale = Locale.SIMPLIFIED_CHINESE;
        }
        return default_locale.toString();
    }

    public static String getAppVersion() {
        // Always fills the cache with this fixed version string the first time it is called.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = "1.0.5";
        }
        return sAppVersion;
    }

    public static String getColorVersion() {
        if (TextUtils.isEmpty(sColorVersion)) {
            sColorVersion = SystemProperties.get(OPPO_ROM_TAG);
        }
        return sColorVersion;
    }

    public static String getAndroidVersion() {
        if (TextUtils.isEmpty(sAndroidVersion)) {
            sAndroidVersion = SystemProperties.get(ANDROID_VERSION_TAG);
        }
        return sAndroidVersion;
    }

    public static void setIsPermissionNotRemindAgain(Context context, boolean enable) {
        SystemUtils.setBooleanPref(context, IS_PERMISSION_NOT_REMIND_AGAIN, enable);
    }

    public static boolean isCurrentLanguageChinese() {
        // getLanguage returns only the language part, so any Chinese locale matches as "zh"
        // whatever its region.
        String language = Locale.getDefault().getLanguage();
        return LANGUAGE_CHINESE.equalsIgnoreCase(language)
                || LANGUAGE_CHINESE_TRAD.equalsIgnoreCase(language)
                || LANGUAGE_CHINESE_SIMP.equalsIgnoreCase(language);
    }

    public static boolean isCurrentCountryCN() {
        Locale locale = Locale.getDefault();
        // Compares only the country part of the default locale, ignoring case.
        return locale != null && COUNTRY_CHINA.equalsIgnoreCase(locale.getCountry());
    }
}
