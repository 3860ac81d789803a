/*
 * The class extends the material tab layout and rereads its four tab paddings from the same styled
 * attributes, so callers can pad custom tab views the same way. The values are read once, in the
 * three-argument constructor that the other constructors chain to.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The material TabLayout that also tells the paddings of its tabs, so that callers can give a
 * custom tab view the same paddings.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {
    private int tabPaddingStart;
    private int tabPaddingTop;
    private int tabPaddingEnd;
    private int tabPaddingBottom;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        // tabStyle as the default attribute lets the theme's tab style supply the values.
        this(context, attrs, com.google.android.material.R.attr.tabStyle);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This reads the same styleable with the same style defaults as the base class, so the
        // paddings found here match the XML and theme values.
        TypedArray a = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.TabLayout,
                defStyleAttr, com.google.android.material.R.style.Widget_Design_TabLayout);
        // The general tabPadding is the fallback for each side: with tabPadding 12px and
        // tabPaddingTop 4px, the paddings are start 12, top 4, end 12 and bottom 12. With neither
        // set, every side is 0.
        int padding = a.getDimensionPixelSize(com.google.android.material.R.styleable.TabLayout_tabPadding, 0);
        tabPaddingStart = a.getDimensionPixelSize(com.google.android.material.R.styleable.TabLayout_tabPaddingStart, padding);
        tabPaddingTop = a.getDimensionPixelSize(com.google.android.material.R.styleable.TabLayout_tabPaddingTop, padding);
        tabPaddingEnd = a.getDimensionPixelSize(com.google.android.material.R.styleable.TabLayout_tabPaddingEnd, padding);
        tabPaddingBottom = a.getDimensionPixelSize(com.google.android.material.R.styleable.TabLayout_tabPaddingBottom, padding);
        // All reads must happen before recycle, since the array cannot be used afterwards.
        a.recycle();
    }

    public int getTabPaddingStart() {
        return tabPaddingStart;
    }

    public int getTabPaddingTop() {
        return tabPaddingTop;
    }

    public int getTabPaddingEnd() {
        return tabPaddingEnd;
    }

    public int getTabPaddingBottom() {
        return tabPaddingBottom;
    }
}
