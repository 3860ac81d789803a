/*
 * A ConstraintLayout that adds nothing of its own: its three constructors pass straight to the
 * parent, so it lays out its children exactly as ConstraintLayout does.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The root layout of a UI kit bottom panel.
 */
public class NearPanelConstraintLayout extends ConstraintLayout {
    public NearPanelConstraintLayout(Context context) {
        super(context);
    }

    public NearPanelConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearPanelConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
