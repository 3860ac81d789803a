/*
 * Picture-taking callback with empty default methods, so a subclass overrides only the events it
 * cares about: shutter time, partial and final capture results, and the image data. Two nested
 * holders carry the results. CameraCaptureResult pairs a total result with a failure, and
 * CameraPictureImage wraps another IPictureImage and forwards every getter to it.
 */
package com.coloros.videoeditor.camera.enigne.api.callback;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.TotalCaptureResult;

import com.coloros.videoeditor.camera.enigne.api.IPictureImage;

public abstract class UniqueCameraPictureCallback {

    /**
     * OEM可选
     *
     * @param timestamp {@link android.hardware.camera2.CameraCaptureSession.CaptureCallback#onCaptureStarted(CameraCaptureSession, CaptureRequest, long, long)}
     */
    public void onShutter(final long timestamp) {
    }

    /**
     * OEM可选
     *
     * @param result {@link android.hardware.camera2.CameraCaptureSession.CaptureCallback#onCaptureProgressed(CameraCaptureSession, CaptureRequest, CaptureResult)}
     */
    public void onCaptureProgressed(final CameraCaptureResult result) {
    }

    /**
     * OEM可选
     *
     * @param result {@link android.hardware.camera2.CameraCaptureSession.CaptureCallback#onCaptureCompleted(CameraCaptureSession, CaptureRequest, TotalCaptureResult)}
     */
    public void onCaptureCompleted(final CameraCaptureResult result) {
    }

    /**
     * 获取拍照数据
     *
     * @param image 拍照数据
     */
    public void onImageAvailable(final CameraPictureImage image) {
    }

    /**
     * Either field can be null: a successful capture would carry a result and a failed one a
     * failure.
     */
    public static class CameraCaptureResult {

        private TotalCaptureResult result = null;

        private CaptureFailure failure = null;

        public CameraCaptureResult(final TotalCaptureResult result, final CaptureFailure failure) {
            this.result = result;
            this.failure = failure;
        }
    }

    /**
     * A pure delegate. Each getter reads the wrapped image at call time, so a null image makes
     * every getter throw a NullPointerException.
     */
    public final static class CameraPictureImage implements IPictureImage {

        private IPictureImage image = null;

        public CameraPictureImage(final IPictureImage image) {
            this.image = image;
        }

        @Override
        public byte[] getData() {
            return this.image.getData();
        }

        @Override
        public int getWidth() {
            return this.image.getWidth();
        }

        @Override
        public int getHeight() {
            return this.image.getHeight();
        }

        @Override
        public int getFormat() {
            return this.image.getFormat();
        }

        @Override
        public long getTimestamp() {
            return image.getTimestamp();
        }
    }
}
