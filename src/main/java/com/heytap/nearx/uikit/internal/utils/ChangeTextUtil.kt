/*
 * Caps how far the system font scale may enlarge text, by rescaling a size that has already been
 * scaled.
 */
package com.heytap.nearx.uikit.internal.utils

/**
 * Limits how far the system font scale may enlarge a text size.
 */
object ChangeTextUtil {

    /** Largest font scale allowed at each level: level 5 allows the largest system scale. */
    private val SCALE_LEVELS = floatArrayOf(1.0f, 1.0f, 1.1f, 1.25f, 1.45f, 1.65f)

    /**
     * [textSize] is a size already multiplied by [fontScale] (an sp dimension in px); the result
     * is that size with the font scale capped at the scale [level] allows.
     */
    @JvmStatic
    fun scaleTextSize(textSize: Float, fontScale: Float, level: Int): Float {
        if (fontScale <= 0f) return textSize
        val max = SCALE_LEVELS[level.coerceIn(0, SCALE_LEVELS.size - 1)]
        // For example, textSize 32 px, fontScale 2.0 and level 3 (max 1.25) give 32 / 2.0 * 1.25 =
        // 20 px, while fontScale 1.1 leaves 32.
        return if (fontScale <= max) textSize else textSize / fontScale * max
    }
}
