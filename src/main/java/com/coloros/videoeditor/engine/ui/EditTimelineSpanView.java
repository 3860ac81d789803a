/*
 * Holds the selected clip's pixel span and trim state for the timeline. setSpanRange asks for a
 * new layout, while the trim flag and the drag direction are plain state read by the code that
 * handles the drag.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame over the selected clip of the timeline editor: it keeps the clip's span in pixels,
 * whether its edges may be dragged to trim, and the drag under way.
 */
public class EditTimelineSpanView extends FrameLayout {
    /** No edge is being dragged. */
    public static final int DRAG_NONE = 23;

    private int spanLeft;
    private int spanRight;
    /**
     * While this is false, setDragDirection stores only DRAG_NONE. Turning it off does not end a
     * drag already under way; cancelPendingDrag does that.
     */
    private boolean allowTrim = true;
    private int dragDirection = DRAG_NONE;

    public EditTimelineSpanView(Context context) {
        super(context);
    }

    public EditTimelineSpanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpanRange(int left, int right) {
        spanLeft = left;
        spanRight = right;
        requestLayout();
    }

    public int getSpanLeft() {
        return spanLeft;
    }

    public int getSpanRight() {
        return spanRight;
    }

    public void setAllowTrim(boolean allowTrim) {
        this.allowTrim = allowTrim;
    }

    public boolean isAllowTrim() {
        return allowTrim;
    }

    public int getDragDirection() {
        return dragDirection;
    }

    public void setDragDirection(int dragDirection) {
        this.dragDirection = allowTrim ? dragDirection : DRAG_NONE;
    }

    /** Ends a drag still under way; true when there was one. */
    public boolean cancelPendingDrag() {
        // When no drag was set, it returns false and changes nothing, so a second call in a row
        // returns false.
        if (dragDirection == DRAG_NONE) {
            return false;
        }
        dragDirection = DRAG_NONE;
        return true;
    }
}
