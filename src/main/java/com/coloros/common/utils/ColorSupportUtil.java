/*
 * Static helpers: a font size capped at a system text-size level, a rounded-rectangle path with a
 * clamped radius, and a snack bar with a set bottom margin.
 */
package com.coloros.common.utils;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.nearx.uikit.widget.snackbar.NearSnackBar;

/**
 * Drawing and text-size helpers in the system UI's style.
 */
public final class ColorSupportUtil {
    /** The font scales of the system's text-size levels, smallest first. */
    private static final float[] SCALE_LEVELS = {1.0f, 1.15f, 1.35f, 1.6f};

    private ColorSupportUtil() {
    }

    /**
     * The text size for a font scale, with the scale capped at the given level (2 = second level):
     * size is the scaled size, scale the user's font scale.
     */
    public static float getSuitableFontSize(float size, float scale, int level) {
        // Levels below 2, or a scale of zero or less, leave the size as given. Example: size 32,
        // scale 1.6 and level 2 give unscaled 20, cap 1.15 and result 23; levels above 4 use the
        // last cap, 1.6.
        if (level < 2 || scale <= 0) {
            return size;
        }
        float unscaled = size / scale;
        float cap = SCALE_LEVELS[Math.min(level, SCALE_LEVELS.length) - 1];
        return unscaled * Math.min(scale, cap);
    }

    /** A rounded rectangle path with the given corner radius. */
    public static Path getRoundRectPath(RectF rect, float radius) {
        Path path = new Path();
        // The radius is kept between 0 and half the shorter side: a 100 by 40 rect with radius 30
        // gets 20.
        float r = Math.max(0f, Math.min(radius, Math.min(rect.width(), rect.height()) / 2f));
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        return path;
    }

    /**
     * A snack bar with text under view's window content, shown for duration ms, lifted
     * bottomMargin px above the bottom.
     */
    public static NearSnackBar makeSnackBar(View view, String text, int duration, int bottomMargin) {
        NearSnackBar snackBar = NearSnackBar.make(view, text, duration);
        ViewGroup.LayoutParams params = snackBar.getLayoutParams();
        // The bottom margin is applied only when the layout params support margins; otherwise the
        // snack bar is returned unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
            snackBar.setLayoutParams(params);
        }
        return snackBar;
    }
}
