/*
 * Draws a four-corner outline with optional delete, edit and rotate icons at three of its corners,
 * and turns touches on it into listener callbacks. Callers supply the corners and a bit set of
 * enabled features. onDraw strokes the outline and also records each drawn icon's hit box, which
 * hitTest reads later. A single-finger down fixes an area code; moves then rotate and scale
 * through the rotate icon or pan when the pan bit is set. Two fingers rotate and scale around the
 * outline's centre, and a short tap that ends on the area it began on becomes a click.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.utils.ViewUtils;

import java.util.List;

/**
 * EditorCaptionEditRectView
 */
public class EditorCaptionEditRectView extends IntercepableBaseView {

    private static final String TAG = "EditorCaptionEditRectView";
    private int dashStyle;
    private int strokeWidth;
    private Paint paint = new Paint();
    private Path rectPath = new Path();
    /**
     * The caller's list, held by reference: corners are read by index 0 to 3, and at least four
     * are needed before anything is drawn or any event past a down is handled.
     */
    private List<PointF> rectPoints;
    /**
     * Rebuilt on every draw as two segments, corner 0 to 3 and corner 1 to 2, each moved down by
     * the stroke width and drawn with the shadow paint.
     */
    private float[] linePoints;
    private com.coloros.videoeditor.engine.ui.EditorCaptionEditRectView.OnTouchEventListener touchListener;
    private double currentDistance;
    private double lastDistance;
    private float touchX;
    private float touchY;
    /**
     * Area code chosen by hitTest at the last single-finger down; it steers moves and is compared
     * with the release area on up.
     */
    private int activeArea = 0;
    /**
     * Last accepted single-finger position, used as the reference point for drag deltas, handle
     * scale and rotation, and movement distance.
     */
    private PointF pressPoint = new PointF(0, 0);
    /**
     * Icon hit boxes are updated only when onDraw draws the matching icon; each reaches the
     * bitmap's full width and height out from its corner on every side.
     */
    private RectF rotateRect = new RectF();
    private RectF deleteRect = new RectF();
    private RectF editRect = new RectF();
    private Bitmap rotateBitmap;
    private Bitmap deleteBitmap;
    private Bitmap editBitmap;
    /**
     * Position of pointer 0 when the second finger went down; the two-finger release reports its
     * offset from here.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Wall-clock time of the previous down, compared with the platform double-tap timeout.
     */
    private long lastTapTime = 0L;
    /**
     * Sum of the step lengths of the current gesture; below 10 px a release still counts as a tap,
     * and a pan is held back.
     */
    private double moveDistance = 0.0;
    private Paint shadowPaint = new Paint();
    private double paddingDiagonal;
    private int strokeColor;

    /**
     * Vector from pointer 1 to pointer 0 at the previous two-finger event; each rotation is
     * measured against it.
     */
    private PointF startVector = new PointF();
    private PointF centerPoint = new PointF();
    // icons draw flag: 1 delete, 2 edit, 4 rotate, 8 pan
    private int drawFlag = 0;
    private boolean drawLineFlag = true;
    /**
     * Set once a second finger lands and kept until the last finger lifts, so the finger left
     * behind neither pans nor clicks.
     */
    private boolean multiTouch = false;
    private boolean doubleTap = false;

    public EditorCaptionEditRectView(Context context) {
        this(context, null);
    }

