/*
 * Draws a circular camera shutter on top of ProgressBar: a background ring (a filled disc in
 * RECORD mode), a progress arc sweeping clockwise from the top in proportion to getProgress() over
 * getMax(), and a centred icon for the two recording states. currentRadius, the ring's outer edge,
 * is shared state. setPressed runs a press or release ValueAnimator between outerRadius and
 * pressedRadius. That animator's listener rewrites currentRadius, the shared bounds rectangle and
 * the stroke width, then invalidates so onDraw repaints with them.
 */
package com.coloros.cameratemplate.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ProgressBar;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.camera.R;

public class CameraShutterView extends ProgressBar {

    public enum Type { RECORD_PAUSE, RECORDING, PICTURE, RECORD}

    private Type type = Type.PICTURE;

    /**
     * Square drawn around the stroke's midline. It is created lazily by onDraw or the animator
     * listener and then reshaped in place on later frames.
     */
    private RectF bounds;

    private int backgroundColor;        //底色
    private int progressColor;      //进度条的画笔颜色
    private int strokeWidth;            //边框宽度
    private int radius;                 //内圆半径
    private int outerRadius;            //内圆外缘加上边框宽度和的半径
    private int pressedRadius;          //按下时的内圆半径
    private int iconSize;
    private Paint paint;
    private ValueAnimator pressAnimator = null;
    private ValueAnimator releaseAnimator = null;
    /**
     * Stroke width is derived as currentRadius minus radius, so the ring's inner edge stays fixed
     * at radius while the outer edge moves.
     */
    private float currentRadius = 0;


    private ValueAnimator.AnimatorUpdateListener updateListener = null;

    private Drawable pausedDrawable = null;
    private Drawable recordingDrawable = null;

    public CameraShutterView(Context context){
        this(context,null);
    }

    public CameraShutterView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public CameraShutterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each attribute falls back to a resource default when the XML omits it, and the finally
        // recycles the TypedArray even if a read fails.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraShutterView);
        try {
            backgroundColor = a.getColor(R.styleable.CameraShutterView_backgroundColor, context.getColor(R.color.camera_shutter_bgcolor));
            progressColor = a.getColor(R.styleable.CameraShutterView_progressColor, context.getColor(R.color.white));
            strokeWidth = (int) a.getDimension(R.styleable.CameraShutterView_strokeWidth, context.getResources().getDimension(R.dimen.camera_control_progress_stroke_width));
            radius = (int) a.getDimension(R.styleable.CameraShutterView_radius, context.getResources().getDimension(R.dimen.camera_control_progress_radius));
            iconSize = (int) a.getDimension(R.styleable.CameraShutterView_iconSize, context.getResources().getDimension(R.dimen.camera_control_progress_icon_size));
            int pressStrokeWidth = (int) a.getDimension(R.styleable.CameraShutterView_pressStrokeWidth, context.getResources().getDimension(R.dimen.camera_control_press_stroke_width));


            // Example: radius 30, strokeWidth 4 and pressStrokeWidth 10 give outerRadius 34 and
            // pressedRadius 40, so the ring is 4 wide at rest and 10 wide when fully pressed.
            outerRadius = radius + strokeWidth;
            currentRadius = outerRadius;
            pressedRadius = radius + pressStrokeWidth;

        } finally {
            a.recycle();
        }

        pausedDrawable = getContext().getResources().getDrawable(R.drawable.record_start_bg);
        recordingDrawable = getContext().getResources().getDrawable(R.drawable.record_puse_bg);

