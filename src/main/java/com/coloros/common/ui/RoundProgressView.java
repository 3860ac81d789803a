/*
 * Draws a circular progress ring: a full circle in one color, an arc in another color that runs
 * clockwise from the top and covers progress out of max, and, unless hidden, the percentage as
 * text in the middle. The constructor reads colors, sizes, max and the text flag from XML
 * attributes and builds the three paints from them. setColors and the setters change those fields,
 * and onDraw reads them on each draw.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.R;

public class RoundProgressView extends View {
    private Paint roundPaint;
    private int roundColor;
    private Paint progressPaint;
    private int progressColor;
    private Paint textPaint;
    private int progressTextColor;
    private float progressTextSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean progressTextHidden;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // assign some values from attribute
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        roundColor = typedArray.getColor(R.styleable.RoundProgressView_roundColor, Color.RED);
        progressColor = typedArray.getColor(R.styleable.RoundProgressView_roundProgressColor, Color.GREEN);
        progressTextColor = typedArray.getColor(R.styleable.RoundProgressView_progressTextColor, Color.GREEN);
        progressTextSize = typedArray.getDimension(R.styleable.RoundProgressView_progressTextSize, 15);
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressView_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressView_roundMax, 100);
        // The text is hidden unless the attribute sets this to false.
        progressTextHidden = typedArray.getBoolean(R.styleable.RoundProgressView_progressTextHidden, true);
        typedArray.recycle();

        initPaints();
    }

    /**
     * Recreates all three paints from the current fields, which is how setColors makes new colors
     * take effect. The stroke width and text size stay those read in the constructor.
     */
    private void initPaints() {
        roundPaint = new Paint();
        roundPaint.setColor(roundColor);
        roundPaint.setStyle(Paint.Style.STROKE);
        roundPaint.setStrokeWidth(roundWidth);
        roundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStrokeWidth(0);
        textPaint.setColor(progressTextColor);
        textPaint.setTextSize(progressTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(roundWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int roundColor, int roundProgressColor, int textColor) {
        // A -1 in any argument keeps that color unchanged.
        if (roundColor != -1) {
            this.roundColor = roundColor;
        }

        if (roundProgressColor != -1) {
            this.progressColor = roundProgressColor;
        }

        if (textColor != -1) {
            this.progressTextColor = textColor;
        }

        initPaints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the width alone for both center coordinates, so the ring fits only when the view is
        // at least as tall as it is wide. A width of 100 with a ring width of 5 gives a radius of
        // 45.
        int centre = getWidth() / 2; // Get the center of the X axis, which is the center of the circle
        int radius = (int) (centre - roundWidth); // Radius of the circle
        canvas.drawCircle(centre, centre, radius, roundPaint); // Draw the outer circle (non-progress part)

        // Truncated to an integer, so 37 of 50 gives 74%.
        int percent = (int) (((float) progress / (float) max) * 100); // Percentage
        float textWidth = textPaint.measureText(percent + "%"); // Measuring the width of the text
        if (!progressTextHidden) {
            // A baseline half a text size below the center places the digits roughly centred
            // vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + progressTextSize / 2, textPaint); // draw text
        }
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  // Used to define a rectangle.
        // Integer sweep: 37 * 360 / 50 = 266 degrees. A max of 0 draws no arc.
        canvas.drawArc(oval, -90, max == 0 ? 0 : progress * 360 / max, false, progressPaint);  // Draw an arc, that is, the progressing part of the arc
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A negative max falls back to 100, and zero is accepted. The current progress is not
        // clamped to the new max, and no redraw is requested.
        if (max < 0) {
            this.max = 100;
        } else {
            this.max = max;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Negative progress throws, and a value above max is clamped, so 80 with max 50 stores 50.
        // postInvalidate lets this be called off the UI thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress value less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
