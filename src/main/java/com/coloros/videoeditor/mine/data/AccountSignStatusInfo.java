package com.coloros.videoeditor.mine.data;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates participation information about user current day sign status.
 */
public class AccountSignStatusInfo {
    // today sign flag
    @SerializedName("todaySignedFlag")
    public int todaySignedFlag;
}
