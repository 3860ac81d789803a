/*
 * Draws an image span centred vertically on the font's ascent-to-descent box instead of sitting on
 * the baseline.
 */
package com.coloros.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable== null) {
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centre of the glyph box minus half the drawable height; e.g. baseline 100, ascent -40,
        // descent 10, drawable bottom 20 give (200 - 30) / 2 - 10 = 75. This assumes the
        // drawable's bounds start at 0.
        int transY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2  - drawable.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
