package com.coloros.videoeditor.engine.ui;

import android.graphics.Canvas;
import android.util.SparseArray;

import com.coloros.videoeditor.engine.ui.fx.CartoonAttachDraw;
import com.coloros.videoeditor.engine.ui.fx.IAttachDraw;

/**
 * ClipViewAttacher
 * 
 * Attach to ClipViewWrapper and provide hooks on the wrapper's onDraw method.
 * Clients may obtain the freshest data from the wrapper.
 */
public class ClipViewAttacher {
    private ClipViewWrapper wrapper;
    /**
     * Keyed by getAttachType, matching ClipModel attachDrawType; a second drawer of the same type
     * replaces the first.
     */
    private SparseArray<IAttachDraw> drawsByType = new SparseArray<IAttachDraw>();

    ClipViewAttacher(ClipViewWrapper wrapper) {
        // add your attach draw which implementing IAttachDraw sub-class, here.
        CartoonAttachDraw cartoon = new CartoonAttachDraw();

        drawsByType.put(cartoon.getAttachType(), cartoon);

        this.wrapper = wrapper;
    }

    void setWrapper(ClipViewWrapper clipViewWrapper) {
        this.wrapper = clipViewWrapper;
    }

    /**
     * hook here
     * 
     * @param canvas canvas handle
     */
    void drawAttachments(Canvas canvas) {
        // Each draw reads the model from the wrapper, so changes to the model show on the next
        // draw.
        if (wrapper == null) return;

        ClipModel model = wrapper.getRelativeData();
        if (model == null || model.getClip() == null)
            return;

        int drawType = model.getAttachDrawType();
        // -1 is the "nothing attached" value.
        if (drawType == -1)
            return;

        // Types with no registered drawer draw nothing.
        IAttachDraw drawer = drawsByType.get(drawType);
        if (drawer != null) {
            drawer.drawCover(model, canvas);
        }
    }
}
