/*
 * Draws the install button's pill-shaped fill under the text of NearLoadProgress. In the
 * installing and waiting states the whole pill is painted in the secondary colour, and the
 * finished part is then painted over it in the theme colour, clipped to the progress fraction.
 * State, progress and max come from the base class, and the colour setters only trigger a redraw.
 */
package com.heytap.nearx.uikit.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An install/download button: a rounded fill in the theme colour, over which the progress part
 * is drawn in the secondary theme colour while installing, with its text on top.
 */
public class NearInstallLoadProgress extends NearLoadProgress {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int themeColor = 0xFF2AA876;
    private int secondaryThemeColor = 0x332AA876;

    public NearInstallLoadProgress(Context context) {
        super(context);
    }

    public NearInstallLoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThemeColor(int color) {
        themeColor = color;
        invalidate();
    }

    public void setSecondaryThemeColor(int color) {
        secondaryThemeColor = color;
        invalidate();
    }

    public void setBtnTextColor(int color) {
        setTextColor(color);
    }

    public void setTextId(int textId) {
        setText(textId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends full semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        boolean installing = getState() == DEFAULT_INSTALLING || getState() == DEFAULT_WAITING;
        paint.setColor(installing ? secondaryThemeColor : themeColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (installing) {
            // Save and restore keep the clip to the progress fill, so the text that super.onDraw
            // draws is not cut. For example, width 200 with progress 30 of 100 clips at 60 pixels;
            // setMax keeps max at least 1, so the division never divides by zero.
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * getProgress() / (float) getMax(), getHeight());
            paint.setColor(themeColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
