/*
 * Wraps NearRecyclerView as a horizontal list with its own LinearLayoutManager, optional gaps
 * between items, optional half-screen padding outside the first and last item, and its own tap
 * handling. The constructor reads the styled attributes and the locale's direction.
 * onFinishInflate then attaches the decoration and the touch listener, so both exist only for
 * views inflated from XML. The touch listener watches events without consuming them and turns a
 * clean tap into a click plus a scroll. Smooth scrolls go through the overridden layout manager,
 * which uses an injected scroller when one is set.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.InnerColorViewNative;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.util.Locale;

/**
 *  横向 RecyclerView 封装，支持设置 Item 之间间距、起始和最后一个item 居中显示、RTL 布局
 */
public class HorizontalListView extends NearRecyclerView {
    private static final String TAG = "HorizontalListView";
    
    /**
     * Whole gap in pixels between neighbouring items; each item takes half on each side, so 25
     * gives 12 + 12 and an odd value loses one pixel.
     */
    private int mItemSpacing;
    /**
     * When true the first and last items get half the screen width as outer padding, letting
     * either end scroll to the middle.
     */
    private boolean mIsStartEndCenter;
    /**
     * Set once from the locale in the constructor; the decoration mirrors sides only if this and
     * the parent's own layout direction both say RTL.
     */
    private boolean mIsRTL = false;
    private LinearLayoutManager mLayoutManager;
    /**
     * When true an enabled tapped child is still scrolled to but its performClick is skipped.
     */
    private boolean mDisableAutoClick;
    /**
     * Optional; while null, smooth scrolls use LinearLayoutManager's default scroller and
     * mTargetPosition is not updated.
     */
    private LinearSmoothScroller mSmoothScroller;
    /**
     * Last position handed to mSmoothScroller; stays 0 until a smooth scroll runs with a custom
     * scroller set.
     */
    private int mTargetPosition;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView,
                defStyle, 0);
        mItemSpacing = a.getDimensionPixelSize(R.styleable.HorizontalListView_itemSpacing, 0);
        mIsStartEndCenter = a.getBoolean(R.styleable.HorizontalListView_isStartEndCenter, false);
        a.recycle();


        Locale locale = context.getResources().getConfiguration().locale;
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        mIsRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL;

        // The same mSmoothScroller instance is retargeted and restarted on each call, so one
        // scroller object serves all smooth scrolls of this list.
        mLayoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                if (mSmoothScroller != null) {
                    mSmoothScroller.setTargetPosition(position);
                    startSmoothScroll(mSmoothScroller);
                    mTargetPosition = position;
                } else {
                    super.smoothScrollToPosition(recyclerView ,state, position);
                }
            }
        };
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        Debugger.logDebug(TAG, "HorizontalListView mItemSpacing = " + mItemSpacing + ", "
                + "mIsStartEndCenter = " + mIsStartEndCenter + ", mIsRTL = " + mIsRTL);
    }

    public void setDisableAutoClick(boolean disableAutoClick) {
        mDisableAutoClick = disableAutoClick;
    }

    public int getTargetPosition() {
        return mTargetPosition;
    }

    public void setLinearSmoothScroller(LinearSmoothScroller smoothScroller) {
        mSmoothScroller = smoothScroller;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Debugger.logDebug(TAG, "onFinishInflate, w = " + ScreenUtils.getScreenWidth()
                + ", h = " + ScreenUtils.getScreenHeight());
        if (mItemSpacing > 0 || mIsStartEndCenter) {
            addItemDecoration(mItemDecoration);
        }
        addOnItemTouchListener(mTouchListener);
    }

    /**
     * Sets only left and right offsets, never top or bottom, using the adapter position to decide
     * whether the child is the first, last or a middle item.
     */
    private ItemDecoration mItemDecoration = new ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   State state) {
            int position = parent.getChildViewHolder(view).getAdapterPosition();

            int itemCount = parent.getAdapter().getItemCount();
            int halfItemSpacing = mItemSpacing >> 1;
            // The first and last items get half of ScreenUtils.getScreenWidth() on their outer side
            // when centering is on. The sides are mirrored only when both the locale and the parent
            // report RTL. A list with one item takes only this first branch.
            if (position == 0) {
                if (mIsRTL && parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    outRect.set(halfItemSpacing, 0,
                            mIsStartEndCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0);
                } else {
                    // With centering on a 1080-pixel-wide screen and spacing 24, a left-to-right
                    // first item gets 540 on the left and 12 on the right.
                    outRect.set(mIsStartEndCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0, halfItemSpacing, 0);
                }
            } else if (position == itemCount - 1) {
                if (mIsRTL && parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    outRect.set(mIsStartEndCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0, halfItemSpacing, 0);
                } else {
                    outRect.set(halfItemSpacing, 0, mIsStartEndCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0);
                }
            } else {
                // Middle items take half the spacing on both sides, so two neighbours are spaced
                // by the full mItemSpacing, rounded down to an even number.
                outRect.set(halfItemSpacing, 0, halfItemSpacing, 0);
            }
        }

    };

    /**
     * Keeps per-gesture state across calls: the child under the DOWN point, that point, and
     * whether the gesture has passed the touch slop.
     */
    private OnItemTouchListener mTouchListener = new OnItemTouchListener() {
        private View pressedView = null;
        private PointF lastDownPoint = new PointF();
        private float mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        boolean scrolled = false;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDownPoint.x = x;
                    lastDownPoint.y = y;
                    pressedView = findViewAt(x, y);
                    if (pressedView != null) {
                        pressedView.setPressed(true);
                    }
                    scrolled = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float deltaX = x - lastDownPoint.x;
                    final float deltaY = y - lastDownPoint.y;
                    if (!scrolled) {
                        // Compares squared distances to avoid a square root and latches true until
                        // the next DOWN; with slop 24 the limit is 576, so a move of (20, 20)
                        // gives 800 and counts as a scroll.
                        scrolled = (deltaX * deltaX + deltaY * deltaY > mTouchSlop * mTouchSlop);
                    }

                    // Once the finger leaves the pressed child the press is dropped for the rest
                    // of the gesture, so sliding back onto it cannot produce a tap.
                    if (pressedView != null) {
                        View childView = findViewAt(x, y);
                        if (pressedView == childView) {
                            break;
                        }
                        pressedView.setPressed(false);
                        pressedView = null;
                    }
                    break;
                // CANCEL only releases the press; only an UP over the same unmoved child counts
                // as a tap.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (pressedView != null) {
                        View childView = findViewAt(x, y);
                        if (pressedView == childView && !scrolled
                                && ev.getAction() == MotionEvent.ACTION_UP) {
                            int position  = HorizontalListView.this.getChildViewHolder(pressedView).getAdapterPosition();
                            if (pressedView.isEnabled()) {
                                if (!mDisableAutoClick) {
                                    pressedView.performClick();
                                }
                                HorizontalListView.this.smoothScrollToPosition(position);
                            } else {
                                /* 不可用时不响应点击事件,滑动到点击的view附近 */
                                if (position != -1) {
                                    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                                    int totalItemCount = mLayoutManager.getItemCount();
                                    int moveToPosition;
                                    // End items jump to themselves; any other item jumps one step
                                    // toward the nearer visible edge, e.g. visible 3 to 9 and a
                                    // tap on 5 give distances 2 and 4, so the list goes to 4.
                                    // scrollToPosition jumps without animation.
                                    if (position == 0 || position == totalItemCount - 1) {
                                        moveToPosition = position;
                                    } else {
                                        int middle = position - firstVisiblePosition;
                                        int end = lastVisiblePosition - position;
                                        if (middle < end) {
                                            if (position - 1 < 0) {
                                                moveToPosition = 0;
                                            } else {
                                                moveToPosition = position - 1;
                                            }
                                        } else {
                                            if (position + 1 >= totalItemCount) {
                                                moveToPosition = totalItemCount - 1;
                                            } else {
                                                moveToPosition = position + 1;
                                            }
                                        }
                                    }
                                    if (moveToPosition >= 0) {
                                        scrollToPosition(moveToPosition);
                                    }
                                }
                            }
                        }

                        // Runs for every UP or CANCEL that still has a pressed child, whether or
                        // not it became a tap, so no child stays pressed.
                        if (pressedView != null) {
                            pressedView.setPressed(false);
                            pressedView = null;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Return false to allow Event to be sent to TouchEventHandler again
            return false;
        }

        private View findViewAt(float x, float y) {
            return HorizontalListView.this.findChildViewUnder(x, y);
        }

        // Both remaining callbacks are left empty: since onInterceptTouchEvent always returns
        // false, RecyclerView does not route the gesture's further events here.
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    };

    /**
     * Inclusive range check against the layout manager's current first and last visible positions,
     * which are -1 when nothing is laid out.
     */
    public boolean isPositionVisible(int position) {
        return position >= mLayoutManager.findFirstVisibleItemPosition() && position <= mLayoutManager.findLastVisibleItemPosition();
    }

    public int getFirstVisiblePosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Integer midpoint of the first and last visible positions, e.g. 3 and 8 give 5; any exception
     * is logged and 0 is returned.
     */
    public int getCenterVisiblePosition() {
        int centerPosition = 0;
        try {
            centerPosition = (mLayoutManager.findFirstVisibleItemPosition() + mLayoutManager.findLastVisibleItemPosition()) / 2;
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "getCenterVisiblePosition error = ", e);
        }
        return centerPosition;
    }

    /**
     * Counts visible items inclusively, e.g. 3 to 8 gives 6; an exception while reading the
     * positions is logged and yields 0.
     */
    public int getVisibleItemNum() {
        int last;
        int first;
        try {
            last = mLayoutManager.findLastVisibleItemPosition();
            first = mLayoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "getVisibleItemNum error = ", e);
            return 0;
        }

        return last - first + 1;
    }

    public void applyInnerColor() {
        InnerColorViewNative.setInnerColorMode(this, 0);
        InnerColorViewNative.setInnerColorStyle(this, 0);
    }

    /**
     * Goes through RecyclerView.smoothScrollToPosition, which reaches the overridden layout
     * manager, so the custom scroller and mTargetPosition apply.
     */
    public void scrollToItem(int position) {
        smoothScrollToPosition(position);
    }

    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }
}
