/*
 * Gson model for the "sticker" entry of config.json. It gives a base file name, a suffix and a
 * frame count, which together name the image files for each frame.
 */
package com.coloros.effect.data;

import com.google.gson.annotations.SerializedName;

public class StickerInfo {

    @SerializedName("name")
    private String name = null;

    @SerializedName("suffix")
    private String suffix = null;

    @SerializedName("duration")
    private long duration;

    @SerializedName("frame_count")
    private int frameCount;

    @SerializedName("x_ratio")
    private float xRatio;

    @SerializedName("y_ratio")
    private float yRatio;

    public String getName() {
        return name;
    }

    /**
     * A frame count of zero or less marks a single still image, which EffectRenderer loads by its
     * bare name with no suffix.
     */
    public boolean hasFrames() {
        return frameCount > 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getSuffix() {
        return suffix;
    }
}
