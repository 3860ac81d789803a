/*
 * A write-only Gson payload for a deeplink callback. Callers fill its five fields through setters,
 * and Gson writes them under the keys given by @SerializedName, so ssoId goes out as "ssoid".
 * There are no getters, so values come back out only through serialization or toString.
 */
package com.coloros.common.pojo.deeplink;

import com.google.gson.annotations.SerializedName;

/**
 * Description: deeplink回流实体
 */
public class DeeplinkCallBackInfo {

    /**
     * SSOID
     */
    @SerializedName("ssoid")
    private String ssoId;
    @SerializedName("soloopId")
    private String soloopId;
    @SerializedName("source")
    private String source;
    @SerializedName("action")
    private String action;
    /**
     * Nonce
     */
    @SerializedName("nonce")
    private String nonce;

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names and "DeeplinkCallBack", which differ from the JSON keys.
        // Unset fields print as null.
        return "DeeplinkCallBack{"
                + "mSsoid='" + ssoId + '\''
                + ", mSoloopId='" + soloopId + '\''
                + ", mSource='" + source + '\''
                + ", mAction='" + action + '\''
                + ", mNonce='" + nonce + '\'' + '}';
    }
}
