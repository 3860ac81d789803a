/*
 * Acts as a horizontal nested-scroll parent for a RecyclerView. When the list cannot scroll any
 * further toward its end, the extra drag shifts this layout with damping, and scrollTo clamps the
 * shift. On release, onStopNestedScroll reports an open trigger if the shift passed edgeOffset,
 * then animates the scroll back to 0. In RTL, scrollLimit and edgeOffset are negated, so all
 * comparisons work on a negative scrollX. While the spring-back runs, the animating flag blocks
 * new nested scrolls.
 */
package com.coloros.cameratemplate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private Stickylisten listener;
    /**
     * The constructor replaces this default with a dimension, and twice that value is the largest
     * shift scrollTo allows.
     */
    private int scrollLimit = 500;
    private float dampingRatio = 4.0f;//阻尼系数
    private float dampingRatioAlt = 2.5f;//阻尼系数

    private boolean animating;

    /**
     * Lets onNestedPreScroll fire onDrawerStateChanged once per edge crossing instead of on every
     * move.
     */
    private boolean edgeReached = false;
    private int edgeOffset;
    private boolean scrollEnabled = false;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        scrollLimit = (int) context.getResources().getDimension(R.dimen.dp_15);
        edgeOffset = (int) context.getResources().getDimension(R.dimen.dp_20);

        if (ScreenUtils.isLayoutRtl(getContext())) {
            scrollLimit = -scrollLimit;
            edgeOffset = -edgeOffset;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListen(Stickylisten linsten) {
        this.listener = linsten;
    }

    public interface Stickylisten {
        // 手指松开时拖动已越过边界
        void onOpenTriggered();

        // 左边拖动状态监听回调
        void onDrawerStateChanged(boolean state);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (target instanceof RecyclerView)
                && !animating
                && (axes == SCROLL_AXIS_HORIZONTAL)
                && scrollEnabled;
    }

    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_NONE;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Does nothing if the layout was never shifted. For example, in LTR with edgeOffset 60 px,
        // a release at scrollX 70 reports onOpenTriggered and then springs back; in RTL the test
        // is scrollX at or below -60.
        if (getScrollX() != 0) {
            if (ScreenUtils.isLayoutRtl(getContext())) {
                if (getScrollX() <= edgeOffset) {
                    if (listener != null) {
                        listener.onOpenTriggered();
                    }
                }
            } else {
                if (getScrollX() >= edgeOffset) {
                    if (listener != null) {
                        listener.onOpenTriggered();
                    }
                }
            }

            Animation animation = new ProgressAnimation();
            startAnimation(animation);
        }
    }

    public void setIsScroll(boolean isScroll) {
        scrollEnabled = isScroll;
    }

    @Override
    public void onNestedPreScroll(View target, int dxNoScroll, int dyNoScroll, int[] consumed) {
        if (ScreenUtils.isLayoutRtl(getContext())) {
            // In RTL the list ends on the left, so the drag is taken only when the list cannot
            // scroll toward -1. A dx > 0 move is taken only while scrollX is already past
            // scrollLimit, which is negative here.
            boolean consumedLeft = dxNoScroll < 0
                    && !target.canScrollHorizontally(-1);
            boolean consumedRight = dxNoScroll > 0
                    && getScrollX() < scrollLimit
                    && !target.canScrollHorizontally(-1);
            if (consumedLeft || consumedRight) {
                // A move away from rest is divided by 4 and a move back by 2.5, truncated to int.
                // In RTL, dx -40 scrolls -10 and dx 40 scrolls 16. The whole dx is marked
                // consumed, so the list does not move either, even when a move of 3 px truncates
                // to 0.
                if (dxNoScroll > 0) {
                    scrollBy((int) (dxNoScroll / dampingRatioAlt), 0);
                } else {
                    scrollBy((int) (dxNoScroll / dampingRatio), 0);
                }
                consumed[0] = dxNoScroll;
            }

            // true is sent once when the shift reaches edgeOffset and false once when it falls
            // back. The flag starts false, so the first move that stays short of the edge also
            // sends false.
            if (getScrollX() <= edgeOffset) {
                if (listener != null && edgeReached) {
                    listener.onDrawerStateChanged(true);
                    edgeReached = false;
                }
            } else {
                if (listener != null && !edgeReached) {
                    listener.onDrawerStateChanged(false);
                    edgeReached = true;
                }
            }
        } else {
            // This mirrors the RTL branch: the drag is taken when the list cannot scroll further
            // right, and a dx < 0 move back toward 0 is taken only while scrollX is above
            // scrollLimit.
            boolean consumedLeft = dxNoScroll < 0
                    && getScrollX() > scrollLimit
                    && !target.canScrollHorizontally(1);
            boolean consumedRight = dxNoScroll > 0
                    && !target.canScrollHorizontally(1);
            if (consumedLeft || consumedRight) {
                if (dxNoScroll < 0) {
                    scrollBy((int) (dxNoScroll / dampingRatioAlt), 0);
                } else {
                    scrollBy((int) (dxNoScroll / dampingRatio), 0);
                }
                consumed[0] = dxNoScroll;
            }

            if (getScrollX() >= edgeOffset) {
                if (listener != null && edgeReached) {
                    listener.onDrawerStateChanged(true);
                    edgeReached = false;
                }
            } else {
                if (listener != null && !edgeReached) {
                    listener.onDrawerStateChanged(false);
                    edgeReached = true;
                }
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps the shift to 0 through 2 * scrollLimit, or 2 * scrollLimit through 0 in RTL. With
        // scrollLimit 45 px in LTR, 120 becomes 90 and -5 becomes 0. View.scrollBy goes through
        // this method, so the drag in onNestedPreScroll is clamped as well.
        if (ScreenUtils.isLayoutRtl(getContext())) {
            if (x > 0) {
                x = 0;
            } else if (x < scrollLimit * 2) {
                x = scrollLimit * 2;
            }
        } else {
            if (x < 0) {
                x = 0;
            } else if (x > scrollLimit * 2) {
                x = scrollLimit * 2;
            }
        }
        super.scrollTo(x, y);
    }

    private class ProgressAnimation extends Animation {
        private float startFactor;
        private float endFactor;
        private int startScrollX;

        /**
         * Captures the shift at creation and sets animating, so nested scrolls are refused until
         * the last frame.
         */
        private ProgressAnimation() {
            startFactor = 0.0f;
            endFactor = 1.0f;
            animating = true;
            startScrollX = getScrollX();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Runs for 260 ms with an accelerate curve, so the return starts slowly and ends fast.
            setDuration(260);
            setInterpolator(new AccelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float factor = startFactor
                    + (endFactor - startFactor) * interpolatedTime;
            // Computes x as startScrollX * (1 - factor); for example, a start of 60 gives 30 at
            // factor 0.5 and 0 at factor 1.0.
            int x = (int) ((startScrollX - startScrollX * factor));
            scrollTo(x, 0);
            // Clears animating and reports the drawer as closed only on the frame where factor
            // reaches exactly 1.0.
            if (factor == 1.0f) {
                animating = false;
                if (listener != null) {
                    listener.onDrawerStateChanged(false);
                }
            }
        }
    }
}
