/*
 * Wraps a TimelinePlayView so callers can bind an EditorEngine and a timeline to it, drive
 * playback (toggle, seek, range, reset) and follow the lifecycle owner's pause and resume.
 * initViewSource detaches any earlier engine, attaches the new view and binds the engine at once,
 * but waits for the view's first global layout to size the preview and seek to the start position.
 * Every control method forwards to the current view and does nothing once the view is null, which
 * is the state detachEngine leaves. pause records whether playback was running, so resume can
 * either restart from the current position or just re-seek to show the current frame.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.RectF;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;

/**
 * 播放源控制类，主要用来控制播放源时间线的播放，暂停以及播放位置的拖动等
 * 依赖于上层传入的TimelinePlayView
 */
public class TimelinePlayViewController implements LifecycleObserver {
    /**
     * Target of every forwarded call; null before setPlayView and after detachEngine, when
     * controls do nothing and getters return 0 or false.
     */
    private TimelinePlayView playView;
    /**
     * Stored so setPlayView can apply it to a view attached after the listener was set.
     */
    private OnPlayViewClickListener playViewClickListener;
    private OnEditExtractListener editExtractListener;
    /**
     * Set by pause only when it stopped active playback; resume reads it to choose between
     * restarting and re-seeking.
     */
    private boolean pausedWhilePlaying = false;
    /**
     * When false, resume only re-seeks, even if pause interrupted playback.
     */
    private boolean autoResume = true;

    public interface OnPlayViewClickListener {
        /**
         * 播放区域点击
         */
        void onClick();
    }

    public interface OnEditExtractListener {
        /**
         * 局部刷选开始
         */
        void onEditStart();

        /**
         * 局部刷选区域移动
         */
        void onEditDrag(float x, float y);

        boolean onEditIntercept(float x, float y, float width, float height);

        /**
         * 局部刷选结束
         */
        void onEditEnd();

        /**
         * 局部刷选框尺寸变化
         * @param rect rect
         */
        void onEditRectChanged(RectF rect);
    }

    /**
     * Registered with the engine in bindEngine and removed in detachEngine; only progress is acted
     * on, hiding the pause overlay once frames advance again.
     */
    private IVideoPlayerListener playerListener = new IVideoPlayerListener() {

        @Override
        public void initStatistics() {

        }

        @Override
        public void onPlayerInfo(int infoCode, String infoMsg) {
        }

        @Override
        public void onPlayerError(int errorCode, String errorMsg) {

        }

        @Override
        public void onPlayProgress(long stamp) {
            if (playView != null) {
                playView.hidePauseImage();
            }
        }

        @Override
        public void onPlayPositionChanged(long currPosition, boolean scrollIsSeek) {

        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
        }

        @Override
        public void onPlayPause() {

        }
    };

    /**
     * Returns this for chaining; the stored click listener is pushed onto the new view.
     */
    public TimelinePlayViewController setPlayView(TimelinePlayView playView) {
        this.playView = playView;
        if (this.playView != null) {
            this.playView.setOnPlayViewClickListener(playViewClickListener);
        }
        return this;
    }

    /**
     * 建立播放源和engine的关系
     *
     */
    public TimelinePlayViewController bindEngine(EditorEngine engine, ITimeline timeline) {
        return bindEngine(engine, timeline, 0);
    }

    /**
     * Clears the old play window before loading, then shows the view and loads the timeline at
     * startPosition. engine must be non-null because the listener is added to it without a check;
     * with no view attached, nothing happens at all, including listener registration.
     */
    public TimelinePlayViewController bindEngine(EditorEngine engine, ITimeline timeline, long startPosition) {
        if (playView != null) {
            playView.clearPlayWindow();
            playView.setEngine(engine);
            playView.setVisibility(View.VISIBLE);
            playView.loadTimeline(timeline, startPosition);
            playView.requestLayout();
            engine.addVideoPlayerListener(playerListener);
        }
        return this;
    }

