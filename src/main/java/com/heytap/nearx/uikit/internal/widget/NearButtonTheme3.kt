/*
 * Button theme that starts animated color mode on the button for every background setup. Drawable
 * and disabled colors are passed through to the button, and each one is followed by a redraw.
 * Enabling and drawing get no extra work.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.heytap.nearx.uikit.widget.NearButton

class NearButtonTheme3: NearButtonDelegate() {

    override fun decorateBackground(button: NearButton, context: Context) {
        button.startAnimColorMode(true)
    }

    /**
     * fillPaint and useGHCustomColor are unused; this always falls through to the two-argument form.
     */
    override fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean) {
        decorateBackground(button, context)
    }

    /**
     * Empty, so an enable-state change needs nothing from this theme.
     */
    override fun setEnable(button: NearButton, context: Context) {

    }

    override fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float) {

    }

    override fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int) {
        button.setDrawableColor(newColor)
        // Invalidate after setDrawableColor, or the new color would only appear on the next
        // unrelated redraw.
        button.invalidate()
    }

    override fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int) {
        button.setDisabledColor(disableColor)
        button.invalidate()
    }
}
