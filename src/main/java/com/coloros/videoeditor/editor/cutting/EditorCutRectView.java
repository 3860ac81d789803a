/*
 * Shows a crop frame over the video preview: it dims everything outside the frame, draws a
 * rule-of-thirds grid with thick handles, and lets one finger drag a corner or edge handle to
 * resize the frame. onTouchEvent hit-tests the down point into a handle code kept in mPointMode.
 * dragHandle turns each move into new corner points, free in mode 5 and aspect-locked otherwise,
 * and clamps them to the video area in free mode. onDraw paints whatever mTopLeft and mBottomRight
 * hold. Lifting the finger posts a delayed reset that refits the frame to the view and sends a
 * matching scale and offset to the preview given through bind.
 */
package com.coloros.videoeditor.editor.cutting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.ui.IntercepableBaseView;
import com.coloros.videoeditor.main.R;

/**
 * This class can be used to modify the cutting rectangle size.
 * User can set view size and rectangle size
 */

public class EditorCutRectView extends IntercepableBaseView {

    private Context mContext;
    // the fill color
    private Paint mPaint;
    /**
     * Screen density, used to turn the dp sizes of strokes, handle segments and the minimum frame
     * size into pixels.
     */
    private float density;
    private int mViewWidth;
    private int mViewHeight;
    //rect area, point to the view edge
    private PointF mTopLeft;
    /**
     * init sets mTopLeft to (0,0), so the first onMeasure makes the frame cover the whole view.
     * This point is null before that, and onDraw reads it, so a measure pass must come first.
     */
    private PointF mBottomRight;
    // extract's ratio mode: 0-4 are fixed ratios, 5 is free
    private int mAspectMode = 5;
    // min size of editing frame
    private float mMinSize = 80f;
    // length of the handle lines
    private float mLineLength;
    /**
     * Touch-down point. The direction lock compares each move's total displacement from here, not
     * the step since the previous move.
     */
    private float mDownX;
    private float mDownY;
    // which point control rect
    private int mPointMode = -1;
    /**
     * Scratch points reused on every drag. A coordinate of -1 means the current handle does not
     * move it, and both the free-mode step and clampToPreview test for this with >= 0.
     */
    private PointF mTempTopLeft = new PointF();
    private PointF mTempBottomRight = new PointF();
    //Lock the drag direction
    private boolean isDirectionLock = false;
    // preview
    private TimelineCuttingPrewView mTimelinePreview;
    //Minimum and maximum boundaries to fix the selection box range
    private PointF mMinOffset = new PointF();
    /**
     * Written by clampToPreview on each call. mMinOffset holds the smallest allowed left/top and
     * mMaxOffset the largest allowed right/bottom, in view pixels.
     */
    private PointF mMaxOffset = new PointF();
    // stroke width of the handles
    private float mHandleWidth = -1f;
    //the radius to control the box
    private static final int HIT_RADIUS = ScreenUtils.dpToPx(ContextUtil.getAppContext(), 20.0f);

    /**
     * Set when a finger lifts and cleared only at the end of applyCropRect; while it is set,
     * onTouchEvent swallows every touch. applyCropRect returns before reaching that point when no
     * preview is bound, so a preview must be bound for touches to resume.
     */
    private boolean isAnimRunning = false;

    /**
     * Zero width and height skip the resize step, so the dragged frame is kept, and the null
     * region makes applyCropRect derive the region from the frame itself.
     */
    private void resetCrop() {
        applyCropRect(0,0,null);
    }

    /**
     * Called each time a finger lifts, with the handle code that was held (1 to 8) or -1 when none
     * was.
     */
    public interface OnDragListener {
        void onDragEnd(int code);
    }

    private OnDragListener mDragListener;

    public EditorCutRectView(Context context) {
        super(context);
        init(context);

    }

