/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsUtils (a renderer no registry serves):
 * engine helpers. */
package com.meicam.sdk;

import android.os.Looper;
import android.util.Log;

public class NvsUtils {
    private static final String TAG = "Meicam";

    /** The engine's objects are main-thread objects: a call from elsewhere is logged, as the engine does. */
    public static void checkFunctionInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "This function must be called in the main thread!", new Throwable());
        }
    }
}
