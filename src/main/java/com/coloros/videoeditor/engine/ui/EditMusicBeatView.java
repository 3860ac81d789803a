/*
 * Draws beat dots for one music clip. setBeatData or the single setters store the trim range, beat
 * times and scale, and each call invalidates. onDraw places every beat within [trimIn, trimOut] at
 * its offset from trimIn times pixelPerMicrosecond, centred vertically.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The beat points of a music clip over its trim range, one dot a beat at
 * (beat - trimIn) * pixelPerMicrosecond; beats up to the current point are drawn brighter.
 */
public class EditMusicBeatView extends View {
    private static final int PLAYED_COLOR = Color.WHITE;
    private static final int BEAT_COLOR = 0x99FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * The list is kept by reference as passed, never copied. A null list is replaced by an empty
     * one, so onDraw can always iterate it.
     */
    private ArrayList<Long> beats = new ArrayList<>();
    private long trimIn;
    private long trimOut;
    /**
     * A negative value means there is no play position, so every beat draws in BEAT_COLOR. Beats
     * are compared with this value in clip time, not relative to trimIn.
     */
    private long curPoint = -1;
    private double pixelPerMicrosecond;

    public EditMusicBeatView(Context context) {
        this(context, null);
    }

    public EditMusicBeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius of 2 dp, converted to pixels with the screen density.
        radius = 2 * context.getResources().getDisplayMetrics().density;
    }

    public void setBeatData(long trimIn, long trimOut, ArrayList<Long> beats, double pixelPerMicrosecond) {
        this.trimIn = trimIn;
        this.trimOut = trimOut;
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        setBeats(beats);
    }

    public void setBeats(ArrayList<Long> beats) {
        this.beats = beats == null ? new ArrayList<>() : beats;
        invalidate();
    }

    public void setCurPoint(long curPoint) {
        this.curPoint = curPoint;
        invalidate();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        invalidate();
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
        invalidate();
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        for (Long beat : beats) {
            if (beat == null || beat < trimIn || beat > trimOut) {
                continue;
            }
            // For example, trimIn 1,000,000, beat 3,000,000 and pixelPerMicrosecond 0.0001 give x
            // = 200 px.
            float x = (float) ((beat - trimIn) * pixelPerMicrosecond);
            paint.setColor(curPoint >= 0 && beat <= curPoint ? PLAYED_COLOR : BEAT_COLOR);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
