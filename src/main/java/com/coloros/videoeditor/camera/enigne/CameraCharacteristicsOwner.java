/*
 * Pairs a camera id with its camera2 characteristics. Both fields are public and can be reassigned
 * after the constructor sets them.
 */
package com.coloros.videoeditor.camera.enigne;

import android.hardware.camera2.CameraCharacteristics;

/**
 * camera id 和characteristics
 */
public class CameraCharacteristicsOwner {

    //cameraId 标识
    public String cameraId;

    //CameraId的属性
    public CameraCharacteristics characteristics;

    public CameraCharacteristicsOwner(String cameraId, CameraCharacteristics characteristics){
        this.cameraId = cameraId;
        this.characteristics = characteristics;
    }

}
