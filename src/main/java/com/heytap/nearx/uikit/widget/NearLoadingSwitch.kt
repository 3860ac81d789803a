/*
 * Adds a loading state to the switch: a flag, a property bean that holds the mark's drawable,
 * alpha, rotation and scale, and a delegate that shows, hides, animates and draws the mark.
 * startLoading and stopLoading flip the flag, tell the delegate, notify the listener and redraw.
 * onDraw paints the mark over the switch only while the flag is set.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.NearLoadingSwitchPropertyBean

/**
 * A switch that can show a spinning loading mark on its thumb while the change it asked for is
 * carried out: [startLoading] shows it, [stopLoading] hides it and optionally flips the switch.
 */
open class NearLoadingSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NearSwitch(context, attrs, defStyleAttr) {

    interface OnLoadingStateChangedListener {
        fun onLoadingStarted()
        fun onLoadingFinished()
    }

    private val delegate = Delegates.createNearLoadingSwitchDelegate()
    private val bean = NearLoadingSwitchPropertyBean()
    private var listener: OnLoadingStateChangedListener? = null

    var isLoading = false
        private set

    /**
     * Each of these three setters writes the bean and invalidates, so whatever animates them
     * redraws the mark on every step.
     */
    var loadingAlpha: Float
        get() = bean.alpha
        set(value) {
            bean.alpha = value
            invalidate()
        }

    var loadingRotation: Float
        get() = bean.rotation
        set(value) {
            bean.rotation = value
            invalidate()
        }

    var loadingScale: Float
        get() = bean.scale
        set(value) {
            bean.scale = value
            invalidate()
        }

    init {
        // The mark's drawable is stored in the bean that the delegate is handed later.
        bean.drawable = ContextCompat.getDrawable(context, android.R.drawable.ic_popup_sync)
        delegate.playAnimations(this)
    }

    fun setOnLoadingStateChangedListener(listener: OnLoadingStateChangedListener?) {
        this.listener = listener
    }

    fun startLoading() {
        // Repeated calls while loading do nothing, so the listener hears onLoadingStarted once per
        // loading period.
        if (isLoading) return
        isLoading = true
        delegate.show(bean)
        listener?.onLoadingStarted()
        invalidate()
    }

    /** Hides the loading mark; with [toggle] the switch then flips to the other state. */
    fun stopLoading(toggle: Boolean) {
        // Does nothing when not loading, so toggle() never runs unless startLoading came first.
        if (!isLoading) return
        isLoading = false
        delegate.hide(bean)
        // The flag is already cleared here, so the flip happens with the mark hidden, and the
        // listener is told only after it.
        if (toggle) {
            toggle()
        }
        listener?.onLoadingFinished()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isLoading) {
            // Drawn after super.onDraw, so the mark sits on top of the switch, inside circleRect.
            delegate.draw(canvas, bean, circleRect)
        }
    }
}
