/*
 * Tracks one asynchronous bitmap load through a small state machine driven by start, cancel, reset
 * and the future's completion. State 0 is idle, 1 started, 2 finished with a bitmap and 3 finished
 * with null; each change happens while holding the task's monitor. Subclasses supply the submit
 * step and receive the result through onLoaded or onCancelled.
 */
package com.coloros.videoeditor.gallery.imageloader;

import android.graphics.Bitmap;

import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;

/**
 * 异步加载图片资源
 */
public abstract class BitmapTask implements FutureListener<Bitmap> {

    private int state = 0;
    private Future<Bitmap> future;
    private Bitmap bitmap;

    public BitmapTask() {
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        synchronized (this) {
            this.future = null;
            bitmap = future.get();
            // future.cancel() -> future.get() will return null
            // it will cause repeated load cancelled thumbnail
            if (future.isCancelled() && (bitmap == null)) {
                // State 1 here means start ran again after a cancel while the old future was still
                // pending, so start did not submit; the task is resubmitted instead of being
                // reported as cancelled.
                if (state == 1) {
                    this.future = submit(this);
                } else {
                    onCancelled();
                }
            } else {
                state = (bitmap == null) ? 3 : 2;
                onLoaded(bitmap);
            }
        }
    }

    @SuppressWarnings("hiding")
    protected abstract Future<Bitmap> submit(FutureListener<Bitmap> listener);

    protected abstract void onLoaded(Bitmap bitmap);

    protected abstract void onCancelled();

    public synchronized void start() {
        if (state == 0) {
            state = 1;
            if (future == null) {
                future = submit(this);
            }
        }
    }

    public synchronized boolean isLoaded() {
        return state == 2;
    }

    public synchronized void reset() {
        // Only a loaded task goes back to idle, so it can be started again; a task that finished
        // with null keeps state 3.
        if (isLoaded()) {
            state = 0;
        }
    }

    public synchronized void cancel() {
        if (state == 1) {
            state = 0;
            if (future != null) {
                future.cancel();
            }
        }
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "BitmapTask{"
                + "mState = "
                + state
                + ", mBitmap = "
                + bitmap
                + "}";
    }
}
