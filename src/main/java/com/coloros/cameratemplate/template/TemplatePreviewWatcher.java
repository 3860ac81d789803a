/*
 * Plays a template preview video in a loop between a start and an end position, and animates a
 * target view zooming toward or away from a clicked rectangle. prepareVideo binds a
 * CustomVideoView and captures its MediaPlayer when preparation completes. startLooperPlay then
 * seeks, starts playback and posts loopRunnable on the main-thread handler; every 20 ms that
 * runnable seeks back to the start once the position leaves the range. pause, stop and release
 * clear every pending handler callback, so loop polling and runnables queued through runOnHandler
 * are dropped together. startZoomOut stores the target's on-screen rectangle, which startZoomIn
 * later uses to reverse the move, so the zoom-out must run first.
 */
package com.coloros.cameratemplate.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.AnimationUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.video.CustomVideoView;

public class TemplatePreviewWatcher implements View.OnAttachStateChangeListener, LifecycleObserver {

    private static final String TAG = "TemPlatePreviewWatcher";
    /**
     * Shared by startZoomIn and startZoomOut so both directions of the 500 ms zoom ease the same
     * way.
     */
    public static final BezierInterpolator zoomInterpolator = new BezierInterpolator(0.333, 0.0, 0.1, 1.0, false);
    /**
     * Posts to the main looper, so loop checks, seeks and playback restarts run on the UI thread;
     * pause, stop, release and startLooperPlay all clear it with removeCallbacksAndMessages(null).
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private CustomVideoView mVideoView;
    /**
     * Loop bounds, like mEndPoint below, are MediaPlayer positions in milliseconds and stay -1
     * until onPrepared or startLooperPlay sets them; startPlayback refuses to start while either
     * bound is negative.
     */
    private int mStartPoint = -1;
    /**
     * Last position cached by loopRunnable or pause, not read live from the player;
     * startLooperPlay uses it to resume where playback stopped.
     */
    private int mCurrentPosition = 0;
    private boolean mIsMute = false;
    private boolean mPrepared = false;
    /**
     * On-screen rectangle of the target captured by startZoomOut; while it is null, startZoomIn
     * returns without animating.
     */
    private Rect mTargetRect = null;
    private int mEndPoint = -1;
    /**
     * True from start to end of a zoom animation, but only set when a listener was passed to that
     * animation.
     */
    private boolean animating;
    /**
     * Keeps playback inside the range: each run reads the position, seeks back to the start if it
     * reached the end or lies before the start, restarts playback if it halted, then reschedules
     * itself in 20 ms. Example: with range 1000..4934 and position 4950, it seeks to 1000.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain ends once the player is gone or the view reports it is not playing, so a
            // paused video is not restarted by a pending run.
            if (mMediaPlayer == null || !isPlaying()) {
                return;
            }
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            if (mCurrentPosition >= mEndPoint || mCurrentPosition < mStartPoint) {
                Debugger.logDebug(TAG, "run,position:" + mCurrentPosition
                        + ",mEndPoint:" + mEndPoint + ",mStartPoint:" + mStartPoint);
                seekTo(mStartPoint);
            }
            startPlayback();
            handler.postDelayed(this, 20);
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer mMediaPlayer;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public CustomVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Binds the view and the source; playback cannot start until onPrepared fills in the player
     * and the loop bounds. The mute flag is stored here because setMute ignores calls while no
     * MediaPlayer exists.
     */
    public void prepareVideo(Context context, CustomVideoView videoView, String fileElementPath, boolean isMute) {
        mVideoView = videoView;
        mIsMute = isMute;
        mPrepared = false;
        mVideoView.setVideoPath(fileElementPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept for seekTo and setMute, and must be assigned before the setMute call below,
                // which does nothing while the player is null.
                mMediaPlayer = mp;
                //开始帧
                mStartPoint = 0;
                mPrepared = true;
                // The default loop covers the whole clip until startLooperPlay narrows it.
                mEndPoint = mp.getDuration();
                setMute(mIsMute);
                Debugger.logDebug(TAG, "onPrepared,mStartPoint:" + mStartPoint + ",mEndPoint:" + mEndPoint + "mIsMute" + mIsMute);
                // Forwarded only if setOnPreparedListener was called before preparation finished.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Reuses the view and the prepared listener bound by prepareVideo, so prepareVideo must run
     * first; mPrepared stays false until the new source is prepared.
     */
    public void setVideoPath(String videoPath) {
        mPrepared = false;
        mVideoView.setVideoPath(videoPath);
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 开始循环播放
     *
     * @param startPoint
     * @param endPoint
     * @param isReset    是否需要从头开始播放
     */
    public void startLooperPlay(int startPoint, int endPoint, boolean isReset) {
        // Rejects an empty or reversed range before touching any state, so a bad call leaves the
        // current loop running.
        if (startPoint >= endPoint) {
            Debugger.logError(TAG, "startLooperPlay,startPoint:" + startPoint + ", endPoint:" + endPoint);
            return;
        }

        // Drops any pending loop run so it cannot act on the old bounds after the new ones are
        // set.
        handler.removeCallbacksAndMessages(null);
        mStartPoint = startPoint;
        // Ends 66 ms early when the end is at least 66; for example, end 5000 becomes 4934, while
        // end 50 stays 50.
        mEndPoint = endPoint < 66 ? endPoint : endPoint - 66;

        int position = getCurrentPosition();

        // Resumes from the cached position only when no reset is asked for and that position lies
        // inside the new range. For example, with range 1000..4934, a cached 6000 starts at 1000
        // and a cached 2000 resumes at 2000.
        if (isReset || position < mStartPoint || position > mEndPoint) {
            position = mStartPoint;
        }

        if (mVideoView == null) {
            Debugger.logError(TAG, "startLooperPlay,mVideoView == null");
            return;
        }
        // Clamps the end to the clip length so the end check in loopRunnable can still be reached.
        if (mEndPoint > mVideoView.getDuration()) {
            Debugger.logError(TAG, "startLooperPlay,startPoint:" + startPoint + ", endPoint:" + endPoint);
            mEndPoint = mVideoView.getDuration();
        }
        Debugger.logDebug(TAG, "startLooperPlay, mStartPoint:" + mStartPoint + ",mEndPoint:" + mEndPoint);
        // Seeks before play so playback starts at the chosen position.
        seekTo(position);
        play();
        handler.post(loopRunnable);
    }

    public void runOnHandler(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    /**
     * SEEK_CLOSEST lands on the exact requested frame rather than the nearest key frame; before
     * onPrepared this does nothing, and if the player rejects the seek the exception is logged
     * instead of thrown.
     */
    private void seekTo(int position) {
        if (mMediaPlayer != null) {
            Debugger.logDebug(TAG, "seekTo:" + position);
            try {
                mMediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } catch (Exception e) {
                Debugger.logError(TAG, "seekTo " + e.getMessage());
            }
        }
    }

    /**
     * Starts the view only when it is idle, so loopRunnable can call this every 20 ms without
     * restarting playback.
     */
    public void startPlayback() {
        if (mEndPoint < 0 || mStartPoint < 0) {
            return;
        }

        if (mVideoView != null && !mVideoView.isPlaying()) {
            Debugger.logDebug(TAG, "start");
            mVideoView.start();
        }
    }

    public boolean isPlaying() {

        if (mVideoView != null) {
            return mVideoView.isPlaying();
        }

        return false;
    }

    /**
     * Starts playback and the loop check without changing the position or the range.
     */
    public void play() {
        Debugger.logDebug(TAG, "play");
        startPlayback();
        handler.post(loopRunnable);
    }

    /**
     * Clears every handler callback, including ones from runOnHandler, and caches the position so
     * a later startLooperPlay without reset resumes there.
     */
    public void pause() {
        Debugger.logDebug(TAG, "pause");
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mCurrentPosition = mVideoView.getCurrentPosition();
            Debugger.logDebug(TAG, "pause,mCurrentPosition:" + mCurrentPosition);
        }
    }

    /**
     * Releases the player but keeps the view; release also drops the view, after which view-based
     * calls such as startPlayback do nothing.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.releasePlayer();
        }
    }

    public void release() {
        Debugger.logDebug(TAG, "release");
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.releasePlayer();
            mVideoView = null;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Reverses startZoomOut: it starts from scale 0, moves the target back by the offset between
     * the saved rectangle and the click rectangle, scales to 1 and fades in over 500 ms. Example:
     * a saved centre of (540, 960) and a click centre of (100, 200) give tranX 440 and tranY 760.
     */
    public void startZoomIn(Rect clickRect, View target, AnimationUtils.OnAnimationListener listener) {
        if (mTargetRect == null) {
            return;
        }
        int tranX = mTargetRect.centerX() - clickRect.centerX();
        int tranY = mTargetRect.centerY() - clickRect.centerY();
        Debugger.logDebug(TAG, "startZoomInAnimation,tranX:" + tranX + ", target.setTranslationX:" + target.getTranslationX() + ", tranY:" + tranY);
        target.setScaleX(0);
        target.setScaleY(0);
        ViewPropertyAnimator viewPropertyAnimator = target.animate();
        if (listener != null) {
            viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    // The target is made visible only through this listener, so a call without a
                    // listener leaves its visibility unchanged.
                    target.setVisibility(View.VISIBLE);
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    listener.onAnimationEnd();
                    Debugger.logDebug(TAG, "startZoomInAnimation,onAnimationEnd scaleX:" + target.getScaleX() + ", scaleY:" + target.getScaleY() + ",tranX:" + target.getTranslationX() + ", tranY:" + target.getTranslationY());
                }
            });
            viewPropertyAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animValue = (Float) animation.getAnimatedValue();
                    listener.onAnimationUpdate(animValue);
                }
            });
        } else {
            // animate() returns the view's shared animator, so listeners from an earlier call are
            // cleared here and will not fire again.
            viewPropertyAnimator.setListener(null);
            viewPropertyAnimator.setUpdateListener(null);
        }
        viewPropertyAnimator.setInterpolator(zoomInterpolator);
        viewPropertyAnimator.setDuration(500)
                .scaleX(1)
                .scaleY(1)
                .translationXBy(tranX)
                .translationYBy(tranY)
                .alpha(1)
                .start();
    }

    /**
     * Records the target's current on-screen rectangle, then over 500 ms shrinks it to 0, fades it
     * out and moves its centre onto the click rectangle's centre. For example, a target centre of
     * (540, 960) and a click centre of (100, 200) give tranX -440 and tranY -760.
     */
    public void startZoomOut(Rect clickRect, View target, AnimationUtils.OnAnimationListener listener) {
        mTargetRect = new Rect();
        target.getGlobalVisibleRect(mTargetRect);
        int tranX = clickRect.centerX() - mTargetRect.centerX();
        int tranY = clickRect.centerY() - mTargetRect.centerY();

        target.setScaleX(target.getScaleX());
        target.setScaleY(target.getScaleY());
        Debugger.logDebug(TAG, "startZoomOutAnimation,tranX:" + tranX + ", tranY:" + tranY);
        ViewPropertyAnimator viewPropertyAnimator = target.animate();
        if (listener != null) {
            viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    // Re-reads the rectangle when the animation begins so startZoomIn reverses
                    // from the layout at that moment.
                    target.getGlobalVisibleRect(mTargetRect);
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // Hidden at the end so the zero-scale view no longer takes part in layout or
                    // receives touches.
                    target.setVisibility(View.GONE);
                    listener.onAnimationEnd();
                    Debugger.logDebug(TAG, "startZoomOutAnimation,onAnimationEnd scaleX:" + target.getScaleX() + ", scaleY:" + target.getScaleY() + ",tranX:" + target.getTranslationX() + ", tranY:" + target.getTranslationY() + ",mTargetRect" + mTargetRect);
                }
            });

            viewPropertyAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animValue = (Float) animation.getAnimatedValue();
                    listener.onAnimationUpdate(animValue);
                }
            });
        } else {
            viewPropertyAnimator.setListener(null);
            viewPropertyAnimator.setUpdateListener(null);
        }
        viewPropertyAnimator.setInterpolator(zoomInterpolator);
        viewPropertyAnimator.setDuration(500)
                .scaleX(0)
                .scaleY(0)
                .translationXBy(tranX)
                .translationYBy(tranY)
                .alpha(0)
                .start();
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    /**
     * Runs when the observed lifecycle owner pauses, once this object is registered as its
     * observer, so the loop stops along with the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pause();
    }

    public boolean isMute() {
        return mIsMute;
    }

    /**
     * Takes effect, and updates mIsMute, only when a player exists; before that, the flag set by
     * prepareVideo is applied in onPrepared. Volume is all or nothing: 0 on both channels when
     * muted, 1 otherwise.
     */
    public void setMute(boolean isMute) {
        Debugger.logDebug(TAG, "setVolume,isMute：" + isMute + ", mMediaPlayer:" + (mMediaPlayer != null));
        if (mMediaPlayer != null) {
            mIsMute = isMute;
            float volume = mIsMute ? 0f : 1f;
            Debugger.logDebug(TAG, "setVolume,isMute：" + mIsMute);
            mMediaPlayer.setVolume(volume, volume);
        }
    }
}
