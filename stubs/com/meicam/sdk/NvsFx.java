/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsFx (a renderer no registry serves):
 * an effect's parameters. It keeps every value, keyframe and mask the app sets, and the time range of
 * the fx kinds that have one; it renders nothing. */
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NvsFx extends NvsObject {
    private final Map<String, Integer> mIntVals = new HashMap<>();
    private final Map<String, Double> mFloatVals = new HashMap<>();
    private final Map<String, Boolean> mBooleanVals = new HashMap<>();
    private final Map<String, String> mStringVals = new HashMap<>();
    private final Map<String, Double> mExprVars = new HashMap<>();
    private final Map<String, TreeMap<Long, Double>> mFloatKeyframes = new HashMap<>();
    private final TreeMap<Long, NvsMaskRegionInfo> mRegionInfoKeyframes = new TreeMap<>();
    private float mFilterIntensity = 1.0f;
    private boolean mFilterMask;
    private float[] mRegion;
    private boolean mRegional;
    private boolean mIgnoreBackground;
    private boolean mInverseRegion;
    private float mRegionalFeatherWidth;
    private NvsMaskRegionInfo mRegionInfo;

    // time range on the timeline, for the fx kinds placed in time (timeline, track fx, captions, stickers)
    long mInPoint;
    long mOutPoint;
    float mZValue;

    public void setIntVal(String name, int val) {
        mIntVals.put(name, val);
    }

    public int getIntVal(String name) {
        Integer val = mIntVals.get(name);
        return val == null ? 0 : val;
    }

    public void setFloatVal(String name, double val) {
        mFloatVals.put(name, val);
    }

    public double getFloatVal(String name) {
        Double val = mFloatVals.get(name);
        return val == null ? 0 : val;
    }

    public void setFloatValAtTime(String name, double val, long time) {
        TreeMap<Long, Double> keyframes = mFloatKeyframes.get(name);
        if (keyframes == null) {
            keyframes = new TreeMap<>();
            mFloatKeyframes.put(name, keyframes);
        }
        keyframes.put(time, val);
    }

    public boolean removeKeyframeAtTime(String name, long time) {
        TreeMap<Long, Double> keyframes = mFloatKeyframes.get(name);
        return keyframes != null && keyframes.remove(time) != null;
    }

    public boolean removeAllKeyframe(String name) {
        return mFloatKeyframes.remove(name) != null;
    }

    public void setBooleanVal(String name, boolean val) {
        mBooleanVals.put(name, val);
    }

    public boolean getBooleanVal(String name) {
        Boolean val = mBooleanVals.get(name);
        return val != null && val;
    }

    public void setStringVal(String name, String val) {
        mStringVals.put(name, val);
    }

    public String getStringVal(String name) {
        return mStringVals.get(name);
    }

    public void setExprVar(String name, double val) {
        mExprVars.put(name, val);
    }

    public void setFilterIntensity(float intensity) {
        mFilterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return mFilterIntensity;
    }

    public void setFilterMask(boolean filterMask) {
        mFilterMask = filterMask;
    }

    public boolean getFilterMask() {
        return mFilterMask;
    }

    public void setRegion(float[] region) {
        mRegion = region;
    }

    public float[] getRegion() {
        return mRegion;
    }

    public void setRegional(boolean regional) {
        mRegional = regional;
    }

    public boolean getRegional() {
        return mRegional;
    }

    public void setIgnoreBackground(boolean ignoreBackground) {
        mIgnoreBackground = ignoreBackground;
    }

    public boolean getIgnoreBackground() {
        return mIgnoreBackground;
    }

    public void setInverseRegion(boolean inverseRegion) {
        mInverseRegion = inverseRegion;
    }

    public boolean getInverseRegion() {
        return mInverseRegion;
    }

    public void setRegionalFeatherWidth(float width) {
        mRegionalFeatherWidth = width;
    }

    public float getRegionalFeatherWidth() {
        return mRegionalFeatherWidth;
    }

    public void setRegionInfo(NvsMaskRegionInfo regionInfo) {
        mRegionInfo = regionInfo;
    }

    public NvsMaskRegionInfo getRegionInfo() {
        return mRegionInfo;
    }

    public void setRegionInfoAtTime(NvsMaskRegionInfo regionInfo, long time) {
        mRegionInfoKeyframes.put(time, regionInfo);
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    /** Moves the start; it stays before the end. Returns the start now in force. */
    public long changeInPoint(long newInPoint) {
        if (newInPoint >= 0 && newInPoint < mOutPoint) {
            mInPoint = newInPoint;
        }
        return mInPoint;
    }

    /** Moves the end; it stays after the start. Returns the end now in force. */
    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > mInPoint) {
            mOutPoint = newOutPoint;
        }
        return mOutPoint;
    }

    public void movePosition(long offset) {
        if (mInPoint + offset < 0) {
            offset = -mInPoint;
        }
        mInPoint += offset;
        mOutPoint += offset;
    }

    public void setZValue(float zValue) {
        mZValue = zValue;
    }

    public float getZValue() {
        return mZValue;
    }
}
