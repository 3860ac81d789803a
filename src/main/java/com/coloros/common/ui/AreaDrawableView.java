/*
 * Draws a rectangle outline just inside the view's edges, using a paint whose width comes from a
 * dp value and whose colour callers can change.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outlines an area (the part of a picture an effect applies to) with a thin line around the view's
 * bounds. The line colour changes while the user drags the picture under it.
 */
public class AreaDrawableView extends View {
    private static final float LINE_WIDTH_DP = 1.5f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaDrawableView(Context context) {
        this(context, null);
    }

    public AreaDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // Converted from dp to pixels: at density 3 the line is 4.5 px wide.
        linePaint.setStrokeWidth(LINE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setAreaLineColor(int color) {
        // An unchanged colour skips invalidate and the redraw it would cause.
        if (linePaint.getColor() != color) {
            linePaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the rectangle's edge, so the rect is inset by half the width to
        // keep the whole line inside the view; at 4.5 px the inset is 2.25 px.
        float half = linePaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, linePaint);
    }
}
