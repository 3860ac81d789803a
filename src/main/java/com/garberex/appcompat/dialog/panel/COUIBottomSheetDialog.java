/*
 * The class extends the material bottom sheet dialog. Most setters pass straight through to
 * getBehavior() or to Dialog; the initial state is stored and applied in onStart. The
 * outside-touch listener is attached to the touch_outside view only if that view exists when the
 * setter runs.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import coui.support.appcompat.R;

/**
 * The bottom sheet dialog of a {@link COUIBottomSheetDialogFragment}: forwards the fragment's
 * sheet settings to its behaviour and the outside-touch listener to the area around the sheet.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {
    /**
     * The flag is stored here and exposed through isShowInDialogFragment.
     */
    private boolean showInDialogFragment;
    /**
     * This stays 0 until set, and onStart skips 0.
     */
    private int initialState;
    private LinearLayout draggableLinearLayout;
    private View.OnTouchListener outSideViewOnTouchListener;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setShowInDialogFragment(boolean showInDialogFragment) {
        this.showInDialogFragment = showInDialogFragment;
    }

    public boolean isShowInDialogFragment() {
        return showInDialogFragment;
    }

    /** The behaviour state the sheet opens in; 0 keeps the behaviour's own. */
    public void setInitialState(int initialState) {
        this.initialState = initialState;
    }

    public void setHideable(boolean hideable) {
        getBehavior().setHideable(hideable);
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        getBehavior().setSkipCollapsed(skipCollapsed);
    }

    public void setCancelableOnOutside(boolean cancelable) {
        // This delegates to Dialog.setCanceledOnTouchOutside under another name.
        setCanceledOnTouchOutside(cancelable);
    }

    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * The peek height is in pixels, as BottomSheetBehavior takes it.
     */
    public void setPeekHeight(int peekHeight) {
        getBehavior().setPeekHeight(peekHeight);
    }

    /** The layout the user drags the sheet by; {@code animate} is ignored. */
    public void setDraggableLinearLayout(LinearLayout layout, boolean animate) {
        this.draggableLinearLayout = layout;
    }

    public LinearLayout getDraggableLinearLayout() {
        return draggableLinearLayout;
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        this.outSideViewOnTouchListener = listener;
        // The touch_outside view exists only once the dialog's content is set up; before that,
        // findViewById returns null and the listener is just stored.
        View outside = findViewById(R.id.touch_outside);
        // A null listener leaves any listener already attached in place.
        if (outside != null && listener != null) {
            outside.setOnTouchListener(listener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (initialState != 0) {
            // This runs after super.onStart(), so the chosen state is set after the base dialog's
            // own start handling.
            getBehavior().setState(initialState);
        }
    }
}
