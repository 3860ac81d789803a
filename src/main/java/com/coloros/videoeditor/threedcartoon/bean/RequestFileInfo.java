/*
 * Gson-serialized description of one file sent in a processing request: its type code, name, size
 * and URL. It is write-only from outside, filled through setters before serialization.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 添加滤镜文件列表内容
 */
public class RequestFileInfo {
    @SerializedName("fileType")
    private int fileType;
    @SerializedName("fileName")
    private String fileName;
    /**
     * Declared as an int, so a size above Integer.MAX_VALUE (2147483647 bytes) cannot be held
     * here.
     */
    @SerializedName("size")
    private int size;
    @SerializedName("url")
    private String url;

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "RequestFileInfo{" +
                "mFileType=" + fileType +
                ", mFileName='" + fileName + '\'' +
                ", mSize=" + size +
                ", mUrl='" + url + '\'' +
                '}';
    }
}
