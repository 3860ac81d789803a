/*
 * Extends the material BottomSheetBehavior only by holding a NearPanelDragListener that other code
 * sets and reads. Both constructors pass straight to the base class, so a behaviour declared in
 * layout XML and one made in code act the same.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour that carries a {@link NearPanelDragListener}.
 */
public class NearBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private NearPanelDragListener panelDragListener;

    public NearBottomSheetBehavior() {
        super();
    }

    public NearBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelDragListener(NearPanelDragListener panelDragListener) {
        this.panelDragListener = panelDragListener;
    }

    public NearPanelDragListener getPanelDragListener() {
        return panelDragListener;
    }
}
