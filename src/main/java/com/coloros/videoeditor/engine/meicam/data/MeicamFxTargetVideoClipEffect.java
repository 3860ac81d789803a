/*
 * Video clip effect tagged with the "fx_target" type name, whose clone makes a deep copy by
 * writing this object to JSON with the shared Gson instance and reading it back as the runtime
 * class.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.google.gson.Gson;

public class MeicamFxTargetVideoClipEffect extends MeicamVideoClipEffect {
    public static final String JSON_TYPE_NAME = "fx_target";

    public static final String TAG = "MeicamFxTargetVideoClipEffect";

    public MeicamFxTargetVideoClipEffect(final String name, final int effectType) {
        super(name, effectType);
        mClassType = JSON_TYPE_NAME;
    }

    /**
     * Gson skips transient fields, so they are not copied; if the round trip throws or yields
     * null, a fresh effect with only the name and type is returned instead of null.
     */
    @Override
    public MeicamFxTargetVideoClipEffect clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        MeicamFxTargetVideoClipEffect clipEffect = null;
        try {
            json = gson.toJson(this);
            clipEffect = gson.fromJson(json, getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }

        if (clipEffect == null) {
            // if clone object fail we'd better get an empty object
            clipEffect = new MeicamFxTargetVideoClipEffect(getName(), getType());
        }
        return clipEffect;
    }
}
