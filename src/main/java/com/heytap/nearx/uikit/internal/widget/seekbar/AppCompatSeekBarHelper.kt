/*
 * Keeps one tick-mark drawable for a SeekBar and draws a copy of it at every step of the bar. The
 * tint list and tint mode are stored with flags, so applyTickMarkTint can reapply them whenever
 * the drawable or either tint changes. The state refresh, state jump and draw methods act on the
 * current drawable and do nothing while none is set.
 */
package com.heytap.nearx.uikit.internal.widget.seekbar

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.SeekBar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

/**
 * Holds, tints and draws the tick mark drawable of a [SeekBar].
 */
class AppCompatSeekBarHelper(private val seekBar: SeekBar) {
    private var tickMark: Drawable? = null
    private var tickMarkTintList: ColorStateList? = null
    private var tickMarkTintMode: PorterDuff.Mode? = null
    /**
     * Each flag is set once its setter runs and is never cleared. applyTickMarkTint wraps the
     * drawable only when at least one flag is true.
     */
    private var hasTickMarkTintMode: Boolean = false
    private var hasTickMarkTintList: Boolean = false

    fun setTickMark(drawable: Drawable?) {
        val oldDrawable = this.tickMark

        // The old drawable's callback is cleared so it can no longer ask this SeekBar to redraw.
        if (oldDrawable != null) {
            oldDrawable.callback = null
        }

        this.tickMark = drawable

        if (drawable != null) {
            // With the SeekBar as callback, the drawable's invalidations reach the view. Layout
            // direction and drawable state are copied over so the tick matches the bar before its
            // first draw.
            drawable.callback = this.seekBar
            DrawableCompat.setLayoutDirection(drawable, ViewCompat.getLayoutDirection(this.seekBar))
            if (drawable.isStateful) {
                drawable.state = this.seekBar.drawableState
            }

            // May replace tickMark with a mutated, wrapped copy, so tickMark may no longer be the
            // same object that was passed in.
            this.applyTickMarkTint()
        }

        this.seekBar.invalidate()
    }

    fun setTickMarkTintList(tint: ColorStateList) {
        this.tickMarkTintList = tint
        this.hasTickMarkTintList = true

        this.applyTickMarkTint()
    }

    fun setTickMarkTintMode(tintMode: PorterDuff.Mode) {
        this.tickMarkTintMode = tintMode
        this.hasTickMarkTintMode = true

        this.applyTickMarkTint()
    }

    fun jumpTickMarkToCurrentState() {
        val drawable = this.tickMark
        if (drawable != null) {
            drawable.jumpToCurrentState()
        }
    }

    fun refreshTickMarkState() {
        val drawable = this.tickMark
        if (drawable != null && drawable.isStateful) {
            drawable?.let {
                // setState returns true only when the drawable's look changed, so a redraw is
                // requested only then.
                if (it.setState(seekBar.drawableState)) {
                    this.seekBar.invalidateDrawable(it)
                }
            }

        }
    }

    fun drawTickMarks(canvas: Canvas) {
        val drawable = this.tickMark
        if (drawable != null) {
            val count = this.seekBar.max
            // With a max of 0 or 1, no ticks are drawn.
            if (count > 1) {
                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight
                // Bounds are centered on the origin, so each tick sits centered on the translated
                // point. For example, a 10x6 drawable gets (-5,-3,5,3). A negative intrinsic size
                // gives a 2x2 box.
                val halfW = if (w >= 0) w / 2 else 1
                val halfH = if (h >= 0) h / 2 else 1
                drawable.setBounds(-halfW, -halfH, halfW, halfH)
                // Example: width 420, left and right padding 10 each, max 4 gives 400/4 = 100, so
                // ticks fall at x = 10, 110, 210, 310 and 410.
                val spacing = (this.seekBar.width - this.seekBar.paddingLeft - this.seekBar.paddingRight).toFloat() / count.toFloat()
                // Saving state allows us to modify the translation matrix and restore it later
                val saveCount = canvas.save()
                canvas.translate(this.seekBar.paddingLeft.toFloat(), (this.seekBar.height.toFloat() / 2.0f))
                var i = 0
                // Draws max+1 ticks for i = 0..max and skips the one at the current progress.
                // After each tick, the canvas shifts right by spacing.
                while (true) {
                    if (i > count) {
                        break
                    }
                    if (i != this.seekBar.progress) {
                        drawable.draw(canvas)
                    }
                    // Move the canvas by an amount of spacing
                    canvas.translate(spacing, 0.0f)
                    if (i == count) {
                        break
                    }
                    i++
                }
                // Undoes every translation so later drawing on this canvas is not offset.
                canvas.restoreToCount(saveCount)
            }
        }
    }

    private fun applyTickMarkTint() {
        if (this.tickMark != null && (this.hasTickMarkTintList || this.hasTickMarkTintMode)) {
            // mutate gives the drawable its own state so the tint does not reach other drawables
            // that share it. The wrap allows compat tinting.
            val drawable = DrawableCompat.wrap(this.tickMark!!.mutate())
            this.tickMark = drawable
            if (this.hasTickMarkTintList) {
                DrawableCompat.setTintList(drawable!!, this.tickMarkTintList)
            }

            if (this.hasTickMarkTintMode) {
                DrawableCompat.setTintMode(drawable!!, this.tickMarkTintMode!!)
            }

            // The wrapper is a new object, so it gets the SeekBar's current state here.
            if (drawable!!.isStateful) {
                drawable.state = this.seekBar.drawableState
            }

        }
    }


}
