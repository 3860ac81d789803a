/*
 * Covers its area and clears a rectangle out of it with a CLEAR transfer mode, leaving a hole
 * where the content below shows through. Touches inside the hole are refused so they reach the
 * views underneath, and the cover consumes all other touches.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UserGuideCoverView extends FrameLayout {

    private Paint paint;
    private RectF rect;
    private int pointCount = 4;
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public UserGuideCoverView(Context context) {
        this(context, null);
    }

    public UserGuideCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGuideCoverView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setRectLocation(int[] locationPoint) {
        // Expects exactly four values: left, top, right, bottom. Any other array keeps the
        // previous rectangle but still redraws.
        if (locationPoint != null && locationPoint.length == pointCount) {
            rect = new RectF(locationPoint[0], locationPoint[1], locationPoint[2], locationPoint[3]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null) {
            paint.setXfermode(clearXfermode);
            paint.setAntiAlias(true);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Super is never called, so children of this layout get no touch events. Returning false
        // for points in the hole lets the view behind receive them.
        if (rect != null && rect.contains(ev.getX(), ev.getY())) {
            return false;
        }
        return true;
    }
}
