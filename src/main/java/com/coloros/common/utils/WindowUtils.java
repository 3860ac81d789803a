/*
 * Finds the height of the top system bar, either from the window's real insets or from the
 * platform's status_bar_height dimension. The insets are used where available, and the dimension
 * is the fallback.
 */
package com.coloros.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Heights of the system bars, for placing content below the status bar.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        // The dimension is looked up by name in the framework package. When it is missing, the id
        // is 0 and the height returned is 0.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /** The top system inset of the activity's window, or the status bar height before it is laid out. */
    public static int getTopInset(Context context) {
        // getRootWindowInsets exists from API 23. Older devices and contexts that aren't
        // activities use the resource height.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            // Insets are null until the decor view is attached, so a call made early in onCreate
            // falls back to the resource height.
            if (insets != null) {
                return insets.getSystemWindowInsetTop();
            }
        }
        return getStatusBarHeight(context);
    }
}
