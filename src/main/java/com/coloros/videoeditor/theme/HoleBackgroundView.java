/*
 * Wraps the view's own background in a drawable that cuts a transparent rectangle out of it. Both
 * constructors take the background set through the attributes, or a transparent one, and install
 * the wrapper as the new background. setHoleSize posts a task that centres a rectangle of the
 * requested size in the current view bounds and gives it to the wrapper, which on each draw paints
 * the original background into an offscreen layer and clears the rectangle. calculateSize fits a
 * source size into the view's current width and height.
 */
package com.coloros.videoeditor.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

/**
 * View whose background has a rectangular hole cut out of its center.
 */
public class HoleBackgroundView extends View {

    /**
     * Set once in initDrawable; setHoleSize later swaps the path inside this same instance instead
     * of replacing the background.
     */
    private HoleDrawable drawable;
    /**
     * Stays null until the first posted task from setHoleSize has run.
     */
    private Size holeSize;

    public HoleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public HoleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        // Runs after the super constructor, so getBackground already reflects any background given
        // in the attributes; the transparent fallback guarantees the wrapper always has something
        // to delegate to.
        drawable = new HoleDrawable(null != getBackground() ? getBackground() : new ColorDrawable(Color.TRANSPARENT));
        setBackground(drawable);
    }

    public Size getHoleSize() {
        // Reports 0x0 until a posted setHoleSize task has run, not merely once setHoleSize has
        // been called.
        return null == holeSize ? new Size(0, 0) : holeSize;
    }

    /**
     * set HoleSize
     *
     * @param size hole Size
     */
    public void setHoleSize(final Size size) {
        // Posting defers the work to the UI thread's queue, so getWidth and getHeight are read
        // later, after any pending layout pass, rather than at call time.
        post(new Runnable() {
            @Override
            public void run() {
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;
                // Integer halves are used: a 1080x607 hole in a 1080x1920 view gives centre
                // 540,960 and the rectangle 0, 657, 1080, 1263.
                float left = centerX - size.getWidth() / 2;
                float top = centerY - size.getHeight() / 2;
                float right = centerX + size.getWidth() / 2;
                float bottom = centerY + size.getHeight() / 2;
                Path path = new Path();
                path.addRect(left, top, right, bottom, Path.Direction.CW);
                // The new path replaces the old one, so only the latest hole is drawn; invalidate
                // then makes the wrapper redraw with it.
                drawable.setPath(path);
                holeSize = new Size(size.getWidth(), size.getHeight());
                invalidate();
            }
        });
    }

    /**
     * calculate Size
     *
     * @param originSize origin Size
     * @return size
     */
    public Size calculateSize(Size originSize) {
        // Fits originSize inside this view's current dimensions. A source at least as wide as the
        // view's ratio matches the view width, e.g. 1920x1080 into 1080x1920 gives 1080x607.
        // Otherwise it matches the view height, e.g. 1080x1920 into 1080x1920 gives 1080x1920.
        // A square source in a wider view takes the smaller view side for both sides.
        int outWidth = getWidth();
        int outHeight = getHeight();
        int width = originSize.getWidth();
        int height = originSize.getHeight();
        // Called before layout, getWidth and getHeight are 0, so the view ratio is NaN, the first
        // test is false and either later branch yields 0x0.
        float originRatio = (float) width / height;
        int finalWidth;
        int finalHeight;
        if (originRatio >= (float) outWidth / outHeight) {
            finalWidth = outWidth;
            finalHeight = (int) (finalWidth / originRatio);
        } else if (width == height) {
            finalWidth = Math.min(outWidth, outHeight);
            finalHeight = finalWidth;
        } else {
            finalHeight = outHeight;
            finalWidth = (int) (finalHeight * originRatio);
        }
        return new Size(finalWidth, finalHeight);
    }

    /**
     * hole Drawable Class
     */
    private static class HoleDrawable extends Drawable {
        /**
         * The original background; alpha, colour filter and opacity requests are all passed
         * straight to it.
         */
        private Drawable content;
        private Paint paint;
        /**
         * Starts empty, so draw takes the plain branch until setHoleSize supplies a rectangle.
         */
        private Path path = new Path();

        private HoleDrawable(Drawable source) {
            this.content = source;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }

        private void setPath(Path path) {
            this.path = path;
        }

        @Override
        public void draw(Canvas canvas) {
            // The view sets bounds only on the wrapper, so they are copied to the wrapped content
            // before every draw.
            content.setBounds(getBounds());
            if (null != path && !path.isEmpty()) {
                // Drawing into an offscreen layer lets CLEAR erase only the content just painted
                // there, so whatever lies behind the view shows through the hole once the layer is
                // restored.
                int state = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), paint, Canvas.ALL_SAVE_FLAG);
                content.draw(canvas);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
                // The xfermode is reset so the next saveLayer call receives the paint without the
                // CLEAR mode attached.
                paint.setXfermode(null);
                canvas.restoreToCount(state);
            } else {
                content.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            content.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            content.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return content.getOpacity();
        }
    }
}
