/*
 * Drives drag-to-reorder for a horizontally scrolling RecyclerView. A view supplied at attach
 * follows the finger through its translation, while Callback receives swaps, selection and
 * release. The caller attaches the list, view and callback, then marks an item with setSelected,
 * and optionally calls startDrag for the initial offset. After that the touch listener claims
 * presses that land on that item. Each move shifts the view, then synchronously runs the crossing
 * check, which may call onItemMoved and scroll the list. On release the view animates back toward
 * the item's slot and selectedPosition returns to -1, which turns the listener off.
 */
package com.coloros.common.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.R;

/**
 * 交换条目帮助类
 *
 */
public class ItemShortHelper {

    private Context context;

    private RecyclerView recyclerView;

    /**
     * Read once in the constructor. When true, crossings and edge scrolls are computed in mirrored
     * screen coordinates, and the start offset is applied the other way.
     */
    private boolean rtl;

    /**
     * 0 limits dragging to the x axis. Every other value, including the default 2, also moves and
     * clamps translationY.
     */
    private int orientation = 2;

    /**
     * Moved by translation during the drag, and also the view whose edges the crossing checks
     * measure.
     */
    private View targetView;

    /**
     * Averaged pointer position of the previous event; each move translates by the change since
     * it.
     */
    private float prevX;

    private float prevY;

    private float startX;

    private float startY;

    private Callback callback;

    /**
     * Return animation started by animateBack; it is non-null only while one is pending or
     * running.
     */
    private AnimatorSet animatorSet;

    /**
     * Adapter position being dragged, or -1 when none. While it is -1, the touch listener lets
     * every event pass.
     */
    private int selectedPosition = -1;

    /**
     * Changed only through setTargetPosition and cleared to -1 on release; the helper itself never
     * reads it.
     */
    private int targetPosition = -1;

    private Rect tempRect;

    /**
     * Scratch buffer for getLocationOnScreen, overwritten by every call, so values are copied into
     * locals before the next call.
     */
    private int[] location = new int[2];

    /**
     * Width of targetView, refreshed by each check. It also stands for the dragged view's height
     * and for each neighbour's size.
     */
    private int targetWidth;

    /**
     * Clamp bounds for translationY, where -1 means no bound; as a result, -1 itself cannot serve
     * as a bound.
     */
    private int minTranslationY = -1;

    private int maxTranslationY = -1;

    /**
     * Set to the current time by the first scroll after a reset to Long.MIN_VALUE; a zero scroll
     * amount performs the reset.
     */
    private long lastScrollTime;

    /**
     * Shift of the dragged view from its slot, applied once at the first move after startDrag.
     */
    private int dragOffsetX;

    /**
     * Vertical counterpart of dragOffsetX; it is skipped when orientation is 0.
     */
    private int dragOffsetY;

    /**
     * Set by startDrag and cleared by the first ACTION_MOVE, which consumes the offsets.
     */
    private boolean dragOffsetPending;

    public ItemShortHelper(Context context) {
        this.context = context;
        // The layout direction is sampled once, so a later direction change needs a new helper.
        this.rtl = ScreenUtils.isLayoutRtl(context);
    }

    public void attach(RecyclerView recyclerView, View view, Callback callback) {
        this.recyclerView = recyclerView;
        // Removing first keeps repeated attach calls from registering the same listener twice.
        this.recyclerView.removeOnItemTouchListener(touchListener);
        this.recyclerView.addOnItemTouchListener(touchListener);
        this.callback = callback;
        this.targetView = view;
    }

    /**
     * 重置被选中的条目
     */
    public void resetSelection() {
        // Nothing to release before attach or with no selection. The callback hears the release
        // before the positions are cleared, and the translation and any running animation are left
        // as they are.
        if (recyclerView == null || selectedPosition == -1) {
            return;
        }
        if (callback != null) {
            callback.onItemReleased(selectedPosition);
        }
        selectedPosition = -1;
        targetPosition = -1;
    }

    public void setSelected(int position) {
        // Not checked against the adapter. The next press on the item at this position starts a
        // drag.
        selectedPosition = position;
        Debugger.logDebug("ItemShortHelper", "setSelected" + position);
    }

    public void setMinTranslationY(int minMoveY) {
        minTranslationY = minMoveY;
    }

    public void setMaxTranslationY(int maxMoveY) {
        maxTranslationY = maxMoveY;
    }

