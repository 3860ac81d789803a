/*
 * Preview callback with empty defaults. onStarted marks the preview opening, and onPreviewResult
 * delivers each frame's capture result wrapped in CameraPreviewResult.
 */
package com.coloros.videoeditor.camera.enigne.api.callback;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public abstract class UniqueCameraPreviewCallback {

    /**
     * OEM Device.Open开启事件
     */
    public void onStarted() {
    }

    /**
     * Device.Open预览帧数据的传递
     *
     * @param result {@link android.hardware.camera2.CameraCaptureSession.CaptureCallback#onCaptureCompleted(CameraCaptureSession, CaptureRequest, TotalCaptureResult)}
     */
    public void onPreviewResult(final CameraPreviewResult result) {
    }

    public static class CameraPreviewResult {

        private TotalCaptureResult result = null;

        public CameraPreviewResult(final TotalCaptureResult result) {
            this.result = result;
        }

        /**
         * Delegates to TotalCaptureResult.get, which returns null for keys the frame's result does
         * not contain.
         */
        public <T> T getValue(CaptureResult.Key<T> key) {
            return result.get(key);
        }
    }
}
