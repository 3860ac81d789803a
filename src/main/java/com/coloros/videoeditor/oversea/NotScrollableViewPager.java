/*
 * A ViewPager whose swipe paging is off by default: touch events reach the pager's own handling
 * only after setScrollable(true). canScrollHorizontally returns false whatever the flag, so
 * anything that asks sees it as unable to scroll either way.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NotScrollableViewPager extends ViewPager {
    private boolean scrollable = false;

    public NotScrollableViewPager(Context context) {
        super(context);
    }

    public NotScrollableViewPager(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean isCan) {
        scrollable = isCan;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, super is not called, so the pager never intercepts and child
        // views keep the touch.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
