/*
 * The class holds the state around a dialog over the caption editor: whether it shows, its window
 * animation and the selected position. The context, caption state and engine are fixed at
 * construction. Every method works on the dialog field and returns quietly while it is null.
 */
package com.coloros.videoeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.coloros.videoeditor.editor.state.EditorCaptionState;
import com.coloros.videoeditor.engine.base.EditorEngine;

/**
 * The list of AI-recognised captions shown over the caption editor. It remembers the list mode
 * (1: list, 2: single caption) chosen by the caption state.
 */
public class AiCaptionListDialog {
    private final Context context;
    private final EditorCaptionState captionState;
    private final EditorEngine editorEngine;
    private Dialog dialog;
    /**
     * -1 means no animation style has been saved yet, so enableWindowAnimation does nothing.
     */
    private int windowAnimations = -1;
    private int selectedPosition = 0;

    public AiCaptionListDialog(Context context, EditorCaptionState captionState, EditorEngine editorEngine) {
        this.context = context;
        this.captionState = captionState;
        this.editorEngine = editorEngine;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void enableWindowAnimation() {
        Window window = (dialog != null) ? dialog.getWindow() : null;
        if (window != null && windowAnimations != -1) {
            window.setWindowAnimations(windowAnimations);
        }
    }

    /**
     * Call this before enableWindowAnimation: it saves the current style and then turns animation
     * off. Calling it twice saves 0, and the later enable restores no animation.
     */
    public void disableWindowAnimation() {
        Window window = (dialog != null) ? dialog.getWindow() : null;
        if (window != null) {
            windowAnimations = window.getAttributes().windowAnimations;
            window.setWindowAnimations(0);
        }
    }

    public void dismissDialog() {
        // isDialogShowing already checks for a null dialog.
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    public void reset() {
        dismissDialog();
        // The selection goes back to the first position after the dialog is dismissed.
        selectedPosition = 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
