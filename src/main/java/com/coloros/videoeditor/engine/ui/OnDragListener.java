package com.coloros.videoeditor.engine.ui;

/**
 * 拖拽监听
 */
public interface OnDragListener {
    /**
     * 开始拖拽
     *
     **/
    void onDragStart();

    /**
     * Clip 拖拽跟随
     *
     * @param dx        x坐标移动的间隔
     * @param dy        y坐标移动的间隔
     **/
    void onDragMove(float dx, float dy);

    /**
     * 结束拖拽
     *
     * @param x         x坐标
     * @param y         y坐标
     **/
    void onDragEnd(float x, float y);
}
