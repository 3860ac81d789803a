package com.pribelio.requestconverter.data.clip;

/**
 * 水印特效片段类
 */
public class WatermarkWithMargin extends Watermark {
    /** 水印位置 */
    private int mPosition;
    /** 水印位置相对于X轴的偏移量 */
    private double mMarginX = 0;
    /** 水印位置相对于Y轴的偏移量 */
    private double mMarginY = 0;

    /**
     * Position and margins are held in this class and start at 0. Anything the Watermark parent
     * holds is set separately.
     */
    public WatermarkWithMargin() {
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
