/*
 * A four-state caption re-recognize button built on a ViewAnimator, whose children 0 to 3 are
 * shown by showIdleState, the recognizing state, showSuccessState and showFailureState. A click
 * moves to the recognizing child and starts its animation only if the listener allows it. Success
 * and failure cancel the animation and return to idle after a delay.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.videoeditor.main.R;

import java.util.concurrent.TimeUnit;

/**
 * 自动字幕-重新识别按钮
 */
public class AiCaptionsRecognizeBtn extends ViewAnimator implements View.OnClickListener{
    /**
     * How long a success or failure display stays before showIdleState runs: 2 seconds.
     */
    private static final long RESET_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    private Animation mRecognizingAnimation;
    private OnReRecognizeClickListener mListener;

    public AiCaptionsRecognizeBtn(@NonNull Context context) {
        this(context, null);
    }

    public AiCaptionsRecognizeBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_ai_caption_recognize_btn, this, true);

        // Only this inner view takes clicks. The button does not start recognition itself; it only
        // switches to the recognizing display.
        findViewById(R.id.ll_re_recognize).setOnClickListener(this);
        mRecognizingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_caption_style_recognizing);
        if (mRecognizingAnimation != null) {
            mRecognizingAnimation.setInterpolator(new BezierInterpolator(0.4, 0, 0.2, 1, false));
        }
    }

    public void showIdleState() {
        // Each show method returns early if its child is already displayed, so repeated calls
        // neither restart animations nor post extra resets.
        if (getDisplayedChild() == 0) return;

        setDisplayedChild(0);
        cancelRecognizingAnimation();
    }

    private void showRecognizingState() {
        if (getDisplayedChild() == 1) return;

        setDisplayedChild(1);
        startRecognizingAnimation();
    }

    public void showSuccessState() {
        if (getDisplayedChild() == 2) return;

        setDisplayedChild(2);

        // Later state changes do not cancel this reset, so two seconds later it switches to idle
        // whatever is shown then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        }, RESET_DELAY_MS);

        cancelRecognizingAnimation();
    }

    public void showFailureState() {
        if (getDisplayedChild() == 3) return;

        setDisplayedChild(3);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        }, RESET_DELAY_MS);

        cancelRecognizingAnimation();
    }

    private void startRecognizingAnimation() {
        if (mRecognizingAnimation != null) {
            // The animation is bound to the recognizing icon before it starts, so it plays on that
            // view.
            findViewById(R.id.iv_ai_caption_recognizing).setAnimation(mRecognizingAnimation);
            mRecognizingAnimation.start();
        }
    }

    private void cancelRecognizingAnimation() {
        if (mRecognizingAnimation != null) {
            mRecognizingAnimation.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing.
        if (mListener != null && mListener.canReRecognize()) {
            showRecognizingState();
        }
    }

    public void setOnReRecognizeClickListener(OnReRecognizeClickListener listener) {
        mListener = listener;
    }

    public interface OnReRecognizeClickListener {
        boolean canReRecognize();
    }
}
