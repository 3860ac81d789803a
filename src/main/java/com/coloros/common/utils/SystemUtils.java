/*
 * Collects device, brand, region and locale facts from system properties, package-manager features
 * and the default shared preferences into static fields, and stores a few user choices there.
 * initialize must run first: it keeps the context that the helpers without a Context parameter
 * use, reads the feature flags once and derives the network-remind state from them. Most string
 * getters read a system property on first use and keep it, reading again only while the kept value
 * is empty. Oversea decisions combine isOverseaDefault, stored switches, and the current
 * environment when compatible mode is on.
 */
package com.coloros.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.environment.EnvironmentManager;

import java.util.List;
import java.util.Locale;

public class SystemUtils {
    /**
     * Context passed to initialize and kept for the process; isIndia, the oversea switches,
     * getBuuid, getVersionName and the gallery check use it, so calling them before initialize
     * leaves them a null context.
     */
    private static Context appContext;

    private static boolean networkRemind;
    private static String operator;
    private static String brand;
    private static String brandSub;

    /**
     * Set only in initialize: true when the video-editor feature is absent, the region is oversea
     * and no alert-support feature exists; setNetworkRemind reuses it without recomputing it.
     */
    private static boolean remindCandidate;
    private static boolean remindPending;
    private static boolean overseaRegion;
    private static boolean hasVideoEditorCmcc;
    private static boolean hasAlertSupport;

    public static void initialize(Context context) {
        appContext = context;
        final PackageManager pm = context.getPackageManager();

        // overseaRegion must be set before remindCandidate and remindPending below, which both
        // read it.
        overseaRegion = isOverseaDefault();
        hasVideoEditorCmcc = pm.hasSystemFeature("oppo.videoeditor.cmcc");
        // The ternary reduces to "either feature present": if the first name is absent it tests
        // the second, otherwise it returns the first one's true result. The manufacturer and
        // multi-app flags below use the same form.
        hasAlertSupport = !pm.hasSystemFeature("oppo.runtime.permission.alert.support") ?
                pm.hasSystemFeature("oplus.runtime.permission.alert.support") :
                pm.hasSystemFeature("oppo.runtime.permission.alert.support");
        remindCandidate = !hasVideoEditorCmcc && overseaRegion && !hasAlertSupport;
        // remindCandidate already requires overseaRegion to be true, so the default here is true
        // whenever it matters; remindPending therefore ends up true only when the preference is
        // stored as false.
        remindPending = remindCandidate && !getPreferenceBoolean(context, "pref_use_network_remind", overseaRegion);
        // Same key with a default of true, so with nothing stored networkRemind is true while
        // remindPending stays false.
        networkRemind = getPreferenceBoolean(context, "pref_use_network_remind", true);
        boardPlatform = SystemProperties.getProperty("ro.board.platform");
        String regionMark = getRegionMark();
        // With no region mark, isEuropeRegion keeps its previous value (false on first run); the
        // match ignores case.
        if (regionMark != null) {
            isEuropeRegion = regionMark.equalsIgnoreCase("EUEX");
        }
        hasMtkManufacturer = !pm.hasSystemFeature("oppo.hw.manufacturer.mtk") ?
                pm.hasSystemFeature("oplus.software.hw.manufacturer.mtk") :
                pm.hasSystemFeature("oppo.hw.manufacturer.mtk");
        jumpAllowed = false;
        // Compares the sub-brand property with a fixed name, ignoring case; a null property gives
        // false because the literal is the receiver.
        isRealme = "realme".equalsIgnoreCase(SystemProperties.getProperty("ro.product.brand.sub"));
        // Captured once at startup; isGuideSupported returns its inverse.
        isMonkey = ActivityManager.isUserAMonkey();
        hasMultiApp = !pm.hasSystemFeature("oppo.multiapp.support") ?
                pm.hasSystemFeature("oplus.multiapp.support") :
                pm.hasSystemFeature("oppo.multiapp.support");
    }

