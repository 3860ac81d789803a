/*
 * Holds offsets applied on top of an image transform: X and Y translation, X and Y scale, and
 * rotation around Z. A new object starts at the identity (0, 0, 1, 1, 0), and resetDefault
 * restores exactly those values. It implements Serializable so it can travel inside serialized
 * objects, and toString prints all five fields.
 */
package com.coloros.videoeditor.engine.base.data;

import java.io.Serializable;

public class TransformOffsetInfo implements Serializable {
    // 图片位移偏移量
    private float mTransXOffset;
    private float mTransYOffset;
    // 图片缩放偏移量，1表示无缩放
    private float mScaleXOffset = 1.0f;
    private float mScaleYOffset = 1.0f;
    // 图片旋转偏移量
    private float mRotationZOffset;

    public float getTransXOffset() {
        return mTransXOffset;
    }

    public void setTransXOffset(float transXOffset) {
        mTransXOffset = transXOffset;
    }

    public float getTransYOffset() {
        return mTransYOffset;
    }

    public void setTransYOffset(float transYOffset) {
        mTransYOffset = transYOffset;
    }

    public float getScaleXOffset() {
        return mScaleXOffset;
    }

    public void setScaleXOffset(float scaleXOffset) {
        mScaleXOffset = scaleXOffset;
    }

    public float getScaleYOffset() {
        return mScaleYOffset;
    }

    public void setScaleYOffset(float scaleYOffset) {
        mScaleYOffset = scaleYOffset;
    }

    public float getRotationZOffset() {
        return mRotationZOffset;
    }

    public void setRotationZOffset(float rotationZOffset) {
        mRotationZOffset = rotationZOffset;
    }

    /**
     * 变换还原默认
     */
    public void resetDefault() {
        // These values must match the field initializers; otherwise a reset object would differ
        // from a newly built one.
        mTransXOffset = 0;
        mTransYOffset = 0;
        mScaleXOffset = 1.0f;
        mScaleYOffset = 1.0f;
        mRotationZOffset = 0;
    }

    @Override
    public String toString() {
        return "TransformOffsetInfo{"
                + "mTransXOffset=" + mTransXOffset
                + ", mTransYOffset=" + mTransYOffset
                + ", mScaleXOffset=" + mScaleXOffset
                + ", mScaleYOffset=" + mScaleYOffset
                + ", mRotationZOffset=" + mRotationZOffset
                + '}';
    }
}
