/*
 * Counts down on a Handler against an absolute stop time on the elapsedRealtime clock: start posts
 * one message, and each handled message either calls onFinish once that time has passed or calls
 * onTick with the milliseconds left and posts the next. State is guarded by the instance lock, and
 * cancel drops the pending message until start runs again.
 */
package com.coloros.common.ui.countdownview;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 自定义CountDownTimer，风格和系统的CountDownTimer类似，
 * 在tick回调中返回当时的剩余时间。
 *
 * @see android.os.CountDownTimer
 */
public abstract class CustomCountDownTimer {
    /**
     * 提前结束倒计时的控制变量
     */
    private boolean cancelled = false;
    private boolean paused = false;

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTime;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval){
        // Intervals above 1000 ms add 15 ms to the total: (60000, 2000) runs 60015 ms, while
        // (60000, 1000) keeps 60000.
        this.millisInFuture = countDownInterval > 1000 ? millisInFuture + 15L : millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private synchronized CustomCountDownTimer startDelayed(long delayMillis) {
        CustomCountDownTimer.this.cancelled = false;
        // A zero or negative duration calls onFinish at once, with no tick.
        if (delayMillis <= 0) {
            CustomCountDownTimer.this.onFinish();
            return CustomCountDownTimer.this;
        }
        stopTime = SystemClock.elapsedRealtime() + delayMillis;
        handler.sendMessage(handler.obtainMessage(MSG));
        return CustomCountDownTimer.this;
    }

    public final synchronized void start() {
        startDelayed(millisInFuture);
    }

    public final synchronized void cancel() {
        CustomCountDownTimer.this.cancelled = true;
        handler.removeMessages(MSG);
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private static final int MSG = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CustomCountDownTimer.this) {
                if (CustomCountDownTimer.this.cancelled || CustomCountDownTimer.this.paused) {
                    return;
                }
                long millisLeft = stopTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    CustomCountDownTimer.this.onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // Aims one interval after this tick began; if onTick overran, whole intervals
                    // are added. For example, a 1000 ms interval with 2500 ms spent gives -1500,
                    // then -500, then 500.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countDownInterval;
                    // Capping at the time left makes the last message arrive at the stop time and
                    // run onFinish.
                    delay = Math.min(delay, stopTime - SystemClock.elapsedRealtime());
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
