/*
 * Recycler view that brings a chosen item near the vertical center, and can take over all touches
 * from its items. When the item is not completely visible, centerItemAt jumps with
 * scrollToPositionWithOffset. Otherwise it starts the Scroller, and computeScroll steps it by
 * scrolling the difference between successive scroller positions kept in lastScrollY. The layout
 * manager must be a LinearLayoutManager, since it is cast without a check.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.heytap.nearx.uikit.widget.NearRecyclerView;

public class CustomRecyclerView extends NearRecyclerView {
    private Scroller scroller;
    private int targetPosition;
    private int lastScrollY = 0;
    private boolean interceptTouch = false;

    public CustomRecyclerView(Context context) {
        super(context);
        initScroller(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }


    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (null != scroller) {
            if (scroller.computeScrollOffset()) {
                // The scroller y and the content move in opposite directions. For example, a
                // target 370 px up with a first step from 800 to 750 calls scrollBy(50), moving
                // the item up by 50.
                scrollBy(0, lastScrollY - scroller.getCurrY());
                lastScrollY = scroller.getCurrY();
                // Invalidating keeps computeScroll running each frame until the scroller finishes.
                postInvalidate();
            }
        }
    }

    public void centerItemAt(int position) {
        int viewHeight = getHeight();
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstPos || position > lastPos) {
            // An item outside the completely visible range is jumped so its top sits 150 px above
            // the view's midline.
            layoutManager.scrollToPositionWithOffset(position, viewHeight / 2 - 150);
        } else {
            // Clamped to the adapter range; the child index below is counted from the first
            // attached child.
            targetPosition = Math.max(0, Math.min(getLayoutManager().getItemCount() - 1, position));
            // getChildAt counts only attached children, so the index is taken relative to the
            // first visible position.
            View itemView = getChildAt(targetPosition - layoutManager.findFirstVisibleItemPosition());
            if (itemView == null) {
                return;
            }
            int itemTop = itemView.getTop();
            int itemBottom = itemView.getBottom();
            int viewCenter = viewHeight / 2;
            int itemHeight = itemView.getHeight();
            int itemTopNeedsToBe = viewCenter - itemHeight / 2;
            int itemBottomNeedsToBe = viewCenter + itemHeight / 2;
            // The target lands 70 px above exact center. For example, with view height 1000 and
            // item height 200 the top should be at 400; an item at 600 scrolls by -270 over 600 ms
            // and ends at 330.
            if (itemTop > itemTopNeedsToBe) {
                lastScrollY = itemTop;
                scroller.startScroll(0, itemTop, 0, itemTopNeedsToBe - itemTop - 70, 600);
                postInvalidate();
            } else {
                // An item above center is moved down so its bottom lands 70 px above its centered
                // position. For example, a bottom at 300 with a target of 600 scrolls by 230.
                if (itemBottom < itemBottomNeedsToBe) {
                    lastScrollY = itemBottom;
                    scroller.startScroll(0, itemBottom, 0, itemBottomNeedsToBe - itemBottom - 70, 600);
                    postInvalidate();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, every touch is intercepted, so item views receive none and this list handles
        // them itself.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptItemTouch(boolean intercept) {
        interceptTouch = intercept;
    }
}
