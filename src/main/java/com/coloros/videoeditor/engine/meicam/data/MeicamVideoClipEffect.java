/*
 * Keeps a video clip effect's parameters in local fields and maps, and mirrors each change onto an
 * NvsVideoFx when one has been attached with setNvsVideoFx. Setters update local state first or
 * alongside the SDK call, and skip the SDK call while no effect object is bound; setNvsVideoFx
 * only stores the reference and does not replay stored values. Keyframes live in mTimeFloatParams
 * as key to (pts to value) maps; getFloatValAtTime reads them back with clamping and linear
 * interpolation. Copies are made by a Gson round trip, and since mNvsVideoFx is transient, a copy
 * starts unbound.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.MeicamMaskRegionInfo;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamEllipse2D;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamRegionInfo;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamTransform2D;
import com.google.gson.Gson;
import com.meicam.sdk.NvsMaskRegionInfo;
import com.meicam.sdk.NvsPosition2D;
import com.meicam.sdk.NvsVideoFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 效果的基类，一些基本属性抽取于此处
 */
public class MeicamVideoClipEffect extends BaseVideoClipEffect {
    /**
     * Tag the constructor stores into mClassType for every instance of this class.
     */
    public static final String JSON_TYPE_NAME = "common";
    private static final String TAG = "MeicamVideoClipEffect";
    /**
     * Initial value of mStrength; setStrength later sends the strength to the SDK as filter
     * intensity.
     */
    public static final float DEFAULT_STRENGTH = 0.8f;
    protected int mEffectId = 0;
    /**
     * setInTime and setOutTime pick the "Package2" keys only when this equals 1; the default of -1
     * and every other value use the "Package" keys.
     */
    protected int mEffectPlayType = -1;
    protected long mEffectPlayDuration;
    protected boolean mIsFilterMask = false;
    protected boolean mIsIgnoreBackground = false;
    protected boolean mIsRegional = false;
    protected float[] mRegion = null;
    /**
     * Maps a pts to the region array passed to setRegionAtTime; the caller's array is stored as
     * given.
     */
    protected HashMap<Long, float[]> mTimeRegions;
    protected boolean mIsInverseRegion; // 默认是false，true 反选区域
    protected float mRegionalFeatherWidth;
    protected MeicamMaskRegionInfo mMaskRegionInfo;
    protected float mStrength;
    protected HashMap<String, Float> mFloatParams;
    /**
     * Keyframe store: parameter key to a map of pts to value, with at most one value per (key,
     * pts) pair.
     */
    protected HashMap<String, HashMap<Long, Float>> mTimeFloatParams;
    protected HashMap<String, String> mStringParams;
    protected HashMap<String, Boolean> mBooleanParams;
    protected HashMap<String, Integer> mIntParams;
    protected Map<String, Object> mAttachment;
    protected long mInTime;
    protected long mOutTime;
    protected int mTrackIndex;
    protected int mType;
    /**
     * Eight floats read as four x,y pairs by setRegionAtTime.
     */
    public static final int REGION_SIZE = 8;

    /**
     * Transient, so Gson leaves it out of the JSON and clone() copies come back with it null until
     * setNvsVideoFx is called.
     */
    protected transient NvsVideoFx mNvsVideoFx;

    /**
     * Creates every parameter map here, so the setters and getters below can use them without null
     * checks.
     */
    public MeicamVideoClipEffect(String desc, int type) {
        super(desc);
        mType = type;
        mStrength = DEFAULT_STRENGTH;
        mFloatParams = new HashMap<>();
        mTimeFloatParams = new HashMap<>();
        mStringParams = new HashMap<>();
        mBooleanParams = new HashMap<>();
        mAttachment = new HashMap<>();
        mIntParams = new HashMap<>();
        mTimeRegions = new HashMap<>();
        mClassType = JSON_TYPE_NAME;
    }

