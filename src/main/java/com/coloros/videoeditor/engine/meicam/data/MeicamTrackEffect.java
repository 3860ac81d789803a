/*
 * Model for a track video effect that forwards in/out point changes to the bound SDK
 * NvsTrackVideoFx when one is set and always stores them through the superclass. It writes its
 * type under "class_type". clone copies through a Gson JSON round trip that leaves the transient
 * fx reference unset.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.effect.BaseVideoTrackEffect;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsTrackVideoFx;

public class MeicamTrackEffect extends BaseVideoTrackEffect {
    public static final String JSON_TYPE_NAME = "video_track_effect";

    private static final String TAG = "MeicamTrackEffect";

    @SerializedName("class_type")
    protected String mClassType = JSON_TYPE_NAME;

    /**
     * Bound through setNvsVideoFx; being transient, it is absent from clones and saved JSON, whose
     * setters then only update the model.
     */
    protected transient NvsTrackVideoFx mNvsVideoFx;

    public MeicamTrackEffect(String name, int effectType) {
        super(name, effectType);
    }

    @Override
    public void setOutTime(final long outTime) {
        if (mNvsVideoFx != null) {
            mNvsVideoFx.changeOutPoint(outTime);
        }
        super.setOutTime(outTime);
    }

    @Override
    public void setInTime(final long inTime) {
        if (mNvsVideoFx != null) {
            mNvsVideoFx.changeInPoint(inTime);
        }
        super.setInTime(inTime);
    }

    /**
     * Returns a copy of the runtime class or, if the round trip fails, a plain MeicamTrackEffect
     * carrying just name and type.
     */
    @Override
    protected MeicamTrackEffect clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        MeicamTrackEffect vidoeEffect = null;
        try {
            json = gson.toJson(this);
            vidoeEffect = gson.fromJson(json, getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }

        if (vidoeEffect == null) {
            vidoeEffect = new MeicamTrackEffect(getName(), getType());
        }
        return vidoeEffect;
    }

    public NvsTrackVideoFx getNvsVideoFx() {
        return this.mNvsVideoFx;
    }

    /**
     * Set the track video fx bound to this effect.
     *
     * @param trackVideoFx track video fx
     */
    public void setNvsVideoFx(final NvsTrackVideoFx trackVideoFx) {
        mNvsVideoFx = trackVideoFx;
    }
}
