/*
 * Reports whether the device runs API level 21 (Lollipop) or later.
 */
package com.coloros.common.utils;

import android.os.Build;

public class SystemBarUtil {

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
