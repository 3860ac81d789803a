/*
 * Draws a dashed four-corner frame around a sticker, with optional delete, copy and scale handles
 * at its corners, and turns touches on it into listener callbacks. A caller sets the corner list
 * and a flag mask. onDraw strokes the frame and places each handle, and while doing so records the
 * handle hit rectangles that hitTest later reads, so handle hits depend on a prior draw.
 * onTouchEvent sends one-finger events to handleSingleTouch, which sorts out taps, double taps,
 * handle clicks, drags and corner-handle scale/rotate. It sends two-finger events to
 * handleMultiTouch, which reports pinch scale and rotation. Gesture state such as the down region,
 * the last point and the accumulated movement lives in fields shared across the events of one
 * gesture.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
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
import com.coloros.videoeditor.engine.ui.IntercepableBaseView;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * 设置贴图的编辑框的控件
 **/
public class EditorStickerEditRectView extends IntercepableBaseView {
    private static final String TAG = "EditorStickerEditRectView";
    /**
     * Divisor used to center a bitmap on a corner point.
     */
    private static final Float HALF_FACTOR = 2.0f;
    /**
     * Hit-test result codes; they are only ever compared for equality with each other.
     */
    private static final int INVALID_REGION = 592;
    private static final int INSIDE_REGION = 576;
    private static final int ARROW_REGION = 544;
    private static final int DELETE_REGION = 528;
    private static final int COPY_REGION = 560;
    /**
     * Accumulated movement in pixels below which an up still counts as a tap and below which a
     * drag is not reported.
     */
    private static final float MIN_MOVE_DISTANCE = 10.0f;
    //绘制标志位
    private static final int FLAG_DELETE = 1;
    /**
     * Bits combined with OR into drawFlags; for example 1 | 4 = 5 shows the delete and scale
     * handles, hides the copy handle and disables dragging.
     */
    private static final int FLAG_COPY = 2;
    private static final int FLAG_SCALE = 4;
    private static final int FLAG_DRAG = 8;
    /**
     * 点击事件回调接口
     **/
    public interface OnTouchEventListener {
        void onTouchDown(PointF point);
        void onTouchUp(PointF point);
        void onInsideClick();
        void onInsideDoubleTap(PointF point);
        void onOutsideClick();
        /**
         * scale is a ratio to the previous event rather than to the gesture start, angle is in
         * degrees, and center is the midpoint of corners 0 and 2.
         */
        void onScaleRotate(float scale, PointF center, float angle);
        void onDeleteClick();
        void onCopyClick();
        /**
         * from is the view's own downPoint object, which is overwritten right after the call, so a
         * listener that keeps it must copy it.
         */
        void onDrag(PointF from, PointF to);
    }
    /**
     * Also used as the paint for the handle bitmaps.
     */
    private Paint borderPaint;
    //辅助绘制虚线框
    private Paint shadowPaint;
    private OnTouchEventListener touchListener;
    //删除图标
    private Bitmap deleteBitmap;
    //箭头图标
    private Bitmap arrowBitmap;
    //复制图标
    private Bitmap copyBitmap;
    //矩形框当前顶点坐标
    private List<PointF> drawRect;
    /**
     * Handle hit areas; each one is refreshed only when its handle is drawn.
     */
    private RectF arrowRect = new RectF();
    private RectF deleteRect = new RectF();
    private RectF copyRect = new RectF();
    /**
     * Reused on every draw to avoid allocating a new path per frame.
     */
    private Path rectPath = new Path();
    private float touchX;
    private float touchY;
    //手指按下的坐标
    private PointF downPoint = new PointF(0, 0);
    //按下的区域
    private int touchRegion = 0;
    //矩形框的初始点坐标
    private float downX = 0;
    private float downY = 0;
    //两次点击的事件间隔
    private long lastTapTime = 0;
    //判断是不是双击事件
    private boolean doubleTap;
    //手指移动的距离
    private double moveDistance = 0;
    /**
     * Vector from pointer 1 to pointer 0 at the previous two-finger event; its direction is the
     * baseline for the next rotation step.
     */
    private PointF pinchVector;
    private PointF center;
    //绘制的内容
    private int drawFlags = 0;
    private boolean drawLine = true;
    /**
     * Set once a second pointer appears and kept until the final single-pointer up or the next
     * fresh down; single-pointer moves in that span are ignored.
     */
    private boolean multiTouch;
    /**
     * Distance passed to ViewUtils.expandPointsOutward when setDrawRect is asked to expand the
     * frame.
     */
    private double diagonal;
    //缩放和旋转时两点之间的距离
    private double lastDistance;
    private double currentDistance;
    //直线坐标
    private float[] lineCoords;

