/*
 * Base listener for repeating preview results, with no-op defaults so subclasses override only
 * what they need. Camera2Impl calls it from its repeating-request callback, adding
 * onRepeatingStarted when the first frame of a session arrives.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

/**
 * 只监听预览类的拍摄进度回调,包括setRepeatingRequest,
 * 用此回掉可以监听自动对焦,自动测光等消息
 */

public abstract class Camera2PreviewCallBack {
    /**
     * Final, so subclasses see start events only through onCaptureStartedTimestamp, which gets the
     * request and timestamp but not the frame number.
     */
    public final void onCaptureStarted(CaptureRequest request, long timestamp, long frameNumber) {
        onCaptureStartedTimestamp(request, timestamp);
    }

    public void onCaptureStartedTimestamp(CaptureRequest request, long timestamp) {
        // Default empty implementation
    }

    public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
        // Default empty implementation
    }

    public void onCaptureProgressed(CaptureRequest request, CaptureResult result) {
        // Default empty implementation
    }

    public void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
        // Default empty implementation
    }

    public void onCaptureSequenceCompleted(int sequenceId, long frameNumber) {
        // Default empty implementation
    }

    public void onCaptureSequenceAborted(int sequenceId) {
        // Default empty implementation
    }

    public void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
        // Default empty implementation
    }

    /**
     * Camera2Impl calls this once per session for the first result or failure of the repeating
     * request, before that frame's onCaptureCompleted.
     */
    public void onRepeatingStarted(CaptureRequest request) {

    }
}
