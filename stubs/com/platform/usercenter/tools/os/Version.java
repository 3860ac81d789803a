// Stand-in for the account SDK's OS-version helper (com.platform.usercenter.tools.os.Version, the phone
// maker's account SDK, not served by any registry).
package com.platform.usercenter.tools.os;

import android.os.Build;

public class Version {
    /** True on Android 11 (R) and later. */
    public static boolean hasR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
