package com.coloros.videoeditor.engine.ui;

/**
 * Clip 左右调整监听
 */
public interface OnClipAdjustLeftAndRight {
    /**
     * Clip 裁切开始
     *
     * @param wrapper      Clip 包装类
     **/
    void onAdjustStart(ClipViewWrapper wrapper);

    /**
     * 拖动进度
     *
     * @param wrapper      Clip 包装类
     * @param leftAdjusted 是否左侧
     **/
    void onAdjustProgress(ClipViewWrapper wrapper, long leftAdjusted);

    /**
     * Clip 裁切结束
     *
     * @param wrapper      Clip 包装类
     **/
    void onAdjustEnd(ClipViewWrapper wrapper);

    /**
     * Clip 裁切完成
     *
     * @param wrapper      Clip 包装类
     * @param leftAdjusted 是否左侧
     **/
    void onAdjustFinish(ClipViewWrapper wrapper, long leftAdjusted);

    /**
     * 左侧调整
     *
     * @param wrapper      Clip 包装类
     * @param adjustTime   调整的时间
     **/
    void onLeftEdgeMoved(ClipViewWrapper wrapper, long adjustTime);

    /**
     * 右侧调整
     *
     * @param wrapper       Clip 包装类
     * @param adjustTime    调整的时间
     **/
    void onRightEdgeMoved(ClipViewWrapper wrapper, long adjustTime);

    /**
     * 左侧裁切边界
     *
     * @param wrapper    Clip 包装类
     * @param adjustTime 调整的时间
     **/
    long clampLeftEdge(ClipViewWrapper wrapper, long adjustTime);

    /**
     * 右侧裁切边界
     *
     * @param wrapper    Clip 包装类
     * @param adjustTime 调整的时间
     **/
    long clampRightEdge(ClipViewWrapper wrapper, long adjustTime);
}
