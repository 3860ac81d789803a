/*
 * A RecyclerView that asks its parent not to intercept touch events for the length of each
 * gesture, so an enclosing container cannot take over the gesture.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MusicClassifyRecyclerView extends RecyclerView {

    public MusicClassifyRecyclerView(Context context) {
        super(context);
    }

    public MusicClassifyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicClassifyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The lock is set on the first down and released on up or cancel. Secondary-pointer
        // actions leave it unchanged, because getAction is compared without masking.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

}
