/*
 * Button theme that puts the button into animated color mode whenever its background is set up. It
 * hands drawable and disabled colors straight to the button and redraws after each change. Its
 * enable and draw hooks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.heytap.nearx.uikit.widget.NearButton

class NearButtonTheme2: NearButtonDelegate() {

    override fun decorateBackground(button: NearButton, context: Context) {
        button.startAnimColorMode(true)
    }

    /**
     * Ignores fillPaint and useGHCustomColor; this theme always uses animated color mode.
     */
    override fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean) {
        decorateBackground(button, context)
    }

    override fun setEnable(button: NearButton, context: Context) {

    }

    /**
     * Empty body, so the canvas, paint, size, offsets, custom-color flag and alpha value are all
     * ignored.
     */
    override fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float) {

    }

    override fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int) {
        button.setDrawableColor(newColor)
        // Invalidate after storing the color so the view redraws with it rather than waiting for
        // some other redraw.
        button.invalidate()
    }

    override fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int) {
        button.setDisabledColor(disableColor)
        button.invalidate()
    }
}
