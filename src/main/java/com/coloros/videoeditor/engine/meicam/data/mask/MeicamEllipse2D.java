/*
 * Holds the four values of an elliptical mask region: a center point, two radius percentages and
 * an angle. It has plain getters and setters with no checks or derived values. Everything starts
 * at zero, and toString prints the four fields for logging.
 */
package com.coloros.videoeditor.engine.meicam.data.mask;

import android.graphics.PointF;

/**
 * 自定义一个mask圆形类
 *
 */
public class MeicamEllipse2D {
    private PointF mCenter = new PointF(0, 0); ///<  中心点
    private float mWidthPercent;   ///< X轴半径长度百分比
    private float mHeightPercent;  ///< Y轴半径长度百分比
    private float mTheta;          ///< 角度
    /**
     * getCenter returns the stored PointF itself, so changing its x or y changes this ellipse;
     * setCenter keeps whatever reference it is given, null included.
     */
    public PointF getCenter() {
        return mCenter;
    }

    public void setCenter(PointF mCenter) {
        this.mCenter = mCenter;
    }

    public float getWidthPercent() {
        return mWidthPercent;
    }

    public void setWidthPercent(float mWidthPercent) {
        this.mWidthPercent = mWidthPercent;
    }

    public float getHeightPercent() {
        return mHeightPercent;
    }

    public void setHeightPercent(float mHeightPercent) {
        this.mHeightPercent = mHeightPercent;
    }

    public float getTheta() {
        return mTheta;
    }

    public void setTheta(float mTheta) {
        this.mTheta = mTheta;
    }

    @Override
    public String toString() {
        return "MeicamEllipse2D{" +
                "mCenter=" + mCenter +
                ", mWidthPercent=" + mWidthPercent +
                ", mHeightPercent=" + mHeightPercent +
                ", mTheta=" + mTheta +
                '}';
    }
}
