/*
 * Draws a progress ring from the drawable level: a full track circle, then a round-capped arc over
 * it. In determinate mode the arc sweeps from 12 o'clock in proportion to the level. In
 * indeterminate mode a fixed 90-degree arc turns as the level changes. onLevelChange redraws on
 * every change, and alpha and colour filter go to both paints.
 */
package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A ring progress drawable: a faint full ring with an arc for the progress (level 0..10000).
 * When indeterminate, a quarter arc turns with the level instead.
 */
open class CircleProgressDrawable(
    context: Context,
    protected val isIndeterminate: Boolean,
    trackColor: Int,
    progressColor: Int
) : Drawable() {

    private val density = context.resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        color = trackColor
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        strokeCap = Paint.Cap.ROUND
        color = progressColor
    }
    private val oval = RectF()

    override fun draw(canvas: Canvas) {
        // Insets by half the stroke so the ring stays inside the bounds instead of being clipped
        // at the edges.
        val inset = progressPaint.strokeWidth / 2
        oval.set(bounds)
        oval.inset(inset, inset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        val fraction = level / 10000f
        if (isIndeterminate) {
            // Level 5000 gives fraction 0.5 and a start of 90 degrees, so the arc runs from 6 to 9
            // o'clock.
            canvas.drawArc(oval, fraction * 360f - 90f, 90f, false, progressPaint)
        } else {
            // A start of -90 is 12 o'clock. Level 2500 sweeps 90 degrees to 3 o'clock, and level
            // 10000 closes the ring.
            canvas.drawArc(oval, -90f, fraction * 360f, false, progressPaint)
        }
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        // True tells the caller that the drawable's look changed.
        return true
    }

    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        progressPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * 24dp, which is 72 pixels at density 3.
     */
    override fun getIntrinsicWidth(): Int = (24 * density).toInt()

    override fun getIntrinsicHeight(): Int = (24 * density).toInt()
}
