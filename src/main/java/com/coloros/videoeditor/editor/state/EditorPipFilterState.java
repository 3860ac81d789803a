/*
 * Drives filter editing for one picture-in-picture video clip. It reads the clip's current filter
 * effect into the filter library UI controller, applies filter picks and strength changes to the
 * clip, and restores a saved filter on cancel. Filter picks go through a private Handler that
 * waits 240 ms before adding or removing the effect and recording an undo step, while seek bar
 * moves change the strength of the clip's existing effect at once. onResume takes a snapshot of
 * the filter name and strength that cancelFilterClick later reapplies. Sub-menu done and cancel
 * are forwarded to the top state of the editor state manager.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFilterLibraryUIController;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.FilterStatistics;

/**
 * Represents the state in which the video editor panel with the filter options is visible.
 */
public class EditorPipFilterState extends EditorBaseState implements EditorFilterLibraryUIController.OnFilterListener,
        EditorFilterLibraryUIController.OnSubMenuListener {
    private static final String TAG = "EditorPipFilterState";
    /**
     * Message code for a pending filter pick, and the only one FilterHandler acts on.
     */
    private static final int MSG_CHANGE_FILTER = 10;
    /**
     * Delay in milliseconds before a pick is applied; a newer pick sent within this window
     * replaces the pending one.
     */
    private static final int FILTER_SELECTED_DELAY_TIME = 240;
    /**
     * Clip being edited; while it is null, most operations log or return without touching the
     * timeline.
     */
    private IVideoClip videoClip;
    /**
     * Created with the no-argument Handler constructor, so it runs picks on the looper of the
     * thread that constructs this state.
     */
    private FilterHandler filterHandler = new FilterHandler();
    private long resumeTimeMillis;
    /**
     * Last filter effect found on the clip, looked up again after every change so it follows the
     * timeline.
     */
    private BaseVideoClipEffect currentEffect = null;
    /**
     * Snapshot taken in onResume that cancelFilterClick restores; null or empty means the clip had
     * no filter.
     */
    private String filterName;
    /**
     * Strength that goes with filterName in the same snapshot.
     */
    private float strength;
    /**
     * Runs the delayed done after a sub-menu apply; destroy clears and nulls it.
     */
    private Handler handler = new Handler();
    private String statisticsId;

    @Override
    protected EditorBaseUIController createUiController() {
        return createFilterController();
    }

    /**
     * Creates an instance of this class.
     *
     * @param context     a reference to the application context.
     * @param controlView a reference to the control view.
     */
    public EditorPipFilterState(Context context, EditorControlView controlView) {
        super(TAG, context, controlView);
    }

    /**
     * This state is passed as both listeners to the constructor and again to the setters, so the
     * controller reports picks, seek bar moves and sub-menu actions here.
     */
    protected EditorFilterLibraryUIController createFilterController() {
        EditorFilterLibraryUIController controller = new EditorFilterLibraryUIController(context, controlView, this, this);
        controller.setFilterListener((EditorFilterLibraryUIController.OnFilterListener) this);
        controller.setSubMenuListener((EditorFilterLibraryUIController.OnSubMenuListener) this);
        return controller;
    }

    /**
     * Sets the video clip to be used with this state.
     *
     * @param videoClip the video clip to set.
     */
    public void setVideoClip(IVideoClip videoClip) {
        this.videoClip = videoClip;
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    @Override
    public void onClickCancel() {
        super.onClickCancel();
        Debugger.logDebug(TAG, "clickCancel: ");
        // finishEdit is only reached in single edit mode, and its body is empty.
        if (getStateContext().isSingleEditMode()) {
            finishEdit(false);
        }
    }

    @Override
    public void onClickDone() {
        super.onClickDone();
        Debugger.logDebug(TAG, "clickDone: ");
        if (getStateContext().isSingleEditMode()) {
            finishEdit(true);
        }
    }

    @Override
    public void onPause(boolean pausePlayback) {
        super.onPause(pausePlayback);
        Debugger.logDebug(TAG, "pause: ");

        // Drops any pick still waiting in the delay window, so it is not applied while paused.
        if (null != filterHandler) {
            filterHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume(boolean forceSeek) {
        super.onResume(forceSeek);
        Debugger.logDebug(TAG, "resume: ");
        resumeTimeMillis = System.currentTimeMillis();
        // Reads the clip's effect into currentEffect first, so the snapshot below reflects the
        // clip's current state.
        refreshFilter();
        // When forceSeek is true, the earlier snapshot is kept unchanged.
        if (!forceSeek) {
            if (null != currentEffect) {
                filterName = currentEffect.getName();

                // A LUT effect reports the generic name "Lut", so its data file path serves as the
                // filter key, the same key selectFilterByPath receives.
                if (TextUtils.equals(filterName, "Lut")) {
                    filterName = currentEffect.getStringValue("Data File Path");
                }

                strength = currentEffect.getStrength();
            } else {
                filterName = null;
            }
        }

        if (null != currentEffect) {
            ((EditorFilterLibraryUIController) uiController).refreshSeekBarOnFirst();
        }

        refreshStatisticsId();
    }

    private void refreshStatisticsId() {
        if (editorEngine != null) {
            ITimeline timeline = editorEngine.getCurrentTimeline();
            statisticsId = StatisticsHelper.getTemplateId(timeline);
        }
    }

    /**
     * Restores the snapshot from onResume. An empty name removes all filter effects from the clip;
     * otherwise the named filter is added again with the saved strength. Clips of type 1 are left
     * untouched.
     */
    public void cancelFilterClick() {
        Debugger.logDebug(TAG, "cancelFilterClick: ");
        if (null == videoClip) {
            return;
        }

        if (videoClip.getClipType() == 1) {
            return;
        }

        if (TextUtils.isEmpty(filterName)) {
            controlView.removeFilterEffects(videoClip);
        } else {
            controlView.addFilterEffect(videoClip, filterName, strength);
        }

        // When playback is stopped, seeking to the current position redraws the preview frame so
        // the restored filter shows.
        if (!editorEngine.isPlaying()) {
            controlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        }
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean changed) {
        super.onTimelineChanged(timeline, changed);
        Debugger.logDebug(TAG, "onCurrentTimelineChanged: ");
        refreshFilter();
    }

    @Override
    public void onFilterSelected(int position, FilterEntity selectItem, String mode) {
        Debugger.logDebug(TAG, "onIconClick: ");
        if (null == selectItem) {
            return;
        }

        Message message = filterHandler.obtainMessage();
        message.arg1 = position;
        message.obj = mode;
        message.what = MSG_CHANGE_FILTER;
        // Removing the earlier message before sending means rapid taps apply only the last pick,
        // 240 ms after it.
        filterHandler.removeMessages(MSG_CHANGE_FILTER);
        filterHandler.sendMessageDelayed(message, FILTER_SELECTED_DELAY_TIME);

        FilterStatistics impl = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent event = impl.createEvent("click");
        event.putParam("oper_type", "0");
        event.putParam("filter_id", String.valueOf(selectItem.getFilterId()));
        event.putParam("filter_value", null);
        event.putParam("edit_type", "manual");
        event.putParam("tab_id", "pic_in_pic");
        impl.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void onSeekBarProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser, String mode) {
        Debugger.logDebug(TAG, "onProgressChanged: ");

        applyStrength(progress, mode);
    }

    @Override
    public void onSeekBarProgress(BubbleSeekBar bubbleSeekBar, int progress, String mode) {
        Debugger.logDebug(TAG, "onStartTrackingTouch: ");
        applyStrength(progress, mode);
    }

    @Override
    public void onSeekBarStopTracking(BubbleSeekBar bubbleSeekBar, String mode) {
        Debugger.logDebug(TAG, "onStopTrackingTouch: ");
        recordOperation(context.getString(R.string.editor_text_filter_add_undo));
    }

    /**
     * Syncs the UI with the clip's effect and is also called by refreshFilter. A filter value of
     * -1 with a null path marks "no filter selected".
     */
    @Override
    public void onStateExited() {
        currentEffect = null;
        if (null == videoClip) {
            Debugger.logError(TAG, "video clip is null");
            return;
        }

        currentEffect = controlView.findFilterEffect(videoClip);
        if (null != currentEffect) {
            float filterValue = currentEffect.getStrength();
            ((EditorFilterLibraryUIController) uiController).setFilterValue(filterValue);
            String path = currentEffect.getName();
            if (TextUtils.equals(path, "Lut")) {
                path = currentEffect.getStringValue("Data File Path");
            }
            ((EditorFilterLibraryUIController) uiController).selectFilterByPath(path);
        } else {
            ((EditorFilterLibraryUIController) uiController).setFilterValue(-1.0F);
            ((EditorFilterLibraryUIController) uiController).selectFilterByPath((String) null);
        }

    }

    /**
     * Maps progress to strength by dividing by 100, for example 65 becomes 0.65. It only changes
     * an effect the clip already has and never adds one.
     */
    private void applyStrength(int progress, String mode) {
        float strength = (progress * 1.0f) / 100.0f;
        if (null == videoClip) {
            Debugger.logError(TAG, "current video clip is null");
            return;
        }

        currentEffect = controlView.findFilterEffect(videoClip);
        if (null == currentEffect) {
            Debugger.logError(TAG, "filter is null");
            return;
        }

        currentEffect.setStrength(strength);
        ((EditorFilterLibraryUIController) uiController).setFilterValue(strength);
        if (!editorEngine.isPlaying()) {
            controlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        }
    }

    /**
     * Reloads currentEffect from the clip and pushes its strength to the controller.
     */
    private void refreshFilter() {
        onStateExited();
        if (null != currentEffect) {
            float filterValue = currentEffect.getStrength();
            ((EditorFilterLibraryUIController) uiController).setFilterValue(filterValue);
        }
    }

    @Override
    public void onPreviewVisibilityChanged(boolean isPlay) {
        super.onPreviewVisibilityChanged(isPlay);
        // When the preview stops playing, the sub-menu is closed as an apply.
        if (!isPlay) {
            onSubMenuDone(true);
        }
    }

    @Override
    public void onSubMenuDone(boolean apply) {
        Debugger.logDebug(TAG, "onSubMenuFilterDone: ");
        // On apply, onClickDone goes to whichever state is on top 800 ms later. Otherwise it is
        // called at once. After destroy nulls the handler, an apply also takes the immediate
        // branch.
        if (apply && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditorStateManager stateManager = controlView.getEditorStateManager();
                    if (stateManager != null) {
                        EditorBaseState filterState = stateManager.getTopState();
                        if (filterState != null) {
                            filterState.onClickDone();
                        }
                    }
                }
            }, 800L);
        } else if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickDone();
        }
        // In both branches the report carries the selected filter's id and the controller's
        // current filter value.
        FilterEntity currentFilter = ((EditorFilterLibraryUIController) getUiController()).getSelectedFilter();
        FilterStatistics impl = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent event = impl.createEvent("click");
        event.putParam("oper_type", "0");
        event.putParam("filter_id", String.valueOf(currentFilter.getFilterId()));
        event.putParam("filter_value", String.valueOf(((EditorFilterLibraryUIController) getUiController()).getFilterValue()));
        event.putParam("edit_type", "manual");
        event.putParam("tab_id", "pic_in_pic");
        impl.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void onSubMenuCancel() {
        Debugger.logDebug(TAG, "onSubMenuFilterCancel: ");
        // Restores the saved filter before forwarding cancel, so the top state sees the clip as it
        // was on resume.
        cancelFilterClick();
        if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickCancel();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears the delayed done runnable so it cannot run after the state is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Applies a debounced filter pick on the handler's looper and records the undo step for it.
     */
    private class FilterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debugger.logDebug(TAG, "handleMessage: " + Thread.currentThread());
            int index = msg.arg1;

            if (msg.what == MSG_CHANGE_FILTER) {
                // The mode string from onFilterSelected is used as the filter name passed to
                // addFilterEffect.
                String filter = String.valueOf(msg.obj);
                Debugger.logDebug(TAG, "handleMessage() MSG_CHANGE_FILTER position:" + index);
                // Ends up true only if the clip already had a filter, which picks the "adjust"
                // undo label. For example, a first filter on a clip without one gives false and
                // the "add" label.
                boolean  filterState = true;

                if (null != videoClip && videoClip.getClipType() != 1) {
                    filterState = null != controlView.findFilterEffect(videoClip);
                    // Position 0 removes every filter effect from the clip and resets the UI value
                    // to -1.
                    if (index == 0) {
                        controlView.removeFilterEffects(videoClip);
                        currentEffect = null;
                        ((EditorFilterLibraryUIController) uiController).setFilterValue(-1.0F);
                    } else {
                        float current;
                        Debugger.logDebug(TAG, "select filter: "
                                + " trackIndex: " + videoClip.getTrackIndex()
                                + " inpoint: " + videoClip.getInPoint()
                                + " outPoint:   " + videoClip.getOutPoint()
                                + " path:   " + videoClip.getFilePath()
                                + " trimIn:   " + videoClip.getTrimIn()
                                + " trimOut:   " + videoClip.getTrimOut());
                        // The controller's current value is passed as the initial strength, and
                        // the strength the new effect actually reports is written back to the UI.
                        current = ((EditorFilterLibraryUIController) uiController).getFilterValue();
                        currentEffect = controlView.addFilterEffect(videoClip, filter, current);
                        float defaultStrength = currentEffect.getStrength();
                        ((EditorFilterLibraryUIController) uiController).setFilterValue(defaultStrength);
                    }
                    // Looks up the effect again so currentEffect matches the clip after a removal
                    // or an add.
                    currentEffect = controlView.findFilterEffect(videoClip);
                }
                int stringId = filterState ? R.string.editor_text_filter_adjust_undo : R.string.editor_text_filter_add_undo;
                recordOperation(context.getString(stringId));
            }

            // Refreshes the paused preview frame for every message, including any whose code is
            // not MSG_CHANGE_FILTER.
            if (!editorEngine.isPlaying()) {
                controlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
            }
        }
    }

    private void finishEdit(boolean apply) {
        // Nothing to do when the edit is finished.
    }
}
