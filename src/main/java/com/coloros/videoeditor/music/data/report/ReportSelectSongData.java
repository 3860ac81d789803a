package com.coloros.videoeditor.music.data.report;

import com.google.gson.annotations.SerializedName;

/**
 * objectType 1 and action 4 have no setters, so objectId is the only value that changes between
 * these reports.
 */
public class ReportSelectSongData extends ReportData {

    // 用来请求的资源ID
    @SerializedName("objectId")
    private String objectId = "";

    // 资源类型
    @SerializedName("objectType")
    private int objectType = 1;

    // 点击类型
    @SerializedName("action")
    private int action = 4;


    public void setObjectId(String id) {
        objectId = id;
    }
}
