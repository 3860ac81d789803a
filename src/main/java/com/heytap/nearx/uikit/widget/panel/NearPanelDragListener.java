package com.heytap.nearx.uikit.widget.panel;

/**
 * Told when the user drags a bottom panel down.
 */
public interface NearPanelDragListener {
    /**
     * @return true to consume the drag, so the panel is not moved
     */
    boolean onDragWhileEditing();
}
