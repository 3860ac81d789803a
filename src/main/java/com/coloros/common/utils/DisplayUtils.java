/*
 * Caches two device facts in static fields. initNightMode and initVibrateType must run first, or
 * isNightMode returns false and getVibrateType returns VIBRATE_TYPE_NORMAL. Values change only
 * when init runs again, while getScreenWidth reads fresh on every call.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Display facts read once when a screen opens: its width, whether night mode is on, and which
 * vibration the device offers.
 */
public final class DisplayUtils {
    /** The device has the linear motor, so the light "tick" vibration is used. */
    public static final int VIBRATE_TYPE_LINEAR_MOTOR = 1;
    public static final int VIBRATE_TYPE_NORMAL = 0;

    private static final String FEATURE_LINEAR_MOTOR = "oplus.software.vibrator_lmvibrator";

    private static boolean nightMode;
    private static int vibrateType = VIBRATE_TYPE_NORMAL;

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in pixels for the current orientation, so it changes when the screen rotates.
        return dm.widthPixels;
    }

    public static void initNightMode(Context context) {
        // The mask keeps only the night bits of uiMode, so an undefined night mode counts as day.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        nightMode = uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    public static void initVibrateType(Context context) {
        PackageManager pm = context.getPackageManager();
        // Without a package manager the normal vibration is chosen.
        vibrateType = (pm != null && pm.hasSystemFeature(FEATURE_LINEAR_MOTOR))
                ? VIBRATE_TYPE_LINEAR_MOTOR : VIBRATE_TYPE_NORMAL;
    }

    public static int getVibrateType() {
        return vibrateType;
    }
}
