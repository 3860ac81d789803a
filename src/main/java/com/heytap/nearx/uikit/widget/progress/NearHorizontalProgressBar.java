/*
 * A determinate horizontal ProgressBar that exposes its secondary progress as the buffer level and
 * records whether a touch is in progress. onTouchEvent sets the touch flag and isTracking reads
 * it. The buffer calls go straight to the platform's secondary progress.
 */
package com.heytap.nearx.uikit.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a buffered (secondary) progress; it tells whether the user is
 * touching it.
 */
public class NearHorizontalProgressBar extends ProgressBar {
    private boolean tracking;

    public NearHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public NearHorizontalProgressBar(Context context, AttributeSet attrs) {
        // Uses the platform's horizontal progress style as the default, so a bar made in code
        // draws as a bar rather than a spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public NearHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
    }

    /** Sets how far the content is buffered, on the same scale as the progress. */
    public void setBufferProgress(int bufferProgress) {
        setSecondaryProgress(bufferProgress);
    }

    public int getBufferProgress() {
        return getSecondaryProgress();
    }

    /** Whether the user's finger is on the bar. */
    public boolean isTracking() {
        return tracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        // Returning true on ACTION_DOWN claims the gesture, so the platform sends the later MOVE
        // and UP events here; after UP or CANCEL only the base class's answer counts.
        return super.onTouchEvent(event) || tracking;
    }
}
