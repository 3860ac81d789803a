/*
 * Bottom navigation in tab style; its only addition is a setter for the icon-to-title space,
 * stored in the base field used by the item styles.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;

/**
 * The tab style of the bottom navigation, with a set space between each icon and its title.
 */
public class TabNavigationMenuView extends BottomNavigationMenuView {
    public TabNavigationMenuView(Context context) {
        super(context);
    }

    /** @param space in pixels */
    public void setNavigationIconTextSpace(int space) {
        iconTextSpace = space;
        // The field is set first so that applyItemStyles sees the new space.
        applyItemStyles();
    }
}
