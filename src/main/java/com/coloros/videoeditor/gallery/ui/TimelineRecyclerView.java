/*
 * A grid list in which a sideways drag starts a slide selection across items, reporting the
 * affected adapter range to an OnSlideSelectListener. onInterceptTouchEvent decides when a drag
 * becomes a slide and records the anchor item. Later moves go through handleSlideMove, which maps
 * the finger to an item and scrolls the list itself when the finger passes the top or bottom of
 * the visible area. While such a scroll runs, onScrolled keeps extending the range. endSlide
 * resets the touch state on up or cancel, and stopSlideAndLock can swallow the rest of a gesture.
 */
package com.coloros.videoeditor.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;

public class TimelineRecyclerView extends RecyclerView {
    private static final String TAG = "TimelineRecyclerView";

    /**
     * -1 means no start point has been recorded for the current gesture.
     */
    private float touchStartX = -1;
    private float touchStartY = -1;
    /**
     * 是否处于滑动选择的模式
     */
    private boolean slideActive = false;
    /**
     * 是否锁定
     */
    private boolean slideLocked = false;
    /**
     * Minimum sideways travel before a drag can become a slide, taken from the platform's scaled
     * touch slop.
     */
    private int touchSlop = 0;
    /**
     * 滑动操作的起点
     */
    private int slideAnchor = -1;
    /**
     * Called without a null check once a slide starts, so it has to be set before any slide
     * gesture.
     */
    private OnSlideSelectListener slideListener = null;
    private ScrollBySpeedGridLayoutManager gridLayoutManager = null;
    /**
     * True when the slide started on an item whose middle lay inside the visible area. It selects
     * per-update reporting through onSlideSelected and allows scrolling past the bottom edge.
     */
    private boolean reverseSlide;
    private int selectedChildHeight;
    /**
     * 日期文本视图的高度
     */
    private int dateTextHeight;
    /**
     * 不可见高度
     */
    private int invisibleHeight = 0;
    private boolean edgeScrolling = false;
    /**
     * Pixels scrolled downward since onScrolled last updated the range; cleared when the finger is
     * back inside the visible area.
     */
    private int scrollAccumulator;
    private boolean previewPage = false;

    public TimelineRecyclerView(Context context) {
        this(context, null);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dateTextHeight = context.getResources().getDimensionPixelOffset(R.dimen.timeline_date_text_view_height);
    }