    /***
     * 默认是双向移动
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDragOffsetX(int offsetX) {
        dragOffsetX = offsetX;
    }

    public void setDragOffsetY(int offsetY) {
        dragOffsetY = offsetY;
    }

    /**
     * Marks the start of a drag, so the next move shifts the dragged view by the drag offsets.
     */
    public void startDrag() {
        // Call before the first move of a drag; the flag stays set until an ACTION_MOVE reaches
        // onTouchEvent.
        dragOffsetPending = true;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(int position) {
        targetPosition = position;
    }

    private int findItemPosition(MotionEvent e) {
        // Uses the first pointer's raw coordinates, not the averaged position. Returns -1 when no
        // child lies under it, and getChildAdapterPosition can also yield -1 for a child without a
        // position.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            return recyclerView.getChildAdapterPosition(child);
        }

        return -1;
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Picks the check that matches the layout direction, always for the current
            // selectedPosition.
            if (!rtl) {
                checkSwipeToRight(selectedPosition);
            } else {
                checkSwipeToLeft(selectedPosition);
            }
            recyclerView.removeCallbacks(this);
        }
    };

    public void cancelAnimation() {
        if (animatorSet != null) {
            // Cancelling a running AnimatorSet still delivers onAnimationEnd, so animateBack's
            // listener reports the release before the field is cleared here.
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Moves the item at selectedPosition when its on-screen view crosses a neighbour's horizontal
     * center, and edge-scrolls the list when the view nears a screen side. The view's height is
     * taken to be its width, and neighbours are taken to be as wide as it.
     */
    public void checkSwipeToRight(int selectedPosition) {
        // The dragged view's screen position is read before the loop, because location is reused
        // for each child.
        targetView.getLocationOnScreen(location);
        targetWidth = targetView.getWidth();
        int left = location[0];
        int right = left + targetWidth;
        int top = location[1];
        int bottom = top + targetWidth;

        // Edge scroll example: with a width of 200 on a 1080-wide screen, a right edge at 1030 or
        // beyond scrolls the list forward by dp_7 on this move, and a left edge at 50 or less
        // scrolls it back.
        if (right >= ScreenUtils.getScreenWidth() - targetWidth / 4) {
            autoScroll(true, (int) context.getResources().getDimension(R.dimen.dp_7));
        } else if (left <= targetWidth / 4) {
            autoScroll(false, (int) context.getResources().getDimension(R.dimen.dp_7));
        }

        // childPosition is always taken from the layout child, even when the measured view is
        // substituted below.
        for (int k = 0; k < recyclerView.getLayoutManager().getChildCount(); k++) {
            View childk = recyclerView.getLayoutManager().getChildAt(k);
            int childPosition = recyclerView.getChildAdapterPosition(childk);
            if (callback != null) {
                // The callback is asked by child index k rather than by childPosition. A non-null
                // result replaces the child as the measured view.
                View itemView = callback.getItemView(k);
                if (itemView != null) {
                    childk = itemView;
                }
            }
            if (childk == null) {
                continue;
            }
            childk.getLocationOnScreen(location);
            int targetleft = location[0];
            // Example: a neighbour after the selection at left 400, width 200, has center 500, so
            // a dragged right edge at 510 crosses it. With dragged top 100 and bottom 300 against
            // the span 120 to 320, the second overlap test passes.
            int targetCenterX = targetleft + (targetWidth / 2);

            int targettop = location[1];

            int targetbottom = targettop + targetWidth;
            Debugger.logDebug("ItemShortHelper", "targetLeft " + targetleft + " DifferenceLeft " + left);

            // A neighbour before selectedPosition is crossed when the dragged left edge passes its
            // center, and one after it when the dragged right edge does. Either way the vertical
            // spans must overlap. Only the first match is reported, so one call reports at most
            // one move.
            if (childPosition < selectedPosition) {
                if (left < targetCenterX) {
                    if ((top >= targettop && top <= targetbottom)
                            || (bottom >= targettop && top <= targetbottom)) {
                        if (callback != null) {
                            // The helper leaves selectedPosition unchanged after reporting;
                            // setSelected is how a caller moves it to the new slot.
                            callback.onItemMoved(selectedPosition, childPosition);
                        }
                        return;
                    }
                }
            } else if (childPosition > selectedPosition) {
                if (right > targetCenterX) {
                    if ((top >= targettop && top <= targetbottom)
                            || (bottom >= targettop && top <= targetbottom)) {
                        if (callback != null) {
                            callback.onItemMoved(selectedPosition, childPosition);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Right-to-left counterpart of checkSwipeToRight. Every x becomes screen width minus screen x,
     * so the same crossing rules apply with the edges swapped, and the comparisons here include
     * equality.
     */
    public void checkSwipeToLeft(int selectedPosition) {
        targetView.getLocationOnScreen(location);
        targetWidth = targetView.getWidth();
        // 以屏幕右边缘为基准的镜像坐标
        int right = ScreenUtils.getScreenWidth() - location[0];
        // Example: on a 1080 screen, a 200-wide view at screen x 300 gives right 780 and left 580.
        int left = right - targetWidth;
        int top = location[1];
        int bottom = top + targetWidth;

        // A mirrored right near the screen width means the physical left edge is within a quarter
        // width of the screen's left side, so the list scrolls by -dp_7. The other branch covers
        // the physical right side.
        if (right >= ScreenUtils.getScreenWidth() - targetWidth / 4) {
            autoScroll(false, (int) context.getResources().getDimension(R.dimen.dp_7));
        } else if (left <= targetWidth / 4) {
            autoScroll(true, (int) context.getResources().getDimension(R.dimen.dp_7));
        }

        for (int k = 0; k < recyclerView.getLayoutManager().getChildCount(); k++) {
            View childk = recyclerView.getLayoutManager().getChildAt(k);
            int childPosition = recyclerView.getChildAdapterPosition(childk);
            if (callback != null) {
                View itemView = callback.getItemView(k);
                if (itemView != null) {
                    childk = itemView;
                }
            }
            if (childk == null) {
                continue;
            }
            childk.getLocationOnScreen(location);
            int targetleft = ScreenUtils.getScreenWidth() - location[0];
            // The child's mirrored left minus half a width is the mirror of its physical center; a
            // child at screen x 100 gives 980 and center 880.
            int targetCenterX = targetleft - (targetWidth / 2);

            int targettop = location[1];

            int targetbottom = targettop + targetWidth;

            if (childPosition < selectedPosition) {
                if (left <= targetCenterX) {
                    if ((top >= targettop && top <= targetbottom)
                            || (bottom >= targettop && top <= targetbottom)) {
                        if (callback != null) {
                            callback.onItemMoved(selectedPosition, childPosition);
                        }
                        return;
                    }
                }
            } else if (childPosition > selectedPosition) {
                if (right >= targetCenterX) {
                    if ((top >= targettop && top <= targetbottom)
                            || (bottom >= targettop && top <= targetbottom)) {
                        if (callback != null) {
                            callback.onItemMoved(selectedPosition, childPosition);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Animates targetView's translation to (targetX, targetY) over 200 ms on both axes, replacing
     * any running return animation. position is passed in because the caller clears
     * selectedPosition right after this returns; onAnimationEnd then reports that position to
     * onItemReleased.
     */
    public void animateBack(float targetX, float targetY, final int position) {
        Debugger.logDebug("ItemShortHelper", "backAnimation" + position);
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(targetView, "translationX",
                targetView.getTranslationX(), targetX).setDuration(200),
                ObjectAnimator.ofFloat(targetView, "translationY",
                        targetView.getTranslationY(), targetY).setDuration(200));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onItemReleased(position);
                }

                animatorSet = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Scrolls the list horizontally by scrllAmount, forward when right is true and backward
     * otherwise, and returns true. A zero amount scrolls nothing, resets lastScrollTime to
     * Long.MIN_VALUE and returns false. The callers here ignore the result.
     */
    public boolean autoScroll(boolean right, int scrllAmount) {
        long currentTime = System.currentTimeMillis();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (tempRect == null) {
            tempRect = new Rect();
        }
        int scrolled = right ? scrllAmount : -scrllAmount;
        if (scrolled != 0) {
            if (lastScrollTime == Long.MIN_VALUE) {
                lastScrollTime = currentTime;
            }
            recyclerView.scrollBy(scrolled, 0);
            return true;
        }
        lastScrollTime = Long.MIN_VALUE;
        return false;
    }


    /**
     * Claims the gesture only when a press lands on the selected item; returning true from
     * onInterceptTouchEvent routes the rest of the gesture to onTouchEvent.
     */
    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            Debugger.logError("ItemShortHelper", "onInterceptTouchEvent"
                    + "  mSelectedPosition" + selectedPosition);
            // Averages all pointers into one position and seeds the start and previous points, so
            // the first move is measured from here.
            if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                final int actionIndex = e.getActionIndex();
                final int pointerCount = e.getPointerCount();
                final boolean isPointerUp = (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
                final int pointerIndexToIgnore = isPointerUp ? actionIndex : -1;
                float sumX, sumY;
                sumX = sumY = 0.0f;
                for (int i = 0; i < pointerCount; i++) {
                    if (pointerIndexToIgnore == i) {
                        continue;
                    }
                    sumX += e.getX(i);
                    sumY += e.getY(i);
                }
                final int div = isPointerUp ? pointerCount - 1 : pointerCount;
                float x = sumX / div;
                float y = sumY / div;
                startX = prevX = x;
                startY = prevY = y;
                // Both a selection and a press on that same item are required; a press anywhere
                // else leaves the event to the list.
                if (selectedPosition != -1 && (selectedPosition == findItemPosition(e))) {
                    Debugger.logDebug("ItemShortHelper", "onInterceptTouchEvent" + "  Selected");
                    if (animatorSet != null) {
                        animatorSet.cancel();
                        animatorSet = null;
                    }
                    if (callback != null) {
                        // The holder is looked up again from the event, and it may be null if no
                        // holder is bound at that position.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(findItemPosition(e));
                        callback.onItemSelected(viewHolder);
                    }
                    return true;
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // An up or cancel seen here with a selection ends the drag at once: translation
                // snaps to zero without animation and the release is reported.
                if (selectedPosition != -1) {
                    Debugger.logError("ItemShortHelper", "onInterceptTouchEvent" + "  UnSelected");
                    if (callback != null) {
                        callback.onItemReleased(selectedPosition);
                    }
                    targetView.setTranslationX(0);
                    targetView.setTranslationY(0);
                    targetPosition = -1;
                    selectedPosition = -1;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (selectedPosition == -1) {
                return;
            }
            final int actionIndex = e.getActionIndex();
            final int pointerCount = e.getPointerCount();
            // ACTION_POINTER_UP leaves the lifting pointer out and divides by one fewer. Two
            // pointers at x 100 and 300 average 200; if the second lifts, the result is 100.
            final boolean isPointerUp = (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
            final int pointerIndexToIgnore = isPointerUp ? actionIndex : -1;
            float sumX, sumY;
            sumX = sumY = 0.0f;
            for (int i = 0; i < pointerCount; i++) {
                if (pointerIndexToIgnore == i) {
                    continue;
                }
                sumX += e.getX(i);
                sumY += e.getY(i);
            }
            final int div = isPointerUp ? pointerCount - 1 : pointerCount;
            float x = sumX / div;
            float y = sumY / div;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startX = prevX = x;
                startY = prevY = y;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {

                // dx is positive when the finger moves toward smaller x, hence its subtraction
                // from translation below.
                float dx = prevX - x;
                float dy = prevY - y;
                if (dragOffsetPending) {
                    dragOffsetPending = false;
                    // Applied once. With dragOffsetX 30 and a finger move of +10, dx becomes -40
                    // and the view shifts 40 right. In RTL the offset is mirrored and the view
                    // shifts 20 left.
                    dx -= rtl ? -dragOffsetX : dragOffsetX;
                    if (orientation != 0) {
                        dy -= dragOffsetY;
                    }
                }

                targetView.setTranslationX(targetView.getTranslationX() - dx);

                if (orientation != 0) {
                    targetView.setTranslationY(targetView.getTranslationY() - dy);
                    // max is checked before min, and -1 skips a bound; with max 50, a computed 70
                    // becomes 50.
                    if (maxTranslationY != -1 && targetView.getTranslationY() > maxTranslationY) {
                        targetView.setTranslationY(maxTranslationY);
                    } else if (minTranslationY != -1 && targetView.getTranslationY()
                            < minTranslationY) {
                        targetView.setTranslationY(minTranslationY);
                    }
                }
                // Runs the crossing and edge-scroll check synchronously on every move; removing
                // first drops any copy posted to the list.
                recyclerView.removeCallbacks(scrollRunnable);
                scrollRunnable.run();
                prevX = x;
                prevY = y;
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {

                // If the selected item still has a holder, the view animates so its left edge
                // lines up with that holder's left, and translationY returns to 0.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (viewHolder != null) {
                    float dx = viewHolder.itemView.getLeft() - targetView.getLeft();
                    animateBack(dx, 0, selectedPosition);
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // For an off-screen selection, the view aims one item width beyond the nearest
                    // visible end. A last visible item at left 800 and width 200, with the view at
                    // left 0, gives dx 1000.
                    if (selectedPosition < first) {
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(first);
                        if (viewHolder != null) {
                            float dx = viewHolder.itemView.getLeft() - viewHolder.itemView.getWidth()
                                    - targetView.getLeft();
                            animateBack(dx, 0, selectedPosition);
                        } else {
                            animateBack(0, 0, selectedPosition);
                        }

                    } else {
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(last);
                        if (viewHolder != null) {
                            float dx = viewHolder.itemView.getLeft() + viewHolder.itemView.getWidth()
                                    - targetView.getLeft();
                            animateBack(dx, 0, selectedPosition);
                        } else {
                            animateBack(0, 0, selectedPosition);
                        }
                    }
                } else {
                    // Other layout managers, or no holder for the edge item, send the view back to
                    // zero translation.
                    animateBack(0, 0, selectedPosition);
                }

                // Cleared after animateBack, which already captured the position for its end
                // callback.
                targetPosition = -1;
                selectedPosition = -1;

            }
        }
    };


    /**
     * Implemented by the list's owner. onItemMoved reports the selected position and the crossed
     * one, and onItemSelected may receive null. getItemView is given a child index in the layout,
     * not an adapter position.
     */
    public interface Callback {
        void onItemReleased(int position);

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemMoved(int from, int to);

        View getItemView(int position);
    }
}
