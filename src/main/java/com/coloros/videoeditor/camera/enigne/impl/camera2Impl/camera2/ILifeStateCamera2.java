package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;

/**
 * Lifecycle steps of one camera device. openCamera takes a Camera2Msg carrying the camera id and
 * callbacks.
 */
public interface ILifeStateCamera2 {
    void openCamera(Camera2Msg camera2Msg);

    void closeCamera(boolean isSync);

    void switchCaptureSession(CaseSessionConfig config, CameraParameter cameraParameter);

    void setRepeating(Camera2Request request, CameraParameter parameter);

    void updateParameter(CameraParameter parameter);

    void takePicture(Camera2Request request, CameraParameter parameter);
}
