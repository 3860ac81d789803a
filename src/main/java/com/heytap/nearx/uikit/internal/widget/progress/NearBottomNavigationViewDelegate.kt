/*
 * Interface each theme implements to colour and scale the items of a bottom navigation menu view.
 * Only the icon-to-text space has a default: 2dp converted to pixels, for example 6.0 at density
 * 3.
 */
package com.heytap.nearx.uikit.internal.widget.progress

import android.content.Context
import android.util.TypedValue
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView

/**
 * Theme-specific colours and spacing of [com.heytap.nearx.uikit.widget.NearBottomNavigationView].
 */
interface NearBottomNavigationViewDelegate {
    fun applyItemTextColor(menuView: BottomNavigationMenuView)
    fun applyIconTintList(menuView: BottomNavigationMenuView)
    fun getDefaultScale(context: Context): Float

    /** Space between a tab's icon and its text when the style does not set one: 2dp. */
    fun getNavigationIconTextSpace(context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
}
