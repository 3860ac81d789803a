// Stand-in for com.daltedor.lib.VFXEngineHelper, the start-up of the native particle-effect (VFX)
// engine, which no registry serves. A plain stand-in: it notes the application context.
package com.daltedor.lib;

import android.content.Context;

public final class VFXEngineHelper {
    private static Context appContext;

    private VFXEngineHelper() {
    }

    public static synchronized void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }
}
