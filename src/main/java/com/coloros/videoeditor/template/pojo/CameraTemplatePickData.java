/*
 * A picker item that was created from the camera. It carries the usual picker fields from
 * SimplePickerItem, plus a nested CameraMediaInfo whose JSON keys are fixed with @SerializedName.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.google.gson.annotations.SerializedName;

/**
 * 从相机进行创建的信息
 *
 */

public class CameraTemplatePickData extends SimplePickerItem {
    /**
     * The constructor does not set this, so it stays null until the caller assigns it.
     */
    @SerializedName(value = "cameraMediaInfo")
    public CameraMediaInfo cameraMediaInfo;

    public CameraTemplatePickData(String fileName, String path, int type, long duration, int width, int height) {
        super(fileName, path, type, duration, width, height);
    }

    public static class CameraMediaInfo {
        @SerializedName(value = "filePath")
        public String filePath;
        @SerializedName(value = "isFront")
        public boolean isFront = false;
        @SerializedName(value = "isVideo")
        public boolean isVideo;
        @SerializedName(value = "isCompose")
        public boolean isCompose = false;
        @SerializedName(value = "duration")
        public long duration;
        /**
         * isFront and isCompose keep their default of false, and duration stays 0, until they are
         * set directly.
         */
        public CameraMediaInfo(String filePath, boolean isVideo) {
            this.filePath = filePath;
            this.isVideo = isVideo;
        }

        /**
         * Same as the two-argument form, but it also records whether the front camera was used.
         */
        public CameraMediaInfo(String filePath, boolean isVideo, boolean isFront) {
            this.filePath = filePath;
            this.isVideo = isVideo;
            this.isFront = isFront;
        }

        @Override
        public String toString() {
            // The text includes filePath, isFront and duration, but leaves out isVideo and
            // isCompose.
            return "CameraMediaInfo{" +
                    "filePath='" + filePath + '\'' +
                    ", isFront=" + isFront +
                    ", duration=" + duration +
                    '}';
        }
    }
}
