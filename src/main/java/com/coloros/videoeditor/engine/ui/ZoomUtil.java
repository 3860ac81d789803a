/*
 * Converts between time units and timeline pixels through one shared instance that holds the
 * current zoom factor. The scaled variants multiply or divide by that factor as well, while the
 * plain ones ignore it. The base ratio is read again from a dimension resource on each call.
 */
package com.coloros.videoeditor.engine.ui;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.engine.R;

/**
 * Time line zoom effect tool class
 * Shared instance is held by a lazy holder
 */
public class ZoomUtil {
    /**
     * Zoom factor; 1.0 means no zoom, and reset restores it.
     */
    private float scale = 1.0f;

    public static ZoomUtil getInstance() {
        return ZoomUtilHolder.instance;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void reset() {
        this.scale = 1.0f;
    }

    public long pixelsToScaledTime(long pixels) {
        // Example: with a ratio of 0.0002 px per unit and scale 2, 400 pixels give 400 / 0.0002 /
        // 2 = 1,000,000 units.
        return Math.round(pixels / getUnitPixelRatio() / scale);
    }

    public long pixelsToTime(long pixels) {
        return Math.round(pixels / getUnitPixelRatio());
    }

    public long timeToScaledPixels(long time) {
        return Math.round(time * getUnitPixelRatio() * scale);
    }

    public long timeToPixels(long time) {
        return Math.round(time * getUnitPixelRatio());
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the instance is
     * created lazily and exactly once.
     */
    private static class ZoomUtilHolder {
        public static final ZoomUtil instance = new ZoomUtil();
    }

    public double getUnitPixelRatio() {
        AppUtil appUtil = AppUtil.getInstance();
        float textSize =
                appUtil.getAppGlobal().getContext().getResources().getDimensionPixelSize(
                        R.dimen.edit_timeline_view_size_for_compute);
        // textSize is a float, so the division is not integer division. For a 300 px dimension the
        // result is 300 / 1,000,000 / 1.5 = 0.0002 px per unit, so 1,000,000 units map to 200 px.
        return (textSize / 1000000) / 1.5f;

    }

    public float getScale() {
        return scale;
    }
}
