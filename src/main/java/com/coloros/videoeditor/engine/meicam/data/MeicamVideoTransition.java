/*
 * Gives a transition a numeric type alongside the id passed to BaseTransition. Copies are deep
 * copies made by a JSON round trip through the engine's shared Gson instance. If serialization
 * throws or yields null, the copy falls back to a new instance built from the name and type alone.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.google.gson.Gson;

/**
 * Meicam video transition
 */
public class MeicamVideoTransition extends BaseTransition implements Cloneable {
    private static final String TAG = "MeicamVideoTransition";
    private int mType = 0;

    public MeicamVideoTransition(String id, int type) {
        super(id);
        mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public MeicamVideoTransition clone() {
        MeicamVideoTransition item = null;
        String json = null;
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        try {
            // Both steps share one try block, so a failure in either one leaves item null. The
            // JSON text, if it was produced, is kept for the error log.
            json = gson.toJson(this);
            item = gson.fromJson(json, this.getClass());
        } catch (Exception exception) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", exception);
        }
        // This fallback copies only the name and type. Any other state a successful round trip
        // would carry is lost.
        if (item == null) {
            item = new MeicamVideoTransition(this.getName(), this.getType());
        }
        return item;
    }
}
