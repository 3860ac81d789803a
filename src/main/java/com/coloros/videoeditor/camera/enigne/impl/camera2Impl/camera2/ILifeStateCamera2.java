package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;

/**
 * Lifecycle steps. handleMessage2 takes a Camera2Msg carrying the request, parameters and
 * callbacks.
 */
public interface ILifeStateCamera2 {
    void startPreview(Camera2Request request, CameraParameter parameter);

    void applyParameter(CameraParameter parameter);

    void startSession(CaseSessionConfig sessionConfig, CameraParameter parameter);

    void captureStill(Camera2Request request, CameraParameter parameter);

    void setActive(boolean active);

    void handleMessage2(Camera2Msg msg);
}
