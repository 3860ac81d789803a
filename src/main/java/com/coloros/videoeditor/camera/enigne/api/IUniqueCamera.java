package com.coloros.videoeditor.camera.enigne.api;

import android.content.Context;
import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;

/**
 * UniqueCamera represents a system camera
 *
 * provide interface for separating {@link android.hardware.camera2.CameraDevice}
 * Implementation class {@link com.coloros.videoeditor.camera.enigne.impl.camera2Impl.Camera2Unit}
 */
public interface IUniqueCamera {

    // connect camera device
    void connect(Context context, final UniqueCameraConnectListener connectListener);

    // release all resource of the camera
    void close();

    // get the capabilites of camera
    CameraRepository getRepository();

    // get the state of camera device
    void addStateCallback(String CameraId, UniqueCameraStateCallback callback, Handler handler);

    /**
     * Called once the camera is ready; CameraEngine marks the camera busy and emits it from this
     * callback.
     */
    interface UniqueCameraConnectListener {
        void onConnected();
    }
}
