/*
 * A LinearLayoutManager that lays out children in the normal way but never lets an
 * IndexOutOfBoundsException from a layout pass reach the caller.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;

/**
 * 捕获布局子view时抛出的IndexOutOfBoundsException
 */
public class WrapperLinearLayoutManager extends LinearLayoutManager {

    public WrapperLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapperLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Debugger.logError("WrapperLinearLayoutManager", "onLayoutChildren, error : "+ e.getMessage());
        }
    }
}
