package com.heytap.nearx.uikit.internal.utils

/**
 * Utility class for the view spacing to support the RTL layout.
 *
 * Use [setRelative] for start and end spacing and [setAbsolute] for left and right spacing.
 */
class RtlSpacingHelper {

    private var left = 0
    private var right = 0
    private var explicitLeft = 0
    private var explicitRight = 0
    private var isRtl = false
    private var hasRelative = false

    /**
     * Integer.MIN_VALUE means "not set". A setter given it leaves that side unchanged.
     */
    private var relativeStart = Integer.MIN_VALUE
    private var relativeEnd = Integer.MIN_VALUE

    /**
     * Get the left of view
     */
    fun getLeft(): Int {
        return left
    }

    /**
     * Get the right of view
     */
    fun getRight(): Int {
        return right
    }

    /**
     * Get the start of view
     * If setDirection true this will return the **right** of view otherwise return the **left**
     */
    fun getStart(): Int {
        return if (isRtl) right else left
    }

    /**
     * Get the end of view
     * If setDirection true this will return the **left** of view otherwise return the **right**
     */
    fun getEnd(): Int {
        return if (isRtl) left else right
    }

    /**
     * Set start and end of view
     */
    fun setRelative(start: Int, end: Int) {
        relativeStart = start
        relativeEnd = end
        hasRelative = true
        // In RTL, start maps to right and end maps to left. For example, setRelative(8, 16) gives
        // left 16 and right 8.
        if (isRtl) {
            if (end != Integer.MIN_VALUE) left = end
            if (start != Integer.MIN_VALUE) right = start
        } else {
            if (start != Integer.MIN_VALUE) left = start
            if (end != Integer.MIN_VALUE) right = end
        }
    }

    /**
     * Set the left and right of view
     */
    fun setAbsolute(left: Int, right: Int) {
        // Absolute values also serve as the fallback for any relative side that is unset when the
        // direction flips.
        hasRelative = false
        if (left != Integer.MIN_VALUE) {
            this.left = left
            explicitLeft = left
        }
        if (right != Integer.MIN_VALUE) {
            this.right = right
            explicitRight = right
        }
    }

    /**
     * Set direction of view
     */
    fun setDirection(rtl: Boolean) {
        // Calling this with the current direction does nothing, so the values are kept.
        if (rtl == this.isRtl) return
        this.isRtl = rtl
        // On a flip, the relative sides are mapped again. A relative side that is unset falls back
        // to the explicit value, not to the previous left or right.
        if (hasRelative) {
            if (rtl) {
                this.left = if (relativeEnd != Integer.MIN_VALUE) relativeEnd else explicitLeft
                this.right = if (relativeStart != Integer.MIN_VALUE) relativeStart else explicitRight

            } else {
                this.left = if (relativeStart != Integer.MIN_VALUE) relativeStart else explicitLeft
                this.right = if (relativeEnd != Integer.MIN_VALUE) relativeEnd else explicitRight
            }
        } else {
            // Without relative values, left and right are the explicit ones in either direction.
            this.left = explicitLeft
            this.right = explicitRight
        }
    }

    companion object
}
