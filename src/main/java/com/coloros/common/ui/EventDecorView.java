/*
 * Relative layout that hands every touch event reaching it to one registered listener before
 * normal dispatch to its children.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EventDecorView extends RelativeLayout {
    private TouchEventListener touchListener;

    public EventDecorView(Context context) {
        this(context, null);
    }

    public EventDecorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDecorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes, because the return value still comes from normal dispatch.
        if (touchListener != null) {
            touchListener.dispatchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setEventListener(TouchEventListener listener) {
        touchListener = listener;
    }

    public interface TouchEventListener {
        void dispatchEvent(MotionEvent event);
    }
}
