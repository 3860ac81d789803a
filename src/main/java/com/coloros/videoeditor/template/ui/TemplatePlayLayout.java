/*
 * A RelativeLayout that remembers the screen (raw) coordinates of the last touch event delivered
 * to its own onTouchEvent, and exposes them through getters.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 模板播放布局
 */
public class TemplatePlayLayout extends RelativeLayout {
    private float rawX;
    private float rawY;

    public TemplatePlayLayout(Context context) {
        super(context);
    }

    public TemplatePlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplatePlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemplatePlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events that reach this layout's onTouchEvent update these; both stay 0 until the
        // first such event, and super still handles every event.
        rawX = event.getRawX();
        rawY = event.getRawY();
        return super.onTouchEvent(event);
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }
}
