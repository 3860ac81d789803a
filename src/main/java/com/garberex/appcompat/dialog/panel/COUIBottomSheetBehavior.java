/*
 * The class extends the material bottom sheet behaviour with two settings kept for the panel
 * classes: a drag listener and a hide-keyboard flag, each stored by a setter and read back by a
 * getter.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour that tells a panel drag listener about drags, and lets the sheet ask
 * for the keyboard to be hidden while it settles.
 */
public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * The listener is null until setPanelDragListener is called.
     */
    private COUIPanelDragListener panelDragListener;
    /**
     * The keyboard is hidden unless setHideKeyboard(false) is called.
     */
    private boolean hideKeyboard = true;

    public COUIBottomSheetBehavior() {
        super();
    }

    /**
     * The (Context, AttributeSet) constructor is the one CoordinatorLayout uses when a behaviour
     * is named in layout XML.
     */
    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelDragListener(COUIPanelDragListener panelDragListener) {
        this.panelDragListener = panelDragListener;
    }

    public COUIPanelDragListener getPanelDragListener() {
        return panelDragListener;
    }

    public void setHideKeyboard(boolean hideKeyboard) {
        this.hideKeyboard = hideKeyboard;
    }

    /** Whether the keyboard is hidden when the sheet starts settling. */
    public boolean shouldHideKeyboard() {
        return hideKeyboard;
    }
}
