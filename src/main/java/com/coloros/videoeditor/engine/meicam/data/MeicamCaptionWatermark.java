/*
 * Watermark variant that holds a caption instead of a sticker. The caption and an NvsTimeline
 * reference are supplied through setters, and the caption is handed back through getCaption. The
 * sticker calls and addCaption create nothing and return null. Copies are made by a Gson
 * serialize-and-parse round trip, falling back to an empty instance when that fails.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsTimeline;

public class MeicamCaptionWatermark extends BaseWaterMark {

    private static final String TAG = "MeicamWatermark";

    public static final String JSON_TYPE_NAME = "meicamCptionWatermark";

    /**
     * Gson writes the fixed JSON_TYPE_NAME under the class_type key, so the saved JSON records
     * which watermark class produced it.
     */
    @SerializedName("class_type")
    private final String mClassType = JSON_TYPE_NAME;

    private BaseCaption mCaption = null;

    private NvsTimeline mNvsTimeline;

    public MeicamCaptionWatermark() {
        super(TAG);
    }

    public NvsTimeline getNvsTimeline() {
        return mNvsTimeline;
    }

    public void setNvsTimeline(NvsTimeline nvsTimeline) {
        mNvsTimeline = nvsTimeline;
    }

    public void setCaption(BaseCaption caption) {
        mCaption = caption;
    }

    @Override
    public MeicamCaptionWatermark clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        MeicamCaptionWatermark result = null;
        String json = null;
        try {
            json = gson.toJson(this);
            result = gson.fromJson(json, this.getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }
        // Reached when toJson or fromJson threw or fromJson returned null; the fallback copy then
        // has no caption and no timeline set.
        if (result == null) {
            result = new MeicamCaptionWatermark();
        }
        return result;
    }

    @Override
    public BaseVideoTimelineEffect addSticker(String packagePath, int zVal, int type, float strength, int rotation, int loops) {
        return null;
    }

    @Override
    public BaseVideoTimelineEffect getSticker() {
        return null;
    }

    @Override
    public BaseCaption getCaption() {
        return mCaption;
    }

    @Override
    public BaseCaption addCaption(CaptionParams captionParams) {
        return null;
    }
}
