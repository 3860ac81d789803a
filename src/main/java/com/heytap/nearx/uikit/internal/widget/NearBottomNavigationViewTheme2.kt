/*
 * Theme delegate for the bottom navigation menu that uses the same colour selector resource for
 * item text and icon tint, and reports a default scale of zero.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.progress.NearBottomNavigationViewDelegate

class NearBottomNavigationViewTheme2 : NearBottomNavigationViewDelegate {

    override fun applyItemTextColor(menuView: BottomNavigationMenuView) {
        menuView.itemTextColor = menuView.resources.getColorStateList(R.color.nx_color_bottom_tool_navigation_item_selector)
    }

    override fun applyIconTintList(menuView: BottomNavigationMenuView) {
        menuView.setIconTintList(menuView.resources.getColorStateList(R.color.nx_color_bottom_tool_navigation_item_selector))
    }

    /**
     * Ignores the context and always returns 0f.
     */
    override fun getDefaultScale(context: Context): Float {
        return 0f
    }
}
