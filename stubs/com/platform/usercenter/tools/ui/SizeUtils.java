// Stand-in for the account SDK's size helper (com.platform.usercenter.tools.ui.SizeUtils, the phone maker's
// account SDK, not served by any registry).
package com.platform.usercenter.tools.ui;

import android.content.res.Resources;

public class SizeUtils {
    /** Density-independent pixels to pixels on this display, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
