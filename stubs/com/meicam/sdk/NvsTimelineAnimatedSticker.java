/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTimelineAnimatedSticker (a renderer no registry
 * serves): a sticker package placed over a time range, with the placement the app sets. Its artwork is
 * not read, so its unscaled box is a fixed square. */
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * Placement calls only change the scale, translation and rotation fields of the base class.
 * Bounding vertices come from a 200-unit square, not from the sticker's drawn outline as in the
 * engine.
 */
public class NvsTimelineAnimatedSticker extends NvsTransformedFx {
    /** Half the side of the unscaled box, in canonical units. */
    private static final float HALF_SIDE = 100f;

    private final String mPackageId;

    NvsTimelineAnimatedSticker(long inPoint, long duration, String packageId) {
        super(inPoint, duration);
        mPackageId = packageId;
    }

    @Override
    RectF baseRect() {
        return new RectF(-HALF_SIDE, HALF_SIDE, HALF_SIDE, -HALF_SIDE);
    }

    public String getAnimatedStickerPackageId() {
        return mPackageId;
    }

    public void setScale(float scale) {
        if (scale > 0) {
            mScaleX = scale;
            mScaleY = scale;
        }
    }

    public float getScale() {
        return mScaleX;
    }

    public void setTranslation(PointF translation) {
        mTransX = translation.x;
        mTransY = translation.y;
    }

    public PointF getTranslation() {
        return center();
    }

    public void translateAnimatedSticker(PointF offset) {
        translate(offset);
    }

    public void scaleAnimatedSticker(float scale, PointF anchor) {
        scaleAbout(scale, scale, anchor);
    }

    public void rotateAnimatedSticker(float angle, PointF anchor) {
        rotateAbout(angle, anchor);
    }

    public void rotateAnimatedSticker(float angle) {
        rotateAbout(angle, null);
    }

    public List<PointF> getBoundingRectangleVertices() {
        return vertices(baseRect());
    }
}
