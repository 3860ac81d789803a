/*
 * A MenuBuilder restricted for bottom navigation. Adding a sixth item or any sub-menu throws, and
 * every added item becomes exclusive-checkable, so checking one unchecks the others in its group.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * The menu of a bottom navigation view: at most {@link #getMaxItemCount()} exclusive-checkable
 * items and no sub-menus.
 */
public class BottomNavigationMenu extends MenuBuilder {
    private static final int MAX_ITEM_COUNT = 5;

    public BottomNavigationMenu(Context context) {
        super(context);
    }

    public static int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }

    @Override
    protected MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // The check runs before adding: with five items, size() + 1 = 6 exceeds the cap and
        // throws, leaving the menu unchanged.
        if (size() + 1 > MAX_ITEM_COUNT) {
            throw new IllegalArgumentException("Maximum number of items supported by BottomNavigationView is "
                    + MAX_ITEM_COUNT + ". Limit can be checked with BottomNavigationMenu.getMaxItemCount()");
        }
        // Pausing dispatch folds the addition and the exclusive-checkable change into one
        // items-changed notification when dispatch resumes.
        stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }
        startDispatchingItemsChanged();
        return item;
    }
}
