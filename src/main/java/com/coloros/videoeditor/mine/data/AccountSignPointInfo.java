package com.coloros.videoeditor.mine.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Encapsulates information about user sign point details.
 */
public class AccountSignPointInfo {
    // total point
    @SerializedName("totalPoint")
    public int totalPoint;

    // total sign days
    @SerializedName("totalSignedDays")
    public int totalSignedDays;

    /**
     * Gson leaves this at 0 when the key is absent from the response, as with the other int
     * fields.
     */
    @SerializedName("otherDayPoint")
    public int otherDayPoint;

    // today sign flag
    @SerializedName("todaySignedFlag")
    public int todaySignedFlag;

    // single sign point info list
    @SerializedName("pointsInfoList")
    public List<AccountSingleSignInfo> pointsInfoList;
}
