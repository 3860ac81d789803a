/*
 * Paints a pill-shaped background behind the layout's children: a rectangle closed by a half
 * circle on the trailing side, filled through a bitmap shader. When a source drawable is set, the
 * shader image is that drawable with a tip background drawn over it, blurred, shrunk, then
 * stretched to cover the view and center-cropped. Without one, the tip background alone is used at
 * its intrinsic size. draw rebuilds the path on every pass, while the blurred bitmap is built once
 * and reused.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;

public class BlurFrameLayout extends FrameLayout {
    /**
     * Width limit in pixels for the shrunk blur, equal to 33.33 dp; for example, density 3 gives
     * 99. It is read once, at class load, from the app context.
     */
    private static final int maxBitmapWidth = (int) (33.33 * getDensity(AppUtil.getInstance()
            .getAppGlobal().getAppContext()));
    private final float blurScale = 0.4f;
    private Drawable drawable;
    private Bitmap blurredBitmap;
    private Paint paint;
    private Path clipPath;

    public BlurFrameLayout(Context context) {
        super(context);
    }

    public BlurFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the skip-draw flag so that the overridden draw runs, instead of the parent only
        // dispatching to the children.
        setWillNotDraw(false);
    }

    public BlurFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlurFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    void updateBlurShader() {
        if (paint == null) {
            paint = new Paint();
        }
        if (clipPath == null) {
            clipPath = new Path();
        }
        // The path is rebuilt on each call so it follows the current size and layout direction.
        // For a 300x100 view in LTR, this gives a rectangle from 0 to 250 plus a half circle in
        // the oval 200..300, swept clockwise from the top. RTL mirrors this: the rectangle runs
        // from 50 to 300 and the arc sits in 0..100, swept the other way.
        clipPath.reset();
        if (ScreenUtils.isLayoutRtl(getContext())) {
            clipPath.addRect(getHeight() >> 1, 0, getWidth(), getHeight(), Path.Direction.CCW);
            clipPath.addArc(0.0f, 0.0f, getHeight(), getHeight(), -90, -180);
        } else {
            clipPath.addRect(0, 0, getWidth() - (getHeight() >> 1), getHeight(), Path.Direction.CCW);
            clipPath.addArc(getWidth() - getHeight(), 0, getWidth(), getHeight(), -90, 180);
        }
        // Once built, the blurred image is reused for every later draw.
        if (blurredBitmap != null) {
            return;
        }
        if (drawable != null) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // The tip background is painted over the source image before blurring.
            Drawable drawable = getResources().getDrawable(R.drawable
                            .music_recommend_tip_background,
                    AppUtil.getInstance().getAppGlobal().getAppContext().getTheme());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            Bitmap bluredBitmap = BitmapUtils.blurBitmap(getContext(), bitmap, 25f);
            // blurredBitmap stays null, so the next draw tries again.
            if (bluredBitmap == null) {
                // 取消本次模糊
                return;
            }
            int scaledWidth = width;
            int scaledHeight = height;
            // Runs at least once. For example, a 1080-wide image with a 99 px limit goes 1080,
            // 432, 173, 69.
            do {
                scaledWidth = Math.round(scaledWidth * blurScale);
                scaledHeight = Math.round(scaledHeight * blurScale);
            } while (scaledWidth > maxBitmapWidth);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bluredBitmap, scaledWidth, scaledHeight,
                    false);
            // 1. 按横向，拉伸至填满，垂直裁剪出指定尺寸
            if (getWidth() * scaledHeight / scaledWidth - getHeight() > 0) {
                // Here the width-fitted height exceeds the view. For example, 69x39 in a 300x100
                // view fits to 300x169, and 34 px are cropped off the top so the middle band
                // remains.
                Bitmap filledBitmap = Bitmap.createScaledBitmap(scaledBitmap, getWidth(), getWidth() *
                        scaledHeight / scaledWidth, false);
                blurredBitmap = Bitmap.createBitmap(filledBitmap, 0, ((getWidth() * scaledHeight /
                                scaledWidth - getHeight()) >> 1),
                        getWidth(), getHeight());
            } else {
                // 2. 按纵向，拉伸至填满，横向裁剪出指定尺寸
                Bitmap filledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
                        getHeight() * scaledWidth / scaledHeight, getHeight(), false);
                // Otherwise the height is fitted and the excess width is split evenly, so the crop
                // is horizontally centered.
                blurredBitmap = Bitmap.createBitmap(filledBitmap, ((getHeight() * scaledWidth /
                        scaledHeight - getWidth()) >> 1), 0, getWidth(), getHeight());
            }
            paint.reset();
            paint.setAntiAlias(true);
            // CLAMP repeats the edge pixels wherever the path reaches past the bitmap.
            paint.setShader(new BitmapShader(blurredBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP));
        } else {
            // show default background
            Drawable drawable = getResources().getDrawable(R.drawable
                            .music_recommend_tip_background,
                    AppUtil.getInstance().getAppGlobal().getAppContext().getTheme());
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // This default shader is rebuilt on every draw, since nothing caches it.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode
                    .CLAMP));
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Triggers a redraw. The shader is built from the new drawable only while no blurred
        // bitmap exists yet.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is filled before super.draw, so the children paint over it.
        updateBlurShader();
        canvas.drawPath(clipPath, paint);
        super.draw(canvas);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
