/*
 * Holds one user's profile as exchanged in JSON through Gson, with each private field bound to its
 * JSON key by @SerializedName so the Java names can differ from the keys. Gson reads and writes
 * the fields directly, so the getters and setters serve the rest of the program. Serializable lets
 * the whole object go through Java serialization. A key missing from the JSON leaves its field at
 * the Java default: null for strings, 0 for the int and long fields.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */

public class UserInfo implements Serializable {

    /**
     * There is no matching setter, so this value is filled only when Gson or Java deserialization
     * writes the field.
     */
    public int getUGCJoin() {
        return mUGCJoin;
    }

    /**
     * Bound to the JSON key overseasUcgJoin, which is spelled differently from the field; Gson
     * matches keys exactly, so renaming the key breaks the mapping.
     */
    @SerializedName("overseasUcgJoin")
    private int mUGCJoin;

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String mAccountName) {
        this.mAccountName = mAccountName;
    }

    @SerializedName("accountName")
    private String mAccountName;

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    @SerializedName("avatarUrl")
    private String mAvatarUrl;

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    @SerializedName("country")
    private String mCountry;

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    /**
     * Times are kept as long, so values beyond the int range survive parsing; a missing createTime
     * or updateTime key leaves 0.
     */
    @SerializedName("createTime")
    private long mCreateTime;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @SerializedName("id")
    private String mId;

    public String getSoloopId() {
        return mSoloopId;
    }

    public void setSoloopId(String mSoloopId) {
        this.mSoloopId = mSoloopId;
    }

    @SerializedName("soloopId")
    private String mSoloopId;

    public String getSsoid() {
        return mSsoid;
    }

    public void setSsoid(String mSsoid) {
        this.mSsoid = mSsoid;
    }

    @SerializedName("ssoid")
    private String mSsoid;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    @SerializedName("status")
    private int mStatus;

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    @SerializedName("updateTime")
    private long mUpdateTime;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    @SerializedName("userName")

    private String mUserName;

    public int getUserType() {

        return mUserType;
    }

    public void setUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    @SerializedName("userType")
    private int mUserType;
}
