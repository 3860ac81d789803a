/*
 * Serializable description of one 3D cartoon effect entry, parsed by Gson from the list response.
 * It holds names in three JSON keys, an op code, an icon URL, a use-limit value and an effect
 * type, each exposed through a plain getter and setter. All fields are Strings or ints, so Java
 * serialization needs no extra handling, and any field added later must be serializable too. Gson
 * fills the fields directly through reflection, so parsing does not depend on the setters.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 实体包
 */
public class ThreeDCartoonBean implements Serializable {

    /**
     * These three file-type codes, 0 to 2, are not referenced by any code in this class.
     */
    public static final int Limit_FILE_TYPE_UNKNOWN = 0;
    public static final int Limit_FILE_TYPE_IMAGE = 1;
    public static final int Limit_FILE_TYPE_VIDEO = 2;

    /**
     * 中文名
     */
    @SerializedName("chName")
    private String mChName;
    /**
     * 中文名
     */
    @SerializedName("zhName")
    private String mZhName;
    /**
     * 英文名
     */
    @SerializedName("enName")
    private String mEnName;
    /**
     * 操作码
     */
    @SerializedName("opCode")
    private int mOpCode;
    /**
     * 图标地址
     */
    @SerializedName("iconUrl")
    private String mIconUrl;
    /**
     * 使用限制
     */
    @SerializedName("useLimit")
    private int mUseLimit;
    /**
     * 滤镜类型
     */
    @SerializedName("effectType")
    private int mEffectType;

    /**
     * Returns the parsed opCode, or 0 when the key was absent.
     */
    public int getOpCode() {
        return mOpCode;
    }

    public void setOpCode(int opCode) {
        this.mOpCode = opCode;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        this.mChName = chName;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        this.mZhName = zhName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        this.mEnName = enName;
    }

    public int getUseLimit() {
        return mUseLimit;
    }

    public void setUseLimit(int useLimit) {
        this.mUseLimit = useLimit;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public void setEffectType(int effectType) {
        this.mEffectType = effectType;
    }

    /**
     * Prints useLimit and effectType inside quotes even though both are ints, so a value of 3
     * appears as '3'.
     */
    @Override
    public String toString() {
        return "ThreeDCartoonBean{" +
                "mChName='" + mChName + '\'' +
                ", mZhName='" + mZhName + '\'' +
                ", mEnName='" + mEnName + '\'' +
                ", mOpCode=" + mOpCode +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mUseLimit='" + mUseLimit + '\'' +
                ", mEffectType='" + mEffectType + '\'' +
                '}';
    }
}
