/*
 * Holds a subtitle style's name and its font name, which Gson fills from the JSON keys given in
 * each @SerializedName and which are read through two getters.
 */
package com.coloros.videoeditor.music.data.base;

import com.google.gson.annotations.SerializedName;

public class CaptionStyleConfig {
    ///This Style’s name of subtitle
    @SerializedName("subtitleStyleName")
    private String subtitleStyleName;

    ///SubtitleStyle’s font’s name
    @SerializedName("fontName")
    private String fontName;

    public String getSubtitleStyleName() {
        return subtitleStyleName;
    }

    public String getFontName() {
        return fontName;
    }

}
