/*
 * Holds editor-wide objects handed in through setters (the engine, the statistics holders, the
 * timeline view model and two flags) and drives portrait matting through one MattingExecutor,
 * created lazily. Progress comes from the executor's fetch listener and from the batch Rx stream
 * and goes into one LiveData of MattingStatus values. mattingState (IDLE, DETECTING, BATCH)
 * decides whether new work may start and which callback ends a run. Every start method calls
 * initMatting first. finishMatting, which onCleared also runs, stops the work and drops the
 * executor, so a later call builds a new one. The confirm dialogs stop matting and tell the caller
 * which clip was being processed.
 */
package com.coloros.videoeditor.editor;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.matting.MattingExecutor;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.OnBytebufferFetchListener;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MusicStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * State the editor screen shares with its states, panels and fragments: the engine, the
 * statistics holders, the AI-create flag, and portrait matting (AI portrait / head detection) of
 * the timeline's clips, whose progress is published as {@link MattingStatus}.
 */
public class EditViewModel extends ViewModel {
    private static final String TAG = "EditViewModel";

    /** No matting is running. */
    public static final int MATTING_STATE_IDLE = 0;
    /** One clip is being detected. */
    public static final int MATTING_STATE_DETECTING = 1;
    /** The clips of the timeline are being matted one after another. */
    public static final int MATTING_STATE_BATCH = 2;

    private EditorEngine editorEngine;
    private EditorStatistics editorStatistics;
    private AiEditorStatistics aiEditorStatistics;
    private TimeConsumingStatistics timeConsumingStatistics;
    private TimelineViewModel timelineViewModel;
    /**
     * Apart from its getter, only reportDownloadStatistics reads it, sending it as is_aicreate.
     */
    private boolean portraitEnabled;
    /**
     * Only stored and returned; no matting method here reads it.
     */
    private boolean mattingPaused;

    private MattingExecutor mattingExecutor;
    /**
     * Written by the start and stop methods, the batch Rx callbacks and the fetch listener;
     * startMatting proceeds only from IDLE.
     */
    private int mattingState = MATTING_STATE_IDLE;
    /**
     * Set only for a batch run; single-clip detection has no disposable, so stopMatting stops it
     * through the executor alone.
     */
    private Disposable mattingDisposable;
    /**
     * Shared by both kinds of run; the clip is null in the batch SUCCESS and STOP and in the STOP
     * sent by stopMatting.
     */
    private final MutableLiveData<MattingStatus> mattingStatus = new MutableLiveData<>();

    /**
     * Called when the user confirms that the running matting may be dropped.
     */
    public interface MatingDialogCancelListener {
        void onCancel(IVideoClip clip);
    }

    /**
     * One step of the matting progress.
     */
    public static class MattingStatus {
        public enum Status {
            START, LOADING, SUCCESS, STOP
        }

        public final Status status;
        public final IVideoClip clip;
        /**
         * 0 for START and STOP, 100 for SUCCESS, and for LOADING whatever value the executor
         * reports.
         */
        public final int progress;
        public final boolean hasResult;
        /**
         * True only for the single-clip SUCCESS from onFinished; batch statuses are always built
         * with false.
         */
        public final boolean needToast;

        public MattingStatus(Status status, IVideoClip clip, int progress, boolean hasResult, boolean needToast) {
            this.status = status;
            this.clip = clip;
            this.progress = progress;
            this.hasResult = hasResult;
            this.needToast = needToast;
        }
    }

    /**
     * Uses postValue, which may be called from any thread; as with any LiveData postValue, several
     * posts before the main thread runs can collapse into the last value.
     */
    private final OnBytebufferFetchListener fetchListener = new OnBytebufferFetchListener() {
        @Override
        public void onStarted(IVideoClip videoClip) {
            mattingStatus.postValue(new MattingStatus(MattingStatus.Status.START, videoClip, 0, false, false));
        }

        @Override
        public void onProgress(IVideoClip videoClip, long framePts, int progress) {
            mattingStatus.postValue(new MattingStatus(MattingStatus.Status.LOADING, videoClip, progress, false, false));
        }

        @Override
        public void onFinished(IVideoClip videoClip, DetectType lastType) {
            // Only a single-clip detection ends here; during a batch the end is left to the Rx
            // completion, so no per-clip SUCCESS is posted.
            if (mattingState == MATTING_STATE_DETECTING) {
                mattingState = MATTING_STATE_IDLE;
                boolean hasResult = (lastType != null) && (lastType != DetectType.NONE);
                mattingStatus.postValue(new MattingStatus(MattingStatus.Status.SUCCESS, videoClip, 100, hasResult, true));
            }
        }

        @Override
        public void onStopped(IVideoClip videoClip) {
            // STOP is posted in every state, but only a detection is moved back to IDLE; a batch
            // keeps BATCH until its stream ends or stopMatting runs.
            if (mattingState == MATTING_STATE_DETECTING) {
                mattingState = MATTING_STATE_IDLE;
            }
            mattingStatus.postValue(new MattingStatus(MattingStatus.Status.STOP, videoClip, 0, false, false));
        }
    };

