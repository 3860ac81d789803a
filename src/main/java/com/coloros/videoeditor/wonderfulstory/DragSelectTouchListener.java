/*
 * Drag-to-select support for a RecyclerView. Once startDragSelect anchors a selection at a
 * position, finger moves extend or shrink a contiguous range. Each change goes to an
 * OnSelectListener as only the sub-ranges that were newly selected or deselected.
 * onInterceptTouchEvent claims the gesture only while enabled, and onTouchEvent tracks the moves.
 * Dragging into a band at the top or bottom edge starts a scroller-timed loop that scrolls the
 * list each frame and reselects under the last finger position. Every release, cancel or new down
 * calls reset, which clears the range and disables the listener until startDragSelect is called
 * again.
 */
package com.coloros.videoeditor.wonderfulstory;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    private OnSelectListener selectListener;
    /**
     * Height of the bottom band that triggers downward auto-scroll: 56 dp converted with the
     * system density, for example 168 px at density 3.
     */
    private int hotspotHeight = (int) (56 * Resources.getSystem()
            .getDisplayMetrics().density);


    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (scrollingUp || scrollingDown) {
                scrollByStep(scrollSpeed);
                handler.postDelayed(this, 25);
            }
        }
    };

    private ScrollerCompat scroller;

    /**
     * Repeats once per animation frame while the scroller is still animating. The scroller serves
     * only as a timer here: each frame scrolls by scrollSpeed, not by the scroller's own offset.
     */
    private Runnable flingScrollTask = new Runnable() {
        @Override
        public void run() {
            if (null != scroller && scroller.computeScrollOffset()) {
                scrollByStep(scrollSpeed);
                ViewCompat.postOnAnimation(recyclerView, this);
            }
        }
    };

    private RecyclerView recyclerView;
    /**
     * Pixel thresholds in RecyclerView coordinates: a finger above upperBound scrolls up and one
     * below lowerBound scrolls down. Both are recomputed on every intercepted event.
     */
    private int upperBound;
    private int lowerBound;
    /**
     * Last finger position while auto-scrolling. Float.MIN_VALUE in either field means there is no
     * position to reselect after a scroll step.
     */
    private float lastX;
    private float lastY;
    private boolean scrollingUp;
    private boolean scrollingDown;
    private int scrollSpeed;


    /**
     * Adapter positions of the drag anchor and of the item under the finger, -1 while no drag is
     * active.
     */
    private int startIndex;
    private int endIndex;

    /**
     * Bounds of the last range reported to the listener, used to work out which positions changed.
     */
    private int previousStart;
    private int previousEnd;

    private boolean enabled;


    public DragSelectTouchListener() {
        reset();
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Claims the whole gesture whenever the listener is enabled and the adapter has items, so
     * moves go to onTouchEvent instead of the children. A down event resets and disables the
     * listener first, so interception begins only after startDragSelect enables it later in the
     * gesture. The top bound of -20 means upward scrolling needs the finger 20 px above the list's
     * top edge.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (!enabled || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(motionEvent);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            reset();
        }
        this.recyclerView = recyclerView;
        final int height = recyclerView.getHeight();
        upperBound = -20;
        lowerBound = height - hotspotHeight;
        return true;
    }

    /**
     * Does nothing before a gesture has been intercepted, because the frame task needs
     * recyclerView. The scroll of 5000 px over 100000 ms only keeps the scroller unfinished for up
     * to 100 s, and stopAutoScroll aborts it earlier. A scroll that is already running is left
     * alone, so repeated calls do not stack frame tasks.
     */
    public void startAutoScroll() {
        if (recyclerView == null) {
            return;
        }
        initScroller(recyclerView.getContext());
        if (this.scroller.isFinished()) {
            recyclerView.removeCallbacks(flingScrollTask);
            this.scroller.startScroll(0, scroller.getCurrY(), 0, 5000, 100000);
            ViewCompat.postOnAnimation(recyclerView, flingScrollTask);
        }
    }

    private void initScroller(Context context) {
        if (scroller == null) {
            this.scroller = ScrollerCompat.create(context, new LinearInterpolator());
        }
    }

    /**
     * Aborts the frame loop only if it is running. recyclerView is non-null here because the
     * scroller is only created after startAutoScroll has checked it.
     */
    public void stopAutoScroll() {
        if (scroller != null) {
            if (!scroller.isFinished()) {
                this.recyclerView.removeCallbacks(flingScrollTask);
                this.scroller.abortAnimation();
            }
        }
    }

    /**
     * Pointer-up, cancel and up all end the drag through reset.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        if (!enabled) {
            return;
        }
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                reset();
                break;

            // While auto-scrolling, scrollByStep drives the selection, so direct selection is
            // skipped here to avoid doing it twice.
            case MotionEvent.ACTION_MOVE:
                //Check to see if we can scroll
                if (!scrollingUp && !scrollingDown) {
                    onDragMove(recyclerView, motionEvent);
                }
                handleAutoScroll(motionEvent);
                break;

        }
    }

    private void onDragMove(RecyclerView recyclerView, MotionEvent motionEvent) {
        selectItemAt(recyclerView, motionEvent.getX(), motionEvent.getY());
    }

    /**
     * Updates endIndex only when the finger is over a child with a valid adapter position that
     * differs from the current end. Gaps between items and repeated moves over the same item
     * therefore report nothing.
     */
    private void selectItemAt(RecyclerView recyclerView, float x, float y) {
        int position;
        View view = recyclerView.findChildViewUnder(x, y);
        if (view != null) {
            position = recyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && endIndex != position) {
                endIndex = position;
                updateSelection();
            }
        }
    }

    /**
     * Speed grows with how far the finger is past a bound, divided by 6 with integer division. At
     * y = -80 against the top bound of -20 the speed is -(60)/6 = -10. With lowerBound 832 and y =
     * 952 it is 120/6 = 20, which scrollByStep later clamps to 16. The first 5 px past a bound
     * give speed 0.
     */
    private void handleAutoScroll(MotionEvent motionEvent) {
        //Check to see if scrolling should happen
        int y = (int) motionEvent.getY();
        if (y < upperBound) { //Top scroll
            // Calculate how fast we should be scrolling.
            // Make it negative since we're scrolling towards the top of the screen.
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
            scrollSpeed = -(upperBound - y) / 6;
            if (!scrollingUp) {
                scrollingUp = true;
                startAutoScroll();
            }
        } else if (y > lowerBound) { //Bottom scroll
            // Calculate how fast we should be scrolling.
            // Make this positive since we're increasing our scroll speed.
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
            scrollSpeed = (y - lowerBound) / 6;
            if (!scrollingDown) {
                scrollingDown = true;
                startAutoScroll();
            }
        } else {
            // Back inside the list: clearing the flags and the stored position stops scroll steps
            // from reselecting.
            scrollingDown = false;
            scrollingUp = false;
            lastX = Float.MIN_VALUE;
            lastY = Float.MIN_VALUE;
            stopAutoScroll();
        }
    }

    /**
     * Reports only the difference between the new range [min, max] of anchor and end and the
     * previous range. Example with anchor 5 and previous range 5..5: end 8 gives (6, 8, true). End
     * back at 6 gives (7, 8, false). End at 3 gives range 3..5, so (3, 4, true) for the grown
     * start and (6, 6, false) for the shrunk end.
     */
    private void updateSelection() {
        if (selectListener == null) {
            return;
        }
        if (startIndex == -1 || endIndex == -1) {
            return;
        }
        // Report only the ranges that changed since the previous selection
        int lower = Math.min(startIndex, endIndex);
        int upper = Math.max(startIndex, endIndex);

        if (previousStart != -1 && previousEnd != -1) {
            if (lower > previousStart) {
                selectListener.onSelectChange(previousStart, lower - 1, false);
            } else if (lower < previousStart) {
                selectListener.onSelectChange(lower, previousStart - 1, true);
            }

            if (upper > previousEnd) {
                selectListener.onSelectChange(previousEnd + 1, upper, true);
            } else if (upper < previousEnd) {
                selectListener.onSelectChange(upper + 1, previousEnd, false);
            }

        } else {
            if (upper - lower == 1) {// 相邻且前一个是一个点
                selectListener.onSelectChange(lower, lower, true);
            } else {
                selectListener.onSelectChange(lower, upper, true);
            }
        }

        // The range just reported becomes the base for the next diff.
        previousStart = lower;
        previousEnd = upper;
    }

    /**
     * Also removes pending autoScrollTask posts and stops the fling loop, so no scrolling outlives
     * a gesture.
     */
    private void reset() {
        setEnabled(false);
        startIndex = -1;
        endIndex = -1;
        previousStart = -1;
        previousEnd = -1;

        handler.removeCallbacks(autoScrollTask);
        scrollingUp = false;
        scrollingDown = false;
        lastX = Float.MIN_VALUE;
        lastY = Float.MIN_VALUE;
        stopAutoScroll();
    }


    /**
     * Clamps each step to at most 16 px in either direction, and a step of 0 scrolls nothing.
     * After scrolling, the item now under the stored finger position is selected. This is how the
     * range keeps growing while the finger holds still at an edge.
     */
    private void scrollByStep(int step) {

        int dy;
        if (step > 0) {
            dy = Math.min(step, 16);
        } else {
            dy = Math.max(step, -16);
        }

        recyclerView.scrollBy(0, dy);
        if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE) {//Lets scroll and then select the underlying item
            selectItemAt(recyclerView, lastX, lastY);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enables the listener and seeds all four indices with the anchor. Every later range contains
     * the anchor, so the diff never reports the anchor position itself.
     */
    public void startDragSelect(int position) {
        this.setEnabled(true);
        startIndex = position;
        endIndex = position;
        previousStart = position;
        previousEnd = position;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {//NO-OP
    }

    public interface OnSelectListener {
        void onSelectChange(int startIndex, int endIndex, boolean isSelected);
    }
}
