/*
 * Button that can paint its own fill in onDraw, using the colours from setDrawableColor and
 * setDisabledColor and the mode from startAnimColorMode. Background decoration, enabled styling
 * and the setButton colour methods go to the theme delegate instead. The fill is drawn before the
 * base draw, so the text lands on top.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.heytap.nearx.uikit.internal.widget.Delegates

/**
 * The UI kit's button: when given a drawable colour it draws a rounded fill in that colour (the
 * disabled colour while disabled, darkened while pressed in anim colour mode) behind its text.
 */
open class NearButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private val delegate = Delegates.createNearButtonDelegate()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillRect = RectF()
    private var drawableColor = 0
    private var disabledColor = 0
    private var animColorMode = false

    init {
        delegate.decorateBackground(this, context)
    }

    /** In anim colour mode the fill darkens while the button is pressed. */
    fun startAnimColorMode(enable: Boolean) {
        animColorMode = enable
        invalidate()
    }

    fun setDrawableColor(color: Int) {
        // Used from the next draw on.
        drawableColor = color
    }

    fun setDisabledColor(color: Int) {
        disabledColor = color
    }

    fun setButtonDrawableColor(color: Int) {
        delegate.setButtonDrawableColor(this, context, color)
    }

    fun setButtonDisableColor(color: Int) {
        delegate.setButtonDisableColor(this, context, color)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The base constructor may call this before the delegate is assigned.
        @Suppress("SENSELESS_COMPARISON")
        if (delegate != null) delegate.setEnable(this, context)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Only anim colour mode draws the pressed state differently, so only then is a redraw
        // needed.
        if (animColorMode) invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // 0 means no fill is drawn. A disabled button with disabledColor 0 gets a transparent
        // fill.
        if (drawableColor != 0) {
            var color = if (isEnabled) drawableColor else disabledColor
            if (isEnabled && isPressed && animColorMode) {
                val hsv = FloatArray(3)
                Color.colorToHSV(color, hsv)
                // Lowers the HSV value by 15% and keeps the alpha, so a value of 1.0 becomes 0.85.
                hsv[2] *= 0.85f
                color = Color.HSVToColor(Color.alpha(color), hsv)
            }
            fillPaint.color = color
            fillRect.set(0f, 0f, width.toFloat(), height.toFloat())
            // Half the height rounds the ends fully: at 40 pixels high the radius is 20.
            val radius = height / 2f
            canvas.drawRoundRect(fillRect, radius, radius, fillPaint)
        }
        super.onDraw(canvas)
    }
}