    /**
     * Creates the matting executor on first use and registers for its callbacks.
     *
     * @return this view model, whose {@link #getMattingStatus()} then reports progress
     */
    public EditViewModel initMatting() {
        // Once the executor exists, further calls do nothing, so the listener is registered only
        // once per executor.
        if (mattingExecutor == null) {
            mattingExecutor = new MattingExecutor();
            mattingExecutor.setFetchListener(fetchListener);
            mattingExecutor.registerFetchListener();
        }
        return this;
    }

    public MutableLiveData<MattingStatus> getMattingStatus() {
        return mattingStatus;
    }

    /**
     * Mattes, one after another, every clip of the timeline whose portrait effect has no cached
     * result; SUCCESS is published when all are done.
     */
    public void startMatting(ITimeline timeline) {
        initMatting();
        // A running detection or batch blocks a new batch; the call returns without publishing
        // anything.
        if (timeline == null || mattingState != MATTING_STATE_IDLE) {
            return;
        }
        final MattingExecutor.MattingCheckInfo checkInfo = mattingExecutor.checkMatting(timeline, null);
        // When nothing needs matting, the state stays IDLE and no status is published, so
        // observers see nothing.
        if (checkInfo.clips.isEmpty()) {
            return;
        }
        mattingState = MATTING_STATE_BATCH;
        // The work runs on the io scheduler and results arrive on the main thread, which is why
        // the callbacks below may use setValue.
        mattingDisposable = mattingExecutor.startMatting(checkInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> Debugger.logDebug(TAG, "startMatting, finished clips: " + (done + 1)),
                    error -> {
                        Debugger.logError(TAG, "startMatting, error: " + error);
                        // An error ends the batch like a stop: the state goes back to IDLE and a
                        // STOP with no clip is published.
                        mattingState = MATTING_STATE_IDLE;
                        mattingStatus.setValue(new MattingStatus(MattingStatus.Status.STOP, null, 0, false, false));
                    },
                    () -> {
                        mattingState = MATTING_STATE_IDLE;
                        // hasResult is always true here, since an empty clip list returned
                        // earlier; needToast stays false for batches.
                        mattingStatus.setValue(new MattingStatus(MattingStatus.Status.SUCCESS, null, 100,
                            !checkInfo.clips.isEmpty(), false));
                    });
    }

    /**
     * Detects one clip with the given detection type.
     */
    public void startDetectMatting(IVideoClip clip, DetectType detectType) {
        initMatting();
        if (clip == null || detectType == null) {
            return;
        }
        // The state becomes DETECTING whatever it was before; the listener's onFinished or
        // onStopped sets it back to IDLE.
        mattingState = MATTING_STATE_DETECTING;
        mattingExecutor.startDetectMatting(clip, detectType);
    }

    /**
     * Stops any running detection or batch; a STOP status is published.
     */
    public void stopMatting() {
        if (mattingDisposable != null && !mattingDisposable.isDisposed()) {
            // After disposal the batch's error and completion callbacks no longer run, so they
            // cannot publish.
            mattingDisposable.dispose();
        }
        mattingDisposable = null;
        if (mattingExecutor != null) {
            // The abort flag and reset are applied even when nothing is running.
            mattingExecutor.setAbortCheck(true);
            mattingExecutor.reset();
        }
        // STOP is published only when something was running; called while idle, this method only
        // resets the executor.
        if (mattingState != MATTING_STATE_IDLE) {
            mattingState = MATTING_STATE_IDLE;
            mattingStatus.setValue(new MattingStatus(MattingStatus.Status.STOP, null, 0, false, false));
        }
    }

    /**
     * Stops matting and releases the executor when the editor closes.
     */
    public void finishMatting() {
        stopMatting();
        if (mattingExecutor != null) {
            // Unregistered and dropped, so a later initMatting builds and registers a new
            // executor.
            mattingExecutor.unregisterFetchListener();
            mattingExecutor = null;
        }
    }

    public int getMattingState() {
        return mattingState;
    }

    public IVideoClip getMattingClip() {
        // null before initMatting and after finishMatting.
        return (mattingExecutor == null) ? null : mattingExecutor.getProcessingClip();
    }

    public boolean isClipMatting(IVideoClip clip) {
        // Compares by reference, so an equal but distinct clip object gives false.
        return (clip != null) && (mattingState != MATTING_STATE_IDLE) && (clip == getMattingClip());
    }

