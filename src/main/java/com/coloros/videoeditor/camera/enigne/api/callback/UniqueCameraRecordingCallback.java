/*
 * Recording callback. Results carry a status and a public timestamp that stays 0 unless a caller
 * assigns it.
 */
package com.coloros.videoeditor.camera.enigne.api.callback;

/**
 * 提供录像回调
 *
 */
public abstract class UniqueCameraRecordingCallback {

    public void onRecordingResult(CameraRecordingResult recordingResult) {

    }

    public static class CameraRecordingResult {
        // video start status
        public int status = 0;
        // start recording timestamp
        public long timestamp = 0L;

        public CameraRecordingResult(int status) {
            this.status = status;
        }
    }

}
