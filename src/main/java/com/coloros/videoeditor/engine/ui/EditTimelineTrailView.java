/*
 * Draws beat dots for every audio clip on every audio track of the set timeline. Each setter
 * stores a value and invalidates. onDraw walks the tracks, clips and beats, skipping null tracks,
 * missing lists and beats outside a clip's trim range. It maps each beat through the clip's speed
 * to timeline time, and then to pixels.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

import java.util.List;

/**
 * A strip under the timeline tracks marking the music beats of the timeline's audio clips at
 * their timeline positions: inPoint + (beat - trimIn) / speed, shifted by the span padding and the
 * horizontal scroll offset.
 */
public class EditTimelineTrailView extends View {
    /** Beat type read from the audio clips. */
    private static final int BEAT_TYPE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction. The XML constructor always shows beats; only the boolean constructor
     * can hide them, and onDraw then draws nothing.
     */
    private final boolean showBeats;
    private final float radius;
    private ITimeline timeline;
    private double pixelPerMicrosecond;
    private int spanPadding;
    private int offsetX;

    public EditTimelineTrailView(Context context) {
        this(context, (AttributeSet) null);
    }

    public EditTimelineTrailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.showBeats = true;
        radius = 2 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public EditTimelineTrailView(Context context, boolean showBeats) {
        super(context);
        this.showBeats = showBeats;
        radius = 2 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        invalidate();
    }

    public void setTimeLine(ITimeline timeline) {
        this.timeline = timeline;
        invalidate();
    }

    /** Blank width before the timeline's start (half of it sits left of time 0). */
    public void setSpanPadding(int spanPadding) {
        this.spanPadding = spanPadding;
        invalidate();
    }

    /**
     * Only the horizontal offset is kept; y is ignored.
     */
    public void scrollToOffset(int x, int y) {
        offsetX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBeats || timeline == null || timeline.getAudioTrackList() == null) {
            return;
        }
        float y = getHeight() / 2f;
        // Screen x of timeline time 0: half the span padding, moved left by the scroll offset.
        float start = spanPadding / 2f - offsetX;
        for (IAudioTrack track : timeline.getAudioTrackList()) {
            List<IAudioClip> clips = track == null ? null : track.getClipList();
            if (clips == null) {
                continue;
            }
            for (IAudioClip clip : clips) {
                List<Long> beats = clip.getBeatArray(BEAT_TYPE);
                if (beats == null) {
                    continue;
                }
                // A zero or negative speed is treated as 1, so the division below never divides by
                // zero.
                double speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1;
                for (Long beat : beats) {
                    if (beat == null || beat < clip.getTrimIn() || beat > clip.getTrimOut()) {
                        continue;
                    }
                    // For example, inPoint 1,000,000, trimIn 500,000, beat 1,500,000 and speed 2
                    // give time = 1,000,000 + 1,000,000 / 2 = 1,500,000. At 0.0001 px per µs, with
                    // spanPadding 200 and offsetX 50, the dot lands at 100 - 50 + 150 = 200 px.
                    double time = clip.getInPoint() + (beat - clip.getTrimIn()) / speed;
                    canvas.drawCircle((float) (start + time * pixelPerMicrosecond), y, radius, paint);
                }
            }
        }
    }
}
