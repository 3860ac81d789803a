/*
 * Provides a draggable highlight span on an editing timeline, built on BaseTimelineSpanView, that
 * switches between a collapsed state (handles hidden) and an expanded state (handles shown). A tap
 * on the span toggles the state. A horizontal drag on a collapsed span shifts it in time with its
 * duration unchanged, through isHandleTouch() and onCenterMove(). Expanded touches go to the base
 * class. The host sizes and places the span with updateView() and can animate it with moveTo().
 * Drags and animations report their final left margin through ExtractHandActionListener, whose
 * canStartTrim() decides whether touches on the span are handled here at all.
 */
package com.coloros.videoeditor.engine.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;

public class ExtractHighlightSpanView extends BaseTimelineSpanView {
    /**
     * Extract span的显示状态：展示或收起
     */
    public boolean spanShown;
    /**
     * Set on ACTION_DOWN over the span in isHandleTouch() and cleared on ACTION_UP. Only while it
     * is true do moves shift the span and does the release notify the listener.
     */
    public boolean dragging = false;
    /**
     * Stored by updateView() and only logged; no position maths here uses it.
     */
    public double clipSpeed = 1d;
    private View spanFrame;
    private ValueAnimator animator;
    private float downX, currentX;
    /**
     * Together with tapPending and downX, this tells a tap from a drag, using a 5 px threshold in
     * onTouchEvent().
     */
    private boolean moved = false;
    private int spanHeight = 0;
    /**
     * Width of the content between the two handles. The span's full width is this plus two handle
     * widths.
     */
    private int contentFrameWidth;
    private int state = STATE_NORMAL;
    /**
     * One params object is shared by initViews(), updateView(), the isHandleTouch() report and the
     * margin animator, so all of them read and write the same leftMargin.
     */
    private RelativeLayout.LayoutParams spanLayoutParams;
    private GradientDrawable foregroundDrawable;
    private int contentColor, strokeColor;
    private boolean tapPending = false;
    private ExtractHandActionListener actionListener;
    private static final String TAG = "ExtractHighlightSpanView";
    /**
     * 遮罩收起状态(handView已隐藏)
     */
    private static final int STATE_NORMAL = 0x1;
    /**
     * 遮罩展开状态(handView已显示)
     */
    private static final int STATE_EXPAND = 0x2;

