/*
 * Describes one timeline video effect: an id, several display names, an effect name, a numeric
 * kind fixed at construction, a strength, a play mode and a map of string parameters built on
 * first use. The kind is one of the TYPE_ constants and is written to JSON under "type". The other
 * accessors only store and return values, so the class keeps no rule between fields beyond their
 * defaults.
 */
package com.coloros.videoeditor.engine.base.data;

import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class BaseVideoFx extends BaseVideoTimelineEffect {

    /**
     * Each kind is numbered from this base: packaged 0, built-in 1, customer 2, ST sticker 3, AI
     * customer 4. Inserting a value into the chain shifts every later number.
     */
    public final static int TYPE_PACKAGED_FX = 0;
    public final static int TYPE_BUILT_IN_FX = TYPE_PACKAGED_FX + 1;
    public final static int TYPE_CUSTOMER_FX = TYPE_PACKAGED_FX + 2;
    public final static int TYPE_ST_STICKER_FX = TYPE_PACKAGED_FX + 3;
    public final static int TYPE_AI_CUSTOMER_FX = TYPE_PACKAGED_FX + 4;
    public final static String CONFIG = "config";
    public static final String SHADER_PASS_DIR = "pass";
    private long mFxId = 0;
    // 特效中文名
    private String mZhName;
    private String mChName;
    /**
     * Has no setter, so only the constructor and Gson deserialization write it.
     */
    @SerializedName(value = "type")
    protected int mType;
    // special effects 强度比例
    protected float mStrength;
    private String mEnName;
    private String mEffectName;
    /**
     * Stays null until the first setStringValue call, so reads must go through getStringValue
     * rather than the field.
     */
    protected HashMap<String, String> mStringParams;

    // for special effect的播放模式
    private int mSpecialEffectsPlayMode = SPECIAL_EFFECTS_LOOP_PLAY;
    public static final int SPECIAL_EFFECTS_LOOP_PLAY = 0;
    public static final int SPECIAL_EFFECTS_SINGLE_PLAY = 1;

    /**
     * effectType goes to the parent class and type becomes mType; for example, passing
     * TYPE_BUILT_IN_FX stores 1.
     */
    public BaseVideoFx(String effectType, int type) {
        super(effectType);
        mType = type;
    }

    public long getFxId() {
        return mFxId;
    }

    public void setFxId(long fxId) {
        this.mFxId = fxId;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        this.mZhName = zhName;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        this.mChName = chName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        this.mEnName = enName;
    }

    public String getEffectName() {
        return mEffectName;
    }

    public void setEffectName(String effectName) {
        this.mEffectName = effectName;
    }

    public int getType() {
        return mType;
    }

    public float getStrength() {
        return mStrength;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void setStringValue(String key, String value) {
        if (mStringParams == null) {
            mStringParams = new HashMap<>();
        }
        mStringParams.put(key, value);
    }

    /**
     * Returns null when no parameter was ever set, when the key is absent, or when null was stored
     * for the key, so callers cannot tell these cases apart.
     */
    public String getStringValue(String key) {
        if (mStringParams != null && mStringParams.containsKey(key)) {
            return mStringParams.get(key);
        }

        return null;
    }

    public int getSpecialEffectsPlayMode() {
        return mSpecialEffectsPlayMode;
    }

    public void setSpecialEffectsPlayMode(int mode) {
        mSpecialEffectsPlayMode = mode;
    }

}
