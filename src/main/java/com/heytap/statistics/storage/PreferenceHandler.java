/*
 * Gives typed getters and setters over four SharedPreferences files per package, all obtained from
 * SharePreManager. The config file backs the generic key/value methods. The settings file holds
 * identity values such as ssoid, regid, app code, channel and open id. The func file holds runtime
 * state such as page-visit timing, the current activity, the session id and the device uid. The
 * ratio file holds sampling rates. Each file name is a fixed prefix plus the package name of the
 * given context, or of ContextGetter's context when that is null.
 */
package com.heytap.statistics.storage;

import android.content.Context;
import android.util.Base64;

import com.heytap.statistics.helper.ContextGetter;
import com.heytap.statistics.util.AESUtil;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * the sharedpreferences manager for package
 *
 */

public class PreferenceHandler {

    private static SharePreManager.SharePreEntity getConfigEntity(Context context) {
        return SharePreManager.getInstance(context).getEntity("nearme_config_" + getContextOrDefault(context).getPackageName());
    }

    private static SharePreManager.SharePreEntity getSettingEntity(Context context) {
        return SharePreManager.getInstance(context).getEntity("nearme_setting_" + getContextOrDefault(context).getPackageName());
    }

    private static SharePreManager.SharePreEntity getFuncEntity(Context context) {
        return SharePreManager.getInstance(context).getEntity("nearme_func_" + getContextOrDefault(context).getPackageName());
    }

    /**
     * A null context falls back to ContextGetter's context. A null from there too would throw at
     * getPackageName in the callers.
     */
    private static Context getContextOrDefault(Context context) {
        Context resolvedContext = context;
        if (resolvedContext == null) {
            resolvedContext = ContextGetter.getContext();
        }
        return resolvedContext;
    }

    /**
     * When nothing is stored, the current time is written and also returned, so a caller measuring
     * time since the last upload starts from about zero. The returned value and the stored value
     * come from two separate clock reads.
     */
    public static long getDataUploadTime(Context context) {
        long lastUploadTime = getFuncEntity(context).getLong("data.upload.time", 0L);
        if (lastUploadTime == 0) {
            lastUploadTime = System.currentTimeMillis();
            updateDataUploadTime(context);
        }
        return lastUploadTime;
    }

    public static void updateDataUploadTime(Context context) {
        getFuncEntity(context).putLong("data.upload.time", System.currentTimeMillis());
    }

    public static String getPagevisitRoutes(Context context) {
        return getFuncEntity(context).getString("pagevisit.routes", "");
    }

    public static void setPagevisitRoutes(Context context, String pagevisitRoutes) {
        getFuncEntity(context).putString("pagevisit.routes", pagevisitRoutes);
    }

    /**
     * -1 is the sentinel for never recorded; the same holds for getActivityEndTime.
     */
    public static long getActivityStartTime(Context context) {
        return getFuncEntity(context).getLong("activity.start.time", -1L);
    }

    public static void setActivityStartTime(Context context, long time) {
        getFuncEntity(context).putLong("activity.start.time", time);
    }

    public static long getActivityEndTime(Context context) {
        return getFuncEntity(context).getLong("activity.end.time", -1L);
    }

    public static void setActivityEndTime(Context context, long time) {
        getFuncEntity(context).putLong("activity.end.time", time);
    }

    public static String getCurrentActivity(Context context) {
        return getFuncEntity(context).getString("current.activity", "");
    }

    public static void setCurrentActivity(Context context, String currentActivity) {
        getFuncEntity(context).putString("current.activity", currentActivity);
    }

    public static int getPagevisitDuration(Context context) {
        return getFuncEntity(context).getInt("pagevisit.duration", 0);
    }

    public static void setPagevisitDuration(Context context, int duration) {
        getFuncEntity(context).putInt("pagevisit.duration", duration);
    }

    public static void setPagevisitStartTime(Context context, long time) {
        getFuncEntity(context).putLong("pagevisit.start.time", time);
    }

    public static long getPagevisitStartTime(Context context) {
        return getFuncEntity(context).getLong("pagevisit.start.time", 0L);
    }

    public static String getSsoid(Context context) {
        // The string "0" is returned when no ssoid is stored; getRegid uses the same default.
        return getSettingEntity(context).getString("ssoid", "0");
    }

