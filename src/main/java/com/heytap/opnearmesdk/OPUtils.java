/*
 * Reports whether the user center app is installed and enabled by looking up a package name
 * produced by XORUtils.encrypt.
 */
package com.heytap.opnearmesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.platform.usercenter.tools.algorithm.XORUtils;

public class OPUtils {
    private static int cachedValue = -1;

    public static boolean isUserCenterInstalled(Context context) {
        return isPackageEnabled(context, XORUtils.encrypt("", 8));
    }

    /**
     * A package that is not found gives false; an installed package gives its enabled flag, so a
     * disabled app also counts as absent.
     */
    private static boolean isPackageEnabled(Context context, String packageName) {
        boolean rtnVal = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            if (packageInfo != null) {
                rtnVal = packageInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return rtnVal;

    }
}
