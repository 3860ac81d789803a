/*
 * A recycler view that shows or hides a separate divider view as the list scrolls. The divider is
 * set with setHideLineView, and on every scroll change its screen position is compared with that
 * of the first visible child.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.heytap.nearx.uikit.widget.NearRecyclerView;

/**
 * 滑动时根据HideLineView的底部与第一个子view顶部的位置关系，显示或隐藏HideLineView
 */

public class HideLineRecyclerView extends NearRecyclerView {

    private View hideLineView;
    /**
     * Reusable [x, y] buffers filled by getLocationOnScreen; they are allocated by
     * initLocationArrays, which only the (Context, AttributeSet) constructor calls.
     */
    private int [] hideViewLocation;
    private int [] childViewLocation;

    public HideLineRecyclerView(Context context) {
        super(context);
    }

    public HideLineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLocationArrays();
    }

    public HideLineRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHideLineView(View hideLineView) {
        this.hideLineView = hideLineView;
    }

    private void initLocationArrays() {
        hideViewLocation = new int[2];
        childViewLocation= new int [2];
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (hideLineView != null && getChildAt(0) != null) {
            View itemChild = getChildAt(0);
            hideLineView.getLocationOnScreen(hideViewLocation);
            itemChild.getLocationOnScreen(childViewLocation);

            // Shows the line when its bottom edge is more than 2 px below the first child's top.
            // For example, with the line at y 100 and 4 px tall, a child top at 101 gives 3 and
            // shows it, while a child top at 103 gives 1 and hides it.
            if (hideViewLocation[1] + hideLineView.getMeasuredHeight() - childViewLocation[1] > 2) {
                //show
                if (!hideLineView.isShown()) {
                    hideLineView.setVisibility(View.VISIBLE);
                }
            } else {
                //hide
                if (hideLineView.isShown()) {
                    // INVISIBLE rather than GONE keeps the line's space in the layout, so hiding
                    // it does not move the views around it.
                    hideLineView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
