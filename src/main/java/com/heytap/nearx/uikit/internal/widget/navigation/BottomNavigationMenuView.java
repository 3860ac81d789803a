/*
 * Shows a bottom navigation menu as a horizontal row of equally weighted item views, each holding
 * an icon, a title and a tip label. buildMenuView must run after initialize has set the menu, and
 * it rebuilds every view from scratch. updateMenuView then copies the checked item from the menu
 * into selectedItemId and the views. Style setters store a value and reapply all styles to
 * existing items, and buildMenuView applies them again to new items, so setters may be called
 * before or after building.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of items of a bottom navigation view: one {@link ItemView} per menu item, of equal
 * width, the checked one shown in the checked colours.
 */
public class BottomNavigationMenuView extends LinearLayout implements MenuView {
    private static final long ANIMATION_DURATION = 150L;

    /**
     * Kept in the same order as the menu's items; buildMenuView is the only code that fills it.
     */
    protected final List<ItemView> items = new ArrayList<>();
    private MenuBuilder menu;
    private NavigationPresenter presenter;
    private ColorStateList iconTintList;
    private ColorStateList itemTextColor;
    private int itemBackgroundRes;
    private int itemTextSize;
    private int itemHeight;
    /**
     * Id of the checked item; 0 means none is known yet, and buildMenuView then replaces it with
     * the first item's id.
     */
    private int selectedItemId;
    private int tipsNumber;
    /**
     * -1 hides every tip until setItemTips sets another type.
     */
    private int tipsType = -1;
    private boolean needTextAnim;
    /**
     * Gap in pixels between icon and title, applied as the title's top margin; it takes effect at
     * the next applyItemStyles.
     */
    protected int iconTextSpace;

    public BottomNavigationMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public static long getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    @Override
    public void initialize(MenuBuilder menu) {
        this.menu = menu;
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    public void setPresenter(NavigationPresenter presenter) {
        this.presenter = presenter;
    }

    public NavigationPresenter getPresenter() {
        return presenter;
    }

    /** Rebuilds one item view per menu item. */
    public void buildMenuView() {
        // Clearing first keeps items and child views in step with the menu, so rebuilding never
        // duplicates views.
        clearItems();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            // The cast relies on the menu holding MenuItemImpl items.
            final MenuItemImpl item = (MenuItemImpl) menu.getItem(i);
            ItemView view = new ItemView(getContext());
            view.initialize(item, 0);
            view.setOnClickListener(v -> {
                // When performItemAction reports the action as not consumed, the tapped item is
                // checked; in both cases the views are refreshed afterwards.
                if (!menu.performItemAction(item, presenter, 0)) {
                    item.setChecked(true);
                }
                updateMenuView();
            });
            items.add(view);
            // Width 0 with weight 1 gives every visible item an equal share, and the height uses
            // itemHeight only once it is positive.
            addView(view, new LayoutParams(0, itemHeight > 0 ? itemHeight : LayoutParams.WRAP_CONTENT, 1f));
        }
        // This runs only when no selection is known yet. An older selectedItemId survives rebuilds
        // even if no item has that id any more; if the menu then checks none, no view appears
        // checked.
        if (selectedItemId == 0 && menu.size() > 0) {
            selectedItemId = menu.getItem(0).getItemId();
        }
        applyItemStyles();
        updateMenuView();
    }

