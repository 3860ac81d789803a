/*
 * Carries one cloud effect entry: an effect type, an effect id, a file path and a file-type code.
 * Each is held in its own field and read or written through a matching getter and setter with no
 * checks, no shared state and no required call order. It implements Serializable, so instances can
 * pass through Java serialization with all four fields.
 */
package com.coloros.videoeditor.engine.base.data;

import java.io.Serializable;

/**
 * 云端特效的 ID 和文件地址信息的一个实体
 */
public class BaseCloudEffectInfo implements Serializable {

    public static final int CARTOON_STATE = 0;

    /**
     * 响应的文件类型，图片类
     */
    public static final int Limit_FILE_TYPE_IMAGE = 1;

    /**
     * 响应的文件类型，视频类
     */
    public static final int Limit_FILE_TYPE_VIDEO = 2;

    /**
     * 响应的文件类型，未知
     */
    public static final int Limit_FILE_TYPE_UNKNOWN = 0;

    /**
     * 效果类型
     */
    private int mEffectType;

    /**
     * 特效ID
     */
    private int mCloudEffectId;

    /**
     * 文件地址
     */
    private String mOrgPath;

    /**
     * 当前的文件类型
     */
    private int mLimitType;


    /**
     * 获取效果类型
     *
     * @return 效果类型
     */
    public int getEffectType() {
        return mEffectType;
    }

    /**
     * 设置效果类型
     *
     * @param effectType 效果类型
     */
    public void setEffectType(int effectType) {
        mEffectType = effectType;
    }

    /**
     * 获取特效ID
     *
     * @return 特效ID
     */
    public int getCloudEffectId() {
        return mCloudEffectId;
    }

    /**
     * 设置特效ID
     *
     * @param cloudEffectId 特效ID
     */
    public void setCloudEffectId(int cloudEffectId) {
        mCloudEffectId = cloudEffectId;
    }

    /**
     * 获取文件路径
     *
     * @return 文件路径
     */
    public String getOrgPath() {
        return mOrgPath;
    }

    /**
     * 设置文件路径
     *
     * @param orgPath 文件路径
     */
    public void setOrgPath(String orgPath) {
        mOrgPath = orgPath;
    }


    /**
     * 获取文件类型
     *
     * @return 文件类型
     */
    public int getLimitType() {
        // By convention holds one of the Limit_FILE_TYPE codes, but the setter stores any int
        // unchanged; an object never given a type reads 0, which matches Limit_FILE_TYPE_UNKNOWN.
        return mLimitType;
    }

    /**
     * 设置文件类型
     *
     * @param limitType 文件类型
     */
    public void setLimitType(int limitType) {
        mLimitType = limitType;
    }

    @Override
    public String toString() {
        // Effect type is not printed, so two entries that differ only there log the same text.
        return "BaseCloudEffectInfo{" +
                "mCloudEffectId=" + mCloudEffectId +
                ", mOrgPath='" + mOrgPath + '\'' +
                ", mLimitType=" + mLimitType +
                '}';
    }
}
