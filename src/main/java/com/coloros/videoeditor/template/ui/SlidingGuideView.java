/*
 * Draws a looping swipe hint: a white circle whose radius is half the view width, sitting on a
 * strip that fades downward to transparent. scheduleStart sets the animating flag and posts
 * message 1. After 350 ms the handler turns that message into playAnimation, whose animator set
 * fades the view in, slides the circle up and fades it out. When the fade-out ends, it calls
 * scheduleStart again as long as the flag is still true. stop clears the flag and cancels the set,
 * which breaks the loop; onMeasure fixes the geometry that onDraw and the animator read.
 */
package com.coloros.videoeditor.template.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.videoeditor.template.R;

public class SlidingGuideView extends View {
    /**
     * Gate shared by the handler, playAnimation and the fade-out listener; only scheduleStart sets
     * it to true.
     */
    private boolean animating = false;
    /**
     * Built on the first playAnimation and restarted on later loops, so its circle range keeps the
     * sizes from that first build.
     */
    private AnimatorSet animatorSet;

    private Paint circlePaint, rectPaint;
    private LinearGradient gradient;
    private RectF rect;

    private float circleCenterY;
    private int viewWidth, viewHeight, halfWidth;
    /**
     * Gradient end colors: solid slidingColor at the top of the strip, transparent at the bottom.
     */
    private int transparentColor = getResources().getColor(R.color.transparent);
    private int slidingColor = getResources().getColor(R.color.Sliding_color);

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    public SlidingGuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starts invisible; only the fade-in animator raises alpha.
        setAlpha(0.0f);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        rectPaint = new Paint();
        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        halfWidth = viewWidth / 2;
        // Resting position with the circle touching the bottom edge, e.g. a 100x400 view gives
        // halfWidth 50 and center 350, so the circle spans y 300 to 400.
        circleCenterY = viewHeight - halfWidth;

        // The gradient runs from y = halfWidth, the circle's highest center, to the bottom, so at
        // 100x400 the strip is solid at y 50 and clear at 400.
        gradient = new LinearGradient(0, halfWidth, 0, viewHeight,
                slidingColor,
                transparentColor,
                Shader.TileMode.MIRROR);
        rectPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(halfWidth, circleCenterY, halfWidth, circlePaint);
        // The strip starts at the circle's center and reaches the bottom, so a rising circle
        // leaves a fading trail behind it.
        rect.set(0, circleCenterY, viewWidth, viewHeight);
        canvas.drawRect(rect, rectPaint);
    }

    // start the animation after a short delay
    public void scheduleStart() {
        animating = true;
        handler.removeMessages(1);
        // Removing any queued message first keeps repeated calls from stacking more than one
        // pending start.
        handler.sendEmptyMessageDelayed(1, 350L);
    }

    public void stop() {
        if (animating) {
            // Cleared before cancel because cancelling an Android animator also delivers
            // onAnimationEnd, and the fade-out listener would otherwise reschedule. If the set
            // isn't built yet, a queued message still arrives, but playAnimation returns because
            // the flag is false.
            animating = false;
            if (animatorSet != null) {
                handler.removeMessages(1);
                animatorSet.cancel();
            }
        }
    }

    public void playAnimation() {
        if (animating) {
            if (animatorSet != null) {
                animatorSet.start();
            } else {
                // All three run on one set: fade in over 0–350 ms, circle rises over 500–1200 ms,
                // fade out over 1000–1350 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
                objectAnimator.setDuration(350L);

                ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(
                        viewHeight - halfWidth, halfWidth);
                valueAnimator2.setDuration(700L);
                valueAnimator2.setStartDelay(500L);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        circleCenterY = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });

                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                objectAnimator2.setDuration(350L);
                objectAnimator2.setStartDelay(1000L);
                objectAnimator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarting through scheduleStart puts a 350 ms gap before the next loop.
                        if (animating) {
                            scheduleStart();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator, valueAnimator2, objectAnimator2);
                animatorSet.start();
            }
        }
    }
}
