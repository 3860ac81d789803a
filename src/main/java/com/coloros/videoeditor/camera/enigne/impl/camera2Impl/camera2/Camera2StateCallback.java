/*
 * Base listener for camera open, close, disconnect and error events and for session configuration
 * results; every method is a no-op, so a subclass overrides only the events it cares about.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

public abstract class Camera2StateCallback {
    public void onCameraOpened(CameraDevice cameraDevice) {
        // Default empty implementation
    }

    public void onCameraClosed(String cameraId) {

    }

    public void onCameraDisconnected(String cameraId) {

    }

    public void onCameraError(String cameraId, int error) {

    }

    public void onSessionConfigured(CameraCaptureSession session) {
        // Default empty implementation
    }

    public void onSessionConfigureFailed(CameraCaptureSession session) {
        // Default empty implementation
    }
}
