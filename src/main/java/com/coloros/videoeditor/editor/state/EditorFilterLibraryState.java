/*
 * Drives a video editor's filter picker. It turns filter selections and strength-slider moves from
 * the filter library UI controller into filter effects on the engine timeline, and reports each
 * step to statistics. The edit tab treats a filter as a per-clip effect: on the clip at the
 * playhead, or on every clip in AI editing. The filter tab treats it as one timeline-level filter
 * fx with its own in/out range, reported to an OnFilterChangeListener. Selections go through the
 * FilterHandler message queue, while slider moves set the strength directly. onResume snapshots
 * the current filter for cancel; done records an undo step when something changed; both then pass
 * done or cancel to the state manager's top state.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFilterLibraryUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.FilterStatistics;

import java.util.List;

/**
 * Listens to its UI controller both for filter events and for sub-menu done/cancel. Every cast of
 * getUiController in this class assumes it is the EditorFilterLibraryUIController built by
 * createController.
 */
public class EditorFilterLibraryState extends EditorBaseState
        implements EditorFilterLibraryUIController.OnFilterListener, EditorFilterLibraryUIController.OnSubMenuListener{
    private static final String TAG = "EditorFilterLibraryState";
    /**
     * The only message type FilterHandler acts on. onFilterSelected removes any queued one before
     * sending, so quick taps collapse into the last choice.
     */
    private static final int MSG_CHANGE_FILTER = 10;
    /**
     * Length of a newly added timeline filter in the filter tab, in the same units as engine
     * positions; the handler clamps the end to the timeline duration.
     */
    private static final long DEFAULT_FILTER_DURATION = 3000000; // 3s
    /**
     * The tab ids are only compared with each other. They select between per-clip filtering (edit)
     * and a single timeline-level filter fx (filter).
     */
    private static final int TAB_ID_EDIT = 272;
    private static final int TAB_ID_FILTER = 288;
    /**
     * Filter-tab modes. ADD places a new fx at the playhead and labels the undo step as an
     * addition; ADJUST keeps an existing fx's in/out range when its filter is swapped.
     */
    private static final int FILTER_MODE_ADD = 528;
    private static final int FILTER_MODE_ADJUST = 544;
    // false once a filter was set on a clip that had none before
    private boolean filterAvailable = true;

    /**
     * Per-clip filter effect on the clip under the playhead. onStateExited and applyStrength
     * re-read it from the clip rather than relying on the stored value.
     */
    private BaseVideoClipEffect currentClipEffect;
    /**
     * Timeline-level filter fx owned by this state in the filter tab. addFilterToTimeline removes
     * the previous one before adding, so the state holds at most one.
     */
    private BaseVideoFx currentFilterFx;
    private int tabType = TAB_ID_EDIT;
    private int filterMode = FILTER_MODE_ADJUST;
    /**
     * currentStrength and currentFilterName are a snapshot taken in onResume, which
     * cancelFilterOnClips writes back to every clip when AI editing is cancelled. For "Lut"
     * effects the name holds the data file path.
     */
    private float currentStrength;
    private String currentFilterName;
    /**
     * Template id captured in onResume for the duration report.
     */
    private String templateId;
    /**
     * Wall-clock milliseconds set on each resume; reportDurationStatistic subtracts it from the
     * time of done or cancel.
     */
    private long pageEnterTime;
    /**
     * Set when a selection or slider release changed the filter. It gates the undo record on done,
     * the save reset on cancel and the null callback in filter-tab add mode.
     */
    private boolean filterChanged = false;
    /**
     * Carries only the 800 ms auto-done post. destroy nulls it, after which an auto done takes the
     * immediate path.
     */
    private Handler handler;
    private FilterHandler filterHandler;
    /**
     * Told about each timeline filter fx added or removed in the filter tab. Its presence is also
     * what lets filterChanged be set there by selections.
     */
    private OnFilterChangeListener filterChangeListener;

    /**
     * Delegates to createController, so the controller is of the type the casts in this class
     * expect.
     */
    @Override
    protected EditorBaseUIController createUiController() {
        return createController();
    }

    /**
     * Receives the new timeline filter fx, or null when it is removed or when an added one is
     * discarded on cancel in add mode.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(BaseVideoFx filter);
    }

    /**
     * Defaults to the edit tab, where filters are per-clip effects.
     */
    public EditorFilterLibraryState(Context context, EditorControlView controlView) {
        this(context, controlView, TAB_ID_EDIT);
    }

    /**
     * Both handlers are created with no looper argument, so they bind to the looper of the
     * constructing thread and their messages run there.
     */
    public EditorFilterLibraryState(Context context,
                                    EditorControlView controlView, int tabType) {
        super(TAG, context, controlView);
        this.tabType = tabType;
        filterHandler = new FilterHandler();
        handler = new Handler();
        currentClipEffect = null;
        currentFilterFx = null;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    /**
     * Stops playback before the filter UI appears; pauseEngineIfPlaying does nothing when already
     * paused.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        pauseEngineIfPlaying();
    }

    /**
     * Registers this state as both filter and sub-menu listener on the new controller.
     */
    protected EditorFilterLibraryUIController createController() {
        EditorFilterLibraryUIController controller = new EditorFilterLibraryUIController(context,
                controlView, this, this);
        controller.setFilterListener(this);
        controller.setSubMenuListener(this);
        return controller;
    }

    /**
     * Sends the exit report with is_tick false from a pool thread. In AI editing it also reports
     * the time spent on the page since the last resume.
     */
    @Override
    public void onClickCancel() {
        super.onClickCancel();
        reportExitStatistic(false);
        if (getStateContext().isAiEditor()) {
            reportDurationStatistic(false); // not click apply
        }
    }

    /**
     * Showing the state again runs the cancel path, including the base cancel handling and the
     * exit report with is_tick false.
     */
    @Override
    public void onStateShown() {
        super.onStateShown();
        onClickCancel();
    }

    /**
     * Expects FILTER_MODE_ADD or FILTER_MODE_ADJUST; any other value matches neither check below.
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * Null is ignored, so this can set the fx but never clear it. onResume reads the fx to
     * preselect the filter in adjust mode.
     */
    public void setCurrentFilter(BaseVideoFx filter) {
        if (filter == null) {
            return;
        }
        currentFilterFx = filter;
    }

    /**
     * Runs on the application thread pool and reads the timeline from there. It looks only at the
     * first clip of track 0 and reports its first "Lut" effect by the filter id derived from the
     * effect's data file path. The event goes through whichever statistics object matches the
     * current editor mode.
     */
    private void reportExitStatistic(final boolean isTick) {
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>(){

            @Override
            public Object run(ThreadPool.JobContext jc) {
                BaseStatistic statistic;
                if (getStateContext().isAiEditor()) {
                    statistic = getStateContext().getAiEditorStatistics();
                } else {
                    statistic = getStateContext().getEditorStatistics();
                }

                ITimeline timeline = EditorFilterLibraryState.this.editorEngine.getTimeline();
                StatisticsEvent event = statistic.createEvent("funcKey_click");
                IVideoTrack track = timeline.getVideoTrack(0);
                if (track == null) {
                    Debugger.logError(TAG, "stateExitStatistic, video track is null");
                    return null;
                }
                IVideoClip clip = track.getClipList().get(0);
                if (clip == null) {
                    Debugger.logError(TAG, "stateExitStatistic, video clip is null");
                    return null;
                }
                // Only the first "Lut" effect counts. A clip without one, or whose path yields no
                // filter id, reports filter_type none.
                BaseVideoClipEffect effect = null;
                for (BaseVideoClipEffect video : clip.getEffectList()) {
                    if (video != null && video.getName().equals("Lut")) {
                        effect = video;
                        break;
                    }
                }
                if (effect == null) {
                    event.putParam("filter_type", "none");
                } else {
                    String filterId = StatisticsHelper.getFilterId(effect.getStringValue("Data File Path"));
                    if (!TextUtil.isEmpty(filterId)) {
                        // Strength is reported as a whole percentage: 0.75 gives "75", 0.333
                        // truncates to "33", and zero or negative strength gives "0".
                        int val = (int) ((effect.getStrength() > 0) ? (effect.getStrength() * 100) : 0.0f);
                        String s = String.valueOf(val);
                        event.putParam("filter_type", filterId)
                                .putParam("filter_value", s);
                    } else {
                        event.putParam("filter_type", "none");
                    }
                }
                // Any tab other than the edit tab is reported as filter.
                String tabType = EditorFilterLibraryState.this.tabType == TAB_ID_EDIT ? "edit" : "filter";
                event.putParam("tab_id", tabType)
                        .putParam("template_id",
                                StatisticsHelper.getTemplateId(timeline))
                        .putParam("is_tick", isTick ? "true" : "false");

                // The event is sent only if the statistics object has the type expected for the
                // mode; otherwise it is dropped.
                if (getStateContext().isAiEditor() && statistic instanceof AiEditorStatistics) {
                    ((AiEditorStatistics) statistic).dispatchReport(new BaseStatistic.EventReport(event));
                } else if (!getStateContext().isAiEditor() && statistic instanceof EditorStatistics) {
                    ((EditorStatistics) statistic).dispatchReport(new BaseStatistic.EventReport(event));
                }
                return null;
            }
        });
    }

    /**
     * Mirrors onClickCancel with is_tick true.
     */
    @Override
    public void onClickDone() {
        super.onClickDone();
        reportExitStatistic(true);
        if (getStateContext().isAiEditor()) {
            reportDurationStatistic(true); // click apply
        }
    }

    /**
     * Drops any queued filter change, so a selection made just before pausing is not applied
     * later.
     */
    @Override
    public void onPause(boolean isInterruptedByPush) {
        super.onPause(isInterruptedByPush);
        if (filterHandler != null) {
            filterHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restores the UI from the current filter and records pageEnterTime and templateId for the
     * reports.
     */
    @Override
    public void onResume(boolean isInterruptedByPush) {
        super.onResume(isInterruptedByPush);
        pageEnterTime = System.currentTimeMillis();
        // In the filter tab's adjust mode, a "Lut" fx preselects its data file path and strength.
        // With no fx, or in add mode, the selection is cleared and the slider set to -1. An fx
        // with another name leaves the UI as it was.
        if (tabType == TAB_ID_FILTER) {
            if (currentFilterFx != null && filterMode == FILTER_MODE_ADJUST) {
                currentFilterName = currentFilterFx.getName();
                if (TextUtils.equals(currentFilterName, "Lut")) {
                    ((EditorFilterLibraryUIController) getUiController()).setFilterValue(currentFilterFx.getStrength());
                    ((EditorFilterLibraryUIController) getUiController()).selectFilterByPath(currentFilterFx.getStringValue("Data File Path"));
                    currentStrength = currentFilterFx.getStrength();
                    ((EditorFilterLibraryUIController) getUiController()).refreshSeekBarOnFirst();
                }
            } else {
                ((EditorFilterLibraryUIController) getUiController()).setFilterValue(-1);
                ((EditorFilterLibraryUIController) getUiController()).selectFilterByPath((String) null);
            }
        } else {
            // Edit tab: refreshStrength re-reads the filter of the clip at the playhead into
            // currentClipEffect before the snapshot below is taken from it.
            refreshStrength();
            // After a push interruption the snapshot is not retaken, so the values from before the
            // interruption stay the cancel target.
            if (!isInterruptedByPush && currentClipEffect != null) {
                currentFilterName = currentClipEffect.getName();
                // For LUT effects the path, not the effect name, identifies the filter;
                // cancelFilterOnClips passes this value back to addFilterEffect.
                if (TextUtils.equals(currentFilterName, "Lut")) {
                    currentFilterName = currentClipEffect.getStringValue("Data File Path");
                }
                currentStrength = currentClipEffect.getStrength();
                if (currentClipEffect != null) {
                    ((EditorFilterLibraryUIController) getUiController()).refreshSeekBarOnFirst();
                }
            }
        }
        updateTemplateId();
    }

    /**
     * Keeps the previous value when the engine field is null.
     */
    private void updateTemplateId() {
        if (editorEngine != null) {
            templateId = StatisticsHelper.getTemplateId(editorEngine.getTimeline());
        }
    }

    /**
     * Reverts AI-mode edits. Every clip of track 0 except those of type 1 gets the filter from the
     * onResume snapshot, or loses its filter effects when the snapshot name is null or empty.
     */
    private void cancelFilterOnClips() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "cancelFilterClick: editor engine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "cancelFilterClick: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "cancelFilterClick: video track is null");
            return;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            IVideoClip clip = (IVideoClip) videoTrack.getClip(i);
            if (clip == null) {
                continue;
            }
            if (clip.getClipType() != 1) {
                if (TextUtils.isEmpty(currentFilterName)) {
                    controlView.removeFilterEffects(clip);
                } else {
                    controlView.addFilterEffect(clip, currentFilterName, currentStrength);
                }
            }
        }

        // seek to current position
        if (!this.editorEngine.isPlaying()) {
            // Done only while paused. The position is unchanged, so the seek just requests the
            // frame at the playhead again.
            controlView.seekTo(this.editorEngine.getCurrentPosition(), 0,
                    true);
        }
    }

    /**
     * Any timeline change re-syncs currentClipEffect and the slider with the clip now under the
     * playhead.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline, boolean fromUser) {
        super.onTimelineChanged(timeline, fromUser);
        refreshStrength();
    }

    /**
     * Only queues the change; FilterHandler updates the timeline when it handles the message,
     * while both statistics events are sent at once. The handler treats position 0 as removing the
     * filter.
     */
    @Override
    public void onFilterSelected(int postion, FilterEntity entity, String filterPath) {
        if (entity == null) {
            return;
        }
        Message msg = filterHandler.obtainMessage();
        msg.arg1 = postion;
        msg.obj = filterPath;
        msg.what = MSG_CHANGE_FILTER;
        // Clearing queued MSG_CHANGE_FILTER messages first means a burst of taps applies only the
        // last selection.
        filterHandler.removeMessages(MSG_CHANGE_FILTER);
        filterHandler.sendMessage(msg);
        FilterStatistics filterStatistics = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent event = filterStatistics.createEvent("click");
        event.putParam("oper_type", "0");
        event.putParam("filter_id", String.valueOf(entity.getFilterId()));
        // filter_value is null for a selection; onSubMenuDone sends the same event with oper_type
        // 1 and the final value.
        event.putParam("filter_value", null);
        if (getStateContext().isAiEditor()) {
            event.putParam("edit_type", "ai_edit");
        } else {
            event.putParam("edit_type", "manual");
            if (tabType == TAB_ID_FILTER) {
                event.putParam("tab_id", "filter");
            } else if (tabType == TAB_ID_EDIT) {
                event.putParam("tab_id", "edit");
            }
        }
        filterStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        // Empty names and any casing of "none" are reported as lowercase "none"; for example
        // "None" becomes "none".
        String enName = entity.getEnName();
        if (TextUtils.isEmpty(enName) || "none".equalsIgnoreCase(enName)) {
            enName = "none";
        }
        if (getStateContext().isAiEditor()) {
            AiEditorStatistics statistic = getStateContext().getAiEditorStatistics();
            if (statistic != null) {
                StatisticsEvent aiEvent = statistic.createEvent("funcKey_click");
                aiEvent.putParam("item_id", "filter")
                        .putParam("item_value", enName)
                        .putParam("location_value", String.valueOf(postion))
                        .putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
                statistic.dispatchReport(new BaseStatistic.EventReport(aiEvent));
            }
        } else {
            StatisticsEvent manualEvent = getStateContext().getEditorStatistics().createEvent("funcKey_click");
            // Manual editing also reports how many items the adapter shows and the tapped
            // position.
            manualEvent.putParam("item_id", enName)
                    .putParam("show_cnt",
                            String.valueOf(((EditorFilterLibraryUIController) getUiController()).getAdapter().getItemCount()))
                    .putParam("resource_location", String.valueOf(postion))
                    .putParam("tab_id", tabType != TAB_ID_EDIT ?
                            "filter" : "edit")
                    .putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
            getStateContext().getEditorStatistics().dispatchReport(new BaseStatistic.EventReport(manualEvent));
        }
    }

    /**
     * Both progress callbacks apply the strength at once, without the message queue used for
     * selections.
     */
    @Override
    public void onSeekBarProgressChanged(BubbleSeekBar bubbleSeekBar, int progress,
                                         boolean fromUser, String filterPath) {
        applyStrength(progress, filterPath);
    }

    @Override
    public void onSeekBarProgress(BubbleSeekBar bubbleSeekBar, int progress, String filterPath) {
        applyStrength(progress, filterPath);
    }

    /**
     * Only the release marks the filter as changed in manual editing, so a drag records an undo
     * step on done. The report itself goes through the editor statistics in AI mode too.
     */
    @Override
    public void onSeekBarStopTracking(BubbleSeekBar bubbleSeekBar, String filterPath) {
        if (!isAiEditMode()) {
            filterChanged = true;
        }
        StatisticsEvent event = getStateContext().getEditorStatistics().createEvent("funcKey_click");
        event.putParam("tab_id",
                tabType == TAB_ID_EDIT ? "edit" : "filter")
                .putParam("item_id", filterPath)
                .putParam("item_value", String.valueOf(bubbleSeekBar.getProgress()))
                .putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
        getStateContext().getEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Also serves refreshStrength as a re-sync. It clears currentClipEffect, takes the filter of
     * the clip from getFirstVideoClip and pushes its strength and path to the UI (the name for
     * non-LUT effects), or clears both. With no clip it returns, leaving currentClipEffect null
     * and the UI unchanged.
     */
    @Override
    public void onStateExited() {
        currentClipEffect = null;
        IVideoClip videoClip = getFirstVideoClip();
        if (videoClip == null) {
            Debugger.logError(TAG, "video clip is null");
            return;
        }
        currentClipEffect = controlView.findFilterEffect(videoClip);
        if (currentClipEffect != null) {
            float strength = currentClipEffect.getStrength();
            ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);
            String filterName = currentClipEffect.getName();
            if (TextUtils.equals(filterName, "Lut")) {
                filterName = currentClipEffect.getStringValue("Data File Path");
            }
            ((EditorFilterLibraryUIController) getUiController()).selectFilterByPath(filterName);
        } else {
            ((EditorFilterLibraryUIController) getUiController()).setFilterValue(-1);
            ((EditorFilterLibraryUIController) getUiController()).selectFilterByPath((String) null);
        }
    }

    /**
     * Progress is a percentage: 40 gives strength 0.4. The filter tab changes the timeline fx;
     * other tabs re-find the clip filter and change that. In the edit tab, with no clip or no
     * filter, it returns before the slider value is updated.
     */
    private void applyStrength(int progress, String filterPath) {
        float strength = progress / 100.0f;
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "editor engine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }
        // Track 0 must exist even in the filter tab, where it is not otherwise used.
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "video track is null");
            return;
        }

        if (tabType == TAB_ID_FILTER) {
            if (currentFilterFx != null) {
                currentFilterFx.setStrength(strength);
            }
        } else {
            IVideoClip videoClip = getFirstVideoClip();
            if (videoClip == null) {
                Debugger.logError(TAG, "current video clip is null");
                return;
            }
            currentClipEffect = controlView.findFilterEffect(videoClip);
            if (currentClipEffect == null) {
                Debugger.logError(TAG, "filter is null");
                return;
            }
            currentClipEffect.setStrength(strength);
        }
        ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);

        // seek to current position
        if (!this.editorEngine.isPlaying()) {
            controlView.seekTo(this.editorEngine.getCurrentPosition(),
                    0, true);
        }
    }

    /**
     * Sets the slider value a second time after onStateExited, which has already done so when it
     * found an effect.
     */
    private void refreshStrength() {
        onStateExited();
        if (currentClipEffect != null) {
            final float strength = currentClipEffect.getStrength();
            ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);
        }
    }

    /**
     * In AI editing, hiding the preview triggers an automatic done, which onSubMenuDone delays by
     * 800 ms.
     */
    @Override
    public void onPreviewVisibilityChanged(boolean isPreviewVisible) {
        super.onPreviewVisibilityChanged(isPreviewVisible);
        if (!isPreviewVisible && isAiEditMode()) {
            onSubMenuDone(true);
        }
    }

    /**
     * Back acts as cancel and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        pauseEngineIfPlaying();
        onSubMenuCancel();
        return true;
    }

    /**
     * With isAutoDo and a live handler, done runs 800 ms later on whatever state is on top at that
     * moment. Otherwise it runs now: AI editing marks the engine ready, manual editing records an
     * undo step when filterChanged, then the top state's onClickDone runs. Either way the
     * oper_type 1 filter report is sent immediately.
     */
    @Override
    public void onSubMenuDone(boolean isAutoDo) {
        if (isAutoDo && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditorStateManager stateManager = controlView.getEditorStateManager();
                    if (stateManager != null) {
                        EditorBaseState state = stateManager.getTopState();
                        if (state != null) {
                            state.onClickDone();
                        }
                    }
                }
            }, 800);
        } else {
            if (controlView.getEditorStateManager().getTopState() != null) {
                if (isAiEditMode()) {
                    editorEngine.setReady(true);
                } else {
                    if (filterChanged) {
                        // Undo label: adjust by default. It is add when the edit tab's clip had no
                        // filter before the change (filterAvailable false), or when the filter tab
                        // is in add mode.
                        int resId = R.string.editor_text_filter_adjust_undo;
                        if (tabType == TAB_ID_EDIT) {
                            if (!filterAvailable) {
                                resId = R.string.editor_text_filter_add_undo;
                            }
                        } else if (tabType == TAB_ID_FILTER &&
                                filterMode == FILTER_MODE_ADD) {
                            resId = R.string.editor_text_filter_add_undo;
                        }
                        recordOperation(context.getString(resId));
                    }
                }
                controlView.getEditorStateManager().getTopState().onClickDone();
            }
        }
        // Reads the selected entity and slider value as they are now, even when the done itself is
        // still pending.
        FilterEntity entity = ((EditorFilterLibraryUIController) getUiController()).getSelectedFilter();
        FilterStatistics filterStatistics = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent event = filterStatistics.createEvent("click");
        event.putParam("oper_type", "1");
        event.putParam("filter_id", String.valueOf(entity.getFilterId()));
        event.putParam("filter_value", String.valueOf(((EditorFilterLibraryUIController) getUiController()).getFilterValue()));
        if (getStateContext().isAiEditor()) {
            event.putParam("edit_type","ai_edit");
        } else {
            event.putParam("edit_type",  "manual");
            if (tabType == TAB_ID_FILTER) {
                event.putParam("tab_id", "filter");
            } else if (tabType == TAB_ID_EDIT) {
                event.putParam("tab_id", "edit");
            }
        }
        filterStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Discards or reverts the change according to tab and mode, then passes cancel to the top
     * state.
     */
    @Override
    public void onSubMenuCancel() {
        // Filter tab: saving is disabled, and in add mode a changed filter is reported to the
        // listener as null. The timeline fx itself is not removed here.
        if (tabType == TAB_ID_FILTER) {
            setSaveAllowed(false);
            if (filterChangeListener != null && filterChanged) {
                if (filterMode == FILTER_MODE_ADD) {
                    filterChangeListener.onFilterChanged(null);
                }
            }
            if (!editorEngine.isPlaying()) {
                controlView.seekTo(editorEngine.getCurrentPosition(),
                        0, true);
            }
        } else {
            // AI editing writes the snapshot back to all clips; manual editing only disables
            // saving when something changed.
            if (isAiEditMode()) {
                cancelFilterOnClips();
            } else {
                if (filterChanged) {
                    setSaveAllowed(false); //重置标志位 防止保存操作记录
                }
                if (!editorEngine.isPlaying()) {
                    controlView.seekTo(editorEngine.getCurrentPosition(),
                            0, true);
                }
            }
        }
        if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickCancel();
        }
    }

    /**
     * Clearing the plain handler cancels a pending auto done. Nulling it makes a later
     * onSubMenuDone(true) run the immediate path.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (currentFilterFx != null) {
            currentFilterFx = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Replaces the state's timeline filter. The old fx is removed first, so a failed add leaves no
     * filter, currentFilterFx null and no listener call. filterChanged is set only when a listener
     * exists.
     */
    private void addFilterToTimeline(ITimeline timeline, int filterId, String filterPath, float strength,
                                     long inTime, long outTime, String zhName, String chName, String enName) {
        if (timeline == null) {
            Debugger.logDebug(TAG, "addFilterToTimeline timeline is null");
            return;
        }

        if (currentFilterFx != null) {
            timeline.removeFilterVideoFx(currentFilterFx);
            currentFilterFx = null;
        }
        // The fx is added under the name "Lut" with the given data file path, the name onResume
        // matches on.
        currentFilterFx = timeline.addFilterFx(
                "Lut", filterId,
                1, filterPath, strength, inTime, outTime, zhName, chName, enName);
        if (currentFilterFx == null) {
            Debugger.logDebug(TAG, "timeline add filter is failed");
            return;
        }
        if (filterChangeListener != null) {
            filterChanged = true;
            filterChangeListener.onFilterChanged(currentFilterFx);
        }
    }

    /**
     * Unlike getFirstVideoClip, returns the clip at the playhead whatever its type. FilterHandler
     * uses it for edit-tab changes and the AI re-sync.
     */
    private IVideoClip getCurrentVideoClip() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "editor engine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return null;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "video track is null");
            return null;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(editorEngine.getCurrentPosition());
        if (videoClip == null) {
            Debugger.logError(TAG, "current video clip is null");
            return null;
        }
        return videoClip;
    }

    /**
     * Returns the clip at the current position, or the last user clip when that clip has type 1.
     */
    private IVideoClip getFirstVideoClip() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "getFirstVideoClip: editor engine is null");
            return null;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getFirstVideoClip: timeline is null");
            return null;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "getFirstVideoClip: video track is null");
            return null;
        }

        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(editorEngine.getCurrentPosition());
        if (videoClip == null) {
            Debugger.logError(TAG, "getFirstVideoClip: current video clip is null");
            return null;
        }
        // With 4 user clips, a playhead on a type-1 clip yields the clip at index 3; with no user
        // clips the result is null.
        if (videoClip.getClipType() == 1){
            if(videoTrack.getUserClipCount() <= 0)
                return null;
            videoClip = (IVideoClip) videoTrack.getClip(videoTrack.getUserClipCount() - 1);
        }
        return videoClip;
    }

    /**
     * 滤镜处理handler
     */
    private class FilterHandler extends Handler{
        /**
         * Applies a queued selection on the handler's looper. Position 0 removes the filter; any
         * other position applies filterPath with the slider's current strength. AI editing touches
         * every clip, the edit tab the clip at the playhead, and the filter tab the timeline-level
         * fx.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debugger.logDebug(TAG, "handleMessage: " + Thread.currentThread());
            int postion = msg.arg1;
            if (msg.what == MSG_CHANGE_FILTER) {
                // String.valueOf turns a null obj into the text "null" rather than null.
                String filterPath = String.valueOf(msg.obj);
                Debugger.logDebug(TAG, "handleMessage() MSG_CHANGE_FILTER "
                        + "position:" + postion);
                EditorEngine editorEngine = getEditorEngine();
                if (editorEngine == null) {
                    Debugger.logError(TAG, "editor engine is null");
                } else {
                    ITimeline timeline = editorEngine.getTimeline();
                    if (timeline == null) {
                        Debugger.logError(TAG, "timeline is null");
                    } else {
                        IVideoTrack videoTrack = timeline.getVideoTrack(0);
                        if (videoTrack == null) {
                            Debugger.logError(TAG, "video track is null");
                        } else if (isAiEditMode()) {
                            // Every clip except type 1 gets the same filter. currentClipEffect
                            // holds the last one added until it is re-read from the clip at the
                            // playhead below.
                            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                                IVideoClip clip = (IVideoClip) videoTrack.getClip(i);
                                if (clip == null) {
                                    continue;
                                }
                                if (clip.getClipType() != 1) {
                                    if (postion == 0) {
                                        controlView.removeFilterEffects(clip);
                                        currentClipEffect = null;
                                        ((EditorFilterLibraryUIController) getUiController()).setFilterValue(-1);
                                    } else {
                                        float filterStrength =
                                                ((EditorFilterLibraryUIController) getUiController()).getFilterValue();
                                        currentClipEffect =
                                                controlView.addFilterEffect(clip, filterPath, filterStrength);
                                        float strength = currentClipEffect.getStrength();
                                        ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);
                                    }
                                }
                            }
                            IVideoClip videoClip = getCurrentVideoClip();
                            if (videoClip != null) {
                                currentClipEffect = controlView.findFilterEffect(videoClip);
                            }
                        } else if (tabType == TAB_ID_EDIT) {
                            IVideoClip videoClip = getCurrentVideoClip();
                            if (videoClip != null) {
                                // Checked before the change: a clip that had no filter marks the
                                // change as an addition for the undo label.
                                if (controlView.findFilterEffect(videoClip) == null) {
                                    filterAvailable = false;
                                }
                                if (postion == 0) {
                                    controlView.removeFilterEffects(videoClip);
                                    currentClipEffect = null;
                                    ((EditorFilterLibraryUIController) getUiController()).setFilterValue(-1);
                                } else {
                                    float filterStrength =
                                            ((EditorFilterLibraryUIController) getUiController()).getFilterValue();
                                    currentClipEffect =
                                            controlView.addFilterEffect(videoClip, filterPath, filterStrength);
                                    float strength = currentClipEffect.getStrength();
                                    ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);
                                }
                                // Any handled selection on a clip counts as a change, including
                                // reselecting the same filter.
                                filterChanged = true;
                            }
                        } else if (tabType == TAB_ID_FILTER) {
                            // Removal: the fx leaves the timeline and the listener, if set, gets
                            // null.
                            if (postion == 0) {
                                if (currentFilterFx != null) {
                                    timeline.removeFilterVideoFx(currentFilterFx);
                                }
                                currentFilterFx = null;
                                ((EditorFilterLibraryUIController) getUiController()).setFilterValue(-1);
                                if (filterChangeListener != null) {
                                    filterChanged = true;
                                    filterChangeListener.onFilterChanged(currentFilterFx);
                                }
                            } else {
                                //set filter
                                List<FilterEntity> filterEntities =
                                        ((EditorFilterLibraryUIController) getUiController()).getFilterList();
                                if (filterEntities.isEmpty()) {
                                    return;
                                }
                                // The position indexes the controller's filter list directly, so
                                // it must match the list's order.
                                FilterEntity filterEntity = filterEntities.get(postion);
                                if (filterEntity == null) {
                                    return;
                                }
                                float filterStrength =
                                        ((EditorFilterLibraryUIController) getUiController()).getFilterValue();
                                // The new range starts at the playhead and lasts
                                // DEFAULT_FILTER_DURATION, clamped to the timeline end. A playhead
                                // at 5,000,000 in a 6,500,000 timeline gives 5,000,000 to
                                // 6,500,000; one at 1,000,000 gives 1,000,000 to 4,000,000.
                                long realFilterDuration = DEFAULT_FILTER_DURATION; //3s
                                long curPosition = editorEngine.getCurrentPosition();
                                realFilterDuration += curPosition;
                                if (realFilterDuration >= timeline.getDuration()) {
                                    realFilterDuration = timeline.getDuration();
                                }
                                long inTime = curPosition;
                                long outTime = realFilterDuration;
                                // In adjust mode an existing fx keeps its range, so swapping the
                                // filter does not move it on the timeline.
                                if (currentFilterFx != null && filterMode == FILTER_MODE_ADJUST) {
                                    inTime = currentFilterFx.getInTime();
                                    outTime = currentFilterFx.getOutTime();
                                }

                                addFilterToTimeline(timeline, filterEntity.getFilterId(), filterPath, filterStrength,
                                        inTime, outTime, filterEntity.getZhName(), filterEntity.getChName(), filterEntity.getEnName());
                                // The slider shows the strength the engine actually holds on the
                                // new fx.
                                if (currentFilterFx != null) {
                                    float strength = currentFilterFx.getStrength();
                                    ((EditorFilterLibraryUIController) getUiController()).setFilterValue(strength);
                                }
                            }
                        }
                    }
                }
            }
            // seek to current position
            if (!editorEngine.isPlaying()) {
                // Uses the editorEngine field, since the local one is out of scope here. It runs
                // even when the null checks above failed, but not after the early returns for an
                // empty list or a null entity.
                controlView.seekTo(editorEngine.getCurrentPosition(),
                        0, true);
            }
        }
    }

    /**
     * page_duration is milliseconds since the last onResume: entering at 10,000 and leaving at
     * 14,200 reports "4200". It is called only in AI editing, from done and cancel.
     */
    private void reportDurationStatistic(final boolean isTick) {
        getStateContext().getAiEditorStatistics().dispatchReport(new BaseStatistic.EventReport(
                getStateContext().getAiEditorStatistics().createEvent("filter_duration").putParam("is_tick",
                        isTick ? "true" : "false").putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageEnterTime)).putParam("template_id", templateId)));
    }

    /**
     * Stops playback only when an engine exists and is playing; otherwise it leaves things as they
     * are.
     */
    @Override
    public void pauseEngineIfPlaying() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (!editorEngine.isPlaying()) {
            return;
        }
        editorEngine.pause();
    }

    /**
     * Without a listener the filter tab still edits the timeline, but selections there never set
     * filterChanged.
     */
    public void setFilterChangeListener(OnFilterChangeListener listener) {
        filterChangeListener = listener;
    }

    /**
     * Whether the editor was opened in AI-create mode.
     */
    private boolean isAiEditMode() {
        return getStateContext().isAiEditor();
    }
}
