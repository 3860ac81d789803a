/*
 * A Gson model of the upload response. fileList holds one UploadFileInfo per file. expTimeMillis
 * has no getter and appears only in toString. getFileList returns null when the JSON lacks
 * "fileList".
 */
package com.coloros.common.pojo.release;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 服务器响应信息
 */

public class UploadCloudResponseVo
{
    @SerializedName("expTimeMillis")
    private long expTimeMillis;

    @SerializedName("fileList")
    private List<UploadFileInfo> fileList;

    public List<UploadFileInfo> getFileList() {
        return fileList;
    }

    @Override
    public String toString() {
        return "UploadCloudResponseVo{" +
                "mExpTimeMillis='" + expTimeMillis + '\'' +
                ", mFileList='" + fileList + "'}";
    }
}
