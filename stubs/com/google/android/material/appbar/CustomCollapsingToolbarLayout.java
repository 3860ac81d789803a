// Stands in for material's com.google.android.material.appbar.CustomCollapsingToolbarLayout, which no
// served material (1.2.1) holds: a CollapsingToolbarLayout whose collapsed height is set in code (the
// toolbar's height) rather than taken from a Toolbar child.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private int toolBarHeight;

    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The height the layout keeps when fully collapsed. */
    public void setToolBarHeight(int toolBarHeight) {
        this.toolBarHeight = toolBarHeight;
        setMinimumHeight(toolBarHeight);
        requestLayout();
    }

    public int getToolBarHeight() {
        return toolBarHeight;
    }
}
