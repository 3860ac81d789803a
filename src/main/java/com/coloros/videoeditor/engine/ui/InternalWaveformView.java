/*
 * Loads and draws an audio waveform. setAudioFilePath starts an asynchronous generation task and
 * records its id. The callback accepts only results that carry the current id; it stores the
 * per-group sample arrays and invalidates. onDraw maps each pixel column to a time in the trim
 * range, maps that time to a sample group by its share of the file duration, and draws that
 * group's amplitude. The generator is created on first use and released when the view leaves the
 * window.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meicam.sdk.NvsWaveformDataGenerator;

/**
 * The waveform of the part of an audio file between trimIn and trimOut, one vertical line a
 * pixel. The samples come from the engine's waveform generator; until they arrive (or when it
 * fails) nothing is drawn.
 */
public class InternalWaveformView extends View {
    private static final int SAMPLES_PER_GROUP = 1024;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean singleChannelMode;
    private long inPoint;
    private long outPoint;
    private long trimIn;
    private long trimOut;
    private String audioFilePath;
    private NvsWaveformDataGenerator generator;
    /**
     * Id of the task whose result is wanted; 0 means none is pending. Results or failures with any
     * other id belong to an earlier file and are dropped.
     */
    private long taskId;
    private long sampleCount;
    private long fileDuration;
    private float[] leftData;
    private float[] rightData;

    public InternalWaveformView(Context context) {
        this(context, null);
    }

    public InternalWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setSingleChannelMode(boolean singleChannelMode) {
        this.singleChannelMode = singleChannelMode;
        invalidate();
    }

    public void setWaveformColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
        invalidate();
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
        invalidate();
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    /** A new file drops the old samples and asks the generator for the new ones. */
    public void setAudioFilePath(String audioFilePath) {
        // Setting the same path again, null included, keeps the current samples and the pending
        // task.
        if (audioFilePath == null ? this.audioFilePath == null : audioFilePath.equals(this.audioFilePath)) {
            return;
        }
        this.audioFilePath = audioFilePath;
        leftData = null;
        rightData = null;
        if (generator == null) {
            generator = new NvsWaveformDataGenerator();
            generator.setWaveformDataCallback(new NvsWaveformDataGenerator.WaveformDataCallback() {
                @Override
                public void onWaveformDataReady(long id, String path, long count, long samplesPerGroup,
                        float[] left, float[] right) {
                    if (id == taskId) {
                        sampleCount = count;
                        leftData = left;
                        rightData = right;
                        invalidate();
                    }
                }

                @Override
                public void onWaveformDataGenerationFailed(long id, String path, long samplesPerGroup) {
                    if (id == taskId) {
                        taskId = 0;
                    }
                }
            });
        } else if (taskId != 0) {
            // The task for the previous file is cancelled before the new one starts.
            generator.cancelTask(taskId);
        }
        // A null path leaves no task and a zero duration, so onDraw has nothing to draw.
        fileDuration = audioFilePath == null ? 0 : generator.getAudioFileDuration(audioFilePath);
        taskId = audioFilePath == null ? 0 : generator.generateWaveformData(audioFilePath, SAMPLES_PER_GROUP, 0, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (generator != null) {
            generator.release();
            generator = null;
            taskId = 0;
            // Clearing the path lets a later setAudioFilePath with the same file pass the equality
            // check and build a new generator.
            audioFilePath = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] left = leftData;
        // Nothing is drawn without samples, with an empty or reversed trim range, or before the
        // view has a width.
        if (left == null || left.length == 0 || trimOut <= trimIn || getWidth() <= 0) {
            return;
        }
        float[] right = singleChannelMode ? null : rightData;
        int width = getWidth();
        float mid = getHeight() / 2f;
        // Two channels split the height, with left centred at half and right centred at mid +
        // half. With height 100, mid is 50 and half is 25, so a sample of 0.5 spans 12.5 px on
        // each side of y 25 for left and y 75 for right.
        float half = singleChannelMode || right == null ? mid : mid / 2f;
        // each group covers the same share of the file; the trim range picks the groups shown
        long duration = Math.max(1, fileDuration);
        for (int x = 0; x < width; x++) {
            long time = trimIn + (trimOut - trimIn) * x / width;
            // For example, with 100 groups, fileDuration 10,000,000, a trim of 2,000,000 to
            // 4,000,000 and width 200, column 100 is time 3,000,000 and group 100 * 3,000,000 /
            // 10,000,000 = 30. The min keeps the index inside the array.
            int group = (int) Math.min(left.length - 1, (long) left.length * time / duration);
            float amp = Math.abs(left[group]) * half;
            if (right == null) {
                canvas.drawLine(x, mid - amp, x, mid + amp, paint);
            } else {
                float ampRight = Math.abs(right[Math.min(right.length - 1, group)]) * half;
                canvas.drawLine(x, half - amp, x, half + amp, paint);
                canvas.drawLine(x, mid + half - ampRight, x, mid + half + ampRight, paint);
            }
        }
    }
}
