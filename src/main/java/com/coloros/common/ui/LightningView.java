/*
 * Draws a bitmap scaled to the view's width and multiplies a diagonal linear gradient over it in
 * an offscreen layer, giving a highlight that sweeps across the image. The shader is created once,
 * on the first size change with nonzero width, and a repeating 1.3-second ValueAnimator moves it
 * by rewriting its local matrix and invalidating each frame. The animator starts through
 * startAnimation, a visible setVisibility, or the first global layout when auto-run is on; the
 * running flag makes start and stop act only on a change of state.
 */
package com.coloros.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.coloros.common.R;

/**
 * Bulding 创建加载中的动篇
 */

public class LightningView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private Matrix scaleMatrix;
    private ValueAnimator animator;
    private Shader shader;
    private Matrix shaderMatrix;
    private Drawable drawable;
    private Rect bounds;
    private PorterDuffXfermode xfermode;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float translateX = 0;
    private float translateY = 0;
    /**
     * True between a start and the matching stop; guards against restarting a running animator or
     * cancelling an idle one.
     */
    private boolean running = false;
    private boolean autoRun = false;
    /**
     * 设置渐变色
     */
    private int[] gradientColors = new int[]{
            0x40FFFFFF, 0x40FFFFFF, 0xFFFFFFFF, 0x40FFFFFF, 0x40FFFFFF
    };

    private float[] gradientPositions = new float[]{
            0, 0.4f, 0.5f, 0.6f, 1
    };

    public LightningView(Context context) {
        super(context);
        initView();
    }

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LightningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        drawable = getContext().getDrawable(R.drawable.lignt_icon);
        // Both the drawable and this bitmap come from the same resource; onDraw paints only the
        // bitmap, while the drawable receives bounds in onSizeChanged and so must be non-null by
        // then.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lignt_icon);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        bounds = new Rect();
        paint = new Paint();
        initAnimator();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * 设置是否自动执行动效
     */
    public void setAutoRun(boolean autoRun) {
        // Enabling auto-run cancels any running animation and builds a fresh animator that starts
        // on the next global layout; disabling only clears the flag.
        this.autoRun = autoRun;
        if (autoRun) {
            stopAnimation();
            initAnimator();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before the first layout getWidth and getHeight are still 0; onSizeChanged later sets the
        // real bounds.
        bounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is built only once, so later size changes keep the first gradient geometry
        // and the first viewWidth and viewHeight used by the animator. For a 200 by 100 view the
        // gradient runs from (0, 0) to (100, 100).
        if (shader == null) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (viewWidth > 0) {
                //渐变色从左上角，移动到右下角
                shader = new LinearGradient(0, 0, viewWidth / 2,
                        viewHeight, gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);
                shaderMatrix = new Matrix();
                shaderMatrix.setTranslate(0, viewHeight);
                shader.setLocalMatrix(shaderMatrix);
                bounds.set(0, 0, w, h);
                drawable.setBounds(bounds);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shaderMatrix != null) {
            //新建一个图层
            int savedCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                    null, Canvas.ALL_SAVE_FLAG);
            //目标图，先将图片画出来
            if (bitmap != null) {
                if (scaleMatrix == null) {
                    scaleMatrix = new Matrix();
                }
                // The same factor scales both axes, keeping the bitmap's aspect ratio: a
                // 50-pixel-wide bitmap in a 200-pixel view is drawn four times larger, so its
                // height is not fitted to the view.
                scaleMatrix.setScale(getWidth() * 1.0f / bitmap.getWidth(), getWidth() * 1.0f / bitmap.getWidth());
                canvas.drawBitmap(bitmap, scaleMatrix, paint);
            }

            //设置混合模式
            paint.setXfermode(xfermode);
            paint.setShader(shader);
            //源图，再画上一层渐变
            canvas.drawRect(bounds, paint);

            //清楚混合模式
            paint.setXfermode(null);
            //还原画布
            canvas.restoreToCount(savedCount);
        }
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                // For a 200 by 100 view the shader moves from (-140, 0) at value 0 to (120, 100)
                // at value 1, then restarts.
                translateX = viewWidth * 1.3f * value - viewWidth * 0.7f;
                translateY = viewHeight * value;
                if (shaderMatrix != null) {
                    shaderMatrix.setTranslate(translateX, translateY);
                }
                if (shader != null) {
                    shader.setLocalMatrix(shaderMatrix);
                }
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (autoRun) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the animator is started only once, on
                    // the first layout pass after it was added.
                    LightningView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    running = true;
                    if (animator != null) {
                        animator.start();
                    }
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    public void stopAnimation() {
        if (running && animator != null) {
            running = false;
            animator.cancel();
            invalidate();
        }
    }

    public void startAnimation() {
        if (!running && animator != null) {
            running = true;
            animator.start();
        }
    }
}
