package com.pribelio.requestconverter.data;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 描述音量信息. <br>
 *
 * <p/>
 */
public class Volume {
    /**
     * 默认音量值, 1.0.
     */
    private static final float DEFAULT_VOLUME = 1.0f;

    /**
     * Tracks右声道输出音量百分比[0~ 1.0],类似[0.0,0.3,0.5,0.8,1.0]
     */
    @SerializedName("rightVolume")
    private float mRightVolume;

    /**
     * Tracks左声道输出音量百分比[0~ 1.0],类似[0.0,0.3,0.5,0.8,1.0]
     */
    @SerializedName("leftVolume")
    private float mLeftVolume;

    /**
     * 无参数构造函数.
     */
    public Volume() {
        // Gson calls this no-arg constructor when it exists, so a JSON without leftVolume or
        // rightVolume keeps 1.0 for that channel instead of 0.
        mLeftVolume = DEFAULT_VOLUME;
        mRightVolume = DEFAULT_VOLUME;
    }

    /**
     * 含参数左右声道的构造函数.
     *
     * @param left  左声道音量
     * @param right 右声道音量
     */
    public Volume(float left, float right) {
        // Values are not clamped to the 0 to 1.0 range noted on the fields.
        mLeftVolume = left;
        mRightVolume = right;
    }

    /**
     * 获取左声道音量百分比值.
     *
     * @return 返回左声道音量百分比
     */
    public float getLeftVolume() {
        return mLeftVolume;
    }

    /**
     * 保存左声道音量百分比.
     *
     * @param leftVolume 左声道音量百分比.
     */
    public void setLeftVolume(float leftVolume) {
        // No clamping here either; out-of-range values are stored unchanged.
        mLeftVolume = leftVolume;
    }

    /**
     * 获取右声道音量百分比值.
     *
     * @return 右声道音量百分比
     */
    public float getRightVolume() {
        return mRightVolume;
    }

    /**
     * 保存右声道音量百分比.
     *
     * @param rightVolume 右声道音量百分比
     */
    public void setRightVolume(float rightVolume) {
        mRightVolume = rightVolume;
    }
}
