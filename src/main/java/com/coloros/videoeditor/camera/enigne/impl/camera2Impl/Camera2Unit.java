/*
 * Entry point of the Camera2 engine. connect initializes the shared repository, creates a device
 * manager and reports onConnected. addStateCallback then turns the caller's role key into a
 * numeric camera id and asks the manager to open that camera. connect must come before close or
 * addStateCallback, because both use deviceManager, which stays null until then.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl;

import android.content.Context;
import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCamera;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.Camera2DeviceManager;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

/**
 * Camera2对外使用类
 */
public final class Camera2Unit implements IUniqueCamera {

    private static final String TAG = "Camera2Unit";

    private Camera2DeviceManager deviceManager = null;

    @Override
    public void connect(Context context, IUniqueCamera.UniqueCameraConnectListener listener) {
        // The listener is called straight away on the caller's thread, once the repository is
        // filled and the manager exists.
        getRepository().init(context);
        deviceManager = new Camera2DeviceManager(context,getRepository());
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void close() {
        deviceManager.release();
    }

    @Override
    public CameraRepository getRepository() {
        return Camera2Repository.getInstance();
    }

    @Override
    public void addStateCallback(String cameraId, final UniqueCameraStateCallback callback, Handler handler) {
        //1.根据用户傳入的id，先获取camera2 Id
        String realId = getRepository().getString(cameraId);
        int realIdInt;
        try {
            // A null or non-numeric id lands in the catch, which reports the error instead of
            // opening anything.
            realIdInt = Integer.parseInt(realId);
        } catch (Exception e) {
            CameraLog.error(TAG, "openCamera e:" + e.getMessage());
            final UniqueCameraStateCallback.CameraErrorResult errorResult = new UniqueCameraStateCallback.CameraErrorResult();
            errorResult.errorCode = -2147483647;
            errorResult.errorMessage = e.getMessage();
            // The error goes through handler, so onCameraError runs on that handler's thread, not
            // the caller's; this path returns without touching deviceManager.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCameraError(cameraId,errorResult);
                }
            });
            return;
        }
        //2.打开camera设备
        deviceManager.openCamera(realIdInt, callback);

    }
}