    /**
     * 解除播放源和engine的关系
     */
    public void detachEngine() {
        // The engine is read back from the view, so this lookup has to happen before playView is
        // cleared below.
        if (playView != null) {
            EditorEngine engine = playView.getEngine();
            if (engine != null) {
                engine.removeVideoPlayerListener(playerListener);
            }
        }
        playView = null;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * 根据场景设置播放源
     * @param view 播放源View
     */
    public TimelinePlayViewController initViewSource(TimelinePlayView view, final int sceneMode, final EditorEngine engine,
                                                     final ITimeline timeline, final long startPosition) {
        // Detaching first removes the listener from the engine held by the previous view before
        // the new one is bound.
        detachEngine();
        setPlayView(view);
        // The preview size depends on the view's measured window, so sizing waits for layout;
        // bindEngine at the end runs synchronously, before this callback fires.
        playView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: removed on the first layout so later relayouts do not resize or seek
                // again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Skips the work if another initViewSource or detachEngine replaced the view
                // before layout happened.
                if (playView != view) {
                    return;
                }
                if (timeline == null) {
                    return;
                }
                Debugger.logDebug("TimelinePlayViewController", "initViewSource,onGlobalLayout, ratio:" + VideoUtils.getRatioIndex(
                        timeline.getWidth(), timeline.getHeight(), true) + ", timeline width: "
                        + timeline.getWidth() + ", timeHeight: " + timeline.getHeight());
                Size timelineSize = new Size(timeline.getWidth(), timeline.getHeight());
                Size previewWindowSize = playView.getPreviewWindowSize();
                // Fits the timeline's width and height into the measured preview window according
                // to sceneMode, then restarts from startPosition now that the preview has its
                // final size.
                playView.setPreviewSizeAndGet(sceneMode, timelineSize, previewWindowSize.getWidth(),
                        previewWindowSize.getHeight());
                setStartPosition(startPosition);
            }
        });
        return bindEngine(engine, timeline, startPosition);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void resume() {
        Debugger.logDebug("TimelinePlayViewController", "resume");
        if (playView == null) {
            return;
        }
        if (pausedWhilePlaying && autoResume) {
            // Restarts from where pause stopped rather than from the original start position.
            playView.startFromPosition(getCurrentPosition());
        } else {
            playView.seekToCurrent();
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void pause() {
        Debugger.logDebug("TimelinePlayViewController", "pause");
        if (playView == null) {
            return;
        }
        // Stopping also shows the pause image; onPlayProgress hides it again once frames advance.
        if (isPlaying()) {
            playView.stopPlay();
            playView.showPauseImage();
            pausedWhilePlaying = true;
        } else {
            pausedWhilePlaying = false;
        }
    }

    public void setUseControl(boolean useControl) {
        if (playView != null) {
            playView.setUseControl(useControl);
        }
    }

    /**
     * Stops, seeks to 0 and zeroes the progress bar; seekTo updates the time text only when
     * controls are visible.
     */
    public void reset() {
        if (playView != null) {
            pausePlayback();
            seekTo(0);
            playView.setProgress(0);
            playView.updatePlayPauseButton();
        }
    }

    public void stopPlayback() {
        if (playView != null) {
            playView.stopPlay();
            playView.updatePlayPauseButton();
        }
    }

    public void seekTo(long position) {
        if (playView != null) {
            playView.hidePauseImage();
            playView.seekTo(position);
            // Time text and progress bar are updated only while the control bar is shown.
            if (playView.isControlVisible()) {
                playView.updateTimeText(position);
                playView.setProgressByPosition(position);
            }
        }
    }

    /**
     * 定位到当前位置
     */
    public void refreshPosition() {
        if (playView != null) {
            seekTo(playView.getCurrentPosition());
        }
    }

    public void setUseCenterPlayState(boolean useCenterPlayState) {
        if (playView != null) {
            playView.setUseCenterPlayState(useCenterPlayState);
        }
    }

    public void pausePlayback() {
        if (playView != null) {
            playView.stopPlay();
            playView.updatePlayPauseButton();
        }
    }

    public void play() {
        if (playView != null) {
            playView.togglePlayPause();
        }
    }

    public void setRange(long start, long end) {
        if (playView != null) {
            playView.startPlayRange(start, end);
        }
    }

    public void setStartPosition(long startPosition) {
        if (playView != null) {
            playView.startFromPosition(startPosition);
        }
    }

    /**
     * 获取播放源当前位置
     * @return 返回当前播放位置
     */
    public long getCurrentPosition() {
        // 0 when no view is attached.
        if (playView != null) {
            return playView.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (playView == null) {
            return false;
        }
        return playView.isPlaying();
    }

    public void setOnPlayViewClickListener(OnPlayViewClickListener playViewClickListener) {
        this.playViewClickListener = playViewClickListener;
        if (playView != null) {
            playView.setOnPlayViewClickListener(this.playViewClickListener);
        }
    }

    /**
     * Applied only to the current view; a view attached later through setPlayView does not receive
     * it.
     */
    public void setEditExtractListener(OnEditExtractListener editExtractListener) {
        this.editExtractListener = editExtractListener;
        if (this.playView != null) {
            this.playView.setEditTouchListener(this.editExtractListener);
        }
    }

}
