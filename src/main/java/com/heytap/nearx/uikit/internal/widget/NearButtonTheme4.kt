/*
 * Button theme whose background setup always calls startAnimColorMode(true), whichever overload is
 * used. Drawable and disabled colors are set on the button and followed by an invalidate. The
 * enable and draw hooks are left empty.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.heytap.nearx.uikit.widget.NearButton

class NearButtonTheme4: NearButtonDelegate() {

    override fun decorateBackground(button: NearButton, context: Context) {
        button.startAnimColorMode(true)
    }

    /**
     * Drops fillPaint and useGHCustomColor, so every background is set up the same way.
     */
    override fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean) {
        decorateBackground(button, context)
    }

    override fun setEnable(button: NearButton, context: Context) {

    }

    /**
     * Draws nothing; all sizing, offset and alpha arguments go unused under this theme.
     */
    override fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float) {

    }

    override fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int) {
        button.setDrawableColor(newColor)
        // The invalidate makes the view redraw so the color just stored with setDrawableColor
        // becomes visible.
        button.invalidate()
    }

    override fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int) {
        button.setDisabledColor(disableColor)
        button.invalidate()
    }
}
