/*
 * Holds the background drawables of grouped preference rows, indexed by the row's position in its
 * group.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import com.heytap.nearx.uikit.R

/**
 * Row backgrounds of grouped preferences, by position in the group (0 to 3).
 */
object PreferenceHelper {
    /**
     * JvmField exposes this to Java as a plain static field. Every entry is the same selector, so
     * all positions get the same background.
     */
    @JvmField
    val BACKGROUND_RESOURCES = intArrayOf(
        R.drawable.nx_color_preference_bg_selector,
        R.drawable.nx_color_preference_bg_selector,
        R.drawable.nx_color_preference_bg_selector,
        R.drawable.nx_color_preference_bg_selector
    )
}
