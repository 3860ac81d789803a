/*
 * Renders a sticker clip on the timeline by filling it with a fixed background colour and drawing
 * a small square thumbnail at a fixed margin. The image path comes from the clip model's tag and
 * is loaded asynchronously through ImageLoader. The result is cropped to imageSize, stored in
 * bitmap and followed by wrapper.invalidateClip, so the next drawClip paints it. Both the draw
 * path and the load callback read and write bitmap only while holding this instance's monitor.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

/**
 * sticker clip view.
 */
public class StickerClipView implements IClipViewDraw {
    /**
     * These static sizes are computed from the application context when the class is first loaded,
     * so AppUtil's global context must already be set by then.
     */
    private static final int imageSize = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 20);
    private static final int topMargin = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 5);
    private static final int leftMargin = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 4);
    private Paint paint;
    private int backgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext().getColor(R.color.sticker_item_background_normal);
    private Bitmap bitmap;

    public StickerClipView() {
    }

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        canvas.drawColor(backgroundColor);
        //draw bitmap
        synchronized (this) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, leftMargin, topMargin, paint);
            } else {
                loadImage(wrapper);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String text, long startTime, long endTime) {
        // Once the thumbnail is cached, only a redraw is requested; otherwise a load is started
        // outside the lock.
        synchronized (this) {
            if (bitmap != null) {
                wrapper.invalidateClip();
                return;
            }
        }
        loadImage(wrapper);
    }

    private void loadImage(final ClipViewWrapper wrapper) {
        ClipModel data = wrapper.getRelativeData();
        // The tag must be a String, or the cast throws ClassCastException; a null or empty path
        // skips loading, and the clip shows only its background.
        String path = (String) data.getTag();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String realPath;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            realPath = path;
        } else {
            realPath = "file:///android_asset/" + path;
        }

        ImageLoader.getInstance().loadWithListener(AppUtil.getInstance().getAppGlobal().getAppContext(), realPath, new ImageLoader.OnBitmapDownloadListener() {
            @Override
            public void onResourceReady(Drawable resource) {
                synchronized (StickerClipView.this) {
                    // The first result wins, which ignores duplicate loads started by repeated
                    // draws.
                    if (bitmap != null) {
                        return;
                    }
                    if (resource instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                        bitmap = BitmapUtils.resizeAndCropCenter(bitmap, imageSize, false);
                        wrapper.invalidateClip();
                    } else {
                        // A non-bitmap result leaves bitmap null, so a later draw or drawClipText
                        // call starts another load.
                        Debugger.logError("StickerClipView", "error image type");
                    }
                }
            }
        });
    }
}
