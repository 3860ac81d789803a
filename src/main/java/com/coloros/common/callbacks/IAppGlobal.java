package com.coloros.common.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.coloros.common.thread.ThreadPool;
import com.coloros.common.userMode.IUserMode;

/**
 * Application-wide services for common code. T lets callers get their own Application subclass
 * from getApplication() without a cast.
 */
public interface IAppGlobal<T extends Application> {
    T getApplication();

    String getMetaData(String key);

    boolean isAppInstalled(Context context, String packageName);

    long getPackageVersionCode(Context context, String packageName);

    String getAppId();

    String getAppVersion();

    String getChannelId();

    String getDeviceId();

    String getUserId();

    String getToken();

    ThreadPool getThreadPool();

    boolean isDebug();

    /** Ends the app's process. */
    void exitApplication();

    String getBaseUrl();

    String getAppKey();

    String getSessionId();

    String getRegion();

    IUserMode getUserMode();

    /** The device's APID. */
    String getApId();

    /** Clears the app's cache files. */
    void clearCache();

    /** The licence check of this version: answers whether the app is not authorized. */
    AuthorizationChecker getAuthorizationChecker();

    /** The id of the template the camera was last opened for (its intent's template info), or null. */
    String getTemplateId();

    void setTemplateId(String templateId);

    interface AuthorizationChecker {
        boolean isUnauthorized();
    }

    // What callers ask under other names, derived from the members above.

    /** The application context. */
    default Context getContext() {
        return getApplication();
    }

    default Context getAppContext() {
        return getApplication();
    }

    default Context getAndroidContext() {
        return getApplication();
    }

    /** A configuration value of the app (its manifest meta-data under key). */
    default String getConfigValue(String key) {
        return getMetaData(key);
    }

    default boolean isDebugMode() {
        return isDebug();
    }

    default boolean isApkInstalled(Activity activity, String packageName) {
        return isAppInstalled(activity, packageName);
    }

    /** The install's UUID. */
    default String getUuid() {
        return getAppId();
    }

    /** The device's OUID. */
    default String getOuid() {
        return getDeviceId();
    }

    default String getOuId() {
        return getDeviceId();
    }

    /** The device's AUID. */
    default String getAuId() {
        return getToken();
    }

    default boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Running on Android Q or later with the app targeting Q or later. */
    default boolean isTargetQ() {
        return isAndroidQOrLater()
                && getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    /**
     * Shared storage is reached through MediaStore content URIs, not file paths: Q-targeting app
     * on Q or later without legacy external storage.
     */
    default boolean isScopedStorage() {
        return isTargetQ() && !Environment.isExternalStorageLegacy();
    }

    default boolean isTargetQAndFilteredView() {
        return isScopedStorage();
    }

    default boolean useMediaStore() {
        return isScopedStorage();
    }

    default boolean useContentUri() {
        return isScopedStorage();
    }

    default boolean isUriPathEnabled() {
        return isScopedStorage();
    }

    default boolean isUriAccessRequired() {
        return isScopedStorage();
    }

    default boolean isUriAccessEnabled() {
        return isScopedStorage();
    }

    /** Media locations must be read from the original file (MediaStore.setRequireOriginal). */
    default boolean shouldRequireOriginal() {
        return isAndroidQOrLater();
    }
}
