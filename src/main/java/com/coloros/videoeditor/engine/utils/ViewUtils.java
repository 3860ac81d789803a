/*
 * Geometry helpers for views. expandPointsOutward pushes each point of a list away from a center
 * taken between the first and third points, moving it a fixed distance through pushPointFrom.
 * getVisiblePercent reports how much of a view is shown along one axis, based on its local visible
 * rectangle.
 */
package com.coloros.videoeditor.engine.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

public class ViewUtils {

    /**
     * 以第0个点和第2个点的中点为中心，将各点沿远离中心的方向移动expandSize距离.
     *
     * @param aroundPoint aroundPoint
     * @param expandSize expandSize
     */
    public static void expandPointsOutward(List<PointF> aroundPoint, double expandSize) {
        if (aroundPoint == null || aroundPoint.isEmpty()) {
            return;
        }

        PointF centerPoint = new PointF();
        // The center is the midpoint of the points at indexes 0 and 2, and the points in the list
        // are changed in place.
        centerPoint.x = (aroundPoint.get(0).x + aroundPoint.get(2).x) / 2;
        centerPoint.y = (aroundPoint.get(0).y + aroundPoint.get(2).y) / 2;
        for (int i = 0; i < aroundPoint.size(); i++) {
            pushPointFrom(aroundPoint.get(i), centerPoint, expandSize);
        }
    }

    /**
     * pushPointFrom.
     *
     * @param pointF pointF
     * @param centerPointF centerPointF
     * @param expandSize expandSize
     */
    private static void pushPointFrom(PointF pointF, PointF centerPointF, double expandSize) {
        float dx = pointF.x - centerPointF.x;
        float dy = pointF.y - centerPointF.y;
        // Each point moves expandSize along its unit direction from the center. For example,
        // center (0,0), point (3,4), length 5 and expandSize 1 give (3.6, 4.8). A negative size
        // pulls points inward.
        double pointLength = Math.sqrt(dx * dx + dy * dy);
        pointF.x += dx * expandSize / pointLength;
        pointF.y += dy * expandSize / pointLength;
    }

    /**
     * getVisiblePercent.
     *
     * @param view view
     * @param vertical vertical
     * @return int
     */
    public static int getVisiblePercent(View view, boolean vertical) {
        Rect areaRect = new Rect();
        // The rectangle is in the view's own coordinates, so a positive top or left means that
        // edge is cut off.
        view.getLocalVisibleRect(areaRect);
        int percent = 100;
        if (vertical) {
            int height = view.getHeight();
            // Example: height 200 with a visible top of 50 gives (200-50)*100/200 = 75, and a
            // visible bottom of 120 gives 60. Integer division rounds down, and 100 remains when
            // neither edge is clipped.
            if (areaRect.top > 0) {
                percent = (height - areaRect.top) * 100 / height;
            } else if (areaRect.bottom > 0 && areaRect.bottom < height) {
                percent = (areaRect.bottom * 100) / height;
            }
        } else {
            int width = view.getWidth();
            // The horizontal case mirrors the vertical one, using left, right and width.
            if (areaRect.left > 0) {
                percent = (width - areaRect.left) * 100 / width;
            } else if (areaRect.right > 0 && areaRect.right < width) {
                percent = (areaRect.right * 100) / width;
            }
        }

        return percent;
    }
}
