/*
 * A horizontal slider view that draws a rounded track, an optional progress fill, a circular thumb
 * with an optional inner circle, and an optional text bubble showing the value as seconds with one
 * decimal. The constructor reads styled attributes and then builds the paints. onMeasure reserves
 * height for the padding, the thumb diameter and the bubble bitmap. onLayout computes the track
 * rectangle, trackLength and originX, which onDraw uses to map progress in [min, max] to the
 * thumb's x position. A touch down jumps the value to the touched x and starts tracking, moves add
 * relative deltas, and up or cancel stops tracking; the listener is told about each step.
 * Mirroring applies only when supportRtl is set and the configuration's layout direction is RTL.
 */
package com.coloros.videoeditor.gallery.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;

public class FloatBubbleSeekBar extends View {

    private final String tag = "BubbleSeekBar";
    private Context context;
    //bubble
    private boolean tracking = false;
    private boolean showBubbleText = true;
    private boolean supportRtl = false;
    private boolean needMinHeight = true;
    private Bitmap bubbleBitmap;
    /**
     * When true, onDraw skips the bubble; start and stop of tracking both reset it to false.
     */
    private boolean bubbleHidden = false;
    private boolean needInnerThumbRadius = false;
    private boolean needTextBg = true;
    /**
     * 0 places the text above the thumb; any other value puts the text baseline at the measured
     * height.
     */
    private int bubbleTextPosition;
    private int bubbleTextPadding;
    //seek bar
    private int seekBarPadding;
    /**
     * Kept within [min, max] by the setters and by touch handling.
     */
    private float progress = 50.0f;
    /**
     * 0 means no progress fill is drawn, since onDraw checks it before drawing the fill.
     */
    private int progressColor = 0;
    private float max = 100.0f;
    private float min = 0.0f;
    //text
    private int textPadding;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    //bg
    private float bgRadius;
    private int bgColor;
    private Paint bgPaint;
    private RectF trackRect = new RectF();
    //thumb
    private float thumbRadius;
    private int thumbColor;
    private Paint thumbPaint;
    //inner thumb
    private float innerThumbRadius;
    private int innerThumbColor;
    private Paint innerThumbPaint;
    //progress
    private float progressLeft;
    /**
     * Thumb center x when progress equals min: the left end of the thumb range in LTR, the right
     * end in RTL.
     */
    private float originX;
    /**
     * Distance the thumb center can travel, i.e. width minus both paddings and one thumb diameter.
     */
    private float trackLength;
    /**
     * Last touch x; moveTrack reads it and then replaces it, so each move is measured from the
     * previous event.
     */
    private float touchDownX;
    private float thumbCenterX;
    private RectF progressRect = new RectF();
    private Paint progressPaint;
    private OnSeekBarChangeListener changeListener;
    public FloatBubbleSeekBar(final Context context) {
        this(context, null);
    }

