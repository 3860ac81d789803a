/*
 * Serializable description of a camera lens type and capture mode. Without arguments it starts as
 * lens type 0 in photo mode.
 */
package com.coloros.common.data;

import java.io.Serializable;

/*
 * 相机模式以及镜头
 */
public class CameraInfo implements Serializable {

    /*
     * 未知
     */
    public static final String MODE_UNKNOWN = "unknown";
    /*
     * 拍照
     */
    public static final String MODE_PHOTO = "photo";
    /*
     * 录制视频
     */
    public static final String MODE_VIDEO = "video";
    /*
     * 镜头类型
     */
    public int cameraType = 0;

    /*
     * 相机模式。 拍照/视屏/未知
     */
    public String cameraMode = MODE_PHOTO;

    public CameraInfo() {

    }

    /**
     * The mode is stored as given, with no check against the three MODE_ constants.
     */
    public CameraInfo(int cameraType, String cameraMode) {
        this.cameraType = cameraType;
        this.cameraMode = cameraMode;
    }

    @Override
    public String toString() {
        return "CameraInfo{" +
                "cameraType=" + cameraType +
                ", cameraMode='" + cameraMode + '\'' +
                '}';
    }
}
