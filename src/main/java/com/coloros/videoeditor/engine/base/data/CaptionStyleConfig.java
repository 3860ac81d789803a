/*
 * Read-only holder for a caption style's config JSON, filled by Gson from the keys
 * subtitleStyleName and fontName.
 */
package com.coloros.videoeditor.engine.base.data;

import com.google.gson.annotations.SerializedName;

public class CaptionStyleConfig {
    @SerializedName(value = "subtitleStyleName")
    private String subtitleStyleName;

    @SerializedName(value = "fontName")
    private String fontName;

    public String getSubtitleStyleName() {
        return subtitleStyleName;
    }

    public String getFontName() {
        return fontName;
    }
}
