/*
 * Bottom navigation in tool style; it adds nothing to the base view beyond its constructor.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;

/**
 * The tool style of the bottom navigation: items as tool buttons with their own background.
 */
public class ToolNavigationMenuView extends BottomNavigationMenuView {
    public ToolNavigationMenuView(Context context) {
        super(context);
    }
}