    public EditorCaptionEditRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorCaptionEditRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initAttributes(context, attrs, defStyle);

    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        int padding = getResources().getDimensionPixelSize(R.dimen.engine_caption_timeline_padding);
        // Diagonal of a square whose side is the padding, i.e. padding times root 2: a 10 px
        // padding gives about 14.14 px, the distance corners are pushed out when setDrawRect asks
        // for expansion.
        this.paddingDiagonal = Math.sqrt(padding * 2 * padding);
        // read styled attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditorCaptionEditRectView, defStyle, 0);
        try {
            dashStyle = ta.getInt(R.styleable.EditorCaptionEditRectView_rect_stroke_color, 0);
            strokeWidth = ta.getDimensionPixelOffset(R.styleable.EditorCaptionEditRectView_rect_stroke_width, 2);
            strokeColor = ta.getColor(R.styleable.EditorCaptionEditRectView_rect_stroke_color, getResources().getColor(R.color.engine_caption_rect_view_paint));
        } finally {
            // Recycled in finally so the typed array is given back even if reading an attribute
            // throws.
            ta.recycle();
        }
        paint = new Paint();
        paint.setColor(strokeColor);
        // Set anti-aliasing effect
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A dashStyle of 0, which is also the default when the attribute is absent, gives 4 px
        // dashes with 4 px gaps; any other value leaves the outline solid.
        if (dashStyle == 0) {
            // dash style
            paint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        }
        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_arrow);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_delete);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_edit);

        //shadow paint
        shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.rect_shadow_color));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(4);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces all flags at once and redraws. Clearing an icon bit hides the icon, and its hit box
     * no longer takes touches.
     */
    public void setDrawFlag(int flag) {
        drawFlag = flag;
        invalidate();
    }

    public void setDrawLineFlag(boolean drawLine) {
        this.drawLineFlag = drawLine;
        invalidate();
    }

    /**
     * set rect view rects points
     *
     * @param rect
     * @param needExpandRect
     */
    public void setDrawRect(List<PointF> rect, boolean needExpandRect) {
        Debugger.logDebug(TAG, "setDrawRect: rect:" + rect + ",needExpandRect:" + needExpandRect);
        // Keeps the caller's list itself rather than a copy, so later changes to it show up in the
        // next draw and hit test.
        rectPoints = rect;
        if (needExpandRect) {
            ViewUtils.expandPointsOutward(rectPoints, paddingDiagonal);
        }
        // draw new
        invalidate();
    }

    /**
     * set draw rect and flags
     *
     * @param rect
     * @param flags
     * @param drawLine
     */
    public void setDrawRectAndFlags(List<PointF> rect, int flags, boolean drawLine) {
        Debugger.logDebug(TAG, "setDrawRect: rect:" + rect + ",drawFlag:" + flags + ",drawLine:" + drawLine);
        // Both flags are stored before setDrawRect runs, so its single invalidate redraws with the
        // new flags; the corners are never expanded on this path.
        drawFlag = flags;
        drawLineFlag = drawLine;
        setDrawRect(rect, false);
    }

    public List<PointF> getDrawRect() {
        return rectPoints;
    }

    public void setOnTouchListener(com.coloros.videoeditor.engine.ui.EditorCaptionEditRectView.OnTouchEventListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than four points nothing is drawn and the icon hit boxes keep what they held
        // after the last draw; points past the fourth are ignored.
        if (rectPoints == null || rectPoints.size() < 4) {
            // if rect points is invalid
            return;
        }
        // draw rect area
        linePoints = new float[]{rectPoints.get(0).x, rectPoints.get(0).y + paint.getStrokeWidth(),
                rectPoints.get(3).x, rectPoints.get(3).y + paint.getStrokeWidth(),
                rectPoints.get(1).x, rectPoints.get(1).y + paint.getStrokeWidth(),
                rectPoints.get(2).x, rectPoints.get(2).y + paint.getStrokeWidth()};
        // The path visits corners 0, 1, 2 and 3 and closes back to 0.
        rectPath.reset();
        rectPath.moveTo(rectPoints.get(0).x, rectPoints.get(0).y);
        rectPath.lineTo(rectPoints.get(1).x, rectPoints.get(1).y);
        rectPath.lineTo(rectPoints.get(2).x, rectPoints.get(2).y);
        rectPath.lineTo(rectPoints.get(3).x, rectPoints.get(3).y);
        rectPath.close();
        if (drawLineFlag) {
            canvas.drawPath(rectPath, paint);
            canvas.drawLines(linePoints, shadowPaint);
        }
        // Each icon is drawn only when its bit is set, and drawing it also moves its hit box;
        // delete sits at corner 3, edit at corner 1 and rotate at corner 2, drawn in that order so
        // later icons cover earlier ones.
        if ((drawFlag & 1) != 0) {
            // draw delete icon
            drawDeleteIcon(canvas, rectPoints.get(3), deleteBitmap);
        }
        if ((drawFlag & 2) != 0) {
            drawEditIcon(canvas, rectPoints.get(1), editBitmap);
        }
        if ((drawFlag & 4) != 0) {
            // draw rotate arrow button
            drawRotateIcon(canvas, rectPoints.get(2), rotateBitmap);
        }
    }

    /**
     * draw delete icon
     *
     * @param canvas
     * @param bottomRight
     * @param delete
     */
    private void drawDeleteIcon(Canvas canvas, PointF bottomRight, Bitmap delete) {
        canvas.drawBitmap(delete, bottomRight.x - delete.getWidth() / 2.0f,
                bottomRight.y - delete.getHeight() / 2.0f, paint);
        // The hit box is twice the bitmap size and centred on the corner: a 40 px icon at (100,
        // 100) takes touches from 60 to 140 on both axes, an area larger than the drawn icon.
        deleteRect.set(bottomRight.x - delete.getWidth(), bottomRight.y - delete.getHeight(),
                bottomRight.x + delete.getWidth(), bottomRight.y + delete.getHeight());
    }

    /**
     * draw rotate icon
     *
     * @param canvas
     * @param bottomRight
     * @param startRotate
     */
    private void drawRotateIcon(Canvas canvas, PointF bottomRight, Bitmap startRotate) {
        // draw rotate arrow button
        canvas.drawBitmap(startRotate, bottomRight.x - startRotate.getHeight() / 2.0f,
                bottomRight.y - startRotate.getWidth() / 2.0f, paint);
        rotateRect.set(bottomRight.x - startRotate.getWidth(), bottomRight.y - startRotate.getHeight(),
                bottomRight.x + startRotate.getWidth(), bottomRight.y + startRotate.getHeight());
    }

    /**
     * draw edit icon
     *
     * @param canvas
     * @param topRight
     * @param editStart
     */
    private void drawEditIcon(Canvas canvas, PointF topRight, Bitmap editStart) {
        canvas.drawBitmap(editStart, topRight.x - editStart.getHeight() / 2.0f,
                topRight.y - editStart.getWidth() / 2.0f, paint);
        editRect.set(topRight.x - editStart.getWidth(), topRight.y - editStart.getHeight(),
                topRight.x + editStart.getWidth(), topRight.y + editStart.getHeight());
    }

    public boolean isInsideRect(int x, int y) {
        // flags set but outline hidden: never inside
        if (drawFlag != 0 && !drawLineFlag) {
            return false;
        }
        // judge which block user touch on
        RectF bound = new RectF();
        // Builds a path over the four corners, turns it into a Region clipped to the path's own
        // bounds and tests the integer point against it; four points are assumed, which hitTest
        // checks first.
        Path path = new Path();
        path.moveTo(rectPoints.get(0).x, rectPoints.get(0).y);
        path.lineTo(rectPoints.get(1).x, rectPoints.get(1).y);
        path.lineTo(rectPoints.get(2).x, rectPoints.get(2).y);
        path.lineTo(rectPoints.get(3).x, rectPoints.get(3).y);
        path.close();
        path.computeBounds(bound, true);
        Region r = new Region();
        r.setPath(path, new Region((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
        return r.contains(x, y);
    }

    /**
     * judge which active area touch x , y hits
     *
     * @param x
     * @param y
     * @return 288 rotate, 272 delete, 304 edit, 320 inside, 336 outside
     */
    private int hitTest(float x, float y) {
        // Without four corners every touch counts as outside.
        if (rectPoints == null || rectPoints.size() < 4) {
            // if rect points is invalid
            return 336;
        }

        // Checked in the order rotate, delete, edit, then the outline, so a touch inside both an
        // icon box and the outline reports the icon.
        boolean rotateAreaContains = rotateRect.contains(x, y);
        boolean deleteAreaContains = (drawFlag & 1) != 0 && deleteRect.contains(x, y);
        boolean editAreaContains = (drawFlag & 2) != 0 && editRect.contains(x, y);
        if (rotateAreaContains) {
            return 288;
        }
        if (deleteAreaContains) {
            return 272;
        }
        if (editAreaContains) {
            return 304;
        }

        // judge which block user touch on
        if (isInsideRect((int) x, (int) y)) {
            return 320;
        }
        return 336;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            return false;
        }
        // Returning false without a listener leaves the event unconsumed.
        if (touchListener == null) {
            return false;
        }
        // A down passes even without corners so a gesture can start; every later event needs four
        // points because the handlers read them by index.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (rectPoints == null || rectPoints.size() < 4) {
                // if rect points is invalid, only down is handled
                return false;
            }
        }
        // count pointer
        int pointerCount = event.getPointerCount();
        // Any event that arrives while three or more fingers are down is ignored.
        if (pointerCount > 2) {
            // more than two pointers are not handled
            return false;
        }
        // A new single-finger down clears the two-finger mode left over from an earlier gesture.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && pointerCount == 1) {
            multiTouch = false;
        }
        if (pointerCount == 2) {
            multiTouch = true;
            handleMultiTouch(event);
        } else {
            handleSingleTouch(event);
        }
        return true;
    }

    private void handleMultiTouch(MotionEvent event) {
        // handle two pointer event
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            downX = event.getX();
            downY = event.getY();
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            lastDistance = Math.sqrt(dx * dx + dy * dy);
            startVector.set(dx, dy);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // if has rotate flag
            if ((drawFlag & 4) != 0) {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                // Angles come from atan2 of (dx, dy) and only their difference is used; a
                // difference under half a degree counts as zero, which damps jitter.
                float startRotation = (float) Math.toDegrees(Math.atan2(startVector.x, startVector.y));
                float currentRotation = (float) Math
                        .toDegrees(Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
                currentDistance = Math.sqrt(dx * dx + dy * dy);
                centerPoint.x = (rectPoints.get(0).x + rectPoints.get(2).x) / 2;
                centerPoint.y = (rectPoints.get(0).y + rectPoints.get(2).y) / 2;
                float rotation = currentRotation - startRotation;
                if (Math.abs(rotation) < 0.5) {
                    rotation = 0;
                }
                // Scale and rotation are steps since the previous move, because lastDistance and
                // startVector are replaced after each call: fingers going from 100 px to 110 px
                // apart report 1.1, and a further move to 121 px reports 1.1 again. The centre is
                // the midpoint of corners 0 and 2.
                touchListener.onRotateScale((float) (currentDistance / lastDistance),
                        new PointF(centerPoint.x, centerPoint.y), rotation);
                lastDistance = currentDistance;
                startVector.set(dx, dy);
            }
        }
    }

    private void handleSingleTouch(MotionEvent event) {
        if (multiTouch) {
            // nothing to do , just press up and down
            if (event.getAction() == MotionEvent.ACTION_UP) {
                multiTouch = false;
                moveDistance = 0;
                doubleTap = false;
                touchListener.onRelease(new PointF(event.getX() - downX, event.getY() - downY));
            }
            return;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Adds the step from the last accepted point; the sum is only reset on up.
                moveDistance += Math.sqrt(Math.pow(touchX - pressPoint.x, 2) + Math.pow(touchY - pressPoint.y, 2));
                centerPoint.x = (rectPoints.get(0).x + rectPoints.get(2).x) / 2;
                centerPoint.y = (rectPoints.get(0).y + rectPoints.get(2).y) / 2;
                // The branch depends on the area hit at down, not on where the finger is now, so a
                // drag that began on the rotate icon keeps rotating after leaving it.
                if (activeArea == 288 && (drawFlag & 4) != 0) {
                    float scale = scaleRatio(centerPoint, touchX, touchY);
                    float rotation = rotationAngle(centerPoint, touchX, touchY);
                    // rotate
                    touchListener.onRotateScale(scale, new PointF(centerPoint.x, centerPoint.y), -rotation);
                } else if ((activeArea == 320 || activeArea == 336)
                        && (drawFlag & 8) != 0) {
                    // from inside to outside , do not response event
                    if (touchX <= 0 || touchX >= getWidth() || touchY >= getHeight()) {
                        return;
                    }
                    // These returns skip the pressPoint update, so the next accepted step is
                    // measured from the older point: with a press at (50, 50), a move to (54, 50)
                    // adds 4 and returns, then (58, 50) adds 8 to reach 12 and drags from (50, 50)
                    // to (58, 50).
                    if (touchY <= 0 || moveDistance < 10) {
                        return;
                    }
                    // pressPoint is passed as the field object itself and is overwritten right
                    // after, so a listener must copy it if it needs to keep it.
                    touchListener.onDragAction(pressPoint, new PointF(touchX, touchY));
                }
                pressPoint.set(touchX, touchY);
                break;
            case MotionEvent.ACTION_DOWN:
                // A down within the double-tap timeout of the previous down marks a double tap,
                // which only matters if the release is a tap inside the outline.
                if ((System.currentTimeMillis() - lastTapTime) < ViewConfiguration.getDoubleTapTimeout()) {
                    doubleTap = true;
                }
                lastTapTime = System.currentTimeMillis();
                // The area found here holds for the rest of the gesture.
                activeArea = hitTest(touchX, touchY);
                pressPoint.set(touchX, touchY);
                touchListener.onPressDown(new PointF(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                int releaseArea = hitTest(touchX, touchY);
                boolean releaseLine = true;
                // A click needs less than 10 px of total movement and a release in the same area
                // as the press; a tap on the rotate icon matches no case and only reports a
                // release.
                if (moveDistance < 10) {
                    if (activeArea == releaseArea) {
                        switch (activeArea) {
                            case 272:
                                // delete icon
                                touchListener.onDeleteClick();
                                // Delete and edit clicks suppress onRelease; every other area
                                // reports the release at the absolute touch point.
                                releaseLine = false;
                                break;
                            case 304:
                                // edit icon
                                touchListener.onEditClick();
                                releaseLine = false;
                                break;
                            case 320:
                                // inside the rect
                                if (doubleTap) {
                                    touchListener.onDoubleTap(new PointF(touchX, touchY));
                                } else {
                                    touchListener.onInsideClick();
                                }
                                break;
                            case 336:
                                // outside the rect
                                touchListener.onOutsideClick();
                                break;
                        }
                    }
                }
                if (releaseLine) {
                    touchListener.onRelease(new PointF(touchX, touchY));
                }
                // reset gesture state
                moveDistance = 0;
                doubleTap = false;
                break;
            default:
                break;
        }

    }

    @Override
    public void setOnGenericMotionListener(View.OnGenericMotionListener l) {
        super.setOnGenericMotionListener(l);
    }

    /**
     * return scale ratio between last move event and current event
     *
     * @param point center point
     * @param x     move x
     * @param y     move y
     * @return diff value
     */
    private float scaleRatio(PointF point, float x, float y) {
        // Ratio of the distances from the centre, current over previous: 150 px against 100 px
        // gives 1.5.
        double downLength = Math.sqrt(Math.pow(pressPoint.x - point.x, 2) + Math.pow(pressPoint.y - point.y, 2));
        double moveLength = Math.sqrt(Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
        return (float) (moveLength / downLength);
    }

    /**
     * return rotation angle between last move event and current event
     *
     * @param point center point
     * @param x     move x
     * @param y     move y
     * @return diff value
     */
    private float rotationAngle(PointF point, float x, float y) {
        // Difference of the two atan2 angles turned from radians into degrees; it is positive for
        // a clockwise turn on screen, since y grows downward.
        return (float) ((float) (Math.atan2(y - point.y, x - point.x) - Math.atan2(pressPoint.y - point.y, pressPoint.x - point.x)) * 180
                / Math.PI);
    }

    /**
     * TouchListener
     */
    public interface OnTouchEventListener {
        /**
         * on edit button click
         */
        void onEditClick();

        /**
         * on delete button click
         */
        void onDeleteClick();

        /**
         * Called on every single-finger down with the raw touch point, whatever area was hit.
         */
        void onPressDown(PointF point);

        /**
         * rotate scale
         *
         * @param scaleRatio
         * @param centerPoint
         * @param degree
         */
        void onRotateScale(float scaleRatio, PointF centerPoint, float degree);

        /**
         * Receives the last accepted position and the current one, both in view coordinates; the
         * first is the view's own pressPoint object.
         */
        void onDragAction(PointF pressPoint, PointF movePoint);

        /**
         * The point is absolute after a single-finger gesture but an offset after a two-finger
         * one.
         */
        void onRelease(PointF releasePoint);

        /**
         * Sent for a short single tap inside the outline that is not a double tap.
         */
        void onInsideClick();

        /**
         * Sent for a short tap that starts and ends outside the outline and every icon box.
         */
        void onOutsideClick();

        /**
         * background double tap
         *
         * @param point touch point
         */
        void onDoubleTap(PointF point);
    }
}
