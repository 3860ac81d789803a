/*
 * ViewPager whose swiping can be switched off with setScroll; when off, it neither intercepts nor
 * handles touches, leaving them to its children.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWithScrollSwitch extends ViewPager {
    private boolean scrollEnabled = true;

    public ViewPagerWithScrollSwitch(Context context) {
        super(context);
    }

    public ViewPagerWithScrollSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollEnabled) {
            return super.onTouchEvent(e);
        }
        // Only touch paging stops; pages can still be changed in code.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }
}
