/*
 * Draws an on-screen editing overlay for a video mask and turns touches on it into edit callbacks.
 * One of the update methods rebuilds the outline path, the small center circle and the handle icon
 * bounds from a MaskHelper.RectInfo given in preview coordinates. onDraw then strokes both paths
 * and draws the handles that maskType selects, in a canvas moved to the mask center and rotated by
 * the mask rotation. On touch down, hitTestHandle picks a drag mode from where the finger lands.
 * Later moves become translate, scale, corner, feather or two-finger scale-and-rotate values sent
 * to the OnTouchEventListener, and these callbacks never change maskRect, so the overlay moves
 * only when an update method runs again.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.ui.IntercepableBaseView;
import com.coloros.videoeditor.engine.utils.MaskHelper;

import java.util.List;

/**
 * Handle bounds are set relative to the mask center in the mask's rotated frame, with negative y
 * above the center, so the update methods lay them out around the origin and onDraw moves them
 * into place.
 */
public class EditorMaskEditRectView extends IntercepableBaseView {

    /**
     * Handle hit on the last ACTION_DOWN, using the codes documented on hitTestHandle; handleDrag
     * switches on it.
     */
    private int dragMode;
    private Drawable cornerDrawable;
    private Drawable featherDrawable;
    private Drawable verticalScaleDrawable;
    private Drawable horizontalScaleDrawable;
    private OnTouchEventListener editTouchListener;
    /**
     * Last rectangle passed to an update method and null until then; onDraw checks for null, but
     * hitTestHandle and the drag math read it without a check.
     */
    private MaskHelper.RectInfo maskRect;
    private Path outlinePath = new Path();
    private Path centerCirclePath = new Path();
    private Paint strokePaint = new Paint();
    /**
     * Mask center in this view's coordinates; onDraw translates to it and hitTestHandle measures
     * touches from it.
     */
    private PointF center = new PointF();
    /**
     * Reference point for the next drag delta, advanced after each applied step so deltas stay
     * incremental.
     */
    private PointF lastTouch = new PointF();
    /**
     * Set by ACTION_DOWN and cleared when a second finger lands, after which single-finger moves
     * are ignored until the next down.
     */
    private boolean touchActive;
    /**
     * Becomes true once the finger passes touchSlop; before that, moves only test the slop.
     */
    private boolean touchMoved;
    /**
     * Previous positions of the two fingers, seeded on ACTION_POINTER_DOWN and replaced after each
     * zoom step.
     */
    private PointF[] touchPointers = new PointF[2];
    /**
     * Feather in units of the larger video side, which it is divided by to place the feather icon
     * and clamped to when dragged.
     */
    private float maskFeatherWidth;
    /**
     * Selects the handle set and hit geometry; -1 turns off both drawing and touch handling.
     */
    private int maskType;
    private final float density;
    private final int touchSlop;

    public EditorMaskEditRectView(Context context) {
        this(context, null);
    }

