/*
 * Describes one mask region: a type code, a list of cubic Bezier points, an ellipse and a 2D
 * transform, plus separate rotation, translation, scale and corner values. syncParams copies only
 * those separate numeric values from another region. It leaves the shape data, the type and the
 * two public relative-translation fields as they were. Getters hand out the held list and objects
 * themselves, so callers that change them change this region.
 */
package com.coloros.videoeditor.engine.meicam.data.mask;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 遮罩区域信息
 *
 */
public class MeicamRegionInfo {
    private int mType;          ///< 遮罩区域类型
    /**
     * Starts as an empty list, so a new region has no curve points; setCubicBezierPoints replaces
     * it with the caller's list reference, null included.
     */
    private List<PointF> mCubicBezierPoints = new ArrayList<>();         ///< 贝塞尔曲线点集合
    private MeicamEllipse2D mMeicamEllipse2D = new MeicamEllipse2D();    ///< 圆类
    private MeicamTransform2D mMeicamTransform2D = new MeicamTransform2D(); ///< 2D变换类
    /**
     * Kept apart from the transform's own rotation: setRotation and getRotation touch only this
     * field, and syncParams copies it.
     */
    private float mAngle;            ///< 角度
    private float mHorizontalTranslationRatio;   ///< 水平滑动比例
    private float mVerticalTranslationRatio;     ///< 垂直滑动比例
    /**
     * Both scale ratios start at 1.0 rather than 0, so an untouched region is unscaled, while the
     * translation and corner ratios start at 0.
     */
    private float mHorizontalScaleRatio = 1.0f; ///< 水平变换比例
    private float mVerticalScaleRatio = 1.0f; ///< 垂直变换比例
    private float mCornerRatio;      ///< 圆角类型的比例
    /**
     * Public and set directly from outside; neither syncParams nor toString reads these two
     * fields.
     */
    public  float mHorizontalTranslationRelative;
    public  float mVerticalTranslationRelative;

    /**
     * Copies six values in order: rotation, horizontal and vertical translation, horizontal and
     * vertical scale, then corner ratio; a null source leaves this region unchanged. For example,
     * syncing from a region with rotation 30 and horizontal scale 2 gives this region rotation 30
     * and horizontal scale 2, while its own Bezier points and type stay as they were.
     */
    public void syncParams(MeicamRegionInfo regionInfo) {
        if (regionInfo == null) {
            return;
        }
        setRotation(regionInfo.getRotation());
        setHorizontalTranslationRatio(regionInfo.getHorizontalTranslationRatio());
        setVerticalTranslationRatio(regionInfo.getVerticalTranslationRatio());
        setHorizontalScaleRatio(regionInfo.getHorizontalScaleRatio());
        setVerticalScaleRatio(regionInfo.getVerticalScaleRatio());
        setCornerRatio(regionInfo.getCornerRatio());
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public List<PointF> getCubicBezierPoints() {
        return mCubicBezierPoints;
    }

    public void setCubicBezierPoints(List<PointF> mCubicBezierPoints) {
        this.mCubicBezierPoints = mCubicBezierPoints;
    }

    public MeicamEllipse2D getMeicamEllipse2D() {
        return mMeicamEllipse2D;
    }

    public void setMeicamEllipse2D(MeicamEllipse2D mMeicamEllipse2D) {
        this.mMeicamEllipse2D = mMeicamEllipse2D;
    }

    public MeicamTransform2D getMeicamTransform2D() {
        return mMeicamTransform2D;
    }

    public void setMeicamTransform2D(MeicamTransform2D mMeicamTransform2D) {
        this.mMeicamTransform2D = mMeicamTransform2D;
    }

    public void setRotation(float mAngle) {
        this.mAngle = mAngle;
    }

    public float getRotation() {
        return mAngle;
    }

    public void setHorizontalTranslationRatio(float mHorizontalTranslationRatio) {
        this.mHorizontalTranslationRatio = mHorizontalTranslationRatio;
    }

    public float getHorizontalTranslationRatio() {
        return mHorizontalTranslationRatio;
    }

    public void setVerticalTranslationRatio(float mVerticalTranslationRatio) {
        this.mVerticalTranslationRatio = mVerticalTranslationRatio;
    }

    public float getVerticalTranslationRatio() {
        return mVerticalTranslationRatio;
    }

    public void setHorizontalScaleRatio(float scaleRatio) {
        this.mHorizontalScaleRatio = scaleRatio;
    }

    public float getHorizontalScaleRatio() {
        return mHorizontalScaleRatio;
    }

    public void setVerticalScaleRatio(float scaleRatio) {
        this.mVerticalScaleRatio = scaleRatio;
    }

    public float getVerticalScaleRatio() {
        return mVerticalScaleRatio;
    }

    public void setCornerRatio(float mCornerRatio) {
        this.mCornerRatio = mCornerRatio;
    }

    public float getCornerRatio() {
        return mCornerRatio;
    }

    @Override
    public String toString() {
        return "MeicamRegionInfo{" +
                "mType=" + mType +
                ", mCubicBezierPoints=" + mCubicBezierPoints +
                ", mMeicamEllipse2D=" + mMeicamEllipse2D +
                ", mMeicamTransform2D=" + mMeicamTransform2D +
                ", mAngle=" + mAngle +
                ", mHorizontalTranslationRatio=" + mHorizontalTranslationRatio +
                ", mVerticalTranslationRatio=" + mVerticalTranslationRatio +
                ", mHorizontalScaleRatio=" + mHorizontalScaleRatio +
                ", mVerticalScaleRatio=" + mVerticalScaleRatio +
                ", mCornerRatio=" + mCornerRatio +
                '}';
    }
}
