package com.coloros.videoeditor.engine.ui;

/**
 * Clip 裁切监听
 */
public interface OnClipAdjustListener {
    /**
     * Clip调整开始
     **/
    void onAdjustBegin();

    /**
     * 拖动回调
     *
     * @param adjustTime   调整的时间
     **/
    void onAdjustTick(long adjustTime);

    /**
     * Clip 调整完成
     **/
    void onAdjustDone();

    /**
     * 左右调整进度
     *
     * @param time        当前进度
     **/
    void onAdjustSeek(long time);
}