    /**
     * Caches touch slop and screen density, which scale every dp size used by layout and hit
     * testing, and loads the four handle icons drawn in onDraw.
     */
    public EditorMaskEditRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.color_F9BE01));
        strokePaint.setAntiAlias(true);
        // Outline and circle strokes are 1.5 dp wide.
        strokePaint.setStrokeWidth(1.5f * density);
        strokePaint.setStyle(Paint.Style.STROKE);
        cornerDrawable = getResources().getDrawable(R.drawable.editor_mask_edit_zoom_corner);
        featherDrawable = getResources().getDrawable(R.drawable.editor_mask_edit_zoom_feather);
        verticalScaleDrawable = getResources().getDrawable(R.drawable.editor_mask_edit_scale_vertical);
        horizontalScaleDrawable = getResources().getDrawable(R.drawable.editor_mask_edit_scale_horizontal);
    }

    public void setOnEditTouchListener(OnTouchEventListener editTouchListener) {
        this.editTouchListener = editTouchListener;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
    }

    public void setMaskFeatherWidth(float maskFeatherWidth) {
        this.maskFeatherWidth = maskFeatherWidth;
    }

    /**
     * Uses points 1 and 2 of the list as one line segment, offsetting those PointF objects in
     * place into view coordinates, and places only the feather icon, at a fixed 4 dp below the
     * center plus the spacing.
     */
    public void updateTwoPointMask(MaskHelper.RectInfo rectInfo, List<PointF> points, int[] previewLocation) {
        this.maskRect = rectInfo;
        int[] selfLocation = new int[2];
        this.getLocationOnScreen(selfLocation);
        // Shifts preview coordinates into this view by the difference of the two screen positions,
        // with a one-pixel adjustment on each axis; every update method uses the same offsets.
        int offsetX = previewLocation[0] - selfLocation[0] - 1;
        int offsetY = previewLocation[1] - selfLocation[1] + 1;
        // 更新中心点，换算到本视图的坐标
        center = new PointF(rectInfo.maskCenter.x + offsetX, rectInfo.maskCenter.y + offsetY);
        centerCirclePath.reset();
        centerCirclePath.addCircle(center.x, center.y, 4f * density, Path.Direction.CCW);

        outlinePath.reset();
        PointF p1 = points.get(1);
        p1.offset(offsetX, offsetY);
        outlinePath.moveTo(p1.x, p1.y);
        p1 = points.get(2);
        p1.offset(offsetX, offsetY);
        outlinePath.lineTo(p1.x, p1.y);
        outlinePath.close();

        // 计算羽化按钮的y坐标
        float scaleSpan = 6.5f * density;
        float scaleSize = 18f * density;
        float height = 4f * density;

        // 取大小的2倍为羽化范围，羽化占的空间按图标大小换算出来
        float featherWidth = (maskFeatherWidth / Math.max(maskRect.videoWidth, maskRect.videoHeight)) * scaleSize * 2f;

        // Bounds are relative to the mask center because onDraw translates and rotates before
        // drawing; positive y puts the icon below the line in the mask's frame.
        featherDrawable.setBounds((int)(-scaleSize / 2f), (int)(height + scaleSpan + featherWidth),
                (int)(scaleSize / 2f), (int)(scaleSize + height + scaleSpan + featherWidth));
    }

    /**
     * Builds a closed four-sided outline from points 0 to 3, offset in place as in the two-point
     * update, and drops the feather icon by half the mask height, with a 4 dp minimum, so it
     * clears the shape.
     */
    public void updateThreePointMask(MaskHelper.RectInfo rectInfo, List<PointF> points, int[] previewLocation) {
        this.maskRect = rectInfo;
        int[] selfLocation = new int[2];
        this.getLocationOnScreen(selfLocation);
        int offsetX = previewLocation[0] - selfLocation[0] - 1;
        int offsetY = previewLocation[1] - selfLocation[1] + 1;
        // 更新中心点，换算到本视图的坐标
        center = new PointF(rectInfo.maskCenter.x + offsetX, rectInfo.maskCenter.y + offsetY);
        centerCirclePath.reset();
        centerCirclePath.addCircle(center.x, center.y, 4f * density, Path.Direction.CCW);

        outlinePath.reset();
        PointF p1 = points.get(0);
        p1.offset(offsetX, offsetY);
        outlinePath.moveTo(p1.x, p1.y);
        p1 = points.get(1);
        p1.offset(offsetX, offsetY);
        outlinePath.lineTo(p1.x, p1.y);
        p1 = points.get(2);
        p1.offset(offsetX, offsetY);
        outlinePath.lineTo(p1.x, p1.y);
        p1 = points.get(3);
        p1.offset(offsetX, offsetY);
        outlinePath.lineTo(p1.x, p1.y);
        outlinePath.close();

        float scaleSpan = 6.5f * density;
        float scaleSize = 18f * density;
        float height = Math.max(4f * density, rectInfo.maskHeight / 2f);

        // 取大小的2倍为羽化范围，羽化占的空间按图标大小换算出来
        float featherWidth = (maskFeatherWidth / Math.max(maskRect.videoWidth, maskRect.videoHeight)) * scaleSize * 2f;

        featherDrawable.setBounds((int)(-scaleSize / 2f), (int)(height + scaleSpan + featherWidth),
                (int)(scaleSize / 2f), (int)(scaleSize + height + scaleSpan + featherWidth));
    }

    /**
     * Builds the oval from maskWidth and maskHeight around the center and rotates the path itself.
     * The handle bounds stay unrotated because onDraw rotates the canvas for them.
     */
    public void updateOvalMask(MaskHelper.RectInfo rectInfo, int[] previewLocation) {
        this.maskRect = rectInfo;
        int[] selfLocation = new int[2];
        this.getLocationOnScreen(selfLocation);
        int offsetX = previewLocation[0] - selfLocation[0] - 1;
        int offsetY = previewLocation[1] - selfLocation[1] + 1;
        // 更新中心点，换算到本视图的坐标
        center = new PointF(rectInfo.maskCenter.x + offsetX, rectInfo.maskCenter.y + offsetY);
        centerCirclePath.reset();
        centerCirclePath.addCircle(center.x, center.y, 4f * density, Path.Direction.CCW);

        // 重建椭圆外框
        outlinePath.reset();
        outlinePath.lineTo(0, 0);
        RectF clipRect = new RectF(center.x - rectInfo.maskWidth / 2f, center.y - rectInfo.maskHeight / 2f,
                                   center.x + rectInfo.maskWidth / 2f, center.y + rectInfo.maskHeight / 2f);
        outlinePath.addOval(clipRect, Path.Direction.CCW);
        Matrix matrix = new Matrix();
        // Rotation is in degrees about the mask center, matching the canvas rotation onDraw
        // applies to the handles.
        matrix.setRotate(rectInfo.rotation, center.x, center.y);
        outlinePath.transform(matrix);

        // 根据矩形的大小，选择加号和羽化按钮的位置
        float scaleSpan = 6.5f * density;
        float scaleSize = 18f * density;
        // 宽度高度不能小于4f * density
        float width = Math.max(4f * density, rectInfo.maskWidth / 2f) + scaleSpan;
        float height = Math.max(4f * density, rectInfo.maskHeight / 2f) + scaleSpan;

        // Negative y puts the vertical scale icon above the center, with its bottom edge at
        // -height.
        verticalScaleDrawable.setBounds((int)(-scaleSize / 2f), (int)-(height + scaleSize),
                (int)(scaleSize / 2f), (int)-height);
        horizontalScaleDrawable.setBounds((int)(width), (int)(-scaleSize / 2f),
                (int)(width + scaleSize), (int)(scaleSize / 2f));

        // 取大小的2倍为羽化范围，羽化占的空间按图标大小换算出来
        float featherWidth = (maskFeatherWidth / Math.max(maskRect.videoWidth, maskRect.videoHeight)) * scaleSize * 2f;
        featherDrawable.setBounds((int)(-scaleSize / 2f), (int)(height + featherWidth),
                (int)(scaleSize / 2f), (int)(height + scaleSize + featherWidth));
    }

    /**
     * Builds the outline from a closed chain of cubic Bézier segments. The handle half-sizes
     * follow the mask rectangle or, for maskType 5 and 6, a fixed-aspect box fitted inside it.
     */
    public void updateCurveMask(MaskHelper.RectInfo rectInfo, List<PointF> points, int[] previewLocation) {
        this.maskRect = rectInfo;
        int[] selfLocation = new int[2];
        this.getLocationOnScreen(selfLocation);
        int offsetX = previewLocation[0] - selfLocation[0] - 1;
        int offsetY = previewLocation[1] - selfLocation[1] + 1;
        // 更新中心点，换算到本视图的坐标
        center = new PointF(rectInfo.maskCenter.x, rectInfo.maskCenter.y);
        center.offset(offsetX, offsetY);
        centerCirclePath.reset();
        centerCirclePath.addCircle(center.x, center.y, 4f * density, Path.Direction.CCW);

        // 重建曲线外框，点按每三个一组生成三次贝塞尔曲线
        outlinePath.reset();
        // The curve starts at the third-from-last point, and the last point serves as the first
        // control of the first segment, so the chain wraps around the end of the list.
        PointF startPoint = points.get(points.size() - 3);
        outlinePath.moveTo(startPoint.x, startPoint.y);
        PointF controlPoint1 = points.get(points.size() - 1);
        PointF controlPoint2 = null;
        // Each group of three list points gives one cubicTo, with the group's first point as the
        // first control, its third as the second control and its second as the end point; trailing
        // points that do not finish a group add no segment.
        for (PointF p : points) {
            if (controlPoint1 == null) {
                controlPoint1 = p;
                continue;
            }
            if (controlPoint2 == null) {
                controlPoint2 = p;
                continue;
            }
            outlinePath.cubicTo(controlPoint1.x, controlPoint1.y, p.x, p.y, controlPoint2.x, controlPoint2.y);
            controlPoint1 = null;
            controlPoint2 = null;
        }
        outlinePath.close();
        // The path is built in preview coordinates and shifted once at the end, so here the list
        // points are left unchanged, unlike in the two- and three-point updates.
        outlinePath.offset(offsetX, offsetY);

        // 根据矩形的大小，选择加号和羽化按钮的位置
        float scaleSpan = 6.5f * density;
        float scaleSize = 18f * density;
        float width, height;
        if (maskType == 5) {
            // Fits a 296:271 box in the mask: a 592x271 mask gives ratio min(2, 1) = 1, so the
            // half-sizes are 148 and 135.5 px.
            float ratio = Math.min(rectInfo.maskWidth / 296f, rectInfo.maskHeight / 271f);
            width = Math.max(4f * density, (296f * ratio) / 2);
            height = Math.max(4f * density, (271f * ratio) / 2);
        } else if (maskType == 6) {
            float ratio = Math.min(rectInfo.maskWidth / 282f, rectInfo.maskHeight / 270f);
            width = Math.max(4f * density, (282f * ratio) / 2);
            height = Math.max(4f * density, (270f * ratio) / 2);
        } else {
            // 宽度高度不能小于4f * density
            width = Math.max(4f * density, rectInfo.maskWidth / 2f);
            height = Math.max(4f * density, rectInfo.maskHeight / 2f);
        }

        verticalScaleDrawable.setBounds((int)(-scaleSize / 2f), (int)-(scaleSize + height + scaleSpan),
                (int)(scaleSize / 2f), (int)-(height + scaleSpan));
        horizontalScaleDrawable.setBounds((int)(width + scaleSpan), (int)(-scaleSize / 2f),
                (int)(scaleSize + width + scaleSpan), (int)(scaleSize / 2f));

        // 取大小的2倍为羽化范围，羽化占的空间按图标大小换算出来
        float featherWidth = (maskFeatherWidth / Math.max(maskRect.videoWidth, maskRect.videoHeight)) * scaleSize * 2f;
        featherDrawable.setBounds((int)(-scaleSize / 2f), (int)(height + scaleSpan + featherWidth),
                (int)(scaleSize / 2f), (int)(scaleSize + height + scaleSpan + featherWidth));

        // The corner icon sits up and to the left of the center and moves out by cornerRatio icon
        // sizes on both axes, so at ratio 1 and density 3 it sits 54 px further out on each axis
        // than at ratio 0.
        width = Math.max(4f * density + scaleSpan, width) + rectInfo.cornerRatio * scaleSize;
        height = Math.max(4f * density + scaleSpan, height) + rectInfo.cornerRatio * scaleSize;
        cornerDrawable.setBounds((int)-(width + scaleSize), (int)-(scaleSize + height),
                (int)-width, (int)-height);
    }

    /**
     * Strokes the circle and outline in view coordinates, then translates and rotates so the
     * handle bounds land around the rotated shape; save and restore keep the clip and transform
     * from leaking into later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType == -1) {
            return;
        }
        canvas.save();
        // The filter adds anti-aliasing and bitmap filtering to everything drawn in this pass,
        // which smooths the rotated handle icons.
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);
        canvas.drawPath(centerCirclePath, strokePaint);

        if (maskType == 1) {
            // 外框不穿过中心圆
            canvas.clipOutPath(centerCirclePath);
        }
        // For type 1 the clip also stays in force for the handle icons drawn below, until restore.
        canvas.drawPath(outlinePath, strokePaint);

        canvas.translate(center.x, center.y);
        // Before the first update maskRect is null, and the canvas is then left unrotated.
        if (maskRect != null) {
            canvas.rotate(maskRect.rotation);
        }

        // The handles drawn for each type match what handleDrag acts on: corner only for type 4,
        // and axis scaling only for types 3 and 4.
        if (maskType == 1) {
            featherDrawable.draw(canvas);
        } else if (maskType == 2) {
            featherDrawable.draw(canvas);
        } else if (maskType == 3) {
            featherDrawable.draw(canvas);
            verticalScaleDrawable.draw(canvas);
            horizontalScaleDrawable.draw(canvas);
        } else if (maskType == 4) {
            cornerDrawable.draw(canvas);
            featherDrawable.draw(canvas);
            verticalScaleDrawable.draw(canvas);
            horizontalScaleDrawable.draw(canvas);
        } else if (maskType == 5) {
            featherDrawable.draw(canvas);
        } else if (maskType == 6) {
            featherDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Returns true for every event it handles, so the view keeps getting the rest of the gesture.
     * Events are refused when the base intercept check fires, the view is disabled, no listener is
     * set, or maskType is -1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            return false;
        }
        if (!isEnabled() || editTouchListener == null || maskType == -1) {
            return false;
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                touchActive = true;
                lastTouch = new PointF(event.getX(), event.getY());
                // The hit test runs once per gesture on the down point; later moves keep this mode
                // even if the finger leaves the handle.
                dragMode = hitTestHandle();
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                // One finger drags the chosen handle and two fingers scale and rotate; other
                // finger counts are ignored.
                if (pointerCount == 1) {
                    handleDrag(new PointF(event.getX(), event.getY()));
                } else if (pointerCount == 2) {
                    handleZoomGesture(new PointF(event.getX(0), event.getY(0)),
                            new PointF(event.getX(1), event.getY(1)));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends single-finger dragging for the rest of the gesture and
                // seeds the baseline that handleZoomGesture reads on the next two-pointer move.
                touchMoved = true;
                touchActive = false;
                if (event.getPointerCount() == 2) {
                    touchPointers[0] = new PointF(event.getX(0), event.getY(0));
                    touchPointers[1] = new PointF(event.getX(1), event.getY(1));
                }
                break;
        }
        return true;
    }

    /**
     * @return 0: none, 1: move, 2:h-scale, 3:v-scale, 4:corner, 5:feather
     */
    private int hitTestHandle() {
        // Rotates the touch offset from the center into the mask's frame, with y flipped so
        // positive is up on screen, then compares it with half-sizes that mirror the update
        // methods plus half the button spacing.
        double angle = (float) (maskRect.rotation * Math.PI / 180);
        float cos  = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float rotatedX = (lastTouch.x - center.x) * cos - (center.y - lastTouch.y) * sin;
        float rotatedY = (lastTouch.x - center.x) * sin + (center.y - lastTouch.y) * cos;
        // 计算图形在旋转后坐标系中的半宽和半高（含按钮间距的一半）
        float span = 6.5f * density;
        // 类型1和2不限制宽度
        float widthR = (float) Integer.MAX_VALUE;
        // With widthR unbounded, types 1 and 2 can only yield move, vertical scale above, or
        // feather below; the corner, right-side and none results never occur for them.
        float heightR;
        if (maskType == 1) {
            // At density 3, a type-1 touch more than 12 + 9.75 = 21.75 px above the line falls in
            // the upper region.
            heightR = 4f * density + span / 2;
        } else if (maskType == 2) {
            heightR = Math.max(4f * density, maskRect.maskHeight / 2f) + span / 2;
        } else if (maskType == 5) {
            float scale = Math.min(maskRect.maskWidth / 296f, maskRect.maskHeight / 271f);
            heightR = Math.max(4f * density, (271f * scale) / 2) + span / 2;
            widthR = Math.max(4f * density, (scale * 296f) / 2) + span / 2;
        } else if (maskType == 6) {
            float scale = Math.min(maskRect.maskWidth / 282f, maskRect.maskHeight / 270f);
            heightR = Math.max(4f * density, (270f * scale) / 2) + span / 2;
            widthR = Math.max(4f * density, (scale * 282f) / 2) + span / 2;
        } else {
            heightR = Math.max(4f * density, maskRect.maskHeight / 2f) + span / 2;
            widthR = Math.max(4f * density, maskRect.maskWidth / 2f) + span / 2;
        }

        // Regions are tested above, below, right, then middle. A touch above and to the right of
        // the shape enters the first branch and returns 0, as does a touch left of the shape
        // within its height.
        if (rotatedY > heightR) {   // 上方：左侧为角标，中间为垂直缩放
            if (rotatedX < -widthR) {
                return 4;
            }
            if (rotatedX <= widthR) {
                return 3;
            }
        } else if (rotatedY < -heightR) {   // 下方：羽化
            if (Math.abs(rotatedX) <= widthR) {
                return 5;
            }
        } else if (rotatedX > widthR) {     // 右侧：水平缩放
            if (Math.abs(rotatedY) <= heightR) {
                return 2;
            }
        } else if (rotatedX >= -widthR) {   // 中间为移动区
            return 1;
        }
        return 0;
    }

    /**
     * Applies one move step for the mode chosen on down. Each mode projects the finger delta onto
     * its own axis; translation sends a delta, while the other modes send absolute new values
     * computed from maskRect.
     */
    private void handleDrag(PointF current) {
        if (!touchActive) {
            return;
        }
        boolean moved = touchMoved;
        // 移动超过最小阀值，才算是拖动
        if (moved) {
            switch (dragMode) {
                case 1: {
                    // Translation uses the video rotation, not the mask rotation. The result is a fraction of
                    // the video size.
                    float angle = (float) (maskRect.videoRotation * Math.PI / 180);
                    float cos  = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    // Example: with videoRotation 0, a 96 px rightward move on a 1920-wide video
                    // reports 0.05 of the width.
                    float offsetX = (current.x - lastTouch.x) * cos + (current.y - lastTouch.y) * sin;
                    float offsetY = (current.y - lastTouch.y) * cos - (current.x - lastTouch.x) * sin;
                    editTouchListener.onTranslate(offsetX / maskRect.videoWidth, offsetY / maskRect.videoHeight);
                    break;
                }
                case 2: {
                    // 水平拉伸
                    if (maskType == 3 || maskType == 4) {
                        float angle = (float) (maskRect.rotation * Math.PI / 180);
                        float cos  = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        float offsetX = (current.x - lastTouch.x) * cos - (lastTouch.y - current.y) * sin;
                        // The percent unit is half the shorter video side, and the drag is doubled
                        // so the half-width, where the handle sits, grows by the drag distance.
                        // With scaleUnit 540, a 270 px mask (0.5) dragged 27 px outward becomes
                        // 0.6, floored at 0.
                        float scaleUnit = Math.min(maskRect.videoWidth / 2f, maskRect.videoHeight / 2f);
                        float widthPercent = maskRect.maskWidth / scaleUnit;
                        float heightPercent = maskRect.maskHeight / scaleUnit;
                        widthPercent = Math.max(0.f, widthPercent + (offsetX * 2) / scaleUnit);
                        editTouchListener.onScale(widthPercent, heightPercent, 0f, 1);
                    }
                    break;
                }
                case 3: {
                    // 垂直拉伸
                    if (maskType == 3 || maskType == 4) {
                        float angle = (float) (maskRect.rotation * Math.PI / 180);
                        float cos  = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        // Projects onto the mask's up axis, so dragging the top handle away from
                        // the center raises heightPercent.
                        float offsetY = (current.x - lastTouch.x) * sin + (lastTouch.y - current.y) * cos;
                        float scaleUnit = Math.min(maskRect.videoWidth / 2f, maskRect.videoHeight / 2f);
                        float widthPercent = maskRect.maskWidth / scaleUnit;
                        float heightPercent = maskRect.maskHeight / scaleUnit;
                        heightPercent = Math.max(0.f, heightPercent + (offsetY * 2) / scaleUnit);
                        editTouchListener.onScale(widthPercent, heightPercent, 0f, 2);
                    }
                    break;
                }
                case 4: {
                    // 角标拉动
                    if (maskType == 4) {
                        // 沿对角线方向（旋转角减45度）计算拖动距离
                        float angle = (float) ((maskRect.rotation - 45f) * Math.PI / 180);
                        float cos  = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        // The drag is projected onto the mask's diagonal, and finalSpan is about
                        // one icon diagonal; at density 3, a 38 px diagonal drag adds about 0.5,
                        // and the result is clamped to 0..1.
                        float offset = (current.x - lastTouch.x) * sin + (lastTouch.y - current.y) * cos;
                        float finalSpan = (density * 18f) * 1.414f;
                        float scaleRatio = Math.max(0.f, Math.min(1.f, maskRect.cornerRatio + offset / finalSpan));
                        editTouchListener.onCornerScale(scaleRatio);
                    }
                    break;
                }
                case 5: {
                    float angle = (float) (maskRect.rotation * Math.PI / 180);
                    float cos  = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    // The projection points up, so dragging the feather handle downward gives a
                    // negative offset and a larger feather.
                    float offset = (current.x - lastTouch.x) * sin + (lastTouch.y - current.y) * cos;
                    // 36 dp of drag covers the whole larger video side, the same as the 2 × 18 dp
                    // travel the update methods give the feather icon, so the icon follows the
                    // finger; the result is clamped to the range 0 up to that side.
                    float scale = offset / (36f * density);
                    float featherWidth = Math.max(maskRect.videoWidth, maskRect.videoHeight);
                    float adjustfeather = Math.max(0.f, Math.min(featherWidth, maskFeatherWidth - featherWidth * scale));
                    editTouchListener.onFeatherChange(adjustfeather);
                    break;
                }
            }
            // Advancing lastTouch makes the next step measure only new movement.
            lastTouch = current;
        } else {
            // Crossing touchSlop on either axis only arms dragging and resets lastTouch, so the
            // slop distance itself is never applied to the mask.
            if ((Math.abs(lastTouch.x - current.x) > touchSlop) || (Math.abs(lastTouch.y - current.y) > touchSlop)) {
                touchMoved = true;
                lastTouch = current;
            }
        }
    }

    /**
     * Compares the current finger pair with the previous one: the change in the pair's angle
     * becomes a rotation delta, and the change in distance becomes a ratio applied to both current
     * mask percents. The new pair then becomes the baseline for the next move.
     */
    private void handleZoomGesture(PointF current0, PointF current1) {
        // 计算两指的X，Y方向差值
        float oldOffsetX = touchPointers[0].x - touchPointers[1].x;
        // Y differences are taken the other way round so angles treat up as positive; oldAngle
        // minus currentAngle is then positive when the fingers turn clockwise on screen.
        float oldOffsetY = touchPointers[1].y - touchPointers[0].y;
        float currentOffsetX = current0.x - current1.x;
        float currentOffsetY = current1.y - current0.y;
        // 计算手指的旋转角度和缩放比例
        float oldAngle = (float) Math.toDegrees(Math.atan2(oldOffsetY, oldOffsetX));
        float currentAngle = (float) Math.toDegrees(Math.atan2(currentOffsetY, currentOffsetX));
        float ratio = 1f;
        if (maskType != 1) {
            // 类型1不随手势缩放，只旋转
            float oldSize = (float) Math.sqrt(oldOffsetX * oldOffsetX + oldOffsetY * oldOffsetY);
            float currentSize = (float) Math.sqrt(currentOffsetX * currentOffsetX + currentOffsetY * currentOffsetY);
            // Example: fingers spreading from 200 to 300 px give 1.5, so on a 1920x1080 video a
            // 540 px mask width (1.0 of half the shorter side) is reported as 1.5.
            ratio = currentSize / oldSize;
        }

        float scaleRatio = Math.min(maskRect.videoWidth / 2f, maskRect.videoHeight / 2f);
        float widthPercent = maskRect.maskWidth / scaleRatio;
        float heightPercent = maskRect.maskHeight / scaleRatio;
        // Direction 3 marks a two-finger update, alongside 1 and 2 for the single-axis drags.
        editTouchListener.onScale(widthPercent * ratio, heightPercent * ratio, oldAngle - currentAngle, 3);
        touchPointers[0] = current0;
        touchPointers[1] = current1;
    }

    /**
     * Receives edit values: translation as a fraction of video size; scale as multiples of half
     * the shorter video side, with a rotation delta in degrees and a direction code; corner ratio
     * in 0..1; and feather in units of the larger video side.
     */
    public interface OnTouchEventListener {
        void onTranslate(float x, float y);
        void onScale(float widthPercent, float heightPercent, float rotation, int direction);
        void onCornerScale(float ratio);
        void onFeatherChange(float f);
    }
}
