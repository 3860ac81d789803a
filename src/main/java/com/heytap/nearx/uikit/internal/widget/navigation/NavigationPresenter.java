/*
 * Bridges an androidx MenuBuilder and a BottomNavigationMenuView. setMenuView must come before
 * initForMenu, which hands the menu to the view. After that, the menu's update calls arrive
 * through updateMenuView, which rebuilds or refreshes the view unless updates are suspended. Sub
 * menus, action items and saved state are not supported: those callbacks do nothing or return
 * false or null.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Connects a {@link BottomNavigationMenu} to its {@link BottomNavigationMenuView}: rebuilds or
 * refreshes the view when the menu changes, unless updates are suspended.
 */
public class NavigationPresenter implements MenuPresenter {
    private MenuBuilder menu;
    private BottomNavigationMenuView menuView;
    private boolean updateSuspended = false;
    private int id;

    public void setMenuView(BottomNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        // Throws if setMenuView was not called first, as menuView is still null.
        menuView.initialize(menu);
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        // The root is ignored; the view set earlier is always returned.
        return menuView;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // While suspended, changes are dropped, not queued, and turning suspension off does not
        // itself update the view.
        if (updateSuspended) {
            return;
        }
        // A true cleared leads to a full rebuild with buildMenuView; false only refreshes the
        // existing item views.
        if (cleared) {
            menuView.buildMenuView();
        } else {
            menuView.updateMenuView();
        }
    }

    @Override
    public void setCallback(Callback cb) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Returns null, so nothing of the presenter is kept across a restore.
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }

    public void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }
}
