package com.heytap.nearx.uikit.internal.utils

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import com.heytap.nearx.uikit.widget.shape.NearShapePath

/**
 * Each call builds a new Path through NearShapePath.
 */
object RoundRectUtil {

    /**
     * Build Round Rect Path
     * @param rect
     * @param rx
     * @return
     */
    fun buildRoundRectPath(rect: Rect, rx: Float): Path {
        // The integer rect is converted to a float rect before building the path.
        return buildRoundRectPath(RectF(rect), rx)
    }

    /**
     * Path to build the Round Rect
     * @param rect
     * @param rx
     * @return
     */
    fun buildRoundRectPath(rect: RectF, rx: Float): Path {
        // Each call passes a new Path, so paths returned earlier are never changed by later calls.
        val path = Path()
        return  NearShapePath.getRoundRectPath(path, rect, rx)
    }

    /**
     * @param left         left Coordinates
     * @param top          top Coordinates
     * @param right        right Coordinates
     * @param bottom       bottom Coordinates
     * @param radius       radius
     * @param roundtopleft Round the top left corner
     * @param roundCorner  Round the top right corner
     * @param topLeft      Round the bottom left corner
     * @param roundCorner1 Round the bottom right corner
     * @return
     */
    fun buildCornerRoundRectPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radius: Float,
        roundtopleft: Boolean,
        roundCorner: Boolean,
        topLeft: Boolean,
        roundCorner1: Boolean
    ): Path {

        val path = Path()

        // The four corner flags are passed on by position. Their order must match the order
        // getRoundRectPath expects, or the wrong corners are rounded.
        return  NearShapePath.getRoundRectPath(
            path,
            RectF(left, top, right, bottom),
            radius,
            roundtopleft,
            roundCorner,
            topLeft,
            roundCorner1
        )
    }
}
