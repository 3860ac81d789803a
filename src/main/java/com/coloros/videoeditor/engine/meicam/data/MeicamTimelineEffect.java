/*
 * Base model for a timeline video effect that mirrors its in/out points, strength and string
 * parameters into an optional bound SDK NvsTimelineVideoFx. Each setter updates the bound fx first
 * when one exists and then records the value through the superclass, so the model keeps every
 * value even while unbound. The fx reference is transient, so Gson clones and saved JSON do not
 * carry it.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.google.gson.Gson;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.util.HashMap;

public class MeicamTimelineEffect extends BaseVideoFx {
    private static final String TAG = "MeicamTimelineEffect";
    private static final float DEFAULT_STRENGTH = 0.8f;

    protected transient NvsTimelineVideoFx mNvsVideoFx;

    /**
     * Gson can instantiate through this private no-argument constructor; it sets an empty name and
     * type 0 and skips the default strength and map set up by the public constructor.
     */
    private MeicamTimelineEffect() {
        super("", 0);
    }

    /**
     * Starts with strength 0.8 and an empty string-parameter map.
     */
    public MeicamTimelineEffect(String name, int fxType) {
        super(name, fxType);
        mStrength = DEFAULT_STRENGTH;
        mStringParams = new HashMap<>();
    }

    public NvsTimelineVideoFx getNvsVideoFx() {
        return mNvsVideoFx;
    }

    public void setNvsVideoFx(final NvsTimelineVideoFx nvsVideoFx) {
        mNvsVideoFx = nvsVideoFx;
    }

    /**
     * getClass() lets a subclass such as MeicamStickerEffect be copied as its own type, but the
     * fallback on failure is always a plain MeicamTimelineEffect with only name and type.
     */
    @Override
    protected MeicamTimelineEffect clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        MeicamTimelineEffect vidoeEffect = null;
        try {
            json = gson.toJson(this);
            vidoeEffect = gson.fromJson(json, getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }

        if (vidoeEffect == null) {
            vidoeEffect = new MeicamTimelineEffect(getName(), getType());
        }
        return vidoeEffect;
    }

    /**
     * Gets the used effect name
     *
     * @return The used effect name
     */
    public String getInstalledName() {
        return mName;
    }

    @Override
    public void setOutTime(long outTime) {
        if (mNvsVideoFx != null) {
            mNvsVideoFx.changeOutPoint(outTime);
        }
        super.setOutTime(outTime);
    }

    @Override
    public void setInTime(long inTime) {
        if (mNvsVideoFx != null) {
            mNvsVideoFx.changeInPoint(inTime);
        }
        super.setInTime(inTime);
    }

    @Override
    public void setStrength(float strength) {
        // Like the time setters, strength is stored in the model even while no SDK fx is bound.
        if (mNvsVideoFx == null) {
            Debugger.logDebug(TAG, "mNvsVideoFx is null");
        } else {
            mNvsVideoFx.setFilterIntensity(strength);
        }
        super.setStrength(strength);
    }

    @Override
    public void setStringValue(String key, String value) {
        if (mNvsVideoFx != null) {
            mNvsVideoFx.setStringVal(key, value);
        }
        // Any old entry for the key is dropped before the superclass stores the new value.
        if (mStringParams.containsKey(key)) {
            mStringParams.remove(key);
        }
        super.setStringValue(key, value);
    }
}
