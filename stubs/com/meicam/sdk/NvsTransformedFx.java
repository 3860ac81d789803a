/* Part of the stand-in for the Meishe video engine (com.meicam.sdk, a renderer no registry serves): the
 * placement shared by captions and stickers (translation, scale, rotation about the centre, in the
 * timeline's canonical coordinates: origin at the centre, y up). It keeps what the app sets and works
 * out the box corners from an unscaled size. */
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

abstract class NvsTransformedFx extends NvsFx {
    float mTransX;
    float mTransY;
    float mScaleX = 1.0f;
    float mScaleY = 1.0f;
    float mRotationZ;
    boolean mClipAffinityEnabled = true;

    NvsTransformedFx(long inPoint, long duration) {
        mInPoint = inPoint;
        mOutPoint = inPoint + duration;
    }

    /** The unscaled, unrotated box, centred on the origin (top above bottom). */
    abstract RectF baseRect();

    PointF center() {
        return new PointF(mTransX, mTransY);
    }

    void translate(PointF offset) {
        mTransX += offset.x;
        mTransY += offset.y;
    }

    void scaleAbout(float scaleX, float scaleY, PointF anchor) {
        if (scaleX <= 0 || scaleY <= 0) {
            return;
        }
        mScaleX *= scaleX;
        mScaleY *= scaleY;
        if (anchor != null) {
            mTransX = anchor.x + (mTransX - anchor.x) * scaleX;
            mTransY = anchor.y + (mTransY - anchor.y) * scaleY;
        }
    }

    void rotateAbout(float degrees, PointF anchor) {
        mRotationZ += degrees;
        if (anchor != null) {
            double rad = Math.toRadians(degrees);
            float dx = mTransX - anchor.x;
            float dy = mTransY - anchor.y;
            mTransX = (float) (anchor.x + dx * Math.cos(rad) - dy * Math.sin(rad));
            mTransY = (float) (anchor.y + dx * Math.sin(rad) + dy * Math.cos(rad));
        }
    }

    /** The box corners after scale, rotation and translation: top-left, bottom-left, bottom-right, top-right. */
    List<PointF> vertices(RectF rect) {
        float[][] corners = {{rect.left, rect.top}, {rect.left, rect.bottom}, {rect.right, rect.bottom},
            {rect.right, rect.top}};
        double rad = Math.toRadians(mRotationZ);
        List<PointF> result = new ArrayList<>(4);
        for (float[] c : corners) {
            float x = c[0] * mScaleX;
            float y = c[1] * mScaleY;
            result.add(new PointF((float) (x * Math.cos(rad) - y * Math.sin(rad)) + mTransX,
                    (float) (x * Math.sin(rad) + y * Math.cos(rad)) + mTransY));
        }
        return result;
    }

    public void setClipAffinityEnabled(boolean enable) {
        mClipAffinityEnabled = enable;
    }

    public boolean getClipAffinityEnabled() {
        return mClipAffinityEnabled;
    }

    public float getRotationZ() {
        return mRotationZ;
    }

    public void setRotationZ(float rotationZ) {
        mRotationZ = rotationZ;
    }
}
