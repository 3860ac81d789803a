/*
 * A write-only Gson request body that asks for cloud file URLs. Callers set the identity values
 * (ssoid, soloopId, nonce), the list of file names and a type, and Gson writes each under its
 * annotated key.
 */
package com.coloros.common.pojo.release;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudUrlInfo {

    /**
     * SSOID
     */
    @SerializedName("ssoid")
    private String ssoId;
    @SerializedName("soloopId")
    private String soloopId;
    /**
     * Nonce
     */
    @SerializedName("nonce")
    private String nonce;
    /**
     * 文件名称
     */
    @SerializedName("fileNames")
    private List<String> fileNames;

    /**
     * 类型
     */
    @SerializedName("type")
    private String type;

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list appear when this
     * object is serialized.
     */
    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // type is not included here, so log lines do not show it.
        return "CloudUrlInfo{"
                + ", mSsoid='" + ssoId + '\''
                + ", mSoloopId='" + soloopId + '\''
                + ", mNonce='" + nonce + '\''
                + ", mFileNames='" + fileNames + '\'' + '}';
    }
}
