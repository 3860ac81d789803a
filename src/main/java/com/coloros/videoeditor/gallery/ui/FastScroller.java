/*
 * Draws a draggable thumb over a RecyclerView, turns thumb drags into scrollBy calls and, as an
 * item decoration, pads every item. List scrolls and view tree scroll changes run
 * updateScrollPosition, which maps the pixel scroll offset onto thumbPosition and moves the
 * IDLE/SETTLING/DRAGGING state machine. setScrollState drives one ValueAnimator whose 0..1 value
 * is the thumb alpha, plus delayed hide runnables. As an item touch listener it claims gestures
 * that start on the thumb, toggles the TimelineAdapter's placeholder mode during a drag and
 * refreshes the adapter when the drag ends. release removes every listener the constructor
 * registered.
 */
package com.coloros.videoeditor.gallery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;

/**
 * Fast scroller for a RecyclerView.
 */

public class FastScroller extends RecyclerView.ItemDecoration implements
        ViewTreeObserver.OnScrollChangedListener, RecyclerView.OnItemTouchListener {
    private static final String TAG = "FastScroller";
    /**
     * Drawable states swapped in when a drag starts and when it ends, giving the thumb its pressed
     * look.
     */
    private static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = new int[]{};
    /**
     * Padding for all four sides of each item, read once when the class loads, from the
     * application context.
     */
    private static final int ITEM_PADDING = (int) AppUtil.getInstance().getAppGlobal().getContext()
            .getResources().getDimension(R.dimen.timeline_media_item_padding);
    /**
     * IDLE hides the thumb and clears placeholder mode, SETTLING shows it with a pending hide, and
     * DRAGGING keeps it pressed and visible.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 1;
    private static final int SCROLL_STATE_DRAGGING = 2;
    private final StateListDrawable thumbDrawable;
    private final int thumbWidth;
    /**
     * Last seen RecyclerView size, recorded in onDrawOver and zero until the first draw.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Cached vertical scroll offset in pixels, clamped to 0..maxVerticalRange by
     * updateScrollPosition.
     */
    private int scrollOffset = 0;
    private boolean shouldUpdateOffset = true;
    private boolean scrollable = false;
    private int scrollState = 0;
    /**
     * DRAG_Y is set while the thumb is held and is the only mode in which move events scroll the
     * list.
     */
    private static final int DRAG_X = 0;
    private static final int DRAG_Y = 2;
    private int dragMode = DRAG_X;
    private RecyclerView recyclerView;
    private int[] scrollBounds = new int[2];
    private TimelineAdapter adapter;
    /**
     * One animator serves both fades; its current value is the starting point whenever a fade is
     * reversed.
     */
    private ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
    /**
     * show acts only from INVISIBLE or FADE_OUT, and hide only from VISIBLE or FADE_IN.
     */
    private static final int INVISIBLE = 0;
    private static final int FADE_IN = 1;
    private static final int VISIBLE = 2;
    private static final int FADE_OUT = 3;
    private int animationState = INVISIBLE;
    private int thumbHeight;
    /**
     * Y of the thumb's center in RecyclerView pixels, set by updateScrollPosition.
     */
    private int thumbPosition;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(500);
        }
    };
    /**
     * Every list scroll refreshes the thumb, which also restarts the hide timer through the
     * SETTLING state.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (shouldUpdateOffset) {
                scrollOffset = FastScroller.this.recyclerView.computeVerticalScrollOffset();
            }
            updateScrollPosition();
        }
    };
    private float lastTouchY;
    private float initialTouchY;
    private int marginRight;
    private FastScrollerShowCondition showCondition;

    /**
     * The constructed method for FastScroller.
     */
    public FastScroller(final RecyclerView recyclerView, final StateListDrawable thumbDrawable) {
        // Thumb size comes from the drawable's intrinsic size, so the drawable must declare one.
        this.thumbDrawable = thumbDrawable;
        this.thumbWidth = thumbDrawable.getIntrinsicWidth();
        this.thumbHeight = thumbDrawable.getIntrinsicHeight();
        // Alpha starts opaque; the thumb stays unseen at first because animationState INVISIBLE
        // skips drawing.
        this.thumbDrawable.setAlpha(255);
        fadeAnimator.addListener(new AnimatorListener());
        fadeAnimator.addUpdateListener(new AnimatorUpdater());
        this.marginRight = recyclerView.getResources().getDimensionPixelSize(R.dimen.margin_right_fast_scroller);
        setRecyclerView(recyclerView);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        // With an ITEM_PADDING of 4 px, neighbouring items end up 8 px apart.
        outRect.bottom = ITEM_PADDING;
        outRect.top = ITEM_PADDING;
        outRect.left = ITEM_PADDING;
        outRect.right = ITEM_PADDING;
    }

    /**
     * Sets the RecyclerView to be scrolled with this fast scroller.
     */
    public void setRecyclerView(final RecyclerView recyclerView) {
        // Passing the same view again returns early, so listeners are never registered twice.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            detachListeners();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            // The adapter is cast and captured once here, and setScrollState dereferences it. The
            // RecyclerView therefore needs its TimelineAdapter set before this call, and a later
            // adapter swap is not seen.
            adapter = (TimelineAdapter) this.recyclerView.getAdapter();
            attachListeners();
            this.recyclerView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    /**
     * Resets the scroll offset and updates the thumb position.
     */
    public void reset() {
        scrollOffset = 0;
        updateScrollPosition();
    }

    private void attachListeners() {
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void detachListeners() {
        recyclerView.removeItemDecoration(this);
        recyclerView.removeOnItemTouchListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        // Dropping the pending hide keeps hideRunnable from running against a view this scroller
        // has left.
        cancelHide();
    }

    private void invalidateView() {
        recyclerView.invalidate();
    }

    private void setScrollState(final int state) {
        // The pressed state and hide cancellation apply only on entering DRAGGING, so repeated
        // DRAGGING calls during moves skip this block.
        if (state == SCROLL_STATE_DRAGGING && scrollState != SCROLL_STATE_DRAGGING) {
            this.thumbDrawable.setState(PRESSED_STATE_SET);
            cancelHide();
        }
        // IDLE also ends any placeholder mode left over from a drag and refreshes the adapter so
        // items rebind with it off.
        if (state == SCROLL_STATE_IDLE) {
            invalidateView();
            if (adapter.getPlaceholderMode()) {
                adapter.setPlaceholderMode(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            show();
        }
        // This compares against the previous state, so scrollState must be assigned last. Leaving
        // a drag hides after 1200 ms and entering SETTLING after 1500 ms; each call reposts the
        // runnable, pushing the hide back.
        if (scrollState == SCROLL_STATE_DRAGGING && state != SCROLL_STATE_DRAGGING) {
            this.thumbDrawable.setState(EMPTY_STATE_SET);
            scheduleHide(1200);
        } else if (state == SCROLL_STATE_SETTLING) {
            scheduleHide(1500);
        }
        scrollState = state;
    }

    private boolean isLayoutRtl() {
        return ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Shows the fast scroller.
     */
    public void show() {
        // FADE_OUT falls through into INVISIBLE, so the fade-out is cancelled and a 500 ms fade-in
        // starts from the current alpha, e.g. 0.4 up to 1. The cancel sets wasCancelled, so the
        // cancelled animation's end callback does not overwrite FADE_IN.
        switch (animationState) {
            case FADE_OUT:
                fadeAnimator.cancel();
            case INVISIBLE:
                animationState = FADE_IN;
                fadeAnimator.setFloatValues((float) fadeAnimator.getAnimatedValue(), 1f);
                fadeAnimator.setDuration(500);
                fadeAnimator.setStartDelay(0);
                fadeAnimator.start();
        }
    }

    /**
     * Destroy the {@link FastScroller} and remove listeners.
     */
    public void release() {
        // Removes the decoration, touch, scroll and tree observer listeners, and drops any pending
        // hide.
        detachListeners();
        recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this);
        showCondition = null;
    }

    private void hide(final int duration) {
        // Mirrors show: a running fade-in is cancelled and falls through, then alpha fades from
        // its current value to 0 over the given duration.
        switch (animationState) {
            case FADE_IN:
                fadeAnimator.cancel();
            case VISIBLE:
                animationState = FADE_OUT;
                fadeAnimator.setFloatValues((float) fadeAnimator.getAnimatedValue(), 0f);
                fadeAnimator.setDuration(duration);
                fadeAnimator.start();
        }
    }

    private void cancelHide() {
        recyclerView.removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling first keeps at most one hide pending, so the latest caller's delay wins.
     */
    private void scheduleHide(final int delay) {
        cancelHide();
        recyclerView.postDelayed(hideRunnable, delay);
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        // A size change records the new width and height, forces IDLE and skips drawing this
        // frame, because the thumb geometry depends on both values.
        if (viewWidth != recyclerView.getWidth() || viewHeight != recyclerView.getHeight()) {
            viewWidth = recyclerView.getWidth();
            viewHeight = recyclerView.getHeight();
            setScrollState(0);
            return;
        }
        // Nothing is drawn while fully faded out or while the content fits the view.
        if (animationState == INVISIBLE || !scrollable) {
            return;
        }
        drawThumb(c);
    }

    private void drawThumb(final Canvas canvas) {
        // Left-to-right places the thumb at the right edge inset by marginRight, and top centers
        // it, e.g. thumbPosition 500 with thumbHeight 100 gives top 450.
        int left = viewWidth - thumbWidth - marginRight;
        int top = thumbPosition - (thumbHeight / 2);
        // Bounds stay at the origin and placement is done by translating the canvas, which is
        // translated back afterwards for later drawing.
        thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);

        View childAt = recyclerView.getChildAt(0);
        Point offset = getThumbOffsets();
        // When adapter position 0 is the first child and its top is 0, the list is at its start
        // and the thumb is pinned to the top edge.
        if (offset.x == 0 && childAt.getTop() == 0) {
            top = 0;
        }
        // Right-to-left shifts the canvas by thumbWidth and mirrors it, so the drawable lands
        // flipped at the left edge without marginRight.
        if (isLayoutRtl()) {
            canvas.translate(thumbWidth, top);
            canvas.scale(-1, 1);
            thumbDrawable.draw(canvas);
            canvas.scale(1, 1);
            canvas.translate(-thumbWidth, -top);
        } else {
            canvas.translate(left, top);
            thumbDrawable.draw(canvas);
            canvas.translate(-left, -top);
        }
    }

    private Point getThumbOffsets() {
        // The Point carries the adapter positions of the first and last attached children, not
        // pixel offsets; drawThumb reads only x.
        int paddingTopOffset = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        int paddingBottomOffset = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        return new Point(paddingTopOffset, paddingBottomOffset);
    }

    private void updateScrollPosition() {
        if (!(adapter instanceof TimelineAdapter)) {
            return;
        }
        if (recyclerView == null || recyclerView.getLayoutManager() == null
                || recyclerView.getLayoutManager().getChildAt(0) == null) {
            Debugger.logError(TAG, "updateScrollPosition ,mRecyclerView is null");
            return;
        }
        int computeVerticalScrollRange = recyclerView.computeVerticalScrollRange();
        // scrollableHeight is the thumb's travel and maxVerticalRange the largest offset. With
        // viewHeight 1000, no bottom padding, thumbHeight 100 and range 3000, they are 900 and
        // 2000.
        int scrollableHeight = viewHeight - recyclerView.getPaddingBottom() - thumbHeight;
        int maxVerticalRange = (computeVerticalScrollRange - viewHeight + recyclerView.getPaddingBottom());
        // Content shorter than the thumb's travel is not scrollable and drops the state to IDLE,
        // which hides the thumb.
        scrollable = computeVerticalScrollRange > scrollableHeight && viewHeight >= 0;
        if (!scrollable) {
            if (scrollState != SCROLL_STATE_IDLE) {
                setScrollState(0);
            }
            return;
        }
        // Clamping keeps an overscrolled or stale offset from pushing the thumb off its track.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > maxVerticalRange) {
            scrollOffset = maxVerticalRange;
        }
        // Integer mapping onto the track: offset 1000 in the example gives 900 * 1000 / 2000 =
        // 450, so thumbPosition is 500. This local shadows the field, which keeps the pixel
        // offset.
        int scrollOffset = maxVerticalRange != 0 ? (scrollableHeight * this.scrollOffset / maxVerticalRange) : 0;
        thumbPosition = scrollOffset + thumbHeight / 2;
        // A scroll while idle or settling enters SETTLING, which fades in and restarts the 1500 ms
        // hide; during a drag the state is left alone.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_SETTLING);
        }
    }

    /**
     * A down on the thumb while SETTLING starts a drag and falls through to return true. Once
     * DRAGGING, every event is claimed so the list does not scroll under the finger, and IDLE
     * always lets touches pass.
     */
    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        boolean thumb;
        switch (scrollState) {
            case SCROLL_STATE_SETTLING:
                thumb = isPointOnThumb(event.getX(), event.getY());
                if (event.getAction() == MotionEvent.ACTION_DOWN && thumb) {
                    dragMode = DRAG_Y;
                    lastTouchY = (int) event.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    return false;
                }
            case SCROLL_STATE_DRAGGING:
                return true;
            default:
                return false;
        }
    }

    /**
     * In IDLE nothing happens; other states handle down, up and move for the thumb drag.
     */
    @Override
    public void onTouchEvent(final RecyclerView mRecyclerView, final MotionEvent event) {
        boolean thumb;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                break;
            default:
                // A down on the thumb starts a drag and records both the last and the initial Y.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    thumb = isPointOnThumb(event.getX(), event.getY());
                    if (thumb) {
                        dragMode = DRAG_Y;
                        lastTouchY = (int) event.getY();
                        initialTouchY = event.getY();
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && scrollState == SCROLL_STATE_DRAGGING) {
                    // Lifting the finger ends the drag. Leaving DRAGGING schedules the 1200 ms
                    // hide, and placeholder mode is switched off with a full adapter refresh.
                    lastTouchY = 0;
                    initialTouchY = 0;
                    setScrollState(SCROLL_STATE_SETTLING);
                    dragMode = DRAG_X;
                    shouldUpdateOffset = true;
                    if (adapter != null) {
                        adapter.setPlaceholderMode(false);
                        adapter.notifyDataSetChanged();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && scrollState == SCROLL_STATE_DRAGGING) {
                    show();
                    if (dragMode == DRAG_Y) {
                        // initialTouchY is updated on every move, so this compares consecutive
                        // events: 100 to 102 turns placeholder mode off, while 100 to 110 turns it
                        // on.
                        boolean isNeedScroll = !(Math.abs(event.getY() - initialTouchY) <= 3);
                        if (adapter != null) {
                            adapter.setPlaceholderMode(isNeedScroll);
                        }
                        initialTouchY = event.getY();
                        moveThumbTo(event.getY());
                    }
                } else if (scrollState == SCROLL_STATE_DRAGGING) {
                    // Any other action during a drag, such as a cancel, switches placeholder mode
                    // off and refreshes the adapter.
                    if (adapter != null) {
                        adapter.setPlaceholderMode(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

    }

    private void moveThumbTo(final float thumbPosition) {
        // The finger Y is clamped to the track, e.g. 950 becomes 900 with bounds 0..900. The
        // extent passed on is the total range minus the visible height, matching maxVerticalRange.
        int[] scrollbarRange = getScrollBounds();
        float position = Math.max(scrollbarRange[0],
                Math.min(scrollbarRange[1], thumbPosition));
        scrollToOffset(lastTouchY, position, scrollbarRange,
                recyclerView.computeVerticalScrollRange() - (viewHeight - recyclerView.getPaddingBottom()));
        lastTouchY = position;
    }

    private void scrollToOffset(final float thumbPosition, final float nextPosition, final int[] scrollbarRange, final int scrollExtent) {
        // Recomputes thumbPosition from the current offset before the jump is worked out.
        updateScrollPosition();
        float delta = nextPosition;
        int scrollingBy;
        int range = scrollbarRange[1] - scrollbarRange[0];
        // A zero-length track would mean dividing by zero, so nothing scrolls.
        if (range == 0) {
            return;
        }
        // Position 450 on a 900 px track with extent 2000 targets offset 1000; from offset 800
        // that scrolls by 200.
        scrollingBy = (int) ((delta / range) * scrollExtent)
                - recyclerView.computeVerticalScrollOffset();
        if (scrollingBy != 0) {
            recyclerView.scrollBy(0, scrollingBy);
            shouldUpdateOffset = true;
        }

    }

    private boolean isPointOnThumb(final float x, final float y) {
        // x must lie within the thumb column, and y within half the thumb height of thumbPosition,
        // e.g. 450..550 for center 500 and height 100.
        float boundY = thumbHeight / 2.0F;
        if (isLayoutRtl()) {
            if (x > thumbWidth) {
                return false;
            }
        } else {
            if (x < viewWidth - thumbWidth - marginRight || x > viewWidth - marginRight) {
                return false;
            }
        }
        return y >= thumbPosition - boundY
                && y <= thumbPosition + boundY;
    }

    private int[] getScrollBounds() {
        // The same array is reused on every move; the upper bound equals scrollableHeight in
        // updateScrollPosition.
        scrollBounds[0] = 0;
        scrollBounds[1] = viewHeight - recyclerView.getPaddingBottom() - thumbHeight;
        return scrollBounds;
    }

    @Override
    public void onScrollChanged() {
        // The tree observer reports scrolls anywhere in the view tree; a condition returning false
        // skips the thumb update.
        if (showCondition != null && !showCondition.shouldShow()) {
            Debugger.logError(TAG, "onScrollChanged,condition not true");
            return;
        }
        updateScrollPosition();
    }

    /**
     * The condition determines if the FastScroller should be shown.
     */
    public interface FastScrollerShowCondition {
        /**
         * @return if the FastScroller should be shown caused by onScrollChange.
         */
        boolean shouldShow();
    }

    /**
     * Set a condition to determine if the FastScroller should be shown caused by onScrollChange.
     */
    public void setShowCondition(final FastScrollerShowCondition condition) {
        this.showCondition = condition;
    }

    private class AnimatorListener extends AnimatorListenerAdapter {
        private boolean wasCancelled = false;

        @Override
        public void onAnimationEnd(final Animator animation) {
            // A cancel is followed by an end callback; the flag swallows that one end so the state
            // set by the interrupting show or hide stays in place.
            if (wasCancelled) {
                wasCancelled = false;
                return;
            }
            // An end value of 0 means a fade-out finished, so the thumb becomes INVISIBLE and the
            // state drops to IDLE, also clearing placeholder mode. Any other value marks a
            // finished fade-in.
            if (((float) fadeAnimator.getAnimatedValue()) == 0f) {
                animationState = INVISIBLE;
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                animationState = VISIBLE;
                invalidateView();
            }
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            wasCancelled = true;
        }
    }

    private class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
            // Maps the 0..1 value to drawable alpha, e.g. 0.5 gives 127, and redraws on every
            // frame.
            int alpha = (int) (255 * ((float) valueAnimator.getAnimatedValue()));
            thumbDrawable.setAlpha(alpha);
            invalidateView();
        }
    }
}
