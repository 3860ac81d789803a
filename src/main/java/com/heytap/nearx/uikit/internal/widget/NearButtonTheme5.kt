/*
 * Button theme that turns on animated color mode during background setup and passes drawable and
 * disabled colors to the button, with a redraw after each. Its enable and draw hooks have empty
 * bodies.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.heytap.nearx.uikit.widget.NearButton

class NearButtonTheme5: NearButtonDelegate() {

    override fun decorateBackground(button: NearButton, context: Context) {
        button.startAnimColorMode(true)
    }

    /**
     * The paint and color flag are not used; this delegates to the plain overload.
     */
    override fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean) {
        decorateBackground(button, context)
    }

    override fun setEnable(button: NearButton, context: Context) {

    }

    /**
     * No drawing happens here, so the canvas and paint come back untouched.
     */
    override fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float) {

    }

    override fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int) {
        button.setDrawableColor(newColor)
        button.invalidate()
    }

    override fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int) {
        button.setDisabledColor(disableColor)
        // Invalidate follows setDisabledColor so the disabled look is redrawn with the new color.
        button.invalidate()
    }
}
