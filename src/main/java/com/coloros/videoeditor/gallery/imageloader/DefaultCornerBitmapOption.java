/*
 * Produces a copy of a bitmap with rounded corners, using the app's default corner radius on all
 * four corners. The rounded shape is drawn as a mask and the source is painted into it with
 * SRC_IN, so pixels outside the corners stay transparent.
 */
package com.coloros.videoeditor.gallery.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;

/**
 * 默认缩略图处理
 */
public class DefaultCornerBitmapOption implements IBitmapTransformOption {
    private static final String TAG = "DefaultCornerBitmapOption";
    private Size size;
    private float[] radii;

    public DefaultCornerBitmapOption() {
        int corner = AppUtil.getInstance().getAppGlobal().getContext().
                getResources().getDimensionPixelSize(R.dimen.default_corner_radius);
        // addRoundRect takes an x and a y radius for each corner, hence eight equal values.
        radii = new float[]{corner, corner, corner, corner, corner, corner, corner, corner};
    }

    public Size getSize() {
        return size;
    }

    @Override
    public Bitmap transform(Bitmap source, Bitmap cache) {

        int width;
        int height;
        // A size with positive width and height sets the area of the rounded mask; otherwise the
        // mask matches the source. The output bitmap has the source's dimensions either way.
        if ((getSize() != null) && (getSize().getWidth() > 0) && (getSize().getHeight() > 0)) {
            width = getSize().getWidth();
            height = getSize().getHeight();
        } else {
            width = source.getWidth();
            height = source.getHeight();
        }

        Bitmap bitmap = null;

        // If we can re-use the current bitmap, do that
        if (cache != null
                && cache.getWidth() == source.getWidth()
                && cache.getHeight() == source.getHeight()) {
            bitmap = cache;
            // A reused bitmap must keep alpha, or the cleared corners would not stay transparent.
            bitmap.setHasAlpha(true);
        } else {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Debugger.logDebug(TAG, "transform, height:" + source.getHeight()
                + ",width:" + source.getWidth() + ",widthLight:" + width + ", heightLight:" + height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0, 0, width, height));
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        Canvas canvas = new Canvas(bitmap);
        // Clearing first matters for a reused bitmap, whose old pixels would otherwise show
        // outside the rounded path.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Detaches the canvas so it no longer refers to the returned bitmap.
        canvas.setBitmap(null);

        return bitmap;
    }
}
