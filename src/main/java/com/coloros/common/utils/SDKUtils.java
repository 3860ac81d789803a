/*
 * Reports whether the device runs Android 7.0 Nougat, API level 24, or later.
 */
package com.coloros.common.utils;

import android.os.Build;

public class SDKUtils {

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
