/*
 * Sets the four paddings of a spannable preference's row view; subclasses may override this to
 * change them.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import androidx.preference.PreferenceViewHolder

/**
 * Applies the paddings of a [com.heytap.nearx.uikit.widget.preference.NearSpannablePreference]
 * row.
 */
open class NearSpannablePreferenceDelegate {
    open fun applyPadding(holder: PreferenceViewHolder, paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int) {
        // Relative padding: start and end swap sides in right-to-left layouts.
        holder.itemView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }
}