    /**
     * Delegates with an empty name and type 1.
     */
    protected MeicamVideoClipEffect(){
        this("", 1);
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setRegionInfo(MeicamMaskRegionInfo regionInfo) {
        this.mMaskRegionInfo = regionInfo;
        convert2NvsMaskRegionInfo(this.mMaskRegionInfo);
    }

    @Override
    public MeicamMaskRegionInfo getRegionInfo() {
        return this.mMaskRegionInfo;
    }

    /**
     * Translates the local mask description into an NvsMaskRegionInfo. A null or empty list clears
     * the SDK region. Local types 1, 2 and 3 become SDK region types 0, 1 and 2. Null entries and
     * other types are skipped, and if every entry is skipped, res stays null, so the SDK region is
     * cleared as well.
     */
    private void convert2NvsMaskRegionInfo(MeicamMaskRegionInfo regionInfos) {
        if (null == mNvsVideoFx) return;
        List<MeicamRegionInfo> infos = regionInfos == null ? null : regionInfos.getRegionInfos();
        if (infos == null || infos.size() == 0) {
            mNvsVideoFx.setRegionInfo(null);
            return;
        }
        NvsMaskRegionInfo res = null;
        for (MeicamRegionInfo info : infos) {
            if (info == null) continue;

            final NvsMaskRegionInfo.RegionInfo toAdd;
            int type = info.getType();
            // 类型1、2以贝塞尔点描述区域，类型3以椭圆描述区域
            switch (type) {
                case 1: {
                    toAdd = new NvsMaskRegionInfo.RegionInfo(0);
                    // A null point list yields a region with no points rather than skipping the
                    // region.
                    List<NvsPosition2D> bezierPoints = toPositions(info.getCubicBezierPoints());
                    if (null != bezierPoints) {
                        toAdd.getPoints().addAll(bezierPoints);
                    }
                }
                break;
                case 2: {
                    toAdd = new NvsMaskRegionInfo.RegionInfo(1);
                    List<NvsPosition2D> bezierPoints = toPositions(info.getCubicBezierPoints());
                    if (null != bezierPoints) {
                        toAdd.getPoints().addAll(bezierPoints);
                    }
                }
                break;
                case 3: {
                    toAdd = new NvsMaskRegionInfo.RegionInfo(2);
                    MeicamEllipse2D meicamEllipse2D = info.getMeicamEllipse2D();
                        if (null != meicamEllipse2D) {
                            // The ellipse is given by its center, width and height percentages,
                            // and the angle theta.
                            toAdd.setEllipse2D(new NvsMaskRegionInfo.Ellipse2D(new NvsPosition2D(meicamEllipse2D.getCenter().x, meicamEllipse2D.getCenter().y),
                                    meicamEllipse2D.getWidthPercent(), meicamEllipse2D.getHeightPercent(), meicamEllipse2D.getTheta()));
                        }

                    MeicamTransform2D meicamTrans = info.getMeicamTransform2D();
                    if (null != meicamTrans) {
                        // Only rotation and anchor are copied into the SDK transform.
                        final NvsMaskRegionInfo.Transform2D transform2D = new NvsMaskRegionInfo.Transform2D();
                        transform2D.setRotation(meicamTrans.getRotation());
                        transform2D.setAnchor(new NvsPosition2D(meicamTrans.getAnchor().x, meicamTrans.getAnchor().y));
                        toAdd.setTransform2D(transform2D);
                    }
                }
                break;
                default:
                    toAdd = null;
            }
            if (toAdd != null) {
                if (null == res) res = new NvsMaskRegionInfo();
                res.addRegionInfo(toAdd);
            }
        }

        mNvsVideoFx.setRegionInfo(res);
    }

    /**
     * Converts each PointF to an NvsPosition2D in the same order; a null list passes through as
     * null.
     */
    private List<NvsPosition2D> toPositions(List<PointF> bezierPoints) {
        if (null == bezierPoints) return null;

        final ArrayList<NvsPosition2D> result = new ArrayList<>(bezierPoints.size());
        for (PointF bezierPoint : bezierPoints) {
            result.add(new NvsPosition2D(bezierPoint.x, bezierPoint.y));
        }
        return result;
    }

    @Override
    public void setRegionalFeatherWidth(float regionalFeatherWidth) {
        this.mRegionalFeatherWidth = regionalFeatherWidth;
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setRegionalFeatherWidth(regionalFeatherWidth);
        }
    }

