/*
 * Category delegate that leaves the title untouched. It applies the item padding only after
 * setGroupHidden(true); until then applyMargins changes nothing.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.res.ColorStateList
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.progress.NearPreferenceCategoryDelegate

class NearPreferenceCategoryTheme1:NearPreferenceCategoryDelegate() {
    override fun getCategoryStyle(): Int {
       // Returns a dimension resource id for the category's top padding.
       return R.dimen.NXsupport_preference_category_padding_top
    }

    override fun setTitleColor(holder: PreferenceViewHolder, titleColor: ColorStateList) {

    }
    /**
     * False by default. The last value passed to setGroupHidden decides whether applyMargins
     * writes padding.
     */
    private var paddingEnabled:Boolean = false
    override fun setGroupHidden(enabled: Boolean) {
        paddingEnabled= enabled
    }
    override fun applyMargins(holder: PreferenceViewHolder, paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int) {
        if(paddingEnabled){
            holder.itemView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
        }
    }
}
