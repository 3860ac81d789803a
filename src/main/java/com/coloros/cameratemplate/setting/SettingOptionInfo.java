package com.coloros.cameratemplate.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One selectable value of an option and the icon shown for it. drawable may be null when no icon
 * was given.
 */
public class SettingOptionInfo {


    private Bitmap bitmap = null;
    private String value = null;
    private String valueName = null;
    private Drawable drawable = null;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SettingOptionInfo{" +
                "mItemValue='" + value + '\'' +
                ", mItemValueName='" + valueName + '\'' +
                ", mItemDrawable=" + drawable +
                '}';
    }
}
