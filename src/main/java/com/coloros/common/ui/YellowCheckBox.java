/*
 * Draws a small switch-style indicator over a Button: a rounded bar with a circular knob. When
 * success is true the bar is yellow with a filled white knob on the right; when false it is grey
 * with a white outlined knob on the left. setSuccess stores the flag and invalidates, and onDraw
 * repaints from that flag. Every constructor calls initPaints first because onDraw uses all three
 * paints.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.platform.usercenter.tools.ui.SizeUtils;

public class YellowCheckBox extends Button {

    private final int yellowColor = Color.parseColor("#FDC100");
    private final int greyColor = Color.parseColor("#757575");

    private Paint bgPaint;
    private Paint checkPaint;
    private Paint strokePaint;

    /**
     * Sizes are converted from dp to pixels once per instance. The box is 36dp by 22dp. The knob
     * centres at 10dp and 26dp each sit 10dp in from an end, and circleY of 11dp is half the
     * height.
     */
    private final float boxWidth = SizeUtils.dp2px(36.0F);
    private final float boxHeight = SizeUtils.dp2px(22.0F);
    private final float cornerRadius = SizeUtils.dp2px(22.0F);
    private final float checkedCircleX = SizeUtils.dp2px(26.0F);
    private final float uncheckedCircleX = SizeUtils.dp2px(10.0F);
    private final float circleY = SizeUtils.dp2px(11.0F);
    private final float circleRadius = SizeUtils.dp2px(5.0F);

    private boolean success = false;

    public YellowCheckBox(Context context) {
        super(context);
        initPaints();
    }

    public YellowCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public YellowCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(yellowColor);

        checkPaint = new Paint();
        checkPaint.setColor(0xFFFFFFFF);

        strokePaint = new Paint();
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(SizeUtils.dp2px(1.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (success) {
            // One paint serves both states, so its colour is set again on every draw.
            bgPaint.setColor(yellowColor);
            canvas.drawRoundRect(0, 0, boxWidth, boxHeight, cornerRadius, cornerRadius, bgPaint);
            canvas.drawCircle(checkedCircleX, circleY, circleRadius, checkPaint);
        } else {
            bgPaint.setColor(greyColor);
            canvas.drawRoundRect(0, 0, boxWidth, boxHeight, cornerRadius, cornerRadius, bgPaint);
            canvas.drawCircle(uncheckedCircleX, circleY, circleRadius, strokePaint);
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
        invalidate();
    }

    public boolean isSuccess() {
        return success;
    }
}
