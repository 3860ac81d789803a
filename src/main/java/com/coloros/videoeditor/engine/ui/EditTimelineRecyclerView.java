/*
 * Turns the RecyclerView into a passive strip. Both touch hooks return false, so it never claims
 * or consumes a gesture and touches pass to the views around it, while scrollBy calls from the
 * timeline still move it.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list of the timeline editor (covers, transitions) that the timeline scrolls in step
 * by scrollBy; it takes no scrolling touches of its own.
 */
public class EditTimelineRecyclerView extends RecyclerView {
    public EditTimelineRecyclerView(Context context) {
        super(context);
    }

    public EditTimelineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTimelineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
