/*
 * Supplies one toolbar theme as a NearToolbarDelegate. It reads divider settings from the XML
 * attributes, tints icons, sets a fixed overflow icon, gives the navigation button a minimum width
 * and picks the toolbar's end padding from the menu's contents. init stores the toolbar in a field
 * that setPaddingEndDependOnEndButton reads later, so init has to run before that method. The
 * layout and title callbacks pass their input through or clamp it with Math.max or Math.min, and
 * the remaining hooks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.utils.DividerHelper;
import com.heytap.nearx.uikit.utils.NearDrawableUtil;
import com.heytap.nearx.uikit.widget.NearToolbar;

import java.util.List;

class NearToolbarTheme3 implements NearToolbarDelegate {

    /**
     * Set only in init; setPaddingEndDependOnEndButton reads this toolbar's direction and rewrites
     * its padding.
     */
    private NearToolbar nearToolbar;

    @Override
    public void init(NearToolbar self, TypedArray a, AttributeSet attrs) {
        nearToolbar = self;
        // The bottom divider stays hidden unless the attribute is present and true.
        nearToolbar.mIsShowDivider = a.getBoolean(R.styleable.NearToolbar_nxShowBottomDivider, false);
        // Each color reaches the divider helper only when its attribute is present, so an unset
        // attribute leaves the helper's current color in place.
        if (a.hasValue(R.styleable.NearToolbar_nxDividerBackgroundColor)) {
            nearToolbar.mDividerHelper.setHighlightColor(a.getColor(R.styleable.NearToolbar_nxDividerBackgroundColor, DividerHelper.Companion.getLIGHT_COLOR()));
        }
        if (a.hasValue(R.styleable.NearToolbar_nxDividerColor)) {
            nearToolbar.mDividerHelper.setShadowColor(a.getColor(R.styleable.NearToolbar_nxDividerColor, DividerHelper.Companion.getDARK_COLOR()));
        }
    }

    @Override
    public void tintIconDrawable(Drawable drawable, Resources resources) {
        // Skips the call if either argument is null; otherwise it tints with the theme3_black
        // color resource.
        if (null != drawable && null != resources) {
            NearDrawableUtil.tintDrawable(drawable, resources.getColor(R.color.theme3_black));
        }
    }

    @Override
    public void setMenuViewOverflowIcon(ActionMenuView menuView) {
        // The same drawable resource is loaded on every call. Only devices below API 21 get the
        // tint list's default color applied by hand; newer ones use the drawable as loaded.
        Drawable overflowIcon = AppCompatResources.getDrawable(menuView.getContext(), R.drawable.nx_ic_more_vert);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NearDrawableUtil.tintDrawable(overflowIcon, AppCompatResources.getColorStateList(menuView
                    .getContext(), R.color.nx_deaulft_color_tint_list).getDefaultColor());
        }
        menuView.setOverflowIcon(overflowIcon);
    }

    /**
     * No-op, so the menu view keeps whatever padding it already has.
     */
    @Override
    public void setMenuViewPadding(ActionMenuView menuView, boolean leftButton, boolean rightButton) {
    }

    @Override
    public void setNavButtonView(ImageButton button, DisplayMetrics metrics) {
        // Converts 28dp to pixels and truncates, e.g. 84 px at density 3.0 or 42 px at 1.5.
        button.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics));
    }

    /**
     * No-op, so the navigation button's layout params stay as given.
     */
    @Override
    public void setNavButtonViewLayoutParams(NearToolbar.LayoutParams layoutParams, DisplayMetrics metrics) {
    }

    @Override
    public int getLayoutLeft(Context context, int currentLeft, int contentInsetStart) {
        // Keeps the left edge from starting inside the start inset, e.g. currentLeft 8 with inset
        // 16 gives 16, while 24 with 16 gives 24.
        return Math.max(currentLeft, contentInsetStart);
    }

    @Override
    public int getLayoutRight(Context context, int currentRight, int paddingEnd, int width, int subTitleLeft) {
        // Clamps the right edge to paddingEnd minus width minus subTitleLeft, e.g. currentRight
        // 900 with 1000, 60 and 20 gives min(900, 920) = 900.
        return Math.min(currentRight, paddingEnd - width - subTitleLeft);
    }

    @Override
    public int defMoreButtonMarginStart() {
        // This theme adds no start margin before the more button.
        return 0;
    }

    @Override
    public void setPaddingEndDependOnEndButton(ActionMenuView menuView, int paddingRight) {
        // In RTL each branch puts its value in the left padding and sets the right padding to 0.
        // In LTR it keeps the left padding and puts the value in the right padding.
        boolean isRtl = (ViewCompat.getLayoutDirection(nearToolbar) == ViewCompat.LAYOUT_DIRECTION_RTL);
        // Assumes the menu is a MenuBuilder; any other Menu type would throw ClassCastException
        // here.
        MenuBuilder menu = (MenuBuilder) menuView.getMenu();
        // Non-action items are the ones that go to the overflow menu. If any exist, the end
        // padding is 9dp plus paddingRight, e.g. 18 + 10 = 28 px at density 2.0.
        if (!menu.getNonActionItems().isEmpty()) {
            if (isRtl) {
                //RTL效果
                nearToolbar.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, nearToolbar
                        .getResources()
                        .getDisplayMetrics()) + paddingRight, nearToolbar
                        .getPaddingTop(), 0, nearToolbar.getPaddingBottom());
            } else {
                nearToolbar
                        .setPadding(nearToolbar.getPaddingLeft(), nearToolbar
                                .getPaddingTop(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, nearToolbar
                                .getResources()
                                .getDisplayMetrics()) + paddingRight, nearToolbar.getPaddingBottom());
            }
        } else {
            // With no overflow items, the padding depends on the last visible item, which is the
            // one nearest the end edge.
            List<MenuItemImpl> menuVisibleList = menu.getVisibleItems();
            if (!menuVisibleList.isEmpty()) {
                // A last item with no icon takes the NXtoolbar_normal_menu_padding dimension plus
                // paddingRight, not a dp constant.
                if (menuVisibleList.get(menuVisibleList.size() - 1).getIcon() == null) {
                    if (isRtl) {
                        //RTL效果
                        nearToolbar.setPadding(nearToolbar
                                .getResources()
                                .getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding) + paddingRight, nearToolbar
                                .getPaddingTop(), 0, nearToolbar.getPaddingBottom());
                    } else {
                        nearToolbar
                                .setPadding(nearToolbar.getPaddingLeft(), nearToolbar.getPaddingTop(), nearToolbar
                                        .getResources()
                                        .getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding) + paddingRight, nearToolbar
                                        .getPaddingBottom());
                    }
                } else {
                    // A last item with an icon gets 13dp plus paddingRight, e.g. 26 + 10 = 36 px
                    // at density 2.0.
                    if (isRtl) {
                        //RTL效果
                        nearToolbar.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, nearToolbar
                                .getResources()
                                .getDisplayMetrics()) + paddingRight, nearToolbar
                                .getPaddingTop(), 0, nearToolbar.getPaddingBottom());
                    } else {
                        nearToolbar
                                .setPadding(nearToolbar.getPaddingLeft(), nearToolbar
                                        .getPaddingTop(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, nearToolbar
                                        .getResources()
                                        .getDisplayMetrics()) + paddingRight, nearToolbar
                                        .getPaddingBottom());
                    }
                }
            } else {
                // An empty visible list falls back to the same 13dp plus paddingRight used for an
                // icon item.
                if (isRtl) {
                    //RTL效果
                    nearToolbar.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, nearToolbar
                            .getResources()
                            .getDisplayMetrics()) + paddingRight, nearToolbar
                            .getPaddingTop(), 0, nearToolbar.getPaddingBottom());
                } else {
                    nearToolbar
                            .setPadding(nearToolbar.getPaddingLeft(), nearToolbar
                                    .getPaddingTop(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, nearToolbar
                                    .getResources()
                                    .getDisplayMetrics()) + paddingRight, nearToolbar
                                    .getPaddingBottom());
                }
            }
        }
    }

    /**
     * Title and subtitle bounds ignore the menu view and return the padding they are given
     * unchanged.
     */
    @Override
    public int getTitleRight(ActionMenuView menuView, int paddingEnd) {
        return paddingEnd;
    }

    @Override
    public int getMenuViewTitleLeft(ActionMenuView menuView, int paddingStart) {
        return paddingStart;
    }

    @Override
    public int getSubTitleRight(ActionMenuView menuView, int paddingEnd) {
        return paddingEnd;
    }

    @Override
    public int getSubtitleLeft(ActionMenuView menuView, int paddingStart) {
        return paddingStart;
    }

    /**
     * No-op, so the subtitle keeps its current text size.
     */
    @Override
    public void setSubTitleTextSize(TextView mSubtitleTextView) {

    }


}