    public ExtractHighlightSpanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ExtractHighlightSpanView, defStyleAttr, 0);
        try {
            contentColor = typedArray.getColor(R.styleable.ExtractHighlightSpanView_content_color,
                    getContext().getColor(R.color.engine_caption_span_shadow_color));
            strokeColor = typedArray.getColor(R.styleable.ExtractHighlightSpanView_stroke_color,
                    getContext().getColor(android.R.color.white));
            // The span height always comes from the thumbnail height dimension, not from the
            // layout attributes.
            spanHeight = (int) (getResources().getDimension(R.dimen.editor_extract_video_thumbnail_height));
        } finally {
            typedArray.recycle();
        }
    }

    public ExtractHighlightSpanView(Context context) {
        this(context, null);
    }

    public ExtractHighlightSpanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setExtractHandActionListener(ExtractHandActionListener extractHandActionListener) {
        actionListener = extractHandActionListener;
    }

    private GradientDrawable createSpanDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getContext().getColor(android.R.color.transparent));
        gradientDrawable.setCornerRadius(getContext().getResources().
                getDimensionPixelSize(R.dimen.edit_time_edit_timeline_span_line_rect_corners));
        gradientDrawable.setStroke(getResources().
                        getDimensionPixelSize(R.dimen.edit_time_edit_timeline_span_line_height),
                getContext().getColor(android.R.color.white));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * 切换feature-span的展示/隐藏状态:点击一次展开，再点击一次收起
     *
     * @return true
     */
    private boolean toggleState() {
        // Uses the base-class selection flag, which setState() keeps in step with the state.
        // Selected goes to collapsed and unselected goes to expanded.
        setState(isHasSelected() ? STATE_NORMAL : STATE_EXPAND);
        return true;
    }

    /**
     * Only STATE_EXPAND and STATE_NORMAL change the handles and the frame. Any other value is
     * stored and the view invalidated, but the visuals stay as they were.
     */
    public void setState(final int state) {
        Debugger.logDebug(TAG, "setState: " + state);
        this.state = state;
        if (this.state == STATE_EXPAND) {
            hasSelected = true;
            // An expanded span gets a white corner background on its frame, and its handles become
            // visible and touchable.
            spanFrame.setBackgroundResource(R.drawable.edit_drawable_corner_white);
            leftHandleView.setVisibility(VISIBLE);
            leftHandleView.setEnabled(true);
            rightHandleView.setVisibility(VISIBLE);
            rightHandleView.setEnabled(true);
        } else if (this.state == STATE_NORMAL) {
            hasSelected = false;
            leftHandleView.setVisibility(INVISIBLE);
            leftHandleView.setEnabled(false);
            rightHandleView.setVisibility(INVISIBLE);
            rightHandleView.setEnabled(false);
            // A collapsed span hides its handles without removing them from layout (INVISIBLE),
            // disables them and clears the frame background.
            spanFrame.setBackground(null);
        }
        invalidate();
    }

    public int getSpanHandleWidth() {
        return handleWidth;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        setCanMoveWithSpan(true);
        foregroundDrawable = createSpanDrawable();
        // spanFrame is assigned in createExtraView(), so that method must have run before this
        // point. The params can still be null if the view has no parent yet, and the null branch
        // below covers that.
        spanLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        Debugger.logDebug(TAG, "mSpanLayoutParams == null " + (spanLayoutParams == null));
        spanFrame.setForeground(foregroundDrawable);
        if (spanLayoutParams == null) {
            // The width counts both handles. For example, content 300 and handle 20 give 340.
            spanLayoutParams = new RelativeLayout.LayoutParams(contentFrameWidth + handleWidth * 2, spanHeight);
        } else {
            spanLayoutParams.width = contentFrameWidth + handleWidth * 2;
            spanLayoutParams.height = spanHeight;
        }
        setLayoutParams(spanLayoutParams);
    }

    @Override
    public void relayoutSpan(int change, boolean touchEnd) {
        super.relayoutSpan(change, touchEnd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // feature-span区域的滑动时间线需要特殊处理
        if (isTouchOnSpan(event) && actionListener != null && actionListener.canStartTrim()) {
            int eventMasked = event.getAction() & MotionEvent.ACTION_MASK;
            switch (eventMasked) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    tapPending = true;
                    // downX is in view coordinates and is only used to measure the tap threshold.
                    // Dragging uses raw X in isHandleTouch().
                    downX = event.getX();
                    // A collapsed span sends the down to the drag logic. An expanded span gives it
                    // to the base class but still returns true, so the gesture stays with this
                    // view.
                    if (state != STATE_EXPAND) {
                        return isHandleTouch(event);
                    }
                    //feature-span已展开 + 按下区域位于span 时间轴滑动需要重新等待期放行
                    super.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = event.getX();
                    // The distance is truncated before comparing. For example, 5.9 px counts as 5
                    // and is still a tap. Moves within the threshold are consumed without moving
                    // anything.
                    if ((int) Math.abs(currentX - downX) > 5) {
                        moved = true;
                        //feature-span已展开 + 按下区域位于span 时间轴滑动需要重新等待期放行
                        if (state == STATE_EXPAND) {
                            return super.onTouchEvent(event);
                        }
                        return isHandleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //没有发生滑动：执行toggleState()
                    if (!moved && tapPending) {
                        toggleState();
                    } else {
                        // After a drag, moved is reset and the up goes to the same handler as the
                        // moves, which lets isHandleTouch() report the final margin.
                        moved = false;
                        //feature-span已展开 + 按下区域位于span 时间轴滑动需要重新等待期放行
                        if (state == STATE_EXPAND) {
                            return super.onTouchEvent(event);
                        }
                        return isHandleTouch(event);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        //feature-span已展开 + 按下区域在非span 时间轴滑动放行
        if (state == STATE_EXPAND) {
            return super.onTouchEvent(event);
        } else if (state == STATE_NORMAL) {
            return isHandleTouch(event);
        }
        // Reached only if state holds a value other than the two defined states.
        return false;
    }

    @Override
    public View createExtraView(Context context) {
        // The extra layout is inflated into this view, and the handle and frame fields are filled
        // here for initViews() and setState() to use later.
        View view = LayoutInflater.from(context).inflate(R.layout.engine_ai_extract_highlight_view, this);
        leftHandleView = findViewById(R.id.edit_extract_view_leftHandle);
        rightHandleView = findViewById(R.id.edit_extract_view_rightHandle);
        spanFrame = findViewById(R.id.edit_extract_span_frame);
        return view;
    }

    @Override
    public View getLeftHandleView() {
        return leftHandleView;
    }

    @Override
    public View getRightHandleView() {
        return rightHandleView;
    }

    @Override
    public View getSpanFrameView() {
        return spanFrame;
    }

    @Override
    public boolean isAutoCenterEnabled() {
        return false;
    }

    private boolean isHandleTouch(MotionEvent event) {
        // Until updateView() has shown the span, or after it has marked the span invalid, every
        // event is consumed and none of them moves the span.
        if (!spanShown) {
            return true;
        }
        int eventMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventMasked) {
            case MotionEvent.ACTION_DOWN:
                originLeft = getLeft();
                originRight = getRight();
                lastRawX = event.getRawX();
                // The origins and lastRawX are recorded on any down, but dragging only starts when
                // the down lands on the span area.
                if (isTouchOnSpan(event)) {
                    // enable the dragging flag of extract-view
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    rawX = event.getRawX();
                    // lastRawX keeps the fractional part, so sub-pixel motion adds up. For
                    // example, 100.0 to 103.7 moves 3 px, and a later 104.2 gives floor(0.5) = 0.
                    int offset = (int) Math.floor(rawX - lastRawX);
                    lastRawX = rawX;
                    onCenterMove(offset, rawX);
                }
                break;
            case MotionEvent.ACTION_UP:
                Debugger.logDebug(TAG, "onPreviewStateTouchEvent mSpanLayoutParams.leftMargin: " + spanLayoutParams.leftMargin);

                // Only a real drag reports its result, with fromUser and finished both true.
                if (actionListener != null && dragging) {
                    actionListener.onTrimUpdate(true, spanLayoutParams.leftMargin,
                            contentFrameWidth, true);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCenterMove(int offset, float x) {
        long totalDuration = timeline.getDuration();
        // The left pixel is clamped at 0 but has no upper clamp here. The right end is bounded in
        // time below.
        originLeft = originLeft + offset;
        if (originLeft < 0) {
            originLeft = 0;
        }
        // 片段时长
        long duration = outPoint - inPoint;
        Debugger.logDebug(TAG, "togetherMove,mOutPoint: " + outPoint + ", mInPoint:" + inPoint);
        // 片段起点位置
        inPoint = pixelToTime(originLeft);
        Debugger.logDebug(TAG, "togetherMove,duration: " + duration + ", mClipSpeed:" + clipSpeed
                + ", mInPoint:" + inPoint);
        // 片段终点位置
        outPoint = inPoint + duration;
        // 终点不超过时间线总时长
        if (outPoint > totalDuration) {
            outPoint = totalDuration;
            inPoint = outPoint - duration;
            originLeft = timeToPixel(inPoint);
        }
        // The right edge is the out point's pixel plus both handle widths, matching a layout width
        // of content plus two handles.
        originRight = timeToPixel(outPoint) + this.getRightHandleView().getWidth() + getLeftHandleView().getWidth();
        // Passes the same touch-area value that isTouchOnSpan() tests, with touchEnd false because
        // this happens mid-drag.
        relayoutSpan(4098, false);
    }

    public void updateView(boolean showExpand, int leftMargin, int contentFrameWidth, double clipSpeed) {
        // setState() runs before spanShown is set, so a span updated as collapsed can still be
        // flagged invalid at the end of this method.
        setState(showExpand ? STATE_EXPAND : STATE_NORMAL);
        Debugger.logDebug(TAG,
                "updateView, mState:" + state + ",margin:" + leftMargin + ",contentFrameWidth:" + contentFrameWidth);
        this.spanShown = true;
        this.clipSpeed = clipSpeed;
        this.contentFrameWidth = contentFrameWidth;
        //确保span的视图在最大区域内
        int curLeftMargin = Math.min(Math.max(convertMargin(leftMargin), getMinMargin()),
                getMaxSpanPixel() - this.contentFrameWidth - handleWidth * 2);
        spanLayoutParams.leftMargin = curLeftMargin;
        spanLayoutParams.height = spanHeight;
        spanLayoutParams.width = this.contentFrameWidth + handleWidth * 2;
        setLayoutParams(spanLayoutParams);
        //当span处于正常状态时，如果内容宽度不小于最大区域，视为无效
        if (state == STATE_NORMAL && contentFrameWidth >= getMaxSpanPixel()) {
            spanShown = false;
        }
    }

    /**
     * Identity mapping by default. Because it is public and non-final, subclasses can override it
     * to transform the incoming margin.
     */
    public int convertMargin(int margin) {
        return margin;
    }

    @Override
    protected void onTouchAreaChanged(int area) {
        // Touch areas 4096 and 4097 fill the frame foreground with contentColor, and any other
        // area clears it to transparent.
        if ((area == 4096 || area == 4097)) {
            foregroundDrawable.setColor(contentColor);
        } else {
            foregroundDrawable.setColor(getResources().getColor(android.R.color.transparent));
        }
    }

    private boolean isTouchOnSpan(MotionEvent event) {
        return getTouchArea(event) == 4098;
    }

    public int getMinMargin() {
        return 0;
    }

    public void moveTo(int newLeftMargin) {
        // This upper bound subtracts one handle width, while updateView() subtracts two.
        newLeftMargin = Math.min(newLeftMargin, getMaxSpanPixel() - handleWidth - contentFrameWidth);
        Debugger.logDebug(TAG, "moveTo newLeftMargin:" + newLeftMargin + ",mContentFrameWidth:" + contentFrameWidth);
        // Spans wider than 100 px are kept at or above the minimum margin. Narrower ones are
        // instead kept at least 100 px inside the right end.
        if (contentFrameWidth > 100) {
            newLeftMargin = Math.max(newLeftMargin, getMinMargin());
        } else {
            newLeftMargin = Math.min(newLeftMargin, getMaxSpanPixel() - 100);
        }
        Debugger.logDebug(TAG, "moveTo newLeftMargin: " + newLeftMargin + ", current margin:" + spanLayoutParams.leftMargin);
        if (spanLayoutParams.leftMargin != newLeftMargin) {
            // Integer maths makes the time scale with distance. For example, max 500 gives
            // 1000/500 = 2, so a 100 px move animates over 200 ms.
            int duration = 1000 / getMaxSpanPixel() * Math.abs(spanLayoutParams.leftMargin - newLeftMargin);
            animateLeftMargin(spanLayoutParams.leftMargin, newLeftMargin, duration);
        }
    }

    private void animateLeftMargin(int startMargin, int endMargin, int duration) {
        // Cancelling the previous animator keeps only one animator writing the shared margin. A
        // cancel also fires onAnimationEnd, so the cancelled run still reports.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofObject(new IntEvaluator(), startMargin, endMargin);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (actionListener != null) {
                    // Animation results are reported as not from the user, with a content width of
                    // 0.
                    actionListener.onTrimUpdate(false, spanLayoutParams.leftMargin, 0, true);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the shared params and reapplies them
                // to move the span.
                spanLayoutParams.leftMargin = (Integer) animation.getAnimatedValue();
                setLayoutParams(spanLayoutParams);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * onTrimUpdate receives the span's left margin after a drag or an animation. canStartTrim
     * gates whether touches on the span area are handled by the tap and drag logic.
     */
    public interface ExtractHandActionListener extends OnTrimChangeListener {
        void onTrimUpdate(boolean fromUser, int leftMargin, int contentFrameWidth, boolean finished);

        boolean canStartTrim();
    }
}
