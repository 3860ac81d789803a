/*
 * Holds a video's scale, rotation angle and horizontal and vertical shift as four floats. The
 * no-argument constructor leaves the field initializers from Constant in force: scale 1, rotation
 * 0, shifts 0. The four-argument constructor runs after those initializers and overwrites all four
 * values. Setters change one value at a time without range checks.
 */
package com.pribelio.requestconverter.data;

/**
 * 编辑工作流中标识视频transform操作.<br>
 */
public class VideoTransform {

    /**
     * 编辑工作流中标识视频transform操作.<br>
     *
     * @param scale 缩放.
     * @param degree 旋转角度
     * @param transX 水平方向平移
     * @param transY 垂直方向平移
     */
    public VideoTransform(float scale, float degree, float transX, float transY) {
        mScale = scale;
        mDegree = degree;
        mTransX = transX;
        mTransY = transY;
    }

    /**
     * 默认构造器，默认scale：1，degree：0，tranX：0，tranY：0
     */
    public VideoTransform() {

    }

    /**
     * 获取视频缩放倍率
     *
     * @return 缩放
     */
    public float getScale() {
        return mScale;
    }

    /**
     * 设置视频缩放倍率
     *
     * @param scale 缩放
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    public float getDegree() {
        return mDegree;
    }

    public void setDegree(float degree) {
        // Any float is stored, and nothing limits it to the VideoRotation steps.
        mDegree = degree;
    }

    public float getTransX() {
        return mTransX;
    }

    public void setTransX(float transX) {
        mTransX = transX;
    }

    public float getTransY() {
        return mTransY;
    }

    public void setTransY(float transY) {
        mTransY = transY;
    }

    @Override
    public String toString() {
        // A default instance prints VideoTransform{mScale=1.0, mDegree=0.0, mTransX=0.0,
        // mTransY=0.0}.
        return "VideoTransform{" +
                "mScale=" + mScale +
                ", mDegree=" + mDegree +
                ", mTransX=" + mTransX +
                ", mTransY=" + mTransY +
                '}';
    }

    /**
     * 缩放倍率
     */
    private float mScale = Constant.SCALE_ORIGIN;

    /**
     * 视频角度（0、90、180、270）
     */
    private float mDegree = Constant.ROTATION_ORIGIN;

    /**
     * 水平方向的平移
     */
    private float mTransX = Constant.TRANSPORT_ORIGIN;

    /**
     * 垂直方向的平移
     */
    private float mTransY = Constant.TRANSPORT_ORIGIN;
}
