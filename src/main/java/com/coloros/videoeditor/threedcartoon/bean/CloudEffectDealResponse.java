/*
 * Gson target for a cloud effect processing result, holding the request id and a list of name and
 * URL pairs, one pair per returned file. Only the file list can be read from outside; the request
 * id appears only in toString.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 3D卡通滤镜返回内容
 */
public class CloudEffectDealResponse {

    @SerializedName("requestId")
    private String requestId;
    @SerializedName("fileInfoList")
    private List<ResponseFileInfo> fileInfoList;

    /**
     * Returns null when the response had no fileInfoList key, so callers must check it before
     * iterating.
     */
    public List<ResponseFileInfo> getFileInfoList() {
        return fileInfoList;
    }

    @Override
    public String toString() {
        return "ThreeDCartoonDealResponse{" +
                "mRequestId='" + requestId + '\'' +
                ", mFileInfoList=" + fileInfoList +
                '}';
    }

    /**
     * One returned file. Both values are filled only by Gson, and either is null when its key is
     * absent.
     */
    public static class ResponseFileInfo {
        @SerializedName("fileName")
        private String fileName;
        @SerializedName("url")
        private String url;

        public String getFileName() {
            return fileName;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "ResponseFileInfo{" +
                    "mFileName='" + fileName + '\'' +
                    ", mUrl='" + url + '\'' +
                    '}';
        }
    }
}
