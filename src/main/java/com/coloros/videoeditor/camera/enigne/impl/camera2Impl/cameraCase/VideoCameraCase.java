/*
 * Video use case that only records the target size and tracks a recording flag.
 * createUsingSurfaces reads the first video config and adds no surfaces. startRecording stores the
 * callback, sets the state to 1 and reports 1 at once. stopRecording sets the state back to -1 and
 * reports the fixed code 4 to the last stored callback. Reports are made directly on the calling
 * thread.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase;

import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;
import com.coloros.videoeditor.camera.enigne.api.IUniqueVideoCase;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraRecordingCallback;
import com.coloros.videoeditor.camera.enigne.api.config.CameraDeviceConfig;
import com.coloros.videoeditor.camera.enigne.api.config.VideoCaseConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.ILifeStateCamera2;

import java.util.ArrayList;
import java.util.List;

public class VideoCameraCase extends BaseCameraCase implements IUniqueVideoCase {

    /**
     * This stays 0x0 when the device config has no video case.
     */
    private Size videoSize = new Size(0, 0);

    // -1: not recording, 1: recording started
    private int recordingState = -1;

    private UniqueCameraRecordingCallback recordingCallback;

    public VideoCameraCase(int cameraId, ILifeStateCamera2 lifeStateCamera,
                           CameraRepository repository) {
        super(cameraId, lifeStateCamera, repository);
    }

    public List<CameraUsingSurface> createUsingSurfaces(CameraDeviceConfig config) {
        List<VideoCaseConfig> configs = config.getVideoCases();
        if(!configs.isEmpty()){
            VideoCaseConfig caseConfig = configs.get(0);
            videoSize = caseConfig.videoSize;
        }
        // An empty list is returned in every case, unlike the capture case, which returns null
        // when it has no config.
        return new ArrayList<>();
    }

    @Override
    public void startRecording(Surface targetSurface, String recordFile,
                               UniqueCameraRecordingCallback callback, Handler handler) {
        recordingCallback = callback;
        // The state is set before the report, so the result built below carries 1.
        recordingState = 1;
        if(recordingCallback != null){
            UniqueCameraRecordingCallback.CameraRecordingResult result =
                    new UniqueCameraRecordingCallback.CameraRecordingResult(recordingState);
            recordingCallback.onRecordingResult(result);
        }
    }

    /**
     * Forwards each result to its inner callback field when that field is non-null.
     */
    public final class VideoRecordingCallback extends UniqueCameraRecordingCallback{

        private UniqueCameraRecordingCallback callback;

        @Override
        public void onRecordingResult(CameraRecordingResult result) {
            if(callback != null){
                callback.onRecordingResult(result);
            }
        }
    }

    @Override
    public void stopRecording() {
        // If stop is called with no earlier start, no callback is stored and nothing is reported.
        recordingState = -1;
        if(recordingCallback != null){
            UniqueCameraRecordingCallback.CameraRecordingResult result =
                    new UniqueCameraRecordingCallback.CameraRecordingResult(4);
            recordingCallback.onRecordingResult(result);
        }
    }

    @Override
    public Surface getInputSurface() {
        // No input surface is provided, and callers get null.
        return null;
    }

}
