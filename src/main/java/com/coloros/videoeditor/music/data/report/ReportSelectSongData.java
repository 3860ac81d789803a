package com.coloros.videoeditor.music.data.report;

import com.google.gson.annotations.SerializedName;

/**
 * A song report: the resource id, its type (1) and the click action (4 unless set).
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

    public void setAction(String action) {
        this.action = Integer.parseInt(action);
    }
}
