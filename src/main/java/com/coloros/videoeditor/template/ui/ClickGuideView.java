/*
 * Draws a white filled circle at the view's center. Once startPulse runs, the circle grows each
 * second from zero to half the view width and fades as it grows, repeating until stopPulse hides
 * the view and cancels the animation. maxRadius is set only in onMeasure, so startPulse has to run
 * after the view has been measured.
 */
package com.coloros.videoeditor.template.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ClickGuideView extends View {
    private int viewWidth;
    private int viewHeight;
    private float radius = 0f;
    private Paint paint;
    private float maxRadius = 0f;
    private ValueAnimator animator;

    public ClickGuideView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Integer division: a view 33 px wide gives maxRadius 16.
        maxRadius = viewWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    public void startPulse() {
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(1000);  //设置动画时长
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                radius = (float) animator.getAnimatedValue();  //获取当前属性值
                // Opacity falls linearly with size: at half of maxRadius alpha is 0.5, and at full
                // size it is 0.
                float alpha = 1 - radius / maxRadius;
                setAlpha(alpha);
                invalidate();
            }
        });
        animator.start();  //启动属性动画
    }

    public void stopPulse() {
        setVisibility(INVISIBLE);
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

}
