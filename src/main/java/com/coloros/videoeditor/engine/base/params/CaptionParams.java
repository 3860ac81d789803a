/*
 * Holds the settings of one caption as a plain mutable value: the constructor fixes the in and out
 * times, and each with* setter stores one field and returns the same object so calls can be
 * chained, while the accessors named after the fields read them back.
 */
package com.coloros.videoeditor.engine.base.params;

public class CaptionParams {
    private String text;
    private long inTime;
    private long outTime;
    private String captionStyleId;
    private int captionType;
    private long subtitleId;
    private float zValue;
    private String fontFamily;
    private String fontId;
    private String textColor;

    /**
     * Only the time range is required up front; text, style, font and colour stay null and the
     * numeric fields stay 0 until the matching with* call sets them.
     */
    public CaptionParams(long inTime, long outTime) {
        this.inTime = inTime;
        this.outTime = outTime;
    }

    public String text() {
        return text;
    }

    public long inTime() {
        return inTime;
    }

    public long outTime() {
        return outTime;
    }

    public String captionStyleId() {
        return captionStyleId;
    }

    public int captionType() {
        return captionType;
    }

    public long subtitleId() {
        return subtitleId;
    }

    public float zValue() {
        return zValue;
    }

    public String fontFamily() {
        return fontFamily;
    }

    public String fontId() {
        return fontId;
    }

    public String textColor() {
        return textColor;
    }

    public CaptionParams withText(String text) {
        this.text = text;

        return this;
    }

    /**
     * Overwrites the time given to the constructor; nothing here checks that the in time stays
     * below the out time.
     */
    public CaptionParams withInTime(long inTime) {
        this.inTime = inTime;

        return this;
    }

    public CaptionParams withOutTime(long outTime) {
        this.outTime = outTime;

        return this;
    }

    public CaptionParams withCaptionStyleId(String captionStyleId) {
        this.captionStyleId = captionStyleId;

        return this;
    }

    public CaptionParams withCaptionType(int captionType) {
        this.captionType = captionType;

        return this;
    }

    public CaptionParams withSubtitleId(long subtitleId) {
        this.subtitleId = subtitleId;

        return this;
    }

    /**
     * Stored as given with no range check; it stays 0 unless set.
     */
    public CaptionParams withZValue(float zValue){
        this.zValue = zValue;

        return this;
    }

    public CaptionParams withFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;

        return this;
    }

    public CaptionParams withFontId(String fontId) {
        this.fontId = fontId;

        return this;
    }

    public CaptionParams withTextColor(String textColor) {
        this.textColor = textColor;

        return this;
    }
}
