package com.coloros.videoeditor.editor.ui;

import android.view.View;

/**
 * Polls every 40 ms after a touch ends and reports the settled position once the scroller has
 * stayed finished long enough.
 */
class VideoFrameView$2$1 implements Runnable {
    final VideoFrameView$2 touchListener;
    final View target;

    VideoFrameView$2$1(final VideoFrameView$2 touchListener, final View target) {
        this.touchListener = touchListener;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.touchListener.frameView.isSequenceScrollerFinished()) {
            // Any unfinished check resets the count. Firing needs 22 consecutive finished checks,
            // about 840 ms after the first.
            if (touchListener.idleTicks > 20) {
                final long n = touchListener.frameView
                        .lengthToTimePosition(this.touchListener.frameView.thumbnailSequenceView.getScrollX());
                if (this.touchListener.frameView.scrollChangeListener != null) {
                    this.touchListener.frameView.scrollChangeListener.onScrollSettled(n);
                }
            } else {
                touchListener.idleTicks++;
                this.target.postDelayed(this, 40L);
            }
        } else {
            touchListener.idleTicks = 0;
            this.target.postDelayed(this, 40L);
        }
    }
}
