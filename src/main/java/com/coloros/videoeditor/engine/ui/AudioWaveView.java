/*
 * Draws an audio file's waveform as a horizontally scrollable strip of bars and turns drags or
 * timed playback into scroll positions, reported as a fraction of the audio. setDuration sizes the
 * view through ZoomUtil and sets the scroll bounds. setAudioPath then asks
 * NvsWaveformDataGenerator for waveform data, which arrives asynchronously in
 * WaveformDataCallback, is stored in leftWaveformData and triggers a redraw. onDraw averages
 * groups of seven samples into three-pixel bars, dimming those before a split point near the left
 * edge. Touch handling and the progress animator both move scrollX between minScrollX and
 * maxScrollX and notify OnWaveScrollListener, with bounds and percent mapping reversed in
 * right-to-left layouts.
 */
package com.coloros.videoeditor.engine.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.meicam.sdk.NvsWaveformDataGenerator;

import java.lang.ref.WeakReference;

public class AudioWaveView extends View {
    /**
     * Notified only when a callback delivers non-empty waveform data.
     */
    private OnRenderWaveListener renderWaveListener;

    public void setOnRenderWaveListener(OnRenderWaveListener l) {
        this.renderWaveListener = l;
    }

    public static interface OnRenderWaveListener {
        void onWaveRendered();
    }

    /**
     * Holds the view weakly so a pending generator callback does not keep the view reachable; once
     * the view is collected the result is dropped silently.
     */
    static class WaveformDataCallback implements NvsWaveformDataGenerator.WaveformDataCallback {
        WeakReference<AudioWaveView> viewRef;

        public WaveformDataCallback(WeakReference<AudioWaveView> viewWeakReference) {
            this.viewRef = viewWeakReference;
        }

        @Override // com.meicam.sdk.NvsWaveformDataGenerator.WaveformDataCallback
        public void onWaveformDataReady(long taskId, String audioFilePath, long sampleCount, long samplesPerGroup, float[] leftWaveformData, float[] rightWaveformData) {
            AudioWaveView audioWaveView = this.viewRef.get();
            if (audioWaveView == null) {
                return;
            }
            // Only the left channel is kept; onDraw reads it as two values per group at 2*index
            // and 2*index+1.
            audioWaveView.leftWaveformData = leftWaveformData;
            audioWaveView.samplesPerGroup = samplesPerGroup;
            if (audioWaveView.leftWaveformData != null) {
                Debugger.logDebug("AudioWaveView", "onWaveformDataReady:" + audioWaveView.sampleCount + ",mSamplesPerGroup:" + audioWaveView.samplesPerGroup + ",mAudioFileSampleCount:" + audioWaveView.audioSampleCount + ",mLeftWaveformData:" + audioWaveView.leftWaveformData.length);
            }
            // The listener fires only for non-empty data, but invalidate runs in every case so a
            // null result still redraws the empty state.
            if (!(audioWaveView.renderWaveListener == null || audioWaveView.leftWaveformData == null || audioWaveView.leftWaveformData.length <= 0)) {
                audioWaveView.renderWaveListener.onWaveRendered();
            }
            audioWaveView.invalidate();
        }

        @Override // com.meicam.sdk.NvsWaveformDataGenerator.WaveformDataCallback
        public void onWaveformDataGenerationFailed(long taskId, String audioFilePath, long sampleCount) {
            Debugger.logError("AudioWaveView", "onWaveformDataGenerationFailed audioFilePath:" + audioFilePath + ",taskId:" + taskId);
        }
    }

    /**
     * dispatchTouchEvent consumes ACTION_DOWN without passing it on, so this listener never sees
     * it; instead it anchors on the first event it does receive and scrolls later events by the
     * offset from that anchor.
     */
    class ViewOnTouchListener implements View.OnTouchListener {
        private float downScrollX;
        /**
         * -1 means no gesture is anchored yet.
         */
        private int downX = -1;
        private boolean scrolling;

