/*
 * Drives a TimelinePlayView on behalf of its host. It binds an engine and timeline to the view,
 * forwards playback, seek and overlay commands, and follows the host's resume and pause lifecycle
 * events. Every command is ignored while no view is set. initViewSource binds at once, then waits
 * for the first layout pass to size the preview to the timeline. After that it stops the engine
 * and reports readiness. pause records whether playback was running so that resume can either
 * continue from the current position or only refresh the frame.
 */
package com.coloros.videoeditor.template.viewmodel;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.ui.TimelinePlayView;

import java.util.ArrayList;
import java.util.List;

public class TimelinePlayViewController implements LifecycleObserver {

    private static final String TAG = "TimelinePlayViewController";

    private TimelinePlayView playView;
    private OnPlayViewClickListener clickListener;
    private OnEditExtractListener extractListener;
    /**
     * Written by each pause event and read by the next resume. It is true only if the view was
     * playing when the host paused.
     */
    private boolean pausedWhilePlaying = false;

    public TimelinePlayViewController() {
    }

    public void setPlayView(TimelinePlayView playView) {
        this.playView = playView;
    }

    public void setSource(EditorEngine editorEngine, ITimeline base) {
        this.setSourceAt(editorEngine, base, 0);
    }

    /**
     * Always binds at position 0; use initViewSource for another position.
     */
    public void setSourceAt(EditorEngine editorEngine, ITimeline base, long durationUs) {
        bindSource(editorEngine, base, 0, durationUs);
    }

    /**
     * The old play window is cleared and the engine attached before the timeline is set, so the
     * view lays out the new source with the new engine. All of this is skipped when no view is
     * set.
     */
    private void bindSource(EditorEngine engine, ITimeline base,
                            long positionUs, long durationUs) {
        if (playView != null) {
            playView.clearPlayWindow();
            playView.setEngine(engine);
            playView.setVisibility(View.VISIBLE);
            playView.setTimeline(base, positionUs, durationUs);
            playView.requestLayout();
        }
    }