    public EditorStickerEditRectView(Context context) {
        this(context, null);
    }

    public EditorStickerEditRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinchVector = new PointF();
        center = new PointF();
        multiTouch = false;
        doubleTap = false;
        initResources();
    }

    private void initResources() {
        int padding = getResources().getDimensionPixelSize(
                R.dimen.editor_caption_timeline_padding);
        // Equals padding times the square root of two; for example, a padding of 10 px gives about
        // 14.14.
        diagonal = Math.sqrt(2 * padding * padding);
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(
                R.color.editor_caption_rect_view_paint));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 4 px dashes separated by 4 px gaps.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        // Decoded once; the bitmap sizes also set the size of each handle's hit rectangle.
        arrowBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.editor_caption_edit_arrow);
        deleteBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.editor_caption_edit_delete);
        copyBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.editor_sticker_edit_copy);
        shadowPaint = new Paint();
        shadowPaint.setColor(
                getResources().getColor(R.color.sticker_rect_shadow_color));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(4);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置需要绘制的操作
     *
     * @param flag mask值
     **/
    public void setDrawFlag(int flag) {
        // Replaces the whole mask instead of adding bits; the redraw also refreshes the handle hit
        // rectangles.
        drawFlags = flag;
        invalidate();
    }

    public void setDrawLineFlag(boolean isDrawLine) {
        drawLine = isDrawLine;
        invalidate();
    }

    /**
     * 设置匡的点坐标
     *
     * @param rect           矩形点坐标
     * @param needExpandRect 是否需要扩充矩形框
     **/
    public void setDrawRect(List<PointF> rect, boolean needExpandRect) {
        Debugger.logDebug(TAG, "setDrawRect: rect:" + rect + ",needExpandRect:" + needExpandRect);
        // The list is kept by reference, not copied, so the caller's later edits show on the next
        // draw and getDrawRect returns the same list.
        drawRect = rect;
        if (needExpandRect) {
            ViewUtils.expandPointsOutward(drawRect, diagonal);
        }
        invalidate();
    }

    /**
     * 设置rect和flag
     *
     * @param rect       矩形点坐标
     * @param drawFlag   矩形顶点的操作
     * @param isDrawLine 是否需要绘制虚线框
     **/
    public void setDrawRectWithFlags(List<PointF> rect, int drawFlag, boolean isDrawLine) {
        Debugger.logDebug(TAG, "setDrawRect: rect:" + rect + ",drawFlag:" + drawFlag
                + ",drawLine:" + isDrawLine);
        // Flags are stored before setDrawRect so that its single invalidate draws with the new
        // flags.
        drawFlags = drawFlag;
        drawLine = isDrawLine;
        setDrawRect(rect, false);
    }

    public List<PointF> getDrawRect() {
        return drawRect;
    }

    /**
     * 设置回调方法
     *
     * @param listener 回调接口
     **/
    public void setOnTouchListener(OnTouchEventListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than four corners nothing is drawn, and the handle hit rectangles keep their
        // old values.
        if (drawRect == null || drawRect.size() < 4) {
            return;
        }
        // Joins corners in the order 0, 1, 2, 3 and closes back to 0.
        rectPath.reset();
        rectPath.moveTo(drawRect.get(0).x, drawRect.get(0).y);
        rectPath.lineTo(drawRect.get(1).x, drawRect.get(1).y);
        rectPath.lineTo(drawRect.get(2).x, drawRect.get(2).y);
        rectPath.lineTo(drawRect.get(3).x, drawRect.get(3).y);
        rectPath.close();
        // Two extra segments, 0 to 3 and 1 to 2, are shifted down by the border stroke width of 2
        // px and drawn with the 4 px shadow paint next to those dashed edges.
        lineCoords = new float[]{drawRect.get(0).x, drawRect.get(0).y + borderPaint.getStrokeWidth()
                , drawRect.get(3).x, drawRect.get(3).y + borderPaint.getStrokeWidth(),
                drawRect.get(1).x, drawRect.get(1).y + borderPaint.getStrokeWidth()
                , drawRect.get(2).x, drawRect.get(2).y + borderPaint.getStrokeWidth()};
        if (drawLine) {
            canvas.drawPath(rectPath, borderPaint);
            canvas.drawLines(lineCoords, shadowPaint);
        }
        // Delete sits on corner 3, copy on corner 1 and the scale/rotate arrow on corner 2.
        if ((drawFlags & FLAG_DELETE) != 0) {
            drawDeleteHandle(canvas, drawRect.get(3), deleteBitmap);
        }
        if ((drawFlags & FLAG_COPY) != 0) {
            drawCopyHandle(canvas, drawRect.get(1), copyBitmap);
        }
        if ((drawFlags & FLAG_SCALE) != 0) {
            drawArrowHandle(canvas, drawRect.get(2), arrowBitmap);
        }
    }

    private void drawDeleteHandle(Canvas canvas, PointF rect, Bitmap deletedBitmap) {
        canvas.drawBitmap(deletedBitmap,
                rect.x - deletedBitmap.getWidth() / HALF_FACTOR,
                rect.y - deletedBitmap.getHeight() / HALF_FACTOR,
                borderPaint);
        // The hit area spans a full bitmap size on each side of the corner, twice the drawn icon;
        // for example, a 48×48 icon at (100, 100) is hit anywhere from (52, 52) to (148, 148).
        deleteRect.set(rect.x - deletedBitmap.getWidth(),
                rect.y - deletedBitmap.getHeight(),
                rect.x + deletedBitmap.getWidth(), rect.y + deletedBitmap.getHeight());
    }

    private void drawArrowHandle(Canvas canvas, PointF rect, Bitmap arrowedBitmap) {
        canvas.drawBitmap(arrowedBitmap, rect.x - arrowedBitmap.getHeight() / HALF_FACTOR
                , rect.y - arrowedBitmap.getWidth() / HALF_FACTOR, borderPaint);
        arrowRect.set(rect.x - arrowedBitmap.getWidth(), rect.y - arrowedBitmap.getHeight(),
                rect.x + arrowedBitmap.getWidth(), rect.y + arrowedBitmap.getHeight());
    }

    /**
     * Draws and records a hit area the same way as the arrow handle, but with the copy bitmap
     * passed in.
     */
    private void drawCopyHandle(Canvas canvas, PointF rect, Bitmap arrowedBitmap) {
        canvas.drawBitmap(arrowedBitmap, rect.x - arrowedBitmap.getHeight() / HALF_FACTOR
                , rect.y - arrowedBitmap.getWidth() / HALF_FACTOR, borderPaint);
        copyRect.set(rect.x - arrowedBitmap.getWidth(), rect.y - arrowedBitmap.getHeight(),
                rect.x + arrowedBitmap.getWidth(), rect.y + arrowedBitmap.getHeight());
    }

    /**
     * Tests whether a point lies inside the frame quad, and returns false whenever some flag is
     * set while the dashed line is hidden. It reads corners 0 to 3 without a null check; hitTest
     * checks that four corners exist before calling it.
     */
    public boolean containsPoint(int x, int y) {
        if (drawFlags != 0 && !drawLine) {
            return false;
        }
        RectF bounds = new RectF();
        Path p = new Path();
        p.moveTo(drawRect.get(0).x, drawRect.get(0).y);
        p.lineTo(drawRect.get(1).x, drawRect.get(1).y);
        p.lineTo(drawRect.get(2).x, drawRect.get(2).y);
        p.lineTo(drawRect.get(3).x, drawRect.get(3).y);
        p.close();
        p.computeBounds(bounds, true);
        // Region works in whole pixels, so both the bounds and the touch point are truncated to
        // ints before the test.
        Region r = new Region();
        r.setPath(p,
                new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int)
                        bounds.bottom));
        return r.contains(x, y);
    }

    /**
     * Checks the arrow handle first, then delete, then copy, then the frame interior, so
     * overlapping handle areas resolve in that order.
     */
    private int hitTest(float touchX, float touchY) {
        if (drawRect == null || drawRect.size() < 4) {
            return INVALID_REGION;
        }
        // The arrow test reads arrowRect as last set by drawArrowHandle and does not check
        // FLAG_SCALE.
        boolean contains1 = arrowRect.contains(touchX, touchY);
        boolean contains2 = (drawFlags & FLAG_DELETE) != 0 && deleteRect.contains(touchX, touchY);
        boolean contains3 = (drawFlags & FLAG_COPY) != 0 && copyRect.contains(touchX, touchY);
        if (contains1) {
            return ARROW_REGION;
        } else if (contains2) {
            return DELETE_REGION;
        } else if (contains3) {
            return COPY_REGION;
        } else if (containsPoint((int) touchX, (int) touchY)) {
            return INSIDE_REGION;
        } else {
            return INVALID_REGION;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            return false;
        }
        // With no listener every event is declined, including the down, so the view gets nothing
        // more from that gesture.
        if (touchListener == null) {
            return false;
        }
        // A down is accepted without a frame, and hitTest then reports the invalid region. Later
        // events need four corners, because the move handlers read corners 0 and 2.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (drawRect == null || drawRect.size() < 4) {
                return false;
            }
        }
        int pointerCount = event.getPointerCount();
        // Gestures with three or more pointers are declined.
        if (pointerCount > 2) {
            return false;
        }
        // A fresh one-finger down clears the two-finger mode left over from the previous gesture.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                && pointerCount == 1) {
            multiTouch = false;
        }
        // Every event carrying exactly two pointers goes to handleMultiTouch, including the second
        // pointer's own up.
        if (pointerCount == 2) {
            multiTouch = true;
            handleMultiTouch(event);
        } else {
            handleSingleTouch(event);
        }
        return true;
    }



    @Override
    public void setOnGenericMotionListener(View.OnGenericMotionListener listener) {
        super.setOnGenericMotionListener(listener);
    }

    private void handleMultiTouch(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // getX() here is pointer 0's position when the second finger lands; handleSingleTouch
            // later reports the final up as an offset from it.
            downX = event.getX();
            downY = event.getY();
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            lastDistance = Math.sqrt(dx * dx + dy * dy);
            pinchVector.set(dx, dy);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // Without the scale flag, two-finger moves report nothing, though the baseline was
            // still recorded on pointer down.
            if ((drawFlags & FLAG_SCALE) == 0) {
                return;
            }
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            // Only the difference between the two angles is used, so the atan2 argument order just
            // has to be the same for both.
            float angle1 =
                    (float) Math.toDegrees(Math.atan2(pinchVector.x, pinchVector.y));
            float angle2 = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1),
                    event.getY(0) - event.getY(1)));
            currentDistance = Math.sqrt(dx * dx + dy * dy);
            center.x = (drawRect.get(0).x + drawRect.get(2).x) / 2;
            center.y = (drawRect.get(0).y + drawRect.get(2).y) / 2;
            // The ratio is taken against the previous move: a distance of 100 px followed by 110
            // px gives 1.1, and 110 then becomes the baseline.
            double scale = currentDistance / lastDistance;
            float angle = angle2 - angle1;
            // Rotation steps under half a degree are sent as 0.
            if (Math.abs(angle) < 0.5f) {
                angle = 0f;
            }
            touchListener.onScaleRotate((float) scale, new PointF(center.x, center.y), angle);
            // Storing the current distance and vector makes each callback incremental.
            lastDistance = currentDistance;
            pinchVector.set(dx, dy);
        }
    }

    private void handleSingleTouch(MotionEvent event) {
        // After a pinch, single-pointer events are ignored until the last finger lifts. That up
        // sends onTouchUp with an offset from downX/downY, skips tap handling and resets the
        // gesture state.
        if (multiTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                multiTouch = false;
                moveDistance = 0;
                doubleTap = false;
                touchListener.onTouchUp(new PointF(event.getX() - downX, event.getY() - downY));
            }
            return;
        }
        boolean needSendTouchUp = true;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down that comes within the platform double-tap timeout of the previous down
                // marks a double tap. For example, with a 300 ms timeout, downs at 0 ms and 200 ms
                // make the second tap a double tap, and the flag stays set until that up.
                if ((System.currentTimeMillis() - lastTapTime) < ViewConfiguration.getDoubleTapTimeout()) {
                    doubleTap = true;
                }
                lastTapTime = System.currentTimeMillis();
                // The region recorded at down decides how the following moves and the up are
                // handled.
                touchRegion = hitTest(touchX, touchY);
                downPoint.set(touchX, touchY);
                // Downs on the delete or copy handle send no onTouchDown, and a click on them also
                // sends no onTouchUp.
                if (touchRegion != DELETE_REGION
                        && touchRegion != COPY_REGION) {
                    touchListener.onTouchDown(new PointF(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                final int hitRegion = hitTest(touchX, touchY);
                // An up counts as a click only with little movement and when the up lands in the
                // same region as the down; a down inside the frame that lifts on the delete handle
                // triggers neither.
                if (moveDistance < MIN_MOVE_DISTANCE) {
                    if (touchRegion == hitRegion) {
                        switch (touchRegion) {
                            case INSIDE_REGION:
                                if (doubleTap) {
                                    touchListener.onInsideDoubleTap(new PointF(touchX, touchY));
                                } else {
                                    touchListener.onInsideClick();
                                }
                                break;
                            case INVALID_REGION:
                                touchListener.onOutsideClick();
                                break;
                            case DELETE_REGION:
                                touchListener.onDeleteClick();
                                needSendTouchUp = false;
                                break;
                            case COPY_REGION:
                                touchListener.onCopyClick();
                                needSendTouchUp = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // onTouchUp is sent for everything except delete and copy clicks, including drags
                // and handle downs that moved off the handle.
                if (needSendTouchUp) {
                    touchListener.onTouchUp(new PointF(touchX, touchY));
                }
                //在UP的时候 clear 清除移动距离和双击标志
                moveDistance = 0;
                doubleTap = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the step from the last recorded point, so moveDistance is the path length;
                // two 6 px steps total 12 px, which passes the 10 px tap limit.
                moveDistance += Math.sqrt(Math.pow(touchX - downPoint.x, 2) +
                        Math.pow(touchY - downPoint.y, 2));
                center.x = (drawRect.get(0).x + drawRect.get(2).x) / 2;
                center.y = (drawRect.get(0).y + drawRect.get(2).y) / 2;
                // Dragging the arrow handle scales and rotates around the frame center, step by
                // step relative to the previous point.
                if (touchRegion == ARROW_REGION && ((drawFlags & FLAG_SCALE)
                        != 0)) {
                    float scale =
                            calcScale(center, touchX, touchY);
                    float angle =
                            calcRotation(center, touchX, touchY);
                    touchListener.onScaleRotate(scale,
                            new PointF(center.x, center.y), -angle);
                } else if ((touchRegion == INSIDE_REGION || touchRegion == INVALID_REGION) &&
                        (drawFlags & FLAG_DRAG) != 0) {
                    // 超出控件范围或移动距离不足时不更新按下点
                    if (touchX <= 0 || touchX >= getWidth() || touchY >= getHeight() || touchY <= 0
                            || moveDistance < MIN_MOVE_DISTANCE) {
                        // Returning here also skips the downPoint update below, so the next move
                        // measures both its distance and its drag from the older point.
                        return;
                    }
                    touchListener.onDrag(downPoint, new PointF(touchX, touchY));
                }
                // Each later step is measured from this point.
                downPoint.set(touchX, touchY);
                break;
            default:
                break;
        }
    }

    /**
     * Ratio of the current point's distance from the pivot to the previous point's distance; for
     * example, 100 px then 120 px gives 1.2.
     */
    private float calcScale(PointF pivot, float curX, float curY) {
        double a =
                Math.sqrt(Math.pow(downPoint.x - pivot.x, 2) + Math.pow(downPoint.y - pivot.y, 2));
        double b = Math.sqrt(Math.pow(curX - pivot.x, 2) + Math.pow(curY - pivot.y, 2));
        return (float) (b / a);
    }

    /**
     * Screen y grows downward, so angles increase clockwise. A previous point right of center (0°)
     * and a current point directly below it (90°) return 90, which handleSingleTouch sends as -90.
     */
    private float calcRotation(PointF center, float curX, float curY) {
        double angle2 = Math.atan2(downPoint.y - center.y, downPoint.x - center.x);
        double angle1 =
                Math.atan2(curY - center.y, curX - center.x);
        return (float) ((float) (angle1 - angle2) * 180.0f / Math.PI);
    }
}
