/*
 * Helpers for a view's outline and its elevation animation. loadStateListAnimator installs the
 * animator named by the stateListAnimator attribute, taken from XML or style, when one is set.
 * applyElevationAnimator instead builds one in code that animates elevation from the view's
 * enabled and collapse state flags.
 */
package com.heytap.nearx.uikit.internal.utils

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.heytap.nearx.uikit.R

object ViewUtilsLollipop {

    private val STATE_LIST_ANIMATOR_ATTRS = intArrayOf(android.R.attr.stateListAnimator)

    /**
     * Sets `view`'s outline provider to the view bounds.
     */

    fun setBoundsOutline(view: View) {
        view.outlineProvider = ViewOutlineProvider.BOUNDS

    }

    fun loadStateListAnimator(view: View, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val context = view.context

        // The typed array must be recycled, and the finally block does this even when inflating
        // the animator throws.
        val ta = context.obtainStyledAttributes(attrs, STATE_LIST_ANIMATOR_ATTRS, defStyleAttr, defStyleRes)
        try {
            if (ta.hasValue(0)) {
                val sla = AnimatorInflater.loadStateListAnimator(context, ta.getResourceId(0, 0))
                view.stateListAnimator = sla
            }
        } finally {
            ta.recycle()
        }
    }

    fun applyElevationAnimator(view: View, elevation: Float) {

        val duration = view.resources.getInteger(R.integer.NXcolorAppBarElevationAnimDuration)

        //close elevation
        val sla = StateListAnimator()
        // States are checked in insertion order and the first match wins; a negative attribute
        // means that state must be absent. Enabled, collapsible and not collapsed gives 0. For
        // example, enabled, collapsible and collapsed fails here and matches the next state,
        // animating to the given elevation.
        sla.addState(
            intArrayOf(android.R.attr.enabled, R.attr.NXcolorStateCollapsible, -R.attr.NXcolorStateCollapsed),
            ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(duration.toLong())
        )

        // Set the default expanded animator
        sla.addState(
            intArrayOf(android.R.attr.enabled),
            ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration.toLong())
        )
        // Finally set the default animator
        sla.addState(intArrayOf(), ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(0))
        view.stateListAnimator = sla
    }
}
