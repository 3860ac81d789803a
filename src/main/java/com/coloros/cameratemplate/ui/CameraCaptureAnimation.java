/*
 * Shows a black overlay across the parent view that fades in over 50 ms on an ease-in-out curve,
 * then fades out over 10 ms and hides itself. The overlay is created on first use and reused
 * afterwards. The fade-out can be started either by the interpolator reaching its end or by the
 * fade-in's end callback, and hasFadedOut lets only the first of these start it.
 */
package com.coloros.cameratemplate.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class CameraCaptureAnimation {
    private ViewGroup parentView;
    private ImageView overlayView = null;
    private boolean hasFadedOut = false;
    private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Starts the fade-out only if the interpolator has not already started it.
            if (!hasFadedOut) {
                fadeOut();
            }
        }
    };
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
        }
    };

    public CameraCaptureAnimation(ViewGroup parentView) {
        this.parentView = parentView;
    }

    private ImageView createOverlayView() {
        ImageView view = new ImageView(parentView.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setVisibility(View.GONE);
        // A hardware layer lets the alpha animation run without redrawing the view contents on
        // each frame.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        parentView.addView(view, params);
        return view;
    }

    public void playCaptureAnimation() {
        // Cleared for each capture so every run gets its own fade-out.
        hasFadedOut = false;
        if (overlayView == null) {
            overlayView = createOverlayView();
        }
        overlayView.setImageBitmap(null);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setBackgroundColor(Color.BLACK);
        AlphaAnimation anima = new AlphaAnimation(0f, 1f);
        anima.setInterpolator(new TakePictureInterpolater());
        anima.setDuration(50);
        anima.setAnimationListener(fadeInListener);
        overlayView.clearAnimation();
        overlayView.startAnimation(anima);
    }

    private void fadeOut() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(10);
        animation.setAnimationListener(fadeOutListener);
        if (overlayView == null) {
            overlayView = createOverlayView();
        }
        overlayView.startAnimation(animation);
        hasFadedOut = true;
    }

    public class TakePictureInterpolater extends AccelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Once input reaches 1 (within 1e-6), the fade-out starts right away rather than
            // waiting for the end callback.
            if (Math.abs(input - 1) <= 1e-6 && !hasFadedOut) {
                fadeOut();
            }
            // Maps progress with cos((1+x)π)/2 + 0.5, so 0 gives 0, 0.5 gives 0.5 and 1 gives 1,
            // moving slowly at both ends.
            return (float) (Math.cos((1.0f + input) * Math.PI) / 2.0) + 0.5f;
        }

    }

}
