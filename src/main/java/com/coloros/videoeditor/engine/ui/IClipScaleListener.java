/*
 * Receives scale gesture callbacks: start, each new factor, and end.
 */
package com.coloros.videoeditor.engine.ui;

/**
 * 缩放回调监听接口。
 */
public interface IClipScaleListener {
    public void onScaleChanged(float newScaleFactor);
    public void onScaleStart();
    public void onScaleEnd();
}
