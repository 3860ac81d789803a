/*
 * Plays a short shrink animation as a focus indicator. show makes the view visible and scales it
 * to 0.55 over 160 ms, and the end action then hides it 200 ms later. The state field tracks
 * whether an indicator cycle is running, and resetIndicator returns the view to hidden, idle and
 * full scale.
 */
package com.coloros.cameratemplate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view showing a focus indicator.
 */
public class FocusIndicatorRotateLayout extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;

    private Runnable disappearRunnable = new Disappear();
    private Runnable endRunnable = new EndAction();
    private int state;

    private boolean disabled = false;

    public FocusIndicatorRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (disabled) {
            return;
        }
        resetIndicator();
        if (state != STATE_IDLE) {
            return;
        }
        setVisibility(VISIBLE);
        animate().cancel();
        animate().withLayer().setDuration(160L).scaleX(0.55f).scaleY(0.55f).withEndAction(endRunnable);
        state = STATE_FOCUSING;
    }

    /**
     * Cancels any running scale and drops a pending hide, then hides at once and restores scale
     * 1.0, so the next show starts from full size.
     */
    public void resetIndicator() {
        animate().cancel();
        removeCallbacks(disappearRunnable);
        disappearRunnable.run();
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    private class EndAction implements Runnable {
        @Override
        public void run() {
            postDelayed(disappearRunnable, 200L);
        }
    }

    private class Disappear implements Runnable {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
            state = STATE_IDLE;
        }
    }
}
