package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

/**
 * Every method defaults to a no-op, so subclasses override only what they need.
 */
public abstract class Camera2StateCallback {
    public void onOpened(CameraDevice cameraDevice) {
        // Default empty implementation
    }

    public void onInfo(String msg) {

    }

    public void onConfigured(CameraCaptureSession session) {
        // Default empty implementation
    }

    public void onConfigureFailed(CameraCaptureSession session) {
        // Default empty implementation
    }

    public void onError(String msg) {

    }

    public void onErrorCode(String msg, int code) {

    }
}
