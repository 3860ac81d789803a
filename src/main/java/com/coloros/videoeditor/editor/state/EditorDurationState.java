/*
 * Lets the user pick a target length for a template video and rebuilds the timeline to fit it. A
 * sub-menu click or a confirm calls applyTemplateAsync. It clones the engine timeline, sets
 * templateBuilding and submits buildTemplateTimeline to the application thread pool. That method
 * fits the clips through the shared UserSegmentSelector and posts commitTimeline to the main
 * handler, which prepares the engine and clears the flag; while the flag is set the state reports
 * itself neither operable nor previewable. The timeline captured at construction is kept so that
 * cancel or close can restore it, and computeDefaultDuration derives the length offered as the
 * default.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.view.View;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.DurationBean;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorDurationUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.OnSubMenuListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.impl.ExportShareStatistics;

import java.util.Optional;

public class EditorDurationState extends EditorBaseState
        implements EditorDurationUIController.OnDurationListener, OnSubMenuListener {
    private static final String TAG = "EditorDurationState";

    /**
     * Duration from the last sub-menu click, where 0 means none was picked in this state, so
     * onSubMenuDone falls back to the controller's own selection; the boxed Long is unboxed in the
     * == 0 comparison.
     */
    private Long selectedDuration = 0L;
    private long enterTime;
    private Template template;
    /**
     * Snapshot of the engine timeline taken at construction; restoreDefaultOption prepares it
     * again on cancel or close.
     */
    private ITimeline originalTimeline;
    private String statisticsInfo;
    /**
     * Stays 0 unless computeDefaultDuration gets a non-null trimmed timeline back from the
     * selector.
     */
    private long defaultDuration = 0;
    private DurationStateClickDoneListener clickDoneListener;
    /**
     * True from the start of a background template build until its timeline is applied.
     */
    private volatile boolean templateBuilding = false;

    @Override
    protected EditorBaseUIController createUiController() {
        return createDurationController();
    }

    public EditorDurationState(Context context, EditorControlView controlView, Template template) {
        super(TAG, context, controlView);
        this.template = template;
        // Read before any duration is applied, so the snapshot and the default-duration
        // measurement both reflect the timeline on entry.
        originalTimeline = getEditorEngine().getTimeline();
        computeDefaultDuration(originalTimeline, this.template);
    }

    @Override
    public boolean isOperable() {
        return !templateBuilding;
    }

    protected EditorDurationUIController createDurationController() {
        EditorDurationUIController durationUIController =
                new EditorDurationUIController(context, controlView, this, this);
        // This state registers as both listeners, so duration picks and sub-menu events come back
        // into its own handlers.
        durationUIController.setOnDurationListener((EditorDurationUIController.OnDurationListener) this);
        durationUIController.setOnSubMenuListener((OnSubMenuListener) this);
        return durationUIController;
    }

    @Override
    public boolean isPreviewable() {
        return !templateBuilding;
    }

    @Override
    public void onClickCancel() {
        super.onClickCancel();
        // After the base cancel, the engine is reloaded with the timeline captured on
        // construction.
        restoreDefaultOption();
    }

    @Override
    public void onClickDone() {
        // the listener is notified before the base state finishes
        if (this.clickDoneListener != null) {
            // The cast relies on the controller being the one built by createDurationController.
            this.clickDoneListener.onClickDone(((EditorDurationUIController) getUiController()).getSelectedPosition());
        }
        super.onClickDone();
    }

    @Override
    public void onPause(boolean isShow) {
        super.onPause(isShow);
    }

    @Override
    public void onResume(boolean isShow) {
        super.onResume(isShow);
        // The entry time and the timeline summary are refreshed on every resume, so they describe
        // the latest visit.
        enterTime = System.currentTimeMillis();
        updateStatisticsInfo();
    }

    private void updateStatisticsInfo() {
        if (editorEngine != null) {
            statisticsInfo = StatisticsHelper.getTimelineInfo(editorEngine.getTimeline());
        }
    }

    private void buildTemplateTimeline(int seletecedClipIndex, Template template, ITimeline timeline, long durationTime, long tailClipDuration) {
        UserSegmentSelector userSegmentSelector = getStateContext().getUserSegmentSelector();
        boolean isSingleClip = seletecedClipIndex != 0;
        if (context instanceof EditorActivity && ((EditorActivity) context).isSingleEditMode()) {
            isSingleClip = true;
        }

        // The selector fits a fixed length with the tail share removed and clamped at zero; for
        // example, 15000000 requested with a 2000000 tail gives 13000000, while a request shorter
        // than the tail gives 0.
        userSegmentSelector.setFixedDurationEnabled(true);
        userSegmentSelector.setFixedDuration(Math.max(0L, durationTime - tailClipDuration));
        Debugger.debug(TAG, "buildTemplateTimeline isSingleClip:" + isSingleClip);
        // Runs on the worker thread against the cloned timeline, so the engine's live timeline
        // stays untouched until commitTimeline runs.
        ITimeline templateTimeline = template.applyToTimelineWithMusicOption(timeline, userSegmentSelector, true);
        templateTimeline.setTemplateId(template.getId());

        // Engine and view updates go through the main handler, and templateBuilding is cleared
        // there only after the new timeline is applied.
        MainSwitchHandler.getInstance().post(() -> {
            commitTimeline(templateTimeline);
        });
        Debugger.debug(TAG, "applyTemplate success");
        // Observers of this key are told the duration changed; restoreDefaultOption posts the same
        // key after a restore.
        LiveDataBus.get().with("ai_template_duartion_changed", Boolean.class).postValue(true);
    }

    private void commitTimeline(ITimeline timeline) {
        applyTimeline(timeline, false, true);
        templateBuilding = false;
    }

    /**
     * Applies the template timeline to the engine and resets playback to the start.
     */
    private void applyTimeline(ITimeline templateTimeline, boolean needReload, boolean isAutoPlay) {
        editorEngine.prepareTimeline(templateTimeline, true, true);
        controlView.setTimeline(editorEngine.getTimeline());
        templateTimeline.setNeedCycleMusic(templateTimeline.getNeedCycleMusic());
        templateTimeline.syncAudioToVideo();
        // The only caller passes needReload false and isAutoPlay true, so the trim range is set to
        // the whole new timeline; the seek branch serves any other flag combination.
        if (!needReload && isAutoPlay) {
            editorEngine.setTrimRange(0L, templateTimeline.getDuration());
        } else {
            editorEngine.seekTo(0L, 0);
        }
        // A null engine timeline skips caption marking.
        Optional.ofNullable(editorEngine.getTimeline()).ifPresent(timeline -> {
            markAiCaptionRecognition(timeline);
        });
        if (!isDirectMode()) {
            recordOperation(context.getString(R.string.editor_template_undo));
        }
    }

    private static void markAiCaptionRecognition(ITimeline timeline) {
        Debugger.debug(TAG, "applyTemplate: set need recognize ai caption in EditorTemplateState");
        timeline.setNeedRecognizeAiCaption(true);
    }

    private void applyTemplateAsync(Template template, long totalDuration, int selectedClipIndex) {
        // When hasTailClipAndSingleClip returns false, nothing is rebuilt and templateBuilding
        // stays unchanged.
        if (!hasTailClipAndSingleClip()) {
            Debugger.debug(TAG, "applyTemplate hasExistTailClipAndOnlySingleClip");
            return;
        }
        Debugger.debug(TAG, "applyTemplate start");
        // Playback is stopped before the timeline is read and cloned for rebuilding.
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (TimelineUtil.isEmpty(timeline)) {
            Debugger.error(TAG, "applyTemplate, got null");
            return;
        }
        // A tail clip on video track 0 reserves 2000000 of the requested length, which
        // buildTemplateTimeline subtracts before fixing the duration.
        long tailClipDuration = 0L;
        if (timeline.getVideoTrack(0).isContainTailClip()) {
            tailClipDuration = 2000000L;
        }
        final long finalTailClipDuration = tailClipDuration;
        // Cloned on the calling thread so the worker builds from a copy; the flag is set before
        // submission, so the state is already non-operable when the job starts.
        ITimeline clonedTimeline = timeline.clone();
        templateBuilding = true;
        BaseApplication.getInstance().getThreadPool().submit(jc -> {
            buildTemplateTimeline(selectedClipIndex, template, clonedTimeline, totalDuration, finalTailClipDuration);
            return null;
        });
    }

    @Override
    public void onSubMenuItemClick(View view, int position, Object durationObj, long duration) {
        // Entries that are not a DurationBean are ignored, and selectedDuration keeps its previous
        // value.
        if (!(durationObj instanceof DurationBean)) {
            return;
        }
        selectedDuration = duration;
        // Each click starts a rebuild right away, using the entry's position as the clip index.
        applyTemplateAsync(template, duration, position);
        // Records "0" for the entry named as the default; otherwise it records the whole number
        // for one of seven fixed durations (45000000 records "45"), and any other duration records
        // nothing.
        if (context.getString(R.string.editor_duration_time_default).equals(((DurationBean) durationObj).getName())) {
            ExportShareStatistics.recordSelectedDuration("0");
        } else {
            if (10000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("10");
            } else if (15000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("15");
            } else if (20000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("20");
            } else if (30000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("30");
            } else if (45000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("45");
            } else if (60000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("60");
            } else if (90000000L == duration) {
                ExportShareStatistics.recordSelectedDuration("90");
            }
        }
    }

    public void onSubMenuVisibilityChanged(boolean isShow) {
        // In direct mode, hiding the sub-menu confirms the choice the same way as a done click;
        // otherwise hiding does nothing here.
        if (!isShow && isDirectMode()) {
            onSubMenuDone(true);
        }
    }

    private void computeDefaultDuration(ITimeline timeline, Template template) {
        // With no timeline or no template, defaultDuration stays 0.
        if (timeline == null || template == null) {
            return;
        }
        // Template elements are stripped from a clone, so the measured length comes from the plain
        // clips while the engine timeline is left alone.
        ITimeline cloneNoTemplateTimeline = timeline.clone();
        cloneNoTemplateTimeline.removeTemplateElements(false);
        UserSegmentSelector selector = getStateContext().getUserSegmentSelector();
        if (selector != null) {
            ITimeline trimmedTimeline;
            // Single-edit launches fit to the full duration of the original timeline; other
            // launches reselect clips against the template's music points.
            if (context instanceof EditorActivity && ((EditorActivity) context).isSingleEditMode()) {
                trimmedTimeline = selector.reselectClipsForFixDuration(template.getMusicPoints(), timeline.getDuration(), template, cloneNoTemplateTimeline);
            } else {
                trimmedTimeline = selector.reselectClipsForTemplate(template.getMusicPoints(), template, cloneNoTemplateTimeline, true);
            }
            if (trimmedTimeline != null) {
                defaultDuration = trimmedTimeline.getDuration();
                Debugger.debug(TAG, "DefaultTrimDurationForMultipleClip defaultDuration：" + defaultDuration);
            }
        }

    }

    @Override
    public void onSubMenuDone(boolean direct) {
        // With no click in this state, the rebuild uses the controller's selected duration and its
        // timeline-duration index, and it is skipped if the controller or its selection is null.
        if (selectedDuration == 0) {
            if (getUiController() != null && ((EditorDurationUIController) getUiController()).getSelectedDuration() != null) {
                applyTemplateAsync(template, ((EditorDurationUIController) getUiController()).getSelectedDuration().getDuration(),
                        ((EditorDurationUIController) getUiController()).getTimelineDurationIndex());
            }
        } else {
            // Otherwise the clicked duration, already applied on click, is applied again with the
            // controller's selected position.
            applyTemplateAsync(template, selectedDuration, ((EditorDurationUIController) getUiController()).getSelectedPosition());
        }

        // Confirms whichever state the manager reports on top; in direct mode the engine is also
        // told that the timeline changed.
        if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickDone();
            if (isDirectMode()) {
                editorEngine.notifyTimelineChanged(true);
            }
        }
    }

    @Override
    public void onSubMenuClosed() {
        if (controlView.getEditorStateManager().getTopState() != null) {
            // The top state is cancelled first, and the snapshot from construction is then
            // prepared again.
            controlView.getEditorStateManager().getTopState().onClickCancel();
        }
        restoreDefaultOption();
    }

    /**
     * A single-edit launch applies the duration directly: no undo entry is recorded and hiding
     * the sub-menu confirms the choice.
     */
    private boolean isDirectMode() {
        return getStateContext().isSingleEditMode();
    }

    public long getDefaultDuration() {
        return defaultDuration;
    }

    private void restoreDefaultOption() {
        if (getEditorEngine() == null) {
            return;
        }
        // An empty snapshot is not restored, leaving the current engine timeline as it is.
        if (TimelineUtil.isEmpty(originalTimeline)) {
            return;
        }
        Debugger.debug(TAG, "restoreDefaultOption");
        editorEngine.prepareTimeline(originalTimeline, true, true);
        LiveDataBus.get().with("ai_template_duartion_changed", Boolean.class).postValue(true);
        // The trim range is reset to the full length of the restored snapshot.
        editorEngine.setTrimRange(0L, originalTimeline.getDuration());
    }

    @Override
    public void onStateExited() {
        super.onStateExited();

        if (clickDoneListener != null) {
            // After exit, a later done no longer reaches the listener.
            clickDoneListener = null;
        }
    }

    public void setClickDoneListener(DurationStateClickDoneListener clickDoneListener) {
        this.clickDoneListener = clickDoneListener;
    }

    public interface DurationStateClickDoneListener {
        void onClickDone(int selectedClipIndex);
    }

    @Override
    public boolean isSubMenuVisible() {
        // Always true, since this state is presented as a sub-menu.
        return true;
    }

    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
