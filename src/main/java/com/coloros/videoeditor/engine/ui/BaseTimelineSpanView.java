/*
 * Lets the user drag a selection frame over the thumbnail strip of video track 0 to choose an in
 * point and an out point in microseconds. Where a touch lands decides what happens: a left or
 * right handle resizes one edge, and the middle moves the whole span when canMoveWithSpan is set.
 * The pixel edges originLeft and originRight are the shared state. Each move converts them to
 * track times through the clips' pixel widths, then relayoutSpan writes them into the layout
 * params and notifies the listeners. Dragging near a screen edge starts scrollRunnable, which
 * reposts itself every 50 ms on scrollHandler and nudges the edges until touch up, cancel or
 * detach clears the queue.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.TimelineUtil;

public abstract class BaseTimelineSpanView extends RelativeLayout {
    //左右自动滚动的边界
    public static final int leftScrollZone = ScreenUtils.getScreenWidth() / 4; //  屏幕1/4处，开始左滚动
    /**
     * The division comes before the multiplication, so 1080 / 4 * 3 gives 810, and a 1081 px
     * screen also gives 270 * 3 = 810.
     */
    public static final int rightScrollZone =
        ScreenUtils.getScreenWidth() / 4 * 3; //  屏幕3/4处，开始右滚动
    /**
     * These are the press states passed as pressState to OnHandlePressStateChangeListener.
     */
    protected static final int SPAN_STATE_PRESS = 4128;
    protected static final int SPAN_STATE_UP = 4129;
    private static final String TAG = "BaseTimelineSpanView";
    /**
     * Each auto-scroll tick moves an edge by 10 px; at one tick per 50 ms that is 200 px per
     * second.
     */
    private static final int SCROLL_MAX = 10; //滚动一次移动的像素
    /**
     * The three SPAN_MOVE codes are the touch areas returned by getTouchArea and also the
     * direction argument of relayoutSpan; SPAN_MOVE_UNKNOWN means the middle of the frame.
     */
    private static final int SPAN_MOVE_LEFT = 4096;
    private static final int SPAN_MOVE_RIGHT = 4097;
    private static final int SPAN_MOVE_UNKNOWN = 4098;
    /**
     * 无需判断条件，直接左滚动
     */
    protected static final int SCROLL_LEFT_DIRECT = 4112;
    /**
     * 无需判断条件，直接右滚动
     */
    protected static final int SCROLL_RIGHT_DIRECT = 4114;
    /**
     * 自行判断条件，需要主动移动边框的左滚动
     */
    protected static final int MOVE_SPAN_LEFT_SCROLL = 4115;
    /**
     * 自行判断条件，需要主动移动边框的右滚动
     */
    protected static final int MOVE_SPAN_RIGHT_SCROLL = 4116;
    /**
     * 左边框
     */
    protected View leftHandleView;
    /**
     * 右边框
     */
    protected View rightHandleView;
    /**
     * 时间框区域
     */
    protected View spanFrameView;
    /**
     * 左右边框宽度
     */
    protected int handleWidth;
    /**
     * min宽度
     */
    protected int minSpanPixel;
    /**
     * max宽度
     */
    protected int maxSpanPixel;
    /**
     * These are track times of the span's edges, rebuilt from pixels by pixelToTime. outPoint is
     * taken from originRight minus both handle widths, because the frame's width includes the two
     * handles.
     */
    protected long inPoint;
    protected long outPoint;
    /**
     * 像素比率
     */
    protected double pixelPerMicrosecond;
    /**
     * 是否被选中
     */
    protected boolean hasSelected;
    /**
     * 手指是否按在边框上
     */
    protected boolean touchOnHandle;
    /**
     * 左右边框拖动的方向
     */
    protected int dragDirection;
    /**
     * 边框左边当前像素值，与left保持一致
     */
    protected int originLeft;
    /**
     * 边框右边当前像素值，与right保持一致
     */
    protected int originRight;
    /**
     * 上次系统事件的rawX值
     */
    protected float lastRawX;
    /**
     * 处于左滚动状态
     */
    protected boolean leftScrolling;
    /**
     * 处于右滚动状态
     */
    protected boolean rightScrolling;
    /**
     * 系统此次事件的rawX值
     */
    protected float rawX;

    /**
     * When false, a touch in the middle neither moves the span nor starts center auto-scroll, and
     * the event is consumed only if it began on a handle.
     */
    protected boolean canMoveWithSpan = false;
    protected OnSpanTouchDownListener spanTouchDownListener;

    /**
     * Set to SPAN_STATE_PRESS on ACTION_DOWN; ACTION_UP passes SPAN_STATE_UP to the listener
     * directly.
     */
    protected int pressState = SPAN_STATE_UP;

    /**
     * 是否允许拖动；如果为false，控件呈灰色状态，所有点击接口暂时屏蔽
     */
    protected boolean enabled = true;
    protected OnHandlePressStateChangeListener handlePressStateChangeListener;
    /**
     * 拖动最左边或者最右边时自动滚动使用
     */
    protected Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debugger.logDebug(TAG, "mScrollHandler,msg.what:" + msg.what);
            // The DIRECT codes move a single edge through moveOneSideAndScroll, and the MOVE_SPAN
            // codes shift both edges by SCROLL_MAX through moveSpan. Each case first checks that
            // the edge still has room, so a tick at a bound does nothing.
            switch (msg.what) {
                case SCROLL_RIGHT_DIRECT: //小定位，右滚动
                    if (originRight < maxSpanPixel) { //限制范围
                        moveOneSideAndScroll(SPAN_MOVE_RIGHT, true);
                    }
                    break;
                case SCROLL_LEFT_DIRECT: //小定位，左滚动
                    if (originLeft > 0) { //限制范围
                        moveOneSideAndScroll(SPAN_MOVE_LEFT, true);
                    }
                    break;
                case MOVE_SPAN_LEFT_SCROLL: //大定位，左滚动，向左移动缩略图
                    if (originLeft > 0) {
                        // Shifts both edges 10 px to the left while keeping the span's pixel width
                        // and its duration.
                        moveSpan(SPAN_MOVE_LEFT, 0 - SCROLL_MAX);
                    }
                    break;
                case MOVE_SPAN_RIGHT_SCROLL: //大定位，右滚动，向右移动缩略图
                    if (originRight < maxSpanPixel) {
                        moveSpan(SPAN_MOVE_RIGHT, SCROLL_MAX);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 按拖动区域发送滚动消息，每50ms重复一次
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The message is chosen from the dragDirection fixed at ACTION_DOWN. For a center drag
            // the latest rawX picks left or right, and no message is sent while the finger is
            // between the two zones, although the loop keeps reposting.
            if (dragDirection == SPAN_MOVE_LEFT) {
                scrollHandler.sendEmptyMessage(SCROLL_LEFT_DIRECT);
            } else if (dragDirection == SPAN_MOVE_RIGHT) {
                scrollHandler.sendEmptyMessage(SCROLL_RIGHT_DIRECT);
            } else if (dragDirection == SPAN_MOVE_UNKNOWN && canMoveWithSpan) {
                if (rawX < leftScrollZone) {
                    scrollHandler.sendEmptyMessage(MOVE_SPAN_LEFT_SCROLL);
                } else if (rawX > rightScrollZone) {
                    scrollHandler.sendEmptyMessage(MOVE_SPAN_RIGHT_SCROLL);
                }
            }
            // The runnable reposts itself, so ticks go on every 50 ms until
            // removeCallbacksAndMessages(null) clears both this runnable and any pending messages.
            scrollHandler.postDelayed(this, 50L);
        }
    };
    protected BaseTimelineSpanView.OnTrimChangeListener trimChangeListener;
    protected OnSumTimeChangeListener sumTimeChangeListener;
    /**
     * True from ACTION_DOWN until ACTION_UP, and it can also be set from outside through
     * setEventFromTimeSpan.
     */
    protected boolean eventFromTimeSpan;
    /**
     * Provides track 0 and the total duration. pixelToTime returns 0 while this is null, but
     * moveSpan and onCenterMove call getDuration on it directly.
     */
    protected ITimeline timeline;

    /**
     * initViews runs from the super constructor, so subclass overrides of createExtraView and the
     * view getters execute before the subclass's own field initializers.
     */
    public BaseTimelineSpanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BaseTimelineSpanView(Context context) {
        this(context, null);
    }

    public BaseTimelineSpanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * createExtraView is called before the three getters, so an implementation can build the views
     * there for the getters to return.
     */
    public void initViews(Context context) {
        createExtraView(context);
        leftHandleView = getLeftHandleView();
        rightHandleView = getRightHandleView();
        spanFrameView = getSpanFrameView();
        // The handle width comes from the left handle's layout params, so that handle needs a
        // fixed pixel width. The same value is used for both sides in the hit tests and the width
        // limits.
        handleWidth = leftHandleView.getLayoutParams().width;

        // During construction, enabled still holds its initializer value true. The gray drawables
        // therefore apply only when initViews is called again after enabled has been cleared.
        if (enabled) {
            leftHandleView.setBackgroundResource(R.drawable.engine_preview_thumbnail_left_hand);
            rightHandleView.setBackgroundResource(R.drawable.engine_preview_thumbnail_right_hand);
            spanFrameView.setBackgroundResource(R.drawable.edit_drawable_corner_white);
        } else {
            leftHandleView.setBackgroundResource(
                R.drawable.engine_preview_thumbnail_left_hand_gray);
            rightHandleView.setBackgroundResource(
                R.drawable.engine_preview_thumbnail_right_hand_gray);
            spanFrameView.setBackgroundResource(R.drawable.edit_drawable_corner_gray);
        }
    }

    /**
     * 从Debug模式看，此方法用于小定位功能，不会使整个缩略图滚动，只是移动边框
     */
    private void moveOneSideAndScroll(int direction, boolean ifPositive) {
        Debugger.logDebug(TAG,
            "oneSideMoveAndScroll,ifPositive:" + ifPositive + ", dragDirection:" + direction);
        // With ifPositive set, one edge moves 10 px outward and is clamped to the range 0 to
        // maxSpanPixel, then both times are recomputed. Otherwise the 10 px step is undone without
        // a relayout.
        if (ifPositive) {
            if (direction == SPAN_MOVE_LEFT) {
                originLeft -= SCROLL_MAX;
                if (originLeft <= 0) { //限制最左边为0
                    originLeft = 0;
                }
            } else if (direction == SPAN_MOVE_RIGHT) {
                originRight += SCROLL_MAX;
                if (originRight >= maxSpanPixel) {
                    originRight = maxSpanPixel;
                }
            }
            inPoint = pixelToTime(originLeft);
            // The handle widths come off because the frame width includes them; for example, with
            // originRight 500 and two 20 px handles, the out point is read at pixel 460.
            outPoint = pixelToTime(
                originRight - rightHandleView.getWidth() - leftHandleView.getWidth());
            // ifMoveAll is false, so listeners receive fromUser false for every auto-scroll tick.
            relayoutSpan(direction, false);
        } else {
            if (direction == SPAN_MOVE_LEFT) {
                originLeft += SCROLL_MAX;
            } else if (direction == SPAN_MOVE_RIGHT) {
                originRight -= SCROLL_MAX;
            }
        }
    }

    /**
     * 计算入点和出点对应的像素位置
     */
    public void refreshTimeRange() {
        timeToPixel(inPoint);
        timeToPixel(outPoint);
    }

    public abstract View createExtraView(Context context);

    public abstract View getLeftHandleView();

    public abstract View getRightHandleView();

    public abstract View getSpanFrameView();

    /**
     * 大定位/小定位/选中范围拖动的事件分发
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the touch go elsewhere, and Android then sends no later events
        // of that gesture to this view.
        if (!hasSelected || !enabled) {
            return false;
        }
        boolean hasHandledEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressState = SPAN_STATE_PRESS;
                eventFromTimeSpan = true;
                // touchOnHandle and dragDirection are both fixed from the down position and kept
                // for the whole gesture.
                touchOnHandle = isHandleTouch(event); //小定位和选中范围拖动，需要区分左/右，已在Down事件区分
                dragDirection = getTouchArea(event);
                onTouchAreaChanged(dragDirection);
                // The pixel edges are seeded from the current layout on down; later moves update
                // them step by step instead of reading the layout again.
                originLeft = getLeft();
                originRight = getRight();
                lastRawX = event.getRawX();
                if (handlePressStateChangeListener != null) {
                    handlePressStateChangeListener
                        .onHandlePressStateChanged(dragDirection, pressState);
                }
                if (spanTouchDownListener != null) {
                    spanTouchDownListener.onSpanTouchDown(inPoint, outPoint, dragDirection);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                // Each event's delta is floored on its own: a move from 100.2 to 100.7 gives 0,
                // and a move from 100.7 to 100.2 gives -1.
                int moveXDistance = (int) Math.floor(rawX - lastRawX);
                lastRawX = rawX;
                if (dragDirection == SPAN_MOVE_LEFT) { //左边框拖动，也是小定位模式；
                    Debugger.logDebug(TAG, "span move mTouchPosition left");
                    onLeftMove(moveXDistance, rawX);
                }
                if (dragDirection == SPAN_MOVE_RIGHT) { //右边框拖动，也是小定位模式
                    Debugger.logDebug(TAG, "span move mTouchPosition RIGHT");
                    onRightMove(moveXDistance, rawX);
                }
                //选中范围拖动
                if (dragDirection == SPAN_MOVE_UNKNOWN && canMoveWithSpan) {
                    Debugger.logDebug(TAG, "span move mTouchPosition CENTER");
                    onCenterMove(moveXDistance, rawX);
                }
                break;
            // Auto-scroll stops first. The final times are then reported once with fromUser true
            // for the dragged area, while the reports during the drag carried false. Last, the
            // touch area is reset to the middle.
            case MotionEvent.ACTION_UP:
                if (handlePressStateChangeListener != null) {
                    handlePressStateChangeListener
                        .onHandlePressStateChanged(dragDirection, SPAN_STATE_UP);
                }
                if (scrollHandler != null) {
                    scrollHandler.removeCallbacksAndMessages(null); //停止自动滚动
                }
                eventFromTimeSpan = false;
                if (trimChangeListener != null) {
                    if (dragDirection == SPAN_MOVE_LEFT) {
                        trimChangeListener.onTrimInChanged(inPoint, true);
                    }
                    if (dragDirection == SPAN_MOVE_RIGHT) {
                        trimChangeListener.onTrimOutChanged(outPoint, true);
                    }
                    if (dragDirection == SPAN_MOVE_UNKNOWN && canMoveWithSpan) {
                        trimChangeListener.onTrimRangeChanged(inPoint, outPoint, true);
                    }
                }
                onTouchAreaChanged(SPAN_MOVE_UNKNOWN);

                break;
            // Cancel only clears the scroll queue; unlike ACTION_UP it sends no press-state or
            // trim callbacks.
            case MotionEvent.ACTION_CANCEL:
                scrollHandler.removeCallbacksAndMessages(null); //停止自动滚动
                break;
            default:
                break;
        }
        // The event is consumed when center drag is allowed or when the down landed on a handle,
        // which keeps later events of the gesture coming to this view.
        if (canMoveWithSpan) {
            hasHandledEvent = true;
        }
        if (touchOnHandle) {
            hasHandledEvent = true;
        }
        return hasHandledEvent;
    }

    /**
     * Hook for subclasses, called with the touch area on down and with SPAN_MOVE_UNKNOWN on up; by
     * default it does nothing.
     */
    protected void onTouchAreaChanged(int touchArea) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears pending ticks so that scrollRunnable stops reposting itself once the view leaves
        // the window.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 按左右像素值更新布局，并通知时间变化
     */
    public void relayoutSpan(int direction, boolean ifMoveAll) {
        Debugger.logDebug(TAG, "spanReLayout,first mOriginRight:" + originRight + ",mOriginLeft:"
            + originLeft + ",mMinSpanPixel:" + minSpanPixel + ",mMaxSpanPixel:" + maxSpanPixel);
        // Only these two bounds are enforced here: left at least 0 and right at most maxSpanPixel.
        // The minimum width is left to the move methods.
        if (originLeft < 0) {
            originLeft = 0;
        }
        if (originRight > maxSpanPixel) {
            originRight = maxSpanPixel;
        }
        // The cast needs a RelativeLayout parent; under any other parent it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        Debugger.logDebug(TAG, "spanReLayout, mOriginRight:" + originRight + ",mOriginLeft:"
            + originLeft);
        // The span is positioned by its left margin and sized by its width; for example, left 100
        // and right 400 give width 300 at margin 100.
        params.width = originRight - originLeft; //span总宽度；
        params.leftMargin = originLeft; //span起始位置
        setLayoutParams(params);
        // The sum-time listener is always told first. The trim callback then follows the
        // direction: RIGHT reports the out point, UNKNOWN reports the range, and any other code,
        // LEFT included, reports the in point.
        if (sumTimeChangeListener != null) {
            sumTimeChangeListener.onSumTimeChanged(inPoint, outPoint);
        }
        if (direction == SPAN_MOVE_RIGHT) {
            if (trimChangeListener != null) {
                trimChangeListener.onTrimOutChanged(outPoint, ifMoveAll);
            }
        } else if (direction == SPAN_MOVE_UNKNOWN) {
            if (trimChangeListener != null) {
                trimChangeListener.onTrimRangeChanged(inPoint, outPoint, ifMoveAll);
            }
        } else {
            if (trimChangeListener != null) {
                trimChangeListener.onTrimInChanged(inPoint, ifMoveAll);
            }
        }
    }

    /**
     * Each clip is drawn at least 0.5 s wide. At 0.0002 px/µs a 1 s clip takes 200 px, and a 0.2 s
     * clip is treated as 0.5 s, so it takes 100 px.
     */
    private int durationToPixel(long duration) {
        return microsecondsToPixel(Math.max(duration, 500000L));
    }

    public int microsecondsToPixel(long duration) {
        // Rounds half up; for example, 0.0002 * 1,234,567 = 246.91, which becomes 247.
        return (int) Math.floor(pixelPerMicrosecond * duration + 0.5);
    }

    public void setTimeline(ITimeline timeline) {
        this.timeline = timeline;
    }

    //此处的像素转时间，是指轨道在某时间点上的时间，与clip无关
    public long pixelToTime(int pixel) {
        IVideoTrack track = getCurrentVideoTrack();
        if (null == timeline || null == track) {
            return 0;
        }

        long current = 0;
        int sum = 0;
        for (int index = 0, count = track.getClipCount(); index < count; ++index) {
            IVideoClip clip = (IVideoClip) track.getClip(index);
            if (clip == null) {
                Debugger.logError(TAG, " get clip failed !");
                return current;
            }
            long duration = clip.getDuration();
            long splitFileDuration = durationToPixel(duration);

            long sumTemp = sum + splitFileDuration;
            if (sumTemp > pixel) {
                // The multiplication comes before the division so that integer division does not
                // throw away the fraction.
                long percent = (pixel - sum) * duration / splitFileDuration;
                current += percent;
                break;
            }
            sum = (int) sumTemp;
            current += duration;
        }
        return current;
    }

    /**
     * Inverse of pixelToTime; the parameter takes any track time despite its name. With the clips
     * above, 1,100,000 µs passes the first clip (sum 200, 100,000 µs left) and adds 100 * 100,000
     * / 200,000 = 50, giving 250.
     */
    public int timeToPixel(long inPoint) {
        IVideoTrack track = getCurrentVideoTrack();
        if (null == track) {
            return 0;
        }
        if (inPoint <= 0) {
            return 0;
        }
        IClip clip;
        long fileDuration;
        long tmpInPoint = inPoint;
        int sum = 0;
        for (int i = 0, size = track.getClipCount(); i < size; ++i) {
            clip = track.getClip(i);
            fileDuration = clip == null ? 0 : clip.getDuration();
            long splitFileDuration = durationToPixel(fileDuration);
            // The test is strictly greater, so a time exactly at a clip's end maps to that clip's
            // right edge and not into the next clip.
            if (tmpInPoint > fileDuration) {
                sum += splitFileDuration;
                tmpInPoint -= fileDuration;
            } else {
                if (fileDuration == 0) {
                    return sum;
                }
                sum += (int) (splitFileDuration * tmpInPoint / fileDuration);
                break;
            }
        }
        return sum;
    }

    /**
     * Only video track 0 is used; the result is null when TimelineUtil reports no video track.
     */
    private IVideoTrack getCurrentVideoTrack() {
        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            return null;
        }
        return timeline.getVideoTrack(0);
    }


    /**
     * True when x is at most handleWidth or at least width - handleWidth; with 20 px handles and a
     * width of 300, x = 20 counts as a handle, while x from 21 to 279 does not.
     */
    private boolean isHandleTouch(MotionEvent event) {
        return !(handleWidth < (int) event.getX() && (int) event.getX() < getWidth() - handleWidth);
    }

    public void setEventFromTimeSpan(boolean eventFromTimeSpan) {
        this.eventFromTimeSpan = eventFromTimeSpan;
    }

    public void setCanMoveWithSpan(boolean canMoveWithSpan) {
        this.canMoveWithSpan = canMoveWithSpan;
    }

    /**
     * 移动选中范围；同时左右边框移动
     */
    private void moveSpan(int moveXPixel, int distance) {
        long fileDuration;
        fileDuration = outPoint - inPoint;
        int scrollRangePixel = originRight - originLeft;
        originRight += distance;
        originLeft += distance;
        if (originRight >= maxSpanPixel) {
            originRight = maxSpanPixel;
            originLeft = originRight - scrollRangePixel;
        }
        if (originLeft < 0) {
            originLeft = 0;
            originRight = originLeft + scrollRangePixel;
        }
        inPoint = pixelToTime(originLeft);
        outPoint = inPoint + fileDuration;
        if (outPoint > timeline.getDuration()) {
            outPoint = timeline.getDuration();
            inPoint = outPoint - fileDuration;
        }
        relayoutSpan(SPAN_MOVE_UNKNOWN, false);
    }

    /**
     * 移动中心选中区域
     * 同时左右边框移动
     *
     * @param moveXDistanceOfDragger 窗口中的像素
     * @param rawX                   系统坐标位置
     */
    public void onCenterMove(int moveXDistanceOfDragger, float rawX) {
        // Inside either scroll zone this call only starts or stops auto-scroll and moves nothing;
        // the ticks then do the moving.
        if (rawX < leftScrollZone) {
            if (moveXDistanceOfDragger <= 0) { //负数，表示没有向右移动，就认为是自动向左滚定
                if (scrollHandler != null) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    // Removing first keeps a single runnable chain; without it, each call would
                    // add another 50 ms loop.
                    scrollHandler.post(scrollRunnable);
                }
            } else {
                if (scrollHandler != null) {
                    scrollHandler.removeCallbacksAndMessages(null);
                }
            }
        } else if (rawX > rightScrollZone) {
            if (moveXDistanceOfDragger >= 0) { //正数，表示没有向左移动，就认为是自动向右滚定
                if (scrollHandler != null) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    scrollHandler.post(scrollRunnable);
                }
            } else {
                if (scrollHandler != null) {
                    scrollHandler.removeCallbacksAndMessages(null);
                }
            }
        } else {
            // Only the left edge follows the finger; the right edge is rebuilt below from the
            // preserved duration.
            originLeft += moveXDistanceOfDragger;
            if (originLeft < 0) {
                originLeft = 0;
            }
            long fileDuration = outPoint - inPoint;
            inPoint = pixelToTime(originLeft);
            outPoint = inPoint + fileDuration;
            // Near the end the duration stays fixed and the in point gives way: with a 10 s
            // timeline and a 3 s span, an in point of 8 s becomes 7 s so that the out point is 10
            // s.
            if (outPoint > timeline.getDuration()) {
                outPoint = timeline.getDuration();
                inPoint = outPoint - fileDuration;
            }

            // Rebuilding the pixels from the times snaps both edges to the clip mapping; the right
            // edge adds both handle widths back, mirroring how the out point subtracts them.
            originLeft = timeToPixel(inPoint);
            originRight = timeToPixel(outPoint) + rightHandleView.getWidth()
                + leftHandleView.getWidth();

            relayoutSpan(SPAN_MOVE_UNKNOWN, false);
        }
    }

    /**
     * Hook for subclasses; because it returns true here, onLeftMove and onRightMove snap a handle
     * to the screen center unless it is overridden.
     */
    public boolean isAutoCenterEnabled() {
        return true;
    }

    public void onRightMove(int moveXDistanceOfDragger, float rawX) {
        int[] outLocation = new int[2];
        rightHandleView.getLocationInWindow(outLocation);
        //当前右边框靠近窗口右侧一定距离（50像素）,如果此时需要继续向右移动，就自动向右滚动；否则就停止自动滚动；
        if (outLocation[0] + handleWidth > ScreenUtils.getScreenWidth() - 50
            && outLocation[0] + handleWidth < ScreenUtils.getScreenWidth()) {
            if (moveXDistanceOfDragger >= 0) {
                scrollHandler.removeCallbacksAndMessages(null);
                scrollHandler.post(scrollRunnable); //移动边框，消息触发自动移动缩略图
                rightScrolling = true;
                // Returns without moving the edge, because the scroll ticks take over the moving.
                return;
            } else {
                scrollHandler.removeCallbacksAndMessages(null);
                rightScrolling = false;
            }
        } else {
            scrollHandler.removeCallbacksAndMessages(null);
            rightScrolling = false;
        }
        if (isAutoCenterEnabled()) {
            //拖动时，居中靠拢，跳动到屏幕中间
            if (outLocation[0] >= ScreenUtils.getScreenWidth() / 2) { //右边框在屏幕右半边
                // A handle that would cross the center stops on it: with the handle at 600, a
                // center of 540 and a drag of -70, moveExtra is -60, so the handle lands at 540
                // and the rest of the drag is dropped.
                if (moveXDistanceOfDragger < 0
                    && outLocation[0] + moveXDistanceOfDragger
                    <= ScreenUtils.getScreenWidth() / 2) { // 需要越过屏幕中心位置
                    int moveExtra = ScreenUtils.getScreenWidth() / 2 - outLocation[0];
                    if (moveExtra != 0 || originRight - originLeft <= minSpanPixel) {
                        originRight += moveExtra; //正好跳动到中间位置
                    }
                } else {
                    originRight += moveXDistanceOfDragger;
                }
            } else {
                // On the left half the edge shrinks only while the span is wider than the minimum,
                // while growing is always allowed.
                if (originRight - originLeft > minSpanPixel || moveXDistanceOfDragger > 0) {
                    originRight += moveXDistanceOfDragger;
                }
            }
        } else {
            if (originRight - originLeft > minSpanPixel || moveXDistanceOfDragger > 0) {
                originRight += moveXDistanceOfDragger;
            }
        }
        if (originRight >= maxSpanPixel) {
            originRight = maxSpanPixel;
        }
        Debugger.logDebug(TAG, "rightMove mOriginLeft." + originLeft + ",mOriginRight:"
            + originRight);
        // Enforces the minimum width by pushing the right edge out; for example, left 100 with a
        // minimum of 140 puts right at 240.
        if (originRight - originLeft <= minSpanPixel) {
            originRight = originLeft + minSpanPixel;
        }

        if (moveXDistanceOfDragger < 0) {
            int moveWidthPixel = originRight - originLeft - 2 * handleWidth;
            int moveDuration = (int) (pixelPerMicrosecond * 500000.0);
        }

        // Both times are recomputed from the pixels, the in point included, even though only the
        // right edge moved.
        inPoint = pixelToTime(originLeft);
        int moveRightTimeEnd = originRight - rightHandleView.getWidth();
        outPoint = pixelToTime(moveRightTimeEnd - leftHandleView.getWidth());
        relayoutSpan(SPAN_MOVE_RIGHT, false);
    }

    public void onLeftMove(int moveXDistanceOfDragger, float rawX) {
        int[] outLocation = new int[2];
        leftHandleView.getLocationInWindow(outLocation);
        Debugger.logDebug(TAG, "leftMove mLeftHandleView outLocation[0]." + outLocation[0]
            + ",moveXDistance: " + moveXDistanceOfDragger);
        //当前左边框靠近窗口左侧一定距离,如果此时需要继续向左移动，就自动向左滚动；否则就停止自动滚动；
        if (outLocation[0] > 0 && outLocation[0] < (leftHandleView.getWidth() + 40)) {
            if (moveXDistanceOfDragger <= 0) { //负数，表示没有向右移动，就认为是自动向左滚定
                scrollHandler.removeCallbacksAndMessages(null);
                scrollHandler.post(scrollRunnable);
                leftScrolling = true;
                return;
            } else {
                leftScrolling = false;
                scrollHandler.removeCallbacksAndMessages(null);
            }
        } else {
            leftScrolling = false;
            scrollHandler.removeCallbacksAndMessages(null);
        }
        //拖动时，居中靠拢，跳动到屏幕中间
        if (isAutoCenterEnabled()) {
            // The +2 gives a small tolerance around the center. With a center of 540, a handle
            // right side at 500 and a drag of +50, the move would reach 550, so moveExtra = 40
            // puts the handle side exactly on 540.
            if (outLocation[0] + handleWidth <= ScreenUtils.getScreenWidth() / 2 + 2) {
                if (moveXDistanceOfDragger > 0
                    && outLocation[0] + handleWidth + moveXDistanceOfDragger
                    >= ScreenUtils.getScreenWidth() / 2) { //左边框移动时，需要越过屏幕中点位置
                    int moveExtra =
                        ScreenUtils.getScreenWidth() / 2 - (outLocation[0] + handleWidth);
                    if (moveExtra != 0 || originRight - originLeft <= minSpanPixel) {
                        originLeft += moveExtra; //左边框移动到屏幕中心位置
                    }
                } else {
                    originLeft += moveXDistanceOfDragger;
                }
            } else {
                if (originRight - originLeft > minSpanPixel || moveXDistanceOfDragger < 0) {
                    originLeft += moveXDistanceOfDragger;
                }
            }
        } else {
            if (originRight - originLeft > minSpanPixel || moveXDistanceOfDragger < 0) {
                originLeft += moveXDistanceOfDragger;
            }
        }

        Debugger.logDebug(TAG, "leftMove mOriginLeft." + originLeft + ",mOriginRight:"
            + originRight);
        // The minimum-width check runs after the zero clamp, so it decides last, pulling the left
        // edge to right - minimum.
        if (originLeft <= 0) {
            originLeft = 0;
        }
        if (originRight - originLeft <= minSpanPixel) {
            originLeft = originRight - minSpanPixel;
        }

        if (moveXDistanceOfDragger > 0) {
            int moveWidthPixel = originRight - originLeft - 2 * handleWidth;
            int moveDuration = (int) (pixelPerMicrosecond * 500000.0);
        }
        inPoint = pixelToTime(originLeft);
        int moveRightTimeEnd = originRight - rightHandleView.getWidth();
        outPoint = pixelToTime(moveRightTimeEnd - leftHandleView.getWidth());
        relayoutSpan(SPAN_MOVE_LEFT, false);
    }

    //最小宽度，包含左右边框宽度
    public void setMinSpanPixel(int minSpanPixel) {
        this.minSpanPixel = minSpanPixel + handleWidth * 2;
    }

    //设置最大宽度，包含左右边框宽度
    public void setMaxSpanPixel(int maxSpanPixel) {
        this.maxSpanPixel = maxSpanPixel + handleWidth * 2;
    }

    public int getMaxSpanPixel() {
        return maxSpanPixel;
    }

    public long getInPoint() {
        return inPoint;
    }

    /**
     * Only stores the value; there is no relayout and no pixel update until a move or relayoutSpan
     * runs.
     */
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    /**
     * This is the scale behind every pixel and time conversion; changing it does not relayout the
     * span.
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public boolean isHasSelected() {
        return hasSelected;
    }

    /**
     * Enable TrimFrame on the clip
     */
    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    public int getHandleWidth() {
        return handleWidth;
    }

    public void setOnChangeListener(BaseTimelineSpanView.OnTrimChangeListener listener) {
        trimChangeListener = listener;
    }

    public void setOnHandlePressStateChangeListener(OnHandlePressStateChangeListener listener) {
        this.handlePressStateChangeListener = listener;
    }

    public void setOnSumTimeChangeListener(OnSumTimeChangeListener listener) {
        sumTimeChangeListener = listener;
    }

    /**
     * The width comes from getRight() - getLeft(). With a width of 300 and 20 px handles, x 19 is
     * left, x 281 is right (300 - 281 = 19 < 20), and x 280 is the middle.
     */
    protected int getTouchArea(MotionEvent event) {
        int area;
        int eventX = (int) event.getX();
        int left = getLeft();
        int right = getRight();
        if (eventX < handleWidth) {
            area = SPAN_MOVE_LEFT;
        } else if (right - left - eventX < handleWidth) {
            area = SPAN_MOVE_RIGHT;
        } else {
            area = SPAN_MOVE_UNKNOWN;
        }
        return area;
    }

    public void setOnSpanTouchDownListener(OnSpanTouchDownListener spanTouchDownListener) {
        this.spanTouchDownListener = spanTouchDownListener;
    }

    /**
     * fromUser is false in the calls made during drags and auto-scroll ticks through relayoutSpan,
     * and true in the single call made on ACTION_UP.
     */
    public interface OnTrimChangeListener {
        void onTrimInChanged(long newTrimIn, boolean fromUser);

        void onTrimOutChanged(long newTrimOut, boolean fromUser);

        //起始位置左右同时变动，内部选中范围
        void onTrimRangeChanged(long newTrimIn, long newTrimOut, boolean fromUser);
    }

    /**
     * dragDirection is a SPAN_MOVE code, and pressState is SPAN_STATE_PRESS or SPAN_STATE_UP.
     */
    public interface OnHandlePressStateChangeListener {
        void onHandlePressStateChanged(int dragDirection, int pressState);
    }

    /**
     * Called on every relayoutSpan, before the trim callback.
     */
    public interface OnSumTimeChangeListener {
        void onSumTimeChanged(long inPoint, long outPoint);
    }

    /**
     * Called on ACTION_DOWN with the current times, before any move.
     */
    public interface OnSpanTouchDownListener {
        void onSpanTouchDown(long inPoint, long outPoint, int touchArea);
    }

}
