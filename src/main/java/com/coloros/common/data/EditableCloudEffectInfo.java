/*
 * Gson-mapped, serializable pair of a cloud effect id and its limit type, listed per clip in
 * EditableClipInfo.
 */
package com.coloros.common.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Both fields default to 0, and the setters store values without checking them.
 */
public class EditableCloudEffectInfo implements Serializable {
    @SerializedName(value = "cloudEffectId")
    protected int mCloudEffectId;

    @SerializedName(value = "limitType")
    protected int mLimitType;

    public int getCloudEffectId() {
        return mCloudEffectId;
    }

    public void setCloudEffectId(int cloudEffectId) {
        this.mCloudEffectId = cloudEffectId;
    }

    public int getLimitType() {
        return mLimitType;
    }

    public void setLimitType(int limitType) {
        this.mLimitType = limitType;
    }

    @Override
    public String toString() {
        return "EditableCloudEffectInfo{" +
                "mCloudEffectId=" + mCloudEffectId +
                ", mLimitType=" + mLimitType +
                '}';
    }
}
