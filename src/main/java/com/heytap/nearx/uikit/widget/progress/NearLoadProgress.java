/*
 * A button that keeps an install state and a progress value of its own, apart from the text it
 * shows. setState redraws and tells the listener only when the value changes. performClick
 * advances the state before the base click handling, so the state listener hears the new state
 * before any OnClickListener runs. Progress stays within 0..max, and max never drops below 1.
 */
package com.heytap.nearx.uikit.widget.progress;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that also shows a download/install progress. Its state is one of
 * {@link #DEFAULT_UNINSTALL}, {@link #DEFAULT_INSTALLING}, {@link #DEFAULT_WAITING} or
 * {@link #DEFAULT_INSTALLED}; a listener hears every change.
 */
public class NearLoadProgress extends AppCompatButton {
    public static final int DEFAULT_UNINSTALL = 0;
    public static final int DEFAULT_INSTALLING = 1;
    public static final int DEFAULT_WAITING = 2;
    public static final int DEFAULT_INSTALLED = 3;

    public interface OnStateChangeListener {
        void onStateChanged(NearLoadProgress view, int state);
    }

    private int state = DEFAULT_UNINSTALL;
    private int progress;
    private int max = 100;
    private OnStateChangeListener onStateChangeListener;

    public NearLoadProgress(Context context) {
        super(context);
    }

    public NearLoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // An equal value is ignored, so the listener never hears a repeat; any int is accepted as
        // a state.
        if (this.state != state) {
            this.state = state;
            invalidate();
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChanged(this, state);
            }
        }
    }

    /** A tap moves the state on: not installed starts installing, installing pauses, paused resumes. */
    @Override
    public boolean performClick() {
        // An installed button keeps its state, but its click still reaches the base class.
        if (state == DEFAULT_UNINSTALL) {
            setState(DEFAULT_INSTALLING);
        } else if (state == DEFAULT_INSTALLING) {
            setState(DEFAULT_WAITING);
        } else if (state == DEFAULT_WAITING) {
            setState(DEFAULT_INSTALLING);
        }
        return super.performClick();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress, clamped to 0..max. */
    public void setProgress(int progress) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Re-clamping keeps progress within the new max: progress 80 with setMax(50) becomes 50,
        // and setMax(0) sets max to 1.
        this.max = Math.max(1, max);
        setProgress(progress);
    }
}
