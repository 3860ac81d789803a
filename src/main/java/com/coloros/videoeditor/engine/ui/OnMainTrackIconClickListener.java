package com.coloros.videoeditor.engine.ui;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

/**
 * MainTrack图标点击事件
 */
public interface OnMainTrackIconClickListener {
    /**
     * Track 点击事件
     *
     * @param groupIndex   Group 索引
     * @param index        Track 索引
     */
    void onTrackIconClick(int groupIndex, int index);

    /**
     * Clip 图标点击事件
     *
     * @param clip 点击的 Clip
     */
    void onClipIconClick(IVideoClip clip);

    /**
     * 展开状态改变
     *
     * @param isExpand 是否展开
     */
    void onTrackExpandChanged(boolean isExpand);

    /**
     * 依次添加 Track
     */
    void onTrackAdd();

    /**
     * 依次移除 Track
     */
    void onTrackRemove();

    /**
     * 是否允许展开
     *
     * @return 是否允许展开
     */
    boolean canExpandTrack();
}
