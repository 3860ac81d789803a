/*
 * Gson-mapped layout and styling for one caption text block in a template: text, box size and
 * offset, font, spacing, outline, shadow, opacity, background, style flags and attached
 * animations. Gson fills the fields and callers read them through getters. There are no setters,
 * so a parsed caption is read-only to callers. When a key is missing from the JSON, Gson leaves
 * the field at its Java default: 0 for numbers, false for flags, and null for strings and the
 * animation list.
 */
package com.coloros.videoeditor.captiontemplate.strategy.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 口令数据
 */
public class CaptionData {

    @SerializedName("text")
    private String text;

    @SerializedName("textType")
    private int textType;

    @SerializedName("textAlignment")
    private int textAlignment;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("transX")
    private int transX;

    @SerializedName("transY")
    private int transY;

    @SerializedName("maxFontSize")
    private int maxFontSize;

    @SerializedName("letterSpacing")
    private float letterSpacing;

    @SerializedName("lineSpacing")
    private float lineSpacing;

    @SerializedName("outlineWidth")
    private float outlineWidth;

    /**
     * Colors are kept as the raw JSON strings, and this class neither parses nor validates them.
     */
    @SerializedName("outlineColor")
    private String outlineColor;

    @SerializedName("shadowColor")
    private String shadowColor;

    @SerializedName("shadowXOffset")
    private float shadowXOffset;

    @SerializedName("shadowYOffset")
    private float shadowYOffset;

    @SerializedName("shadowFeather")
    private float shadowFeather;

    @SerializedName("opacity")
    private float opacity;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("bold")
    private boolean bold;

    @SerializedName("italic")
    private boolean italic;

    @SerializedName("underline")
    private boolean underline;

    /**
     * Both a font id and a font path are carried, and this class does not check that they agree or
     * that either is set.
     */
    @SerializedName("fontId")
    private long fontId;

    @SerializedName("fontPath")
    private String fontPath;

    @SerializedName("fontColor")
    private String fontColor;

    @SerializedName("styleId")
    private String styleId;

    @SerializedName("stylePath")
    private String stylePath;

    @SerializedName("dateFormat")
    private String dateFormat;

    /**
     * The JSON key is the singular "animation" while the field holds a list, so renaming either
     * side breaks parsing of existing templates.
     */
    @SerializedName("animation")
    private List<Animation> animations;

    public String getText() {
        return text;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTransX() {
        return transX;
    }

    public int getTransY() {
        return transY;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowXOffset() {
        return shadowXOffset;
    }

    public float getShadowYOffset() {
        return shadowYOffset;
    }

    public float getShadowFeather() {
        return shadowFeather;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public long getFontId() {
        return fontId;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getStylePath() {
        return stylePath;
    }

    /**
     * Returns the list Gson built, or null if the JSON had no animation key, so callers must
     * handle both null and empty.
     */
    public List<Animation> getAnimations() {
        return animations;
    }
}