    /**
     * Binds right away using the full timeline duration, then finishes setup on the first global
     * layout, when the view's preview window size is known.
     */
    public void initViewSource(TimelinePlayView view, EditorEngine editorEngine,
                               ITimeline base, long positionUs,
                               ArrayList<EditableVideoClipInfo> videoClipList,
                               final OnPlayViewListener listener) {
        playView = view;
        playView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // With a null timeline, the preview size is left unchanged, but the engine
                        // is still stopped and onReady still fires.
                        if (base != null) {
                            int ratioIndex = VideoUtils.getRatioIndex(base.getWidth(), base.getHeight(),
                                    false);
                            Debugger.logDebug(TAG, "initViewSource,onGlobalLayout, ratio:" + ratioIndex
                                    + ", timeline width: " + base.getWidth()
                                    + ", timeHeight: " + base.getHeight());

                            Size size = new Size(base.getWidth(), base.getHeight());
                            Size windowSize = playView.getPreviewWindowSize();
                            playView.setPreviewSize(size, windowSize.getWidth(), windowSize.getHeight());
                        }
                        // The 10 ms post runs the engine stop and the ready callback after the
                        // preview resize, not inside the layout pass.
                        playView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editorEngine.stop();
                                if (listener != null) {
                                    listener.onReady();
                                }
                            }
                        }, 10);
                        // Removing the listener here makes the setup run once, even though layout
                        // passes repeat.
                        playView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // The play range is the whole timeline. A null timeline gives 0.
        long duration = 0;
        if (base != null) {
            duration = base.getDuration();
        }
        bindSource(editorEngine, base, positionUs, duration);
    }

    /**
     * Hides the pause image. Playback restarts from the saved position only if pause found it
     * playing; otherwise the current frame is just refreshed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Debugger.logDebug(TAG, "resume");
        if (playView == null) {
            return;
        }
        playView.hidePauseImage();
        if (pausedWhilePlaying) {
            playView.playFrom(getPosition());
        } else {
            playView.refreshPosition();
        }
    }

    /**
     * Stops playback and shows the pause image only when the view was playing, and records that
     * choice for resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        Debugger.logDebug(TAG, "pause");
        if (playView == null) {
            return;
        }
        if (isPlaying()) {
            playView.stopPlay();
            playView.showPauseImage();
            pausedWhilePlaying = true;
        } else {
            pausedWhilePlaying = false;
        }
    }

    public void setUseControlEnabled(boolean enabled) {
        if (playView != null) {
            playView.setUseControl(enabled);
        }
    }

    /**
     * Pauses, seeks to 0, and resets the progress bar and the play/pause button, in that order.
     */
    public void resetProgress() {
        if (playView != null) {
            pausePlayer();
            seekTo(0);
            playView.setProgress(0);
            playView.updatePlayPauseState();
        }
    }

    public void stopPlayback() {
        if (playView != null) {
            playView.resetTimeOffset();
        }
    }

    public void setDrawRectPoints(List<PointF> drawPoints) {
        if (playView != null) {
            playView.setDrawRect(drawPoints);
        }
    }

    public void setDrawRectVisibility(int visibility) {
        if (playView != null) {
            playView.setDrawRectVisible(visibility);
        }
    }

    public void setProgressPosition(long positionUs) {
        if (playView != null) {
            playView.setProgressByPosition(positionUs);
        }
    }

    /**
     * The time text and progress bar follow the seek only when the view's user controls are
     * enabled.
     */
    public void seekTo(long positionUs) {
        if (playView != null) {
            playView.hidePauseImage();
            playView.seekTo(positionUs);
            if (playView.isUseControl()) {
                playView.updateTimeText(positionUs);
                playView.setProgressByPosition(positionUs);
            }
        }
    }

    /**
     * The time text and progress bar show startUs rather than the seek target, and only when user
     * controls are enabled.
     */
    public void seekWithDuration(long startUs, long positionUs) {
        if (playView != null) {
            playView.hidePauseImage();
            playView.seekWithOffset(positionUs, positionUs);
            if (playView.isUseControl()) {
                playView.updateTimeText(startUs);
                playView.setProgressByPosition(startUs);
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        if (playView != null) {
            playView.setAutoPlay(autoPlay);
        }
    }

    public void setUseCenterPlayState(boolean centerPlayState) {
        if (playView != null) {
            playView.setUseCenterPlayState(centerPlayState);
        }
    }

    public void pausePlayer() {
        if (playView != null) {
            playView.stopPlay();
            playView.updatePlayPauseState();
        }
    }

    public void setPlayRange(long startUs, long endUs) {
        if (playView != null) {
            playView.hidePauseImage();
            playView.startPlayRange(startUs, endUs);
        }
    }

    public void updatePosition(long positionUs) {
        if (playView != null) {
            playView.hidePauseImage();
            playView.playFrom(positionUs);
        }
    }

    /**
     * Returns 0 when no view is attached.
     */
    public long getPosition() {
        if (playView != null) {
            return playView.getCurrentPosition();
        }
        return 0L;
    }

    public boolean isPlaying() {
        if (playView == null) {
            return false;
        }
        return playView.isPlaying();
    }

    /**
     * The listener is stored and also passed straight to the current view, if there is one.
     */
    public void setPlayViewClickListener(OnPlayViewClickListener listener) {
        clickListener = listener;
        if (playView != null) {
            playView.setOnPlayViewClickListener(clickListener);
        }
    }

    public void setEditExtractListener(OnEditExtractListener listener) {
        extractListener = listener;
        if (playView != null) {
            playView.setEditTouchListener(extractListener);
        }
    }

    public void setPlayProgress(long positionUs) {
        if (playView != null) {
            playView.updateTimeText(positionUs);
        }
    }

    /**
     * Reports the view's seeking state, so it is true while a seek or drag is in progress.
     */
    public boolean isEditing() {
        if (playView == null) {
            return false;
        }
        return playView.isSeeking();
    }
    public interface OnPlayViewClickListener {
        void onPlayViewClick();
    }

    public interface OnPlayViewListener {
        void onReady();
    }

    /**
     * Receives touch-edit callbacks from the play view: start and end of an edit, rectangle
     * changes, drags and moves.
     */
    public interface OnEditExtractListener {
        void onEditStart();
        void onEditEnd();
        void onRectChanged(RectF rect);
        boolean onRectDragged(float dx, float dy, float dxP, float dyP);
        void onMove(float dx, float dy);
    }
}
