/*
 * The main video clip adds a transition and a playback speed, defaulting to 1.0, on top of
 * VideoClip. It also carries a fixed type name that Gson writes under "class_type", so saved JSON
 * records which concrete class it came from.
 */
package com.pribelio.requestconverter.data.clip;

import com.google.gson.annotations.SerializedName;
import com.pribelio.requestconverter.data.Transition;

/**
 * 主视频剪辑片段类
 */

public class MainVideoClip extends VideoClip {
    /**
     * 转换效果
     */
    private Transition mTransition;
    /**
     * The canonical class name copied into mClassTypeForSave; because that field is serialized
     * under "class_type", every saved MainVideoClip carries this string.
     */
    public final static String JSON_TYPE_NAME = MainVideoClip.class.getCanonicalName();

    /**
     * 保存json时写入的类型名
     */
    @SerializedName(value = "class_type")
    private String mClassTypeForSave = JSON_TYPE_NAME;

    /**
     * 视频速度
     */
    protected double mSpeed = 1.0;

    public Transition getTransition() {
        return mTransition;
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

}
