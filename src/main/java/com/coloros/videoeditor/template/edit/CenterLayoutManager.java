/*
 * Makes a horizontal RecyclerView layout whose smooth scrolls stop with the target item centred in
 * the list, not just brought into view. smoothScrollToPosition passes each request to an inner
 * LinearSmoothScroller, which overrides how far to move so that the centres line up, and which
 * also slows the scroll.
 */
package com.coloros.videoeditor.template.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使item position水平居中
 */
public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Holds the most recent scroller; the constructors fill it and each smoothScrollToPosition
     * call replaces it.
     */
    private CenterSmoothScroll smoothScroller;

    public CenterLayoutManager(Context context) {
        super(context);
        setOrientation(RecyclerView.HORIZONTAL);
        smoothScroller = new CenterSmoothScroll(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(RecyclerView.HORIZONTAL);
        smoothScroller = new CenterSmoothScroll(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call creates a new scroller instance, targets it and starts it.
        smoothScroller = new CenterSmoothScroll(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class CenterSmoothScroll extends LinearSmoothScroller {

        public CenterSmoothScroll(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns box centre minus view centre. For example, a box of 0..1080 and a view of
            // 900..1100 give 540 - 1000 = -460, moving the item 460 px toward the start.
            // snapPreference is ignored and integer division truncates odd widths.
            return boxStart + (boxEnd - boxStart) / 2
                    - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: 100 ms per inch, four times slower than
            // LinearSmoothScroller's usual 25. At 480 dpi that is about 0.21 ms per pixel.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
