/*
 * Draws a selection marker: a rounded vertical bar of width lineHeight down the left edge, and a
 * rounded horizontal bar of thickness lineHeight from there to the right edge, centred vertically.
 * The colour is stored as a resource id and resolved on every draw. Both setters repaint through
 * postInvalidate, so they can be called from any thread.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.videoeditor.engine.R;

public class RoundLineView extends View {
    private Paint paint;
    private RectF leftRect;
    private RectF rightRect;
    private float lineHeight;
    private int boundLineColor;
    private boolean isDrawLeftRoundRect;

    public RoundLineView(Context context, float lineHeight) {
        super(context);
        paint = new Paint();
        leftRect = new RectF();
        rightRect = new RectF();
        // Holds a colour resource id, not an ARGB value, because onDraw passes it to getColor;
        // setBoundLineColor must therefore receive a resource id as well.
        boundLineColor = R.color.editor_caption_select_line_color;
        isDrawLeftRoundRect = true;
        this.lineHeight = lineHeight;
    }

    public RoundLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        leftRect = new RectF();
        rightRect = new RectF();
        boundLineColor = R.color.editor_caption_select_line_color;
        isDrawLeftRoundRect = true;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundLineView);
        try {
            // With no line_height attribute the thickness is 0, and both bars collapse to nothing.
            lineHeight = array.getDimensionPixelSize(R.styleable.RoundLineView_line_height, 0);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(getContext().getColor(boundLineColor));
        leftRect.left = 0;
        leftRect.top = 0;
        leftRect.right = lineHeight;
        leftRect.bottom = getHeight();

        rightRect.left = lineHeight;
        // Centres the horizontal bar on the view's middle; e.g. height 40 and lineHeight 4 give
        // top 18 and bottom 22.
        rightRect.top = getHeight()/2f-lineHeight/2f;
        rightRect.right = getWidth();
        rightRect.bottom = getHeight()/2f+lineHeight/2f;
        if(isDrawLeftRoundRect){
            // A corner radius of half the thickness gives the bars fully rounded ends.
            canvas.drawRoundRect(leftRect, lineHeight/2, lineHeight/2, paint);
        }
        canvas.drawRoundRect(rightRect, lineHeight/2, lineHeight/2, paint);
    }

    public void setBoundLineColor(int color){
        boundLineColor = color;
        postInvalidate();
    }

    public void setIsDrawLeftRoundRect(boolean isDrawLeftRoundRect){
        this.isDrawLeftRoundRect = isDrawLeftRoundRect;
        postInvalidate();
    }
}
