package com.coloros.videoeditor.engine.effect;

import android.text.TextUtils;

import com.coloros.videoeditor.SLRectF;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the base video clip fx.
 */
public abstract class BaseVideoClipEffect extends BaseVideoEffect implements Cloneable {

    /**
     * Play type codes. They match the 0/1/2 meanings noted on mPlayType in
     * BaseStoryBoardVideoClipEffect.
     */
    public static final int PLAY_TYPE_IN = 0;
    public static final int PLAY_TYPE_OUT = 1;
    public static final int PLAY_TYPE_COMPOSE = 2;

    public static final int TYPE_PACKAGED_FX = 0;
    public static final int TYPE_BUILT_IN_FX = 1;
    public static final int TYPE_CUSTOMER_FX = 2;

    /**
     * Default strength for clip effects is full strength, 1.0.
     */
    public static final float FX_CLIP_STRENGTH = 1.0F;
    public static final int DEFAULT_FX_ID = 0;

    protected List<BaseVideoClipEffect> mSubEffectList = new ArrayList<>();
    /**
     * -1 means no effect type has been set. isFilterEffect treats only type 3 as a filter.
     */
    protected int mEffectType = -1;
    /**
     * getSatisticsMaps rebuilds this map if it is ever null, so callers always get a map.
     */
    protected Map<String, String> mSatisticsMaps = new HashMap<>();

    /**
     * Stored under the JSON key "class_type". Renaming the field keeps the key, but changing the
     * annotation stops saved data from loading into it.
     */
    @SerializedName("class_type")
    protected String mClassType;
    private String mZhName;
    private String mChName;
    private String mEnName;

    /**
     * Effects count as main effects until setIsMainEffect(false) is called.
     */
    private boolean mIsMainEffect = true;

    /**
     * Both flags start false.
     */
    private boolean mFillClipEdge = false;
    private boolean mIsPropertyEffect = false;
    /**
     * playback mode flag
     */
    private int mSpecialEffectsPlayMode = 0;


    public BaseVideoClipEffect(String name) {
        super(name);
    }

    /**
     * Shallow copy via Object.clone. mSubEffectList and mSatisticsMaps are shared with the clone,
     * so changing one object's list or map changes the other's too.
     */
    @Override
    public Object clone(){
        try {
            return super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }
    }

    public void setIsMainEffect(boolean isMainEffect) {
        mIsMainEffect = isMainEffect;
    }

    public boolean isMainEffect() {
        return mIsMainEffect;
    }

    public void setIsPropertyEffect(boolean isPropertyEffect) {
        mIsPropertyEffect = isPropertyEffect;
    }

    public boolean isPropertyEffect() {
        return mIsPropertyEffect;
    }

    public abstract int getType();

    public abstract boolean isRawFx();

    public abstract void setFilterMask(boolean flag);

    public abstract boolean isFilterMask();

    /**
     * Get effect zh name.
     *
     * @return the zh name
     */
    public String getZhName() {
        return mZhName;
    }

    /**
     * Set effect zh name.
     *
     * @param zhName the zh name
     */
    public void setZhName(String zhName) {
        mZhName = zhName;
    }

    /**
     * Get effect ch name.
     *
     * @return the ch name
     */
    public String getChName() {
        return mChName;
    }

    /**
     * Set effect ch name.
     *
     * @param chName the ch name
     */
    public void setChName(String chName) {
        mChName = chName;
    }

    /**
     * Get effect english name.
     *
     * @return the english name
     */
    public String getEnName() {
        return mEnName;
    }

    /**
     * Set effect english name.
     *
     * @param enName the english name
     */
    public void setEnName(String enName) {
        mEnName = enName;
    }

    /**
     * Get effect type.
     *
     * @return the effect type
     */
    public int getEffectType() {
        return mEffectType;
    }

    /**
     * Set effect type.
     *
     * @param mEffectType the effect fx type
     */
    public void setEffectType(int mEffectType) {
        this.mEffectType = mEffectType;
    }

    /**
     * Get is fill clip edge.
     *
     * @return the clip edges is filled
     */
    public boolean isFillClipEdge() {
        return mFillClipEdge;
    }

    /**
     * Set is fill clip edge.
     *
     * @param mFillClipEdge true is fill clip edge
     */
    public void setFillClipEdge(boolean mFillClipEdge) {
        this.mFillClipEdge = mFillClipEdge;
    }

    /**
     * set playback mode Flag
     *
     * @param mode playback mode flag
     */
    public void setSpecialEffectsPlayMode(int mode) {
        mSpecialEffectsPlayMode = mode;
    }

    /**
     * get playback mode Flag
     */
    public int getSpecialEffectsPlayMode() {
        return mSpecialEffectsPlayMode;
    }

    /**
     * Returns the live list. Adding or removing entries changes this effect's sub effects
     * directly.
     */
    public List<BaseVideoClipEffect> getSubEffectList() {
        return mSubEffectList;
    }

