// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {
    /** True when the phone's brand is the given one; an empty brand matches nothing. */
    public static boolean isBrand(String brand) {
        return !TextUtils.isEmpty(brand) && brand.equalsIgnoreCase(Build.BRAND);
    }

    /** True when some activity handles the action. */
    public static boolean isSupport(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
