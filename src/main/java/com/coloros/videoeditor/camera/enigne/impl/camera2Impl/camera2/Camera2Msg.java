/*
 * Mutable holder bundling a camera id, a request, parameters, a session configuration and the
 * listeners for one camera operation; cameraId starts at -1, the same value
 * Camera2Impl.getCameraId reports when no device is held.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaptureCameraCase;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.VideoCameraCase;

public class Camera2Msg {
    public Camera2Request request;
    public int cameraId = -1;
    public Camera2StateCallback stateCallback = null;
    public Camera2PreviewCallBack previewCallback = null;
    public CameraParameter parameter;
    public CaptureCameraCase.CaptureCaseCallback captureCallback = null;
    public VideoCameraCase.VideoRecordingCallback videoRecordingCallback = null;
    public CaseSessionConfig sessionConfig;
}