        initPaint();
        // Must come after the attribute reads, because the animator ranges take outerRadius and
        // pressedRadius as they are at this point.
        initAnimators();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);// default
        paint.setStrokeCap(Paint.Cap.ROUND);    // 线形断电圆角
    }

    private void initAnimators() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (float) animation.getAnimatedValue();
                float newStrokeWeight = currentRadius - radius;

                if (bounds == null) {
                    // The half-side is (currentRadius + radius) / 2, the stroke's midline, so a
                    // stroke of currentRadius - radius spans exactly from radius out to
                    // currentRadius; at 37 with radius 30 the half-side is 33.5 and the stroke 7.
                    bounds = new RectF(getWidth() / 2.0f - currentRadius + newStrokeWeight / 2.0f,
                            getHeight() / 2.0f - currentRadius + newStrokeWeight / 2.0f,
                            getWidth() / 2.0f + currentRadius - newStrokeWeight / 2.0f,
                            getHeight() / 2.0f + currentRadius - newStrokeWeight / 2.0f);
                } else {
                    bounds.set(getWidth() / 2.0f - currentRadius + newStrokeWeight / 2.0f,
                            getHeight() / 2.0f - currentRadius + newStrokeWeight / 2.0f,
                            getWidth() / 2.0f + currentRadius - newStrokeWeight / 2.0f,
                            getHeight() / 2.0f + currentRadius - newStrokeWeight / 2.0f);
                }

                paint.setStrokeWidth(newStrokeWeight);
                invalidate();
            }
        };

        // These fixed 100 ms full-range settings are only a starting point; setPressed replaces
        // the start value and duration before every run.
        pressAnimator = ValueAnimator.ofFloat(outerRadius, pressedRadius);
        pressAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f));
        pressAnimator.setDuration(100);
        pressAnimator.addUpdateListener(updateListener);

        releaseAnimator = ValueAnimator.ofFloat(pressedRadius, outerRadius);
        releaseAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f));
        releaseAnimator.setDuration(100);
        releaseAnimator.addUpdateListener(updateListener);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Animators stay null until the constructor reaches initAnimators, so a call before then
        // only logs and returns, leaving the pressed state unchanged.
        if (releaseAnimator == null || pressAnimator == null){
            Debugger.logVerbose("CameraShutterView", "setPressed, return because Animator is null");
            return;
        }

        // Read before super.setPressed, since afterwards isPressed() already equals pressed; a
        // repeated call with the same value starts nothing.
        boolean isPressedChanged = pressed != isPressed();

        super.setPressed(pressed);

        if (isPressedChanged) {
            // Cancelling first lets a reversal continue from wherever the other animation stopped,
            // because currentRadius keeps its last animated value.
            cancelAnimators();
            if (isPressed()) {
                // Duration scales with the distance left, keeping the speed constant: with
                // outerRadius 34 and pressedRadius 40, pressing from 37 takes (40 - 37) * 100 / 6
                // = 50 ms.
                float start = currentRadius > outerRadius ? currentRadius : outerRadius;
                pressAnimator.setFloatValues(start, pressedRadius);
                pressAnimator.setDuration((long) ((pressedRadius - start) * 100.0f / (pressedRadius - outerRadius)));
                pressAnimator.start();
            } else {
                float start = currentRadius > outerRadius ? currentRadius : outerRadius;
                releaseAnimator.setFloatValues(start, outerRadius);
                // Same scaling in reverse: releasing from 37 takes (37 - 34) * 100 / 6 = 50 ms,
                // and releasing from rest takes 0 ms.
                releaseAnimator.setDuration((long) ((start - outerRadius) * 100.0f / (pressedRadius - outerRadius)));
                releaseAnimator.start();
            }
            invalidate();
        }
    }

    private void cancelAnimators() {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Before any animation has run, this builds the rest-state square with its stroke midline
        // at radius + strokeWidth / 2.
        if (bounds == null) {
            bounds = new RectF(getWidth()/2.0f - outerRadius + strokeWidth / 2.0f,
                               getHeight()/2.0f - outerRadius + strokeWidth / 2.0f,
                               getWidth()/2.0f + outerRadius - strokeWidth / 2.0f,
                               getHeight()/2.0f + outerRadius - strokeWidth / 2.0f);
        }

        // RECORD fills the background shape. Every other type strokes only the ring.
        if (type == Type.RECORD) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setColor(backgroundColor);
        paint.setStrokeWidth(currentRadius - radius);
        canvas.drawRoundRect(bounds, outerRadius, outerRadius, paint);

        // Style is forced back to STROKE so the progress arc stays a ring even after a RECORD
        // fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(currentRadius - radius);
        // Progress maps to degrees clockwise from -90, the top. For example, progress 25 of max
        // 100 sweeps 90 degrees and ends at the right side.
        float sweep = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(bounds, -90, sweep, false, paint);

        if (type == Type.RECORD_PAUSE || type == Type.RECORDING) {
            drawIcon(canvas);
        }

        canvas.restore();
    }

    /**
     * RECORD_PAUSE stretches pausedDrawable over the inner circle's square of side 2 * radius.
     * RECORDING draws recordingDrawable as a smaller iconSize square centred horizontally.
     */
    private void drawIcon(Canvas canvas) {
        if (type == Type.RECORD_PAUSE) {
            if (pausedDrawable != null){
                int left = getWidth()/2 - radius;
                pausedDrawable.setBounds(left, left, 2*radius + left, 2*radius + left);
                pausedDrawable.draw(canvas);
            }
        } else {
            if (recordingDrawable != null){
                int left = getWidth()/2 - iconSize / 2;
                int right = left + iconSize;
                recordingDrawable.setBounds(left, left, right, right);
                recordingDrawable.draw(canvas);
            }
        }
    }

    /**
     * Neither colour setter invalidates, so a new colour appears only on the next redraw.
     */
    public void setBgColor(int color) {
        this.backgroundColor = color;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public Type getType() {
        return type;
    }

    /**
     * Ignores an unchanged type; otherwise it redraws so the fill style and icon follow the new
     * type.
     */
    public void setType(Type type) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        invalidate();
    }
}
