/*
 * Plain holder for four text values of one background colour entry: name, hex, rgb and label.
 * There are no defaults, no validation, and no conversion between the hex and rgb forms, so each
 * getter returns null until its setter is called.
 */
package com.coloros.videoeditor.background.data;

/**
 * Background color data item
 */
public class ColorItemData {
    /**
     * Color name
     */
    private String colorName;

    /**
     * Color hex
     */
    private String colorHex;

    /**
     * Color rgb
     */
    private String colorRgb;

    /**
     * Color label
     */
    private String colorLabel;

    public String getColorLabel() {
        return colorLabel;
    }

    public void setColorLabel(String colorLabel) {
        this.colorLabel = colorLabel;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getColorHex() {
        return colorHex;
    }

    /**
     * The value is stored as given; its hex format is not checked.
     */
    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public String getColorRgb() {
        return colorRgb;
    }

    public void setColorRgb(String colorRgb) {
        this.colorRgb = colorRgb;
    }


}
