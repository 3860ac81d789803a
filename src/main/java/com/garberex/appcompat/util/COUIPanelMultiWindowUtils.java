/*
 * Answers, from the activity's current configuration, whether a bottom panel spans the full width.
 * Both tests must pass, so a 411dp-wide phone in portrait gets full width, while the same phone
 * rotated, or any screen 600dp or wider, does not.
 */
package com.garberex.appcompat.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Decides how wide a bottom panel is shown.
 */
public class COUIPanelMultiWindowUtils {
    private static final int LARGE_SCREEN_WIDTH_DP = 600;

    private COUIPanelMultiWindowUtils() {
    }

    /**
     * Whether a panel takes the activity's full width: on a narrow screen (smallest width under
     * 600dp) in portrait it does; in landscape or on a large screen it gets a set width.
     */
    public static boolean isFullWidthPanel(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp < LARGE_SCREEN_WIDTH_DP
                && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