    /**
     * Timing and play type are left to subclasses. This class stores no in time, out time or play
     * type.
     */
    public abstract long getInTime();

    public abstract long getOutTime();

    public abstract int getEffectPlayType();

    public abstract void setEffectPlayType(int playType);

    public abstract void setInTime(long inTime);

    public abstract void setOutTime(long outTime);

    /**
     * Never returns null; an empty map is created if the field is null. The map returned is live,
     * not a copy.
     */
    public Map<String, String> getSatisticsMaps() {
        if (mSatisticsMaps == null) {
            mSatisticsMaps = new HashMap<>();
        }
        return mSatisticsMaps;
    }

    /**
     * Get class type.
     *
     * @return the class type
     */
    public String getClassType() {
        return mClassType;
    }

    /**
     * Whether this effect is a filter effect.
     *
     * @return true if the effect type is 3
     */
    public boolean isFilterEffect() {
        // Only the effect type decides the result. Type 3 gives true, and every other type gives
        // false whatever the name is.
        if (getEffectType() == 3) {
            return true;
        }
        if (!"Color Property".equals(getName()) && !"Vignette".equals(getName()) && !"Sharpen".equals(getName())
                && !"Transform 2D".equals(getName()) && getEffectType() != 1 && getEffectType() != 0
                && getEffectType() != 2 && !TextUtils.equals(getName(), "Mask Generator") && getEffectType() == 7) {
        }
        return false;
    }

    public abstract HashMap<String, Boolean> getBooleanParams();

    /**
     * Get boolean value.
     *
     * @param key the key
     * @return the boolean
     */
    public abstract Boolean getBooleanVal(String key);

    /**
     * Set boolean value.
     *
     * @param key   the key
     * @param value the value
     */
    public abstract void setBooleanVal(String key, boolean value);

    public abstract Map<String, Integer> getIntParams();

    public abstract int getIntVal(String key);

    public abstract void setIntVal(String key, int value);

    public abstract HashMap<String, Float> getFloatParams();

    public abstract HashMap<String, HashMap<Long, Float>> getTimeFloatParams();

    public abstract float getFloatValue(String key);

    public abstract void setFloatValue(String key, float value);

    public abstract void setFloatOffset(String key, float offset);

    public abstract float getFloatValAtTime(String key, long time);

    public abstract void setFloatValAtTime(String key, float value, long time);

    public abstract float getLocalFloatValue(String key);

    public abstract void setLocalFloatValue(String key, float value);

    public abstract void removeAllKeyframe();

    public abstract void removeKeyframeAtTime(long time);

    public abstract boolean hasKeyframe();

    public abstract HashMap<String, String> getStringParams();

    public abstract String getStringValue(String key);

    public abstract void setStringValue(String key, String value);

    public abstract boolean setDuration(long duration, long nTempoAudioDuFrame);

    public abstract float getStrength();

    public abstract void setStrength(float strength);

    public abstract void setEffectId(int effectId);

    public abstract int getEffectId();

    public abstract boolean isRegional();

    public abstract void setRegional(boolean regional);

    public abstract boolean isInverseRegion();

    public abstract void setInverseRegion(boolean inverseRegion);

    /**
     * Get region.
     *
     * @return the region
     */
    public abstract float[] getRegion();

    /**
     * Set region.
     *
     * @param region the region
     */
    public abstract void setRegion(float[] region);

    /**
     * Set region at time.
     *
     * @param region the region
     * @param time   the time
     */
    public abstract void setRegionAtTime(float[] region, long time);

    public abstract HashMap<Long, float[]> getTimeRegions();

    public abstract void setRegionalFeatherWidth(float featherWidth);

    public abstract float getRegionalFeatherWidth();

    public abstract void setIgnoreBackground(boolean ignoreBackground);

    public abstract boolean getIgnoreBackground();
    /**
     * Set cut rectF.
     */
    public abstract void setCutRectF(SLRectF rectF);

    /**
     * Get cut rectF.
     *
     * @return the cut rectF
     **/
    public abstract SLRectF getCutRectF();

    /**
     * Default: there is no cache to clear, so it reports false. Subclasses may override this.
     */
    public boolean clearEffectRendererCache() {
        return false;
    }

    /**
     * Set trackIndex.
     *
     * @param trackIndex the trackIndex
     */
    public abstract void setTrackIndex(int trackIndex);

    /**
     * Get trackIndex.
     *
     * @return the trackIndex
     */
    public abstract int getTrackIndex();

    /**
     * Get RegionInfo.
     *
     * @return the RegionInfo
     */
    public abstract MeicamMaskRegionInfo getRegionInfo();

    /**
     * Set RegionInfo.
     *
     * @param mMeicamMaskRegionInfo the RegionInfo
     */
    public abstract void setRegionInfo(MeicamMaskRegionInfo mMeicamMaskRegionInfo);

    public abstract long getEffectPlayDuration();

    public abstract void setEffectPlayDuration(long duration);

    public abstract void setAttachment(String key, Object object);

    public abstract Object getAttachment(String key);

}
