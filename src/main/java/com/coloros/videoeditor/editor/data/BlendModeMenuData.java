/*
 * Menu item that adds a text resource id and a blend-mode id to the icon menu data, both fixed at
 * construction.
 */
package com.coloros.videoeditor.editor.data;

public class BlendModeMenuData extends IconMenuData {

    private int textResId;

    private int blendModeId;

    public BlendModeMenuData(int resId, int iconResId, int textResId, int blendModeId) {
        super(resId, iconResId);
        this.textResId = textResId;
        this.blendModeId = blendModeId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getBlendModeId() {
        return blendModeId;
    }

    @Override
    public String toString() {
        // Only textResId and blendModeId are printed; resId and the icon id from the parent
        // classes are left out.
        return "IconTextMenuData{"
                + ", mTextResId="
                + textResId
                + ", mBlendModeId='"
                + blendModeId
                + '\''
                + '}';
    }
}
