/*
 * Turns drawables into bitmaps and reports the sizes that views and their images take on screen.
 * The methods are stateless, and a null argument gives null or a zero size.
 */
package com.coloros.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

/**
 * Drawables as bitmaps, and the sizes views and their images take on screen.
 */
public final class DrawableUtil {
    private DrawableUtil() {
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so recycling or editing the
            // result changes the drawable as well.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colours and shapes report -1 as their intrinsic size, and clamping to 1 keeps
        // createBitmap from throwing. A plain colour drawable, for example, gives a 1x1 bitmap of
        // its colour.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the method returns, which affects anyone else
        // drawing it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /** The view's width, measured first when it has not been laid out. */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        int width = view.getWidth();
        if (width <= 0) {
            // UNSPECIFIED lets the view take the width it wants, with no parent limit, so the
            // result may be wider than the space it is later given.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            width = view.getMeasuredWidth();
        }
        return width;
    }

    /** The size the image view's drawable is shown at, after the view's image matrix. */
    public static Size getImageDisplaySize(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return new Size(0, 0);
        }
        Drawable drawable = imageView.getDrawable();
        float[] values = new float[9];
        Matrix matrix = imageView.getImageMatrix();
        matrix.getValues(values);
        // Only the scale entries are read, and translation is ignored. For example, a 400x300
        // drawable under a scale of 0.5 gives 200x150.
        int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        return new Size(width, height);
    }
}
