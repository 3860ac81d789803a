/*
 * Record of one narrator caption: text, font, style, display text, start and end time, id,
 * position and a list of CaptionStyle entries, all written by Gson. Its setters only store values.
 * The only logic is CaptionStyle.loadStyleConfig, which reads config.json from the directory named
 * by the style name and returns null whenever input is missing or reading fails.
 */
package com.coloros.videoeditor.engine.base.data;

import android.text.TextUtils;
import android.util.Pair;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.JsonUtil;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * JSON keys are the single letters a to k. Renaming an annotation changes the key, so previously
 * written JSON would no longer fill that field.
 */
public class NarratorCaptionEntity {
    /**
     * Starts at 0 and is changed through setCaptionType, not a setter named after the field.
     */
    @SerializedName(value = "a")
    protected int type = 0;
    @SerializedName(value = "b")
    private String text;
    @SerializedName(value = "c")
    private String fontName;
    @SerializedName(value = "d")
    private String fontPath;
    @SerializedName(value = "e")
    private String styleName;
    @SerializedName(value = "f")
    private String displayText;
    @SerializedName(value = "g")
    private long startTime;
    @SerializedName(value = "h")
    private long endTime;
    /**
     * Stays null until setCaptionStyles or deserialization fills it, and getCaptionStyles returns
     * that same list rather than a copy.
     */
    @SerializedName(value = "i")
    private List<CaptionStyle> captionStyles;
    @SerializedName(value = "j")
    private String captionId;
    @SerializedName(value = "k")
    private long captionPosition;

    public void setCaptionType(int type) {
        this.type = type;
    }

    public void setCaptionId(String captionId) {
        this.captionId = captionId;
    }

    public void setCaptionPosition(long captionPosition) {
        this.captionPosition = captionPosition;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public List<CaptionStyle> getCaptionStyles() {
        return captionStyles;
    }

    public void setCaptionStyles(List<CaptionStyle> captionStyles) {
        this.captionStyles = captionStyles;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Field and accessor names do not line up: the field styleName holds the text that getText and
     * setText use, while getStyleName and setStyleName read and write styleName2.
     */
    public static class CaptionStyle {
        @SerializedName(value = "a")
        private String styleName;
        @SerializedName(value = "b")
        private String fontName;
        @SerializedName(value = "c")
        private String fontPath;
        @SerializedName(value = "d")
        private String fontFile;
        @SerializedName(value = "e")
        private String styleName2;
        @SerializedName(value = "f")
        private String displayText;
        @SerializedName(value = "g")
        private int flags;
        @SerializedName(value = "h")
        private float strength;
        @SerializedName(value = "i")
        private int alignment;
        /**
         * Has only a setter, so the pair leaves the object only through Gson under key "j".
         */
        @SerializedName(value = "j")
        private Pair<Float, Float> position;
        @SerializedName(value = "k")
        private BaseCaption caption;

        public void setStyleName(String styleName2) {
            this.styleName2 = styleName2;
        }

        public String getStyleName() {
            return styleName2;
        }

        public String getText() {
            return styleName;
        }

        /**
         * Returns this so that setText, setAlignment, setFontName, setFontPath and setStrength can
         * be chained, while the other setters return void.
         */
        public CaptionStyle setText(String text) {
            this.styleName = text;
            return this;
        }

        public String getFontName() {
            return fontName;
        }

        public String getDisplayText() {
            return displayText;
        }

        public void setDisplayText(String displayText) {
            this.displayText = displayText;
        }

        public int getAlignment() {
            return alignment;
        }

        public CaptionStyle setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public CaptionStyle setFontName(String fontName) {
            this.fontName = fontName;
            return this;
        }

        public String getFontPath() {
            return fontPath;
        }

        public CaptionStyle setFontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public String getFontFile() {
            return fontFile;
        }

        public void setFontFile(String fontFile) {
            this.fontFile = fontFile;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public CaptionStyle setStrength(float strength) {
            this.strength = strength;
            return this;
        }

        public float getStrength() {
            return strength;
        }

        /**
         * The caption type the style asks for is kept in flags (bit value 2 marks an emphasized
         * caption, see isEmphasized).
         */
        public int getCaptionType() {
            return flags;
        }

        /**
         * The style's default font size is kept in strength.
         */
        public float getDefaultFontSize() {
            return strength;
        }

        public void setPosition(Pair<Float, Float> position) {
            this.position = position;
        }

        public void setCaption(BaseCaption caption) {
            this.caption = caption;
        }

        /**
         * Tests a single bit: flags 6 (binary 110) gives 6 & 2 = 2, so true, while flags 5 (binary
         * 101) gives 0, so false.
         */
        public boolean isEmphasized() {
            return (flags & 2) == 2;
        }

        /**
         * Returns null when the style name is null or empty, when the config file is not found, or
         * when reading or parsing throws. Only a successful parse yields an object.
         */
        public CaptionStyleConfig loadStyleConfig() {
            if (TextUtils.isEmpty(getStyleName())) {
                return null;
            }
            // The style name is treated as a directory: a style name of dir gives dir, then
            // File.SEPARATOR, then config.json.
            String styleConfigPath = getStyleName() + File.SEPARATOR + "config.json";
            if (!new File(styleConfigPath).exists()) {
                return null;
            }
            CaptionStyleConfig styleConfig = null;
            // Try-with-resources closes the stream even when parsing throws.
            try (InputStream is = new FileInputStream(styleConfigPath)) {
                styleConfig = JsonUtil.fromStream(is, new TypeToken<CaptionStyleConfig>() {
                });
            } catch (Exception ex) {
                // The exception is only logged, so styleConfig keeps its null value and null is
                // returned.
                Debugger.logErrorWithThrowable("BaseCaptionEntity", "getFontPath: ", ex);
            }
            return styleConfig;
        }
    }
}
