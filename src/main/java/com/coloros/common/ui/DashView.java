/*
 * Draws a dashed line, horizontal by default or vertical when dashOrientation is 1, using a dash
 * length, gap, thickness and colour read from the DashView attributes. onMeasure records the
 * length without padding and sets the view's thickness to lineHeight. onDraw then repeats one
 * segment along that length.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.R;

public class DashView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineColor;
    // 线的宽度
    private float lineWidth;
    // 虚线的间隔
    private float dashWidth;
    // 高度
    private float lineHeight;
    // 方向
    private int dashOrientation;
    /**
     * Length along the line minus padding, set by onMeasure. The draw loops stop once the next
     * dash would start past it.
     */
    private int contentWidth;
    private int contentHeight;

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashView);
        // Defaults are in pixels: a gap of 100, a thickness of 10 and a dash length of 100, in
        // grey. lineWidth is used as the length of each dash, and lineHeight as the stroke
        // thickness.
        dashWidth = ta.getDimension(R.styleable.DashView_dashWidth, 100);
        lineHeight = ta.getDimension(R.styleable.DashView_lineHeight, 10);
        lineWidth = ta.getDimension(R.styleable.DashView_lineWidth, 100);
        lineColor = ta.getColor(R.styleable.DashView_lineColor, 0xFF9E9E9E);
        dashOrientation = ta.getInteger(R.styleable.DashView_dashOrientation, 0);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec mode is ignored: the size is the spec size less padding, and the other
        // dimension is set to the stroke thickness.
        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        contentHeight = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();

        if (dashOrientation == 0) {
            setMeasuredDimension(contentWidth, (int) lineHeight);
        } else {
            setMeasuredDimension((int) lineHeight, contentHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dashOrientation == 1) {
            drawVertical(canvas);
        } else {
            drawHorizontal(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas) {
        canvas.save();
        // One segment lineWidth long, repeated by translating one full period each time. With
        // contentWidth 300, lineWidth 100 and dashWidth 100, dashes start at 0 and 200, and the
        // loop stops at 400. A dash that starts near the end can run past contentWidth.
        float[] pts = new float[]{0, 0, lineWidth, 0};
        // Shifts down by half the stroke, so the stroke's centre sits in the middle of a view that
        // is lineHeight tall.
        canvas.translate(0, lineHeight / 2);
        for (float j = 0; j <= contentWidth; j += lineWidth + dashWidth) {
            canvas.drawLines(pts, paint);
            canvas.translate(lineWidth + dashWidth, 0);
        }
        canvas.restore();
    }

    public void drawVertical(Canvas canvas) {
        canvas.save();
        float[] pts = new float[]{0, 0, 0, lineWidth};
        // Works like the horizontal case but steps downward; the half-stroke shift centres the
        // line across the view's width.
        canvas.translate(lineHeight / 2, 0);
        for (float j = 0; j <= contentHeight; j += lineWidth + dashWidth) {
            canvas.drawLines(pts, paint);
            canvas.translate(0, lineWidth + dashWidth);
        }
        canvas.restore();
    }
}
