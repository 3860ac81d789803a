/*
 * Draws an editable caption outline over the preview and turns touches on it into listener
 * callbacks. The outline is an outer quadrilateral, plus an optional inner one, taken from corner
 * lists passed to setDrawRect. Delete, edit and scale icons sit at corners chosen by the drawFlags
 * bitmask. Each onDraw also records the icons' hit boxes, which hitTest then uses together with
 * the polygon to classify a touch. Single-finger gestures become drags, corner scale/rotate, taps,
 * double taps, delete or edit; two fingers become pinch scale/rotate. Per-gesture state such as
 * lastPoint, moveDistance and isDoubleTap is reset on ACTION_UP, and without a listener set
 * through setOnTouchListener every touch is declined.
 */
package com.coloros.videoeditor.editor.ui;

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
import android.view.ViewConfiguration;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.ui.IntercepableBaseView;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class CaptionTemplateEditRectView extends IntercepableBaseView {

    /**
     * Stroke style value that selects the dashed 4px-on/4px-off outline in initAttributes; any
     * other style draws a solid line.
     */
    private static final int STROKE_DASH = 0;
    private final static String TAG = "CaptionTemplateEditRectView";
    /**
     * Bits combined in drawFlags; for example 0x1 | 0x4 = 5 shows the delete and scale icons and
     * enables scale gestures, but not edit or move.
     */
    private final static int FLAG_DELETE = 0x1;
    private final static int FLAG_EDIT = 0x2;
    private final static int FLAG_SCALE = 0x4;
    private final static int FLAG_MOVE = 0x8;
    /**
     * Results of hitTest; the value found on ACTION_DOWN is kept in touchTarget for the rest of
     * the gesture.
     */
    private final static int TOUCH_TARGET_DELETE = 0x110;
    private final static int TOUCH_TARGET_SCALE = 0x120;
    private final static int TOUCH_TARGET_MOVE = 0x140;
    private final static int TOUCH_TARGET_EDIT = 0x130;
    private final static int TOUCH_TARGET_NONE = 0x150;
    /**
     * Accumulated finger path length in pixels below which a gesture counts as a tap and no drag
     * is delivered.
     */
    private final static double MIN_MOVE_DISTANCE = 10.0;

    private OnTouchEventListener touchListener;

    private int strokeStyle;
    private int strokeWidth;
    private int strokeColor;
    private Bitmap deleteBitmap;
    private Bitmap editBitmap;
    private Bitmap arrowBitmap;

    /**
     * Corner points in view pixels, traced in index order. Index 3 carries the delete icon, 1 the
     * edit icon and 2 the scale icon, and the midpoint of 0 and 2 is used as the rotation and
     * scale center.
     */
    private List<PointF> drawRect;

    /**
     * Optional inner outline; it is only drawn and takes no part in hit testing.
     */
    private List<PointF> inRect;

    private float touchX;
    private float touchY;
    private int touchTarget = 0;
    /**
     * Previous touch position in the current gesture; it is the start of each drag and the
     * reference for computeScale and computeRotation.
     */
    private PointF lastPoint = new PointF(0.0f, 0.0f);
    private float[] outlinePoints;

    /**
     * Icon hit boxes, rewritten each time the matching icon is drawn and read by hitTest.
     */
    private RectF arrowBounds = new RectF();
    private RectF deleteBounds = new RectF();
    private RectF editBounds = new RectF();
    private Path shapePath = new Path();
    /**
     * Position of pointer 0 when the second finger went down; after a pinch, onTouchUp reports the
     * final point as an offset from here.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * Finger distance at the previous pinch step, so each onScale ratio is relative to the last
     * move, not to the gesture start.
     */
    private double startSpan;
    private double currentSpan;
    private long lastClickTime = 0L;
    /**
     * Path length summed over ACTION_MOVE events; it is cleared on ACTION_UP.
     */
    private double moveDistance = 0.0;
    private Paint rectPaint = new Paint();

    /**
     * Vector between the two fingers at the previous pinch step, used to compute the rotation
     * delta.
     */
    private PointF lastPinchVector = new PointF();
    private PointF centerPoint = new PointF();
    private Paint cornerPaint = new Paint();

    private int drawFlags = 0;
    /**
     * True once two pointers are seen; remaining single-finger events are ignored until ACTION_UP
     * clears it.
     */
    private boolean isPinching = false;
    private boolean isDoubleTap = false;

    /**
     * 构造
     *
     * @param context context
     */
    public CaptionTemplateEditRectView(Context context) {
        this(context, null);
    }

    /**
     * 构造
     *
     * @param context context
     * @param attrs   attrs
     */
    public CaptionTemplateEditRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public CaptionTemplateEditRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Reads stroke attributes with defaults (dash style, 2px width, color resource), builds both
     * paints and decodes the three icon bitmaps once for all later draws.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditorCaptionEditRectView, defStyle, 0);
        try {
            strokeStyle = ta.getInt(R.styleable.EditorCaptionEditRectView_rect_stroke_color,
                    STROKE_DASH);
            strokeWidth = ta.getDimensionPixelOffset(R.styleable.EditorCaptionEditRectView_rect_stroke_width, 2);
            strokeColor = ta.getColor(R.styleable.EditorCaptionEditRectView_rect_stroke_color,
                    getResources().getColor(R.color.engine_caption_rect_view_paint));
        } finally {
            ta.recycle();
        }
        rectPaint = new Paint();
        rectPaint.setColor(strokeColor);
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeWidth(strokeWidth);
        rectPaint.setStyle(Paint.Style.STROKE);
        // Only the dash style gets a path effect; otherwise the stroke is solid.
        if (strokeStyle == STROKE_DASH) {
            rectPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        }
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_arrow);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_delete);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_caption_edit_edit);

        cornerPaint = new Paint();
        cornerPaint.setColor(getResources().getColor(R.color.sticker_rect_shadow_color));
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStrokeWidth(4.0f);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置绘制Flag
     *
     * @param flag flag
     */
    public void setDrawFlag(int flag) {
        // Changing flags redraws at once, which also refreshes the icon hit boxes that hitTest
        // depends on.
        drawFlags = flag;
        invalidate();
    }

    /**
     * 设置要绘制的矩形
     *
     * @param rect   rect
     * @param inRect inRect
     */
    public void setDrawRect(List<PointF> rect, List<PointF> inRect) {
        Debugger.logDebug(TAG, "setDrawRect: out rect:" + rect + ",in rect:" + inRect);
        // The caller's lists are stored as they are, so later changes to them appear on the next
        // redraw and in hit testing.
        this.drawRect = rect;
        this.inRect = inRect;
        invalidate();
    }

    public List<PointF> getDrawRect() {
        return drawRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than four outer points nothing is drawn, and the icon hit boxes keep their
        // last values.
        if (drawRect != null && drawRect.size() >= 4) {
            // Two segments, corner 0 to 3 and corner 1 to 2, shifted down by the stroke width and
            // drawn with the filled cornerPaint.
            outlinePoints = new float[]{
                    drawRect.get(0).x, drawRect.get(0).y + rectPaint.getStrokeWidth(),
                    drawRect.get(3).x, drawRect.get(3).y + rectPaint.getStrokeWidth(),
                    drawRect.get(1).x, drawRect.get(1).y + rectPaint.getStrokeWidth(),
                    drawRect.get(2).x, drawRect.get(2).y + rectPaint.getStrokeWidth(),
            };

            // The shared path is reset before each use, because it is reused for both outlines.
            shapePath.reset();
            shapePath.moveTo(drawRect.get(0).x, drawRect.get(0).y);
            shapePath.lineTo(drawRect.get(1).x, drawRect.get(1).y);
            shapePath.lineTo(drawRect.get(2).x, drawRect.get(2).y);
            shapePath.lineTo(drawRect.get(3).x, drawRect.get(3).y);
            shapePath.close();
            canvas.drawPath(shapePath, rectPaint);

            canvas.drawLines(outlinePoints, cornerPaint);

            // 绘制内框
            if (inRect != null && inRect.size() >= 4) {
                shapePath.reset();
                shapePath.moveTo(inRect.get(0).x, inRect.get(0).y);
                shapePath.lineTo(inRect.get(1).x, inRect.get(1).y);
                shapePath.lineTo(inRect.get(2).x, inRect.get(2).y);
                shapePath.lineTo(inRect.get(3).x, inRect.get(3).y);
                shapePath.close();
                canvas.drawPath(shapePath, rectPaint);
            }


            if ((drawFlags & FLAG_DELETE) != 0) {
                drawDeleteIcon(canvas, drawRect.get(3), deleteBitmap);
            }
            if ((drawFlags & FLAG_EDIT) != 0) {
                drawEditIcon(canvas, drawRect.get(1), editBitmap);
            }
            if ((drawFlags & FLAG_SCALE) != 0) {
                drawArrowIcon(canvas, drawRect.get(2), arrowBitmap);
            }
        }
    }


    /**
     * The icon is centered on the corner, but the hit box is twice the bitmap size; a 40x40 icon
     * at (100,100) accepts touches in (60,60)-(140,140).
     */
    private void drawDeleteIcon(Canvas canvas, PointF leftTop, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, leftTop.x - bitmap.getWidth() / 2.0f,
                leftTop.y - bitmap.getHeight() / 2.0f, rectPaint);
        deleteBounds.set(leftTop.x - bitmap.getWidth(), leftTop.y - bitmap.getHeight(),
                leftTop.x + bitmap.getWidth(), leftTop.y + bitmap.getHeight());
    }

    private void drawArrowIcon(Canvas canvas, PointF rightTop, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, rightTop.x - bitmap.getHeight() / 2.0f,
                rightTop.y - bitmap.getWidth() / 2.0f, rectPaint);
        arrowBounds.set(rightTop.x - bitmap.getWidth(), rightTop.y - bitmap.getHeight(),
                rightTop.x + bitmap.getWidth(), rightTop.y + bitmap.getHeight());
    }

    private void drawEditIcon(Canvas canvas, PointF rightBottom, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, rightBottom.x - bitmap.getHeight() / 2.0f,
                rightBottom.y - bitmap.getWidth() / 2.0f, rectPaint);
        editBounds.set(rightBottom.x - bitmap.getWidth(), rightBottom.y - bitmap.getHeight(),
                rightBottom.x + bitmap.getWidth(), rightBottom.y + bitmap.getHeight());
    }

    /**
     * 判断点击事件是否在边内
     *
     * @param x x touch x.
     * @param y y touch y.
     * @return true if point(x, y) inside polygon.
     */
    public boolean isInsidePolygon(int x, int y) {
        // Fills a region with the quadrilateral, clipped to its bounding box, and tests the
        // integer pixel. It needs at least four outer points; hitTest checks this before calling
        // it.
        RectF rectF = new RectF();
        Path path = new Path();
        path.moveTo(drawRect.get(0).x, drawRect.get(0).y);
        path.lineTo(drawRect.get(1).x, drawRect.get(1).y);
        path.lineTo(drawRect.get(2).x, drawRect.get(2).y);
        path.lineTo(drawRect.get(3).x, drawRect.get(3).y);
        path.close();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y); // check if touch point inside polygon.
    }

    /**
     * Priority is scale icon, then delete, then edit, then polygon body, else none. arrowBounds is
     * tested without checking FLAG_SCALE, but scale drags are still gated by FLAG_SCALE in
     * handleSingleTouch.
     */
    private int hitTest(float x, float y) {
        if (null != drawRect && drawRect.size() >= 4) {
            boolean b1 = arrowBounds.contains(x, y);
            boolean b2 = (drawFlags & FLAG_DELETE) != 0 && deleteBounds.contains(x, y);
            boolean b3 = (drawFlags & FLAG_EDIT) != 0 && editBounds.contains(x, y);
            if (b1) {
                return TOUCH_TARGET_SCALE;
            } else if (b2) {
                return TOUCH_TARGET_DELETE;
            } else if (b3) {
                return TOUCH_TARGET_EDIT;
            } else if (isInsidePolygon((int) x, (int) y)) {
                return TOUCH_TARGET_MOVE;
            } else {
                return TOUCH_TARGET_NONE;
            }
        }
        return TOUCH_TARGET_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            return false;
        }
        if (null == touchListener) {
            return false;
        }
        // ACTION_DOWN is accepted even without corners, so onTouchDown still fires; later events
        // of that gesture are declined.
        if (event.getAction() != MotionEvent.ACTION_DOWN && (null == drawRect || drawRect.size() < 4)) {
            return false;
        }
        int pointerCount = event.getPointerCount();
        // Gestures with three or more pointers are declined outright.
        if (pointerCount > 2) {
            return false;
        }
        // A fresh one-finger down clears any pinch state left over from the previous gesture.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (pointerCount == 1) {
                isPinching = false;
            }
        }
        // Every event with exactly two pointers, including the second finger's pointer-up, goes to
        // multi-touch handling.
        if (pointerCount == 2) {
            isPinching = true;
            handleMultiTouch(event);
        } else {
            handleSingleTouch(event);
        }
        return true;
    }

    private void handleMultiTouch(MotionEvent event) {
        // Stores the start span and finger vector; for example, fingers at (100,300) and (100,100)
        // give vector (0,200) and span 200.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            //双指按下，记录初始间距和方向
            downX = event.getX();
            downY = event.getY();
            float deltaX = event.getX(0) - event.getX(1);
            float deltaY = event.getY(0) - event.getY(1);
            startSpan = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            lastPinchVector.set(deltaX, deltaY);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            //双指移动，缩放旋转
            if ((drawFlags & FLAG_SCALE) != 0) {
                float deltaX = event.getX(0) - event.getX(1);
                float deltaY = event.getY(0) - event.getY(1);
                // atan2(x, y) measures the angle from the y axis; a vector change from (0,200) to
                // (200,200) gives 45 - 0 = 45 degrees.
                float lastAngle = (float) Math.toDegrees(Math.atan2(lastPinchVector.x, lastPinchVector.y));
                float currentAngle = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1),
                        event.getY(0) - event.getY(1)));
                currentSpan = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                centerPoint.x = (drawRect.get(0).x + drawRect.get(2).x) / 2.0f;
                centerPoint.y = (drawRect.get(0).y + drawRect.get(2).y) / 2.0f;
                float angle = currentAngle - lastAngle;
                // Rotation jitter under half a degree is reported as zero, so a pure pinch does
                // not drift the angle.
                if (Math.abs(angle) < 0.5f) {
                    //角度小于0.5度，按照0度处理。
                    angle = 0.0f;
                }
                // If the span goes from 200 to 220, the scale is 1.1 about the outline's center,
                // not the fingers' midpoint. The step values are then stored for the next move.
                touchListener.onScale((float) (currentSpan / startSpan), new PointF(centerPoint.x, centerPoint.y), angle);
                startSpan = currentSpan;
                lastPinchVector.set(deltaX, deltaY);
            }
        }
    }

    private void handleSingleTouch(MotionEvent event) {
        // Single-finger events left over after a pinch are dropped, so lifting one finger does not
        // cause a jump drag.
        if (isPinching) {     // 防止多指操作导致的移动
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isPinching = false;
                touchListener.onTouchUp(new PointF(event.getX() - downX, event.getY() - downY));
            }
            return;
        }
        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down within the system double-tap timeout of the previous down marks a double
                // tap; a tap on the body then reports onDoubleTap.
                if (System.currentTimeMillis() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    isDoubleTap = true;
                }
                lastClickTime = System.currentTimeMillis();
                // The target is fixed at touch-down, so a drag that starts on an icon stays an
                // icon gesture even after leaving it.
                touchTarget = hitTest(touchX, touchY);
                lastPoint.set(touchX, touchY);
                touchListener.onTouchDown(new PointF(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                // Summed path length, not net displacement: 6 px right then 6 px back gives 12 and
                // passes the 10 px threshold.
                moveDistance += Math.sqrt(Math.pow(touchX - lastPoint.x, 2.0) + Math.pow(touchY - lastPoint.y, 2.0));
                centerPoint.x = (drawRect.get(0).x + drawRect.get(2).x) / 2.0f;
                centerPoint.y = (drawRect.get(0).y + drawRect.get(2).y) / 2.0f;
                // Dragging the scale corner scales and rotates about the outline center, relative
                // to lastPoint. The rotation is negated before it is passed on.
                if (touchTarget == TOUCH_TARGET_SCALE && (drawFlags & FLAG_SCALE) != 0) {
                    float scale = computeScale(centerPoint, touchX, touchY);
                    float delta = computeRotation(centerPoint, touchX, touchY);
                    touchListener.onScale(scale, new PointF(centerPoint.x, centerPoint.y), -delta);
                } else if ((touchTarget == TOUCH_TARGET_MOVE || touchTarget == TOUCH_TARGET_NONE)
                        && (drawFlags & FLAG_MOVE) != 0) {
                    // A drag is sent only inside the view's bounds and after at least 10 px of
                    // movement. This also covers touches that started outside the polygon.
                    if ((touchX > 0) && (touchX < this.getWidth())
                            && (touchY < this.getHeight()) && touchY > 0 && moveDistance >= MIN_MOVE_DISTANCE) {
                        touchListener.onDrag(lastPoint, new PointF(touchX, touchY));
                    } else {
                        // 超出范围或移动距离不足时不更新上一次触摸点
                        return;
                    }
                }
                // Updating lastPoint after each step makes the next scale, rotation or drag
                // incremental.
                lastPoint.set(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // The target is tested again at lift; tap actions fire only when it matches the
                // down target and the finger moved less than 10 px.
                int target = hitTest(touchX, touchY);
                boolean needNotify = true;

                if (moveDistance < MIN_MOVE_DISTANCE && touchTarget == target) {
                    if (touchTarget == TOUCH_TARGET_DELETE) {
                        touchListener.onDelete();
                        // Delete and edit taps skip onTouchUp; every other lift reports it with
                        // the final absolute point.
                        needNotify = false;
                    } else if (touchTarget == TOUCH_TARGET_EDIT) {
                        touchListener.onEdit();
                        needNotify = false;
                    } else if (touchTarget == TOUCH_TARGET_MOVE) {
                        if (isDoubleTap) {
                            touchListener.onDoubleTap(new PointF(touchX, touchY));
                        } else {
                            touchListener.onSingleTap();
                        }
                    } else if (touchTarget == TOUCH_TARGET_NONE) {
                        touchListener.onBlankTap();
                    }
                }
                if (needNotify) {
                    touchListener.onTouchUp(new PointF(touchX, touchY));
                }
                // Clearing these prepares the next gesture; lastClickTime is kept so the next down
                // can be detected as a double tap.
                moveDistance = 0.0;
                isDoubleTap = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnGenericMotionListener(OnGenericMotionListener listener) {
        super.setOnGenericMotionListener(listener);
    }


    /**
     * Ratio of the current distance to the previous distance from the center. For example, 100
     * then 120 gives 1.2; a previous point on the center divides by zero, giving Infinity, or NaN
     * when both distances are zero.
     */
    private float computeScale(PointF draggingPoint, float currentX, float currentY) {
        double originalDistance = Math.sqrt(Math.pow(lastPoint.x - draggingPoint.x, 2.0) + Math.pow(lastPoint.y - draggingPoint.y, 2.0));
        double currentDistance = Math.sqrt(Math.pow(currentX - draggingPoint.x, 2.0) + Math.pow(currentY - draggingPoint.y, 2.0));
        return (float) (currentDistance / originalDistance);
    }

    /**
     * Angle change about the center in degrees. Crossing the negative x axis, for example from 179
     * to -179 degrees, yields -358 rather than 2.
     */
    private float computeRotation(PointF draggingPoint, float currentX, float currentY) {
        double originalAngle = Math.atan2(lastPoint.y - draggingPoint.y, lastPoint.x - draggingPoint.x);
        double currentAngle = Math.atan2(currentY - draggingPoint.y, currentX - draggingPoint.x);
        return (float) ((float) (currentAngle - originalAngle) * 180.0f / Math.PI);
    }

    /**
     * 设置监听
     *
     * @param listener listener
     */
    public void setOnTouchListener(OnTouchEventListener listener) {
        // This overload takes the view's own listener type; it must be set before any touch is
        // handled.
        touchListener = listener;
    }

    /**
     * touch事件处理
     */
    public interface OnTouchEventListener {
        /**
         * 删除Icon删除事件处理
         */
        void onDelete();

        /**
         * 触摸事件处理
         *
         * @param point point
         */
        void onTouchDown(PointF point);

        /**
         * 触摸事件处理
         *
         * @param point point
         */
        void onTouchUp(PointF point);

        /**
         * 移动事件处理
         *
         * @param in  in point
         * @param out out point
         */
        void onDrag(PointF in, PointF out);

        /**
         * 缩放旋转事件处理
         *
         * @param scale    scale
         * @param point    point
         * @param rotation rotation
         */
        void onScale(float scale, PointF point, float rotation);

        /**
         * 编辑
         */
        void onEdit();

        // 点击事件
        void onSingleTap();

        // 双击事件
        void onDoubleTap(PointF point);

        // 点击空白地方
        void onBlankTap();
    }
}
