/*
 * Wraps an NvsVideoFrameRetriever behind IVideoFrameRetriever so callers can fetch frame bitmaps
 * by timestamp and then release the retriever. bindNvsObject must run first; until then, each call
 * logs a message and returns null or does nothing.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.Bitmap;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFrameRetriever;
import com.meicam.sdk.NvsVideoFrameRetriever;


public class MeicamVideoFrameRetriever implements IVideoFrameRetriever {

    private final static String TAG = "MeicamVideoFrameRetriever";

    private NvsVideoFrameRetriever mNvsVideoFrameRetriever;

    /**
     * 绑定底层SDK对象
     */
    public void bindNvsObject(NvsVideoFrameRetriever object) {
        mNvsVideoFrameRetriever = object;
    }

    /**
     * 根据指定时间戳获取帧图片
     *
     * @param timestamp 指定的帧时间戳
     * @param flag      使用该枚举的标志作为搜索模式
     * @return Bitmap
     */
    @Override
    public Bitmap getFrameAtTime(long timestamp, int flag) {
        if (null == mNvsVideoFrameRetriever) {
            Debugger.logDebug(TAG, "getFrameAtTime, mNvsVideoFrameRetriever == null");
            return null;
        }
        // The flag is passed through to the SDK unchanged as its search mode.
        return mNvsVideoFrameRetriever.getFrameAtTime(timestamp, flag);
    }

    /**
     * Fetches the frame at the timestamp, scaled to the given height; returns null when nothing is
     * bound.
     */
    public Bitmap getFrameAtTimeWithCustomVideoFrameHeight(long timestamp, int height) {
        if (null == mNvsVideoFrameRetriever) {
            Debugger.logDebug(TAG, "getFrameAtTimeWithCustomVideoFrameHeight,"
                    + "mNvsVideoFrameRetriever == null");
            return null;
        }
        return mNvsVideoFrameRetriever.getFrameAtTimeWithCustomVideoFrameHeight(timestamp, height);
    }

    /**
     * 释放底层NvsVideoFrameRetriever对象
     */
    @Override
    public void release() {
        if (null == mNvsVideoFrameRetriever) {
            Debugger.logDebug(TAG, "release, mNvsVideoFrameRetriever == null");
            return;
        }
        // The field keeps its reference after release, and binding a new object replaces it.
        mNvsVideoFrameRetriever.release();
    }
}
