/*
 * Reads the version name and the debuggable flag once per process and caches both in static
 * fields. Later calls skip the package manager lookup and ignore the context they are given.
 */
package com.heytap.browser.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

class AppUtils {
    private static final String TEST = "test";

    private static String sVersionName;

    /** 当前应用程序版本号 */
    static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                sVersionName = packageInfo.versionName;
            }
        } catch (Throwable e) {
            // 故意忽略
        }
        // The fallback is cached too, so after a failed lookup every later call returns "1.0.0"
        // without retrying.
        if (TextUtils.isEmpty(sVersionName)) {
            sVersionName = "1.0.0";
        }
        return sVersionName;
    }

    /**
     * 判定是否是测试版本
     */
    static boolean isTestVersion(Context context) {
        // Case-sensitive substring match: "2.1.0test" counts as a test version, "2.1.0-Test" does
        // not.
        return getVersionName(context).contains(TEST);
    }

    // -1: 未判定, 0: 不可调试, 1: 可调试
    private static int sDebugable = -1;

    static boolean isAppDebuggable(Context context) {
        if (sDebugable == -1) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // A missing ApplicationInfo counts as not debuggable. Whatever the first call decides
            // stays fixed for the process.
            sDebugable = ((applicationInfo == null) || ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)) ? 0
                    : 1;
        }

        return sDebugable != 0;
    }
}
