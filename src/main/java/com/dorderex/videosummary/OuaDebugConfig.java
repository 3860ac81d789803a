/*
 * Logs a notice, then switches the native library into debug mode through a static native call.
 */
package com.dorderex.videosummary;

import android.util.Log;

public final class OuaDebugConfig {
    private static final String TAG = "oua_OuaDebugConfig";
    private static native void enableDebugNative();

    public static void enableDebug() {
        Log.i(TAG, "Ovs android enable debug");
        enableDebugNative();
    }
}
