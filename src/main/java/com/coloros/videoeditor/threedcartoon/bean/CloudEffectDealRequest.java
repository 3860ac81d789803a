/*
 * Gson-serialized request body for a cloud effect processing call. The caller fills it through
 * setters and sends it as JSON under the annotated keys. Fields left null are omitted by Gson's
 * default settings, while effectOp, being a primitive, is always sent and defaults to 0.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 3D卡通滤镜请求有关内容
 */
public class CloudEffectDealRequest {
    /**
     * The JSON keys come from these annotations, not from the field names, so renaming a field
     * leaves the wire format unchanged; changing a key changes it.
     */
    @SerializedName("ssoid")
    private String ssoId = null;
    @SerializedName("soloopId")
    private String soloopId = null;
    @SerializedName("requestId")
    private String requestId = null;
    @SerializedName("fileInfoList")
    private List<RequestFileInfo> fileInfoList = null;
    /**
     * 请求类型  操作码
     */
    @SerializedName("effectOp")
    private int effectOp = 0;

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setFileInfoList(List<RequestFileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public void setEffectOp(int effectOp) {
        this.effectOp = effectOp;
    }

    /**
     * Builds a one-line dump of every field, with the file list rendered through each
     * RequestFileInfo's own toString.
     */
    @Override
    public String toString() {
        return "ThreeDCartoonDealRequest{" +
                "mSsoid='" + ssoId + '\'' +
                ", mSoloopId='" + soloopId + '\'' +
                ", mRequestId='" + requestId + '\'' +
                ", mRequestFileInfoList=" + fileInfoList +
                ", effectOp=" + effectOp +
                '}';
    }
}