    @Override
    public void setIntVal(String key, int value) {
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setIntVal(key, value);
        }
        mIntParams.put(key, value);
    }

    /**
     * Returns -1 for a null key or a missing key, so a stored -1 cannot be told apart from an
     * absent value.
     */
    @Override
    public int getIntVal(String key) {
        if (key == null) {
            return -1;
        }
        Integer val = mIntParams.get(key);
        if (val != null) {
            return val;
        } else {
            return -1;
        }
    }

    @Override
    public void setInverseRegion(boolean inverse) {
        this.mIsInverseRegion = inverse;
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setInverseRegion(this.mIsInverseRegion);
        }
    }

    @Override
    public boolean isInverseRegion() {
        return mIsInverseRegion;
    }

    @Override
    public float getRegionalFeatherWidth() {
        return mRegionalFeatherWidth;
    }

    public MeicamMaskRegionInfo getMaskRegionInfo() {
        return mMaskRegionInfo;
    }

    @Override
    public int getEffectId() {
        return mEffectId;
    }

    /**
     * 设置当前需要播放的effect
     */
    @Override
    public void setEffectId(int effectId) {
        this.mEffectId = effectId;
    }

    /**
     * 获取effect的播放类型
     */
    @Override
    public int getEffectPlayType() {
        return mEffectPlayType;
    }

    @Override
    public void setAttachment(String key, Object value) {
        mAttachment.put(key, value);
    }

    @Override
    public Object getAttachment(String key) {
        return mAttachment.get(key);
    }

    @Override
    public void setFilterMask(boolean isFilterMask) {
        this.mIsFilterMask = isFilterMask;
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setFilterMask(isFilterMask);
        }
    }

    @Override
    public void setIgnoreBackground(boolean isIgnoreBackground) {
        this.mIsIgnoreBackground = isIgnoreBackground;
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setIgnoreBackground(isIgnoreBackground);
        }
    }

    @Override
    public boolean getIgnoreBackground() {
        return this.mIsIgnoreBackground;
    }

    @Override
    public void setRegion(float[] region) {
        // A null region is logged and still stored locally, but it is not passed to the SDK.
        if (region == null) {
            Debugger.logError(TAG, "setRegion region empty");
        }
        this.mRegion = region;
        if (null != mNvsVideoFx && null != mRegion) {
            mNvsVideoFx.setRegion(this.mRegion);
        }
    }

    @Override
    public void setRegionAtTime(float[] region, long pts) {
        // Requires exactly REGION_SIZE floats, because the loop below reads them in pairs and
        // would run past the end on an odd length.
        if (region == null || region.length != REGION_SIZE) {
            Debugger.logError(TAG, "setRegionAtTime region error");
            return;
        }

        NvsMaskRegionInfo nvsMaskRegionInfo = new NvsMaskRegionInfo();
        // Example: {0,0, 1,0, 1,1, 0,1} becomes four points in one region of SDK type 0, the same
        // type convert2NvsMaskRegionInfo uses for local type 1.
        NvsMaskRegionInfo.RegionInfo nvsRegion = new NvsMaskRegionInfo.RegionInfo(0);
        List<NvsPosition2D> points = new ArrayList<>();
        for (int i = 0; i < region.length; i += 2) {
            NvsPosition2D nvsPosition2D = new NvsPosition2D(region[i], region[i + 1]);
            points.add(nvsPosition2D);
        }
        nvsRegion.setPoints(points);
        nvsMaskRegionInfo.addRegionInfo(nvsRegion);

        // Recorded locally even when no SDK effect is bound, replacing any earlier region at the
        // same pts.
        mTimeRegions.put(pts, region);
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setRegionInfoAtTime(nvsMaskRegionInfo, pts);
        }
    }

    @Override
    public void setRegional(boolean isRegional) {
        this.mIsRegional = isRegional;
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setRegional(mIsRegional);
        }
    }

    @Override
    public boolean isRegional() {
        return mIsRegional;
    }

    @Override
    public float[] getRegion() {
        return mRegion;
    }

    @Override
    public HashMap<Long, float[]> getTimeRegions() {
        return mTimeRegions;
    }

    @Override
    public boolean isFilterMask() {
        return mIsFilterMask;
    }

    @Override
    public void setEffectPlayType(int effectPlayType) {
        this.mEffectPlayType = effectPlayType;
    }

    @Override
    public long getEffectPlayDuration() {
        return mEffectPlayDuration;
    }

    @Override
    public void setEffectPlayDuration(long effectPlayDuration) {
        this.mEffectPlayDuration = effectPlayDuration;
    }

    /**
     * Only stores the reference; values set earlier are not pushed to the new object here.
     */
    public void setNvsVideoFx(NvsVideoFx nvsVideoFx) {
        this.mNvsVideoFx = nvsVideoFx;
    }

    /**
     * 默认克隆的实现，通过gson序列化后再反序列化
     */
    @Override
    public MeicamVideoClipEffect clone() {
        String json = null;
        MeicamVideoClipEffect res = null;
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();

        try {
            json = gson.toJson(this);
            res = gson.fromJson(json, this.getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }

        if (null == res) {
            res = new MeicamVideoClipEffect(this.getName(), this.getType());
        }
        return res;
    }

    @Override
    public Map<String, Integer> getIntParams() {
        // Recreates the map if it is null before copying it.
        if (null == mIntParams) {
            mIntParams = new HashMap<>();
        }
        // Callers get a shallow copy, so their edits don't change this effect's stored parameters.
        return (Map<String, Integer>) mIntParams.clone();
    }

    @Override
    public HashMap<String, Float> getFloatParams() {
        return (HashMap<String, Float>) mFloatParams.clone();
    }

    @Override
    public HashMap<String, String> getStringParams() {
        return (HashMap<String, String>) mStringParams.clone();
    }

    @Override
    public HashMap<String, Boolean> getBooleanParams() {
        return (HashMap<String, Boolean>) mBooleanParams.clone();
    }

    /**
     * HashMap.clone is shallow, so the inner pts maps are still shared with this effect.
     */
    @Override
    public HashMap<String, HashMap<Long, Float>> getTimeFloatParams() {
        return (HashMap<String, HashMap<Long, Float>>) mTimeFloatParams.clone();
    }

    @Override
    public void setFloatValue(String key, float value) {
        // The SDK gets the value first; the local map then holds one entry per key.
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setFloatVal(key, value);
        }
        if (mFloatParams.containsKey(key)) {
            mFloatParams.remove(key);
        }
        mFloatParams.put(key, value);
    }

    @Override
    public float getFloatValue(String key) {
        if (mFloatParams.containsKey(key)) {
            return mFloatParams.get(key);
        }
        return 0;
    }

    @Override
    public float getLocalFloatValue(String key) {
        return 0;
    }

    @Override
    public void setLocalFloatValue(String key, float value) {

    }

    @Override
    public void setCutRectF(SLRectF rect) {

    }

    @Override
    public SLRectF getCutRectF() {
        return null;
    }

    @Override
    public boolean setDuration(long start, long end) {
        return false;
    }

    @Override
    public boolean isRawFx() {
        return false;
    }

    /**
     * Records a single keyframe, replacing any value already stored for the same key and pts, and
     * creates the pts map on the first keyframe for a key.
     */
    @Override
    public void setFloatValAtTime(String key, float value, long pts) {
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setFloatValAtTime(key, value, pts);
        }
        HashMap<Long, Float> timeParamMap = null;
        if (mTimeFloatParams.containsKey(key)) {
            timeParamMap = mTimeFloatParams.get(key);
            if (timeParamMap != null) {
                timeParamMap.remove(pts);
            }
        }
        if (timeParamMap == null) {
            timeParamMap = new HashMap<Long, Float>();
        }
        timeParamMap.put(pts, value);
        mTimeFloatParams.put(key, timeParamMap);
    }

    /**
     * Sorts the keyframe times of the key, then returns the first value for any pts at or before
     * the first time, the last value for any pts at or after the last time, an exact match if
     * there is one, or else a linear blend of the two neighbouring keyframes. Returns 0 when the
     * key has no keyframes.
     */
    @Override
    public float getFloatValAtTime(String key, long pts) {
        if (!mTimeFloatParams.containsKey(key)) {
            return 0;
        }
        HashMap<Long, Float> timeParamMap = mTimeFloatParams.get(key);
        if (timeParamMap == null) {
            return 0;
        }

        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Float> entry : timeParamMap.entrySet()) {
            list.add(entry.getKey());
        }

        // 按时间点由小到大排序
        Collections.sort(list, new Comparator<Long>() {
            @Override
            public int compare(Long t1, Long t2) {
                return Long.compare(t1, t2);
            }
        });

        if (list.isEmpty()) {
            return 0;
        }

        //时间戳只有一个，直接返回
        if (list.size() == 1) {
            Float val = timeParamMap.get(list.get(0));
            if (val != null) {
                return val;
            }
        }

        // 指定时间点在第一个关键帧之前，返回第一个帧的值
        if (pts <= list.get(0)) {
            Float val = timeParamMap.get(list.get(0));
            if (val != null) {
                return val;
            }
        }

        // 指定取值时间点在最后一个关键帧之后，返回最后一个帧的值
        if (pts >= list.get(list.size() - 1)) {
            Float val = timeParamMap.get(list.get(list.size() - 1));
            if (val != null) {
                return val;
            }
        }

        // 指定时间点在关键帧列表某个位置，找到对应的左右关键帧的值，根据比例算出中间值
        for (int i = 0; i < list.size(); i++) {
            if (pts == list.get(i)) {
                Float val = timeParamMap.get(list.get(i));
                if (val != null) {
                    return val;
                }
            } else if ((i + 1 < list.size()) && (pts > list.get(i) && pts < list.get(i + 1))) {
                // Dividing as double keeps the fraction: for keyframes at 0 (value 1.0) and 100
                // (value 3.0) and pts 25, percent is 0.25 and the result is 1.0 + 0.25 * 2.0 =
                // 1.5, whereas long division would give 0.
                float percent = (float) ((double) (pts - list.get(i)) / (list.get(i + 1) - list.get(i)));
                Float previousVal = timeParamMap.get(list.get(i));
                Float nextVal = timeParamMap.get(list.get(i + 1));
                if (previousVal != null && nextVal != null) {
                    return previousVal + percent * (nextVal - previousVal);
                }
            }
        }
        return 0;
    }

    /**
     * Changes only the local keyframes of one key, and never calls the SDK. "Scale X" and "Scale
     * Y" values are multiplied by the offset, and the others have it added: with offset 2, a scale
     * of 1.5 becomes 3.0 and a translation of 10 becomes 12.
     */
    @Override
    public void setFloatOffset(String key, float offset) {
        if (!mTimeFloatParams.containsKey(key)) {
            return;
        }
        HashMap<Long, Float> timeParamMap = mTimeFloatParams.get(key);
        if (timeParamMap == null) {
            return;
        }

        for (Map.Entry<Long, Float> entry : timeParamMap.entrySet()) {
            if (TextUtils.equals("Scale X", key)
                    || TextUtils.equals("Scale Y", key)) {
                timeParamMap.put(entry.getKey(), entry.getValue() * offset);
            } else {
                timeParamMap.put(entry.getKey(), entry.getValue() + offset);
            }
        }
    }

    @Override
    public void removeAllKeyframe() {
        // On the SDK only these five transform keys are cleared, while the clear below drops the
        // local keyframes of every key.
        if (null != mNvsVideoFx) {
            // video fx 时间轴上所有关键帧的参数名
            mNvsVideoFx.removeAllKeyframe("Trans X");
            mNvsVideoFx.removeAllKeyframe("Trans Y");
            mNvsVideoFx.removeAllKeyframe("Scale X");
            mNvsVideoFx.removeAllKeyframe("Scale Y");
            mNvsVideoFx.removeAllKeyframe("Rotation");
        }
        mTimeFloatParams.clear();
    }

    /**
     * True while any key remains in the map, even if that key's pts map is empty, as it can be
     * after removeKeyframeAtTime.
     */
    @Override
    public boolean hasKeyframe() {
        if (mTimeFloatParams != null) {
            return !mTimeFloatParams.isEmpty();
        }
        return false;
    }

    /**
     * Removes the pts from the same five transform keys, both on the SDK and locally; keyframes of
     * other keys are kept, and a key stays in the map even when its pts map becomes empty.
     */
    @Override
    public void removeKeyframeAtTime(long pts) {
        if (null != mNvsVideoFx) {
            mNvsVideoFx.removeKeyframeAtTime("Trans X", pts);
            mNvsVideoFx.removeKeyframeAtTime("Trans Y", pts);
            mNvsVideoFx.removeKeyframeAtTime("Scale X", pts);
            mNvsVideoFx.removeKeyframeAtTime("Scale Y", pts);
            mNvsVideoFx.removeKeyframeAtTime("Rotation", pts);
        }

        HashMap<Long, Float> posXMap = mTimeFloatParams.get("Trans X");
        if (posXMap != null) {
            posXMap.remove(pts);
        }
        HashMap<Long, Float> posYMap = mTimeFloatParams.get("Trans Y");
        if (posYMap != null) {
            posYMap.remove(pts);
        }
        HashMap<Long, Float> scaleXMap = mTimeFloatParams.get("Scale X");
        if (scaleXMap != null) {
            scaleXMap.remove(pts);
        }
        HashMap<Long, Float> scaleYMap = mTimeFloatParams.get("Scale Y");
        if (scaleYMap != null) {
            scaleYMap.remove(pts);
        }
        HashMap<Long, Float> rotationMap = mTimeFloatParams.get("Rotation");
        if (rotationMap != null) {
            rotationMap.remove(pts);
        }
    }

    @Override
    public void setStringValue(String key, String value) {
        // Same pattern as setFloatValue: the SDK is updated first, then the local entry is
        // replaced.
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setStringVal(key, value);
        }
        if (mStringParams.containsKey(key)) {
            mStringParams.remove(key);
        }
        mStringParams.put(key, value);
    }

    @Override
    public String getStringValue(String key) {
        if (mStringParams.containsKey(key)) {
            return mStringParams.get(key);
        }
        return null;
    }

    @Override
    public void setBooleanVal(String key, boolean value) {
        if (null != mNvsVideoFx) {
            mNvsVideoFx.setBooleanVal(key, value);
        }
        if (mBooleanParams.containsKey(key)) {
            mBooleanParams.remove(key);
        }
        mBooleanParams.put(key, value);
    }

    @Override
    public Boolean getBooleanVal(String key) {
        if (mBooleanParams.containsKey(key)) {
            return mBooleanParams.get(key);
        }
        return null;
    }

    @Override
    public void setStrength(float strength) {
        // The strength is kept locally even when no SDK effect is bound.
        this.mStrength = strength;
        if (mNvsVideoFx == null) {
            Debugger.logDebug(TAG, "mNvsVideoFx is null");
            return;
        }
        mNvsVideoFx.setFilterIntensity(strength);
    }

    @Override
    public float getStrength() {
        return mStrength;
    }

    @Override
    public long getInTime() {
        return mInTime;
    }

    @Override
    public void setInTime(long inTime) {
        this.mInTime = inTime;
        // Pushed only for property effects that have a bound SDK object; the long time is passed
        // as a float value under a key chosen by the play type.
        if (isPropertyEffect() && mNvsVideoFx != null) {
            if (getEffectPlayType() == 1) {
                mNvsVideoFx.setFloatVal("Package2 Effect In", mInTime);
            } else {
                mNvsVideoFx.setFloatVal("Package Effect In", mInTime);
            }
        }
    }

    @Override
    public long getOutTime() {
        return mOutTime;
    }

    @Override
    public void setOutTime(long outTime) {
        this.mOutTime = outTime;
        // Mirrors setInTime, using the matching "Out" keys.
        if (isPropertyEffect() && mNvsVideoFx != null) {
            if (getEffectPlayType() == 1) {
                mNvsVideoFx.setFloatVal("Package2 Effect Out", mOutTime);
            } else {
                mNvsVideoFx.setFloatVal("Package Effect Out", mOutTime);
            }
        }
    }

    @Override
    public int getTrackIndex() {
        return mTrackIndex;
    }

    @Override
    public void setTrackIndex(int index) {
        this.mTrackIndex = index;
    }
}
