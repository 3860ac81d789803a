/*
 * Base class for the theme delegates of the UI kit preferences. Every styling hook is an empty
 * open method, while the title and the state are held here and change only through updateTitle and
 * setState.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * Theme-specific attributes and binding of the UI kit preferences. The base keeps the title and
 * the state its preference sets; the themes read their own attributes and style the row views.
 */
abstract class NearPreferenceDelegate {

    /** The preference's title as it was last given. */
    var title: CharSequence? = null
        private set

    /** State set by the preference; [STATE_INFO] puts the info icon after the title. */
    var state = STATE_NORMAL
        private set

    /** Nothing is styled before the attributes are read. */
    open fun initStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    }

    open fun readStyledAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    }

    open fun bindViewHolder(preference: Preference, holder: PreferenceViewHolder) {
    }

    /** Called when the spacing between the row's parts changes. */
    open fun onSpacingChanged(spacing: Int) {
    }

    /**
     * Only stores the title; nothing is redrawn from here.
     */
    fun updateTitle(title: CharSequence?) {
        this.title = title
    }

    /**
     * Any value other than STATE_INFO, not only STATE_NORMAL, makes shouldShowInfoIcon return
     * false.
     */
    fun setState(state: Int) {
        this.state = state
    }

    fun shouldShowInfoIcon(): Boolean = state == STATE_INFO

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_INFO = 1
    }
}
