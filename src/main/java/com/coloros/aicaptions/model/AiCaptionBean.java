/*
 * Serializable caption cue with text, an in time and an out time. Gson writes it under the keys
 * text, inTime, outTime and trackIndex instead of the m-prefixed field names.
 */
package com.coloros.aicaptions.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * description: caption data bean
 */
public class AiCaptionBean implements Serializable {
    @SerializedName(value="text")
    private String mText;
    @SerializedName(value="inTime")
    private long mInTime;
    @SerializedName(value="outTime")
    private long mOutTime;

    /**
     * Every cue built through the constructor starts on track 1 until setTrackIndex changes it.
     */
    @SerializedName(value="trackIndex")
    private int mTrackIndex = 1;

    public AiCaptionBean(String text, long inTime, long outTime) {
        mText = text;
        mInTime = inTime;
        mOutTime = outTime;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public long getInTime() {
        return mInTime;
    }

    public void setInTime(long inTime) {
        this.mInTime = inTime;
    }

    public long getOutTime() {
        return mOutTime;
    }

    public void setOutTime(long outTime) {
        this.mOutTime = outTime;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.mTrackIndex = trackIndex;
    }
}
