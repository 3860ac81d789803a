/*
 * Button that grows to 1.06 times its size while pressed and shrinks back on release, delivering
 * its click to a DividerOperationClickListener. Touch down, touch up and accessibility clicks all
 * go through setTouching, which shares the animator, the current scale and the touching flag. The
 * click is sent when an animation ends with the finger up, or at once if the press animation had
 * already finished. A cancelled gesture resets the scale and sends no click.
 */
package com.oplus.splitscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;

public class DividerOperationButton extends Button {

    public interface DividerOperationClickListener {
        void onDividerOperationClick(View v);
    }

    private DividerOperationClickListener clickListener;

    public static final Interpolator interpolator = new PathInterpolator(0.4f, 0, 0.2f, 1);

    private ValueAnimator scaleAnimator;

    private float currentScaleX = 1.0f;

    private float currentScaleY = 1.0f;

    /**
     * The holder names must match the keys read in onAnimationUpdate; setTouching reuses these
     * holders and only replaces their values.
     */
    private PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("ScaleXHolder", 1.0f, 1.06f);

    private PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("ScaleYHolder", 1.0f, 1.06f);

    private boolean touching;

    public DividerOperationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scale the button while it is pressed
        registerTouchListener();
        registerAccessibilityDelegate();
    }

    public void setDividerOperationClick(DividerOperationClickListener listener) {
        clickListener = listener;
    }

    private void registerTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTouching(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        setTouching(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture restores the size without delivering a click.
                        if (scaleAnimator != null) {
                            // Listeners are removed first because cancel ends the animation, which
                            // would otherwise run the end listener and deliver a click.
                            scaleAnimator.removeAllListeners();
                            scaleAnimator.cancel();
                        }
                        touching = false;
                        currentScaleX = 1.0f;
                        currentScaleY = 1.0f;
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Button keep its own touch handling, such as the pressed
                // state.
                return false;
            }
        });
    }

    private void registerAccessibilityDelegate() {
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (AccessibilityNodeInfo.ACTION_CLICK == action) {
                    // An accessibility click is handled as a release and then passed on to the
                    // default action.
                    setTouching(false);
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    private void setTouching(boolean touch) {
        // Release after the press animation has finished: the click is sent right away and no
        // shrink animation runs.
        if (!touch && scaleAnimator != null && !scaleAnimator.isRunning() && clickListener != null) {
            clickListener.onDividerOperationClick(DividerOperationButton.this);
            return;
        }
        // A release while an animation runs and the button is still marked touching only clears
        // the flag below; the running animation's end listener then sees touching false and sends
        // the click.
        if (!(scaleAnimator != null && scaleAnimator.isRunning()) || touch || this.touching == touch) {
            this.touching = touch;
            // The pivot is the center, so the button scales in place; integer division rounds odd
            // sizes down.
            setPivotX(getWidth() / 2);
            setPivotY(getHeight() / 2);
            if (touch) {
                scaleXHolder.setFloatValues(currentScaleX, 1.06f);
                scaleYHolder.setFloatValues(currentScaleX, 1.06f);
            } else if (scaleAnimator != null && scaleAnimator.isRunning()) {
                scaleXHolder.setFloatValues(currentScaleX, 1.06f, 1.0f);
                scaleYHolder.setFloatValues(currentScaleX, 1.06f, 1.0f);
            } else {
                scaleXHolder.setFloatValues(currentScaleX, 1.0f);
                scaleYHolder.setFloatValues(currentScaleX, 1.0f);
            }
            scaleAnimator = ValueAnimator.ofPropertyValuesHolder(scaleXHolder, scaleYHolder);
            scaleAnimator.setInterpolator(interpolator);
            scaleAnimator.setDuration(300);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentScaleX = (Float) animation.getAnimatedValue("ScaleXHolder");
                    currentScaleY = (Float) animation.getAnimatedValue("ScaleYHolder");
                    setScaleX(currentScaleX);
                    setScaleY(currentScaleY);
                }
            });
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The click comes only if the finger is up when the animation ends, so a press
                    // animation that finishes while still held sends nothing.
                    if (clickListener != null && !touching) {
                        clickListener.onDividerOperationClick(DividerOperationButton.this);
                    }
                }
            });
            scaleAnimator.start();
            return;
        }
        this.touching = touch;
    }
}
