/*
 * Holds a clip-bound video effect whose settings are copied through a Gson round trip and whose
 * drawing is done by custom renderers built on demand. getRendererList picks renderers by effect
 * type, or for other types reads a JSON config stored under the effect's name and makes one
 * renderer per pass. The list is cached, and later calls only refresh the existing renderers with
 * the current clip, size, cut rectangle and float parameters. The time setters turn in and out
 * points into fractions of the attached clip and pass them to face-sticker renderers. Most region,
 * keyframe and typed-parameter overrides here do nothing or return fixed defaults.
 */
package com.coloros.videoeditor.engine.opeffect;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.MeicamMaskRegionInfo;
import com.coloros.videoeditor.engine.effect.data.FxConfigInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsVideoFx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base custom effect, supply default implemented methods.
 */
public class CustomClipEffect extends BaseVideoClipEffect {
    /**
     * Fraction of the attached clip's length that the effect covers; it starts at 1.0, the whole
     * clip, and the time setters recompute it.
     */
    @SerializedName("mDurationPercentage")
    protected double durationPercentage = 1.0D;
    @SerializedName("mEffectId")
    protected int effectId = 0;
    /**
     * Stays -1 until setVideoClipType is called; renderers receive it through setSize when the
     * list is built or refreshed.
     */
    @SerializedName("mVideoClipType")
    private int videoClipType = -1;
    @SerializedName("mTrackIndex")
    protected int trackIndex;
    @SerializedName("mStickerPath")
    protected String stickerPath;
    /**
     * Transient, like videoClip and rendererList, so it carries engine objects that the JSON copy
     * in clone cannot hold; a copy needs its clip set again.
     */
    protected transient List<NvsVideoFx> fxList;
    protected transient IVideoClip videoClip;
    @SerializedName("mPreviewUrl")
    protected String previewUrl;
    @SerializedName("mInTime")
    protected long inTime;
    @SerializedName("mOutTime")
    protected long outTime;
    @SerializedName("mEffectPlayType")
    private int effectPlayType = -1;
    @SerializedName("mClipOffset")
    protected double clipOffset;
    @SerializedName("mIsInverseRegion")
    private boolean inverseRegion = false;
    /**
     * Named float parameters; the getter hands out a copy, so renderers and callers never share
     * this map.
     */
    @SerializedName("mFloatParams")
    private HashMap<String, Float> floatParams = new HashMap<>();

    /**
     * Built once by getRendererList and reused; null means it has not been built yet.
     */
    private transient List<NvsCustomVideoFx.Renderer> rendererList;
    /**
     * Only set by the config-file branch of getRendererList; for effect types 5 to 9 it stays as
     * deserialized or null.
     */
    private FxConfigInfo fxConfigInfo;
    private SLRectF cutRect;

    public CustomClipEffect(String name) {
        super(name);
        mClassType = "CustomClipEffect";
    }

