/*
 * Draws the image through a rounded-rectangle clip when a positive radius is set, then strokes a
 * border over it when enabled. Both setters only store the value and invalidate; onDraw reads them
 * each time.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.heytap.nearx.uikit.internal.utils.RoundRectUtil

/**
 * An image view clipped to a rounded rectangle, with an optional thin border.
 */
open class NearRoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var radius = 0
    private var hasBorder = false
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // One density unit in pixels, so the stroke is 1dp wide.
        strokeWidth = resources.displayMetrics.density
        color = Color.argb(0x1A, 0, 0, 0)
    }
    private val bounds = RectF()

    fun setBorderRectRadius(radius: Int) {
        this.radius = radius
        invalidate()
    }

    fun setHasBorder(hasBorder: Boolean) {
        this.hasBorder = hasBorder
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Reset on every draw because the border step below insets this same rect.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // A zero or negative radius means square corners and no clipping.
        val r = if (radius > 0) radius.toFloat() else 0f
        if (r > 0f) {
            // save/restore limits the clip to the image, so the border is drawn without it.
            canvas.save()
            canvas.clipPath(RoundRectUtil.buildRoundRectPath(bounds, r))
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
        if (hasBorder) {
            val half = borderPaint.strokeWidth / 2
            // Insetting by half the stroke keeps the whole line inside the view: at density 3 the
            // stroke is 3px and the inset 1.5px.
            bounds.inset(half, half)
            canvas.drawRoundRect(bounds, r, r, borderPaint)
        }
    }
}
