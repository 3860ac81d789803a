/*
 * Holds the sizes and colours of a divider for a view. The thick and thin widths and the length
 * are converted from dp to pixels with the display density. The highlight and shadow colours
 * default to faint white and faint black.
 */
package com.heytap.nearx.uikit.internal.utils

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View

class DividerHelper(view: View) {
    private var thickWidth: Int
    private var thinWidth: Int
    private var currentWidth: Int
    private val view: View
    var highlightColor: Int
    var shadowColor: Int
    private var dividerLength: Int
    private val paint = Paint()
    private var shadowAlpha = 0f
    private val startPoint = Point()
    private val endPoint = Point()

    init {
        this.view = view
        val resources: Resources = view.context.resources
        val density: Float = resources.displayMetrics.density
        // For example, at density 2.75 the thick width is 8 px, the thin width 3 px and the length
        // 66 px.
        thickWidth = Math.round(3 * density)
        thinWidth = Math.round(1 * density)
        // Starts at the thick width.
        currentWidth = thickWidth
        shadowColor = DARK_COLOR
        highlightColor = LIGHT_COLOR
        dividerLength = Math.round(24 * density)
    }

    companion object {
        /**
         * Alpha 0x10 is 16 of 255, about 6% opacity.
         */
        val DARK_COLOR: Int = Color.argb(0x10, 0, 0, 0)
        val LIGHT_COLOR: Int = Color.argb(0x10, 0xFF, 0xFF, 0xFF)
    }
}
