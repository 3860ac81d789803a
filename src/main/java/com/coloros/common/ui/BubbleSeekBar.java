/*
 * Draws a horizontal seek bar: a rounded track, an optional buffer bar, a filled progress bar, a
 * circular thumb and a bitmap bubble that shows the progress number over the thumb. The
 * constructor reads styled attributes and builds the paints. onLayout derives the track geometry
 * (trackRect, trackStartX, trackLength) that onDraw, drawBubbleText and the touch handlers all use
 * to map progress to x, so drawing and touch need a layout pass first. A touch down jumps progress
 * to the touched point and starts tracking; later moves add relative steps, and the listener hears
 * of starts, stops and changes. Mirroring for right-to-left happens only when isLayoutRtl returns
 * true.
 */
package com.coloros.common.ui;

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

import com.coloros.common.R;

public class BubbleSeekBar extends View {
    private final String tag = "BubbleSeekBar";
    private Context context;
    /**
     * Pixel gap between the thumb's bottom and the view's bottom edge; onMeasure also counts it
     * twice in the expected height.
     */
    private int seekBarPadding;
    /**
     * Distance from the thumb's top to the bubble text baseline when bubbleTextPosition is 0;
     * drawBubble also uses it to size the bubble's height.
     */
    private int textPaddingSeekBar;
    private int thumbColor;
    private Paint thumbPaint;
    /**
     * Outer thumb radius; the thumb's travel is inset by it at both ends so the thumb stays inside
     * the view at 0 and at max.
     */
    private float thumbRadius;
    private Paint innerThumbPaint;
    private float innerThumbRadius;
    private int innerThumbColor;
    private int backgroundColor;
    private Paint backgroundPaint;
    /**
     * Half the track height and the corner radius of every bar; the track rectangle reaches this
     * far past the thumb's travel on each side.
     */
    private float backgroundRadius;
    private RectF trackRect;
    /**
     * X of the thumb centre at progress 0: the left end of travel, or the right end when
     * isLayoutRtl is true.
     */
    private float trackStartX;
    /**
     * Pixel distance the thumb centre moves between progress 0 and max.
     */
    private float trackLength;
    private Paint bubbleTextPaint;
    /**
     * 0 puts the text above the thumb; any other value puts its baseline at the measured height.
     */
    private int bubbleTextPosition;
    private Bitmap bubbleBackground;
    private int bubbleTextPadding;
    /**
     * Reused in onDraw for the buffer and progress bars, so no rectangle is allocated per frame.
     */
    private RectF bubbleRect;
    /**
     * Upper bound of progress, 100 unless setMax changes it; setMax keeps it at 0 or more.
     */
    private int max;
    private int progress;
    private int bufferProgress;
    private float thumbX;
    private float bufferX;
    /**
     * X where progress last changed during a drag; onTouchMove measures from here, so moves too
     * small for a whole step add up until they reach one.
     */
    private float touchDownX;
    /**
     * True between startTrackingTouch and stopTrackingTouch; move, up and cancel events are
     * ignored while false.
     */
    private boolean tracking;
    private boolean showBubbleText;
    private boolean supportRtl;
    private boolean needMinHeight;
    /**
     * When true onDraw skips the bubble; both tracking methods reset it to false.
     */
    private boolean bubbleHidden;
    /**
     * Bounds of the bubble text; drawBubble sizes the bubble from it, so drawBubbleText must
     * measure the text before calling drawBubble.
     */
    private Rect textBounds;
    private boolean needInnerThumbRadius;
    private Paint progressPaint;
    private Paint bufferPaint;
    /**
     * X where the progress and buffer bars start: the track's left edge, or the right end of
     * travel in right-to-left layout.
     */
    private float progressStartX;
    private boolean needBufferProgress;
    private int progressColor;
    private int bufferColor;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        max = 100;
        textBounds = new Rect();
        trackRect = new RectF();
        bubbleRect = new RectF();
        this.context = context;
        // Plain integer defaults such as 16, 40 and 20 below are raw pixels, while resource
        // defaults go through getDimension.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar,
                defStyle, 0);
        try {
            seekBarPadding = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarPadding,
                    16);
            textPaddingSeekBar = a.getDimensionPixelSize(
                    R.styleable.BubbleSeekBar_textPaddingSeekBar, 40);
            thumbColor = a.getColor(R.styleable.BubbleSeekBar_thumbColor, context.getResources()
                    .getColor(R.color.editor_bubble_seek_bar_thumb_color));
            thumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_thumbsRadius,
                    (int) context.getResources().getDimension(
                            R.dimen.editor_bubble_seek_bar_thumb_radius));
            innerThumbColor = a.getColor(R.styleable.BubbleSeekBar_innerThumbColor,
                    context.getResources().getColor(R.color.white));
            innerThumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_innerThumbRadius,
                    (int) context.getResources().getDimension(
                            R.dimen.editor_bubble_seek_bar_inner_thumb_radius));
            backgroundColor = a.getColor(R.styleable.BubbleSeekBar_seekBarBgColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_background_color));
            progressColor = a.getColor(R.styleable.BubbleSeekBar_seekBarProgressColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_thumb_color));
            bufferColor = a.getColor(R.styleable.BubbleSeekBar_seekBarBufferProgressColor,
                    context.getResources().getColor(R.color.editor_bubble_seek_bar_buffer_color));
            backgroundRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_seekBarBgRadius,
                    (int) context.getResources().getDimension(
                            R.dimen.editor_bubble_seek_bar_background_radius));
            showBubbleText = a.getBoolean(R.styleable.BubbleSeekBar_supportBubbleText, true);
            supportRtl = a.getBoolean(R.styleable.BubbleSeekBar_supportRtl, false);
            needMinHeight = a.getBoolean(R.styleable.BubbleSeekBar_needMinHeight, true);
            needInnerThumbRadius = a.getBoolean(R.styleable.BubbleSeekBar_needInnerThumbRadius,
                    false);
            // Initial progress; with the default max of 100 the default of 50 puts the thumb at
            // the midpoint.
            progress = a.getInteger(R.styleable.BubbleSeekBar_defaultProgress, 50);
            needBufferProgress = a.getBoolean(R.styleable.BubbleSeekBar_needBufferProgress, false);
            // The text paint exists only when the bubble is enabled; onDraw returns before
            // drawBubbleText when showBubbleText is false, so that path never reaches the paint.
            if (showBubbleText) {
                int bubbleTextSize = a.getDimensionPixelSize(
                        R.styleable.BubbleSeekBar_bubbleTextSize, (int) context.getResources()
                                .getDimension(R.dimen.editor_button_seek_bar_text_size));
                int bubbleTextColor = a.getColor(R.styleable.BubbleSeekBar_bubbleTextColor,
                        context.getResources().getColor(R.color.white));
                bubbleTextPosition = a.getInt(R.styleable.BubbleSeekBar_bubbleTextPosition, 0);
                bubbleTextPadding = a.getDimensionPixelSize(
                        R.styleable.BubbleSeekBar_bubbleTextPadding, 20);
                bubbleTextPaint = new Paint();
                bubbleTextPaint.setAntiAlias(true);
                bubbleTextPaint.setTextSize(bubbleTextSize);
                bubbleTextPaint.setColor(bubbleTextColor);
                // Seeds textBounds with the size of one digit; drawBubbleText measures the real
                // text again on every draw.
                bubbleTextPaint.getTextBounds("0", 0, 1, textBounds);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        // The bubble bitmap is decoded even when the bubble text is off, because onMeasure adds
        // its height to the expected height.
        bubbleBackground = BitmapFactory.decodeResource(getResources(),
                R.drawable.editor_bubble_seek_bar_text_bg);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setColor(thumbColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(backgroundColor);

        innerThumbPaint = new Paint();
        innerThumbPaint.setAntiAlias(true);
        innerThumbPaint.setDither(true);
        innerThumbPaint.setColor(innerThumbColor);
        progressPaint = new Paint();
        progressPaint.setDither(true);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        bufferPaint = new Paint();
        bufferPaint.setDither(true);
        bufferPaint.setAntiAlias(true);
        bufferPaint.setColor(bufferColor);
    }

    /**
     * Width is taken as given. Expected height is thumb diameter + 2 * seekBarPadding + bubble
     * bitmap height + vertical padding; e.g. thumbRadius 10, seekBarPadding 16, bitmap 30 and no
     * padding give 20 + 32 + 30 = 82. With needMinHeight it replaces any non-exact height, even a
     * smaller at-most limit, and any exact height below it.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int expectHeight = Math.round(thumbRadius * 2) + seekBarPadding * 2
                + bubbleBackground.getHeight() + getPaddingTop() + getPaddingBottom();
        int height = heightSize;
        if (needMinHeight && (MeasureSpec.EXACTLY != modeHeight || heightSize < expectHeight)) {
            height = expectHeight;
        }
        setMeasuredDimension(widthSize, height);
    }

    /**
     * Start and end are always left and right padding; right-to-left mirroring is done through
     * trackStartX and progressStartX instead.
     */
    private int getStart() {
        return getPaddingLeft();
    }

    private int getEnd() {
        return getPaddingRight();
    }

    /**
     * Example with width 300, no padding, thumbRadius 10 and backgroundRadius 4: trackLength = 300
     * - 20 = 280, trackRect spans x 6 to 294, and the thumb travels from 10 to 290. The track's
     * vertical centre sits thumbRadius + seekBarPadding above the bottom.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float paddingLeft = getStart() + thumbRadius - backgroundRadius;
        float paddingRight = getWidth() - getEnd() - thumbRadius + backgroundRadius;
        float paddingCenter = getHeight() - thumbRadius - seekBarPadding;
        trackLength = getWidth() - getEnd() - thumbRadius * 2 - getStart();
        trackRect.set(paddingLeft, paddingCenter - backgroundRadius, paddingRight, paddingCenter
                + backgroundRadius);
        // In right-to-left layout progress 0 sits at the right end of travel, 290 in the example
        // above.
        if (isLayoutRtl()) {
            trackStartX = getStart() + thumbRadius + trackLength;
        } else {
            trackStartX = getStart() + thumbRadius;
        }
    }

    /**
     * Draw order sets the stacking: track, buffer, progress, thumb, inner thumb, then bubble.
     * Math.max(max, 1) avoids division by zero when max is 0. Example left-to-right with
     * trackStartX 10, trackLength 280, progress 50, max 100: thumbX = 10 + 50 * 280 / 100 = 150.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(trackRect, backgroundRadius, backgroundRadius, backgroundPaint);
        if (isLayoutRtl()) {
            thumbX = trackStartX - ((float) progress) * trackLength / ((float) Math.max(max, 1));
            progressStartX = getStart() + thumbRadius + trackLength;
        } else {
            thumbX = trackStartX + ((float) progress) * trackLength / ((float) Math.max(max, 1));
            // The track's left edge lies backgroundRadius before the zero position, so the bar's
            // rounded start covers the track's rounded end.
            progressStartX = trackRect.left;
        }
        if (needBufferProgress) {
            if (isLayoutRtl()) {
                // The buffer end is pushed backgroundRadius past the buffer point; e.g.
                // bufferProgress 75 in the left-to-right example gives 10 + 210 + 4 = 224.
                bufferX = trackStartX - ((float) bufferProgress) * trackLength / ((float) Math.max(max, 1))
                        - backgroundRadius;
            } else {
                bufferX = trackStartX + ((float) bufferProgress) * trackLength / ((float) Math.max(max, 1))
                        + backgroundRadius;
            }
            bubbleRect.set(progressStartX, trackRect.top, bufferX, trackRect.bottom);
            canvas.drawRoundRect(bubbleRect, backgroundRadius, backgroundRadius, bufferPaint);
        }
        // A progress colour of 0, which is fully transparent, skips drawing the progress bar.
        if (progressColor != 0) {
            bubbleRect.set(progressStartX, trackRect.top, thumbX, trackRect.bottom);
            canvas.drawRoundRect(bubbleRect, backgroundRadius, backgroundRadius, progressPaint);
        }
        canvas.drawCircle(thumbX, trackRect.centerY(), thumbRadius, thumbPaint);
        if (needInnerThumbRadius) {
            canvas.drawCircle(thumbX, trackRect.centerY(), innerThumbRadius, innerThumbPaint);
        }
        if (bubbleHidden || !showBubbleText) {
            return;
        }
        drawBubbleText(canvas);
    }

    /**
     * lineX repeats the thumbX mapping from left padding, is clamped to the travel range, then
     * shifted left by half the text width so the text is centred; e.g. thumb at 150 and text width
     * 16 give 142. The text is drawn with its baseline at top.
     */
    private void drawBubbleText(Canvas canvas) {
        int left;
        int top;
        String text = String.valueOf(progress);
        int textWidth = (int) bubbleTextPaint.measureText(text);
        float lineX;
        if (isLayoutRtl()) {
            lineX = (getPaddingLeft() + thumbRadius + trackLength)
                    - ((getProgress() * trackLength) / Math.max(max, 1));
        } else {
            lineX = getPaddingLeft() + thumbRadius + (getProgress() * trackLength / Math.max(max, 1));
        }
        lineX = Math.max(getPaddingLeft() + thumbRadius,
                Math.min(getPaddingLeft() + thumbRadius + trackLength, lineX));
        lineX -= textWidth / 2;

        bubbleTextPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Position 0 puts the baseline textPaddingSeekBar above the thumb's top; e.g. centre y 60,
        // thumbRadius 10 and textPaddingSeekBar 40 give a baseline at 10.
        if (bubbleTextPosition == 0) {
            top = (int) (trackRect.centerY() - thumbRadius - textPaddingSeekBar);
        } else {
            top = getMeasuredHeight();
        }
        // The bubble is drawn first so the text lands on top of it.
        drawBubble(canvas, thumbX, top);
        canvas.drawText(text, lineX, top, bubbleTextPaint);
    }

    /**
     * The bubble is the text bounds plus bubbleTextPadding on each side, plus half of
     * (textPaddingSeekBar - bubbleTextPadding) in height, centred on thumbX, with its top one text
     * height plus padding above the baseline. Example: bounds 20 x 14, padding 10,
     * textPaddingSeekBar 40 give 40 x 53. The whole bitmap is stretched into that rectangle.
     */
    private void drawBubble(Canvas canvas, float thumbX, int top) {
        int width = textBounds.width() + bubbleTextPadding * 2;
        int height = textBounds.height() + bubbleTextPadding * 2 + (textPaddingSeekBar - bubbleTextPadding) / 2;
        RectF destRectf = new RectF(thumbX - width / 2, top - textBounds.height() - bubbleTextPadding,
                thumbX + width / 2, top - textBounds.height() - bubbleTextPadding + height);
        Rect srcRect = new Rect(0, 0, bubbleBackground.getWidth(), bubbleBackground.getHeight());
        canvas.drawBitmap(bubbleBackground, srcRect, destRectf, backgroundPaint);
    }

    /**
     * Returns false when disabled so the event goes elsewhere. A down event more than 40 pixels
     * above or below the track returns false, so the rest of that gesture is not delivered here;
     * every other handled event returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() < trackRect.top - 40.0f || event.getY() > trackRect.bottom + 40.0f) {
                    return false;
                }
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end a drag only if one was started, so the listener is not told of
                // a stop without a start.
                if (tracking) {
                    stopTrackingTouch();
                    setPressed(false);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    onTouchMove(event);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Maps the touch x straight to progress: with start 0, thumbRadius 10, trackLength 280 and max
     * 100, x 150 gives round(100 * 140 / 280) = 50, or 100 - 50 in right-to-left. Touches past
     * either end of travel give values outside 0..max, hence the clamp. No change callback is sent
     * for this jump.
     */
    private void onTouchDown(MotionEvent event) {
        tracking = false;
        touchDownX = event.getX();
        if (isLayoutRtl()) {
            progress = max - Math.round(((float) max) * (event.getX() - getStart() - thumbRadius)
                    / trackLength);
        } else {
            progress = Math.round(((float) max) * (event.getX() - getStart() - thumbRadius)
                    / trackLength);
        }
        progress = clampProgress(progress);
        beginTouch();
    }

    private void beginTouch() {
        setPressed(true);
        startTrackingTouch();
        // Keeps scrolling parents from taking over the drag once it starts.
        requestParentNoIntercept();
    }

    /**
     * Progress moves by the drag distance since touchDownX: with trackLength 280 and max 100, 2
     * pixels round to 1 step, but 1 pixel rounds to 0. touchDownX moves only when progress
     * changes, so small moves add up. The drag direction is flipped in right-to-left so dragging
     * toward the start lowers progress.
     */
    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        float scrollDiff = x - touchDownX;
        scrollDiff = isLayoutRtl() ? -scrollDiff : scrollDiff;
        int diffProgress = Math.round((scrollDiff / trackLength) * ((float) max));
        int oldProgress = progress;
        progress = clampProgress(progress + diffProgress);
        invalidate();
        if (oldProgress != progress) {
            touchDownX = x;
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(this, progress, true);
            }
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    private void requestParentNoIntercept() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Keeps a value within 0..max, the range the drawing code maps onto the track.
     */
    private int clampProgress(int progress) {
        return Math.max(0, Math.min(progress, max));
    }

    void startTrackingTouch() {
        tracking = true;
        bubbleHidden = false;
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    /**
     * Redraws so the view reflects the final state once the drag ends.
     */
    void stopTrackingTouch() {
        tracking = false;
        bubbleHidden = false;
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
        invalidate();
    }

    /**
     * Negative values are ignored rather than clamped; values above max are clamped to max. The
     * listener is told, with fromUser false, only when the stored value changes, but the view
     * always redraws.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            return;
        }
        int oldProgress = this.progress;
        this.progress = Math.max(0, Math.min(progress, max));
        if (oldProgress != this.progress && seekBarListener != null) {
            seekBarListener.onProgressChanged(this, this.progress, false);
        }
        invalidate();
    }
    /**
     * Negative values are ignored and larger ones clamped to max; no listener call, and the bar is
     * drawn only when needBufferProgress is set.
     */
    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress < 0) {
            return;
        }
        this.bufferProgress = Math.max(0, Math.min(bufferProgress, max));
        invalidate();
    }

    /**
     * A negative max becomes 0. Lowering max below progress pulls progress down to it without
     * notifying the listener.
     */
    public void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Holds one listener; a new one replaces the old, and null removes it.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        seekBarListener = l;
    }

    public boolean isLayoutRtl() {
        // Right-to-left needs both the context's layout direction and supportRtl. The view's own
        // layout direction is not consulted.
        return context != null && context.getResources() != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                && supportRtl;
    }

    /**
     * fromUser is true for changes from touch moves and false for changes made through
     * setProgress.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar);

        void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar);
    }

    /**
     * Null until a listener is set; each call site checks for null first.
     */
    private OnSeekBarChangeListener seekBarListener;
}
