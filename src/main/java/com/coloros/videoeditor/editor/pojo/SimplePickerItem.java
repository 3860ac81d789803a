/*
 * Describes one picked media file with public fields mapped to JSON keys. The empty constructor
 * allows reflective creation, while the six-argument one leaves fileSystemPath, needConvert and
 * labelNames at their defaults.
 */
package com.coloros.videoeditor.editor.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimplePickerItem {
    @SerializedName("path")
    public String path;

    /**
     * 原始文件路径
     */
    @SerializedName("srcFilePath")
    public String srcFilePath;

    @SerializedName("fileSystemPath")
    public String fileSystemPath;

    @SerializedName("mediaType")
    public int mediaType;

    @SerializedName("needConvert")
    public boolean needConvert = false;

    @SerializedName("duration")
    public long duration;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("labelNames")
    public List<String> labelNames;

    public SimplePickerItem() {
    }

    public SimplePickerItem(String path, String srcFilePath, int mediaType, long duration, int width, int height) {
        this.path = path;
        this.srcFilePath = srcFilePath;
        this.mediaType = mediaType;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    /**
     * Only mediaType 1 counts as a picture, so the default 0 and every other value return false.
     */
    public boolean isPicture() {
        return mediaType == 1;
    }

    @Override
    public String toString() {
        // labelNames is left out of this text.
        return "SimplePickerItem{" +
                "path='" + path + '\'' +
                ", srcFilePath='" + srcFilePath + '\'' +
                ", fileSystemPath='" + fileSystemPath + '\'' +
                ", mediaType=" + mediaType +
                ", needConvert=" + needConvert +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
