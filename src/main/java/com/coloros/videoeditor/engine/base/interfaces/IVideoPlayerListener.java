package com.coloros.videoeditor.engine.base.interfaces;

/**
 * 视频播放器状态及信息监听回调
 */

public interface IVideoPlayerListener {
    /**
     * 播放位置发生改变回调
     *
     * @param progress 播放位置
     * @param isFromBar 是否来自进度条
     */
    void onPlayPositionChanged(long progress, boolean isFromBar);

    /**
     * 播放状态发生改变回调
     *
     * @param isPlaying isPlaying
     */
    void onPlayStateChanged(boolean isPlaying);

    /**
     * 播放发生错误回调
     *
     * @param errorCode 错误类型
     * @param errorMsg 错误信息
     */
    void onPlayerError(int errorCode, String errorMsg);

    /**
     * 播放器信息回调
     *
     * @param infoCode 信息类型
     * @param infoMsg 信息提示
     */
    void onPlayerInfo(int infoCode, String infoMsg);

    /**
     * 播放进度回调
     *
     * @param stamp 正在播放时间
     */
    void onPlayProgress(long stamp);

    /**
     * initStatistics
     */
    void initStatistics();

    /**
     * 播放被暂停
     */
    void onPlayPause();

    /**
     * 播放完成
     */
    void onPlayComplete();

    /**
     * 播放开始的结果
     *
     * @param started 是否已开始播放
     */
    default void onPlaybackStarted(boolean started) {
    }
}
