package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.VideoTransform;

/**
 * 水印&字幕(采用Icon方式)视频特效片段类
 */
public class WatermarkIcon extends VisualEffectClip {
    /**
     * 字幕（水印）宽
     */
    protected double mWidth = 0;
    /**
     * 字幕（水印）高
     */
    protected double mHeight = 0;
    /** 透明度 */
    private float mOpacity = 1f;
    /** 水印位置 */
    private int mPosition;
    /** 水印位置相对于X轴的偏移量 */
    private double mMarginX = 0;
    /** 水印位置相对于Y轴的偏移量 */
    private double mMarginY = 0;

    /**
     * Leaves opacity at 1 and size, position and margins at 0.
     */
    public WatermarkIcon() {
    }

    /**
     * 构造函数，根据长宽，透明度，位置，以及偏移量构造水印对象
     *
     * @param width   水印（字幕）对应的宽度
     * @param height  水印（字幕）对应的高度
     * @param opacity 透明度
     * @param pos     位置信息
     * @param offsetX X轴方向上的偏移量
     * @param offsetY Y轴方向上的偏移量
     */
    public WatermarkIcon(double width, double height, float opacity, int pos, double offsetX,
                         double offsetY) {
        // Values are stored unchecked. Opacity is not clamped, and width and height are doubles
        // here, unlike the int size in VideoClip.
        mWidth = width;
        mHeight = height;
        mOpacity = opacity;
        mPosition = pos;
        mMarginX = offsetX;
        mMarginY = offsetY;
    }

    /**
     * Placement is kept in position and margins, not in a transform. The setter ignores its
     * argument and passes null to the parent.
     */
    @Override
    public VideoTransform getVideoTransform() {
        return null;
    }

    @Override
    public void setVideoTransform(VideoTransform videoTransform) {
        super.setVideoTransform(null);
    }

    /**
     * 获取水印（字幕）宽
     *
     * @return double 水印（字幕）宽
     */
    public double getWidth() {
        return mWidth;
    }

    /**
     * 设置水印（字幕）宽
     *
     * @param width 水印（字幕）宽
     */
    public void setWidth(double width) {
        mWidth = width;
    }

    /**
     * 获取水印（字幕）高
     *
     * @return double 水印（字幕）高
     */
    public double getHeight() {
        return mHeight;
    }

    /**
     * 设置水印（字幕）高
     *
     * @param height 水印（字幕）高
     */
    public void setHeight(double height) {
        mHeight = height;
    }

    /**
     * 获取透明度
     *
     * @return float 透明度
     */
    public float getOpacity() {
        return mOpacity;
    }

    /**
     * 设置透明度
     *
     * @param opacity 透明度
     */
    public void setOpacity(float opacity) {
        // Stored as given, without clamping.
        mOpacity = opacity;
    }

    /**
     * 获取水印位置
     *
     * @return int 水印位置
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 设置水印位置
     *
     * @param position 水印位置
     */
    public void setPosition(int position) {
        // This class does not define what each position value means; 0 is the default.
        mPosition = position;
    }

    /**
     * 获取水印位置相对于X轴的偏移量
     *
     * @return double 水印位置相对于X轴的偏移量
     */
    public double getMarginX() {
        return mMarginX;
    }

    /**
     * 设置水印位置相对于X轴的偏移量
     *
     * @param x 水印位置相对于X轴的偏移量
     */
    public void setMarginX(double x) {
        mMarginX = x;
    }

    /**
     * 获取水印位置相对于Y轴的偏移量
     *
     * @return double 水印位置相对于Y轴的偏移量
     */
    public double getMarginY() {
        return mMarginY;
    }

    /**
     * 设置水印位置相对于Y轴的偏移量
     *
     * @param y 水印位置相对于Y轴的偏移量
     */
    public void setMarginY(double y) {
        mMarginY = y;
    }

}
