/*
 * Shows a hint mark whose size and drawing are both handed to a delegate picked once, at
 * construction, by NearManager.isThemeTypeFour(). The two setters store the mode or number and,
 * only when the value changed, ask for a new layout and a redraw. onMeasure then takes the size
 * straight from the delegate, and onDraw passes the delegate the full view rectangle.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.NearHintRedDotDelegate
import com.heytap.nearx.uikit.internal.widget.NearHintRedDotTheme1
import com.heytap.nearx.uikit.internal.widget.NearHintRedDotTheme4

/**
 * A red hint mark: nothing (point mode 0), a dot (1) or a rounded badge with [pointNumber] (2
 * and up); its size and drawing come from the theme's delegate.
 */
open class NearHintRedDot @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A val chosen once at construction, so the view keeps the same delegate for its whole life.
     */
    private val delegate: NearHintRedDotDelegate =
        if (NearManager.isThemeTypeFour()) NearHintRedDotTheme4() else NearHintRedDotTheme1()
    private val bgRect = RectF()

    var pointMode = 0
        private set
    var pointNumber = 0
        private set

    init {
        delegate.initAttributes(context, attrs, R.styleable.NearHintRedDot, defStyleAttr, 0)
    }

    fun setPointMode(mode: Int) {
        if (pointMode != mode) {
            pointMode = mode
            requestLayout()
            invalidate()
        }
    }

    fun setPointNumber(number: Int) {
        if (pointNumber != number) {
            pointNumber = number
            requestLayout()
            invalidate()
        }
    }

    /**
     * The parent's measure specs are ignored, because the size depends only on mode and number;
     * that is why both setters call requestLayout().
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            delegate.calculateDotWidth(pointMode, pointNumber),
            delegate.calculateDotHeight(pointMode, pointNumber)
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Reused on every draw, so it is reset here from the current size.
        bgRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // A number of 0 is passed as an empty string, so no digit reaches the delegate; 12 becomes
        // "12".
        delegate.drawHint(canvas, pointMode, if (pointNumber != 0) pointNumber.toString() else "", bgRect)
    }
}