    /** Refreshes the items' checked state from the menu. */
    public void updateMenuView() {
        if (menu == null) {
            return;
        }
        // Bounded by both sizes in case the menu and the views differ. If several items are
        // checked, the last one wins; if none is, selectedItemId keeps its previous value.
        for (int i = 0; i < menu.size() && i < items.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isChecked()) {
                selectedItemId = item.getItemId();
            }
        }
        // Views are matched by item id rather than position, so every view carrying that id shows
        // as checked and all others are cleared.
        for (ItemView view : items) {
            view.setChecked(view.getItemData() != null && view.getItemData().getItemId() == selectedItemId);
        }
    }

    public void updateSelectedItem(MenuItem item) {
        // The id is set directly, but updateMenuView then replaces it with whichever item the menu
        // reports as checked, the last one winning.
        selectedItemId = item.getItemId();
        item.setChecked(true);
        updateMenuView();
    }

    public void clearItems() {
        removeAllViews();
        items.clear();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void setIconTintList(@Nullable ColorStateList tint) {
        iconTintList = tint;
        applyItemStyles();
    }

    @Nullable
    public ColorStateList getIconTintList() {
        return iconTintList;
    }

    public void setItemTextColor(@Nullable ColorStateList color) {
        itemTextColor = color;
        applyItemStyles();
    }

    @Nullable
    public ColorStateList getItemTextColor() {
        return itemTextColor;
    }

    public void setItemBackgroundRes(int background) {
        itemBackgroundRes = background;
        applyItemStyles();
    }

    public int getItemBackgroundRes() {
        return itemBackgroundRes;
    }

    /** @param textSize in pixels */
    public void setItemTextSize(int textSize) {
        itemTextSize = textSize;
        applyItemStyles();
    }

    /**
     * This edits existing items' layout params in place and requests layout; items built later
     * read itemHeight in buildMenuView.
     */
    public void setItemHeight(int height) {
        itemHeight = height;
        for (ItemView view : items) {
            view.getLayoutParams().height = height;
        }
        requestLayout();
    }

    /** Sets the tip (red dot or number) of the items: type -1 shows none. */
    public void setItemTips(int number, int type) {
        // Every item gets the same tip, because there is no per-item tip here.
        tipsNumber = number;
        tipsType = type;
        applyItemStyles();
    }

    public void setNeedTextAnim(boolean needTextAnim) {
        this.needTextAnim = needTextAnim;
    }

    /**
     * Zero or null text colour, text size and background leave an item's current look unchanged,
     * but iconTintList is applied even when null, which removes any tint.
     */
    protected void applyItemStyles() {
        for (ItemView view : items) {
            view.icon.setImageTintList(iconTintList);
            if (itemTextColor != null) {
                view.title.setTextColor(itemTextColor);
            }
            if (itemTextSize > 0) {
                view.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            }
            if (itemBackgroundRes != 0) {
                view.setBackgroundResource(itemBackgroundRes);
            }
            ((LinearLayout.LayoutParams) view.title.getLayoutParams()).topMargin = iconTextSpace;
            view.setTip(tipsType, tipsNumber);
        }
    }

    /** One navigation item: its icon above its title. */
    public static class ItemView extends LinearLayout implements MenuView.ItemView {
        /**
         * Package-private so the menu view can style the icon, title and tip directly.
         */
        final ImageView icon;
        final TextView title;
        final TextView tip;
        private MenuItemImpl itemData;

        /**
         * Children stack vertically as icon, title, then the tip, which starts hidden.
         */
        public ItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tip = new TextView(context);
            tip.setVisibility(GONE);
            addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void initialize(MenuItemImpl itemData, int menuType) {
            // Copies the item's state once; later changes to the MenuItem reach this view only
            // through a rebuild, or through updateMenuView for the checked state.
            this.itemData = itemData;
            // The view id equals the item id, so findViewById with a menu item id returns its
            // view.
            setId(itemData.getItemId());
            setIcon(itemData.getIcon());
            setTitle(itemData.getTitle());
            setEnabled(itemData.isEnabled());
            setChecked(itemData.isChecked());
            // Hidden items are GONE, so they take no weight and the remaining items share the
            // row's width.
            setVisibility(itemData.isVisible() ? VISIBLE : GONE);
        }

        @Override
        public MenuItemImpl getItemData() {
            return itemData;
        }

        @Override
        public void setTitle(CharSequence title) {
            this.title.setText(title);
        }

        @Override
        public void setCheckable(boolean checkable) {
        }

        @Override
        public void setChecked(boolean checked) {
            // Selected and activated are set on the item, icon and title so that selectors on any
            // of them can react, and state_checked is merged into the icon's drawable state.
            setSelected(checked);
            setActivated(checked);
            icon.setSelected(checked);
            title.setSelected(checked);
            int[] state = checked ? new int[]{android.R.attr.state_checked} : new int[0];
            icon.setImageState(state, true);
        }

        @Override
        public void setShortcut(boolean showShortcut, char shortcutKey) {
        }

        @Override
        public void setIcon(Drawable icon) {
            // mutate before wrapping, so tinting this icon does not change other users of the same
            // drawable.
            this.icon.setImageDrawable(icon == null ? null : DrawableCompat.wrap(icon.mutate()));
        }

        @Override
        public boolean prefersCondensedTitle() {
            return false;
        }

        @Override
        public boolean showsIcon() {
            return true;
        }

        /**
         * A type below 0 hides the tip. Type 0, or a number of 0 or less, shows the dot character;
         * otherwise the number is shown. For example, (1, 3) shows "3" and (1, 0) shows the dot.
         */
        void setTip(int type, int number) {
            if (type < 0) {
                tip.setVisibility(GONE);
                return;
            }
            tip.setVisibility(VISIBLE);
            tip.setText(type == 0 || number <= 0 ? "\u2022" : String.valueOf(number));
        }
    }
}