    public EditorCutRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditorCutRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EditorCutRectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.mTopLeft = new PointF(0, 0);
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setAntiAlias(true);
        density = this.mContext.getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(0.9f * density);
        mPaint.setStyle(Paint.Style.FILL);
        // Handle segments are 35dp long; each corner handle draws half of that along each side of
        // the corner.
        mLineLength = (35) * density;
        // mMinSize starts as 80 and becomes 80dp in pixels here, which relies on each constructor
        // calling init exactly once.
        mMinSize = mMinSize * density;
    }

    public void bind(TimelineCuttingPrewView preview, EditorCutRectView.OnDragListener dragListener) {
        this.mTimelinePreview = preview;
        this.mDragListener = dragListener;
    }

    /**
     * Returns true only when the mode actually changes. It neither moves the frame nor redraws, so
     * the new ratio first applies on the next drag.
     */
    public boolean setAspectMode(int aspectMode) {
        if (aspectMode != mAspectMode) {
            mAspectMode = aspectMode;
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //initialize rect
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // Only an unset or non-positive corner is replaced, so a frame the user has already shaped
        // survives later measure passes.
        if (mBottomRight == null) {
            mBottomRight = new PointF(mViewWidth, mViewHeight);
        } else if (mBottomRight.x <= 0 || mBottomRight.y <= 0){
            mBottomRight.x = mViewWidth;
            mBottomRight.y = mViewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        //draw cover
        mPaint.setColor(mContext.getResources().getColor(R.color.editor_extract_cover_color));
        canvas.drawRect(mTopLeft.x, 0, mBottomRight.x, mTopLeft.y, mPaint);
        canvas.drawRect(mTopLeft.x, mBottomRight.y, mBottomRight.x, mViewHeight, mPaint);
        canvas.drawRect(0, 0, mTopLeft.x, mViewHeight, mPaint);
        canvas.drawRect(mBottomRight.x, 0, mViewWidth, mViewHeight, mPaint);

        mPaint.setColor(mContext.getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(0.9f * density);

        float mLineHeight = (mBottomRight.y - mTopLeft.y);
        // Adds anti-aliasing and bitmap filtering to every later draw on this canvas without
        // clearing any flags.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        // draw the line
        canvas.drawLine(mTopLeft.x, mTopLeft.y, mBottomRight.x, mTopLeft.y, mPaint);
        // Together with the top edge above, this draws lines at one third, two thirds and the
        // bottom of the frame. A frame from y=100 to y=400 gets lines at 100, 200, 300 and 400.
        canvas.drawLine(mTopLeft.x, mTopLeft.y + mLineHeight / 3, mBottomRight.x, mTopLeft.y + mLineHeight / 3, mPaint);
        canvas.drawLine(mTopLeft.x, mTopLeft.y + mLineHeight * 2 / 3, mBottomRight.x, mTopLeft.y + mLineHeight * 2 / 3, mPaint);
        canvas.drawLine(mTopLeft.x, mBottomRight.y, mBottomRight.x, mBottomRight.y, mPaint);

        float mLineWidth = (mBottomRight.x - mTopLeft.x);
        canvas.drawLine(mTopLeft.x, mTopLeft.y, mTopLeft.x, mBottomRight.y, mPaint);
        canvas.drawLine(mLineWidth / 3 + mTopLeft.x, mTopLeft.y,
                mLineWidth / 3 + mTopLeft.x, mBottomRight.y, mPaint);
        canvas.drawLine(mLineWidth * 2 / 3 + mTopLeft.x, mTopLeft.y,
                mLineWidth * 2 / 3 + mTopLeft.x, mBottomRight.y, mPaint);
        canvas.drawLine(mBottomRight.x, mTopLeft.y, mBottomRight.x, mBottomRight.y, mPaint);

        // The handle stroke is resolved lazily to 4dp on the first draw and kept once positive.
        if (mHandleWidth <= 0) {
            mHandleWidth = 4.0f * density;
        }
        // draw handle
        mPaint.setStrokeWidth(mHandleWidth);
        // Horizontal handle segments: half a handle length inward from each top and bottom corner,
        // and a full handle length centred on each of those edges.
        canvas.drawLine(mTopLeft.x, mTopLeft.y, mLineLength / 2 + mTopLeft.x, mTopLeft.y, mPaint);
        canvas.drawLine(-mLineLength / 2 + mLineWidth / 2 + mTopLeft.x, mTopLeft.y, mLineLength / 2 + mLineWidth / 2 + mTopLeft.x, mTopLeft.y, mPaint);
        canvas.drawLine(-mLineLength / 2 + mBottomRight.x, mTopLeft.y, mBottomRight.x, mTopLeft.y, mPaint);
        canvas.drawLine(mTopLeft.x, mBottomRight.y, mLineLength / 2 + mTopLeft.x, mBottomRight.y, mPaint);
        canvas.drawLine(-mLineLength / 2 + mLineWidth / 2 + mTopLeft.x, mBottomRight.y, mLineLength / 2 + mLineWidth / 2 + mTopLeft.x, mBottomRight.y, mPaint);
        canvas.drawLine(-mLineLength / 2 + mBottomRight.x, mBottomRight.y, mBottomRight.x, mBottomRight.y, mPaint);
        // Vertical corner segments overshoot the corner by half the stroke width. With the paint's
        // default butt caps, this fills the square that the thick horizontal segment leaves open
        // at the corner.
        canvas.drawLine(mTopLeft.x, mTopLeft.y - mHandleWidth / 2, mTopLeft.x, mLineLength / 2 + mTopLeft.y, mPaint);
        canvas.drawLine(mTopLeft.x, -mLineLength / 2 + mLineHeight / 2 + mTopLeft.y, mTopLeft.x, +mLineLength / 2 + mLineHeight / 2 + mTopLeft.y, mPaint);
        canvas.drawLine(mTopLeft.x, mBottomRight.y - mLineLength / 2, mTopLeft.x, mBottomRight.y + mHandleWidth / 2, mPaint);
        canvas.drawLine(mBottomRight.x, mTopLeft.y - mHandleWidth / 2, mBottomRight.x, mLineLength / 2 + mTopLeft.y, mPaint);
        canvas.drawLine(mBottomRight.x, -mLineLength / 2 + mLineHeight / 2 + mTopLeft.y, mBottomRight.x, +mLineLength / 2 + mLineHeight / 2 + mTopLeft.y, mPaint);
        canvas.drawLine(mBottomRight.x, mBottomRight.y - mLineLength / 2, mBottomRight.x, mBottomRight.y + mHandleWidth / 2, mPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the base class decides to intercept are refused before any state here changes.
        if (shouldIntercept(event)) {
            return false;
        }
        //a reset is pending, consume the touch until it has finished.
        if (isAnimRunning) {
            return true;
        }

        // Events carrying two or more pointers are refused here, so only single-finger events
        // reach the switch.
        if (event.getPointerCount() >= 2) {
            return false;
        }

        boolean ret = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // The handle code fixes what this gesture moves; a down outside every handle
                // returns false and leaves mIsDragging false.
                mPointMode = hitTestHandle(mDownX, mDownY);
                ret = mPointMode > 0;
                mIsDragging = ret;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mPointMode = -1;
                }
                ret = mPointMode > 0;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1){
                    dragHandle(event.getX(), event.getY());
                } else if (event.getPointerCount() >= 2) {
                    mPointMode = -1;
                }
                ret = mPointMode > 0;
                mIsDragging = ret;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                //After the finger is released, reset after a delay
                removeCallbacks(mResetTask);
                isAnimRunning = true;
                postDelayed(mResetTask, 250);
                ret = mPointMode > 0;

                // The listener receives the handle code before it is set back to -1.
                if (mDragListener != null) {
                    mDragListener.onDragEnd(mPointMode);
                }
                mPointMode = -1;
                isDirectionLock = false;
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * True while a handle drag is in progress; read by isDragging within this package.
     */
    private boolean mIsDragging = false;
    boolean isDragging() {
        return mIsDragging;
    }

    // corners: 1 top left, 2 top right, 3 bottom left, 4 bottom right
    private int hitTestHandle(float x, float y) {
        // Corners are tested first with inclusive bounds, then edge midpoints, then anything
        // within half the radius of an edge and more than a radius from both of its ends. Where
        // zones overlap, as on a small frame, a corner wins. For example, with HIT_RADIUS at 60 px
        // (20dp at density 3) and the frame at (100,100)-(500,400), (150,140) hits top-left (1)
        // and (300,120) hits the top midpoint (6). A touch at (102,180) misses the left midpoint
        // window (|180-250| = 70) but falls in the left edge strip, so it returns 5.
        if (Math.abs(x - mTopLeft.x) <= HIT_RADIUS && Math.abs(y - mTopLeft.y) <= HIT_RADIUS) {
            return 1;
        }
        if (Math.abs(x - mTopLeft.x) <= HIT_RADIUS && Math.abs(y - mBottomRight.y) <= HIT_RADIUS) {
            return 3;
        }
        if (Math.abs(x - mBottomRight.x) <= HIT_RADIUS && Math.abs(y - mBottomRight.y) <= HIT_RADIUS) {
            return 4;
        }
        if (Math.abs(x - mBottomRight.x) <= HIT_RADIUS && Math.abs(y - mTopLeft.y) <= HIT_RADIUS) {
            return 2;
        }

        // edge centers: 5 left, 6 top, 7 right, 8 bottom
        if (Math.abs(x - mTopLeft.x) < HIT_RADIUS && Math.abs(y - (mBottomRight.y - mTopLeft.y) / 2 - mTopLeft.y) < HIT_RADIUS) {
            return 5;
        }
        if (Math.abs(x - (mBottomRight.x - mTopLeft.x) / 2 - mTopLeft.x) < HIT_RADIUS && Math.abs(y - mTopLeft.y) < HIT_RADIUS) {
            return 6;
        }
        if (Math.abs(x - mBottomRight.x) < HIT_RADIUS && Math.abs(y - (mBottomRight.y - mTopLeft.y) / 2 - mTopLeft.y) < HIT_RADIUS) {
            return 7;
        }
        if (Math.abs(x - (mBottomRight.x - mTopLeft.x) / 2 - mTopLeft.x) < HIT_RADIUS && Math.abs(y - mBottomRight.y) < HIT_RADIUS) {
            return 8;
        }

        // anywhere along an edge, within half the radius
        if (Math.abs(x - mTopLeft.x) < HIT_RADIUS * 1f / 2 && y - mTopLeft.y > HIT_RADIUS && mBottomRight.y - y > HIT_RADIUS) {
            return 5;
        }
        if (x - mTopLeft.x > HIT_RADIUS && mBottomRight.x - x > HIT_RADIUS && Math.abs(y - mTopLeft.y) < HIT_RADIUS * 1f / 2) {
            return 6;
        }
        if (Math.abs(x - mBottomRight.x) < HIT_RADIUS * 1f / 2 && y - mTopLeft.y > HIT_RADIUS && mBottomRight.y - y > HIT_RADIUS) {
            return 7;
        }
        if (Math.abs(y - mBottomRight.y) < HIT_RADIUS * 1f / 2 && x - mTopLeft.x > HIT_RADIUS && mBottomRight.x - x > HIT_RADIUS) {
            return 8;
        }

        // -1 means no handle, which onTouchEvent treats as not consuming the touch.
        return -1;
    }

    /**
     * drag the point to modify the extract's position.
     */
    private void dragHandle(float x, float y) {
        // Moves outside the view are dropped, so the frame keeps its last shape. This also means
        // every real coordinate is >= 0, which leaves -1 free as the mark for "not moved".
        if (x < 0 || x > mViewWidth || y < 0 || y > mViewHeight) {
            return;
        }
        mTempTopLeft.x = -1f;
        mTempTopLeft.y = -1f;
        mTempBottomRight.x = -1f;
        mTempBottomRight.y = -1f;
        boolean canMove = false;
        // Every mode except 5 keeps the frame at the aspect from getAspectRatio. In mode 5 the
        // switch below only fills the temporary points, and the free-mode step after it commits
        // them.
        boolean keepRatio = (mAspectMode != 5);
        //The ratio of the selection frame for the current mode
        float ratio = getAspectRatio(mAspectMode);
        switch (mPointMode) {

            case 1: {//top left
                mTempTopLeft.x = x;
                mTempTopLeft.y = y;
                float moveX = x - mDownX;
                float moveY = y - mDownY;
                if (keepRatio) {
                    // Once locked, x drives and y follows: top = bottom - width / ratio. Before
                    // locking, a move whose total horizontal displacement exceeds its vertical one
                    // sets the lock; otherwise y drives and x follows: left = right - height *
                    // ratio.
                    if (isDirectionLock) {
                        mTempTopLeft.y = mBottomRight.y - (mBottomRight.x - mTempTopLeft.x) / ratio;
                    } else {
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            isDirectionLock = true;
                            mTempTopLeft.y = mBottomRight.y - (mBottomRight.x - mTempTopLeft.x) / ratio;
                        } else {
                            isDirectionLock = false;
                            mTempTopLeft.x = mBottomRight.x - (mBottomRight.y - mTempTopLeft.y) * ratio;
                        }
                    }

                    // A new shape is accepted only if both sides stay at least mMinSize, and it is
                    // committed only if the moved corner stays inside the view. canMove can be
                    // true even when the commit is skipped, which only costs an extra redraw.
                    if (mBottomRight.x - mTempTopLeft.x >= mMinSize && mBottomRight.y - mTempTopLeft.y >= mMinSize) {
                        canMove = true;
                        if (mTempTopLeft.x >= 0 && mTempTopLeft.y >= 0) {
                            mTopLeft.x = mTempTopLeft.x;
                            mTopLeft.y = mTempTopLeft.y;
                        }
                    }
                }
            }
            break;

            case 2: {//top right
                mTempBottomRight.x = x;
                mTempTopLeft.y = y;
                float moveX = x - mDownX;
                float moveY = y - mDownY;
                if (keepRatio) {
                    if (isDirectionLock) {
                        mTempTopLeft.y = mBottomRight.y - (mTempBottomRight.x - mTopLeft.x) / ratio;
                    } else {
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            isDirectionLock = true;
                            mTempTopLeft.y = mBottomRight.y - (mTempBottomRight.x - mTopLeft.x) / ratio;
                        } else {
                            isDirectionLock = false;
                            mTempBottomRight.x = mTopLeft.x + (mBottomRight.y - mTempTopLeft.y) * ratio;
                        }
                    }

                    if (mTempBottomRight.x - mTopLeft.x >= mMinSize && mBottomRight.y - mTempTopLeft.y >= mMinSize) {
                        canMove = true;

                        if (mTempBottomRight.x >= 0 && mTempBottomRight.x <= mViewWidth && mTempTopLeft.y >= 0) {
                            mBottomRight.x = mTempBottomRight.x;
                            mTopLeft.y = mTempTopLeft.y;
                        }
                    }
                }
            }
            break;

            case 3: {//bottom left
                mTempTopLeft.x = x;
                mTempBottomRight.y = y;
                float moveX = x - mDownX;
                float moveY = y - mDownY;
                if (keepRatio) {
                    if (isDirectionLock) {
                        mTempBottomRight.y = mTopLeft.y + (mBottomRight.x - mTempTopLeft.x) / ratio;
                    } else {
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            isDirectionLock = true;
                            mTempBottomRight.y = mTopLeft.y + (mBottomRight.x - mTempTopLeft.x) / ratio;
                        } else {
                            isDirectionLock = false;
                            mTempTopLeft.x = mBottomRight.x - (mTempBottomRight.y - mTopLeft.y) * ratio;
                        }
                    }

                    if (mBottomRight.x - mTempTopLeft.x >= mMinSize && mTempBottomRight.y - mTopLeft.y >= mMinSize) {
                        canMove = true;

                        if (mTempTopLeft.x >= 0 && mTempBottomRight.y <= mViewHeight) {
                            mTopLeft.x = mTempTopLeft.x;
                            mBottomRight.y = mTempBottomRight.y;
                        }
                    }
                }
            }
            break;

            case 4: {//bottom right
                mTempBottomRight.x = x;
                mTempBottomRight.y = y;
                float moveX = x - mDownX;
                float moveY = y - mDownY;
                if (keepRatio) {
                    // For example, at ratio 16/9 with mTopLeft at (0,0) and the finger at x=320,
                    // the bottom becomes 0 + 320 / (16/9) = 180.
                    if (isDirectionLock) {
                        mTempBottomRight.y = mTopLeft.y + (mTempBottomRight.x - mTopLeft.x) / ratio;
                    } else {
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            isDirectionLock = true;
                            mTempBottomRight.y = mTopLeft.y + (mTempBottomRight.x - mTopLeft.x) / ratio;
                        } else {
                            isDirectionLock = false;
                            mTempBottomRight.x = mTopLeft.x + (mTempBottomRight.y - mTopLeft.y) * ratio;
                        }
                    }

                    if (mTempBottomRight.x - mTopLeft.x >= mMinSize && mTempBottomRight.y - mTopLeft.y >= mMinSize) {
                        canMove = true;

                        if (mTempBottomRight.x >= 0 && mTempBottomRight.y <= mViewHeight
                                && mTempBottomRight.x <= mViewWidth) {
                            mBottomRight.x = mTempBottomRight.x;
                            mBottomRight.y = mTempBottomRight.y;
                        }
                    }
                }
            }
            break;

            case 5: {//center left 
                mTempTopLeft.x = x;
                // Fixed-ratio edge handles resize about the frame's centre on the other axis. For
                // example, take frame (100,100)-(500,325) at 16/9 with the left edge dragged to
                // 50: the width is 450, the height 253.125 and the centre 212.5, so the top
                // becomes 85.9375 and the bottom 339.0625.
                float centerY = (mBottomRight.y - mTopLeft.y) / 2 + mTopLeft.y;
                float moveX = x - mDownX;
                if (keepRatio) {
                    float height = (mBottomRight.x - mTempTopLeft.x) / ratio;
                    mTempTopLeft.y = centerY - height / 2;
                    mTempBottomRight.y = centerY + height / 2;

                    if (mBottomRight.x - mTempTopLeft.x >= mMinSize && mTempBottomRight.y - mTempTopLeft.y >= mMinSize && mTempTopLeft.x >= 0 && mTempTopLeft.y >= 0) {
                        mTopLeft.x = mTempTopLeft.x;
                        mTopLeft.y = mTempTopLeft.y;
                        mBottomRight.y = mTempBottomRight.y;
                        canMove = true;
                    }
                }
            }
            break;

            case 6: {//top center
                mTempTopLeft.y = y;
                // The top handle uses the same centring: the new height times the ratio gives the
                // width, which is split evenly about the current horizontal centre.
                float centerX = (mBottomRight.x - mTopLeft.x) / 2 + mTopLeft.x;
                float moveY = y - mDownY;
                if (keepRatio) {
                    float width = (mBottomRight.y - mTempTopLeft.y) * ratio;
                    mTempTopLeft.x = centerX - width / 2;
                    mTempBottomRight.x = centerX + width / 2;

                    if (mBottomRight.y - mTopLeft.y >= mMinSize && mTempBottomRight.x - mTempTopLeft.x >= mMinSize && mTempTopLeft.x >= 0) {
                        mTopLeft.x = mTempTopLeft.x;
                        mTopLeft.y = mTempTopLeft.y;
                        mBottomRight.x = mTempBottomRight.x;
                        canMove = true;
                    }
                }
            }
            break;

            case 7: {//center right
                mTempBottomRight.x = x;
                float centerY = (mBottomRight.y - mTopLeft.y) / 2 + mTopLeft.y;
                float moveX = x - mDownX;
                if (keepRatio) {
                    float height = (mTempBottomRight.x - mTopLeft.x) / ratio;
                    mTempTopLeft.y = centerY - height / 2;
                    mTempBottomRight.y = centerY + height / 2;

                    if (mTempBottomRight.x - mTopLeft.x >= mMinSize && mTempBottomRight.y - mTempTopLeft.y >= mMinSize && mTempTopLeft.y >= 0 && mTempBottomRight.x <= mViewWidth) {
                        mBottomRight.x = mTempBottomRight.x;
                        mTopLeft.y = mTempTopLeft.y;
                        mBottomRight.y = mTempBottomRight.y;
                        canMove = true;
                    }
                }
            }
            break;

            case 8: {//bottom center
                mTempBottomRight.y = y;
                float centerX = (mBottomRight.x - mTopLeft.x) / 2 + mTopLeft.x;
                float moveY = y - mDownY;
                if (keepRatio) {
                    float width = (mTempBottomRight.y - mTopLeft.y) * ratio;
                    mTempTopLeft.x = centerX - width / 2;
                    mTempBottomRight.x = centerX + width / 2;

                    if (mTempBottomRight.y - mTopLeft.y >= mMinSize && mTempBottomRight.x - mTempTopLeft.x >= mMinSize && mTempTopLeft.x >= 0) {
                        mTopLeft.x = mTempTopLeft.x;
                        mBottomRight.x = mTempBottomRight.x;
                        mBottomRight.y = mTempBottomRight.y;
                        canMove = true;
                    }
                }
            }
            break;

            default:
                break;
        }
        // Free mode: each coordinate the handle set (>= 0) is clamped to the video area and
        // committed when the side it changes stays at least mMinSize. The size test uses the value
        // from before clamping. Coordinates the handle did not set are still -1 and are skipped,
        // so a top-right drag, for example, commits only mBottomRight.x and mTopLeft.y.
        if (!keepRatio) {
            if (mTempTopLeft.x >= 0 && mBottomRight.x - mTempTopLeft.x >= mMinSize) {
                clampToPreview(mTempTopLeft, mTempBottomRight);
                mTopLeft.x = mTempTopLeft.x;
                canMove = true;
            }
            if (mTempTopLeft.y >= 0 && mBottomRight.y - mTempTopLeft.y >= mMinSize) {
                clampToPreview(mTempTopLeft, mTempBottomRight);
                mTopLeft.y = mTempTopLeft.y;
                canMove = true;
            }
            if (mTempBottomRight.x >= 0 && mTempBottomRight.x - mTopLeft.x >= mMinSize) {
                clampToPreview(mTempTopLeft, mTempBottomRight);
                mBottomRight.x = mTempBottomRight.x;
                canMove = true;
            }
            if (mTempBottomRight.y >= 0 && mTempBottomRight.y - mTopLeft.y >= mMinSize) {
                clampToPreview(mTempTopLeft, mTempBottomRight);
                mBottomRight.y = mTempBottomRight.y;
                canMove = true;
            }
        }
        // Redraws only when something may have changed; onDraw reads mTopLeft and mBottomRight
        // directly.
        if (canMove) {
            invalidate();
        }
    }

    /**
     * cutting rect can't exceed the play screen
     * @param topLeft left&top
     * @param bottomRight bottom&right
     * @return true
     */
    boolean clampToPreview(PointF topLeft, PointF bottomRight) {
        // Without a bound preview nothing is clamped.
        if (mTimelinePreview != null) {
            RectF videoRect = mTimelinePreview.getVideoRect(false);

            // The video rect's coordinates are read relative to the view centre. For example, a
            // 1080 px wide view with videoRect.left -400 and right 400 gives a left limit of 540 -
            // 400 = 140 and a right limit of 1080 - (540 - 400) = 940. When the video reaches past
            // a view edge, the limit is that edge (0 or the view size).
            if (mViewWidth * 1.0f / 2 > Math.abs(videoRect.left)) {
                mMinOffset.x = mViewWidth * 1.0f / 2 - Math.abs(videoRect.left);
            } else {
                mMinOffset.x = 0;
            }
            if (mViewHeight * 1.0f / 2 > Math.abs(videoRect.top)) {
                mMinOffset.y = mViewHeight * 1.0f / 2 - Math.abs(videoRect.top);
            } else {
                mMinOffset.y = 0;
            }
            if (mViewWidth * 1.0f / 2 > videoRect.right) {
                mMaxOffset.x = mViewWidth - (mViewWidth * 1.0f / 2 - Math.abs(videoRect.right));
            } else {
                mMaxOffset.x = mViewWidth;
            }
            if (mViewHeight * 1.0f / 2 > Math.abs(videoRect.bottom)) {
                mMaxOffset.y = mViewHeight - (mViewHeight * 1.0f / 2 - Math.abs(videoRect.bottom));
            } else {
                mMaxOffset.y = mViewHeight;
            }

            // Only coordinates >= 0 are clamped, so the -1 marks from dragHandle pass through
            // unchanged; the points are modified in place.
            if (topLeft.x >= 0 && topLeft.x < mMinOffset.x) {
                topLeft.x = mMinOffset.x;
            }
            if (topLeft.y >= 0 && topLeft.y < mMinOffset.y) {
                topLeft.y = mMinOffset.y;
            }
            if (bottomRight.x >= 0 && bottomRight.x > mMaxOffset.x) {
                bottomRight.x = mMaxOffset.x;
            }
            if (bottomRight.y >= 0 && bottomRight.y > mMaxOffset.y) {
                bottomRight.y = mMaxOffset.y;
            }
        }
        // Returns true on every path, including when no preview is bound.
        return true;
    }

    /**
     * Reset the display only (not reset the cropping area of the video)
     * Set the size
     */
    void setContentSize(int width, int height) {
        // Places a width x height frame at the left edge, centred vertically, then grows it to the
        // largest frame of the same aspect that fits the view, centred. Nothing happens unless
        // both sizes are positive.
        if (width > 0 && height > 0) {
            mTopLeft.x = 0;
            mTopLeft.y = ((mViewHeight - height) * 1.0f / 2);
            mBottomRight.x = width;
            mBottomRight.y = (mTopLeft.y + height);
            // ratio = view aspect / frame aspect. A 1080x1920 view and a 1080x608 frame give
            // 1080*608 / 1920 / 1080 ≈ 0.317. The frame then spans the full width and 1920*0.317 ≈
            // 608 px of height, with its top at (1920 - 608) / 2 = 656.
            float ratio = mViewWidth * 1.0f * (mBottomRight.y - mTopLeft.y) / mViewHeight / (mBottomRight.x - mTopLeft.x);
            if (Float.compare(ratio, 1.0f) > 0) {
                float width_scaled = mViewWidth * (1.0f / ratio);
                mTopLeft.x = ((mViewWidth - width_scaled) / 2);
                mTopLeft.y = 0;
                mBottomRight.x = (mTopLeft.x + width_scaled);
                mBottomRight.y = (mViewHeight);
            } else if (Float.compare(ratio, 1.0f) <= 0) {
                float height_scaled = mViewHeight * ratio;
                mTopLeft.x = 0;
                mTopLeft.y = ((mViewHeight - height_scaled) / 2);
                mBottomRight.y = (mTopLeft.y + height_scaled);
                mBottomRight.x = (mViewWidth);
            }
            invalidate();
        }
    }

    /**
     * Set width, height, and cropping area
     */
    void applyCropRect(int width, int height, RectF roiRegion) {
        // Needs a bound preview; returning here also leaves isAnimRunning set.
        if (mTimelinePreview == null) {
            return;
        }

        // Positive sizes start from a fresh frame, as in setContentSize; zero sizes, as passed by
        // resetCrop, keep the frame the user dragged.
        if (width > 0 && height > 0) {
            mTopLeft.x = 0;
            mTopLeft.y = ((mViewHeight - height) * 1.0f / 2);
            mBottomRight.x = width;
            mBottomRight.y = (mTopLeft.y + height);
        }

        // Same aspect comparison as in setContentSize, taken before the frame is refitted, so the
        // refit keeps the dragged aspect.
        float ratio = mViewWidth * 1.0f * (mBottomRight.y - mTopLeft.y) / mViewHeight / (mBottomRight.x - mTopLeft.x);
        // When no region is given, the frame is shifted so the view centre is the origin, and the
        // preview converts it into its own region form. The code below reads only that region's
        // size and centre.
        if (roiRegion == null) {
            RectF rect = new RectF(mTopLeft.x - this.mViewWidth * 1.0f / 2, mTopLeft.y - this.mViewHeight * 1.0f / 2,
                this.mBottomRight.x - this.mViewWidth * 1.0f / 2, this.mBottomRight.y - this.mViewHeight * 1.0f / 2);
            roiRegion = mTimelinePreview.getStandardRoiRegion(rect);
        }
        RectF videorect = mTimelinePreview.getVideoRect(true);

        if (Float.compare(ratio, 1.0f) > 0) {
            //rect is relatively taller than the view: fill the height, ratio becomes the scale
            float width_scaled = mViewWidth * (1.0f / ratio);
            int canvasHeight = mViewHeight;
            float h = videorect.height() / 2;
            // For example, a 1920 px tall view, a 1920 px tall video rect (half is 960) and a
            // region 0.5 tall give a scale of 1920 / (960 * 0.5) = 4.
            ratio = canvasHeight / Math.abs(h * roiRegion.height());
            mTopLeft.x = ((mViewWidth - width_scaled) / 2);
            mTopLeft.y = 0;
            mBottomRight.x = (mTopLeft.x + width_scaled);
            mBottomRight.y = (mViewHeight);
        } else if (Float.compare(ratio, 1.0f) <= 0) {
            float height_scaled = mViewHeight * ratio;
            //rect is relatively wider than the view: fill the width, ratio becomes the scale
            float w = videorect.width() / 2;
            // For example, a 1080 px wide view, a 1080 px wide video rect and a region 1 wide give
            // a scale of 1080 / (540 * 1) = 2.
            ratio = mViewWidth / Math.abs(w * roiRegion.width());

            mTopLeft.x = 0;
            mTopLeft.y = ((mViewHeight - height_scaled) / 2);
            mBottomRight.y = (mTopLeft.y + height_scaled);
            mBottomRight.x = (mViewWidth);
        }

        Float dx = null;
        Float dy = null;
        // The offsets are the region centre scaled by half the video size and negated: with a 1080
        // px wide video rect and a region centre x of 0.5, dx = -540 * 0.5 = -270. A zero-sized
        // video rect leaves dx and dy null, and they reach applyTransform that way.
        if (videorect.width() != 0 && videorect.height() != 0) {
            dx = -videorect.width() / 2 * roiRegion.centerX();
            dy = -videorect.height() / 2 * roiRegion.centerY();
        }
        // Region size
        mTimelinePreview.setExtractRegion(mBottomRight.x - mTopLeft.x, mBottomRight.y - mTopLeft.y);
        //move
        mTimelinePreview.applyTransform(ratio, dx, dy);

        invalidate();
        // The flag is cleared last, so touches resume only after the preview has its new region
        // and transform.
        isAnimRunning = false;
    }

    /**
     * Posted 250 ms after a finger lifts, and removed again on the next lift or when the view is
     * detached.
     */
    private Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            resetCrop();
        }
    };

    /**
     *  remove the pending reset task when the view is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps a pending reset from running after the view has left the window; isAnimRunning is
        // not cleared here.
        removeCallbacks(mResetTask);
    }

    /**
     * get the ratio by mode
     * @param mode aspect mode
     * @return width / height of the mode, 1 for other modes
     */
    private float getAspectRatio(int mode) {
        // Ratios are width / height, so the drag code divides a width by the ratio to get a height
        // and multiplies a height by it to get a width. Mode 0, mode 5 and any unlisted mode give
        // 1.
        float ratio = 1.0f;
        switch (mode) {
            case 1:
                ratio = 4.0f / 3;
                break;
            case 2:
                ratio = 3.0f / 4;
                break;

            case 3:
                ratio = 16.0f / 9;
                break;
            case 4:
                ratio = 9.0f / 16;
                break;

            case 0:
                ratio = 1.0f;
                break;

            default:
                break;
        }

        return ratio;
    }
}
