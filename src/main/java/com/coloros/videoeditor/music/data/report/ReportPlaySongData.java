/*
 * Adds per-song playback fields to the base report payload. isOnline and isShare have no setters
 * here, so both keep their initial 0. Integer fields left unset serialize as 0.
 */
package com.coloros.videoeditor.music.data.report;

import com.google.gson.annotations.SerializedName;

public class ReportPlaySongData extends ReportData {

    // 三方id
    @SerializedName("tripartSongId")
    private String tripartSongId = "";

    //　声音播放时长
    @SerializedName("durationOfPlay")
    private int durationOfPlay;

    // 声音总时长
    @SerializedName("songDuration")
    private int songDuration;

    // 是否在线声音
    @SerializedName("isOnline")
    private int isOnline = 0;

    // 播放次数
    @SerializedName("playCount")
    private int playCount;

    // 是否分享
    @SerializedName("isShare")
    private int isShare = 0;

    /**
     * The value is stored as given, so a null argument replaces the empty-string default.
     */
    public void setTripartSongId(String songId) {
        tripartSongId = songId;
    }

    public void setDurationOfPlay(int duration) {
        durationOfPlay = duration;
    }

    public void setSongDuration(int duration) {
        songDuration = duration;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}
