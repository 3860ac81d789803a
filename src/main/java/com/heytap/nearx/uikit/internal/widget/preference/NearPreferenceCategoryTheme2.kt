/*
 * Category delegate that always applies the given item padding and restyles the title with the
 * caller's color, 12sp text, no vertical padding, and 20dp start and end margins. setGroupHidden
 * has no effect here.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.progress.NearPreferenceCategoryDelegate

class NearPreferenceCategoryTheme2:NearPreferenceCategoryDelegate() {
    override fun getCategoryStyle(): Int {
        return R.dimen.NXpreference_category_padding_top_theme2
    }

    override fun applyMargins(holder: PreferenceViewHolder, paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int) {
        holder.itemView.setPaddingRelative(paddingStart,paddingTop,paddingEnd,paddingBottom)
    }

    override fun setTitleColor(holder: PreferenceViewHolder, titleColor: ColorStateList) {
        // Nothing happens unless the title is a TextView. Margins are set only when its layout
        // params carry margins, and they are written into the existing params object. At density
        // 2.75, 20dp becomes 55px.
        var titleView = holder.findViewById(android.R.id.title)
        if (titleView is TextView) {
            titleView.setTextColor(titleColor)
                // The textSize property takes scaled pixels, so this is 12sp.
                titleView.textSize = 12f
                titleView.setPadding(titleView.paddingLeft, 0, titleView.paddingRight, 0);
                if (titleView.layoutParams is ViewGroup.MarginLayoutParams) {
                    (titleView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20f,
                        holder.itemView.resources.displayMetrics
                    ).toInt()
                    (titleView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20f,
                        holder.itemView.resources.displayMetrics
                    ).toInt()
                }
        }
    }

    override fun setGroupHidden(enabled: Boolean) {

    }

}
