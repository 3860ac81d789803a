/*
 * A LinearLayoutManager that lays out children like its parent, but catches an
 * IndexOutOfBoundsException thrown during layout and logs it instead of letting it escape.
 */
package com.coloros.videoeditor.template.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is logged without its stack trace and not rethrown, so that layout pass
        // ends early; other exception types still propagate to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Debugger.logError("WrapContentLinearLayoutManager",
                    "meet a IndexOutOfBoundsException in RecyclerView");
        }
    }
}