    public static void savePreferenceBoolean(Context context, String key, boolean v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, v);
        editor.apply();
    }

    /**
     * Any exception while reading, such as a value of another type stored under this key, yields
     * false rather than defValue.
     */
    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        boolean value = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            value = sp.getBoolean(key, defValue);
        } catch (Exception e) {

        }
        return value;
    }

    public static void savePreferenceString(Context context, String key, String v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, v);
        editor.apply();
    }

    /**
     * On an exception this returns null, not defValue, so callers test the result with
     * TextUtil.isEmpty rather than comparing it with the default.
     */
    public static String getPreferenceString(Context context, String key, String defValue) {
        String value = null;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            value = sp.getString(key, defValue);
        } catch (Exception e) {

        }
        return value;
    }

    private static boolean isRealme;// 真我
    private static boolean jumpAllowed;
    /**
     * Only initial values: isEnabled starts true, isCompatible and isSimpleMode start false.
     */
    private static boolean isCompatible;
    private static boolean isEnabled = true;
    private static boolean isSimpleMode;

    public static boolean isRealme() {
        return isRealme;
    }

    /**
     * Whether a selected template clip shows its edit hint; nothing turns it off.
     */
    private static boolean editTipTextEnabled = true;

    public static boolean isEditTipTextEnabled() {
        return editTipTextEnabled;
    }

    /**
     * Whether the editor's music track menu offers the narrator entry; nothing turns it off.
     */
    private static boolean narratorSupported = true;

    public static boolean isNarratorSupported() {
        return narratorSupported;
    }

    public static boolean isJumpAllowed() {
        return jumpAllowed;
    }

    public static boolean isCompatible() {
        return isCompatible;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static boolean isSimpleMode() {
        return isSimpleMode;
    }

    /**
     * Cases in order: when isOverseaDefault is true and an active-switch marker is stored, the
     * stored switch-to-oversea flag decides, inverted; otherwise in compatible mode environment
     * codes 0, 2 and 4 count as oversea; otherwise isOverseaDefault is returned. Since
     * isOverseaDefault returns false, outside compatible mode the result is false.
     */
    public static boolean isOverseaUser() {
        if (isOverseaDefault() && !TextUtil.isEmpty(getIntelligentUserActiveSwitch())) {
            return !isSwitchToOversea();
        } else if (isCompatible()) {// 兼容模式下按当前环境判断
            int currEnvironment = EnvironmentManager.getInstance().getSoloopEnvironment();
            return 0 == currEnvironment
                    || 2 == currEnvironment
                    || 4 == currEnvironment;
        } else {
            return isOverseaDefault();
        }
    }

    /**
     * For example outside compatible mode isOverseaUser is false, so this returns true whatever
     * remindPending holds.
     */
    public static boolean shouldRemind() {
        return remindPending || !isOverseaUser();
    }

    public static boolean isNetworkRemind() {
        return networkRemind;
    }

    public static boolean isMtkManufacturer() {
        return hasMtkManufacturer;
    }

    public static String getBoardPlatform() {
        return boardPlatform;
    }

    private static boolean hasMtkManufacturer;
    private static String boardPlatform;

    public static void setNetworkRemind(boolean remind) {
        // The value is written before remindPending is recomputed. apply() updates the in-memory
        // preferences at once, so the read below already sees remind and yields
        // remindCandidate && !remind.
        savePreferenceBoolean(appContext, "pref_use_network_remind", remind);
        networkRemind = remind;
        remindPending = remindCandidate && !getPreferenceBoolean(appContext, "pref_use_network_remind", overseaRegion);
    }

    /**
     * Defaults to false when the flag was never stored or cannot be read.
     */
    public static boolean isPermissionNotRemindAgain(Context context) {
        return getPreferenceBoolean(context, "is_permission_not_remind_again", false);
    }

    private static boolean isEuropeRegion;

    private static String region;
    private static Locale locale;

    /**
     * Filled lazily from getPersistRegion and kept once non-empty; an empty result is fetched
     * again on the next call.
     */
    public static String getRegion() {
        if (TextUtils.isEmpty(region)) {
            region = getPersistRegion();
        }

        return region;
    }

    /**
     * Caches the first entry of the default LocaleList on the first call, so getLanguage and
     * getCountry keep reporting that locale after the user changes it, unlike getLocaleName and
     * the language checks below, which read Locale.getDefault each time.
     */
    public static Locale getLocale() {
        if (locale == null) {
            locale = LocaleList.getDefault().get(0);
        }
        return locale;
    }

    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    public static String getCountry() {
        return getLocale().getCountry();
    }

    /**
     * getPersistRegion keeps its own non-empty value, so this re-copies that value rather than
     * reading the system properties again.
     */
    public static void refreshRegion() {
        region = getPersistRegion();
    }

    /**
     * Formats the live default locale as language_COUNTRY, e.g. an English US locale yields
     * "en_US"; the simplified-Chinese fallback applies only if the default is null.
     */
    public static String getLocaleName() {
        Locale locale = Locale.getDefault();

        if (locale == null) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }

        return locale.toString();
    }

    private static String versionName;

    /**
     * Looks up this package's versionName through the context kept by initialize; returns an empty
     * string when the package is not found or no PackageInfo comes back.
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            Context appContext = SystemUtils.appContext;
            PackageManager pm = appContext.getPackageManager();
            String name = "";

            try {
                PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
                if (pi != null) {
                    name = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return name;
        }

        return versionName;
    }

    private static String oplusRomVersion;

    /**
     * Tries the first property and falls back to the second when it is empty; if both are empty
     * the field stays empty and the next call reads them again. The operator, region-mark and
     * persist-region getters follow the same pattern.
     */
    public static String getOplusRomVersion() {
        if (TextUtils.isEmpty(oplusRomVersion)) {
            String oplusRom = SystemProperties.getProperty("ro.build.version.oplusrom");
            oplusRomVersion = TextUtil.isEmpty(oplusRom) ? SystemProperties.getProperty("ro.build.version.opporom") : oplusRom;
        }
        return oplusRomVersion;
    }

    private static String androidVersion;

    public static String getAndroidVersion() {
        if (TextUtils.isEmpty(androidVersion)) {
            androidVersion = SystemProperties.getProperty("ro.build.version.release");
        }
        return androidVersion;
    }

    public static void setPermissionNotRemindAgain(Context context, boolean notRemindAgain) {
        savePreferenceBoolean(context, "is_permission_not_remind_again", notRemindAgain);
    }

    /**
     * Returns false, so every default built on it here (overseaRegion, the switch-to-oversea flag,
     * the first-enter district flag) starts as not oversea.
     */
    public static boolean isOverseaDefault() {
        return false;
    }

    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        return "zh".equalsIgnoreCase(language) || "zh_tw".equalsIgnoreCase(language) || "zh_cn".equalsIgnoreCase(language);
    }

    public static boolean isFilipino() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        return "fil".equalsIgnoreCase(language);
    }

    public static boolean isChineseLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return "zh".equalsIgnoreCase(language);
    }

    /**
     * The first call that finds no stored country saves the current region, and later calls use
     * that saved value even if the region changes; an empty region is saved as empty and looked up
     * again next time.
     */
    public static boolean isIndia() {
        String country = getPreferenceString(appContext, "country_saved_at_first_use", "");
        if (TextUtil.isEmpty(country)) {
            country = getRegion();
            savePreferenceString(appContext, "country_saved_at_first_use", country);
        }
        return "IN".equalsIgnoreCase(country);
    }

    public static boolean isSwitchToOversea() {
        return getPreferenceBoolean(appContext, "intelligent_user_switch_to_oversea", isOverseaDefault());
    }

    public static void setSwitchToOversea(boolean isOversea) {
        savePreferenceBoolean(appContext, "intelligent_user_switch_to_oversea", isOversea);
    }

    /**
     * Stores a snapshot of isOverseaUser taken at call time; isFirstEnterDistrictOversea reads it
     * back.
     */
    public static void saveFirstEnterDistrict() {
        savePreferenceBoolean(appContext, "first_enter_district_is_oversea", isOverseaUser());
    }

    public static boolean isFirstEnterDistrictOversea() {
        return getPreferenceBoolean(appContext, "first_enter_district_is_oversea", isOverseaDefault());
    }

    /**
     * Only the presence of a non-empty value matters to isOverseaUser; the stored text itself is
     * never compared.
     */
    public static void saveIntelligentUserActiveSwitch() {
        savePreferenceString(appContext, "intelligent_user_active_switch", "INTELLIGENT_USER_ACTIVE_SWITCH");
    }

    public static String getIntelligentUserActiveSwitch() {
        return getPreferenceString(appContext, "intelligent_user_active_switch", "");
    }

    public static String getJsonContentType() {
        return "application/json; charset=utf-8";
    }

    public static String getOemName() {
        return "oplus";
    }

    private static String productName;

    public static String getProductName() {
        if (TextUtils.isEmpty(productName)) {
            productName = SystemProperties.getProperty("ro.product.name");
        }
        return productName;
    }

    private static String otaVersion;

    public static String getOtaVersion() {
        if (TextUtils.isEmpty(otaVersion)) {
            otaVersion = SystemProperties.getProperty("ro.build.version.ota");
        }
        return otaVersion;
    }

    private static String buildDisplayId;

    public static String getBuildDisplayId() {
        if (TextUtils.isEmpty(buildDisplayId)) {
            buildDisplayId = SystemProperties.getProperty("ro.build.display.id");
        }
        return buildDisplayId;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = SystemProperties.getProperty("ro.product.brand");
        }
        return brand;
    }

    public static String getBrandSub() {
        if (TextUtils.isEmpty(brandSub)) {
            brandSub = SystemProperties.getProperty("ro.product.brand.sub");
        }
        return brandSub;
    }

    public static String getOperator() {
        if (TextUtils.isEmpty(operator)) {
            operator = SystemProperties.getProperty("ro.vendor.oplus.operator");
            operator = TextUtil.isEmpty(operator) ? SystemProperties.getProperty("ro.oppo.operator") : operator;
        }
        return operator;
    }

    private static String regionMark;

    public static String getRegionMark() {
        if (TextUtils.isEmpty(regionMark)) {
            regionMark = SystemProperties.getProperty("ro.vendor.oplus.regionmark");
            regionMark = TextUtil.isEmpty(regionMark) ? SystemProperties.getProperty("ro.oppo.regionmark") : regionMark;
        }
        return regionMark;
    }

    private static String persistRegion;

    public static String getPersistRegion() {
        if (TextUtils.isEmpty(persistRegion)) {
            String region = SystemProperties.getProperty("persist.sys.oppo.region");
            persistRegion = TextUtil.isEmpty(region) ? SystemProperties.getProperty("persist.sys.oplus.region") : region;
        }
        return persistRegion;
    }

    private static boolean hasMultiApp;

    public static boolean hasMultiApp() {
        return hasMultiApp;
    }

    /**
     * A stored "0" is reported as empty, the same as no value; if the read fails,
     * getPreferenceString yields null and that null is returned.
     */
    public static String getBuuid() {
        String buuid = getPreferenceString(appContext, "buuid", "");
        return "0".equals(buuid) ? "" : buuid;
    }

    private static String deviceBrand;

    public static boolean isOnePlus() {
        String brand = readDeviceBrand();
        if (TextUtil.isEmpty(brand)) {
            return false;
        }
        if (brand.equalsIgnoreCase("ONEPLUS")) {
            return true;
        }
        return false;
    }

    public static boolean isRealmeBrand() {
        String brand = readDeviceBrand();
        if (TextUtil.isEmpty(brand)) {
            return false;
        }
        if (brand.equalsIgnoreCase("REALME")) {
            return true;
        }
        return false;
    }

    /**
     * Caches the product brand property, or the placeholder "NoBrand" when it is empty; the
     * placeholder is non-empty so it is never replaced, and neither brand check above matches it.
     */
    private static String readDeviceBrand() {
        if (TextUtil.isEmpty(deviceBrand)) {
            String brand = SystemProperties.getProperty("ro.product.brand");
            if (!TextUtil.isEmpty(brand)) {
                deviceBrand = brand;
            } else {
                deviceBrand = "NoBrand";
            }
        }
        return deviceBrand;
    }

    private static boolean galleryPreinstalled;
    private static boolean galleryCheckEnabled = true;
    private static boolean isMonkey;

    /**
     * Guides (the sliding and click hints) are not shown to a monkey test run.
     */
    public static boolean isGuideSupported() {
        return !isMonkey;
    }

    public static boolean checkGalleryPreinstalled() {
        galleryPreinstalled = queryGalleryPreinstalled();

        return galleryPreinstalled;
    }

    // 预装的系统图库被停用时返回 true; 一旦确认不满足便不再检查
    private static boolean queryGalleryPreinstalled() {
        boolean result = false;

        // Oversea users get false without a lookup, and so does every call after
        // galleryCheckEnabled is cleared.
        if (isOverseaUser() || !galleryCheckEnabled) {
            return false;
        }

        try {
            // GET_DISABLED_COMPONENTS lets the lookup return info for a disabled package too.
            final ApplicationInfo info = appContext.getPackageManager().getApplicationInfo("com.coloros.gallery3d", PackageManager.GET_DISABLED_COMPONENTS);

            // Only a disabled package carrying FLAG_SYSTEM gives true; for example an enabled
            // system package yields false.
            if (info == null || info.enabled || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result = false;
                galleryCheckEnabled = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            // A lookup failure, such as the package not being installed, is logged and returns
            // false but leaves galleryCheckEnabled set, so the next call tries again.
            Debugger.logError("SystemUtils", "e =" + e.getMessage());
        }

        return result;
    }

    /**
     * Falls back to "1.0.0" only when the lookup throws NameNotFoundException; unlike
     * getVersionName it uses the given context and does not need initialize.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "1.0.0";
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.logDebug("SystemUtils", e.getMessage());
        }

        return versionName;
    }

    /**
     * The context is not used; the answer comes from BaseApplication's foreground count being
     * above zero.
     */
    public static boolean hasAppLaunched(Context context) {
        return (BaseApplication.getForegroundCount() > 0);
    }

    /**
     * Returns false when the activity service or its process list is unavailable, or when no
     * process is named like this package; otherwise the first matching process counts as
     * background only when its importance equals IMPORTANCE_BACKGROUND exactly, so levels such as
     * cached or service report false.
     */
    public static boolean isRunInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = (am == null) ? null : am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        boolean isBackground = false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                isBackground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (isBackground) Debugger.logDebug("SystemUtils", "isRunBackground: is true");
                break;
            }
        }

        return isBackground;
    }
}
