package com.coloros.videoeditor.engine.base.interfaces;

/**
 * 时间线生成回调接口
 */
public interface ITimelineCompileListener {
    /**
     * 生成开始
     */
    void onCompileStart();

    /**
     * 生成进度
     *
     * @param progress 生成进度
     */
    void onCompileProgress(float progress);

    /**
     * 生成失败回调
     *
     * @param error 错误类型
     */
    void onCompileError(int error);

    /**
     * 生成结果回调
     *
     * @param result true:成功 false:失败
     */
    void onCompileResult(boolean result);

    /**
     * 生成取消回调
     */
    void onCompileCancel();
}
