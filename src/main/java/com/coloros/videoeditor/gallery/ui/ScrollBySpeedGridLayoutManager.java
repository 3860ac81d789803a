/*
 * A grid layout manager whose smooth scrolls run at a rate set through setScrollSpeed. It also
 * turns off predictive item animations.
 */
package com.coloros.videoeditor.gallery.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollBySpeedGridLayoutManager extends GridLayoutManager {
    private float scrollSpeed;

    public ScrollBySpeedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * 设置滚动速度
     */
    public void setScrollSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel, so a larger scrollSpeed scrolls faster. At 480
                // dpi, a speed of 0 gives 600 / 1 / 480 = 1.25 ms per pixel, and a speed of 3
                // gives 0.3125.
                return 600f / (scrollSpeed + 1) / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
