/*
 * Draws an image span whose drawable is centered vertically on the text line rather than sitting
 * on the baseline.
 */
package com.heytap.nearx.uikit.internal.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 描述:使图片与文字在垂直方向居中对齐的ImageSpan
 */
open class NearImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable: Drawable = drawable
        val fm: Paint.FontMetricsInt = paint.fontMetricsInt
        // (2y + descent + ascent) / 2 is the text's vertical center. For example, y 100, ascent
        // -40, descent 10 and bounds bottom 30 give 85 - 15 = 70.
        val transY: Int = (y + y + fm.descent + fm.ascent) / 2 - drawable.bounds.bottom / 2 //计算y方向的位移
        canvas.save()
        canvas.translate(x, transY.toFloat()) //绘制图片位移一段距离
        drawable.draw(canvas)
        canvas.restore()
    }
}
