/*
 * Recording contract. A caller obtains the input Surface, starts recording to a file path with a
 * result callback and handler, and later calls stopRecording.
 */
package com.coloros.videoeditor.camera.enigne.api;

import android.os.Handler;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraRecordingCallback;

public interface IUniqueVideoCase {

    /**
     * 录像数据输出Surface
     */
    Surface getInputSurface();

    /**
     * 开始录制动作
     */
    void startRecording(Surface inputSurface, String videoPath, UniqueCameraRecordingCallback recordingCallback, Handler handler);

    /**
     * 停止录制
     */
    void stopRecording();
}
