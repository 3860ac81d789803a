package com.garberex.appcompat.dialog.panel;

/**
 * Told when the user drags a bottom panel.
 */
public interface COUIPanelDragListener {
    /**
     * Called when the panel is dragged down.
     *
     * @return true to consume the drag, so the panel is not moved
     */
    boolean onDragWhileEditing();
}
