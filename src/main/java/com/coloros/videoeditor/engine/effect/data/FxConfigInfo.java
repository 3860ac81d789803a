/*
 * Holds an effect configuration that Gson reads from JSON, mapping each field from the key named
 * in its SerializedName annotation; read-only getters expose the values, and fields whose keys are
 * absent keep Java defaults such as 0, false or null.
 */
package com.coloros.videoeditor.engine.effect.data;

import com.google.gson.annotations.SerializedName;

public class FxConfigInfo{
    @SerializedName("type")
    private int mType;

    @SerializedName("passCount")
    private int mPassCount;

    /**
     * No getter reads this field; it appears only in toString.
     */
    @SerializedName("versionCode")
    private String mVersionCode;

    @SerializedName("repeat")
    private boolean mRepeat;

    @SerializedName("duration")
    private long mDuration;

    @SerializedName("effectName")
    private String mEffectName;

    public int getType() {
        return mType;
    }

    public int getPassCount() {
        return mPassCount;
    }

    public boolean getRepeat() {
        return mRepeat;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getEffectName() {
        return mEffectName;
    }

    @Override
    public String toString() {
        // Lists every field except mDuration, each value wrapped in single quotes.
        return "FxConfigInfo{" +
                "mType='" + mType + '\'' +
                ", mPassCount='" + mPassCount + '\'' +
                ", mVersionCode='" + mVersionCode + '\'' +
                ", mRepeat='" + mRepeat + '\'' +
                ", mEffectName='" + mEffectName + '\'' +
                '}';
    }
}
