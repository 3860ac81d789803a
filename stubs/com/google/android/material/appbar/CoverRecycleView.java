// Stands in for material's com.google.android.material.appbar.CoverRecycleView, which no served
// material (1.2.1) holds: a RecyclerView under a collapsing app bar that hands its flings to the
// app bar while the bar is not fully expanded, so that a fling keeps collapsing or expanding it.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CoverRecycleView extends RecyclerView {
    private boolean handleFling;

    public CoverRecycleView(Context context) {
        super(context);
    }

    public CoverRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True while the app bar above is not fully expanded: flings go to it first. */
    public void setHandleFling(boolean handleFling) {
        this.handleFling = handleFling;
    }

    public boolean isHandleFling() {
        return handleFling;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (handleFling && isNestedScrollingEnabled()) {
            startNestedScroll(SCROLL_AXIS_VERTICAL);
            boolean consumed = dispatchNestedPreFling(velocityX, velocityY);
            if (!consumed) {
                dispatchNestedFling(velocityX, velocityY, canScrollVertically(velocityY > 0 ? 1 : -1));
            }
        }
        return super.fling(velocityX, velocityY);
    }
}
