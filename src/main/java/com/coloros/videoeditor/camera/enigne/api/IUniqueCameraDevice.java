package com.coloros.videoeditor.camera.enigne.api;

import android.hardware.camera2.CaptureRequest;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback;
import com.coloros.videoeditor.camera.enigne.api.config.CameraDeviceConfig;

/**
 * UniqueCameraDevice以独占模式打开System Camera
 * 提供独立的存在性使用场景
 *
 * @see android.hardware.camera2.CameraDevice
 *
 * 基于此类构建以下应用场景
 * 1）无需Render，无需触发AF的Preview
 * 2）需要Render，需要触发AF的Preview
 * 3）拍照
 * 4）视频录制
 *
 */
public interface IUniqueCameraDevice {

    /**
     * configuring Camera.(use CameraDeviceConfig package,not include StreamConfigurationMap)
     *
     * @see android.hardware.camera2.CameraDevice#createCaptureSession(java.util.List, CameraCaptureSession.StateCallback, Handler)
     */
    void configure(final CameraDeviceConfig CameraDeviceConfig);

    /**
     * set a callback to the returned preview frame data
     *
     * @see com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback#onPreviewResult(UniqueCameraPreviewCallback.CameraPreviewResult)
     */
    void setPreviewCallback(final UniqueCameraPreviewCallback previewCallback);

    <T> void setParameter(final CaptureRequest.Key<T> key, final T value);

    <T> void setRequestParameter(final CaptureRequest.Key<T> key, final T value);

    /**
     * Switch Camera Preview
     */
    void setPreviewEnabled(final boolean enable);

    /**
     * 获取CaptureCase
     */
    IUniqueCaptureCase getCaptureCase();

    /**
     * 获取VideoCase
     */
    IUniqueVideoCase getVideoCase();
}
