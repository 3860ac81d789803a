/*
 * Gives a view a rounded-rectangle outline. The view is clipped to it only when clipToOutline is
 * on. A radius changed through setRadius takes effect only when the outline is rebuilt, for
 * example after invalidateOutline.
 */
package com.coloros.common.utils;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view (a video texture, a cover) to a rectangle with rounded corners of the given radius.
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
    private float radius;

    public TextureVideoViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        rect.set(0, 0, view.getWidth(), view.getHeight());
        // Both margins are zero, so selfRect covers the view's full bounds.
        int leftMargin = 0;
        int topMargin = 0;
        Rect selfRect = new Rect(leftMargin, topMargin,
                rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
        if (selfRect.isEmpty()) {
            selfRect.set(0, 0, view.getWidth(), view.getHeight());
        }
        // The radius is in pixels and applies to all four corners alike.
        outline.setRoundRect(selfRect, radius);
    }
}
