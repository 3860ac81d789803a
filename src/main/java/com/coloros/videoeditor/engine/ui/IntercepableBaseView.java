/*
 * Abstract View whose shouldIntercept answer is simply the clickDoNothing flag. The flag starts
 * false, so shouldIntercept returns false until setClickDoNothing(true) is called. Nothing in this
 * class acts on the answer; whoever calls shouldIntercept decides what interception means.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拦截事件的View
 */
public abstract class IntercepableBaseView extends View {
    /**
     * Defaults to false, so by default events are not intercepted.
     */
    private boolean clickDoNothing = false;

    public IntercepableBaseView(Context context) {
        super(context);
    }

    public IntercepableBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntercepableBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IntercepableBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setClickDoNothing(boolean clickDoNothing) {
        this.clickDoNothing = clickDoNothing;
    }

    // 是否拦截事件
    public boolean shouldIntercept(MotionEvent ev) {
        boolean shouldIntercept;
        shouldIntercept = clickDoNothing;
        return shouldIntercept;
    }
}
