/*
 * Styles a preference category row through the PreferenceViewHolder it is given. Subclasses supply
 * margins, title color, a style value and group hiding. The shared methods find the top divider
 * and title views by id and change their visibility, padding and LinearLayout margins. They keep
 * no state between calls, so each call acts only on the holder passed to it.
 */
package com.heytap.nearx.uikit.internal.widget.progress

import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R

abstract class NearPreferenceCategoryDelegate {
    abstract fun applyMargins(
        holder: PreferenceViewHolder,
        paddingStart: Int,
        paddingTop: Int,
        paddingEnd: Int,
        paddingBottom: Int
    )

    abstract fun setTitleColor(holder: PreferenceViewHolder, titleColor: ColorStateList)

    fun setTopDividerHidden(
        holder: PreferenceViewHolder,
        hidden: Boolean,
        leftMargin: Int
    ) {
        // If the row layout has no such divider, findViewById gives null and the safe call does
        // nothing. GONE, unlike INVISIBLE, also frees the space the divider took.
        val top = holder.findViewById(R.id.theme1_category_top_divider)
        top?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    abstract fun getCategoryStyle(): Int

    fun applyTopPadding(holder: PreferenceViewHolder, top: Int, isEnabled: Boolean) {
        // When enabled, the padding becomes (0, top, 0, 0), which clears any start, end or bottom
        // padding. When disabled, the current padding is kept.
        if (isEnabled) {
            holder.itemView.setPaddingRelative(0, top, 0, 0)
        }
    }

    fun setDividerMargins(
        holder: PreferenceViewHolder,
        titleMarginStart: Int,
        titleMarginEnd: Int,
        dividerMarginStart: Int,
        dividerMarginEnd: Int
    ) {
        val topDivider = holder.findViewById(R.id.theme1_category_top_divider_view)
        val titleView = holder.findViewById(android.R.id.title)
        if (topDivider != null) {
            val layout = topDivider.layoutParams
            // Margins change only when the params are LinearLayout.LayoutParams. Any other params
            // type, or a missing view, leaves that view as it was.
            if (layout is LinearLayout.LayoutParams) {
                layout.marginStart = titleMarginStart
                layout.marginEnd = titleMarginEnd
            }
        }
        if (titleView != null) {
            val layout = titleView.layoutParams
            if (layout is LinearLayout.LayoutParams) {
                layout.marginStart = dividerMarginStart
                layout.marginEnd = dividerMarginEnd
            }
        }

    }

    abstract fun setGroupHidden(enabled: Boolean)

}
