/*
 * Estimates what percentage of a view's height is on screen, from its local visible rectangle
 * clipped at the top or bottom.
 */
package com.coloros.common.utils;

import android.graphics.Rect;
import android.view.View;

public class StatisticsUtil {
    private static int maxVisiblePercent = 100;
    public static int getVisiblePercent(View view) {
        Rect bounds = new Rect();
        view.getLocalVisibleRect(bounds);
        int viewHeight = view.getHeight();
        int visiblePercent = maxVisiblePercent;
        // Height 200 with the top clipped at 50 gives 150*100/200 = 75; with only the part up to
        // bottom 120 visible, 120*100/200 = 60.
        if (bounds.top > 0) {
            visiblePercent = (viewHeight - bounds.top) * maxVisiblePercent / viewHeight;
        } else if (bounds.bottom > 0 && bounds.bottom < viewHeight) {
            visiblePercent = bounds.bottom * maxVisiblePercent / viewHeight;
        }
        return visiblePercent;
    }
}
