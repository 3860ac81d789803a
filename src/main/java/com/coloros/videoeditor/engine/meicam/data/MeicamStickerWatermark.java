/*
 * Watermark backed by a single sticker effect: addSticker builds and configures a
 * MeicamStickerEffect and keeps it, replacing any earlier one, and getSticker returns it. Captions
 * are not supported, so both caption methods return null. clone copies through a Gson JSON round
 * trip, which includes the sticker's serialized fields but not its transient SDK fx binding.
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

public class MeicamStickerWatermark extends BaseWaterMark {
    public static final String JSON_TYPE_NAME = "meicamStickerWatermark";

    private static final String TAG = "MeicamStickerWatermark";

    @SerializedName("class_type")
    private final String mClassType = JSON_TYPE_NAME;

    private MeicamStickerEffect mStickerEffect;
    private NvsTimeline mNvsTimeline;

    public MeicamStickerWatermark() {
        super(TAG);
    }

    @Override
    public MeicamStickerWatermark clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        MeicamStickerWatermark stickerWatermark = null;
        try {
            json = gson.toJson(this);
            stickerWatermark = gson.fromJson(json, getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }
        // Falls back to an empty watermark rather than null when the copy fails.
        return stickerWatermark == null ? new MeicamStickerWatermark() : stickerWatermark;
    }

    @Override
    public BaseVideoTimelineEffect addSticker(final String filePath, final int width,
                                              final int height, final float opacity,
                                              final int transX, final int transY) {
        // The new sticker has no SDK fx bound, so these setters only update the model. It starts
        // at time 0 and uses repeat type 2, which holds the last frame; the int offsets become
        // floats.
        mStickerEffect = new MeicamStickerEffect(filePath);
        mStickerEffect.setSize(width, height);
        mStickerEffect.setOpacity(opacity);
        mStickerEffect.setTransition(transX, transY);
        mStickerEffect.setInTime(0);
        // config default repeat argument
        mStickerEffect.setRepeatType(2);
        // config default autoFit argument
        mStickerEffect.setIsUseAllClipExceptTail(false);
        return mStickerEffect;
    }

    @Override
    public BaseVideoTimelineEffect getSticker() {
        return mStickerEffect;
    }

    @Override
    public BaseCaption addCaption(final CaptionParams captionParams) {
        // not support now
        return null;
    }

    @Override
    public BaseCaption getCaption() {
        // not support now
        return null;
    }
}
