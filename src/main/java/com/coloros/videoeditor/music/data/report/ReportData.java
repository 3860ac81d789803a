/*
 * Holds the fields shared by report payloads for Gson serialization; there are no getters.
 * deviceType has no setter, so it keeps its initial 3. entrance stays null until setEntrance is
 * called.
 */
package com.coloros.videoeditor.music.data.report;

import com.google.gson.annotations.SerializedName;

public class ReportData {
    // 类型
    @SerializedName("reportType")
    private int reportType;

    // 设备id
    @SerializedName("identityId")
    private String identityId = "";

    // 时间戳
    @SerializedName("timestamp")
    private String timestamp = "";

    // 终端类型
    @SerializedName("deviceType")
    private int deviceType = 3;

    // 入口
    @SerializedName("entrance")
    private String entrance;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }
}
