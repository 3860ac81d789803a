/*
 * Loads the native player library, then runs the native initializers for the library itself, the
 * audio sink and the surface wrapper before setting up display info from a context. `load` must
 * come before `initialize`, because every call there is native or depends on native setup.
 */
package com.heytap.heymedia;

import android.content.Context;
import android.util.Log;

import com.heytap.heymedia.audio.AudioSinkV21;
import com.heytap.heymedia.util.DisplayInfoUtils;
import com.heytap.heymedia.util.SurfaceWrapper;

public class HeymediaLibrary {
    public static final boolean DEBUG = false;

    public static void load() {
        try {
            System.loadLibrary("hm_android_player");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e("HeyPlayer", "Load library heymedia error: ", e);
        }
    }

    public static void release() {
        releaseInternal();
    }

    private static void releaseInternal() {

    }

    public static void initialize(Context context) {
        nativeInit();
        AudioSinkV21.nativeInit();
        SurfaceWrapper.nativeInit();
        DisplayInfoUtils.initialize(context);
    }

    public static String getGitHashcode() {
        return nativeGetGitHashcode();
    }

    private static native void nativeInit();

    private static native String nativeGetGitHashcode();
}