    /**
     * Adds (or keeps) the portrait effect of the given type on the clip.
     */
    public void addMattingEffect(IVideoClip clip, int effectType) {
        if (clip == null) {
            return;
        }
        // Falls back to MattingUtil when initMatting has not run yet or finishMatting has dropped
        // the executor.
        if (mattingExecutor != null) {
            mattingExecutor.ensurePortraitEffect(clip, effectType);
        } else {
            MattingUtil.addPortraitEffect(clip, effectType);
        }
    }

    /**
     * Removes the clip's portrait effect, if it has one.
     */
    public void removeMattingEffect(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        if (clip.getRawEffect("AI Portrait") != null) {
            clip.removeRawEffect(clip.getRawEffect("AI Portrait"));
        }
    }

    /**
     * Asks whether the running matting may be dropped; on confirm it is stopped and the listener
     * is told.
     */
    public void showCancelMattingDialog(Context context, MatingDialogCancelListener listener) {
        showMattingDialog(context, R.string.under_matting_tip, listener);
    }

    /**
     * Asks whether the running matting may be stopped; on confirm it is stopped and the listener
     * is told.
     */
    public void showMattingStopDialog(Context context, MatingDialogCancelListener listener) {
        showMattingDialog(context, R.string.operate_tip_under_matting, listener);
    }

    private void showMattingDialog(Context context, int titleId, final MatingDialogCancelListener listener) {
        if (context == null) {
            return;
        }
        // Taken when the dialog is built, before stopMatting runs on confirm; the listener gets
        // this clip, which is null when nothing was being processed.
        final IVideoClip clip = getMattingClip();
        CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
        dialog.setTitle(titleId);
        dialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                stopMatting();
                if (listener != null) {
                    listener.onCancel(clip);
                }
            }
        });
        // The cancel button has no listener, so cancelling leaves matting running.
        dialog.setNegativeButton(R.string.compile_quit_tips_cancel_button_text, null);
        dialog.show();
    }

    /**
     * Reports one music download to the music statistics of the editor.
     */
    public void reportDownloadStatistics(String musicCat, String musicSize, String musicId, long finishTime,
                                         String loadResult, String failReason, int musicPosition) {
        if (editorStatistics == null || editorStatistics.getMusicStatistics() == null) {
            return;
        }
        MusicStatistics statistics = editorStatistics.getMusicStatistics();
        StatisticsEvent event = statistics.createEvent("music_download");
        event.putParam("music_cat", musicCat);
        event.putParam("music_size", musicSize);
        event.putParam("music_id", musicId);
        // Numbers are sent as strings; is_aicreate takes the value of portraitEnabled.
        event.putParam("finish_time", String.valueOf(finishTime));
        event.putParam("load_result", loadResult);
        event.putParam("fail_reason", failReason);
        event.putParam("music_position", String.valueOf(musicPosition));
        event.putParam("is_aicreate", String.valueOf(portraitEnabled));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    public EditorEngine getEditorEngine() {
        return editorEngine;
    }

    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
    }

    public EditorStatistics getEditorStatistics() {
        return editorStatistics;
    }

    public void setEditorStatistics(EditorStatistics editorStatistics) {
        this.editorStatistics = editorStatistics;
    }

    public AiEditorStatistics getAiEditorStatistics() {
        return aiEditorStatistics;
    }

    public void setAiEditorStatistics(AiEditorStatistics aiEditorStatistics) {
        this.aiEditorStatistics = aiEditorStatistics;
    }

    public TimeConsumingStatistics getTimeConsumingStatistics() {
        return timeConsumingStatistics;
    }

    public void setTimeConsumingStatistics(TimeConsumingStatistics timeConsumingStatistics) {
        this.timeConsumingStatistics = timeConsumingStatistics;
    }

    public TimelineViewModel getTimelineViewModel() {
        return timelineViewModel;
    }

    public void setTimelineViewModel(TimelineViewModel timelineViewModel) {
        this.timelineViewModel = timelineViewModel;
    }

    public boolean getPortraitEnabled() {
        return portraitEnabled;
    }

    public void setPortraitEnabled(boolean portraitEnabled) {
        this.portraitEnabled = portraitEnabled;
    }

    public boolean getMattingPaused() {
        return mattingPaused;
    }

    public void setMattingPaused(boolean mattingPaused) {
        this.mattingPaused = mattingPaused;
    }

    @Override
    protected void onCleared() {
        // Matting is stopped and the fetch listener unregistered before the ViewModel is cleared,
        // so the executor no longer holds this object's listener.
        finishMatting();
        super.onCleared();
    }
}
