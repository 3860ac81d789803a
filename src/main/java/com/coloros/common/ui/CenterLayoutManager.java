/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the list, at a
 * speed set per instance. Each smoothScrollToPosition call builds a fresh scroller that carries
 * speedPerDpi.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds to scroll one inch of content; larger values scroll more slowly.
     */
    private float speedPerDpi = 25f;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CenterLayoutManager(final Context context, final int orientation, boolean reverseLayout, float speedPerDpi) {
        super(context, orientation, reverseLayout);
        this.speedPerDpi = speedPerDpi;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext(), speedPerDpi);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        private float speedPerDpi = 25f;

        CenterSmoothScroller(Context context, float speedPerDpi) {
            super(context);
            this.speedPerDpi = speedPerDpi;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // LinearSmoothScroller expects milliseconds per pixel; e.g. 25 at 400 dpi gives
            // 0.0625.
            return speedPerDpi / (float) displayMetrics.densityDpi;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Distance from the view's centre to the box's centre, so the item ends centred
            // whatever snapPreference says; e.g. box 0 to 1000 and view 700 to 900 give 500 - 800
            // = -300.
            return ((boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2));
        }
    }
}
