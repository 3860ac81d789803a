/*
 * Keeps the application context and lazily reads the default display's pixel size, caching it for
 * the width and height getters. initialize must run first. Before that, or whenever the lookup
 * fails, getDisplaySize returns (-1, -1) without caching it, so a later call tries again.
 */
package com.heytap.heymedia.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfoUtils {
    private static Context sAppContext;

    private static volatile Size sDisplaySize;

    public static void initialize(Context ctx) {
        if (sAppContext == null) {
            // Only the first context is kept, and later calls do not replace it. nativeInit still
            // runs on every call.
            sAppContext = ctx.getApplicationContext();
        }

        nativeInit();
    }

    /**
     * 获取显示屏尺寸
     */
    public static Size getDisplaySize() {
        // The first successful lookup is published through the volatile field, so later reads skip
        // the WindowManager query.
        if (null != sDisplaySize) {
            return sDisplaySize;
        }

        Context context = sAppContext;

        if (null != context) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // Only a positive width and height are cached. A zero metric falls through to the
                // (-1, -1) result, which is not stored.
                if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                    sDisplaySize = new Size(metrics.widthPixels, metrics.heightPixels);

                    return sDisplaySize;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The failure sentinel makes getDisplayWidth and getDisplayHeight return -1.
        return new Size(-1, -1);
    }

    public static int getDisplayWidth() {
        return getDisplaySize().getWidth();
    }

    public static int getDisplayHeight() {
        return getDisplaySize().getHeight();
    }

    private static native void nativeInit();
}
