/*
 * A horizontal, centred row of mode views in which tapping selects one mode. addItem stores an
 * item, shows its selected state and routes its clicks to selectMode. selectMode marks the target
 * item selected and every other item not selected, then tells the listener the previous mode code,
 * or -1 when none was selected. Selection state lives in the items' flags, and getSelectedMode
 * reads those flags.
 */
package com.coloros.cameratemplate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of camera modes (photo, video) under the preview. Tapping a mode selects it; the
 * listener hears each change with the mode selected before.
 */
public class CameraModelView extends LinearLayout {

    public interface OnModeChangeListener {
        void onModeChanged(ModeItem item, int oldMode);
    }

    /** One mode: its view, its code and whether it is the selected one. */
    public static class ModeItem {
        private View view;
        private int modeCode;
        private boolean selected;

        public ModeItem setView(View view) {
            this.view = view;
            return this;
        }

        public View getView() {
            return view;
        }

        public ModeItem setModeCode(int modeCode) {
            this.modeCode = modeCode;
            return this;
        }

        public int getModeCode() {
            return modeCode;
        }

        /**
         * Keeps the view's selected state in step with the flag so that state selectors can style
         * it; an item without a view only changes its flag.
         */
        public ModeItem setSelected(boolean selected) {
            this.selected = selected;
            if (view != null) {
                view.setSelected(selected);
            }
            return this;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private final List<ModeItem> items = new ArrayList<>();
    private OnModeChangeListener listener;

    public CameraModelView(Context context) {
        this(context, null);
    }

    public CameraModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public ModeItem newItem() {
        return new ModeItem();
    }

    public void addItem(final ModeItem item) {
        items.add(item);
        // An item without a view is still counted by getSelectedMode and selectMode, but it is
        // never shown and cannot be tapped.
        if (item.view != null) {
            item.view.setSelected(item.selected);
            // modeCode is read when the tap happens, so a tap selects by code: with duplicate
            // codes the last item that has that code is chosen.
            item.view.setOnClickListener(v -> selectMode(item.modeCode));
            addView(item.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        this.listener = listener;
    }

    /** The code of the selected mode, or -1 when none is. */
    public int getSelectedMode() {
        // The first selected item wins when several were added with selected set to true.
        for (ModeItem item : items) {
            if (item.selected) {
                return item.modeCode;
            }
        }
        return -1;
    }

    /** Selects the mode with the given code; nothing happens if it is already selected or unknown. */
    public void selectMode(int modeCode) {
        ModeItem target = null;
        // The loop has no break, so with duplicate codes the last matching item becomes the
        // target.
        for (ModeItem item : items) {
            if (item.modeCode == modeCode) {
                target = item;
            }
        }
        int oldMode = getSelectedMode();
        // Example: if mode 1 is selected, selectMode(1) changes nothing and the listener is not
        // called; an unknown code also leaves the selection as it is.
        if (target == null || oldMode == modeCode) {
            return;
        }
        for (ModeItem item : items) {
            // Clears every other item, including items that were added already selected, so
            // exactly one item stays selected afterwards.
            item.setSelected(item == target);
        }
        if (listener != null) {
            // oldMode is -1 on the first selection when nothing was selected before.
            listener.onModeChanged(target, oldMode);
        }
    }
}
