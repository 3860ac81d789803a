/*
 * Draws a filled circle sized by dotRect and centred vertically within the drawable's bounds.
 * Alpha and colour filter go straight to its single paint.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Draws a red dot (type 1) inside [dotRect], e.g. after a preference title. [number] is kept for
 * the numbered types; a plain dot shows no number.
 */
class NearRedDotDrawable(
    private val type: Int,
    private val number: Int,
    context: Context,
    private val dotRect: RectF
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFF04040.toInt() }

    override fun draw(canvas: Canvas) {
        // Only type 0 draws nothing; every other type draws the same circle.
        if (type == 0) return
        // Centres dotRect vertically: bounds 40px high with a 10px dot give a shift of 15.
        val bottomShift = (bounds.height() - dotRect.height()) / 2f
        val cx = bounds.left + dotRect.centerX()
        val cy = bounds.top + bottomShift + dotRect.centerY()
        // The radius is half the shorter side, so a non-square rect still yields a round dot.
        canvas.drawCircle(cx, cy, minOf(dotRect.width(), dotRect.height()) / 2f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
