package com.coloros.videoeditor.engine.ui;

/**
 * 拖拽监听
 */
public interface OnDragDropListener {
    /**
     * Clip 拖拽跟随
     *
     * @param wrapper   Clip 包装类
     * @param page      页码
     * @param x         x坐标
     * @param y         y坐标
     * @param dragTime  拖拽的时间
     * @param targetClip 拖拽的 Clip
     **/
    void onDrop(ClipViewWrapper wrapper, int page, int x, int y, int modifierType, long dragTime, ClipModel targetClip);

    /**
     * Clip over
     *
     * @param wrapper     Clip 包装类
     * @param overClip Clip 数据
     **/
    void onDragOver(ClipViewWrapper wrapper, int modifierType, int dragPosition, ClipModel overClip);
}
