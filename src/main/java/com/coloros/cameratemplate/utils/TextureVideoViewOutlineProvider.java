/*
 * Gives a view a rounded-rectangle outline that covers its whole current size, with a fixed corner
 * radius.
 */
package com.coloros.cameratemplate.utils;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view, with the given corner radius in pixels; with
 * setClipToOutline(true) the view is drawn with rounded corners.
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {

    private final float radius;

    public TextureVideoViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Width and height are read at each outline request, so the shape follows size changes
        // once the outline is invalidated. Example: a 1080x1920 view with radius 24 gets all four
        // corners rounded by 24 px.
        outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), radius);
    }
}
