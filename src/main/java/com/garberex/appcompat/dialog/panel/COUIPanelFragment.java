/*
 * The fragment is one panel of the bottom sheet dialog. onCreateView gives it a fresh vertical
 * LinearLayout as its root. The listeners and the first-panel flag are held here for the dialog to
 * read through the getters; none is used inside this class.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * One panel of a {@link COUIBottomSheetDialogFragment}: its content sits in a vertical layout the
 * dialog lets the user drag; it may carry a drag listener, a touch listener for the area outside
 * the sheet and a key listener for the dialog.
 */
public class COUIPanelFragment extends Fragment {
    private LinearLayout draggableLinearLayout;
    private boolean showOnFirstPanel;
    private COUIPanelDragListener dragPanelListener;
    private View.OnTouchListener outSideViewOnTouchListener;
    private DialogInterface.OnKeyListener dialogOnKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new layout is made each time the view is created, so the getter returns null before
        // the first onCreateView and a new object after the view is rebuilt.
        draggableLinearLayout = new LinearLayout(inflater.getContext());
        draggableLinearLayout.setOrientation(LinearLayout.VERTICAL);
        return draggableLinearLayout;
    }

    /** Called when the panel is added to the dialog; {@code isShowOnFirstPanel} tells which. */
    public void onAdd(Boolean isShowOnFirstPanel) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        showOnFirstPanel = isShowOnFirstPanel;
    }

    /**
     * This writes the same field as onAdd.
     */
    public void setShowOnFirstPanel(boolean showOnFirstPanel) {
        this.showOnFirstPanel = showOnFirstPanel;
    }

    public boolean isShowOnFirstPanel() {
        return showOnFirstPanel;
    }

    public LinearLayout getDraggableLinearLayout() {
        return draggableLinearLayout;
    }

    /**
     * This returns null until setDragPanelListener is called.
     */
    public COUIPanelDragListener getDragPanelListener() {
        return dragPanelListener;
    }

    public void setDragPanelListener(COUIPanelDragListener dragPanelListener) {
        this.dragPanelListener = dragPanelListener;
    }

    /**
     * The listener is only held here; the dialog's setOutSideViewOnTouchListener is what attaches
     * one to the outside view.
     */
    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        this.outSideViewOnTouchListener = listener;
    }

    /**
     * This returns null until a key listener is set.
     */
    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }

    public void setDialogOnKeyListener(DialogInterface.OnKeyListener dialogOnKeyListener) {
        this.dialogOnKeyListener = dialogOnKeyListener;
    }
}
