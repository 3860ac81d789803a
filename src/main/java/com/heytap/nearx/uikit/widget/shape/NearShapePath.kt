/*
 * A stateless helper that appends a rounded rectangle to a caller's Path, rounding any chosen
 * corners with one radius. The four-flag form does the work, and the short form rounds all four
 * corners.
 */
package com.heytap.nearx.uikit.widget.shape

import android.graphics.Path
import android.graphics.RectF

/**
 * Builds rounded-rectangle outlines for the UI kit's rounded views.
 */
object NearShapePath {

    /** Adds to [path] the outline of [rect] with every corner rounded by [radius]; returns [path]. */
    @JvmStatic
    fun getRoundRectPath(path: Path, rect: RectF, radius: Float): Path =
        getRoundRectPath(path, rect, radius, true, true, true, true)

    /**
     * Adds to [path] the outline of [rect] where only the chosen corners (top-left, top-right,
     * bottom-left, bottom-right) are rounded by [radius]; returns [path].
     */
    @JvmStatic
    fun getRoundRectPath(
        path: Path,
        rect: RectF,
        radius: Float,
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean
    ): Path {
        // The radius is clamped to between 0 and half the shorter side, so 30 on a 100 by 40 rect
        // gives 20. The rect needs non-negative width and height, or the upper bound falls below 0
        // and coerceIn throws.
        val r = radius.coerceIn(0f, minOf(rect.width(), rect.height()) / 2f)
        fun radii(round: Boolean) = if (round) r else 0f
        val tl = radii(topLeft)
        val tr = radii(topRight)
        val bl = radii(bottomLeft)
        val br = radii(bottomRight)
        // addRoundRect reads x/y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left; the contour is appended without clearing what path already holds.
        path.addRoundRect(rect, floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW)
        return path
    }
}
