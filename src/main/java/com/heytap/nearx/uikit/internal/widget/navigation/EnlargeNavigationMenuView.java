/*
 * Lets one item of the bottom navigation take a double layout weight and a 1.5x icon scale.
 * setEnlargeIndex stores the index and sets the weights, while setEnlargeItemIndex only scales
 * icons and stores nothing. After each menu rebuild, buildMenuView applies both to the stored
 * index, so only the index given to setEnlargeIndex survives a rebuild.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The bottom navigation with one enlarged item: the item at the enlarge index takes twice the
 * width of the others, and its icon is drawn larger.
 */
public class EnlargeNavigationMenuView extends BottomNavigationMenuView {
    private static final float ENLARGE_SCALE = 1.5f;
    private int enlargeIndex = -1;

    public EnlargeNavigationMenuView(Context context) {
        super(context);
    }

    /** Moves the enlarged area to the item at {@code index}. */
    public void setEnlargeIndex(int index) {
        enlargeIndex = index;
        // The chosen item gets weight 2 and the rest weight 1, so an out-of-range index such as -1
        // leaves every weight at 1. The cast needs LinearLayout params on each item.
        for (int i = 0; i < items.size(); i++) {
            ((LinearLayout.LayoutParams) items.get(i).getLayoutParams()).weight = i == index ? 2f : 1f;
        }
        // Weight changes only show after a new layout pass.
        requestLayout();
    }

    /** Draws the icon of the item at {@code index} enlarged and the others at normal size. */
    public void setEnlargeItemIndex(int index) {
        for (int i = 0; i < items.size(); i++) {
            // Scaling draws the icon larger around its pivot without changing its laid-out size.
            float scale = i == index ? ENLARGE_SCALE : 1f;
            items.get(i).icon.setScaleX(scale);
            items.get(i).icon.setScaleY(scale);
        }
    }

    @Override
    public void buildMenuView() {
        super.buildMenuView();
        // -1 means setEnlargeIndex was never called, so the base layout is kept.
        if (enlargeIndex >= 0) {
            setEnlargeIndex(enlargeIndex);
            setEnlargeItemIndex(enlargeIndex);
        }
    }
}
