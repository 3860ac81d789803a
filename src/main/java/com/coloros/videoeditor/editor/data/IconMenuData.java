/*
 * Menu data adding one optional extra resource id to the base resource id.
 */
package com.coloros.videoeditor.editor.data;

/**
 * 带图标的编辑菜单数据封装
 */
public class IconMenuData extends BaseMenuData {

    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int extraResId;

    public IconMenuData(int resId) {
        super(resId);
    }

    public IconMenuData(int resId, int extraResId) {
        super(resId);
        this.extraResId = extraResId;
    }

    public int getExtraResId() {
        return extraResId;
    }

}
