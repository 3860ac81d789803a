/*
 * Lets the user reorder the clips of the timeline's first video track. The sort list is built from
 * that track, leaving out null clips and clips of type 1, and handed to EditorSortUIController,
 * which calls back into onItemMoved and onItemClicked. Each move is applied to the track, the
 * timeline is reapplied, the preview seeks to the selected clip and the change is reported. On
 * done, an undo step is recorded only if some move happened. On cancel, the modified flag is
 * cleared and the preview seeks back to the position captured in the constructor. Both paths
 * report how long the page was open, measured from the last onResume.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.ClipSortData;
import com.coloros.videoeditor.editor.ui.BottomActionBar;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorSortUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ClipStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Interactive state of EditorSortState.
 */
public class EditorSortState extends EditorBaseState implements EditorSortUIController.OnUpdateListener {
    private static final String TAG = "EditorSortState";

    /**
     * Set true by onItemMoved and reset by onCreate and onClickCancel. onClickDone reads it to
     * decide whether to record an undo step and re-seek.
     */
    public boolean orderChanged = false;

    /**
     * Engine position taken when the state object is built, not in onCreate. It stays 0 when the
     * engine is null, and cancel seeks back to it.
     */
    private long initialPosition = 0;

    /**
     * Time when the page was last resumed
     * Used to report the duration of the sort page
     */
    private long lastResumeTime;

    @Override
    protected EditorBaseUIController createUiController() {
        return createSortUiController();
    }

    /**
     * EditorSortState Constructor
     *
     * @param context        context
     * @param viewController viewController
     */
    public EditorSortState(Context context, EditorControlView viewController) {
        super(TAG, context, viewController);
        // editorEngine is the field inherited from EditorBaseState. It can be null here, so the
        // position read is guarded.
        if (editorEngine != null) {
            initialPosition = editorEngine.getCurrentPosition();
        }
    }

    /**
     * create EditorSortUIController
     *
     * @return EditorSortUIController
     */
    protected EditorSortUIController createSortUiController() {
        Debugger.logDebug(TAG, "createUiController() curPos:"
                + 0);

        ArrayList<ClipSortData> clips = buildClipSortList();
        EditorSortUIController ui = new EditorSortUIController(
                context, controlView, this, 0, clips, this);

        // Registering this state as the update listener routes the controller's item callbacks to
        // this class.
        ui.setOnUpdateListener(this);
        return ui;
    }

    /**
     * Hiding the panel counts as confirming, so any moves are kept as on done. Showing it does
     * nothing here.
     */
    public void onVisibilityChanged(boolean enable) {
        if (!enable) {
            onClickDone();
        }
    }

    @Override
    public void onClickCancel() {
        super.onClickCancel();

        // Cancel reports is_tick "false". The duration comes from lastResumeTime only, so
        // resetting the flags afterwards does not affect it.
        reportOrderDuration(false);

        // Clearing both flags means neither the save helper nor a later done sees this session as
        // a change.
        saveHelper.setModified(false);
        orderChanged = false;

        // Returns the preview to the position held before sorting began.
        controlView.seekTo(initialPosition, 0, true);
        editorEngine.setNeedSeekCallback(true);

        // The cast relies on createUiController building an EditorSortUIController. The buttons
        // are left unclickable after the action, and a null bar is skipped.
        BottomActionBar bottomBar = ((EditorSortUIController) uiController)
                .getBottomActionBar();
        if (bottomBar != null) {
            bottomBar.setButtonsClickable(false);
        }
    }

    @Override
    public void onClickDone() {
        super.onClickDone();
        reportOrderDuration(true);
        // With no move made, done records no undo entry and leaves the preview position alone.
        if (orderChanged) {
            recordOperation(context.getResources().getString(R.string.editor_text_sort_undo));
            editorEngine.setNeedSeekCallback(true);
            controlView.seekTo(editorEngine.getCurrentPosition(), 0,
                    true);
        }

        BottomActionBar bottomBar = ((EditorSortUIController) uiController)
                .getBottomActionBar();
        if (bottomBar != null) {
            bottomBar.setButtonsClickable(false);
        }
    }

