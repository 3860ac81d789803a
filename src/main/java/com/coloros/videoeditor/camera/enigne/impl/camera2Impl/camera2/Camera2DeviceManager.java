/*
 * Keeps one UniqueCamera2DeviceImpl per numeric camera id. It creates the device on the first
 * openCamera for that id and reuses it afterwards, so repeated opens of the same id reach the same
 * device object, each with the callback passed in.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.content.Context;

import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理多个Device(对齐CameraCharacteristics)的设备打开状态
 */
public final class Camera2DeviceManager {

    private Context context;

    private Map<Integer, UniqueCamera2DeviceImpl> devices = new HashMap<>();

    private CameraRepository repository;

    public Camera2DeviceManager(Context context,CameraRepository repository) {
        // Keeping the application context means devices never hold on to the shorter-lived context
        // passed in.
        this.context = context.getApplicationContext();
        this.repository = repository;
    }

    /**
     * Synchronized so that two threads opening the same id at once create and store only one
     * device.
     */
    private synchronized UniqueCamera2DeviceImpl getOrCreateDevice(int cameraIdInt) {
        UniqueCamera2DeviceImpl device = devices.get(cameraIdInt);
        if (device == null) {
            device = new UniqueCamera2DeviceImpl(context,cameraIdInt,repository);
            devices.put(cameraIdInt, device);
        }
        return device;
    }


    public void openCamera(int cameraIdInt, UniqueCameraStateCallback deviceSateCallback) {
        UniqueCamera2DeviceImpl device = getOrCreateDevice(cameraIdInt);
        device.openCamera(deviceSateCallback);

    }

    public void release() {

    }
}
