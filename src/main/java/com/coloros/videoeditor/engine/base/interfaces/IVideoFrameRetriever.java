package com.coloros.videoeditor.engine.base.interfaces;

import android.graphics.Bitmap;

/**
 * 视频帧获取接口
 */
public interface IVideoFrameRetriever {
    /**
     * 根据指定的时间戳从视频中获取对应的图片
     *
     * @param timestamp 时间戳
     * @param option 获取选项
     * @return 对应时间戳处的图片
     */
    Bitmap getFrameAtTime(long timestamp, int option);

    /**
     * 释放
     */
    void release();
}
