/*
 * Converts caption colour strings into NvsColor values. Color.parseColor reads the string, and
 * each 0–255 channel is divided by 255 to give the engine's 0–1 range. Any string that cannot be
 * parsed gives null, or white through toNvsColor.
 */
package com.coloros.videoeditor.engine.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.meicam.sdk.NvsColor;

/**
 * Turns the colour strings the captions keep ("#RRGGBB" or "#AARRGGBB") into engine colours.
 */
public class ColorUtil {
    private static final String TAG = "ColorUtil";
    private static final float MAX = 255f;

    private ColorUtil() {
    }

    /** The colour the string names, or null when it names none. */
    public static NvsColor parseNvsColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // Spaces around the string are trimmed before parsing.
            int argb = Color.parseColor(color.trim());
            // For example, "#80FF0000" gives red 1.0, green 0, blue 0 and alpha 128/255, which is
            // about 0.5.
            return new NvsColor(Color.red(argb) / MAX, Color.green(argb) / MAX, Color.blue(argb) / MAX,
                    Color.alpha(argb) / MAX);
        } catch (IllegalArgumentException e) {
            // A bad string is logged and treated like an empty one, so callers see no exception.
            Debugger.logError(TAG, "parseNvsColor, bad color: " + color);
            return null;
        }
    }

    /** As parseNvsColor, but a string naming no colour gives opaque white, the captions' default. */
    public static NvsColor toNvsColor(String color) {
        NvsColor nvsColor = parseNvsColor(color);
        return nvsColor != null ? nvsColor : new NvsColor(1f, 1f, 1f, 1f);
    }
}