    @Override
    public Object clone() {
        // Copies by writing this object to JSON and reading it back as the same runtime class, so
        // subclasses keep their type. Fields Gson does not write, such as the transient ones under
        // its default rules, come back empty, and the renderers are rebuilt lazily on the copy.
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        CustomClipEffect copied = null;
        try {
            json = gson.toJson(this);
            copied = gson.fromJson(json, this.getClass());
        } catch (Exception ex) {
            Debugger.logErrorWithThrowable("CustomClipEffect", "clone, json = "
                    + json + ", failed:", ex);
        }
        // If serialization or parsing fails, the result is a fresh effect that keeps only the name
        // and loses every other setting.
        return (copied == null) ? new CustomClipEffect(this.getName()) : copied;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isRawFx() {
        // Types 8 and 9 share CustomRenderer in getRendererList, but only 8 counts as raw here,
        // together with 5 and 6.
        return getEffectType() == 5
                || getEffectType() == 6
                || getEffectType() == 8;
    }

    /**
     * This override and the ones after it, up to isFilterMask, ignore their input or return fixed
     * values (0, false, null or an empty array), except the float-parameter ones that use
     * floatParams.
     */
    @Override
    public void setFilterMask(boolean filterMask) {

    }

    @Override
    public float getStrength() {
        return 0;
    }

    @Override
    public void setStrength(float strength) {

    }

    @Override
    public HashMap<String, Float> getFloatParams() {
        if (this.floatParams != null) {
            // Shallow copy: putting keys into the returned map leaves the effect unchanged, and
            // the Float values are immutable anyway.
            return (HashMap<String, Float>) floatParams.clone();
        }
        return null;
    }

    @Override
    public float getLocalFloatValue(String key) {
        return 0;
    }

    @Override
    public void setLocalFloatValue(String key, float value) {

    }

    @Override
    public void setFloatValue(String key, float value) {
        // The remove-then-put amounts to a plain replace; when floatParams is null, as after JSON
        // holding an explicit null, the call is ignored.
        if (this.floatParams != null && this.floatParams.containsKey(key)) {
            floatParams.remove(key);
        }
        if (floatParams != null) {
            this.floatParams.put(key, value);
        }
    }

    @Override
    public float getFloatValue(String key) {
        if (this.floatParams != null && this.floatParams.containsKey(key)) {
            return this.floatParams.get(key);
        }
        // An absent key and a stored 0 look the same to the caller.
        return 0;
    }

    @Override
    public void setFloatOffset(String name, float dx) {

    }

    @Override
    public HashMap<String, String> getStringParams() {
        return null;
    }

    @Override
    public void setStringValue(String key, String val) {

    }

    @Override
    public String getStringValue(String key) {
        return null;
    }

    @Override
    public HashMap<String, Boolean> getBooleanParams() {
        return null;
    }

    @Override
    public void setBooleanVal(String key, boolean val) {

    }

    @Override
    public Boolean getBooleanVal(String key) {
        return null;
    }

    @Override
    public Map<String, Integer> getIntParams() {
        return null;
    }

    @Override
    public void setIntVal(String key, int val) {

    }

    @Override
    public int getIntVal(String key) {
        return 0;
    }

    @Override
    public HashMap<String, HashMap<Long, Float>> getTimeFloatParams() {
        return null;
    }

    @Override
    public float getFloatValAtTime(String key, long now) {
        return 0;
    }

    @Override
    public void setFloatValAtTime(String key, float val, long now) {

    }

    @Override
    public HashMap<Long, float[]> getTimeRegions() {
        return null;
    }

    @Override
    public void setRegionAtTime(float[] region, long now) {

    }

    @Override
    public boolean isRegional() {
        return false;
    }

    @Override
    public void setRegional(boolean flag) {

    }

    @Override
    public void setRegion(float[] region) {

    }

    /**
     * Returns an empty array rather than null, so callers can read its length without a null
     * check.
     */
    @Override
    public float[] getRegion() {
        return new float[0];
    }

    @Override
    public MeicamMaskRegionInfo getRegionInfo() {
        return null;
    }

    @Override
    public void setRegionInfo(MeicamMaskRegionInfo info) {

    }

    @Override
    public float getRegionalFeatherWidth() {
        return 0;
    }

    @Override
    public void setRegionalFeatherWidth(float featherWidth) {

    }

    @Override
    public void setAttachment(String key, Object val) {

    }

    @Override
    public Object getAttachment(String key) {
        return null;
    }

    @Override
    public boolean setDuration(long inPointUs, long outPointUs) {
        return false;
    }

    @Override
    public void removeKeyframeAtTime(long time) {

    }

    @Override
    public void removeAllKeyframe() {

    }

    @Override
    public boolean hasKeyframe() {
        return false;
    }

    @Override
    public void setIgnoreBackground(boolean ignore) {

    }

    @Override
    public boolean getIgnoreBackground() {
        return false;
    }

    @Override
    public boolean isFilterMask() {
        return false;
    }

    public void setStickerPath(String path) {
        stickerPath = path;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    @Override
    public int getEffectId() {
        return effectId;
    }

    @Override
    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public void setPreviewUrl(String url) {
        previewUrl = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public void setEffectPlayType(int type) {
        effectPlayType = type;
    }

    @Override
    public int getEffectPlayType() {
        return effectPlayType;
    }

    @Override
    public void setEffectPlayDuration(long time) {

    }

    @Override
    public long getEffectPlayDuration() {
        return 0;
    }

    @Override
    public void setInTime(long time) {
        // Offsets are kept as fractions of the clip. Example: clip in 0 and out 10,000,000, in
        // time 2,000,000 and out time 7,000,000 give clipOffset 0.2 and durationPercentage 0.5.
        inTime = time;
        if (videoClip != null) {
            long clipLength = videoClip.getOutPoint() - videoClip.getInPoint();
            clipOffset = (double) (inTime - videoClip.getInPoint()) / clipLength;
            double durationOffset = (double) (outTime - inTime) / clipLength;
            // A non-positive span, as when the in time is set before the out time has moved past
            // it, leaves the previous durationPercentage in place, so setting the out time
            // afterwards fills it in.
            if (durationOffset > 0.0D) {
                this.durationPercentage = durationOffset;
            }
        }
        // 特效时间变化时，重置粒子初始化参数
        if (getEffectType() == 7) {
            // getRendererList builds the list if needed, so setting a time can create the
            // renderers as a side effect.
            for (NvsCustomVideoFx.Renderer renderer : getRendererList()) {
                if (renderer instanceof FaceStickerEffectRenderer) {
                    FaceStickerEffectRenderer particleRenderer = (FaceStickerEffectRenderer) renderer;
                    particleRenderer.setStartTime(inTime);
                }
            }
        }
    }

    public double getClipOffset() {
        return clipOffset;
    }

    public double getDurationPercentage() {
        return durationPercentage;
    }

    @Override
    public long getInTime() {
        return inTime;
    }

    @Override
    public void setOutTime(long time) {
        // Unlike setInTime, clipOffset is left alone here; only the covered fraction follows the
        // new end.
        this.outTime = time;
        if (videoClip != null) {
            long clipLength = videoClip.getOutPoint() - videoClip.getInPoint();
            double durationOffset = (double) (outTime - inTime) / clipLength;
            if (durationOffset > 0.0D) {
                this.durationPercentage = durationOffset;
            }
        }
        // 特效时间变化时，重置粒子初始化参数
        if (getEffectType() == 7) {
            for (NvsCustomVideoFx.Renderer renderer : getRendererList()) {
                if (renderer instanceof FaceStickerEffectRenderer) {
                    FaceStickerEffectRenderer particleRenderer = (FaceStickerEffectRenderer) renderer;
                    particleRenderer.setEndTime(outTime);
                }
            }
        }
    }

    @Override
    public long getOutTime() {
        return outTime;
    }

    @Override
    public int getTrackIndex() {
        return trackIndex;
    }

    @Override
    public void setTrackIndex(int index) {
        trackIndex = index;
    }

    @Override
    public void setInverseRegion(boolean isInverse) {
        inverseRegion = isInverse;
        // Renderers not built yet pick up the flag later from isInverseRegion when getRendererList
        // builds them.
        if (rendererList != null) {
            for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                if (renderer instanceof CustomRenderer) {
                    ((CustomRenderer) renderer).setParams(getFloatParams(), isInverseRegion());
                }
            }
        }
    }

    @Override
    public void setCutRectF(SLRectF cutRect) {
        this.cutRect = cutRect;
        if (rendererList != null) {
            for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                if (renderer instanceof CustomRenderer) {
                    CustomRenderer customRenderer = (CustomRenderer) renderer;
                    // Reconfigure, then rect, then params: the same order getRendererList uses, so
                    // a new cut rectangle is applied to a renderer already set up for the current
                    // clip and effect type.
                    customRenderer.configure(videoClip, getEffectType());
                    customRenderer.setRect(this.cutRect, isFillClipEdge());
                    customRenderer.setParams(getFloatParams(), isInverseRegion());
                }
            }
        }
    }

    @Override
    public SLRectF getCutRectF() {
        return cutRect;
    }

    @Override
    public boolean isInverseRegion() {
        return inverseRegion;
    }

    public List<NvsCustomVideoFx.Renderer> getRendererList() {
        // Logged as an error on every call, so this appears in error logs even on normal use.
        Debugger.logError("CustomClipEffect", "getRendererList mRendererList = " + rendererList);
        if (rendererList == null) {
            rendererList = new ArrayList<>();
            // Effect types 5 and 6 use a portrait renderer, 7 a face-sticker renderer tied to the
            // current in and out times, 8 and 9 a CustomRenderer, and all others a pass list read
            // from disk.
            switch (this.getEffectType()) {
                case 5:
                case 6:
                    PortraitRenderer portraitRenderer = new PortraitRenderer(mName);
                    portraitRenderer.setClip(videoClip);
                    portraitRenderer.setSize(videoClipType, getEffectType());
                    rendererList.add(portraitRenderer);
                    break;
                case 7:
                    FaceStickerEffectRenderer particleRenderer = new FaceStickerEffectRenderer(
                            getInTime(), getOutTime());
                    particleRenderer.setClip(videoClip);
                    particleRenderer.setSize(videoClipType, getEffectType());
                    particleRenderer.setStickerPath(stickerPath);
                    rendererList.add(particleRenderer);
                    break;
                case 8:
                case 9:
                    CustomRenderer customRenderer = new CustomRenderer(mName);
                    customRenderer.configure(videoClip, getEffectType());
                    customRenderer.setRect(cutRect, isFillClipEdge());
                    customRenderer.setParams(getFloatParams(), isInverseRegion());
                    rendererList.add(customRenderer);
                    break;
                default:
                    // mName is treated as a directory holding a file named config.
                    File configFile = new File(mName + File.separator + "config");
                    fxConfigInfo = JsonUtil.fromJsonType(FileUtil.readFileContent(configFile), new TypeToken<FxConfigInfo>() {
                    });

                    // An unreadable or unparsable config leaves fxConfigInfo null and the list
                    // empty, and since the empty list is cached, no later call retries the file.
                    if (fxConfigInfo != null) {
                        IVideoClip renderClip = null;
                        if (videoClip != null) {
                            // One clone of the clip is shared by every pass and is never refreshed
                            // on later calls, so setVideoClip must come before the first call for
                            // these passes to see the clip.
                            renderClip = videoClip.clone();
                        }
                        // Example: a pass count of 3 gives renderers for the paths name/pass0,
                        // name/pass1 and name/pass2, added in that order.
                        for (int i = 0; i < fxConfigInfo.getPassCount(); i++) {
                            Renderer renderer = new Renderer(
                                    mName + File.separator + "pass" + i);
                            renderer.setFxConfig(fxConfigInfo);
                            renderer.setVideoClip(renderClip);

                            rendererList.add(renderer);
                        }
                    }
            }
        } else {
            // On later calls nothing is rebuilt: portrait and custom renderers are updated in
            // place with the current clip, type, cut rectangle and parameters.
            for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                if (renderer instanceof PortraitRenderer) {
                    PortraitRenderer portraitRenderer = (PortraitRenderer) renderer;
                    portraitRenderer.setClip(videoClip);
                    portraitRenderer.setSize(videoClipType, getEffectType());
                } else if (renderer instanceof CustomRenderer) {
                    CustomRenderer customRenderer = (CustomRenderer) renderer;
                    customRenderer.configure(videoClip, getEffectType());
                    customRenderer.setRect(cutRect, isFillClipEdge());
                    customRenderer.setParams(getFloatParams(), isInverseRegion());
                }
            }
            if (getEffectType() == 7) {
                for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                    FaceStickerEffectRenderer particleRenderer = (FaceStickerEffectRenderer) renderer;
                    particleRenderer.setClip(videoClip);
                }
            }
        }

        return rendererList;
    }

    @Override
    public boolean clearEffectRendererCache() {
        // Only effect type 7 has a cache to drop; marking each renderer dirty leaves the rebuild
        // to the renderer, and true tells the caller that happened.
        if (getEffectType() == 7) {
            for (NvsCustomVideoFx.Renderer renderer : getRendererList()) {
                FaceStickerEffectRenderer particleRenderer = (FaceStickerEffectRenderer) renderer;
                particleRenderer.markDirty();
            }
            return true;
        }
        return false;
    }

    public void addFx(NvsVideoFx videoFx) {
        if (fxList == null) {
            fxList = new ArrayList<>();
        }
        // The list is created on first add; no code in this class reads it.
        fxList.add(videoFx);
    }

    public void setVideoClip(IVideoClip videoClip) {
        this.videoClip = videoClip;
    }

    public void setVideoClipType(int clipType) {
        this.videoClipType = clipType;
    }

    public IVideoClip getVideoClip() {
        return videoClip;
    }
}
