/*
 * Each request runs as one task on a single handler, read once so that a later setExtractHandler
 * cannot split the request. The task tries the TextureView first, then the Surface through
 * PixelCopy. It passes the bitmap to scaleAndDeliver, which scales on the pool only when a
 * different size was asked for. Every callback, including failures, runs on that handler's thread.
 */
package com.heytap.heymedia.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.heytap.heymedia.player.log.Logger;

import java.util.concurrent.ExecutorService;

/**
 * Copies the frame on show from the player's current view: a TextureView's bitmap, or the pixels
 * of a Surface (PixelCopy). The copy is taken on the extract handler's thread, scaled on the
 * worker pool, and the callback runs on the extract handler's thread.
 */
public class FrameCopyingImpl implements FrameCopying {
    private static final String TAG = "FrameCopying";

    /**
     * Reads the player's current view at the moment of copying.
     */
    public interface ViewHolder {
        TextureView getTextureView();

        SurfaceHolder getSurfaceHolder();

        Surface getSurface();
    }

    private final ExecutorService pool;
    private final ViewHolder viewHolder;
    /**
     * volatile so that a handler set from one thread is seen by copyFrame on another.
     */
    private volatile Handler extractHandler;

    public FrameCopyingImpl(ExecutorService pool, Handler extractHandler, ViewHolder viewHolder) {
        this.pool = pool;
        this.extractHandler = extractHandler;
        this.viewHolder = viewHolder;
    }

    public void setExtractHandler(Handler handler) {
        this.extractHandler = handler;
    }

    @Override
    public void copyFrame(Callback callback) {
        copyFrame(0, 0, callback);
    }

    @Override
    public void copyFrame(final int width, final int height, final Callback callback) {
        if (callback == null) {
            return;
        }
        // Without an extract handler the copy runs on the main thread.
        Handler handler = extractHandler != null ? extractHandler : new Handler(Looper.getMainLooper());
        handler.post(() -> {
            TextureView textureView = viewHolder.getTextureView();
            if (textureView != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = textureView.getBitmap();
                } catch (Exception e) {
                    Logger.e(TAG, "copy frame from TextureView error: ", e);
                }
                scaleAndDeliver(handler, bitmap, width, height, callback);
                return;
            }
            Surface surface = viewHolder.getSurface();
            SurfaceHolder surfaceHolder = viewHolder.getSurfaceHolder();
            Rect frame = surfaceHolder != null ? surfaceHolder.getSurfaceFrame() : null;
            // PixelCopy needs API 24 (N) and a valid Surface. With no surface frame, the bitmap
            // size must come from the request, so both sides must be positive.
            if (surface == null || !surface.isValid() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    || (frame == null && (width <= 0 || height <= 0))) {
                callback.onFrameCopied(null);
                return;
            }
            // The surface frame takes precedence over the request: a 1920x1080 frame with a
            // 320x180 request is copied at 1920x1080 and then scaled down.
            int w = frame != null && frame.width() > 0 ? frame.width() : width;
            int h = frame != null && frame.height() > 0 ? frame.height() : height;
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            try {
                // The listener is posted to the same handler, so the result and any callback come
                // back on that thread.
                PixelCopy.request(surface, bitmap, result -> {
                    if (result == PixelCopy.SUCCESS) {
                        scaleAndDeliver(handler, bitmap, width, height, callback);
                    } else {
                        Logger.w(TAG, "copy frame from Surface failed: " + result);
                        callback.onFrameCopied(null);
                    }
                }, handler);
            } catch (Exception e) {
                Logger.e(TAG, "copy frame from Surface error: ", e);
                callback.onFrameCopied(null);
            }
        });
    }

    /**
     * A size of 0 keeps the frame's own size.
     */
    private void scaleAndDeliver(Handler handler, Bitmap bitmap, int width, int height, Callback callback) {
        // Scaling needs both sides positive and a different size. A 320x0 request, or a bitmap
        // already 320x180 for a 320x180 request, is delivered as it is.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            callback.onFrameCopied(bitmap);
            return;
        }
        pool.execute(() -> {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // The scaled bitmap is posted back so callbacks stay on the handler's thread rather
            // than the pool's.
            handler.post(() -> callback.onFrameCopied(scaled));
        });
    }
}
