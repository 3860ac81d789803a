/*
 * Upload file description extended with an int id under the JSON key threeDCartoonId. copyFrom
 * fills the inherited fields from a plain UploadFileInfo, so one object carries both.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.coloros.common.pojo.release.UploadFileInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 续写信息添加相关内容
 */
public class FullUploadFileInfo extends UploadFileInfo {
    @SerializedName("threeDCartoonId")
    private int threeDCartoonId;

    /**
     * Copies the file name, URL and content type, then returns this for chaining. A null source
     * sets all three to null, and threeDCartoonId and any other inherited fields are left as they
     * are.
     */
    public FullUploadFileInfo copyFrom(UploadFileInfo uploadFileInfo) {
        String fileName = uploadFileInfo != null ? uploadFileInfo.getFileName() : null;
        setFileName(fileName);

        String url = uploadFileInfo != null ? uploadFileInfo.getUrl() : null;
        setUrl(url);

        String contentType = uploadFileInfo != null ? uploadFileInfo.getContentType() : null;
        setContentType(contentType);

        return this;
    }

    public int getThreeDCartoonId() {
        return threeDCartoonId;
    }

    public void setThreeDCartoonId(int threeDCartoonId) {
        this.threeDCartoonId = threeDCartoonId;
    }

    @Override
    public String toString() {
        return "FullUploadFileInfo{" +
                "mThreeDCartoonId=" + threeDCartoonId +
                "} " + super.toString();
    }
}
