/*
 * Declares static methods implemented in the native pose_mobile_jni library, and runs no Java
 * logic beyond loading it. Four of them take a raw image byte array with its width and height; the
 * others take a path or no arguments.
 */
package com.oppo.pose;

public class JniPoseUtils {

    static {
        // Runs once when the class is first initialized; if the library cannot be loaded, that
        // first use throws and the class stays unusable.
        System.loadLibrary("pose_mobile_jni");
    }

    public static native int GetFeaturesPoints(byte[] orgImg, int w, int h, float[] fVal, int nType);

    public static native int HandDetectionCreate(String path);

    public static native void HandDetectionReset();

    public static native int HandDetectionProcess(byte[] orgImg, int w, int h, float[] fVal, int nType);

    public static native int HumanSegmentationContourProcessTiktok(
            byte[] orgImg,
            int w,
            int h,
            float[] fVal,
            int nType,
            int rotation,
            int num);

    public static native int HumanSegmentationMaskProcessTiktok(
            byte[] orgImg,
            int w,
            int h,
            byte[] contour,
            int contourWidth,
            int contourHeight);

    public static native void PoseEstimateReset();
}
