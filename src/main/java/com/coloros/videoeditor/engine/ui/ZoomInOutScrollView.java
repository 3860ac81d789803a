/*
 * Gives a vertical scroll view an on/off switch for touch scrolling and a callback when a drag
 * starts. On touch down, up or cancel the drag flag is cleared. The first move event after that
 * calls onScrollStart once and sets the flag, so later moves of the same drag stay silent. While
 * scrolling is disabled, touches are neither intercepted nor handled here.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Enable thumbnail scaling time line to scroll vertically
 */

public class ZoomInOutScrollView extends ScrollView {
    private boolean scrollEnabled = true;


    private float downX;

    private float downY;

    private boolean touchMoved = false;

    /**
     * Only onScrollStart is called on this listener here; scroll positions are not forwarded.
     */
    private OnScrollingListener scrollingListener;

    public ZoomInOutScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

    }

    public void setOnScrollingListener(OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                touchMoved = false;
                break;
        }
        // Returning false while disabled keeps children receiving the gesture instead of this view
        // taking it over.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Fires only on the first move after a down, because down resets touchMoved.
            if (!touchMoved && scrollingListener != null) {
                scrollingListener.onScrollStart();
            }
            touchMoved = true;
        }
        return super.onTouchEvent(event);
    }

    /** While disabled, touches do not scroll this view. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }
}
