package com.coloros.videoeditor.engine.ui;

/**
 * 滚动监听器
 */
public interface OnScrollingListener {
    /**
     * 滚动开始
     */
    void onScrollStart();

    /**
     * 滚动停止
     */
    void onScrollEnd();

    /**
     * 滚动到
     *
     * @param trackTimestamp  时间点
     * @param animationNeeded 是否需要动画
     * @param userInteraction 是否手动
     */
    void onScrollTo(long trackTimestamp, boolean animationNeeded, boolean userInteraction);
}
