/*
 * Button theme delegate that passes colour changes straight to the button and asks it to redraw.
 * Background decoration only switches the button into animated colour mode, and custom drawing is
 * left empty.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.heytap.nearx.uikit.widget.NearButton

class NearButtonTheme1 : NearButtonDelegate() {

    override fun decorateBackground(button: NearButton, context: Context) {
        button.startAnimColorMode(true)
    }

    /**
     * Drops fillPaint and useGHCustomColor and takes the same path as the two-argument form.
     */
    override fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean) {
        decorateBackground(button, context)
    }

    override fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int) {
        button.setDrawableColor(newColor)
        // The new colour is stored on the button first, and invalidate then schedules a redraw so
        // it shows up.
        button.invalidate()
    }

    override fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int) {
        button.setDisabledColor(disableColor)
        button.invalidate()
    }

    override fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float) {
        //Do nothing
    }

    override fun setEnable(button: NearButton, context: Context) {
        //Do nothing
    }
}
