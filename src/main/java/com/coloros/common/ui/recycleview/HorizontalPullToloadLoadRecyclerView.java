/*
 * Horizontal list that lets the user drag past its trailing end to stretch a footer, then springs
 * it back. setAdapter wraps the content in a PullToLoadAdapter whose footer is a one-pixel-wide
 * View. Once the list cannot scroll further toward its end, each move sets that footer's width to
 * the drag distance and updates a pull state against a threshold. Release animates the width back
 * to one pixel and reports -1 to the slide listener if the threshold was reached.
 * dispatchTouchEvent classifies each gesture and lets the parent intercept only vertical ones.
 */
package com.coloros.common.ui.recycleview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.R;

import java.util.Locale;

/**
 * 横向加载的View
 */
public class HorizontalPullToloadLoadRecyclerView extends HeaderAndFooterRecyclerView {

    private PullToLoadAdapter pullToLoadAdapter;
    private RecyclerView.Adapter sourceAdapter;

    private View loadView; // footer view

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_LOAD_MORE_READY = 2;
    private static final int STATE_LOAD_MORE_LOADING = 3;
    private static final int STATE_LOAD_MORE_LOADING_INERTIA = 4;
    /**
     * PULLING means below the threshold and LOAD_MORE_READY means at or past it. setState leaves
     * the two loading states untouched, and release always returns to NORMAL.
     */
    private int pullState = STATE_NORMAL;
    private int previousState;

    private float loadRatio = 0.8f; // 加载的阈值比例
    private int pullThreshold = 0; // 向左滑动的阈值

    private float downX;
    private float downY;
    // 滑动开始位置
    private float dragStartX = -1;
    // 开始滑动时loadView的宽度
    private float footerStartWidth = -1;

    /**
     * Like dragStartX, these use -1 for no drag and are reset on release; both hold the latest
     * positive drag distance.
     */
    private float slideOffset = -1; // 单次滑动过程中的，拖动距离
    private float lastSlideOffset = -1; // 单次滑动过程中，上一次的拖动距离

    private boolean isSliding = false;
    private boolean isRtl;

    private OnLoadListener loadListener;

    // 用来保存水平方向 dispatchTouchEvent 事件的第一个 Down 事件的X方向上的坐标
    private float firstTouchX = 0;

    private ValueAnimator slideAnimator; // footer收缩动画

    private OnSlideListener onSlideListener;

    private boolean isFromMusicLibrary;

    private static final int DRAG_DIRECTION_UNKNOWN = -1; // 未知
    private static final int DRAG_DIRECTION_VERTICAL = 1; // 垂直方向
    private static final int DRAG_DIRECTION_HORIZONTAL = 2; // 水平方向

    /**
     * Mirrors whether the latest setState ended in LOAD_MORE_READY, so dragging back under the
     * threshold before release clears it.
     */
    private boolean hasSlid = false; // 是否执行了侧滑操作
    private int dragDirection = DRAG_DIRECTION_UNKNOWN;
    private int footerWidth;

    public HorizontalPullToloadLoadRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalPullToloadLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalPullToloadLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setIsFromMusicLibrary(boolean isFromMusicLibrary) {
        this.isFromMusicLibrary = isFromMusicLibrary;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.sourceAdapter = adapter;
        PullToLoadAdapter pullToLoadAdapter;
        if (adapter instanceof PullToLoadAdapter) {
            pullToLoadAdapter = (PullToLoadAdapter) adapter;
        } else {
            pullToLoadAdapter = new PullToLoadAdapter(getContext(), adapter);
        }
        this.pullToLoadAdapter = pullToLoadAdapter;
        super.setAdapter(pullToLoadAdapter);
        // The footer is set after super.setAdapter, which uses this PullToLoadAdapter as its
        // wrapper directly; the footer insert notification then reaches the registered observer.
        pullToLoadAdapter.setFooterView(loadView);
    }

    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));

        if (loadView == null) {
            loadView = new View(context);
            // Starts one pixel wide and as tall as the list, so the footer row takes almost no
            // space until dragged.
            RecyclerView.LayoutParams layoutParam =
                    new RecyclerView.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

            loadView.setLayoutParams(layoutParam);
        }

        this.footerWidth = (int) getContext().getResources().getDimension(R.dimen.dp_100);
        // The threshold is 80% of the footer dimension in pixels: if it resolves to 300 px,
        // pulling 240 px or more reaches LOAD_MORE_READY.
        this.pullThreshold = (int) (footerWidth * loadRatio);
        // Read once from the default locale when the view is built; it flips every drag offset in
        // right-to-left layouts.
        isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * 重写 dispatchTouchEvent 目的是对事件类型进行区分：
     * 是 水平 方向的 TouchEvent 类型
     * 是 垂直 方向的 TouchEvent 类型
     * @param event event
     * @return 是否处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    firstTouchX = event.getRawX();
                }
                downX = event.getRawX();
                downY = event.getRawY();

                // 请求父布局不要拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(event.getRawX() - downX);
                float moveY = Math.abs(event.getRawY() - downY);

                // Moves under one pixel on both axes are dropped without reaching children or
                // onTouchEvent.
                if (moveX < 1 && moveY < 1) {
                    return false;
                }

                // 拖动方向未知时，根据移动距离确定方向
                if (dragDirection == DRAG_DIRECTION_UNKNOWN) {
                    // Only the first real move of a gesture decides direction, and a tie counts as
                    // horizontal. A vertical gesture releases the parent and drops this move;
                    // later moves pass through because the direction is no longer unknown.
                    if (moveX < moveY) {
                        // 垂直滑动事件
                        dragDirection = DRAG_DIRECTION_VERTICAL;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // 水平滑动事件
                        dragDirection = DRAG_DIRECTION_HORIZONTAL;
                        isHorizontalScrolling = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isHorizontalScrolling = false;
                dragDirection = DRAG_DIRECTION_UNKNOWN;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private boolean isHorizontalScrolling;

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (getAdapter() == null) {
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // 用来保存水平方向 touch 事件的 Down 事件的X方向上的坐标
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            firstTouchX = event.getRawX();
        }

        // 动画执行中，直接交给父类处理
        if (null != slideAnimator && slideAnimator.isRunning()) {
            // While the collapse runs, no new slide can start.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstTouchX = event.getRawX();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved toward the start side since the down event,
                // that is, pulling content toward its end; RTL flips the sign.
                float offsetX = firstTouchX - event.getRawX();
                if (isRtl) {
                    offsetX = -offsetX;
                }

                // 由 非滑动 状态 转为 滑动 状态
                if (!isSliding) {
                    // A slide begins only when the list cannot scroll further toward its end and
                    // the finger moves the pulling way; until then the list scrolls normally.
                    if (!isAtEdge() || !(offsetX > 0)) {
                        return super.onTouchEvent(event);
                    }

                    if (dragStartX == -1) {
                        // Sliding is measured from where it began, not from the down point, so the
                        // first sliding move yields zero and the footer grows from the next one.
                        dragStartX = event.getRawX();
                    }
                    if (footerStartWidth == -1) {
                        footerStartWidth = loadView.getWidth();
                    }
                }
                isSliding = true;
                // Example in LTR with a threshold of 240: the slide starts at raw X 880. A move to
                // 700 gives 180 (PULLING, footer 180 px wide), and a move to 600 gives 280
                // (LOAD_MORE_READY).
                int dragTranslate = (int) (dragStartX - event.getRawX());
                if (isRtl) {
                    dragTranslate = -dragTranslate;
                }
                // Moving back behind the start point is consumed but changes nothing; once
                // sliding, moves never reach normal scrolling until release.
                if (dragTranslate <= 0) {
                    return true;
                }

                slideOffset = dragTranslate;
                lastSlideOffset = slideOffset;
                setState(dragTranslate);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Collapse runs on every release, even with no slide; a one-pixel footer gives a
                // zero-length animation.
                animateFooterCollapse();

                dragStartX = -1;
                slideOffset = -1;
                lastSlideOffset = -1;
                notifySlideFinished();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void notifySlideFinished() {
        // The listener is told -1 only if the drag ended at or past the threshold; hasSlid is
        // cleared either way.
        if (hasSlid) {
            OnSlideListener listener = onSlideListener;
            if (listener != null) {
                listener.onSlide(-1);
            }
        }

        hasSlid = false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 是否到达边缘，如果不能再水平方向上移动，返回true
     * @return 是否
     */
    private boolean isAtEdge() {
        // Direction 1 means rightward; in RTL the end lies to the left, so -1 is checked instead.
        return !canScrollHorizontally(isRtl ? -1 : 1);
    }

    private void setState(float offsetX) {
        int currentState = pullState;
        if (currentState != STATE_LOAD_MORE_LOADING && currentState != STATE_LOAD_MORE_LOADING_INERTIA) {
            if (offsetX == 0) {
                pullState = STATE_NORMAL;
            } else if (Math.abs(offsetX) >= pullThreshold) {
                previousState = pullState;
                pullState = STATE_LOAD_MORE_READY;
            } else if (Math.abs(offsetX) < pullThreshold) {
                previousState = pullState;
                pullState = STATE_PULLING;
            }
            hasSlid = pullState == STATE_LOAD_MORE_READY;
        }

        setFooterWidth(offsetX);
        // Scrolling to the last adapter position, which is the footer, keeps the growing footer in
        // view.
        scrollToPosition(getLayoutManager().getItemCount() - 1);
    }

    private void setFooterWidth(float loadWidth) {
        // Width never drops below one pixel, the width the footer starts with.
        if (loadWidth < 1) {
            loadWidth = 1;
        }
        if (null != loadView) {
            footerLayoutParams = loadView.getLayoutParams();
            footerLayoutParams.width = (int) loadWidth;
            loadView.setLayoutParams(footerLayoutParams);
        }
    }

    private ViewGroup.LayoutParams footerLayoutParams;

    private void animateFooterCollapse() {
        isSliding = false;
        pullState = STATE_NORMAL;

        final float loadWidth = loadView.getWidth();
        // Duration scales with width at 0.48 ms per pixel: a 250 px footer shrinks to 1 px in 120
        // ms.
        slideAnimator = ObjectAnimator.ofFloat(loadWidth, 1).setDuration((long) (loadWidth * 0.48f));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setFooterWidth(value);
            }
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();
    }

    /**
     * 设置加载更多监听
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 侧滑监听
     */
    public interface OnSlideListener {
        void onSlide(int state);
    }

    @Override
    public Adapter getRealAdapter() {
        // Returns the adapter exactly as passed to setAdapter, so a PullToLoadAdapter passed in
        // comes back itself rather than its content adapter.
        return sourceAdapter;
    }

    public PullToLoadAdapter getPullToLoadAdapter() {
        return pullToLoadAdapter;
    }

    public View getLoadView() {
        return null;
    }

    public void setLoadViewCreator(LoadFooterCreator creator) {
        // do nothing
    }
}
