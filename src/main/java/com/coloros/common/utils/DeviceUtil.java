/*
 * Small device queries: the device name is the build display id from SystemUtils, and gallery
 * presence is checked through the PackageManager of the app's global context.
 */
package com.coloros.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceUtil {

    private static String sCacheDeviceName = "";

    public static String getDeviceName() {
        return SystemUtils.getBuildDisplayId();
    }

    public static boolean isGalleryInstalled() {
        boolean bInstalled = false;
        AppUtil appUtil = AppUtil.getInstance();
        PackageManager pm = appUtil.getAppGlobal().getContext().getPackageManager();
        // With no PackageManager the gallery is reported as absent.
        if (pm == null) {
            return false;
        }
        try {
            ApplicationInfo in =
                pm.getApplicationInfo("com.coloros.gallery3d",
                    PackageManager.GET_META_DATA);
            if (in != null) {
                bInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            bInstalled = false;
        }
        return bInstalled;
    }
}
