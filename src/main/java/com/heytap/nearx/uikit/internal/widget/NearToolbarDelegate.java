/*
 * Lets NearToolbar hand both styling and layout arithmetic to a theme. The void methods change the
 * views and drawables passed in. The int-returning methods compute positions only from the menu
 * view, context and coordinates the toolbar supplies, because none of them receives the toolbar
 * itself.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.heytap.nearx.uikit.widget.NearToolbar;

/**
 * Theme-specific layout and colours of {@link NearToolbar}.
 */
public interface NearToolbarDelegate {
    /**
     * Only init receives the toolbar, together with its styled attributes and raw AttributeSet.
     */
    void init(NearToolbar self, TypedArray a, AttributeSet attrs);

    void tintIconDrawable(Drawable drawable, Resources resources);

    void setMenuViewOverflowIcon(ActionMenuView menuView);

    void setMenuViewPadding(ActionMenuView menuView, boolean leftButton, boolean rightButton);

    void setNavButtonView(ImageButton button, DisplayMetrics metrics);

    void setNavButtonViewLayoutParams(NearToolbar.LayoutParams layoutParams, DisplayMetrics metrics);

    int getLayoutLeft(Context context, int currentLeft, int contentInsetStart);

    int getLayoutRight(Context context, int currentRight, int paddingEnd, int width, int subTitleLeft);

    int defMoreButtonMarginStart();

    void setPaddingEndDependOnEndButton(ActionMenuView menuView, int paddingRight);

    int getTitleRight(ActionMenuView menuView, int paddingEnd);

    int getMenuViewTitleLeft(ActionMenuView menuView, int paddingStart);

    int getSubtitleLeft(ActionMenuView menuView, int paddingStart);

    int getSubTitleRight(ActionMenuView menuView, int paddingEnd);

    void setSubTitleTextSize(TextView mSubtitleTextView);
}
