/*
 * Draws a horizontal speed picker of 41 ticks reading 0.1x to 4.0x in steps of 0.1, where the
 * first two ticks both read 0.1x, and reports drags to OnSelectSpeedChangeListener. bindClip sets
 * the selected index and the highest selectable index from the clip. onLayout turns indices into x
 * positions in scalePositions, and the touch handlers move thumbX and snap it to a tick on
 * release. Index and thumb are kept in step both ways: setCurrentSpeedIndex and onLayout place the
 * thumb from the index, while getCurrentSpeed, run on every draw, recomputes the index from the
 * thumb. In right-to-left layouts mirrorIndex flips indices, so 4.0x sits at the left end.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.coloros.common.FolderConstants;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.main.R;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;

public class OverseaSelectSpeedSeekBar extends View {
    private static final String TAG = "OverseaSelectSpeedSeekBar";
    /**
     * Number of intervals between the first and last tick, which is also the highest valid index
     * and the count onLayout divides the track into.
     */
    private static final int SPEED_SCALE_COUNT = 40;
    /**
     * One more than SPEED_SCALE_COUNT because ticks sit at both ends of the intervals; this sizes
     * scalePositions.
     */
    private static final int SCALE_COUNT = 41;
    private static final float FLOAT_HUNDRED = 10.0f;
    /**
     * Serves both as the 1.0x fallback in indexToSpeed and, divided by FLOAT_HUNDRED, as the 0.1x
     * speed of index 0.
     */
    private static final int ZERO_ONE_FLOAT_HUNDRED = 1;
    private static final int TEXT_SIZE = 22;
    private static final int NORMAL_STROKE_WIDTH = 1;
    private static final int HIGHLIGHT_STROKE_WIDTH = 2;
    private static final int BIG_SCALE_STROKE_WIDTH = 14;
    private static final int MIDDLE_SCALE_STROKE_WIDTH = 12;
    private static final int SMALL_SCALE_STROKE_WIDTH = 8;
    /**
     * Minimum margin per side in dp; onLayout adds the division remainder to it so the track
     * splits evenly.
     */
    private static final int MAX_DISTANCE_DP = 30;
    /**
     * Gap in dp between the big ticks and their labels when FolderConstants reports unfolded, used
     * instead of SCALE_TEXT_MARGIN_TOP.
     */
    private static final int IS_FOLDER_DISTANCE = 34;
    private static final int SCALE_MARGIN_TOP = 15;
    private static final int SCALE_TEXT_MARGIN_TOP = 14;
    private static final int SCALE_TEXT_MARGIN_TOP_FOLDER = 5;
    private static final int SCALE_TEXT_SIZE = 10;
    private static final int SPEED_TEXT_MARGIN_TOP = 30;
    private static final float FLOAT_FOUR = 4.0f;

    private OnSelectSpeedChangeListener speedChangeListener;
    private Paint paint;
    /**
     * Thumb centre x in pixels; -1 until onLayout places it, afterwards a tick position or,
     * mid-drag, any x between the end ticks.
     */
    private float thumbX = -1.0F;
    private float scaleTextY;
    private float speedTextY;
    private float stepWidth;
    private float thumbRadius;
    private float textSize;
    private float centerX;
    private float thumbCenterY;
    private float bigTickTop;
    private float bigTickBottom;
    private float midTickTop;
    private float midTickBottom;
    private float smallTickTop;
    private float smallTickBottom;
    private float normalStrokeWidth;
    private float highlightStrokeWidth;
    private float scaleTextSize;
    private int scaleLineColor;
    private float viewHeight;
    /**
     * Physical x of each tick from left to right, filled in onLayout; all zero before that, which
     * setCurrentSpeedIndex uses to tell that no layout has happened yet.
     */
    private float[] scalePositions;
    /**
     * Highest logical index the user may select; defaults to the last tick (4.0x) and is narrowed
     * by bindClip.
     */
    private int maxSupportSpeedIndex = 40;
    /**
     * Logical index of the selected speed, where 10 is 1.0x; getCurrentSpeed rewrites it from
     * thumbX on every draw.
     */
    private int currentSpeedIndex = 10;
    /**
     * Set from an accepted press until ACTION_UP or ACTION_CANCEL; while it is set,
     * setCurrentSpeedIndex ignores outside updates.
     */
    private boolean dragging = false;
    /**
     * Raw clip speed kept when bindClip found no exactly matching tick, and shown as the label
     * text; -1 means the label shows the tick speed instead.
     */
    private float thirdPartySpeed = -1;

    public OverseaSelectSpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        scalePositions = new float[SCALE_COUNT];
        textSize = dpToPx(TEXT_SIZE);
        // Vertical geometry is fixed here: the speed label baseline sits 30 dp down, the thumb
        // centre a further 15 dp plus half a big tick, and every tick is centred on thumbCenterY
        // with its own height.
        float marginTop = dpToPx(SPEED_TEXT_MARGIN_TOP);
        float scaleMarginTop = dpToPx(SCALE_MARGIN_TOP);
        float bigTickWidth = dpToPx(BIG_SCALE_STROKE_WIDTH);
        float middleTickWidth = dpToPx(MIDDLE_SCALE_STROKE_WIDTH);
        float smallTickWidth = dpToPx(SMALL_SCALE_STROKE_WIDTH);
        speedTextY = marginTop;
        thumbCenterY = speedTextY + scaleMarginTop + bigTickWidth / 2;
        bigTickTop = thumbCenterY - bigTickWidth / 2;
        bigTickBottom = thumbCenterY + bigTickWidth / 2;
        midTickTop = thumbCenterY - middleTickWidth / 2;
        midTickBottom = thumbCenterY + middleTickWidth / 2;
        smallTickTop = thumbCenterY - smallTickWidth / 2;
        smallTickBottom = thumbCenterY + smallTickWidth / 2;
        normalStrokeWidth = dpToPx(NORMAL_STROKE_WIDTH);
        highlightStrokeWidth = dpToPx(HIGHLIGHT_STROKE_WIDTH);
        scaleTextSize = dpToPx(SCALE_TEXT_SIZE);
        // Scale labels sit 14 dp under the big ticks and the view ends 5 dp below them;
        // observeUiConfig may later replace both values with the fold-aware gap.
        scaleTextY = bigTickBottom + dpToPx(SCALE_TEXT_MARGIN_TOP);
        viewHeight = scaleTextY + dpToPx(SCALE_TEXT_MARGIN_TOP_FOLDER);
        scaleLineColor = context.getResources().getColor(R.color.editor_select_speed_seekbar_scale_line_color);
        observeUiConfig();
    }

    /**
     * 绑定video clip
     *
     * @param videoClip : videoclip数据
     */
    public void bindClip(IVideoClip videoClip) {
        // Matching uses exact float equality against each tick, and index 0 wins over index 1
        // because both read 0.1x and only the first hit is kept.
        float speed = (float) videoClip.getSpeed();
        long clipDuration = videoClip.getTrimOut() - videoClip.getTrimIn();
        int factorIndex = -1;
        int maxSelectIndex = SCALE_COUNT - 1;
        for (int i = 0; i < SCALE_COUNT; i++) {
            float currentSpeed = indexToSpeed(i);
            if ((currentSpeed - speed == 0) && factorIndex == -1) {
                factorIndex = i;
            }

            // duration divided by speed falls as the index rises, so the last index still giving
            // at least 100000 becomes the cap; with a trim length of 200000, speeds up to 2.0x
            // pass and maxSelectIndex ends at 20.
            if ((long) ((clipDuration / currentSpeed) + 0.5f) >= 100000L) {
                maxSelectIndex = i;
            }
        }
        // 第三方的speed不在刻度上时factorIndex = -1，需要特殊处理
        if (factorIndex == -1) {
            /* 如果factorIndex是-1，需要处理两个点，1、将当前 speed处理成保留一位小数；2、在speed下的得到所要设置的index */
            float formatResult = Math.round(speed * 10) / 10f;
            // Example: a speed of 2.47 rounds to 2.5 and maps to index 25, while thirdPartySpeed
            // keeps 2.47 so the label still reads 2.47x.
            factorIndex = thirdPartySpeedToIndex(formatResult);
            // 第三方的speed与index需要分开存储，仅用于第三方的流程中使用，其它流程thirdPartySpeed = -1
            thirdPartySpeed = speed;
            Debugger.logDebug(TAG, "from third party: formatResult = " + formatResult
                + ", factorIndex = " + factorIndex);
        } else {
            thirdPartySpeed = -1;
        }
        
        int maxIndex = findIndexForSpeed(videoClip.getMaxSupportSpeed());

        Debugger.logDebug(TAG, "speed:" + speed + ", maxSupportSpeed = " + videoClip.getMaxSupportSpeed()
            + ", factorIndex:" + factorIndex + ", trimDuration:" + clipDuration + ", maxSelectIndex:" + maxSelectIndex
            + ", maxIndex:" + maxIndex);

        // The clip's own speed limit only narrows the range when the current speed lies within it;
        // otherwise the duration-based cap alone applies.
        if (factorIndex <= maxIndex) {
            maxSelectIndex = Math.min(maxSelectIndex, maxIndex);
        }
        // Index 1 also reads 0.1x, so a cap landing there is collapsed to index 0.
        maxSelectIndex = indexToSpeed(maxSelectIndex) == 0.1f ? 0 : maxSelectIndex;
        // Both setters keep their old value when given an index outside 0..40, and
        // setCurrentSpeedIndex also does nothing while a drag is in progress.
        setMaxSupportSpeedIndex(maxSelectIndex);
        setCurrentSpeedIndex(factorIndex);
    }

    /**
     * Scans from the fastest tick down and returns the first whose speed is at or below the given
     * speed, so 2.35 gives index 23; a speed below 0.1 matches nothing and yields the last index.
     */
    private int findIndexForSpeed(float speed) {
        // 如果speed > 4.f, 仍按照4.0处理
        int index = SCALE_COUNT - 1;
        for (int i = SCALE_COUNT - 1; i >= 0; i--) {
            float scale = indexToSpeed(i);
            if (scale <= speed) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void observeUiConfig() {
        // Only hosts that are LifecycleOwners receive fold updates; other hosts keep the 14 dp
        // label gap set in the constructor.
        if (getContext() instanceof LifecycleOwner) {
            ResponsiveUIConfig.getDefault(getContext()).getUiConfig().observe((LifecycleOwner) getContext(),
                new Observer<UIConfig>() {
                    @Override
                    public void onChanged(UIConfig uiConfig) {
                        applyUiConfig(uiConfig);
                    }

                    public void applyUiConfig(UIConfig uiConfig) {
                        // Moves the scale labels and the content height for the folded or unfolded
                        // state; the new viewHeight takes effect at the next onMeasure.
                        float distance = dpToPx(FolderConstants.isUnfolded() ? IS_FOLDER_DISTANCE : SCALE_TEXT_MARGIN_TOP);
                        scaleTextY = bigTickBottom + distance;
                        viewHeight = scaleTextY + dpToPx(SCALE_TEXT_MARGIN_TOP_FOLDER);
                    }
                });
        }
    }

    private void setMaxSupportSpeedIndex(int speedIndex) {
        if (isIndexOutOfRange(speedIndex)) {
            Debugger.logError(TAG, "out of bounds, maxSupportSpeedIndex = " + speedIndex);
            return;
        }

        maxSupportSpeedIndex = speedIndex;
    }

    private void setCurrentSpeedIndex(int speedIndex) {
        if (dragging) {
            Debugger.logError(TAG, "dragging, return");
            return;
        }

        if (isIndexOutOfRange(speedIndex)) {
            Debugger.logError(TAG, "out of bounds, speedIndex = " + speedIndex);
            return;
        }

        Debugger.logDebug(TAG, "mCurrentSpeedIndex = " + currentSpeedIndex + ", speedIndex = " + speedIndex);
        currentSpeedIndex = speedIndex;
        // Before the first layout every position is zero, so only the index is stored and onLayout
        // places the thumb from it later.
        if (scalePositions[currentSpeedIndex] == 0) {
            return;
        }

        // scalePositions is physical, so the logical index is mirrored before the x is looked up.
        float bidiFormatSpeedX = scalePositions[mirrorIndex(currentSpeedIndex)];
        thumbX = bidiFormatSpeedX;
        invalidate();
    }

    public void setOnSelectSpeedChangeListener(OnSelectSpeedChangeListener onSelectSpeedChangeListener) {
        speedChangeListener = onSelectSpeedChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining a press outside the band between the speed label and the scale labels
                // leaves the rest of that gesture to other views.
                if (!isTouchInBar(event)) {
                    return false;
                }
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    handleTouchUp(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setPressed(false);
                break;
            default:
                break;
        }

        // Returns true even when handleTouchDown refused to start; the following moves and the
        // release are then ignored because dragging stays false.
        return true;
    }

    private void handleTouchDown(MotionEvent event) {
        // The start check allows two step widths (thumbRadius equals stepWidth) beyond the highest
        // allowed tick, so presses up to two ticks past it still start a drag; farther presses are
        // refused, with a toast if they land on the scale.
        float minDistance = thumbRadius * 2;
        if (checkSpeedOutOfRange(event.getX(), minDistance)) {
            return;
        }

        setPressed(true);
        if (speedChangeListener != null) {
            speedChangeListener.onSpeedChangeStarted(getCurrentSpeed());
        }

        // Keeps ancestors from intercepting the rest of this gesture once the drag begins.
        disallowParentIntercept();
        dragging = true;
    }

    private void disallowParentIntercept() {
        if (getParent() instanceof ViewGroup) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void handleTouchMove(MotionEvent event) {
        // 手动赋值，置为非第三方分享类型场景
        thirdPartySpeed = -1;
        // Beyond the allowed range the thumb pins to the highest allowed tick, past either end it
        // pins to that end, otherwise it follows the finger unsnapped while the listener gets the
        // nearest tick's speed; the zero-tolerance check repeats the toast on each move beyond the
        // limit inside the scale.
        if (checkSpeedOutOfRange(event.getX())) {
            thumbX = scalePositions[mirrorIndex(maxSupportSpeedIndex)];
        } else if (event.getX() <= scalePositions[0]) {
            thumbX = scalePositions[0];
        } else if (event.getX() >= scalePositions[SPEED_SCALE_COUNT]) {
            thumbX = scalePositions[SPEED_SCALE_COUNT];
        } else {
            thumbX = event.getX();
        }
        if (speedChangeListener != null) {
            speedChangeListener.onSpeedChanging(getCurrentSpeed());
        }

        invalidate();
    }

    private void handleTouchUp(MotionEvent event) {
        int index = 0;
        float posX = event.getX();
        // Same range rules as a move, but a free position is snapped to the nearest tick, so after
        // release thumbX sits on a tick position.
        if (checkSpeedOutOfRange(posX)) {
            index = mirrorIndex(maxSupportSpeedIndex);
        } else if (posX <= scalePositions[0]) {
            index = 0;
        } else if (posX >= scalePositions[SPEED_SCALE_COUNT]) {
            index = SPEED_SCALE_COUNT;
        } else {
            index = searchNearestIndex(posX);
        }

        thumbX = scalePositions[index];

        // getCurrentSpeed here also refreshes currentSpeedIndex from the snapped thumb before
        // dragging is cleared.
        if (speedChangeListener != null) {
            speedChangeListener.onSpeedChangeFinished(getCurrentSpeed());
        }
        invalidate();
        setPressed(false);
        dragging = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec size, while height is the fixed content height worked
        // out from dp values, whatever the height spec says.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) viewHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;

        // 两侧留出的宽度包含余数，使刻度区宽度为刻度数的整数倍
        float sideDistance = dpToPx(MAX_DISTANCE_DP) * 2;
        // Example: width 1080 px at 3 px per dp gives sideDistance 180, remainder 900 % 40 = 20,
        // paddingTotal 200 and stepWidth 22, so ticks run from x = 100 to x = 980 with 100 px left
        // on each side.
        float paddingTotal = (getWidth() - sideDistance) % SPEED_SCALE_COUNT + sideDistance;
        stepWidth = (getWidth() - paddingTotal) / SPEED_SCALE_COUNT;
        // The thumb radius equals the step width, so the ring spans about two intervals.
        thumbRadius = stepWidth;
        float paddingStart = paddingTotal / 2;

        for (int i = 0; i < SCALE_COUNT; i++) {
            scalePositions[i] = paddingStart + i * stepWidth;
        }

        // Every layout puts the thumb back on the stored logical index, mirrored for
        // right-to-left.
        float bidiFormatSpeedX = scalePositions[mirrorIndex(currentSpeedIndex)];
        thumbX = bidiFormatSpeedX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint is shared, so each step sets its own style, colour and width first; the thumb
        // goes last so it lies over the ticks.
        drawSpeedText(canvas);
        drawScaleLines(canvas);
        drawThumb(canvas);
    }

    private void drawSpeedText(Canvas canvas) {
        String speedText;
        setSpeedTextPaint();
        // -1 is the marker for no third-party speed.
        if (thirdPartySpeed != -1) {
            speedText = formatSpeed(thirdPartySpeed);
        } else {
            speedText = formatSpeed(getCurrentSpeed());
        }

        float textWidth = paint.measureText(speedText);
        canvas.drawText(speedText, centerX - (textWidth / 2), speedTextY, paint);
    }

    private void setSpeedTextPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
    }

    /**
     * Has a side effect: it rewrites currentSpeedIndex from thumbX by snapping to the nearest
     * physical tick and mirroring it, and since drawSpeedText calls it on every frame the stored
     * index follows the thumb.
     */
    private float getCurrentSpeed() {
        currentSpeedIndex = findNearestIndex(thumbX);
        currentSpeedIndex = mirrorIndex(currentSpeedIndex);
        return indexToSpeed(currentSpeedIndex);
    }

    private void drawScaleLines(Canvas canvas) {
        float posX;

        for (int i = 0; i < SCALE_COUNT; i++) {
            posX = scalePositions[i];
            boolean drawNormalStyle = !isAtScalePosition(posX);
            setScaleLinePaint(drawNormalStyle);
            // Every tenth tick is long and labelled (0.1x, 1.0x, 2.0x, 3.0x, 4.0x left to right),
            // every fifth is medium, and the rest are short.
            if (i % 10 == 0) {
                // 画大刻度线
                canvas.drawLine(posX, bigTickTop, posX, bigTickBottom, paint);
                // 画辅助文字
                drawScaleText(canvas, i, drawNormalStyle);
            } else if (i % 5 == 0) {
                // 画中刻度线
                canvas.drawLine(posX, midTickTop, posX, midTickBottom, paint);
            } else {
                // 画短刻度线
                canvas.drawLine(posX, smallTickTop, posX, smallTickBottom, paint);
            }
        }
    }

    /**
     * Highlights any tick within half a step of the thumb, and the end ticks whenever the thumb is
     * at or past them; with step 22 a thumb at x = 111 lights both the tick at 100 and the tick at
     * 122, since both half-step ranges include it.
     */
    private boolean isAtScalePosition(float posX) {
        if ((thumbX >= scalePositions[SPEED_SCALE_COUNT]) && (posX == scalePositions[SPEED_SCALE_COUNT])) {
            return true;
        }

        if ((thumbX <= scalePositions[0]) && (posX == scalePositions[0])) {
            return true;
        }

        if (thumbX >= posX - (stepWidth / 2) && thumbX <= posX + (stepWidth / 2)) {
            return true;
        }

        return false;
    }

    private void setScaleLinePaint(boolean drawNormalStyle) {
        if (drawNormalStyle) {
            paint.setColor(scaleLineColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(normalStrokeWidth);
        } else {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(highlightStrokeWidth);
        }
    }

    private void drawScaleText(Canvas canvas, int index, boolean drawNormalStyle) {
        setScaleTextPaint(drawNormalStyle);
        // Labels use the mirrored index, so in right-to-left layouts the leftmost label reads
        // 4.0x.
        float desSpeed = indexToSpeed(mirrorIndex(index));
        String scaleText = formatSpeed(desSpeed);
        float textWidth = paint.measureText(scaleText);
        canvas.drawText(scaleText, scalePositions[index] - (textWidth / 2), scaleTextY, paint);
    }

    private void setScaleTextPaint(boolean drawNormalStyle) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(scaleTextSize);

        if (drawNormalStyle) {
            paint.setColor(scaleLineColor);
        } else {
            paint.setColor(Color.WHITE);
        }
    }

    private void drawThumb(Canvas canvas) {
        setThumbPaint();
        canvas.drawCircle(thumbX, thumbCenterY, thumbRadius, paint);
    }

    private void setThumbPaint() {
        paint.setStyle(Paint.Style.STROKE);
        // A stroke half the radius wide draws the thumb as a ring rather than a filled dot.
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.WHITE);
    }

    /**
     * Takes the closest tick below and above currentX; an exact hit returns at once and an exact
     * midpoint picks the lower index, so with ticks at 100 and 122, x = 111 gives index 0 and x =
     * 112 gives index 1.
     */
    private int searchNearestIndex(float currentX) {
        if (currentX <= scalePositions[0]) {
            return 0;
        }

        if (currentX >= scalePositions[SPEED_SCALE_COUNT]) {
            return SPEED_SCALE_COUNT;
        }

        float nearestSmallX = 0;
        float nearestBigX = scalePositions[SPEED_SCALE_COUNT];
        float currentScaleX = 0;
        int nearestSmallIndex = 0;
        int nearestBigIndex = SPEED_SCALE_COUNT;
        for (int i = 0; i < SCALE_COUNT; i++) {
            currentScaleX = scalePositions[i];
            if (currentScaleX < currentX) {
                if (currentScaleX >= nearestSmallX) {
                    nearestSmallX = currentScaleX;
                    nearestSmallIndex = i;
                }
            } else if (currentScaleX > currentX) {
                if (currentScaleX <= nearestBigX) {
                    nearestBigX = currentScaleX;
                    nearestBigIndex = i;
                }
            } else {
                return i;
            }
        }
        float distanceToSmall = currentX - nearestSmallX;
        float distanceToBig = nearestBigX - currentX;
        return distanceToSmall - distanceToBig > 0 ? nearestBigIndex : nearestSmallIndex;
    }

    private int findNearestIndex(float currentX) {
        return searchNearestIndex(currentX);
    }

    /**
     * Index 0 returns 0.1 rather than 0, so indices 0 and 1 share a speed; an index outside 0..40
     * yields 1.0.
     */
    private float indexToSpeed(int index) {
        if (isIndexOutOfRange(index)) {
            return ZERO_ONE_FLOAT_HUNDRED;
        }

        return index == 0 ? ZERO_ONE_FLOAT_HUNDRED / FLOAT_HUNDRED : index / FLOAT_HUNDRED;
    }

    private String formatSpeed(float speed) {
        // Float.toString gives labels such as 1.0x, 0.1x or 2.47x.
        return Float.toString(speed) + "x";
    }

    private int mirrorIndex(int index) {
        // Self-inverse, since mirrorIndex(mirrorIndex(i)) equals i, so the same call converts
        // logical to physical indices and back.
        return ScreenUtils.isLayoutRtl(getContext()) ? SPEED_SCALE_COUNT - index : index;
    }

    private boolean isOutOfScale(float posX) {
        if (posX < scalePositions[0]) {
            return true;
        }

        if (posX > scalePositions[SPEED_SCALE_COUNT]) {
            return true;
        }

        return false;
    }

    private boolean isTouchInBar(MotionEvent event) {
        // Accepts y from the speed label baseline down to the scale label baseline.
        float areaBottom = speedTextY;
        float areaTop = scaleTextY;
        return event.getY() >= areaBottom && event.getY() <= areaTop;
    }

    /**
     * True when posX, allowing minDistance of tolerance, lies past the tick of maxSupportSpeedIndex.
     */
    private boolean checkSpeedOutOfRange(float posX, float minDistance) {
        boolean outOfRange;
        if (ScreenUtils.isLayoutRtl(getContext())) {
            outOfRange = (posX + minDistance < scalePositions[mirrorIndex(maxSupportSpeedIndex)]);
        } else {
            outOfRange = (posX - minDistance > scalePositions[maxSupportSpeedIndex]);
        }

        if (outOfRange) {
            // The not-supported toast appears only for positions between the end ticks; beyond the
            // track ends the check fails silently.
            if (!isOutOfScale(posX)) {
                ScreenUtils.showToast(getContext(), getResources().getString(R.string.editor_select_speed_not_support));
            }

            return true;
        }

        return false;
    }

    private boolean checkSpeedOutOfRange(float posX) {
        return checkSpeedOutOfRange(posX, 0);
    }

    private float dpToPx(int valueInDP) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDP, getContext().getResources().getDisplayMetrics());
    }

    private boolean isIndexOutOfRange(int index) {
        return index < 0 || index > SPEED_SCALE_COUNT;
    }

    /**
     * Expects a value already rounded to one decimal: below 0.1 or above 4.0 falls back to index
     * 10 (1.0x), exactly 0.1 maps to index 0, and the rest are multiplied by 10 and truncated, so
     * 2.5 gives 25.
     */
    private int thirdPartySpeedToIndex(float formatResult) {
        if (formatResult < 0.1f) {
            return 10;
        } else if (formatResult > FLOAT_FOUR) {
            return 10;
        } else if (formatResult - 0.1F == 0.f) {
            return 0;
        } else {
            return (int) (formatResult * 10.f);
        }
    }

    /**
     * Started is sent on an accepted press, changing on each move and finished on release;
     * ACTION_CANCEL ends a drag without a finished call.
     */
    public interface OnSelectSpeedChangeListener {
        /**
         * Notification that the user started changing the speed.
         *
         * @param speed - speed
         */
        void onSpeedChangeStarted(float speed);

        /**
         * Notification that the speed is changing while the user drags.
         *
         * @param speed - speed
         */
        void onSpeedChanging(float speed);

        /**
         * Notification that the user finished changing the speed.
         *
         * @param speed - speed
         */
        void onSpeedChangeFinished(float speed);
    }
}
