/*
 * Reads the app's version name and debuggable flag, and caches both in static fields for the
 * logging setup. Each cache is filled on first use from whichever context is passed. Later calls
 * return the cached value whatever context they get.
 */
package com.heytap.kernel.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

class AppUtils {
    private static final String TEST = "test";

    private static String sVersionName;
    /**
     * -1 means not yet read, 0 means not debuggable and 1 means debuggable.
     */
    private static int sDebugable = -1;

    static String getVersionName(Context appContext) {
        // A cached non-empty name skips the package manager lookup.
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        try {
            PackageInfo appInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (appInfo != null) {
                sVersionName = appInfo.versionName;
            }
        } catch (Throwable ignored) {
        }
        // A failed lookup or an empty name falls back to "1.0.0", so callers never get null or
        // empty.
        if (TextUtils.isEmpty(sVersionName)) {
            sVersionName = "1.0.0";
        }
        return sVersionName;
    }

    static boolean isTestVersion(Context context) {
        String versionName = getVersionName(context);
        // Case-sensitive substring test: for example "2.3.1-test" counts as a test version, but
        // "2.3.1-TEST" does not.
        return versionName.contains(TEST);
    }

    static boolean isAppDebuggable(Context context) {
        if (sDebugable == -1) {
            ApplicationInfo info = context.getApplicationInfo();
            // The debuggable flag from the manifest decides the cached 1 or 0. A null
            // ApplicationInfo counts as not debuggable.
            sDebugable = (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? 1 : 0;
        }
        return sDebugable != 0;
    }
}
