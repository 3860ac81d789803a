/*
 * Carries the listeners for one request; Camera2Impl sets it as the tag of the built capture
 * request, and takePicture takes its captureCallback from here.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaptureCameraCase;

public class Camera2Request {
    public Handler handler;
    public CaptureCameraCase.CaptureCaseCallback captureCallback;
    public Camera2PreviewCallBack previewCallback;
}
