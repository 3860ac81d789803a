/*
 * Describes one material task in the shape Gson maps it, with each field carrying the JSON key it
 * is read from and written to. A field can be renamed without changing the JSON, but editing an
 * annotation changes the keys that are expected. The decal, effect and song id lists, and the two
 * image URL lists, are each held as one String exactly as received; splitting them is left to
 * callers. Implements Serializable, so instances can also go through Java serialization.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaterialTaskEntity implements Serializable {

    /**
     * Has no access modifier, unlike the protected fields below, so subclasses in other packages
     * cannot reach it directly and must use getId and setId.
     */
    @SerializedName("_id")
    int mId;

    @SerializedName("taskId")
    protected long mTaskId;

    @SerializedName("name")
    protected String mName;

    @SerializedName("desc")
    protected String mDesc;

    @SerializedName("taskStatus")
    protected int mTaskStatus;

    @SerializedName("jumpUrl")
    protected String mJumpUrl;

    @SerializedName("descImageUrls")
    protected String mDescImageUrls;

    @SerializedName("bannerImageUrls")
    protected String mBannerImageUrls;

    /**
     * The JSON key is completedTime while the field and its accessors say CompleteTime. Keep the
     * annotation as is when renaming either side.
     */
    @SerializedName("completedTime")
    protected long mCompleteTime;

    /**
     * Receive and retransmission are plain ints stored as given; no accessor here turns them into
     * booleans.
     */
    @SerializedName("receive")
    protected int mReceive;

    @SerializedName("retransmission")
    protected int mRetransmission;

    @SerializedName("accountId")
    protected String mAccountId;

    /**
     * Each id list is a single String taken straight from JSON, and nothing in this class parses
     * its separator or format.
     */
    @SerializedName("decalIdList")
    protected String mDecalIdList;

    @SerializedName("specialEffectIdList")
    protected String mSpecialEffectIdList;

    @SerializedName("songIdList")
    protected String mSongIdList;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getTaskStatus() {
        return mTaskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.mTaskStatus = taskStatus;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.mJumpUrl = jumpUrl;
    }

    public String getDescImageUrls() {
        return mDescImageUrls;
    }

    /**
     * The parameter name differs from the field, but the value goes straight into mDescImageUrls
     * unchanged.
     */
    public void setDescImageUrls(String manuscriptUrl) {
        this.mDescImageUrls = manuscriptUrl;
    }

    public String getBannerImageUrls() {
        return mBannerImageUrls;
    }

    public void setBannerImageUrls(String bannerUrl) {
        this.mBannerImageUrls = bannerUrl;
    }

    public long getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(long completeTime) {
        this.mCompleteTime = completeTime;
    }

    public int getReceive() {
        return mReceive;
    }

    public void setReceive(int reception) {
        this.mReceive = reception;
    }

    public int getRetransmission() {
        return mRetransmission;
    }

    public void setRetransmission(int forward) {
        this.mRetransmission = forward;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public String getDecalIdList() {
        return mDecalIdList;
    }

    public void setDecalIdList(String decalIdList) {
        mDecalIdList = decalIdList;
    }

    public String getSpecialEffectIdList() {
        return mSpecialEffectIdList;
    }

    public void setSpecialEffectIdList(String specialEffectIdList) {
        mSpecialEffectIdList = specialEffectIdList;
    }

    public String getSongIdList() {
        return mSongIdList;
    }

    public void setSongIdList(String songIdList) {
        mSongIdList = songIdList;
    }
}
