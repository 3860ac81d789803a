/*
 * Drives a BaseCountdown or a BackgroundCountdown from the view's measure, draw and detach
 * callbacks and from a CustomCountDownTimer. start cancels any running timer, shows the starting
 * time at once, and starts a new timer whose ticks and finish go through updateShow. updateShow
 * splits the remaining ms into units, hands them to the countdown, and asks for a relayout only
 * when the day width may change. The end listener is called only from the timer's finish, never
 * when start gets zero or less.
 */
package com.coloros.common.ui.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.R;

/**
 * Shows the time left until an end time (days, hours, minutes, seconds...), counting down once a
 * second, with the numbers in boxes unless isHideTimeBackground is set.
 */
public class CountdownView extends View {
    private static final long INTERVAL_MS = 1000;
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;

    private final BaseCountdown countdown;
    private final boolean convertDaysToHours;
    private CustomCountDownTimer timer;
    private long remainTime;
    private OnCountdownEndListener onCountdownEndListener;

    /** Told when the countdown reaches zero. */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView view);
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must read the TypedArray before it is recycled; initialize comes after and
     * uses what was read.
     */
    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
        boolean hideBackground = ta.getBoolean(R.styleable.CountdownView_isHideTimeBackground, false);
        convertDaysToHours = ta.getBoolean(R.styleable.CountdownView_isConvertDaysToHours, false);
        countdown = hideBackground ? new BaseCountdown() : new BackgroundCountdown();
        countdown.readAttributes(context, ta);
        ta.recycle();
        countdown.initialize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize fits content plus padding into the parent's spec; layoutContent then gets
        // the final size so it can centre the content or align it to the padding.
        int contentWidth = countdown.measureWidth();
        int contentHeight = countdown.measureHeight();
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        countdown.layoutContent(this, width, height, contentWidth, contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        countdown.drawContent(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer, whose callbacks refer to this view, once the view leaves the window.
        stop();
    }

    /** Counts down to endTime (ms since the epoch). */
    public void setEndTime(long endTime) {
        // An end time already past gives zero or less, which start shows as zero without starting
        // a timer.
        start(endTime - System.currentTimeMillis());
    }

    /** Counts down the given ms of time left. */
    public void setCountDownTime(long millisecond) {
        start(millisecond);
    }

    /** Counts down the given ms. */
    public void start(long millisecond) {
        // Stopping first keeps at most one timer running, so a second call to start restarts the
        // countdown.
        stop();
        if (millisecond <= 0) {
            updateShow(0);
            return;
        }
        timer = new CustomCountDownTimer(millisecond, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateShow(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        // Shows the starting time at once instead of waiting for the first tick.
        updateShow(millisecond);
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /** Shows the given time left, in ms. */
    public void updateShow(long ms) {
        // Negative input is clamped to 0. Example: 90,061,001 ms gives 1 day, 1 hour, 1 minute, 1
        // second and 1 ms; with convertDaysToHours it shows 25 hours and 0 days.
        remainTime = Math.max(0, ms);
        int day = (int) (remainTime / DAY_MS);
        int hour = (int) ((remainTime % DAY_MS) / HOUR_MS);
        if (convertDaysToHours) {
            hour += day * 24;
            day = 0;
        }
        int minute = (int) ((remainTime % HOUR_MS) / 60000);
        int second = (int) ((remainTime % 60000) / 1000);
        int millisecond = (int) (remainTime % 1000);
        // Relayout happens only when setTimes reports that the day width may change; every call
        // still redraws.
        if (countdown.setTimes(day, hour, minute, second, millisecond)) {
            requestLayout();
        }
        invalidate();
    }
}
