/*
 * Fades in and resizes a divider line inside the child view as a nested-scrolling target moves on
 * screen. The first onStartNestedScroll records the child's screen Y as a baseline, finds the
 * divider by id and derives two Y windows from dimension offsets. It then installs a scroll
 * listener on the target, so updateDivider runs on every scroll change. updateDivider measures the
 * screen Y of the target's first visible child and turns how far it has risen into an alpha and a
 * width. All of this state is set by onStartNestedScroll, so updateDivider depends on that call
 * having run first.
 */
package com.heytap.nearx.uikit.widget.statement;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.heytap.nearx.uikit.R;

/**
 * Adjusts the alpha and the width of the divider line while the scrolling target moves.
 */
public class NearStatementBehavior extends CoordinatorLayout.Behavior {
    /**
     * Laid-out width of the divider, captured at the first nested scroll; the divider returns to
     * this width when the width ratio reaches 1.
     */
    public int dividerWidth;

    private View dependentView;
    private View visibleChild;
    private View dividerView;
    private int[] location = new int[2];

    private int initialY;
    private int currentY;

    private int widthStartY;
    private int widthEndY;
    private int widthChangeOffset;
    private int alphaStartY;
    private int alphaRangeOffset;
    /**
     * Twice the horizontal margin dimension, so it covers both sides; at a width ratio of 0 the
     * divider is this much narrower than dividerWidth.
     */
    private int dividerMarginHorizontal;
    private Resources resources;

    private float alpha;
    private float widthRatio;

    private int offset;
    private int delta;

    private ViewGroup.LayoutParams dividerLayoutParams;

    /**
     * Skips loadDimensions, so the dimension fields keep 0 and resources stays null.
     */
    public NearStatementBehavior() {
    }

    public NearStatementBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        resources = context.getResources();
        dividerMarginHorizontal = resources.getDimensionPixelOffset(R.dimen.NXpreference_divider_margin_horizontal) * 2;
        alphaRangeOffset = resources.getDimensionPixelOffset(R.dimen.NXpreference_line_alpha_range_change_offset);
        widthChangeOffset = resources.getDimensionPixelOffset(R.dimen.NXpreference_divider_width_change_offset);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View child, View directTargetChild, View target,
                                       int nestedScrollAxes, int type) {

        // An initialY of 0 or less means no baseline yet, so this setup repeats until the child
        // reports a positive screen Y. Example: initialY 500 and alphaRangeOffset 100 give
        // alphaStartY 400.
        if (initialY <= 0) {
            child.getLocationOnScreen(location);
            initialY = location[1];
            dependentView = target;
            dividerView = child.findViewById(R.id.divider_line);
            dividerWidth = dividerView.getWidth();
            dividerLayoutParams = dividerView.getLayoutParams();
            alphaStartY = initialY - alphaRangeOffset;
            widthEndY = initialY - resources.getDimensionPixelOffset(R.dimen.NXpreference_divider_width_start_count_offset);
            widthStartY = widthEndY - widthChangeOffset;
        }
        // View.setOnScrollChangeListener exists only from API 23, so on older releases the divider
        // is never updated. Each nested scroll start replaces the target's previous listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX,
                                           int scrollY, int oldScrollX, int oldScrollY) {
                    updateDivider();
                }
            });
        }

        // Returning false declines the nested scroll, so the CoordinatorLayout sends no further
        // nested scroll callbacks; the scroll listener does the tracking instead.
        return false;
    }

    private void updateDivider() {

        // Tracks the first VISIBLE child of the target when the target is a ViewGroup, and falls
        // back to the target itself when it is not one or has no visible child.
        visibleChild = null;

        if (dependentView instanceof ViewGroup) {
            final ViewGroup dependentParent = (ViewGroup) dependentView;

            if (dependentParent.getChildCount() > 0) {

                for (int i = 0; i < dependentParent.getChildCount(); i++) {

                    if (dependentParent.getChildAt(i).getVisibility() == View.VISIBLE) {

                        visibleChild = dependentParent.getChildAt(i);
                        break;
                    }
                }
            }
        }


        if (visibleChild == null) {
            visibleChild = dependentView;
        }


        visibleChild.getLocationOnScreen(location);
        currentY = location[1];

        // Clamps how far the tracked view has risen above initialY to 0..alphaRangeOffset. With
        // initialY 500 and alphaRangeOffset 100: currentY 450 gives 50 and alpha 0.5, currentY 380
        // gives 100 and alpha 1, and currentY 520 gives 0.
        offset = 0;

        if (currentY < alphaStartY) {
            offset = alphaRangeOffset;
        } else {
            if (currentY > initialY) {
                offset = 0;
            } else {
                offset = initialY - currentY;
            }
        }
        delta = offset;

        if (!(alpha > 1.0f)) {
            alpha = (float) Math.abs(delta) / alphaRangeOffset;
            dividerView.setAlpha(alpha);
        }

        // Same clamping for the width over widthStartY..widthEndY. Example: widthEndY 480 and
        // widthChangeOffset 60 make widthStartY 420; currentY 450 gives offset 30 and ratio 0.5,
        // so the width is dividerWidth minus half of dividerMarginHorizontal.
        if (currentY < widthStartY) {
            offset = widthChangeOffset;
        } else {
            if (currentY > widthEndY) {
                offset = 0;

            } else {
                offset = widthEndY - currentY;
            }
        }
        delta = offset;

        widthRatio = (float) Math.abs(delta) / widthChangeOffset;
        // Ratio 0 trims the full two-sided margin and ratio 1 restores dividerWidth;
        // setLayoutParams is what requests a new layout with the changed width.
        dividerLayoutParams.width = (int) (dividerWidth - (dividerMarginHorizontal * (1.0f - widthRatio)));
        dividerView.setLayoutParams(dividerLayoutParams);


    }
}