    public void setPreviewPage(boolean previewPage) {
        this.previewPage = previewPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Preview mode intercepts every event, so the children never see touches.
        if (previewPage) {
            Debugger.logDebug(TAG, "onInterceptTouchEvent is in PreviewPage, action:" + e.getAction());
            return true;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = e.getX();
                touchStartY = e.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An up inside the date header strip while no slide is running is intercepted, so
                // the children do not receive the tap.
                if (!slideActive && e.getY() < dateTextHeight) {
                    return true;
                }
                break;
            }
            // 滑动选中的可能性只存在于 ACTION_MOVE 事件中
            case MotionEvent.ACTION_MOVE: {
                // A move with no recorded down, for example after endSlide reset the start point,
                // records the start here and is not intercepted.
                if (touchStartX < 0 || touchStartY < 0) {
                    touchStartX = e.getX();
                    touchStartY = e.getY();
                    return false;
                }
                if (slideLocked) {
                    return true;
                }
                if (!slideActive) {
                    float curX = e.getX();
                    float curY = e.getY();
                    float xDiff = Math.abs(touchStartX - curX);
                    float yDiff = Math.abs(touchStartY - curY);
                    // A drag becomes a slide only when it travels more than the touch slop
                    // sideways and further sideways than vertically. Vertical drags are left to
                    // normal scrolling.
                    if (xDiff > touchSlop &&
                            xDiff > yDiff) {
                        View startView = findChildViewUnder(touchStartX, touchStartY);
                        if (startView == null) {
                            return false;
                        }
                        selectedChildHeight = startView.getHeight();
                        slideActive = true;

                        slideAnchor = getChildAdapterPosition(startView);
                        // Take a visible height of 1000 and a 200px item whose bottom is at 1050:
                        // 1050 - 100 = 950 is not below 1000, so reverseSlide is true and the
                        // anchor item is reported as selected at once.
                        reverseSlide = !isViewBelowThreshold(startView);
                        if (reverseSlide) {
                            slideListener.onSlideSelected(slideAnchor, slideAnchor);
                        }
                        // Returning true intercepts the gesture, so the following moves reach
                        // onTouchEvent.
                        return true;
                    }
                } else {
                    handleSlideMove(e);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                endSlide();
                break;
            }
            default:
                // 不做处理
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 判断view的底部是否超过可见范围
     */
    private boolean isViewBelowThreshold(View view) {
        // Compares the view's vertical middle, using the stored child height, with the bottom of
        // the visible area.
        return view.getBottom() - selectedChildHeight / 2 > getVisibleHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (previewPage) {
            Debugger.logDebug(TAG, "aabbcc.onTouchEvent is in PreviewPage, action:" + ev.getAction());
            return true;
        }

        // With no children there is nothing to map a touch to, so the event is consumed and
        // ignored.
        View firstChild = getChildAt(0);
        View lastChild = getChildAt(getChildCount() - 1);
        if (firstChild == null || lastChild == null) {
            Debugger.logError(TAG, "first or last child  is null");
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (slideActive) {
                    handleSlideMove(ev);
                    return true;
                } else if (slideLocked) {
                    return true;
                } else {
                    return super.onTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                endSlide();
                // An edge scroll started during the slide may still be running; it is stopped when
                // the finger lifts.
                if (gridLayoutManager.isSmoothScrolling()) {
                    stopScroll();
                }
                return super.onTouchEvent(ev);
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setOnSlideSelectListener(OnSlideSelectListener listener) {
        slideListener = listener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (!(layout instanceof GridLayoutManager)) {
            throw new RuntimeException("set wrong type layout manager");
        }
        super.setLayoutManager(layout);
        // Kept for edge scrolling and for onScrolled, which need its speed setter and item
        // lookups.
        gridLayoutManager = (ScrollBySpeedGridLayoutManager) layout;
    }

    /**
     * 判断y是否超过view的中心点
     *
     * @param view  需要判断的视图
     * @param y 用于判断的位置
     * @return 位置未过中心点时false，否则true
     */
    private boolean isMidpointPassed(View view, float y) {
        // True when y lies below the view's middle. For a view at y 100 with height 200, a y of
        // 201 gives 2 * 101 = 202, which is greater than 200.
        return 2 * (y - view.getY()) > view.getHeight();
    }

    /**
     * 处理视图滑动行为
     */
    private void handleSlideMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int visibleHeight = getVisibleHeight();

        // Above the top edge the list scrolls toward item 0, at a speed that grows with the
        // finger's distance above the edge relative to the view's top offset. The finger is then
        // treated as being at y 0, so the top row still extends the range.
        if (y < 0) {
            // 越过上边界，触发上滑事件
            float speed = -y / getTop();
            gridLayoutManager.setScrollSpeed(speed);
            // The smooth scroll starts once per visit to the edge; later moves only update the
            // stored speed.
            if (!edgeScrolling) {
                smoothScrollToPosition(0);
                edgeScrolling = true;
            }
            // 越过上边界后，将y限定在上边界
            y = 0;
        } else if (y > visibleHeight && reverseSlide && slideActive) {
            // 越过下边界，触发下滑事件
            float speed = (y - visibleHeight) / invisibleHeight;
            // Below the visible area, and only in a reverse slide, the list scrolls toward the
            // last item, and the range is left to onScrolled. With a visible height of 1000, an
            // invisible height of 200 and y at 1100, the speed is 100 / 200 = 0.5.
            gridLayoutManager.setScrollSpeed(speed);
            if (!edgeScrolling) {
                smoothScrollToPosition(gridLayoutManager.getItemCount() - 1);
                edgeScrolling = true;
            }
            return;
        } else {
            // Back inside the visible area, any edge scroll is stopped so the list holds still
            // under the finger.
            if (edgeScrolling) {
                stopScroll();
                edgeScrolling = false;
            }
            // 清除累计的滚动量
            scrollAccumulator = 0;
        }

        View view = findChildViewUnder(x, y);
        if (view == null) {
            return;
        }

        int lastTargetIndex = getChildAdapterPosition(view);
        // Reports the range from the anchor to the item under the finger.
        notifySlideRange(lastTargetIndex);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only downward scrolls during a slide update the range, and only about once per half item
        // height. With 200px items, the range is recomputed on the first scroll event after at
        // least 100px have accumulated.
        if (!slideActive) {
            return;
        }
        if (dy < 0) {
            return;
        }
        int selectedChildHalfHeight = selectedChildHeight / 2;
        if (scrollAccumulator < selectedChildHalfHeight) {
            scrollAccumulator += dy;
            return;
        }
        scrollAccumulator = 0;

        int visibleHeight = getVisibleHeight();
        int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        View firstVisibleView = gridLayoutManager.findViewByPosition(firstVisiblePosition);
        if (firstVisibleView == null) {
            return;
        }
        int targetIndex;
        // If the visible bottom lies below the middle of the first fully visible item, that item
        // is the target. Otherwise the item half a row above it, near the right edge, is used.
        if (isMidpointPassed(firstVisibleView, visibleHeight)) {
            targetIndex = firstVisiblePosition;
        } else {
            View targetView = findChildViewUnder(getRight() - selectedChildHalfHeight,
                    firstVisibleView.getY() - selectedChildHalfHeight);
            if (targetView == null) {
                return;
            }
            targetIndex = getChildAdapterPosition(targetView);
        }
        notifySlideRange(targetIndex);
    }

    /**
     * 通知滑动影响的区间
     */
    private void notifySlideRange(int targetIndex) {
        int start = slideAnchor;
        int end = targetIndex;
        // Orders the pair so that start never exceeds end: an anchor of 5 and a target of 3 report
        // 3 to 5.
        if (start > end) {
            start = targetIndex;
            end = slideAnchor;
        }
        if (reverseSlide) {
            slideListener.onSlideSelected(start, end);
        } else {
            // In a forward slide, a range where start equals end is not reported.
            if (end - start == 0) {
                return;
            }
            slideListener.onSlideRangeChanged(start, end);
        }
    }

    /**
     * 停止
     *
     * @return 是否之前是处于滑动选择中的
     */
    private boolean endSlide() {
        boolean previousActivityStatus = false;
        // onSlideEnd fires only if a slide was running, but the touch state below is reset either
        // way, including the lock.
        if (slideActive) {
            slideListener.onSlideEnd();
            previousActivityStatus = true;
        }
        touchStartX = -1;
        touchStartY = -1;
        slideAnchor = -1;
        slideActive = false;
        slideLocked = false;
        return previousActivityStatus;
    }

    public interface OnSlideSelectListener {
        /**
         * 成功一次拖动选中
         *
         * @param start 下标,包含
         * @param end   下标，包含
         */
        void onSlideSelected(int start, int end);

        void onSlideRangeChanged(int start, int end);

        /**
         * 拖动事件结束
         */
        void onSlideEnd();
    }

    /**
     * 不允许继续触发滑动操作
     */
    public void stopSlideAndLock() {
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the current event dispatch. The lock is set only if a
                // slide was active; it makes the rest of the gesture's moves be swallowed until
                // the next up or cancel calls endSlide.
                if (endSlide()) {
                    slideLocked = true;
                }
            }
        });
    }

    /**
     * 设置布局中不可见高度
     */
    public void setInvisibleHeight(int height) {
        invisibleHeight = height;
    }

    private int getVisibleHeight() {
        int visibleHeight = getHeight() - invisibleHeight;
        // Clamped at 0. A height of 1600 with 200 invisible gives 1400, and an invisible height
        // larger than the view's height gives 0.
        return visibleHeight <= 0 ? 0 : visibleHeight;
    }

    public void resetSlide() {
        stopSlideAndLock();
        // Queued after the runnable from stopSlideAndLock, so the scroll stops once the slide has
        // ended.
        post(new Runnable() {
            @Override
            public void run() {
                stopScroll();
            }
        });
    }
}
