/*
 * Keeps one child view per page, each a small oval whose background colour shows whether it is the
 * current page. setDotsCount rebuilds all children and clamps the current position, and
 * onPageSelected moves that position. Both end in updateDots, which repaints every dot from
 * currentPosition. Taps are forwarded with the tapped dot's index.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots; the dot of the current page is highlighted. It follows a pager through the
 * onPage* calls and reports taps on a dot.
 */
public class NearPageIndicator extends LinearLayout {

    public interface OnIndicatorDotClickListener {
        void onClick(int position);
    }

    private static final int DOT_COLOR = 0x4D000000;
    private static final int DOT_SELECTED_COLOR = 0xFF2AA876;

    private int dotsCount;
    private int currentPosition;
    private OnIndicatorDotClickListener onDotClickListener;

    public NearPageIndicator(Context context) {
        this(context, null);
    }

    public NearPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnDotClickListener(OnIndicatorDotClickListener listener) {
        this.onDotClickListener = listener;
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void setDotsCount(int count) {
        // Negative counts are clamped to 0, which leaves the row empty.
        dotsCount = Math.max(0, count);
        // All old dots and their click handlers are dropped, so every call rebuilds from scratch.
        removeAllViews();
        // dp() truncates to whole pixels: at density 2.625, 6dp is 15.75 and becomes 15. With 3dp
        // margins on each side, every dot takes 12dp across, so 5 dots span 60dp.
        int size = dp(6);
        int margin = dp(3);
        for (int i = 0; i < dotsCount; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            // A per-dot copy of the index for the lambda. The listener field itself is read at tap
            // time, so a listener set later still works.
            final int position = i;
            dot.setOnClickListener(v -> {
                if (onDotClickListener != null) {
                    onDotClickListener.onClick(position);
                }
            });
            addView(dot, lp);
        }
        // A position past the new end falls back to the first dot.
        if (currentPosition >= dotsCount) {
            currentPosition = 0;
        }
        updateDots();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Not range-checked: a position outside 0..dotsCount-1 leaves every dot in the unselected
        // colour.
        currentPosition = position;
        updateDots();
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            // A fresh drawable per dot, so no two dots share one background.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == currentPosition ? DOT_SELECTED_COLOR : DOT_COLOR);
            getChildAt(i).setBackground(shape);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