    public FloatBubbleSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatBubbleSeekBar(final Context context,
                              final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // The typed array is recycled in the finally block, whether or not an attribute read
        // throws.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BubbleSeekBar, defStyleAttr, 0);
        try {
            // The fallback values 16, 40 and 20 are raw pixel counts, not scaled by density.
            seekBarPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarPadding, 16);
            textPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_textPaddingSeekBar, 40);
            thumbColor = a.getColor(
                    R.styleable.BubbleSeekBar_thumbColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_thumb_color));
            thumbRadius = a
                    .getDimensionPixelSize(
                            R.styleable.BubbleSeekBar_thumbsRadius,
                            (int) context.getResources().getDimension(R.dimen.editor_bubble_seek_bar_thumb_radius));
            innerThumbColor = a.getColor(
                    R.styleable.BubbleSeekBar_innerThumbColor,
                    context.getResources().getColor(R.color.white));
            innerThumbRadius = a
                    .getDimensionPixelSize(
                            R.styleable.BubbleSeekBar_innerThumbRadius,
                            (int) context.getResources().getDimension(R.dimen.editor_bubble_seek_bar_inner_thumb_radius));
            bgColor = a.getColor(
                    R.styleable.BubbleSeekBar_seekBarBgColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_background_color));
            progressColor = a.getColor(
                    R.styleable.BubbleSeekBar_seekBarProgressColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_thumb_color));
            bgRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarBgRadius,
                    (int) context.getResources().getDimension(R.dimen.editor_bubble_seek_bar_background_radius));
            showBubbleText = a.getBoolean(
                    R.styleable.BubbleSeekBar_supportBubbleText, true);
            supportRtl = a.getBoolean(
                    R.styleable.BubbleSeekBar_supportRtl, false);
            needMinHeight = a.getBoolean(
                    R.styleable.BubbleSeekBar_needMinHeight, true);
            needInnerThumbRadius = a.getBoolean(
                    R.styleable.BubbleSeekBar_needInnerThumbRadius, false);
            // textPaint is created only in this branch; onDraw calls drawBubbleText only when
            // showBubbleText is true, so the paint is not used otherwise.
            if (showBubbleText) {
                final int textSize = a.getDimensionPixelSize(
                        R.styleable.BubbleSeekBar_bubbleTextSize,
                        (int) context.getResources().getDimension(R.dimen.editor_button_seek_bar_text_size));
                final int textColor = a.getColor(
                        R.styleable.BubbleSeekBar_bubbleTextColor,
                        context.getResources().getColor(R.color.white));
                bubbleTextPosition = a.getInt(R.styleable.BubbleSeekBar_bubbleTextPosition, 0);
                bubbleTextPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bubbleTextPadding, 20);
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                // Seeds textBounds from a single digit; drawBubbleText overwrites it with the
                // bounds of the real string on each draw.
                textPaint.getTextBounds("0", 0, 1, textBounds);
            }
        } finally {
            a.recycle();
        }
        // Runs after the attributes are read because the paints take their colors from those
        // fields.
        initPaints();
    }

    private void initPaints() {
        // Decoded whether or not bubble text is shown, because onMeasure always adds the bitmap's
        // height.
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_bubble_seek_bar_text_bg);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setColor(thumbColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(bgColor);

        innerThumbPaint = new Paint();
        innerThumbPaint.setAntiAlias(true);
        innerThumbPaint.setDither(true);
        innerThumbPaint.setColor(innerThumbColor);

        progressPaint = new Paint();
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: seekBarPadding 16, thumbRadius 10, bitmap height 60, no view padding gives 32 +
        // 20 + 60 = 112.
        int setHeight = seekBarPadding * 2 + Math.round(thumbRadius * 2.0f) + bubbleBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        // With needMinHeight, the computed height wins unless the mode is EXACTLY and the given
        // size is at least that large: EXACTLY 200 gives 200, EXACTLY 80 gives 112, AT_MOST 300
        // gives 112. Without it, the spec size is used. Width is always the spec size.
        setHeight = needMinHeight && (MeasureSpec.EXACTLY != modeHeight || sizeHeight < setHeight) ? setHeight : sizeHeight;
        setMeasuredDimension(sizeWidth, setHeight);
    }

    /**
     * Start and end are plain left and right padding even in RTL; mirroring comes only from
     * originX and the sign of the math.
     */
    private int getStart() {
        return getPaddingLeft();
    }

    private int getEnd() {
        return getPaddingRight();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        // The background extends bgRadius past both ends of the thumb range, so the rounded caps
        // sit centered on the thumb's extreme positions.
        final float bgLeft = getStart() + thumbRadius - bgRadius;
        final float bgRight = getWidth() - getEnd() - thumbRadius + bgRadius;
        // Vertical center line of the track, thumbRadius plus seekBarPadding above the bottom so
        // the thumb fits.
        final float bgTop = getHeight() - thumbRadius - seekBarPadding;
        // Example: width 500, left and right padding 20 each, thumbRadius 10 gives 500 - 20 - 20 -
        // 20 = 440.
        trackLength = getWidth() - getEnd() - thumbRadius * 2 - getStart();
        trackRect.set(bgLeft, bgTop - bgRadius, bgRight, bgTop + bgRadius);
        if (isRtl()) {
            originX = getStart() + thumbRadius + trackLength;
        } else {
            originX = getStart() + thumbRadius;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawRoundRect(trackRect, bgRadius, bgRadius, bgPaint);
        // A range narrower than 0.001 would divide by nearly zero, so the thumb is pinned to the
        // far end instead: right in LTR, left in RTL.
        if (Math.abs(max - min) <= 0.001f) {
            if (isRtl()) {
                thumbCenterX = originX - trackLength;
                progressLeft = getStart() + thumbRadius + trackLength;
            } else {
                thumbCenterX = originX + trackLength;
                progressLeft = trackRect.left;
            }
        } else {
            if (isRtl()) {
                // Example: min 0, max 100, progress 25, trackLength 440, originX 470 (RTL) gives
                // 470 - 110 = 360.
                thumbCenterX = originX - (progress - min) * trackLength / (max - min);
                progressLeft = getStart() + thumbRadius + trackLength;
            } else {
                thumbCenterX = originX + (progress - min) * trackLength / (max - min);
                progressLeft = trackRect.left;
            }
        }
        // The fill runs from progressLeft to the thumb center and uses bgRadius for its corners.
        if (progressColor != 0) {
            progressRect.set(progressLeft, trackRect.top, thumbCenterX, trackRect.bottom);
            canvas.drawRoundRect(progressRect, bgRadius, bgRadius, progressPaint);
        }
        canvas.drawCircle(thumbCenterX, trackRect.centerY(), thumbRadius, thumbPaint);
        if (needInnerThumbRadius) {
            canvas.drawCircle(thumbCenterX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
        }
        if (!bubbleHidden && showBubbleText) {
            drawBubbleText(canvas);
        }
    }

    private void drawBubbleText(final Canvas canvas) {
        // Formats with the default locale, so 12.34 becomes "12.3s" and the decimal separator can
        // differ by locale.
        final String progressStr = String.format("%.1fs", progress);
        final int textWidth = (int) textPaint.measureText(progressStr);
        float centerX;
        // Repeats onDraw's mapping but from the left padding directly; in RTL the degenerate case
        // reduces to the left end.
        if (Math.abs(max - min) <= 0.001f) {
            if (!isRtl()) {
                centerX = getPaddingLeft() + thumbRadius + trackLength;
            } else {
                centerX = getPaddingLeft() + thumbRadius + trackLength - trackLength;
            }
        } else {
            if (!isRtl()) {
                centerX = getPaddingLeft() + thumbRadius + (getProgress() - min) * trackLength / (max - min);
            } else {
                centerX = getPaddingLeft() + thumbRadius + trackLength - (getProgress() - min) * trackLength / (max - min);
            }
        }
        // Clamps the center to the thumb range, then shifts left by half the text width so the
        // text is centered on it.
        final float textX = Math.max(getPaddingLeft() + thumbRadius,
                Math.min(getPaddingLeft() + thumbRadius + trackLength, centerX)) - textWidth / 2;
        // The measured bounds of the actual string size the bubble background drawn next.
        textPaint.getTextBounds(progressStr, 0, progressStr.length(), textBounds);
        int top;
        if (bubbleTextPosition == 0) {
            // Example: track centerY 86, thumbRadius 10, textPadding 40 puts the baseline at 36.
            top = (int) (trackRect.centerY() - thumbRadius - (textPadding));
        } else {
            top = getMeasuredHeight();
        }
        if (needTextBg) {
            drawBubbleBackground(canvas, thumbCenterX, top);
        }
        canvas.drawText(progressStr, textX, top, textPaint);
    }

    private void drawBubbleBackground(final Canvas canvas, final float cx, final float top) {
        // Text width plus bubbleTextPadding on each side, centered on the thumb x passed in.
        final int width = textBounds.width() + 2 * (bubbleTextPadding);
        // Adds half of (textPadding - bubbleTextPadding) to stretch the bubble toward the thumb;
        // text height 20, bubbleTextPadding 20, textPadding 40 gives 20 + 40 + 10 = 70.
        final int height = textBounds.height() + 2 * bubbleTextPadding + (textPadding - bubbleTextPadding) / 2;
        // The top edge sits bubbleTextPadding above the text's top (baseline minus text height);
        // the whole bitmap is scaled into this rectangle.
        final RectF rectF = new RectF(cx - width / 2, top - textBounds.height() - bubbleTextPadding,
                cx + width / 2, top - textBounds.height() - bubbleTextPadding + height);
        canvas.drawBitmap(bubbleBitmap,
                new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight()), rectF, bgPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false while disabled lets the event go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down is accepted only within 40 px above or below the track; returning false
                // here means the rest of that gesture is not delivered.
                if ((event.getY() < trackRect.top - 40)
                        || event.getY() > trackRect.bottom + 40) {
                    return false;
                }
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveTrack(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    notifyStopTracking();
                    setPressed(false);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of an accepted gesture.
        return true;
    }

    private void updateProgressFromTouch(final MotionEvent event) {
        // Cleared first; beginTouch sets it back to true through notifyStartTracking.
        tracking = false;
        touchDownX = event.getX();
        if (isRtl()) {
            // Example: min 0, max 100, start 20, thumbRadius 10, trackLength 440, x 140 gives 100
            // - 100 * 110 / 440 = 75 in RTL, and 25 in LTR.
            progress = max - (max - min) * (event.getX() - getStart() - thumbRadius) / trackLength;
        } else {
            progress = (max - min) * (event.getX() - getStart() - thumbRadius) / trackLength + min;
        }
        // A touch past either end of the track maps outside the range, so the value is clamped.
        progress = getProgressLimit(progress);
        // onStartTrackingTouch therefore fires before the onProgressChanged for this down event.
        beginTouch();
        invalidate();
        if (changeListener != null) {
            changeListener.onProgressChanged(this, progress, true);
        }
    }

    private void beginTouch() {
        setPressed(true);
        notifyStartTracking();
        disallowParentIntercept();
    }

    private void moveTrack(final MotionEvent event) {
        float dx;
        final float xEventMove = event.getX();
        // The delta is taken from the previous event, not the original down, so progress
        // accumulates over the moves.
        dx = xEventMove - touchDownX;
        if (isRtl()) {
            dx = -dx;
        }
        // Example: dx 44, trackLength 440, range 100 adds 10 to progress.
        float nextProgress = progress + 1.0f * dx / trackLength * (max - min);
        Debugger.e(tag, "trackTouchEvent: progress=" + nextProgress);
        nextProgress = getProgressLimit(nextProgress);
        Debugger.e(tag, "trackTouchEvent: getProgressLimit progress=" + nextProgress);

        // Fires when the clamped value is within 0.001 of min and dx, after the RTL sign flip, has
        // the sign checked here; in LTR that is a leftward drag ending at min. It can fire on
        // every such move event.
        if (Math.abs(min - nextProgress) < 0.001f && (isRtl() && dx > 0 || (!isRtl() && dx < 0)) && changeListener != null) {
            changeListener.onLimitReached();
        }
        progress = nextProgress;
        invalidate();
        // Stored so the next move measures its delta from this position.
        touchDownX = xEventMove;
        if (changeListener != null) {
            changeListener.onProgressChanged(this, progress, true);
        }
    }

    /**
     * Keeps a scrolling parent from taking over the drag; only done when the parent is a
     * ViewGroup.
     */
    private void disallowParentIntercept() {
        if (getParent() instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) getParent();
            viewGroup.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Clamps to max first and then to min, so if min exceeds max the result is min.
     */
    private float getProgressLimit(final float progress) {
        final float limited = Math.min(progress, max);
        return Math.max(min, limited);
    }

    /**
     * Marks tracking, shows the bubble and notifies the listener; called from beginTouch on a
     * touch down.
     */
    void notifyStartTracking() {
        tracking = true;
        bubbleHidden = false;
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * Redraws after clearing the state so the view reflects the end of the drag.
     */
    void notifyStopTracking() {
        tracking = false;
        bubbleHidden = false;
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
        invalidate();
    }

    /**
     * Sets whether the bubble text is drawn over its background bitmap.
     */
    public void setNeedTextBg(final boolean needTextBg) {
        this.needTextBg = needTextBg;
    }

    /**
     * The progress need to be set.
     */
    public void setProgress(final float progress) {
        // Negative values are ignored entirely, with no clamp, callback or redraw. Otherwise the
        // value is clamped, e.g. setProgress(150) with range 0 to 100 stores 100, and the listener
        // gets fromUser false.
        if (progress >= 0) {
            this.progress = Math.max(min, Math.min(progress, max));
            if (changeListener != null) {
                changeListener.onProgressChanged(this, this.progress, false);
            }
            invalidate();
        }
    }

    /**
     * The max value of this BubbleSeekBar.
     */
    public void setMax(float max) {
        // A negative max is raised to 0 and progress is lowered to fit; no check against min is
        // made here.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public void setMin(float min) {
        // A negative min is raised to 0 and progress is raised to fit; no check against max is
        // made here.
        if (min < 0) {
            min = 0;
        }
        this.min = min;
        if (progress < min) {
            progress = min;
        }
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Registers a listener to receive updates about changed progresses in
     * this BubbleSeekBar
     */
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public boolean isRtl() {
        // Reads the layout direction from the context's configuration rather than the view's own
        // direction, and requires supportRtl as well.
        return (null != context && context.getResources() != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                && supportRtl ? true : false;
    }

    /**
     * A callback that notifies clients when the progress level of the FloatBubbleSeekBar
     * has been changed.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Called only from moveTrack, when a drag is clamped at min.
         */
        void onLimitReached();

        /**
         * Notification when progress changed.
         *
         * @param progress the new progress
         * @param fromUser whether the change came from a touch
         */
        void onProgressChanged(FloatBubbleSeekBar bubbleSeekBar, float progress, boolean fromUser);

        /**
         * Notification that the progress level has started changed.
         *
         * @param bubbleSeekBar The FloatBubbleSeekBar whose progress has changed
         */
        void onStartTrackingTouch(FloatBubbleSeekBar bubbleSeekBar);

        /**
         * Notification that the progress level has stopped changed.
         *
         * @param bubbleSeekBar The FloatBubbleSeekBar whose progress has changed
         */
        void onStopTrackingTouch(FloatBubbleSeekBar bubbleSeekBar);

    }

}
