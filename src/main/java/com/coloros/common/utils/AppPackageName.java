/*
 * Chooses package names between two candidates, picking the first one only when it exists on the
 * device as a system app. The camera name is resolved once at class load through the application
 * held by AppUtil.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * App主要模块的包名
 */
public class AppPackageName {
    private static final String TAG = "AppPackageName";

    /**
     * Needs AppUtil.setAppGlobal to have been called before this class is first used, because
     * getAppGlobal() returns null until then.
     */
    public static final String cameraPackageName = getCameraPackageName(
            AppUtil.getInstance().getAppGlobal().getApplication());

    public static String getUserCenterPackageName(Context context) {
        if (isPackageInstalled(context , "com.oplus.vip")) {
            return "com.oplus.vip";
        } else {
            return "com.oppo.usercenter";
        }
    }

    private static String getCameraPackageName(Context context) {
        if (isPackageInstalled(context, "com.oplus.camera")) {
            return "com.oplus.camera";
        } else {
            return "com.oppo.camera";
        }
    }

    /**
     * Returns true only when the package is found and its ApplicationInfo has FLAG_SYSTEM set; a
     * package that is not found throws, is logged, and gives false.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null && info.applicationInfo != null) {
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        } catch (Exception e){
            Debugger.logErrorWithThrowable(TAG, "isPackageExist, " + pkgName + " not exist!", e);
        }
        return false;
    }
}
