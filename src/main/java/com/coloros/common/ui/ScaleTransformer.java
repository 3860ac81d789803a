/*
 * Shrinks gallery items around their centre as scale = 1 - 0.25 * |fraction|, so fraction 0 gives
 * 1.0 and ±1 gives 0.75.
 */
package com.coloros.common.ui;

import android.view.View;

public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {
    private float scaleDelta = 0.25f;

    @Override
    public void transformItem(GalleryLayoutManager manager, View item, float fraction) {
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        float scale = 1.0f - scaleDelta * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
