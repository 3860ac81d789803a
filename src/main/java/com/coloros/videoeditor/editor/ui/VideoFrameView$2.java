package com.coloros.videoeditor.editor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports touch down and up to the frame view's listener, then starts the settle poll after each
 * up.
 */
class VideoFrameView$2 implements View.OnTouchListener {
    int idleTicks;
    final VideoFrameView frameView;

    VideoFrameView$2(final VideoFrameView frameView) {
        this.frameView = frameView;
        this.idleTicks = 0;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        handleAction:
        {
            // Only ACTION_DOWN (0) and ACTION_UP (1) are handled; every other action passes
            // through untouched.
            if (action != 0) {
                if (action != 1) {
                    break handleAction;
                }
            } else {
                if (this.frameView.scrollChangeListener != null) {
                    this.frameView.scrollChangeListener.onTouchDown();
                }
                this.frameView.touchDownScrollX = this.frameView.thumbnailSequenceView.getScrollX();
                break handleAction;
            }
            // backLeft is true when the strip ended further left than where the touch started.
            final boolean b = this.frameView.thumbnailSequenceView.getScrollX() < this.frameView.touchDownScrollX;
            if (this.frameView.scrollChangeListener != null) {
                long lengthToTimePosition = this.frameView.lengthToTimePosition(this.frameView.thumbnailSequenceView.getScrollX());
                if (lengthToTimePosition > this.frameView.duration) {
                    lengthToTimePosition = this.frameView.duration - 10L;
                }
                this.frameView.scrollChangeListener.onTouchUp(lengthToTimePosition, b);
            }
            this.idleTicks = 0;
            view.post(new VideoFrameView$2$1(this, view));
        }
        // Returning false leaves the event to the strip, so its own scrolling still happens.
        return false;
    }
}
