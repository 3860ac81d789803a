/*
 * An image view that the user drags with one finger and scales and rotates with two. Touch
 * handling keeps its own translation, scale and rotation fields and pushes them to the View
 * properties of the same kind. moveType holds the current mode: ACTION_DOWN starts panning from
 * the stored raw point, and ACTION_POINTER_DOWN starts a pinch from the stored finger distance and
 * angle. ACTION_MOVE then applies the change since those starting values. An optional listener is
 * told of finger down, drag moves and finger up.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomAndMoveImageView extends AppCompatImageView {

    /**
     * 初始化时为1.0(正常尺寸),放大时>1.0,需要缩小时<1.0。
     */
    private float viewScale = 1.0f;

    /**
     * 初始化时为0.0,按顺时针方向旋转比如45度时为45.0。
     */
    private float viewRotation;

    /**
     * 水平方向上的位移为正数,表示从左向右的位移,反之。
     */
    private float viewTranslationX;

    /**
     * 垂直方向上的位移为负数,表示由下而上的位移,反之。
     */
    private float viewTranslationY;

    /**
     * 0表示静止的状态。
     * 1表示单指操作默认为平移。
     * 2表示多指操作,默认为旋转和缩放。
     */
    private int moveType;

    /**
     * Last screen-relative finger position. Raw coordinates are used because the view's own
     * translation shifts its local coordinates, which would skew the deltas.
     */
    private float lastRawX;

    private float lastRawY;

    /**
     * Finger distance and angle captured on ACTION_POINTER_DOWN; each pinch move is measured
     * against these values.
     */
    private float initialDistance;

    private float initialAngle;

    private OnTouchDownAndUpListener touchListener;

    /**
     * Set once a drag or pinch has happened. On ACTION_UP it makes onTouchEvent return before
     * super, so the finished gesture is not handled as a click.
     */
    private boolean gestureActive;

    /**
     * Stays true once a single-finger move has changed position, so later moves with zero delta do
     * not clear gestureActive.
     */
    private boolean dragging;

    public ZoomAndMoveImageView(Context context) {
        super(context, null);
        setClickable(true);
    }

    public ZoomAndMoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public ZoomAndMoveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setters only store values; the view's properties pick them up only when a later gesture
     * calls setTranslation, setScale or setRotation.
     */
    public void setViewRotation(float viewRotation) {
        this.viewRotation = viewRotation;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public void setViewTranslationX(float x) {
        this.viewTranslationX = x;
    }

    public void setViewTranslationY(float y) {
        this.viewTranslationY = y;
    }

    public float getViewRotation() {
        return viewRotation;
    }

    public float getViewScale() {
        return viewScale;
    }

    public float getViewTranslationX() {
        return viewTranslationX;
    }

    public float getViewTranslationY() {
        return viewTranslationY;
    }

    public int getMoveType() {
        return moveType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on every event so that a scrolling parent does not take over the drag or pinch.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getPointerCount() > 2) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Lifting one of two fingers ends the pinch. Moves of the remaining finger then do
            // nothing until a new ACTION_DOWN sets panning again.
            case MotionEvent.ACTION_POINTER_UP:
                moveType = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                moveType = 0;
                if (gestureActive) {
                    dragging = false;
                    gestureActive = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                moveType = 1;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = true;
                moveType = 2;
                initialDistance = pointerDistance(event);
                initialAngle = pointerAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveType == 1) {
                    // A move with no position change before any drag leaves the touch a plain tap.
                    // Once the finger has moved, onDragStart is called on this move and on every
                    // later move of the drag.
                    if (event.getRawX() - lastRawX==0 && event.getRawY() - lastRawY==0 && !dragging) {
                        gestureActive = false;
                    } else {
                        gestureActive = true;
                        dragging = true;
                        if (touchListener != null) {
                            touchListener.onDragStart();
                        }
                    }
                    // Deltas add onto the stored translation: starting from 0, a finger moving
                    // from rawX 100 to 130 gives translationX 30.
                    viewTranslationX += event.getRawX() - lastRawX;
                    viewTranslationY += event.getRawY() - lastRawY;
                    setTranslationX(viewTranslationX);
                    setTranslationY(viewTranslationY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (moveType == 2) {
                    float distance = pointerDistance(event);
                    // Scale is multiplied by the ratio of the current finger distance to the
                    // starting one: from 1.0, fingers 100px apart spreading to 150px give 1.5.
                    viewScale *= distance / initialDistance;
                    setScaleX(viewScale);
                    setScaleY(viewScale);
                    float angle = pointerAngle(event);
                    viewRotation += angle - initialAngle;
                    // Keeps rotation within about -360..360 with one wrap step; for example, 370
                    // becomes 10.
                    if (viewRotation > 360) {
                        viewRotation -= 360f;
                    }
                    if (viewRotation < -360) {
                        viewRotation += 360f;
                    }
                    setRotation(viewRotation);
                }
                break;
            default:
        }
        return super.onTouchEvent(event);
    }

    /**
     * 计算双指距离。
     *
     * @param event 触摸事件
     * @return 距离值
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * 计算夹角。
     *
     * @param event 触摸事件
     * @return 夹角值
     */
    private float pointerAngle(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), x));
    }

    /**
     * 设置手指按下抬起时的监听器。
     * @param listener 监听器对象
     */
    public void setOnTouchDownAndUpListener(final OnTouchDownAndUpListener listener) {
        touchListener = listener;
    }

    /**
     * OnTouchDownAndUp
     * @description: 按下抬起事件监听接口
     */
    public interface OnTouchDownAndUpListener {
        void onTouchDown();
        void onDragStart();
        void onTouchUp();
    }
}
