/*
 * Keeps one process-wide context for code that has none: init stores the given context's
 * application context, or the context itself when that is null, and both getters return it, null
 * until init runs.
 */
package com.coloros.common.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Set once at start-up.
 */
public final class ContextUtil {
    private static Context appContext;

    private ContextUtil() {
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = (app != null) ? app : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }
}
