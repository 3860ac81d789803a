/*
 * Draws and drives a two-thumb horizontal seek bar on a Canvas. The left thumb's progress grows
 * rightward from the start of the track, and the right thumb's progress grows leftward from the
 * end. onLayout fixes the track geometry, while onDraw turns both progress values into thumb
 * positions on every frame, so setters only store progress and invalidate. A touch DOWN picks a
 * thumb in selectThumb, and each MOVE feeds the finger delta into trackTouchEvent, which keeps the
 * two progress values from summing past max. UP either stops tracking, hiding the value bubble
 * after a delay, or on a quick tap swaps which thumb is drawn on top. Neither thumb is drawn or
 * draggable until setLeftEnable or setRightEnable turns it on.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;

public class FloatBubbleTwoSeekBar extends View {

    private static final String TAG = "FloatBubbleTwoSeekBar";

    // 默认颜色
    private int thumbColor;
    private int innerThumbColor;
    private int seekBarBgColor;
    private int progressColor;
    private int progressRightColor;
    /**
     * Zero places the bubble text above the thumb; any other value puts its baseline at the bottom
     * of the view.
     */
    private int bubbleTextPosition;

    private int thumbHaloColor;

    private float thumbRadius;
    private float innerThumbRadius;
    private float seekBarBgRadius;

    private int seekBarPadding;
    private int textPaddingSeekBar;
    private int bubbleTextPadding;

    /**
     * At most one of these two is true; they are set on DOWN and cleared on release, and they pick
     * which thumb MOVE events update.
     */
    private boolean isDraggingLeft = false;
    private boolean isDraggingRight = false;

    /**
     * Selects whose progress the bubble shows and which thumb the bubble follows.
     */
    private boolean isLeftCurrent = true;

    /**
     * Progress values are in the same units as maxProgress; a drag keeps leftProgress +
     * rightProgress at or below maxProgress.
     */
    private float leftProgress = 50;
    private float rightProgress = 0;
    private float maxProgress = 100;
    private float minProgress = 0;

    /**
     * Thumb centre x positions, recomputed from progress in every onDraw and read by selectThumb
     * for hit testing.
     */
    private float leftThumbX;
    private float rightThumbX;

    /**
     * Fixed end of each coloured bar: the left bar starts at the track's left edge and the right
     * bar at the track's right end.
     */
    private float leftTrackStart;
    private float rightTrackStart;

    private Paint thumbPaint;
    private Paint innerThumbPaint;
    private Paint seekBarBgPaint;
    private Paint progressPaint;
    private Paint textPaint;

    /**
     * Centre x of the right thumb at progress 0 and of the left thumb at progress 0, set in
     * onLayout.
     */
    private float rightMaxX;
    private float leftMinX;

    /**
     * Usable pixel distance between the two extreme thumb centres. lastTouchX is the x of the
     * previous MOVE, used to compute per-move deltas.
     */
    private float trackLength;
    private float lastTouchX;

    private boolean supportBubbleText = true;
    private boolean supportRtl = false;
    private boolean needMinHeight = true;

    private boolean bubbleSuppressed = false;
    private boolean needInnerThumbRadius = false;

    private Rect textBounds = new Rect();

    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF expandedTrackRect = new RectF();

    private Runnable hideBubbleRunnable;
    /**
     * Starts true, so no bubble is shown until a drag begins.
     */
    private boolean bubbleHidden = true;

    /**
     * Decides draw order: the thumb drawn last appears on top, and it wins the hit test when the
     * thumbs overlap.
     */
    private boolean leftOnTop = true;

    private long touchDownTime = Long.MAX_VALUE;

    private Context context;

    /**
     * Both start false, so a new view draws only its background track until a caller enables a
     * thumb.
     */
    private boolean leftEnabled = false;
    private boolean rightEnabled = false;

    /**
     * Callbacks for drags and programmatic changes; fromUser is true for drags and false for
     * setProgress. onLimitReached fires while a drag keeps pushing at minProgress.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(FloatBubbleTwoSeekBar seekBar, float progress, boolean fromLeft, boolean fromUser);
        void onStartTrackingTouch(FloatBubbleTwoSeekBar seekBar, boolean fromLeft);
        void onStopTrackingTouch(FloatBubbleTwoSeekBar seekBar, boolean fromLeft);
        void onLimitReached();
    }

    private OnSeekBarChangeListener seekBarChangeListener;

    /**
     * x of the DOWN event, compared with the UP x to tell a tap from a drag.
     */
    private float downX;

    public FloatBubbleTwoSeekBar(Context context) {
        this(context, null);
    }

    public FloatBubbleTwoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatBubbleTwoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // 默认配置
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BubbleSeekBar, defStyleAttr, 0);

        try {
            // The numeric defaults 16, 40 and 20 are raw pixel values, used only when the
            // attribute is absent.
            seekBarPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarPadding, 16);
            textPaddingSeekBar = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_textPaddingSeekBar, 40);

            thumbColor = a.getColor(R.styleable.BubbleSeekBar_thumbColor,
                    context.getResources().getColor(R.color.color_4eab9b));
            thumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_thumbsRadius,
                    (int) context.getResources().getDimension(R.dimen.dp_6));

            innerThumbColor = a.getColor(R.styleable.BubbleSeekBar_innerThumbColor,
                    context.getResources().getColor(R.color.color_4eab9b));
            innerThumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_innerThumbRadius,
                    (int) context.getResources().getDimension(R.dimen.dp_4));

            seekBarBgColor = a.getColor(R.styleable.BubbleSeekBar_seekBarBgColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_background_color));
            progressColor = a.getColor(R.styleable.BubbleSeekBar_seekBarProgressColor,
                    context.getResources().getColor(R.color.color_4eab9b));

            seekBarBgRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarBgRadius,
                    (int) context.getResources().getDimension(R.dimen.dp_1));

            supportBubbleText = a.getBoolean(R.styleable.BubbleSeekBar_supportBubbleText, true);
            supportRtl = a.getBoolean(R.styleable.BubbleSeekBar_supportRtl, false);
            needMinHeight = a.getBoolean(R.styleable.BubbleSeekBar_needMinHeight, true);
            needInnerThumbRadius = a.getBoolean(R.styleable.BubbleSeekBar_needInnerThumbRadius, false);
            // The text paint exists only when bubble text is supported; drawBubbleText is called
            // only under the same flag.
            if (supportBubbleText) {
                int bubbleTextSize = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bubbleTextSize,
                        (int) context.getResources().getDimension(R.dimen.editor_button_seek_bar_text_size));
                int bubbleTextColor = a.getColor(R.styleable.BubbleSeekBar_bubbleTextColor,
                        context.getResources().getColor(R.color.white));
                bubbleTextPosition = a.getInt(R.styleable.BubbleSeekBar_bubbleTextPosition, 0);
                bubbleTextPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bubbleTextPadding, 20);
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(bubbleTextSize);
                textPaint.setColor(bubbleTextColor);
                textPaint.getTextBounds("0", 0, 1, textBounds);
            }
            // The halo and right-side colours come straight from resources and cannot be set by
            // attributes.
            thumbHaloColor = context.getResources().getColor(R.color.color_0dffffff);
            progressRightColor = context.getResources().getColor(R.color.color_6c77dc);
        } finally {
            // Recycled in finally so the styled attributes are released even if a lookup throws.
            a.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setColor(thumbColor);

        seekBarBgPaint = new Paint();
        seekBarBgPaint.setAntiAlias(true);
        seekBarBgPaint.setDither(true);
        seekBarBgPaint.setColor(seekBarBgColor);

        innerThumbPaint = new Paint();
        innerThumbPaint.setAntiAlias(true);
        innerThumbPaint.setDither(true);
        innerThumbPaint.setColor(innerThumbColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);

    }

    /**
     * 设置进度条最小高度：滑块直径 + 上下间距 + 内边距
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, thumbRadius 6, seekBarPadding 16 and zero view padding give 12 + 32 = 44
        // px.
        int minHeight = Math.round(thumbRadius * 2) + seekBarPadding * 2 + getPaddingTop() + getPaddingBottom();

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken as given in any mode. Height falls back to minHeight when the mode is not
        // EXACTLY, or when an exact height is smaller than minHeight.
        setMeasuredDimension(widthSize, needMinHeight && (MeasureSpec.EXACTLY != modeHeight || heightSize < minHeight) ? minHeight
                : heightSize);
    }

    /**
     * Both helpers return physical left and right padding, whatever the layout direction.
     */
    private int getStart() {
        return getPaddingLeft();
    }

    private int getEnd() {
        return getPaddingRight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 设置总轨道
        float startX;
        float endX;
        // The background track reaches seekBarBgRadius past the outermost thumb centres, so its
        // rounded ends sit under the thumbs.
        startX = getStart() + thumbRadius - seekBarBgRadius;
        endX = getWidth() - getEnd() - thumbRadius + seekBarBgRadius;
        float trackCenterY;
        // The track is aligned to the bottom of the view, one thumb radius plus seekBarPadding
        // above it.
        trackCenterY = getHeight() - thumbRadius - seekBarPadding;

        // For a width of 300 with no padding and thumbRadius 6: trackLength 288, leftMinX 6,
        // rightMaxX 294.
        trackLength = getWidth() - getEnd() - thumbRadius * 2 - getStart();

        trackRect.set(startX, trackCenterY - seekBarBgRadius, endX, trackCenterY + seekBarBgRadius);
        // Twice as thick as the track; used for the bar of the thumb being dragged.
        expandedTrackRect.set(startX, trackCenterY - seekBarBgRadius * 2, endX, trackCenterY + seekBarBgRadius * 2);

        rightMaxX = getStart() + thumbRadius + trackLength;
        leftMinX = getStart() + thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景轨道
        canvas.drawRoundRect(trackRect, seekBarBgRadius, seekBarBgRadius, seekBarBgPaint);

        if (!isEnabled()) {
            return;
        }

        // With a zero range, dividing by maxProgress is avoided. The right thumb is placed at
        // leftMinX and the left thumb at rightMaxX, the far ends of their travel.
        if (Math.abs(maxProgress - 0) <= 0.001f) {
            rightThumbX = rightMaxX - trackLength;
            rightTrackStart = getStart() + thumbRadius + trackLength;
            leftThumbX = leftMinX + trackLength;
            leftTrackStart = trackRect.left;
        } else {
            // Pixel offsets are truncated to int. With trackLength 288 and max 100, left 50 gives
            // leftLen 144 and x 150; right 25 gives 294 - 72 = 222.
            rightThumbX = rightMaxX - (int) ((rightProgress - 0) * trackLength / (maxProgress - 0));
            rightTrackStart = getStart() + thumbRadius + trackLength;
            int leftLen = (int) ((leftProgress - 0) * trackLength / (maxProgress - 0));
            leftThumbX = leftMinX + leftLen;
            leftTrackStart = trackRect.left;
        }

        // Whichever thumb is drawn second paints over the other, so the right thumb goes first
        // when the left is on top.
        if (leftOnTop) {
            // 绘制右进度条
            if (rightEnabled) {
                // The right bar spans between the track's right end and half a radius past the
                // thumb centre, so its end stays hidden under the thumb.
                progressRect.set(rightTrackStart, trackRect.top, rightThumbX - thumbRadius / 2, trackRect.bottom);
                // A right colour of 0 skips the right bar and outer circle; only the inner circle
                // is drawn.
                if (progressRightColor != 0) {
                    progressPaint.setColor(progressRightColor);
                    canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);
                }

                // 绘制右滑块
                if (progressRightColor != 0) {
                    thumbPaint.setColor(progressRightColor);
                    canvas.drawCircle(rightThumbX, trackRect.centerY(), thumbRadius, thumbPaint);
                }
                canvas.drawCircle(rightThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
            }

            // 绘制左进度条
            if (leftEnabled) {
                progressRect.set(leftTrackStart, trackRect.top, leftThumbX - thumbRadius / 2, trackRect.bottom);
                progressPaint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);

                // 绘制左滑块
                thumbPaint.setColor(thumbColor);
                canvas.drawCircle(leftThumbX, trackRect.centerY(), thumbRadius, thumbPaint);
                canvas.drawCircle(leftThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
            }

        } else {
            // 绘制左进度条
            if (leftEnabled) {
                progressRect.set(leftTrackStart, trackRect.top, leftThumbX - thumbRadius / 2, trackRect.bottom);
                progressPaint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);

                // 绘制左滑块
                thumbPaint.setColor(thumbColor);
                canvas.drawCircle(leftThumbX, trackRect.centerY(), thumbRadius, thumbPaint);
                canvas.drawCircle(leftThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
            }

            // 绘制右进度条
            if (rightEnabled) {
                progressRect.set(rightTrackStart, trackRect.top, rightThumbX - thumbRadius / 2, trackRect.bottom);
                if (progressRightColor != 0) {
                    progressPaint.setColor(progressRightColor);
                    canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);

                    thumbPaint.setColor(progressRightColor);
                    canvas.drawCircle(rightThumbX, trackRect.centerY(), thumbRadius, thumbPaint);
                }
                canvas.drawCircle(rightThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
            }
        }

        // Drawn after both thumbs, so the dragged thumb is always on top. It gets a thicker bar, a
        // halo of twice the radius, and a body of 1.2 times the radius.
        if (isDraggingLeft && leftEnabled) {
            // 点击的时候要显示彩色的半径放大的圆形
            progressRect.set(leftTrackStart, expandedTrackRect.top, leftThumbX - thumbRadius / 2, expandedTrackRect.bottom);
            progressPaint.setColor(progressColor);
            canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);

            // 绘制左滑块
            thumbPaint.setColor(thumbHaloColor);
            canvas.drawCircle(leftThumbX, trackRect.centerY(), thumbRadius * 2, thumbPaint);

            thumbPaint.setColor(thumbColor);
            canvas.drawCircle(leftThumbX, trackRect.centerY(), thumbRadius * 1.2f, thumbPaint);

            canvas.drawCircle(leftThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
        } else if (isDraggingRight && rightEnabled) {
            progressRect.set(rightTrackStart, expandedTrackRect.top, rightThumbX - thumbRadius / 2, expandedTrackRect.bottom);
            progressPaint.setColor(progressRightColor);
            canvas.drawRoundRect(progressRect, seekBarBgRadius, seekBarBgRadius, progressPaint);

            thumbPaint.setColor(thumbHaloColor);
            canvas.drawCircle(rightThumbX, trackRect.centerY(), thumbRadius * 2, thumbPaint);

            thumbPaint.setColor(progressRightColor);
            canvas.drawCircle(rightThumbX, trackRect.centerY(), thumbRadius * 1.2f, thumbPaint);

            canvas.drawCircle(rightThumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
        }

        // 绘制气泡文字
        if (!bubbleSuppressed && supportBubbleText && !bubbleHidden) {
            // Drawn last so the text sits over the thumbs and bars.
            drawBubbleText(canvas);
        }
    }

    private void drawBubbleText(Canvas canvas) {
        // Shows the current thumb's progress with one decimal and a trailing "s", for example 3.6
        // as "3.6s".
        final String bubbleText = String.format("%.1fs", isLeftCurrent ? leftProgress : rightProgress);
        int textWidth = (int) textPaint.measureText(bubbleText);
        float textX;

        if (Math.abs(maxProgress - 0) <= 0.001f) {
            if (!isLeftCurrent) {
                if (!rightEnabled) {
                    return;
                }
                // The track length cancels, so with a zero range the right text sits at the left
                // end and the left text at the right end, matching the thumb positions.
                textX = getPaddingLeft() + thumbRadius + trackLength - trackLength;
            } else {
                if (!leftEnabled) {
                    return;
                }
                textX = getPaddingLeft() + thumbRadius + trackLength;
            }
        } else {
            if (!isLeftCurrent) {
                if (!rightEnabled) {
                    return;
                }
                // Mirrors the thumb formula without int truncation, so the text centre can differ
                // from the thumb by under a pixel.
                textX = getPaddingLeft() + thumbRadius + trackLength - (getProgress(isLeftCurrent) - 0) * trackLength / (maxProgress - 0);
            } else {
                if (!leftEnabled) {
                    return;
                }
                textX = getPaddingLeft() + thumbRadius + (getProgress(isLeftCurrent) - 0) * trackLength / (maxProgress - 0);
            }
        }

        // Clamps the centre into the thumbs' range, then shifts left by half the text width; a 40
        // px wide text over x 150 starts at 130.
        textX = Math.max(getPaddingLeft() + thumbRadius, Math.min(getPaddingLeft() + thumbRadius + trackLength, textX)) - textWidth / 2;

        textPaint.getTextBounds(bubbleText, 0, bubbleText.length(), textBounds);
        // For position 0, the baseline sits thumbRadius + textPaddingSeekBar above the track
        // centre.
        int textY = bubbleTextPosition == 0 ? (int) (trackRect.centerY() - thumbRadius - textPaddingSeekBar) : getMeasuredHeight();

        if (!leftEnabled && !rightEnabled) {
            return;
        }

        canvas.drawText(bubbleText, textX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float y = event.getY();
        // Vertical tolerance in raw pixels around the track for accepting a DOWN.
        int touchThreshold = 40;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN means this view receives no further events of that
                // gesture.
                if (y < trackRect.top - touchThreshold || y > trackRect.bottom + touchThreshold) {
                    return false;
                }
                touchDownTime = SystemClock.elapsedRealtime();
                selectThumb(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touchDownTime is set on each accepted DOWN, so elapsed measures the press
                // length.
                long elapsed = SystemClock.elapsedRealtime() - touchDownTime;
                float moved = Math.abs(event.getX() - downX);
                // A release within 200 ms that moved under 8 px, with both thumbs enabled, swaps
                // which thumb is on top and hides the bubble. A drag started by the down is
                // still stopped.
                if (elapsed < 200 && moved < 8 &&  leftEnabled && rightEnabled) {
                    Debugger.logDebug(TAG, "onTouch click done and return");
                    if (isDraggingLeft || isDraggingRight) {
                        stopTracking();
                        setPressed(false);
                    }
                    leftOnTop = !leftOnTop;
                    isDraggingLeft = false;
                    isDraggingRight = false;
                    bubbleHidden = true;
                    invalidate();
                } else {
                    // A release after a real drag ends tracking, which schedules the delayed
                    // bubble hide.
                    if (isDraggingLeft || isDraggingRight) {
                        stopTracking();
                        setPressed(false);
                    } else {
                        // 未拖动滑块就松手时，隐藏气泡
                        if (!bubbleHidden) {
                            bubbleHidden = true;
                            postInvalidate();
                        }
                    }
                }
                break;
        }
        // Accepted gestures are consumed even if no thumb was hit; their MOVE events then do
        // nothing, because neither drag flag is set.
        return true;
    }

    /**
     * A thumb is hit when the touch x is within twice the thumb radius of its centre, for example
     * 12 px for radius 6. The left thumb is tested first, so it wins an overlap unless the right
     * thumb is on top and enabled. If the hit thumb is disabled, no drag starts. The result is not
     * used by onTouchEvent.
     */
    private boolean selectThumb(MotionEvent event) {
        isDraggingLeft = false;
        isDraggingRight = false;
        lastTouchX = event.getX();
        downX = event.getX();
        if (Math.abs(leftThumbX - downX) < thumbRadius * 2) {
            // 两个滑块重叠且右滑块在上层时，优先拖动右滑块
            if (Math.abs(rightThumbX - downX) < thumbRadius * 2 && !leftOnTop && rightEnabled) {
                // Pulls a stored value back into [min, max] before dragging, since setMax and
                // setMin can change the range.
                rightProgress = clampProgress(rightProgress);
                isDraggingRight = true;
                isLeftCurrent = false;
                startDragging(false);
                return true;
            }
            if (leftEnabled) {
                leftProgress = clampProgress(leftProgress);
                isDraggingLeft = true;
                isLeftCurrent = true;
                startDragging(true);
            }
            Debugger.logDebug(TAG, "mIsDraggingLeft=" + isDraggingLeft + ",mIsDraggingRight=" + isDraggingRight);
            return true;
        } else if (Math.abs(rightThumbX - downX) < thumbRadius * 2) {
            if (rightEnabled) {
                rightProgress = clampProgress(rightProgress);
                isDraggingRight = true;
                isLeftCurrent = false;
                startDragging(false);
            }
            Debugger.logDebug(TAG, "mIsDraggingLeft=" + isDraggingLeft + ",mIsDraggingRight=" + isDraggingRight);
            return true;
        }

        Debugger.logDebug(TAG, "mIsDraggingLeft=" + isDraggingLeft + ",mIsDraggingRight=" + isDraggingRight);
        return false;
    }

    /**
     * Sets the pressed state, then notifies the listener and shows the bubble, then stops the
     * parent from intercepting so later MOVE events keep arriving here.
     */
    private void startDragging(boolean isLeft) {
        setPressed(true);
        startTracking(isLeft);
        disallowParentIntercept();
    }

    /**
     * @return 每单位进度的像素值
     */
    private float getPixelsPerUnit() {
        // Returns 0 for a zero range instead of dividing by zero.
        if (maxProgress - 0 == 0f) {
            return 0;
        }
        return trackLength / (maxProgress - 0);
    }

    /**
     * Works on the x change since the previous event rather than on the absolute x, so grabbing a
     * thumb off-centre does not make it jump.
     */
    private void trackTouchEvent(final MotionEvent event) {
        final float x = event.getX();

        int leftLen;
        int rightLen;
        // 获取最新进度
        if (isDraggingRight || isDraggingLeft) {
            // A disabled thumb's progress is zeroed, so it takes no share of the range from the
            // thumb being dragged.
            if (!leftEnabled) {
                leftProgress = 0f;
            }

            if (!rightEnabled) {
                rightProgress = 0f;
            }

            // The dragged thumb becomes the top thumb and stays on top after release.
            leftOnTop = isDraggingLeft;
            // 本次move事件与前一次move事件之间，x坐标的偏移
            float modXE = x - lastTouchX;
            if (isDraggingRight) {
                // The right thumb's progress grows leftward, so a rightward finger move lowers it.
                modXE = modXE * -1;
            }

            if (isDraggingLeft) {
                // With trackLength 500 and max 10 (50 px per unit), left 3 moved +30 px gives 180;
                // right 5 gives 250; 430 fits within 500.
                leftLen = Math.round((leftProgress - 0) * getPixelsPerUnit() + modXE);
                rightLen = Math.round((rightProgress - 0) * getPixelsPerUnit());
                // On overshoot, the dragged value is snapped to exactly max minus the other
                // thumb's value. The listener is still told, and lastTouchX advances so the next
                // delta starts from here.
                if (leftLen + rightLen > trackLength) {
                    leftProgress = maxProgress - rightProgress;
                    Debugger.logError(TAG, "trackTouchEvent: mIsDraggingLeft return pixelProgress2 " + rightLen);
                    if (null != seekBarChangeListener) {
                        seekBarChangeListener.onProgressChanged(this, isDraggingLeft ? leftProgress : rightProgress, isDraggingLeft, true);
                    }
                    invalidate();
                    lastTouchX = x;
                    return;
                }
            }
            if (isDraggingRight) {
                leftLen = Math.round((leftProgress - 0) * getPixelsPerUnit());
                rightLen = Math.round((rightProgress - 0) * getPixelsPerUnit() + modXE);
                if (leftLen + rightLen > trackLength) {
                    rightProgress = maxProgress - leftProgress;
                    Debugger.logError(TAG, "trackTouchEvent: mIsDraggingRight return pixelProgress1 " + leftLen);
                    if (null != seekBarChangeListener) {
                        seekBarChangeListener.onProgressChanged(this, isDraggingLeft ? leftProgress : rightProgress, isDraggingLeft, true);
                    }
                    invalidate();
                    lastTouchX = x;
                    return;
                }
            }
            // Converts the delta straight into units: 30 px on a 500 px track with max 10 adds
            // 0.6.
            float progress = isDraggingLeft ? leftProgress + modXE / trackLength * (maxProgress - 0) : rightProgress + modXE / trackLength * (maxProgress - 0);
            if (isDraggingLeft) {
                // Caps the dragged value so the two values never sum past max.
                progress = Math.min(progress, maxProgress - rightProgress);
            } else if (isDraggingRight) {
                progress = Math.min(progress, maxProgress - leftProgress);
            }
            // Clamped after the cap, so the result always lies in [min, max].
            progress = clampProgress(progress);

            // Fires on every move that keeps pushing a thumb already at min toward min. The delta
            // is sign-adjusted for the right thumb; in RTL, a positive delta counts instead.
            if (Math.abs(minProgress - progress) < 0.001f && (isRtlLayout() && modXE > 0 || ((!isRtlLayout() && modXE < 0)))) {
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onLimitReached();
                }
            }

            if (isDraggingLeft) {
                leftProgress = progress;
            } else {
                rightProgress = progress;
            }
            // Fires on every MOVE of an active drag, even when the value did not change.
            if (null != seekBarChangeListener) {
                seekBarChangeListener.onProgressChanged(this, isDraggingLeft ? leftProgress : rightProgress, isDraggingLeft, true);
            }
            invalidate();
            lastTouchX = x;
        }
    }

    private void disallowParentIntercept() {
        // Only a ViewGroup parent can be asked; any other parent type is left alone.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    // 进度值保护，确保进度在最大和最小值之间
    private float clampProgress(float progress) {
        return Math.max(minProgress, Math.min(progress, maxProgress));
    }

    /**
     * Shows the bubble and cancels any pending hide, so a new drag that starts within the hide
     * delay keeps the bubble visible.
     */
    void startTracking(boolean isLeft) {
        Debugger.logDebug(TAG, "onStartTrackingTouch left=" + isLeft + ",mIsDraggingRight=" + isDraggingRight);
        bubbleHidden = false;
        if (null != hideBubbleRunnable) {
            removeCallbacks(hideBubbleRunnable);
        }
        bubbleSuppressed = false;
        if (null != seekBarChangeListener) {
            seekBarChangeListener.onStartTrackingTouch(this, isLeft);
        }
    }

    /**
     * Notifies the listener, clears the drag flags, redraws, and schedules the bubble to hide
     * after 1800 ms.
     */
    void stopTracking() {

        // Captured before the flags are cleared, so the listener learns which thumb was released.
        boolean isLeft = isDraggingLeft;
        Debugger.logDebug(TAG, "onStopTrackingTouch mIsDraggingLeft=" + isDraggingLeft);
        Debugger.logDebug(TAG, "onStopTrackingTouch mIsDraggingRight=" + isDraggingRight);
        if (null != seekBarChangeListener) {
            seekBarChangeListener.onStopTrackingTouch(this, isLeft);
        }
        isDraggingLeft = false;
        isDraggingRight = false;
        bubbleSuppressed = false;
        invalidate();
        // Created once and reused, so removeCallbacks here and in startTracking can cancel the
        // pending instance.
        if (null == hideBubbleRunnable) {
            hideBubbleRunnable = () -> dismissBubble();
        }
        // Removing before posting leaves at most one pending hide, timed from the latest release.
        removeCallbacks(hideBubbleRunnable);
        postDelayed(hideBubbleRunnable, 1800);
    }

    private void dismissBubble() {
        bubbleHidden = true;
        invalidate();
    }

    /**
     * Negative values are ignored entirely, with no listener call. Other values are clamped to
     * [min, max] but not checked against the other thumb, so the two can sum past max. The set
     * thumb becomes the top thumb and the bubble's thumb.
     */
    public void setProgress(float progress, boolean isLeft) {
        Debugger.logDebug(TAG, "setProgress progress=" + progress +";left=" + isLeft);
        if (progress >= 0) {
            isLeftCurrent = isLeft;
            if (isLeft) {
                leftProgress = Math.max(minProgress, Math.min(progress, maxProgress));
                leftOnTop = true;
            } else {
                rightProgress = Math.max(minProgress, Math.min(progress, maxProgress));
                leftOnTop = false;
            }
            if (null != seekBarChangeListener) {
                seekBarChangeListener.onProgressChanged(this, isLeft ? leftProgress : rightProgress, isLeft, false);
            }
            invalidate();
        }
    }

    /**
     * Only stores the flag; it takes effect on the next draw, touch or drag.
     */
    public void setLeftEnable(boolean isLeftEnable){
        leftEnabled = isLeftEnable;
    }

    public void setRightEnable(boolean isRightEnable){
        rightEnabled = isRightEnable;
    }

    /**
     * onDraw resets paint colours before each use, so the stored fields are what lasts; this
     * changes both the left bar and the left thumb.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        progressColor = color;
        thumbColor = color;
    }

    /**
     * A value of 0 stops the right bar and outer circle from being drawn.
     */
    public void setProgressRightColor(int color) {
        progressRightColor = color;
    }

    /**
     * Negative max becomes 0, which switches onDraw to its zero-range layout. Progress values
     * above the new max are lowered to it.
     */
    public void setMax(float max) {
        if (max < 0) {
            max = 0;
        }
        maxProgress = max;
        if (leftProgress > maxProgress) {
            leftProgress = max;
        }

        if (rightProgress > maxProgress) {
            rightProgress = max;
        }
        invalidate();
    }

    /**
     * Negative min becomes 0, and progress values below it are raised to it; max is not checked
     * against the new min.
     */
    public void setMin(float min) {
        if (min < 0) {
            min = 0;
        }
        minProgress = min;
        if (leftProgress < minProgress) {
            leftProgress = minProgress;
        }

        if (rightProgress < minProgress) {
            rightProgress = minProgress;
        }
        invalidate();
    }

    public float getMax(){
        return maxProgress;
    }

    public float getMin(){
        return minProgress;
    }

    public float getProgress(boolean isLeft) {
        return isLeft ? leftProgress : rightProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    /**
     * True only when the configuration is RTL and the supportRtl attribute is set; used only for
     * the direction test in onLimitReached.
     */
    public boolean isRtlLayout() {
        return null != context && null != context.getResources()
                && context.getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL && supportRtl;
    }

    /**
     * Disabling the view makes onDraw paint only the background and onTouchEvent refuse events
     * until setEnabled(true). Both thumbs must also be enabled again before they are drawn.
     */
    public void reset() {
        this.setEnabled(false);
        this.leftEnabled = false;
        this.rightEnabled = false;
        this.leftProgress = 0f;
        this.rightProgress = 0f;
        invalidate();
    }
}
