/*
 * Holds a 2D transform as an anchor point, a scale pair, a rotation value and a translation pair,
 * with plain getters and setters. New instances start with anchor and translation at (0, 0), scale
 * at (1, 1) so both axes are unscaled, and rotation at 0.
 */
package com.coloros.videoeditor.engine.meicam.data.mask;

import android.graphics.PointF;

/**
 * 2D变换类
 *
 */
public class MeicamTransform2D {
    private PointF mAnchor = new PointF();  ///< 变换中心点
    private PointF mScale = new PointF(1, 1);  ///< 水平和垂直缩放比例
    private float mRotation;  ///< 旋转比例
    private PointF mTranslation = new PointF(); ///< 水平和垂直滑动百分比

    public MeicamTransform2D() {
    }

    /**
     * Getters return the stored PointF objects and setters keep the given references, so two
     * transforms set from one point share it.
     */
    public PointF getAnchor() {
        return mAnchor;
    }

    public void setAnchor(PointF mAnchor) {
        this.mAnchor = mAnchor;
    }

    public PointF getScale() {
        return mScale;
    }

    public void setScale(PointF mScale) {
        this.mScale = mScale;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float mRotation) {
        this.mRotation = mRotation;
    }

    public PointF getTranslation() {
        return mTranslation;
    }

    public void setTranslation(PointF mTranslation) {
        this.mTranslation = mTranslation;
    }

    @Override
    public String toString() {
        return "MeicamTransform2D{" +
                "mAnchor=" + mAnchor +
                ", mScale=" + mScale +
                ", mRotation=" + mRotation +
                ", mTranslation=" + mTranslation +
                '}';
    }
}
