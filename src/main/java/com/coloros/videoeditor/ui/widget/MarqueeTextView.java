/*
 * Draws its text as a marquee in onDraw while scrolling is on, and uses normal text view drawing
 * when it is off. The first scrolling frame measures the text and view widths. After that, each
 * frame moves the text left by speed pixels and calls invalidate to ask for the next frame. Once
 * the text has fully left the view, it wraps back to the right edge.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.main.R;

public class MarqueeTextView extends SuitableSizeG2TextView {

    private float textWidth = 0; // 文字长度
    private float viewWidth = 0; // textview的宽度
    private float offsetX = 0; // 文字偏移为相对于textview的起点
    private float baseline = 0; // 文字baseline，Y坐标
    private float loopWidth = 0; // 文字和TextView的总长度，初始时默认offset为文字长度
    private String text;
    private int textColor;
    public boolean scrolling = false;
    private Paint paint = null;
    private float speed = 0.8f; //移动速度
    private boolean initialized = false;
    private int startIndex = 0;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView, defStyleAttr, 0);
        // Color for the scrolling text from the attribute; 0 when it is not set.
        textColor = a.getColor(R.styleable.MarqueeTextView_textColor, 0);
        a.recycle();
    }

    /**
     * Text, width and color are captured here, so later changes are not drawn while scrolling
     * unless this runs again. offsetX starts at textWidth, which puts the first x at viewWidth,
     * just past the right edge.
     */
    public void initMeasurements() {
        paint = getPaint();
        if (paint != null) {
            paint.setColor(textColor);
            textWidth = paint.measureText(getText().toString());
        }

        viewWidth = getWidth();
        offsetX = textWidth;
        loopWidth = viewWidth + offsetX;
        baseline = getTextSize() + getPaddingTop();
        text = getText().toString();
    }

    /**
     * speed is the pixels moved per drawn frame, so the speed on screen depends on the frame rate.
     */
    public void startMarquee(float speed) {
        scrolling = true;
        this.speed = speed;
        invalidate();
    }

    public void stopMarquee() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        if (!scrolling) {
            super.onDraw(canvas);
            return;
        }

        // initialized is never reset, so the measurements come from the first scrolling frame,
        // when the view already has a width.
        if (!initialized) {
            initialized = true;
            initMeasurements();
        }

        String textContent = this.text;
        if (textContent != null && !TextUtils.isEmpty(textContent)) {
            // x is loopWidth - offsetX: a 300 px view and 120 px text give loopWidth 420, so the
            // text starts at x 300 and wraps once offsetX passes 540. startIndex is never changed,
            // so the whole string is drawn.
            canvas.drawText(textContent, startIndex, textContent.length(), loopWidth - offsetX, baseline, paint);
        }
        if (!scrolling) {
            return;
        }
        // offsetX is not reset on stop, so a restart resumes from the same position.
        offsetX += speed;
        // With the numbers above, the reset happens when offsetX passes 400 (x below -100). x then
        // returns to 200.
        if (offsetX > loopWidth + textWidth) {
            offsetX = textWidth;
        }
        invalidate();
    }
}
