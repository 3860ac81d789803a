/*
 * Mutable mask size and type, where width and height start at 0.
 */
package com.coloros.videoeditor.editor.pojo;

public class MaskInfo   {

    private int maskWidth;
    private int maskHeight;
    /**
     * Starts at -1 rather than 0, so a type that was never set differs from type 0.
     */
    private int maskType = -1;

    public int getMaskWidth() {
        return maskWidth;
    }

    public void setMaskWidth(int maskWidth) {
        this.maskWidth = maskWidth;
    }

    public int getMaskHeight() {
        return maskHeight;
    }

    public void setMaskHeight(int maskHeight) {
        this.maskHeight = maskHeight;
    }

    public int getMaskType() {
        return maskType;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
    }
}
