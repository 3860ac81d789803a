/*
 * Overlay for the slide guide that decides on each touch down whether the touch falls inside a
 * rectangle set by the activity. Touches outside it notify the listener and are consumed, while
 * touches inside are declined so views beneath, such as the list, receive them.
 */
package com.coloros.videoeditor.theme;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 作用：精彩模板-试看页面-引导图
 */
public class ThemePlayGuideView extends RelativeLayout {
    /**
     * Must be set before the first touch down, since isTouchInsideDispatchArea reads it; getX and
     * getY are local to this view and are compared with it directly.
     */
    private Rect dispatchArea;
    private TouchEventListener touchEventListener;

    public ThemePlayGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePlayGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchArea(Rect rect) {
        this.dispatchArea = rect;
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the touch down decides; declining it inside the area means this view gets no
        // further events of that gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean isTouchInsideDispatchArea = isTouchInsideDispatchArea(ev);
                if (touchEventListener != null && !isTouchInsideDispatchArea) {
                    touchEventListener.onOutsideTouch();
                }
                //触摸在滑动区域之外时消费事件，在滑动区域之内不消费
                return !isTouchInsideDispatchArea;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    private boolean isTouchInsideDispatchArea(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        return dispatchArea.contains(x, y);
    }

    public interface TouchEventListener {
        void onOutsideTouch();
    }
}
