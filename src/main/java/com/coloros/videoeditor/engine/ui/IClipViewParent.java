package com.coloros.videoeditor.engine.ui;

import android.graphics.Rect;

/**
 * Implemented by the container holding clip views, which owns their layout and computes each
 * clip's bounds.
 */
public interface IClipViewParent {

    /**
     * 返回将要显示的视图的边界，子视图View的父容器负责处理这个逻辑。
     * @param view 需要计算边界的视图对象
     * @param outRect 矩形边界
     */
    public Rect getClipBounds(ClipViewWrapper view, Rect outRect);

    /**
     * 返回将要显示的视图的边界，子视图View的父容器负责处理这个逻辑。
     * 区别是：在原有位置增加一个偏移量。
     *
     * @param view 需要计算边界的视图对象
     * @param outRect 矩形边界
     * @param xOffset  一个偏移。 这个偏移单位和坐标点的单位是相同的
     */
    public Rect getClipBoundsWithOffset(
            ClipViewWrapper view, Rect outRect, int xOffset
    );

}
