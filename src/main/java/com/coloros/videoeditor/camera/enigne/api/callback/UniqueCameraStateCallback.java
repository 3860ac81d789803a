/*
 * Declares the camera device and capture session hooks a caller extends; CameraErrorResult carries
 * an error's code and message to onCameraError.
 */
package com.coloros.videoeditor.camera.enigne.api.callback;

import com.coloros.videoeditor.camera.enigne.api.IUniqueCameraDevice;

/**
 * State of a camera device and of its capture session. Every hook is empty by default; override
 * only what is needed.
 */
public abstract class UniqueCameraStateCallback {

    public void onCameraOpened(IUniqueCameraDevice device) {
    }

    public void onCameraClosed(String cameraId) {
    }

    public void onCameraDisconnected(String cameraId) {
    }

    public void onCameraError(String cameraId, CameraErrorResult result) {
    }

    public void onSessionConfigured(String sessionId) {
    }

    public void onSessionConfigureFailed(String sessionId) {
    }

    /**
     * A plain mutable holder whose fields are filled by whoever reports the error; toString prints
     * both fields for logs.
     */
    public static class CameraErrorResult {
        public int errorCode;
        public String errorMessage;

        @Override
        public String toString() {
            return "CameraErrorResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
        }
    }
}
