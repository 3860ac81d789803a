/*
 * Wraps a horizontal scroll view so a listener hears each scroll position together with whether
 * the scroll came from the user's finger or from code, and which way it went. Touch handling keeps
 * two flags per gesture. userInitiated is cleared by scrollToX and smoothScrollToX and set again
 * by touch events, and every scroll-change callback reads it. touchMoved makes onScrollStart fire
 * once, on the first move of a drag. setScrollEnabled(false) stops both intercepting and handling
 * touches.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView for auto scrolling
 */

public class ZoomInOutHorizontalScrollView extends HorizontalScrollView {
    private boolean scrollEnabled = true;

    private float downX;

    private float downY;

    private boolean touchMoved = false;

    private int lastScrollX;

    /**
     * Stays false after a programmatic scroll, including every frame of a smooth scroll, until the
     * next touch down, up, cancel or move sets it back to true.
     */
    private boolean userInitiated = true;

    private OnScrollingListener scrollingListener;

    public ZoomInOutHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    public void setOnScrollingListener(OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;

        // Forwarding is installed only here, so no scroll changes are reported before a listener
        // is set. The last argument is true when the view moved toward smaller x: old 300 and new
        // 280 give -20, so true; an unchanged x gives false.
        setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                if (ZoomInOutHorizontalScrollView.this.scrollingListener != null) {
                    ZoomInOutHorizontalScrollView.this.scrollingListener
                            .onScrollTo(scrollX, userInitiated, scrollX - oldScrollX < 0);
                }
                lastScrollX = scrollX;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Gesture start and end clear touchMoved, so the next drag reports onScrollStart again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchMoved = false;
                userInitiated = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                touchMoved = false;
                userInitiated = true;
                break;
        }
        // While disabled this never intercepts, so children keep the touch stream and no drag is
        // taken over for scrolling.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // touchMoved was cleared on down, so only the first move of a gesture calls
            // onScrollStart.
            if (!touchMoved && scrollingListener != null) {
                scrollingListener.onScrollStart();
            }
            touchMoved = true;
            userInitiated = true;
        }
        return super.onTouchEvent(event);
    }

    public void smoothScrollToX(int x) {
        // Set before scrolling so the scroll-change callbacks this call causes report the scroll
        // as not user-initiated.
        userInitiated = false;
        smoothScrollTo(x, 0);
    }

    public void scrollToX(int x) {
        userInitiated = false;
        scrollTo(x, 0);
    }

    /** While disabled, touches do not scroll this view. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }
}
