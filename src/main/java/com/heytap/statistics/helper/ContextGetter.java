/*
 * Supplies a process-wide application context. It uses one set by setContext if present; otherwise
 * it fetches the current Application through a reflective call on
 * ActivityThread.currentApplication. Any failure yields null, so the lookup is tried again on the
 * next call.
 */
package com.heytap.statistics.helper;

import android.app.Application;
import android.content.Context;

import com.heytap.statistics.reflect.ReflectionCache;

public class ContextGetter {
    private static Context appContext;

    public static Context getContext() {
        if (appContext == null) {
            synchronized (ContextGetter.class) {
                if (appContext == null) {
                    appContext = fetchApplicationContext();
                }
            }
        }
        return appContext;
    }

    /**
     * Only the first non-null context is stored, and later calls are ignored.
     */
    public static void setContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Any exception from the reflective lookup, including a null application, becomes a null
     * result.
     */
    private static Context fetchApplicationContext() {
        try {
            return getCurrentApplication().getApplicationContext();
        } catch (Exception e) {
            return null;
        }
    }

    private static Application getCurrentApplication() throws Exception {
        return (Application) ReflectionCache.getInstance().getMethod(ReflectionCache.getInstance().forName("android.app.ActivityThread", Boolean.valueOf(false)), "currentApplication").invoke(null, (Object[]) null);
    }
}
