/*
 * Package-private contract for a wrapper around a single Camera2 device, implemented by
 * Camera2Impl. In that class, opening, closing, session creation and the first preview frame all
 * block until their callbacks arrive, so the calls run in sequence: open, create a session, start
 * repeating, take pictures.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaptureCameraCase;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.VideoCameraCase;

interface ICamera2 {

    void openCamera(int cameraId, Handler handler) throws CameraAccessException,
            SecurityException;

    void release();

    void closeCamera();

    /**
     * Camera2Impl throws IllegalArgumentException when the config has no surface list, and passes
     * framework exceptions through.
     */
    void createSession(CaseSessionConfig sessionConfig, CameraParameter parameter, Handler handler)
            throws Exception;

    /**
     * Returns false when no repeating request could be started, for example before a session
     * exists.
     */
    boolean startRepeating(Camera2Request request, CameraParameter parameter, Handler handler);

    void closeOldSession();

    void stopRepeating();

    void takePicture(Camera2Request request, CameraParameter parameter, Handler handler);

    void setCallbacks(CameraDevice.StateCallback deviceCallback, CameraCaptureSession
            .StateCallback sessionCallback, Camera2PreviewCallBack previewCallback);

    void setCaptureCallback(CaptureCameraCase.CaptureCaseCallback captureCallback);

    void setVideoRecordingCallback(VideoCameraCase.VideoRecordingCallback videoRecordingCallback);

    int getCameraId();

    CameraDevice getCameraDevice();
}
