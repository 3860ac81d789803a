/*
 * Compares the running platform's SDK level with Android 7.0 (API 24).
 */
package com.pribelio.requestconverter.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public class SDKUtils {
    /** Android 7.0 (N) or later. */
    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
