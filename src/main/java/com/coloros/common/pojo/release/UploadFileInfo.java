/*
 * A Gson model of one uploaded file's name, URL and content type. It has a getter and setter for
 * each field, so it can be read from a response or built and edited by hand. Instances arrive
 * inside UploadCloudResponseVo's fileList, and toString prints the three values with m-prefixed
 * labels.
 */
package com.coloros.common.pojo.release;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 文件信息数据成员
 */

public class UploadFileInfo {
    /**
     *
     * 文件名称
     */
    @SerializedName("fileName")
    private String fileName;

    /**
     *
     * 文件的url
     */
    @SerializedName("url")
    private String url;

    /**
     *
     * 文件的ContentType
     */
    @SerializedName("contentType")
    private String contentType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "UploadFileInfo{" +
                ", mFileName='" + fileName + '\'' +
                ", mUrl='" + url + '\'' +
                ", mContentType='" + contentType + "'}";
    }
}
