/*
 * Adapts Camera2 capture-session events to the engine's preview callback given at construction. Of
 * the events overridden here, only completed captures (wrapped as a preview result) and the start
 * of the repeating request are passed on; the rest are dropped. A null callback is tolerated, and
 * every event is then ignored.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback;

public class UniqueCamera2PreviewAdapter extends Camera2PreviewCallBack{

    private UniqueCameraPreviewCallback previewCallback;

    public UniqueCamera2PreviewAdapter(UniqueCameraPreviewCallback callback){
        this.previewCallback = callback;
    }

    @Override
    public void onCaptureSequenceAborted(int sequenceId) {
    }

    @Override
    public void onCaptureSequenceCompleted(int sequenceId, long frameNumber) {
    }

    @Override
    public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {

    }

    @Override
    public void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {

    }

    @Override
    public void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
        // The parent's handling runs first, before the result is wrapped and forwarded.
        super.onCaptureCompleted(request, result);
        if(previewCallback != null){
            previewCallback.onPreviewResult(
                    new UniqueCameraPreviewCallback.CameraPreviewResult(result));
        }
    }

    @Override
    public void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
    }

    /**
     * The first call on a repeating request is taken as the point where preview is running, and it
     * is signalled with no arguments.
     */
    @Override
    public void onRepeatingStarted(CaptureRequest request) {
        if(previewCallback != null){
            previewCallback.onStarted();
        }
    }

}
