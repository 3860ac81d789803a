/*
 * The view draws a dimming mask with a hole in it. Each setter stores a value and calls
 * invalidate(), and onDraw rebuilds one even-odd path from the view bounds and the padded target
 * rectangle, then fills it.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen mask of the click guide: fills the view with the filling colour at the filling alpha and leaves
 * the target rectangle (grown by the padding on each side) uncovered, so the highlighted view shows through.
 */
public class MaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Opaque black is the default colour until setFullingColor changes it.
     */
    private int fullingColor = 0xFF000000;
    private int fullingAlpha = 255;
    private int padding;
    /**
     * While this is null the whole view is covered.
     */
    private Rect targetRect;

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    public void setFullingColor(int color) {
        this.fullingColor = color;
        invalidate();
    }

    public void setFullingAlpha(int alpha) {
        this.fullingAlpha = alpha;
        invalidate();
    }

    public void setTargetRect(Rect rect) {
        this.targetRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is a field reused on every draw, so the last frame's rectangles must be cleared
        // first.
        path.reset();
        // Under even-odd filling the area inside both rectangles is crossed twice and stays
        // unfilled, which cuts the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (targetRect != null) {
            // Target (100, 200, 300, 260) with padding 8 leaves the hole (92, 192, 308, 268)
            // uncovered.
            path.addRect(new RectF(targetRect.left - padding, targetRect.top - padding,
                    targetRect.right + padding, targetRect.bottom + padding), Path.Direction.CW);
        }
        paint.setColor(fullingColor);
        // setColor also sets the alpha from the colour, so the alpha must be set after it; the
        // colour's own alpha is replaced.
        paint.setAlpha(fullingAlpha);
        canvas.drawPath(path, paint);
    }
}
