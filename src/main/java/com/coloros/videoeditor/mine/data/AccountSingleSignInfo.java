package com.coloros.videoeditor.mine.data;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates information about the user participation single sign.
 */
public class AccountSingleSignInfo {
    // day index
    @SerializedName("dayIndex")
    public int dayIndex;

    // single sign point
    @SerializedName("point")
    public int point;

    // single sign flag
    @SerializedName("signedFlag")
    public int signedFlag;
}