        ViewOnTouchListener() {
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View v, MotionEvent event) {
            int dstX;
            if (leftWaveformData == null) {
                Debugger.logDebug("AudioWaveView", "onTouch mLeftWaveformData null");
                return false;
            }
            int x = (int) event.getX();
            // An UP or CANCEL arriving before any anchor is ignored, so no stale anchor is left
            // behind for the next gesture.
            if (this.downX == -1) {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    this.downX = x;
                    this.downScrollX = (float) v.getScrollX();
                }
                return false;
            }
            // In RTL minScrollX is the larger bound and maxScrollX the smaller, so the clamps
            // flip; with minScrollX 960 and maxScrollX -1040, a dstX of 1000 clamps to 960.
            if (isRtl) {
                int dx = x - this.downX;
                dstX = (int) (this.downScrollX - ((float) dx));
                if (dstX >= minScrollX) {
                    dstX = minScrollX;
                } else if (dstX <= maxScrollX) {
                    dstX = maxScrollX;
                }
            } else {
                int dx2 = x - this.downX;
                dstX = (int) (this.downScrollX - ((float) dx2));
                // Example: minScrollX -40 and pixelWidth 1000 give maxScrollX 960; dragging 100px
                // right from scrollX 0 yields dstX -100, clamped to -40, which is 0 percent.
                if (dstX < minScrollX) {
                    dstX = minScrollX;
                } else if (dstX > maxScrollX) {
                    dstX = maxScrollX;
                }
            }
            float scrollPercent = positionToPercent(dstX);
            Debugger.logDebug("AudioWaveView", "onTouch mMaxScrollX:" + maxScrollX + ",dstX:" + dstX + ",scrollPercent:" + scrollPercent);
            int action = event.getAction();
            // Release commits the final position and reports through the one-argument onScrolled
            // only if a move actually happened, then clears the anchor for the next gesture.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.scrollTo(dstX, v.getScrollY());
                if (!(waveScrollListener == null || !this.scrolling)) {
                    waveScrollListener.onScrolled(scrollPercent);
                }
                this.downX = -1;
                this.scrolling = false;
            } else if (action != MotionEvent.ACTION_MOVE) {
                return false;
            } else {
                // A drag cancels any running playback animation so the two do not both drive
                // scrollX.
                stopProgressAnimation();
                this.scrolling = true;
                v.scrollTo(dstX, v.getScrollY());
                if (waveScrollListener != null) {
                    waveScrollListener.onScrolled(scrollPercent, true);
                }
            }
            // Always returns false, so the view's own touch handling still receives every event.
            return false;
        }
    }

    /**
     * The one-argument form is called only when a user drag ends; the two-argument form reports
     * continuous changes, with userInteract true for drags and false for programmatic scrolls and
     * animation.
     */
    public interface OnWaveScrollListener {
        void onScrolled(float scrollPercent);

        default void onScrolled(float scrollPercent, boolean userInteract) {
        }
    }

    private long audioSampleCount;
    private String audioPath;
    private Rect clipRect;
    private int dimColor;
    private Paint dimmedPaint;
    /**
     * Audio length in milliseconds; -1 until setDuration accepts a positive value, which
     * startProgressAnimation requires.
     */
    private float duration = -1.0f;
    private float touchDownRawY;
    private float touchDownRawX;
    private Interpolator interpolator;
    private float[] leftWaveformData;
    private Paint waveformPaint;
    private NvsWaveformDataGenerator waveformGenerator;
    /**
     * Width of the whole audio in pixels, which can be narrower than the layout width; -1 until
     * setDuration.
     */
    private int pixelWidth = -1;
    private boolean isRtl;
    /**
     * Stays -1 until the generator reports a positive file sample count, and onDraw draws nothing
     * while it is -1.
     */
    private long sampleCount = -1;
    private long samplesPerGroup = -1;
    private ValueAnimator progressAnimator;
    private long waveformTaskId = -1;
    /**
     * -1 while the gesture direction is undecided, 1 once it was judged vertical and left to the
     * parent, 2 once judged horizontal and kept.
     */
    private int interceptState = -1;
    private OnWaveScrollListener waveScrollListener;
    /**
     * scrollX that corresponds to 0 percent of the audio.
     */
    private int minScrollX;
    /**
     * scrollX that corresponds to 100 percent of the audio.
     */
    private int maxScrollX = -1;

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnWaveScrollListener(OnWaveScrollListener l) {
        this.waveScrollListener = l;
    }

    public boolean isAudioPathLoaded(String path) {
        // True only when the same path is set and its waveform data has already arrived.
        return path != null && this.leftWaveformData != null && path.equals(this.audioPath);
    }

    private void init() {
        this.isRtl = ScreenUtils.isLayoutRtl(getContext());
        setOnTouchListener(new ViewOnTouchListener());
        Resources resources = getContext().getResources();
        this.waveformPaint = new Paint();
        this.waveformPaint.setStyle(Paint.Style.FILL);
        this.waveformPaint.setAntiAlias(false);
        this.waveformPaint.setColor(-1);
        // SRC mode writes the paint color directly instead of blending it with what lies
        // underneath.
        this.waveformPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // In LTR the start offset is the negative split margin, so the audio start sits that many
        // pixels in from the left edge; the RTL bounds need pixelWidth and are set in setDuration.
        if (!this.isRtl) {
            this.minScrollX = -((int) resources.getDimension(R.dimen.music_progress_split_margin_start));
            scrollToStart();
        }
        this.interpolator = new LinearInterpolator();
        this.dimColor = getContext().getResources().getColor(R.color.white_20);
        this.dimmedPaint = new Paint();
        this.dimmedPaint.setStyle(Paint.Style.FILL);
        this.dimmedPaint.setAntiAlias(false);
        this.dimmedPaint.setColor(this.dimColor);
    }

    public void setDuration(long totalMilli) {
        if (totalMilli <= 0) {
            Debugger.logWarn("AudioWaveView", "setDuration invalid audio duration :" + totalMilli);
            return;
        }
        this.duration = (float) totalMilli;
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout is at least one screen wide so short audio still fills the screen, while
        // pixelWidth keeps the true audio width for the scroll bounds and drawing.
        this.pixelWidth = (int) ZoomUtil.getInstance().timeToPixels(1000000L * totalMilli);
        if (this.pixelWidth < ScreenUtils.getScreenWidth()) {
            params.width = ScreenUtils.getScreenWidth();
        } else {
            params.width = this.pixelWidth;
        }
        setLayoutParams(params);
        Resources resources = getContext().getResources();
        if (this.isRtl) {
            // Example: pixelWidth 2000, screen 1080 and margin 40 give minScrollX 2000 - 1040 =
            // 960 and maxScrollX 960 - 2000 = -1040.
            this.minScrollX = this.pixelWidth - (ScreenUtils.getScreenWidth() - ((int) resources.getDimension(R.dimen.music_progress_split_margin_start)));
            this.maxScrollX = this.minScrollX - this.pixelWidth;
        } else {
            this.maxScrollX = this.minScrollX + this.pixelWidth;
        }
        Debugger.logDebug("AudioWaveView", "setDuration width:" + params.width + ",duration:" + totalMilli);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.leftWaveformData == null) {
            this.waveformPaint.setColor(0);
            Debugger.logDebug("AudioWaveView", "onDraw waveformData null clear canvas");
            canvas.drawLine(0.0f, 0.0f, 0.0f, 0.0f, this.waveformPaint);
            return;
        }
        this.waveformPaint.setColor(-1);
        long totalSamples = this.sampleCount;
        if (totalSamples == -1) {
            Debugger.logDebug("AudioWaveView", "onDraw mSampleCount not init");
            return;
        }
        int len = this.leftWaveformData.length / 2;
        int viewWidth = this.pixelWidth;
        // Height comes from the layout params rather than the measured size, less the bottom
        // padding, so bars never reach into that padding.
        int viewHeight = getLayoutParams().height - getPaddingBottom();
        if (this.clipRect == null) {
            this.clipRect = new Rect();
        } else {
            this.clipRect.setEmpty();
        }
        // Only the visible window is drawn: from the scroll position, never below 0, to one screen
        // width further, capped at pixelWidth.
        int x = Math.max(getScrollX(), 0);
        int screenWidth = x + ScreenUtils.getScreenWidth();
        int viewRight = Math.min(viewWidth, screenWidth);
        if (x > 0) {
            long groupStart = ((((long) x) / ((long) viewWidth)) * totalSamples) / this.samplesPerGroup;
            // Steps the start group back to a multiple of 7 so bar groups begin on the same
            // boundaries whatever the scroll position.
            while (groupStart % 7 != 0) {
                groupStart--;
            }
            x = (int) (groupStart / totalSamples * viewWidth * this.samplesPerGroup);
        }
        // Every 7 consecutive samples are averaged into one bar
        int groupCount = x % 7;
        // Bars start with the dim paint and switch to waveformPaint once they pass the split
        // point.
        Paint paint = this.dimmedPaint;
        float leftTotal = 0.0f;
        float rightTotal = 0.0f;
        boolean defaultAttached = true;
        while (x < viewRight) {
            // Maps a pixel to a sample, reversed in RTL; with viewWidth 1000 and 44100 samples, x
            // 250 gives sample 11025 (33075 in RTL), and 44 samples per group gives index 250.
            double ratio = ((double) x) / viewWidth;
            long samplePosition = this.isRtl ? (long) ((1.0d - ratio) * totalSamples) : (long) (ratio * totalSamples);
            int index = (int) (samplePosition / this.samplesPerGroup);
            // With minScrollX -40 in LTR, bars more than 40px right of the visible left edge are
            // drawn bright and the rest dimmed.
            if (defaultAttached && x - getScrollX() > -this.minScrollX) {
                defaultAttached = false;
                paint = this.waveformPaint;
            }
            // Pixels whose group lies past the end of the data add nothing and do not advance
            // groupCount.
            if (index < len) {
                int dataIndex = index * 2;
                // Each value in -1..1 is mapped to 0..1 and inverted so larger values sit higher;
                // a value of 0.5 gives 0.25, which at a height of 100 puts the edge at y 25 after
                // averaging.
                leftTotal += 1.0f - ((this.leftWaveformData[dataIndex + 1] + 1.0f) / 2.0f);
                rightTotal += 1.0f - ((this.leftWaveformData[dataIndex] + 1.0f) / 2.0f);
                groupCount++;
                if (groupCount == 7) {
                    int top = (int) ((leftTotal / 7.0f) * ((float) viewHeight));
                    int bottom = (int) (((float) viewHeight) * (rightTotal / 7.0f));
                    if (top == bottom) {
                        top++;
                        bottom--;
                    }
                    // One bar, 3px wide, is drawn at the last pixel of each group of seven pixels.
                    this.clipRect.set(x, top, x + 3, bottom);
                    canvas.drawRect(this.clipRect, paint);
                    groupCount = 0;
                    leftTotal = 0.0f;
                    rightTotal = 0.0f;
                }
            }
            x++;
        }
    }

    /**
     * Cancels the pending generation task, if any, and marks that none is outstanding.
     */
    private void cancelWaveformTask() {
        long taskId = this.waveformTaskId;
        if (taskId != -1) {
            NvsWaveformDataGenerator generator = this.waveformGenerator;
            if (generator != null) {
                generator.cancelTask(taskId);
            }
            this.waveformTaskId = -1;
        }
    }

    public void setAudioPath(String path) {
        // A null path is ignored, as is an unchanged path whose data is already loaded; in RTL a
        // new path first scrolls back to the start.
        if (path != null) {
            if (path.equals(this.audioPath) && this.leftWaveformData != null) {
                Debugger.logDebug("AudioWaveView", "updateAudioPath path not changed");
                return;
            } else if (this.isRtl) {
                scrollToStart();
            }
        } else {
            return;
        }
        // Data is cleared before the new request, so drawing and touch fall back to the empty
        // state until the callback delivers.
        this.leftWaveformData = null;
        cancelWaveformTask();
        this.audioPath = path;
        if (this.waveformGenerator == null) {
            this.waveformGenerator = new NvsWaveformDataGenerator();
        }
        Debugger.logDebug("AudioWaveView", "updateAudioPath path:" + path);
        // A fresh weakly held callback is registered on every load.
        this.waveformGenerator.setWaveformDataCallback(new WaveformDataCallback(new WeakReference<>(this)));
        long fileSampleCount = this.waveformGenerator.getAudioFileSampleCount(path);
        // A non-positive count leaves the previous sample counts in place.
        if (fileSampleCount > 0) {
            this.audioSampleCount = fileSampleCount;
            this.sampleCount = this.audioSampleCount;
        }
        // The returned task id is kept so a later path change or cancel can stop this request.
        this.waveformTaskId = this.waveformGenerator.generateWaveformData(this.audioPath, getSamplesPerPixel(this.pixelWidth), 0, 0, 0);
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.leftWaveformData == null) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownRawX = event.getRawX();
            this.touchDownRawY = event.getRawY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getRawX() - this.touchDownRawX);
            float dy = Math.abs(event.getRawY() - this.touchDownRawY);
            if (dx < 1.0f && dy < 1.0f) {
                return false;
            }
            if (this.interceptState == -1) {
                if (dx < dy) {
                    this.interceptState = 1;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                this.interceptState = 2;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.interceptState = -1;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Rounded division of samples by pixels, never below 1; 441000 samples over 1000px gives
     * (441000 + 500) / 1000 = 441. While pixelWidth is -1 it falls back to one sample per pixel.
     */
    private long getSamplesPerPixel(int viewWidth) {
        if (viewWidth <= 0) {
            return 1;
        }
        return Math.max((this.audioSampleCount + (((long) viewWidth) / 2)) / ((long) viewWidth), 1L);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.waveformGenerator != null) {
            this.waveformGenerator.setWaveformDataCallback(null);
            this.waveformGenerator.release();
            this.waveformGenerator = null;
            ValueAnimator valueAnimator = this.progressAnimator;
            if (valueAnimator != null) {
                valueAnimator.removeAllUpdateListeners();
            }
        }
    }

    private void cancelProgressAnimation() {
        ValueAnimator valueAnimator = this.progressAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.progressAnimator.cancel();
        }
    }

    public void scrollToStart() {
        scrollToPercent(0.0f);
    }

    /**
     * Example: LTR with minScrollX -40 and pixelWidth 1000 maps 0.5 to scrollX 460; RTL with
     * minScrollX 960 maps 0.5 to 460 as well, moving in the other direction.
     */
    public void scrollToPercent(float percent) {
        stopProgressAnimation();
        if (this.isRtl) {
            setScrollX((int) (((float) this.minScrollX) - (((float) this.pixelWidth) * percent)));
        } else {
            setScrollX((int) (((float) this.minScrollX) + (((float) this.pixelWidth) * percent)));
        }
        OnWaveScrollListener onWaveScrollListener = this.waveScrollListener;
        if (onWaveScrollListener != null) {
            onWaveScrollListener.onScrolled(percent, false);
        }
    }

    public void startProgressAnimation() {
        // Returns early until setDuration has set a positive duration.
        if (this.duration == -1.0f) {
            Debugger.logDebug("AudioWaveView", "startProgress invalid mDuration:" + this.duration);
            return;
        }
        cancelProgressAnimation();
        // The animated value is the remaining distance from the current scrollX to maxScrollX, so
        // playback resumes from wherever the strip was left.
        int startScrollX = getScrollX();
        float f = 0.0f;
        if (this.isRtl) {
            f = (float) (startScrollX - this.maxScrollX);
        } else {
            f = (float) (this.maxScrollX - startScrollX);
        }
        // The animator's length is that distance divided by pixelWidth/duration, then multiplied
        // by 1000, and the linear interpolator keeps the scroll speed constant.
        float scrollPixelsPerSecond = f / (((float) this.pixelWidth) / this.duration);
        this.progressAnimator = ValueAnimator.ofFloat(0.0f, f);
        this.progressAnimator.setDuration((long) (scrollPixelsPerSecond * 1000));
        this.progressAnimator.setInterpolator(this.interpolator);
        this.progressAnimator.addUpdateListener(animator -> {
            Float val = (Float) animator.getAnimatedValue();
            int dstX = this.isRtl ? startScrollX - val.intValue() : startScrollX + val.intValue();
            float scrollPercent = positionToPercent(dstX);
            if (this.waveScrollListener != null) {
                this.waveScrollListener.onScrolled(scrollPercent, false);
            }
            scrollTo(dstX, getScrollY());
        });
        if (this.isRtl) {
            this.progressAnimator.addUpdateListener(animator -> {
                Float val = (Float) animator.getAnimatedValue();
                scrollToPosition(startScrollX - val.intValue());
            });
        } else {
            this.progressAnimator.addUpdateListener(animator -> {
                Float val = (Float) animator.getAnimatedValue();
                scrollToPosition(startScrollX + val.intValue());
            });
        }
        this.progressAnimator.start();
    }

    private void scrollToPosition(int dstScrollX) {
        float scrollPercent = positionToPercent(dstScrollX);
        OnWaveScrollListener onWaveScrollListener = this.waveScrollListener;
        if (onWaveScrollListener != null) {
            onWaveScrollListener.onScrolled(scrollPercent, false);
        }
        scrollTo(dstScrollX, getScrollY());
    }

    /**
     * Inverse of scrollToPercent: with minScrollX -40 and pixelWidth 1000, dstX 460 gives 0.5; RTL
     * measures the distance leftward from minScrollX.
     */
    private float positionToPercent(int dstX) {
        float f;
        if (this.isRtl) {
            f = (float) (this.minScrollX - dstX);
            return f / ((float) this.pixelWidth);
        }
        f = (float) (dstX - this.minScrollX);
        return f / ((float) this.pixelWidth);
    }

    /**
     * Public entry point used by touch handling and scrollToPercent to halt playback scrolling.
     */
    public void stopProgressAnimation() {
        cancelProgressAnimation();
    }
}
