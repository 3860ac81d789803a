// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    /** The services app. */
    public static final String MSP_APP_PACKAGE = "com.heytap.htms";

    private static int sVersionCode = -2;
    private static String sVersionName;

    /** The installed services app's version code, or -1 when it is not installed. */
    public static synchronized int getMspAppVersionCode(Context context) {
        if (sVersionCode == -2) {
            PackageInfo info = packageInfo(context);
            sVersionCode = info != null ? info.versionCode : -1;
        }
        return sVersionCode;
    }

    public static synchronized String getMspAppVersionName(Context context) {
        if (sVersionName == null) {
            PackageInfo info = packageInfo(context);
            sVersionName = info != null ? info.versionName : "";
        }
        return sVersionName;
    }

    public static synchronized void resetAppVersionCode() {
        sVersionCode = -2;
    }

    public static synchronized void resetAppVersionName() {
        sVersionName = null;
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(MSP_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
