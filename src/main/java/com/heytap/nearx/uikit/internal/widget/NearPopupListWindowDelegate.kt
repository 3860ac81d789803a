package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup

/**
 * Builds the content view of a popup list window for one theme.
 */
abstract class NearPopupListWindowDelegate {
    /** Returns the content view; the background's padding is written into [backgroundPaddingRect]. */
    abstract fun createContentView(context: Context, backgroundPaddingRect: Rect): ViewGroup
}
