/*
 * Camera2-backed CameraRepository singleton. init reads the camera ids from CameraManager and
 * stores each id and its characteristics under a role key in the inherited stringValues and
 * characteristicsById maps. The query methods take that role key as their cameraId and read
 * StreamConfigurationMap sizes, sensor orientation or flash availability from the stored
 * characteristics. init has to run first: before it, every lookup finds no owner and each query
 * returns its fallback.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.coloros.videoeditor.camera.enigne.CameraCharacteristicsOwner;
import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

import java.util.Arrays;
import java.util.List;

/**
 * Camera2仓库
 */
class Camera2Repository extends CameraRepository {

    private static final String TAG = "Camera2Repository";

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile Camera2Repository instance = null;

    private Camera2Repository() {
    }

    static Camera2Repository getInstance() {
        if (instance == null) {
            synchronized (Camera2Repository.class) {
                if (instance == null) {
                    instance = new Camera2Repository();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The empty default means that if the id list cannot be read, the loop runs zero times and
        // no role is registered.
        String[] cameraIdArray = new String[0];
        try {
            cameraIdArray = manager.getCameraIdList();
        } catch (CameraAccessException e) {
            CameraLog.error(TAG, "init, e:" + e.getMessage());
        }
        for (String cameraId : cameraIdArray) {
            // If getCameraCharacteristics throws, the owner stays null but is still stored below,
            // so the queries for that role return their fallbacks.
            CameraCharacteristicsOwner cameraCharacteristicsOwner = null;
            try {
                cameraCharacteristicsOwner = new CameraCharacteristicsOwner(cameraId, manager.getCameraCharacteristics(cameraId));
            } catch (CameraAccessException e) {
                CameraLog.error(TAG, "init, CameraAccessException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                CameraLog.error(TAG, "init, IllegalArgumentException:" + e.getMessage());
            }

            // A non-numeric id throws NumberFormatException here, which is not caught, and that
            // ends init partway through the ids.
            int cameraIdInt = Integer.parseInt(cameraId);
            CameraLog.debug(TAG, "init, cameraIdInt:" + cameraIdInt + ", cameraCharacteristicsOwner is null?");
            // camera id 0 is the rear main camera, id 1 the front main camera
            switch (cameraIdInt) {
                // Ids other than 0 and 1 are read but not stored; for example, id "2" falls to
                // default and cannot be queried.
                case 0:
                    stringValues.put("rear_main", cameraId);
                    characteristicsById.put("rear_main", cameraCharacteristicsOwner);
                    break;
                case 1:
                    stringValues.put("front_main", cameraId);
                    characteristicsById.put("front_main", cameraCharacteristicsOwner);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public List<Size> getSizesByClass(String cameraId, Class aClass) {

        // cameraId is the role key under which init stored the owner, such as "rear_main", not the
        // raw Camera2 id.
        CameraCharacteristicsOwner owner = characteristicsById.get(cameraId);
        if (owner == null || owner.characteristics == null) {
            return null;
        }
        StreamConfigurationMap map = owner.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // getOutputSizes(Class) lists the sizes for outputs of that class and gives null when the
        // class is unsupported; Arrays.asList wraps the array in a fixed-size list.
        Size[] sizes = map.getOutputSizes(aClass);
        if (sizes != null) {
            return Arrays.asList(sizes);
        }
        return null;
    }

    @Override
    public List<Size> getSizesByFormat(String cameraId, int imageFormat) {
        CameraCharacteristicsOwner owner = characteristicsById.get(cameraId);
        if (owner == null || owner.characteristics == null) {
            return null;
        }
        StreamConfigurationMap map = owner.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Same lookup keyed by an ImageFormat constant such as ImageFormat.JPEG; an unsupported
        // format gives null, and so does this method.
        Size[] sizes = map.getOutputSizes(imageFormat);
        if (sizes != null) {
            return Arrays.asList(sizes);
        }
        return null;
    }

    @Override
    public Integer getIntegerValue(String cameraId) {
        CameraCharacteristicsOwner owner = characteristicsById.get(cameraId);
        if (owner == null || owner.characteristics == null) {
            // An unknown role or one with missing characteristics reports an orientation of 0.
            return 0;
        }

        // SENSOR_ORIENTATION is the sensor's clockwise rotation in degrees, one of 0, 90, 180 or
        // 270.
        return owner.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    @Override
    public boolean isSupported(String cameraId) {
        // True only when getString yields "1". Any text that is not a number makes parseInt throw.
        return Integer.parseInt(getString(cameraId)) == 1;
    }

    @Override
    public boolean isEnabled(String cameraId) {
        // Reports whether the camera has a flash unit; the result is false when the owner, its
        // characteristics or the key is missing.
        CameraCharacteristicsOwner owner = characteristicsById.get(cameraId);
        boolean isEnable = false;
        if (owner != null && owner.characteristics != null) {
            Boolean enable = owner.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            isEnable = enable != null ? enable : false;
        }

        return isEnable;
    }
}
