/*
 * Gives an ImageView spring-driven touch feedback: a touch down shrinks it towards 90% scale and
 * 60% alpha, and lifting or cancelling springs it back to full size and opacity. Each direction
 * has its own lazily created spring. Each spring's value runs from 0 to 1 and is mapped linearly
 * onto scale and alpha, and the view's normal touch handling still runs afterwards.
 */
package com.coloros.cameratemplate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class FeedbackButton extends ImageView {

    private Spring pressSpring = null;
    private Spring releaseSpring = null;

    public FeedbackButton(Context context) {
        super(context);
    }

    public FeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void createPressSpring(){
        // Each spring comes from its own new SpringSystem, made only on first use and reused on
        // later touches.
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(5, 10);
        pressSpring = SpringSystem.create().createSpring().setSpringConfig(config);
    }

    public void animatePress(){

        // A disabled view gets no animation, though onTouchEvent still passes the event on.
        if (!isEnabled()){
            return;
        }

        if (pressSpring == null){
            createPressSpring();
        }

        // Clearing listeners first stops repeated presses from stacking updates, and the value
        // restarts at 0 each time. A spring value of 0.5 maps to scale 0.95 and alpha 0.8.
        pressSpring.removeAllListeners().addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                double mappedValue = spring.getCurrentValue();

                float scale = (float) SpringUtil.mapValueFromRangeToRange(mappedValue, 0, 1, 1, 0.9f);
                float alpha = (float) SpringUtil.mapValueFromRangeToRange(mappedValue, 0, 1, 1, 0.6f);

                setScaleX(scale);
                setScaleY(scale);
                setAlpha(alpha);
            }
        }).setCurrentValue(0).setEndValue(1);
    }


    private void createReleaseSpring() {
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(5, 10);
        releaseSpring = SpringSystem.create().createSpring().setSpringConfig(config);
    }

    public void animateRelease() {
        if (!isEnabled()){
            return;
        }

        if (releaseSpring == null){
            createReleaseSpring();
        }

        // Release always starts from scale 0.9 and alpha 0.6, whatever point the press spring had
        // reached, and moves both towards 1.
        releaseSpring.removeAllListeners().addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double mappedValue = spring.getCurrentValue();
                float scale = (float) SpringUtil.mapValueFromRangeToRange(mappedValue,0,1,0.9f,1);
                float alpha = (float) SpringUtil.mapValueFromRangeToRange(mappedValue,0,1,0.6f,1);

                setScaleX(scale);
                setScaleY(scale);
                setAlpha(alpha);
            }
        }).setCurrentValue(0).setEndValue(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            animatePress();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            animateRelease();
        }
        // Returning the superclass result leaves click and press handling to ImageView.
        return super.onTouchEvent(event);
    }
}