    public static String getRegid(Context context) {
        return getSettingEntity(context).getString("regid", "0");
    }

    public static boolean isRegidChange(Context context) {
        return getSettingEntity(context).getBoolean("is_regid_change", false);
    }

    public static void setRegidChange(Context context, boolean isChanged) {
        getSettingEntity(context).putBoolean("is_regid_change", isChanged);
    }

    public static int getAppCode(Context context) {
        // Integer.MAX_VALUE is returned when unset, which matches the app_id column default in the
        // database tables.
        return getSettingEntity(context).getInt("app_code", Integer.MAX_VALUE);
    }

    public static void setInnerSessionId(Context context, String innerSessionId) {
        getFuncEntity(context).putString("inner_session_id", innerSessionId);
    }

    public static String getInnerSessionId(Context context) {
        return getFuncEntity(context).getString("inner_session_id", "");
    }

    public static void setDeviceUid(Context context, String deviceUid) {
        // The same constant string serves as both the AESUtil key argument and the preference key.
        // The CFB ciphertext is Base64-encoded before storing. A null deviceUid throws
        // NullPointerException at getBytes.
        AESUtil aes = new AESUtil("ZGV2aWNlX3VpZA==");
        byte[] encryptBytes = aes.encryptCfb(deviceUid.getBytes());
        byte[] encodeBytes = Base64.encode(encryptBytes, Base64.DEFAULT);
        String encodeStr = new String(encodeBytes);
        getFuncEntity(context).putString("ZGV2aWNlX3VpZA==", encodeStr);
    }

    public static String getDeviceUid(Context context) {
        String encryptStr = getFuncEntity(context).getString("ZGV2aWNlX3VpZA==", "");
        String deviceUid;
        AESUtil aes = new AESUtil("ZGV2aWNlX3VpZA==");
        // When decryption yields null or empty, the plain "device_uid" entry in the same file is
        // used instead.
        deviceUid = aes.decryptCfb(encryptStr);
        if (deviceUid == null || deviceUid.isEmpty()) {
            deviceUid = getFuncEntity(context).getString("device_uid", "");
        }
        return deviceUid;
    }

    public static void setChannel(Context context, String channel) {
        getSettingEntity(context).putString("channel", channel);
    }

    public static String getChannel(Context context) {
        return getSettingEntity(context).getString("channel", "_channel_default");
    }

    public static void setOpenId(Context context, String openId) {
        getSettingEntity(context).putString("open_id", openId);
    }

    public static String getOpenId(Context context) {
        return getSettingEntity(context).getString("open_id", "");
    }

    /**
     * The generic accessors below read and write arbitrary keys in the config file, separate from
     * the named settings and func entries.
     */
    public static void putLong(Context context, String key, long value) {
        getConfigEntity(context).putLong(key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getConfigEntity(context).getLong(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getConfigEntity(context).putInt(key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getConfigEntity(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getConfigEntity(context).putString(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getConfigEntity(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        getConfigEntity(context).putBoolean(key, value);
    }

    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getConfigEntity(context).getBoolean(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        getConfigEntity(context).putStringSet(key, value);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        Set<String> result;
        try {
            // SharedPreferences throws ClassCastException when the key holds a non-set value. That
            // case, and any other exception, returns a new empty HashSet rather than defaultValue.
            result = getConfigEntity(context).getStringSet(key, defaultValue);
        } catch (Exception ignore) {
            result = new HashSet<>();
        }
        return result;
    }

    public static boolean shouldSample(Context context) {
        SecureRandom random = new SecureRandom();
        int sampleRatio = getSampleRatio(context, "time_sample_ratio", 50);
        // nextInt(100) + 1 is uniform over 1..100, so the result is true with probability
        // ratio/100. For example, the default 50 samples half the calls, 0 or less never samples,
        // and 100 or more always samples.
        return random.nextInt(100) + 1 <= sampleRatio;
    }

    public static int getSampleRatio(Context context, String key, int defaultValue) {
        return getRatioEntity(context).getInt(key, defaultValue);
    }

    private static SharePreManager.SharePreEntity getRatioEntity(Context context) {
        return SharePreManager.getInstance(context).getEntity("nearme_ratio_config_" + getContextOrDefault(context).getPackageName());
    }

}
