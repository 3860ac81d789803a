package com.coloros.videoeditor.engine.ui;

import android.graphics.Canvas;

/**
 * Draws clips on a canvas supplied by the caller; reset clears state kept between draws.
 */
public interface IClipViewDraw {

    /**
     * 视图绘制回调
     * @param canvas 外面手动传入的Canvas
     * @param view 描述视图细节信息的View容器
     */
    public void drawClip(Canvas canvas, ClipViewWrapper view);

    /**
     * 视图文本绘制回调
     * @param view 描述视图细节信息的View容器
     * @param text 待绘制的文本
     */
    public void drawClipText(ClipViewWrapper view, String text, long duration, long srcDuration);


    /**
     *  重置Draw状态
     */
    void reset();
}
