// Stand-in for the system window-manager shell's FlingAnimationUtils (com.android.wm.shell, not served by
// any registry): gives an animator a duration from the distance and fling velocity, and a decelerating curve.
package com.android.wm.shell.animation;

import android.animation.Animator;
import android.util.DisplayMetrics;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class FlingAnimationUtils {
    private static final float MIN_VELOCITY_DP_PER_SECOND = 250f;
    private static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private final float maxLengthSeconds;
    private final float minVelocityPxPerSecond;

    public FlingAnimationUtils(DisplayMetrics displayMetrics, float maxLengthSeconds) {
        this.maxLengthSeconds = maxLengthSeconds;
        float density = (displayMetrics != null && displayMetrics.density > 0) ? displayMetrics.density : 1f;
        this.minVelocityPxPerSecond = MIN_VELOCITY_DP_PER_SECOND * density;
    }

    /**
     * Sets the duration and interpolator of an animation from currValue to endValue that starts with
     * the given velocity (pixels per second); never longer than maxLengthSeconds.
     */
    public void apply(Animator animator, float currValue, float endValue, float velocity) {
        float diff = Math.abs(endValue - currValue);
        float speed = Math.max(minVelocityPxPerSecond, Math.abs(velocity));
        float seconds = Math.min(maxLengthSeconds, diff / speed);
        animator.setDuration((long) (seconds * 1000));
        // The curve is always the same fast-out-slow-in path, unlike the shell's class, which
        // shapes its interpolator to the start velocity.
        animator.setInterpolator(FAST_OUT_SLOW_IN);
    }
}
