/*
 * Lets children marked draggable be moved by finger inside this layout. On release it snaps them
 * to the start or end edge, keeping their vertical position. ViewDragHelper drives the gesture:
 * intercepted touches are fed to it, and the callback picks which child may be captured. The
 * callback also clamps each move to padding plus the child's DragLayoutParams insets. On release
 * the new place is written into the child's margins, so it lasts through later layouts.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;

public class DragViewLayout extends RelativeLayout {
    private ViewDragHelper dragHelper;
    private TouchEventListener eventListener;

    public DragViewLayout(Context context) {
        this(context, null);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0F, new DragViewLayoutHelper());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (eventListener != null) {
            // The listener sees each event before the helper decides whether to take the gesture
            // from the children.
            eventListener.dispatchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consuming keeps the rest of the gesture coming here, so the helper can track the
        // whole drag.
        return true;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DragLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts foreign params so every child ends up with DragLayoutParams. RelativeLayout
        // rules and margins are kept where the source type carries them.
        if (p instanceof LayoutParams) {
            return new DragLayoutParams((LayoutParams) p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new DragLayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new DragLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new DragLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes the framework convert them through generateLayoutParams when
        // a child is added.
        return p instanceof DragLayoutParams;
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public static class DragLayoutParams extends LayoutParams {
        public boolean enableDrag = false;
        public int dragStart = 0;
        public int dragEnd = 0;
        public int dragTop = 0;
        public int dragBottom = 0;

        /**
         * Only this constructor reads the drag attributes. The others leave enableDrag false and
         * all insets 0.
         */
        public DragLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readStyledAttributes(context, attrs);
        }

        public DragLayoutParams(int w, int h) {
            super(w, h);
        }

        public DragLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public DragLayoutParams(ViewGroup.MarginLayoutParams lp) {
            super(lp);
        }

        public DragLayoutParams(LayoutParams lp) {
            super(lp);
        }

        private void readStyledAttributes(Context context, AttributeSet attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragViewLayout_DragLayoutParams);
            enableDrag = array.getBoolean(R.styleable.DragViewLayout_DragLayoutParams_layout_enableDrag, false);
            dragStart = array.getDimensionPixelSize(R.styleable.DragViewLayout_DragLayoutParams_layout_drag_start, 0);
            dragEnd = array.getDimensionPixelSize(R.styleable.DragViewLayout_DragLayoutParams_layout_drag_end, 0);
            dragTop = array.getDimensionPixelSize(R.styleable.DragViewLayout_DragLayoutParams_layout_drag_top, 0);
            dragBottom = array.getDimensionPixelSize(R.styleable.DragViewLayout_DragLayoutParams_layout_drag_bottom, 0);
            array.recycle();
        }
    }

    public void setEventListener(TouchEventListener listener) {
        this.eventListener = listener;
    }

    public interface TouchEventListener {
        void dispatchEvent(MotionEvent event);
    }

    public class DragViewLayoutHelper extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only visible children whose params set enableDrag can be picked up.
            return view.getLayoutParams() != null && view.getLayoutParams() instanceof DragLayoutParams
                    && ((DragLayoutParams) view.getLayoutParams()).enableDrag && view.getVisibility() == View.VISIBLE;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int startInset;
            int endInset;
            int childWidth = child.getWidth();
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params instanceof DragLayoutParams) {
                startInset = ((DragLayoutParams) params).dragStart;
                endInset = ((DragLayoutParams) params).dragEnd;
            } else {
                startInset = 0;
                endInset = 0;
            }
            // The left edge is held between padding plus dragStart and the far edge minus padding
            // and dragEnd. Width 1080, child 200, no padding and insets 20/20 give 20..860. If the
            // bounds cross, Math.min makes rightBound win.
            int leftBound = getPaddingStart() + startInset;
            int rightBound = getWidth() - childWidth - getPaddingRight() - endInset;
            return Math.min(Math.max(leftBound, left), rightBound);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int childHeight = child.getHeight();
            int topInset;
            int bottomInset;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params instanceof DragLayoutParams) {
                topInset = ((DragLayoutParams) params).dragTop;
                bottomInset = ((DragLayoutParams) params).dragBottom;
            } else {
                bottomInset = 0;
                topInset = 0;
            }
            // The same clamp applies vertically. Height 1920, child 200, no padding, dragTop 100
            // and dragBottom 50 allow tops of 100..1670.
            int topBound = getPaddingTop() + topInset;
            int bottomBound = getHeight() - childHeight - getPaddingBottom() - bottomInset;
            return Math.min(Math.max(topBound, top), bottomBound);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range tells the helper this axis is draggable. It equals the free space
            // beside the child.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            Rect visibleRect = new Rect();
            releasedChild.getGlobalVisibleRect(visibleRect);
            int top = releasedChild.getTop();
            final int left = releasedChild.getLeft();

            int start;
            // start is the child's distance from the start edge, taken from its on-screen visible
            // rectangle. In right-to-left layouts it is measured from the right.
            if (ScreenUtils.isLayoutRtl(getContext())) {
                start = getWidth() - visibleRect.right;
            } else {
                start = visibleRect.left;
            }
            final int snappedStart;
            // Compares the child's middle with the layout's middle. With width 1080 and a 200 px
            // child, start 300 gives 400 < 540 and snaps to the start. Start 500 gives 600 and
            // snaps to the end.
            if (start + releasedChild.getWidth() / 2 < getWidth() / 2) {
                snappedStart = 0;
            } else { //view在右边，margin靠右边
                // This is the room between both paddings minus the child's width, for example 880
                // with no padding.
                snappedStart = getWidth() - getPaddingStart() - getPaddingEnd() - releasedChild.getWidth();
            }
            Debugger.logDebug("DragViewLayout","onViewReleased,view left " + snappedStart + ",currentTop :" + top + ",start:" + start);

            ViewGroup.LayoutParams oldParams = releasedChild.getLayoutParams();
            if (oldParams != null) {
                LayoutParams params = (LayoutParams) oldParams;
                params.setMarginStart(snappedStart);
                // The dragged top, less padding, goes into topMargin so the layout pass keeps the
                // vertical position.
                params.topMargin = top - getPaddingTop();
            }
            // The helper only offset the child, so this layout pass applies the new margins and
            // makes the position stick.
            requestLayout();
        }
    }
}
