/*
 * Gson model for an effect's config.json, holding only the optional "sticker" entry.
 */
package com.coloros.effect.data;

import com.google.gson.annotations.SerializedName;

public class EffectConfig {

    @SerializedName("sticker")
    private StickerInfo stickerInfo = null;

    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }
}
