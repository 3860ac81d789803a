/*
 * Abstract drawing contract for NearButton, so each theme can supply its own background
 * decoration, drawable and disabled colours, enabled-state handling and draw routine.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.heytap.nearx.uikit.widget.NearButton

/**
 * Theme-specific drawing of [NearButton]; chosen by [Delegates.createNearButtonDelegate].
 */
abstract class NearButtonDelegate {
    abstract fun decorateBackground(button: NearButton, context: Context)
    abstract fun decorateBackground(button: NearButton, context: Context, fillPaint: Paint, useGHCustomColor: Boolean)
    abstract fun setButtonDrawableColor(button: NearButton, context: Context, newColor: Int)
    abstract fun setButtonDisableColor(button: NearButton, context: Context, disableColor: Int)
    /**
     * handleDraw receives no button, only the canvas, paint, size, translation, colour flag and
     * alpha value, so everything it draws must come from these arguments.
     */
    abstract fun handleDraw(canvas: Canvas, paint: Paint, viewWidth: Int, viewHeight: Int, translationX: Int, translationY: Int, useGHCustomColor: Boolean, alphaChangedValue: Float)
    abstract fun setEnable(button: NearButton, context: Context)
}
