/*
 * Aspect ratio choices for the camera: square, 4:3, 16:9 and full.
 */
package com.coloros.videoeditor.camera.enigne;

/**
 * Camera Engine constant
 */
public class CameraEngineConstant {

    public enum CameraRatio {
        RATIO_1_1,
        RATIO_4_3,
        RATIO_16_9,
        RATIO_FULL
    }
}
