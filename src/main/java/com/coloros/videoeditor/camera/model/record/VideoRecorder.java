/*
 * Wraps a platform MediaRecorder for the template camera, passing most setters straight to it and
 * keeping two values, rotation mode and encoding profile, that only their getters read. The flag
 * given at construction picks how video reaches the recorder: when it is set, prepare hands the
 * recorder's input surface to the preview, and stop and release take it back; when it is not,
 * setSurface makes the surface the preview display. The platform recorder's call order applies:
 * sources, then output format, then encoders, size and rate, then orientation hint and output
 * file, then prepare, start, stop and release. Error and info callbacks are re-sent with this
 * wrapper as the source object.
 */
package com.coloros.videoeditor.camera.model.record;

import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaRecorder;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.CameraCharacteristicsOwner;
import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;

import java.io.IOException;

/**
 * The recorder of the template camera, over the platform MediaRecorder. With the new recorder API
 * the preview draws into the recorder's input surface (handed to the preview after prepare);
 * otherwise the given surface is the recorder's preview display.
 */
public class VideoRecorder {

    private static final String TAG = "VideoRecorder";

    public interface OnErrorListener {
        void onError(Object recorder, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(Object recorder, int what, int extra);
    }

    /**
     * Final, so the way video reaches the recorder cannot change after construction.
     */
    private final boolean useNewRecorderApi;
    /**
     * Created with this object and never replaced, so once release has run the wrapper cannot
     * record again.
     */
    private final MediaRecorder recorder = new MediaRecorder();
    private Surface surface;
    private ICameraPreview cameraPreview;
    private int rotationMode;
    private int videoEncodingProfile;

    public VideoRecorder(boolean useNewRecorderApi) {
        this.useNewRecorderApi = useNewRecorderApi;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // With the new API the surface is only stored; video arrives instead through the input
        // surface handed out in prepare.
        if (!useNewRecorderApi && surface != null) {
            recorder.setPreviewDisplay(surface);
        }
    }

    public void setCameraPreview(ICameraPreview preview) {
        cameraPreview = preview;
    }

    public void setAudioSource(int audioSource) {
        recorder.setAudioSource(audioSource);
    }

    public void setVideoSource(int videoSource) {
        recorder.setVideoSource(videoSource);
    }

    public void setOutputFormat(int outputFormat) {
        recorder.setOutputFormat(outputFormat);
    }

    public void setAudioEncoding(int audioEncoder, int audioBitRate) {
        recorder.setAudioEncoder(audioEncoder);
        recorder.setAudioEncodingBitRate(audioBitRate);
    }

    /** 2 for a portrait display (rotation 0 or 180), 1 for landscape. */
    public void setRotationMode(int mode) {
        // Only stored; nothing in this class passes it to the platform recorder.
        rotationMode = mode;
    }

    public int getRotationMode() {
        return rotationMode;
    }

    public void setVideoFrameRate(int rate) {
        recorder.setVideoFrameRate(rate);
    }

    public void setVideoEncodingProfile(int profile) {
        // Only stored for getVideoEncodingProfile; no recorder call uses it.
        videoEncodingProfile = profile;
    }

    public int getVideoEncodingProfile() {
        return videoEncodingProfile;
    }

    public void setVideoEncodingBitRate(int bitRate) {
        recorder.setVideoEncodingBitRate(bitRate);
    }

    public void setVideoSize(int width, int height) {
        recorder.setVideoSize(width, height);
    }

    public void setVideoEncoder(int videoEncoder) {
        recorder.setVideoEncoder(videoEncoder);
    }

    /**
     * The hint that turns the sensor's frames upright for the display rotation: the sensor
     * orientation minus the rotation for a front camera, plus it for a rear one.
     */
    public void setOrientationHint(int displayRotation, CameraRepository repository, String cameraId) {
        int sensorOrientation = 0;
        boolean front = false;
        // A missing repository or missing characteristics leave sensor orientation 0 and a rear
        // facing, so the hint becomes the display rotation alone.
        CameraCharacteristicsOwner owner = repository == null ? null : repository.getCharacteristics(cameraId);
        if (owner != null && owner.characteristics != null) {
            Integer orientation = owner.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Integer facing = owner.characteristics.get(CameraCharacteristics.LENS_FACING);
            sensorOrientation = orientation == null ? 0 : orientation;
            front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        }
        // Example: a front camera with sensor 270 and display 90 gives (270 - 90 + 360) % 360 =
        // 180; a rear camera with sensor 90 and display 270 gives 360 % 360 = 0. The added 360
        // keeps the front result from going negative.
        int hint = front ? (sensorOrientation - displayRotation + 360) % 360
                : (sensorOrientation + displayRotation) % 360;
        recorder.setOrientationHint(hint);
    }

    public void setOutputFile(String path) {
        recorder.setOutputFile(path);
    }

    public void setCaptureRate(double fps) {
        recorder.setCaptureRate(fps);
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        // The lambda drops the platform recorder argument and passes this wrapper instead; a null
        // listener clears the platform one.
        recorder.setOnErrorListener(listener == null ? null
                : (MediaRecorder.OnErrorListener) (mr, what, extra) -> listener.onError(VideoRecorder.this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        recorder.setOnInfoListener(listener == null ? null
                : (MediaRecorder.OnInfoListener) (mr, what, extra) -> listener.onInfo(VideoRecorder.this, what, extra));
    }

    public void prepare() throws IOException {
        // For a surface video source, the recorder's input surface exists only after prepare, so
        // it is handed to the preview here and no earlier.
        recorder.prepare();
        if (useNewRecorderApi && cameraPreview != null) {
            cameraPreview.setRecordOutput(recorder.getSurface());
        }
    }

    /** Returns false when the recorder refuses to start. */
    public boolean start() {
        try {
            // The platform throws IllegalStateException when start comes before prepare or in a
            // wrong state; it is logged and returned as false.
            recorder.start();
            return true;
        } catch (IllegalStateException e) {
            CameraLog.error(TAG, "start failed: " + e);
            return false;
        }
    }

    /** Returns false when no valid file was written (stop called too soon after start). */
    public boolean stop() {
        try {
            // The platform stop throws a RuntimeException when no valid data was received; any
            // RuntimeException becomes false here.
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            CameraLog.error(TAG, "stop failed: " + e);
            return false;
        } finally {
            // Placed in finally so the preview stops drawing into the recorder surface whether or
            // not stop succeeded.
            if (useNewRecorderApi && cameraPreview != null) {
                cameraPreview.setRecordOutput(null);
            }
        }
    }

    public void release() {
        // The preview is detached before the recorder is released, so it no longer holds the input
        // surface while that surface goes away.
        if (useNewRecorderApi && cameraPreview != null) {
            cameraPreview.setRecordOutput(null);
        }
        surface = null;
        recorder.release();
    }
}
