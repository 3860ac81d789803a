/*
 * Holds one cartoon record as parsed from JSON by Gson, whose SerializedName annotations map each
 * JSON key to a field. There are no setters, so values come only from deserialization, and
 * toString prints every field.
 */
package com.coloros.videoeditor.cartoon;

import com.google.gson.annotations.SerializedName;

/**
 * Fields keep their Java defaults, 0 or null, for keys absent from the JSON.
 */
public class CartoonResponseBean {
    @SerializedName(value = "id")
    private int mId;
    @SerializedName(value = "zhName")
    private String mZhName;
    @SerializedName(value = "chName")
    private String mChName;
    @SerializedName(value = "enName")
    private String mEnName;
    @SerializedName(value = "iconPath")
    private String mIconPath;
    @SerializedName(value = "filePath")
    private String mFilePath;
    @SerializedName(value = "version")
    private String mVersion;
    @SerializedName(value = "updateTime")
    private String mUpdateTime;
    @SerializedName(value = "duration")
    private long mDuration;
    @SerializedName(value = "playType")
    private int mPlayType;

    /**
     * Each getter returns the parsed value as is, with no conversion or fallback.
     */
    public int getId() {
        return mId;
    }

    public String getZhName() {
        return mZhName;
    }

    public String getChName() {
        return mChName;
    }

    public String getEnName() {
        return mEnName;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getPlayType() {
        return mPlayType;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes, so an empty value shows as '' and can be
        // told apart from a missing one.
        return "CartoonResponseBean{"
                + "mId=" + mId
                + ", mZhName='" + mZhName + '\''
                + ", mChName='" + mChName + '\''
                + ", mEnName='" + mEnName + '\''
                + ", mIconPath='" + mIconPath + '\''
                + ", mFilePath='" + mFilePath + '\''
                + ", mVersion='" + mVersion + '\''
                + ", mUpdateTime='" + mUpdateTime + '\''
                + ", mDuration=" + mDuration
                + ", mPlayType=" + mPlayType
                + '}';
    }
}
