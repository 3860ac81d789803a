/*
 * A seek bar built on the AppCompat seek bar that hands tick-mark drawing, state refresh,
 * jump-to-state and tinting to one helper made for this view. Each override runs the superclass
 * first and then the helper, so tick marks are painted over what the superclass draws and follow
 * its drawable state.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

import com.heytap.nearx.uikit.internal.widget.seekbar.AppCompatSeekBarHelper

/**
 * SeekBar whose tick marks are drawn and tinted through [AppCompatSeekBarHelper].
 */
open class NearAppCompatSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defstyle: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defstyle) {

    private val mHelper = AppCompatSeekBarHelper(this as SeekBar)

    override fun onDraw(canvas: Canvas) {
        // Superclass drawing and tick-mark painting run under a lock on this view, so they form
        // one step for any other code synchronized on the same instance.
        synchronized(this) {
            super.onDraw(canvas)
            mHelper.drawTickMarks(canvas)
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        mHelper.refreshTickMarkState()
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        mHelper.jumpTickMarkToCurrentState()
    }

    fun setTickMarkCompat(dw: Drawable) {
        mHelper.setTickMark(dw)
    }

    fun setTickMarkTintListCompat(tint: ColorStateList) {
        mHelper.setTickMarkTintList(tint)
    }

    fun setTickMarkTintModeCompat(mode: PorterDuff.Mode) {
        mHelper.setTickMarkTintMode(mode)
    }
}
