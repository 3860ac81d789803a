/*
 * Draws one circle in the middle of the view, with colour, stroke width and paint style read from
 * attributes. The radius is fixed when circle_radius is given and otherwise taken at draw time as
 * half of the smaller side.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.R;

public class Circle extends View {
    private Paint paint;
    private int circleColor;
    private Paint.Style paintStyle;
    private int circleRadius;
    private int strokeWidth;
    private int styleType;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Circle);
        circleColor = typedArray.getColor(R.styleable.Circle_circle_color,Color.WHITE);
        // The view is not laid out yet, so width and height are 0 here. Without circle_radius the
        // radius is taken from the laid-out size when drawing.
        int min = Math.min(getHeight(), getWidth());
        // -1 marks a missing circle_radius attribute, which draw checks for.
        circleRadius = typedArray.hasValue(R.styleable.Circle_circle_radius)
                ? typedArray.getDimensionPixelSize(R.styleable.Circle_circle_radius, min / 2) : -1;
        // Read as a plain integer, not a dimension, so the value is used as raw pixels; it affects
        // only the stroke styles.
        strokeWidth = typedArray.getInt(R.styleable.Circle_stroke_width, 10);
        styleType = typedArray.getInt(R.styleable.Circle_style, 0);

        // 0, 1 and 2 choose fill, stroke and fill-and-stroke; any other value falls back to fill.
        switch (styleType) {
            case 0:
                paintStyle = Paint.Style.FILL;
                break;
            case 1:
                paintStyle = Paint.Style.STROKE;
                break;
            case 2:
                paintStyle = Paint.Style.FILL_AND_STROKE;
                break;
            default:
                paintStyle = Paint.Style.FILL;
                break;
        }

        typedArray.recycle();
        paint = new Paint();
    }

    /**
     * Paint settings are applied on each draw. The circle is drawn after super.draw, so it sits
     * over the background and content; e.g. a 100 x 60 view gets a radius-30 circle centred at
     * (50, 30).
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(circleColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(paintStyle);
        int radius = circleRadius >= 0 ? circleRadius : Math.min(getHeight(), getWidth()) / 2;
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }
}