    /**
     * Closing goes through the same path as cancel.
     */
    public void onClose() {
        onClickCancel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        orderChanged = false;
        // Playback is stopped each time the state is created.
        getEditorEngine().stop();
    }

    @Override
    public void onResume(boolean activityResume) {
        // Set before super.onResume so that reportOrderDuration measures from this resume.
        lastResumeTime = System.currentTimeMillis();
        super.onResume(activityResume);
    }

    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * Each missing piece (engine, timeline, track, clip list) logs and returns before anything is
     * changed, so orderChanged stays false.
     */
    @Override
    public void onItemMoved(int fromPos, int toPos) {
        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "failed to move clip for editor engine is null");
            return;
        }
        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "failed to move clip for timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "failed to move clip for video track is null");
            return;
        }
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null) {
            Debugger.logError(TAG, " clips  is not allow null");
            return;
        }
        // The order string is taken before moveClip so the report can hold both orders.
        String orderBefore = StatisticsHelper.getClipOrder(videoTrack.getClipList());
        videoTrack.moveClip(fromPos, toPos);
        // The track edit only reaches the engine through applyTimeline.
        engine.applyTimeline(timeline, false);

        // The index comes from the controller, not from fromPos or toPos. The clip list is fetched
        // again and bounds-checked before seeking to the in point of the clip now at that index.
        // For example, moving 0 to 2 turns A,B,C into B,C,A, and a selected index of 2 seeks to A.
        int selected = ((EditorSortUIController) getUiController()).getSelectedPosition();
        if (selected >= 0 && selected < clips.size()) {
            List<IVideoClip> cList = getVideoClips();
            if (cList != null
                    && cList.size() > selected && selected >= 0) {
                IClip chooseClip = cList.get(selected);
                controlView.seekTo(chooseClip.getInPoint(),
                        0, true);
                engine.setNeedSeekCallback(true);
            }
        }

        // Set without comparing orderBefore and orderAfter, so any move callback counts as a
        // change.
        orderChanged = true;
        String orderAfter = StatisticsHelper.getClipOrder(videoTrack.getClipList());
        // Besides reporting, this also removes the controller's bottom views and resets its
        // filter.
        reportOrderChange(orderBefore, orderAfter);
    }

    @Override
    public void onItemClicked(int position) {
        // If Preview is playing, stop it
        EditorEngine editorEngine = getEditorEngine();
        // Stops preview playback before seeking.
        if (editorEngine != null) {
            editorEngine.stop();
        }

        final List<IVideoClip> clips = getVideoClips();
        if (clips == null) {
            Debugger.logError(TAG, "get current engine timeline is null");
            return;
        }
        // The seek uses the controller's selected position. An out-of-range index skips the seek,
        // but the preview event is still reported.
        int selected = ((EditorSortUIController) getUiController()).getSelectedPosition();
        if (selected >= 0 && selected < clips.size()) {
            IClip chooseClip = clips.get(selected);
            controlView.seekTo(chooseClip.getInPoint() + 10000L, 0, true);
        }
        // Reports the event with click_preview "1". playChooseClip reports it with "2".
        onSubMenuDone(false);
    }

    /***
     * Reports the order preview event.
     *
     * @param isDisplay true when the chosen clip is played
     */
    private void onSubMenuDone(boolean isDisplay) {
        Debugger.logDebug("EditorSortState", "reportOrderPreview isPlay = " + isDisplay);
        ClipStatistics clipStatistics = getStateContext()
                .getEditorStatistics().getClipStatistics();
        // With no ClipStatistics available, nothing is reported.
        if (clipStatistics == null) {
            return;
        }
        StatisticsEvent orderPreview = clipStatistics.createEvent("order_preview");
        EditorEngine engine = getEditorEngine();
        // A null engine gives a null timeline to getTemplateId.
        String templateId = StatisticsHelper.getTemplateId(engine != null
                ? engine.getTimeline() : null);
        orderPreview.putParam("template_id", templateId);
        if (isDisplay) {
            orderPreview.putParam("click_preview", "2");
        } else {
            orderPreview.putParam("click_preview", "1");
        }
        clipStatistics.dispatchReport(
                new BaseStatistic.EventReport(orderPreview));
    }

    /**
     * Returns an empty list, never null, when the engine, timeline or track is missing, so the
     * controller always gets a list.
     */
    private ArrayList<ClipSortData> buildClipSortList() {

        ArrayList<ClipSortData> clips = new ArrayList<>();
        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "editor engine is null");
            return clips;
        }
        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return clips;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "video track is null");
            return clips;
        }
        // Copy the data of timeline to be used for UI display
        List<IVideoClip> srcClips = videoTrack.getClipList();
        for (IVideoClip clip : srcClips) {
            if (clip == null) {
                continue;
            }
            // Clips of type 1 are left out of the sort list, so the list can be shorter than the
            // track.
            if (clip.getClipType() == 1) {
                continue;
            }
            // Only the file path, duration and trim-in are copied for display. The UI holds no
            // engine clip objects.
            ClipSortData cData = new ClipSortData(
                    clip.getFilePath(),
                    clip.getDuration(),
                    clip.getTrimIn());
            clips.add(cData);
        }
        return clips;
    }

    /**
     * Limits playback to the selected clip by setting the engine's trim range to its in and out
     * points.
     */
    public void playChooseClip() {
        int selected = ((EditorSortUIController) getUiController()).getSelectedPosition();
        final List<IVideoClip> clips = getVideoClips();

        // An index outside the clip list, or a null list, only logs an error and reports nothing.
        if (clips == null || !(selected < clips.size())
                || selected < 0) {
            Debugger.logError(TAG, "playChooseClip error");
        } else {
            IVideoClip clip = clips.get(selected);
            if (clip != null) {
                getEditorEngine().setTrimRange(clip.getInPoint(), clip.getOutPoint());
            }

            // Reported even when the clip at the index is null and no trim range was set.
            onSubMenuDone(true);
        }
    }

    /**
     * All of this is skipped when there is no UI controller. When statistics are missing, the
     * report is skipped but the filter is still reset.
     */
    private void reportOrderChange(String reportOrderBefore, String reportOrderAfter) {
        if (getUiController() != null) {
            // The string returned while removing the bottom views becomes the move_after
            // parameter.
            String menuInfo = ((EditorSortUIController) getUiController()).removeBottomViews();
            ClipStatistics clipStatistics = getStateContext()
                    .getEditorStatistics().getClipStatistics();
            if (clipStatistics != null) {
                StatisticsEvent orderEvent = clipStatistics.createEvent("order");
                orderEvent.putParam("order_before", reportOrderBefore).
                        putParam("order_after", reportOrderAfter).
                        putParam("move_after", menuInfo).
                        putParam("template_id",
                                StatisticsHelper.getTemplateId(getEditorEngine().getTimeline()));
                clipStatistics.dispatchReport(
                        new BaseStatistic.EventReport(orderEvent));
            }
            ((EditorSortUIController) getUiController()).setFilter("");
        }
    }

    /**
     * page_duration is the milliseconds since the last onResume. is_tick is "true" from done and
     * "false" from cancel.
     */
    private void reportOrderDuration(boolean isYes) {
        ClipStatistics event = getStateContext()
                .getEditorStatistics().getClipStatistics();
        if (event == null) {
            return;
        }
        StatisticsEvent orderDuration = event.createEvent("order_duration");
        orderDuration.putParam("page_duration",
                String.valueOf(System.currentTimeMillis() - lastResumeTime))
                .putParam("is_tick", isYes ? "true" : "false");
        event.dispatchReport(new BaseStatistic.EventReport(orderDuration));
    }

    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
