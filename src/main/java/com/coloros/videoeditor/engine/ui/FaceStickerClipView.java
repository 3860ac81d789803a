/*
 * Draws a face-sticker clip tile as a solid background with a small sticker icon in its top-left
 * corner. The icon is loaded asynchronously from a URL string held in the clip's relative data.
 * Because the loader callback can run on another thread, access to the bitmap is synchronized on
 * this object. After the first successful load the clip is invalidated so the next drawClip()
 * paints the icon. Until then, each draw or text request starts another load.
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

public class FaceStickerClipView implements IClipViewDraw {
    /**
     * Pixel sizes are computed once, when the class loads, from the application context's density.
     */
    private static final int iconSize = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 20.0F);
    private static final int topPadding = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 5.0F);
    private static final int leftPadding = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 4.0F);
    private Bitmap bitmap;
    private Paint paint;
    private int backgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getColor(R.color.face_sticker_item_background_normal);

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        canvas.drawColor(backgroundColor);

        synchronized (this) {
            if (bitmap != null) {
                // The icon is drawn 4 dp from the left and 5 dp from the top of the clip.
                canvas.drawBitmap(bitmap, leftPadding, topPadding, paint);
            } else {
                // Each draw without an icon starts a new request, so several loads can be in
                // flight. The null check in the callback keeps only the first result.
                loadBitmap(wrapper);
            }
        }
    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String text, long clipDuration, long startTime) {
        synchronized (this) {
            if (bitmap != null) {
                // Once the icon exists, a text request only triggers a redraw.
                wrapper.invalidateClip();
                return;
            }
        }
        loadBitmap(wrapper);
    }

    private void loadBitmap(ClipViewWrapper wrapper) {
        // The extra data must be a String URL. A null or empty URL starts no load, so only the
        // background is drawn.
        String url = (String) wrapper.getRelativeData().getExtraData();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadWithListener(AppUtil.getInstance().getAppGlobal().getAppContext(), url,
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            synchronized (FaceStickerClipView.this) {
                                // A bitmap set by an earlier callback wins, and later results are
                                // dropped.
                                if (bitmap != null) {
                                    return;
                                }
                                if (resource instanceof BitmapDrawable) {
                                    bitmap = ((BitmapDrawable) resource).getBitmap();
                                    // The decoded bitmap is replaced by a copy sized to the 20 dp
                                    // icon before any draw can see it.
                                    bitmap = BitmapUtils.resizeAndCropCenter(bitmap, iconSize, false);
                                    wrapper.invalidateClip();
                                } else {
                                    Debugger.logError("FaceStickerClipView", "error image type");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void reset() {

    }
}
