/*
 * Drives the fx editing screen: it turns the engine timeline into rows of ClipModel objects for
 * the EditorFxUIController, keeps the controller's selection in step after add, copy, delete, undo
 * and timeline changes, and hands off to the fx library and apply-to-target states. Row 0 holds
 * the main video track clips and row n holds fxs whose track index is n-1, so selection calls pass
 * trackIndex + 1, or -1 when nothing is selected. refreshClipArray is the common path: rebuild the
 * rows from the timeline and push them to the controller, after which callers set the selection.
 * onCreate, and onResume when called from the state manager, reset the timer whose elapsed time is
 * reported as effect duration on such pauses and on destroy.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.Observer;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFxUIController;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimelineEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.fx.FxTimelineEditor;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.VideoFxStatistics;
import com.pribelio.statistic.impl.VideoFxTargetStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorFxState extends EditorBaseState implements EditorFxUIController.OnScrollListener, EditorFxUIController.OnThumbnailListener {
    private static final String FX_STATE_TAG = "EditorFxState";
    /**
     * Library state built in onAddFx; it is entered unless an overseas secondary fx is both set
     * and available.
     */
    private EditorBaseState mLibraryState;
    /**
     * Caches keyed by clip and by fx, so each rebuild reuses the same ClipModel object for an item
     * still on the timeline and updates its fields in place.
     */
    private HashMap<IClip, ClipModel> mClipModel = new HashMap<>();
    private HashMap<BaseVideoFx, ClipModel> mFxModel = new HashMap<>();
    /**
     * Start of the current timing window for the effect_click duration report.
     */
    private long mStartTime;
    /**
     * Held weakly and passed to the controller once in the constructor; a null or cleared
     * reference gives the controller null.
     */
    private WeakReference<TimelineViewModel> mTimelineViewModel;

    @Override
    protected EditorBaseUIController createUiController() {
        // The controller comes from onDone, which is protected and can be overridden.
        return onDone();
    }

    public EditorFxState(Context context, EditorControlView controlView, WeakReference<TimelineViewModel> model) {
        super(FX_STATE_TAG, context, controlView);
        mTimelineViewModel = model;
        TimelineViewModel viewModel = mTimelineViewModel == null ? null : mTimelineViewModel.get();
        ((EditorFxUIController) uiController).setTimelineViewModel(viewModel);
    }

    public void onThumbnailAdd() {
        ((EditorFxUIController) getUiController()).notifyThumbnailAdd();
    }

    protected EditorFxUIController onDone() {
        return new EditorFxUIController(context, controlView, this, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debugger.logDebug(FX_STATE_TAG, "create");
        mStartTime = System.currentTimeMillis();
        ((EditorFxUIController) uiController).bindEngine(editorEngine);
        ((EditorFxUIController) uiController).setOnScrollListener(this);
        // Runs once per creation, after the controller is bound to the engine, and reassigns track
        // indices of AI template fxs.
        initLibraryState();
    }

    @Override
    public void onResume(boolean fromStateManager) {
        super.onResume(fromStateManager);
        Debugger.logDebug(FX_STATE_TAG, "resume, isActivityResume : " + fromStateManager);
        if (fromStateManager) {
            mStartTime = System.currentTimeMillis();
        }
        // Rows are rebuilt first so the selection below refers to the current layout.
        refreshClipArray();
        long clipInPoint = -1;
        int currentPosition = -1;
        BaseVideoFx videoFx = null;
        FxTimelineEditor fxTimelineEditor = ((EditorFxUIController) uiController).getFxTimelineEditor();
        if (fxTimelineEditor != null) {
            videoFx = ((EditorFxUIController) uiController).getFxTimelineEditor().getCurrentSelectItem();
            if (videoFx != null) {
                // Row index is track index + 1 because row 0 is the main video track.
                currentPosition = videoFx.getTrackIndex() + 1;
                clipInPoint = videoFx.getInTime();
            }
        }
        // With no selection this passes -1, -1 and false, which clears the selection in the
        // controller.
        boolean selected = videoFx != null;
        ((EditorFxUIController) uiController).onClipSelected(currentPosition, clipInPoint, selected);
    }

    @Override
    public void onPause(boolean fromStateManager) {
        super.onPause(fromStateManager);
        Debugger.logDebug(FX_STATE_TAG, "pause, isActivityPause : " + fromStateManager);
        if (fromStateManager) {
            // The duration is reported only when fromStateManager is true.
            reportEffectClick();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears the VideoFxManager fx cache, then reports the time since the last start.
        VideoFxManager.getInstance().clearFxCache();
        reportEffectClick();
    }

    @Override
    public void onSaveInfo(SaveInfo saveInfo) {
        // Only a TimelineSaveInfo carries the timeline needed below; any other save info is
        // ignored.
        if (!(saveInfo instanceof TimelineSaveInfo)) {
            Debugger.logDebug(FX_STATE_TAG, "updateUndo, save info error .");
            return;
        }
        Debugger.logDebug(FX_STATE_TAG, "updateUndo,saveInfo.getExtra():" + saveInfo.getExtra());
        // Handled only when the extra is non-empty and the step name is one of the fx undo texts,
        // so other steps leave the fx rows untouched.
        if ((TextUtils.isEmpty(saveInfo.getExtra())) || !isFxUndoText(saveInfo.getName())) {
            Debugger.logDebug(FX_STATE_TAG, "updateUndo,check fail");
            return;
        }
        ITimeline iTimeline = ((TimelineSaveInfo) saveInfo).getTimeline();
        int position = -1;
        try {
            // A non-numeric extra keeps position at -1, which is still passed to updateItemUndo.
            position = Integer.parseInt(saveInfo.getExtra());
        } catch (Exception e) {
            Debugger.logDebug(FX_STATE_TAG, "updateUndo,parseInt exception");
        }
        ((EditorFxUIController) uiController).updateItemUndo(iTimeline, position);
        refreshClipArray();
        BaseVideoFx baseVideoFx = null;
        // The current selection is kept only if that fx is still in the restored timeline's fx
        // list (List.contains, so equals decides); otherwise it is cleared.
        if (((EditorFxUIController) uiController).getFxTimelineEditor() != null) {
            baseVideoFx = ((EditorFxUIController) uiController).getFxTimelineEditor().getCurrentSelectItem();
            if (baseVideoFx != null && (iTimeline != null)) {
                List<BaseVideoFx> fxList = iTimeline.getVideoFxs();
                if (fxList != null && (fxList.contains(baseVideoFx))) {
                    ((EditorFxUIController) uiController).onClipSelected(baseVideoFx.getTrackIndex() + 1, baseVideoFx.getInTime(), true);
                    return;
                }
            }
        }
        ((EditorFxUIController) uiController).onClipSelected(-1, -1L, false);
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean needUpdateSaveInfo) {
        super.onTimelineChanged(timeline, needUpdateSaveInfo);
        refreshClipArray();
    }

    /**
     * Exact, case-sensitive match against seven fx undo texts; the three apply-to-target ones are
     * those EditorFxTargetState records when its done button is pressed.
     */
    private boolean isFxUndoText(String undoText) {
        if (undoText == null) {
            return false;
        }
        return (undoText.compareTo(context.getResources().getString(R.string.editor_fx_add_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_drag_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_delete_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_copy_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_target_apply_all_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_target_apply_track_undo)) == 0)
                || (undoText.compareTo(context.getResources().getString(R.string.editor_fx_target_apply_pip_undo)) == 0);
    }

    /**
     * Reports elapsed milliseconds since mStartTime, e.g. a start at 10000 and a report at 13500
     * give effect_duration 3500.
     */
    private void reportEffectClick() {
        VideoFxStatistics fxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent statisticsEvent = fxStatistics.createEvent("effect_click");
        statisticsEvent.putParam("effect_duration",
                String.valueOf(System.currentTimeMillis() - mStartTime));
        fxStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    @Override
    public void onAddFx() {
        // The listener receives the fx picked in the library; isChinese is not used here.
        mLibraryState = new EditorFxLibraryState(context, controlView, new EditorFxLibraryState.OnVideoFxChangeListener() {
            @Override
            public void onFxChanged(BaseVideoFx newVideoFx, boolean isChinese) {
                if (newVideoFx == null) {
                    Debugger.logError(FX_STATE_TAG, "onFxAddTrack: videoFx is null!");
                    return;
                }
                // On success the rows are rebuilt and the new fx is selected in both the
                // controller and the timeline editor; on failure the fx is removed from the engine
                // timeline.
                boolean ret = ((EditorFxUIController) uiController).addTrackItem(newVideoFx);
                if (ret) {
                    refreshClipArray();
                    ((EditorFxUIController) uiController).onClipSelected(newVideoFx.getTrackIndex() + 1, newVideoFx.getInTime(), true);
                    if (((EditorFxUIController) uiController).getFxTimelineEditor() != null)
                        ((EditorFxUIController) uiController).getFxTimelineEditor().setCurrentSelectItem(newVideoFx);
                } else {
                    ITimeline timeline = editorEngine.getTimeline();
                    if (timeline != null) {
                        timeline.removeVideoFx(newVideoFx);
                    }
                }
            }

            @Override
            public boolean onSeek(long position) {
                // The library asks whether a fx track can be added at the given position, and the
                // controller answers.
                return ((EditorFxUIController) uiController).canAddFxTrack(position);
            }
        });
        // Click code 0 marks add; it is reported before either branch, with no effect id.
        reportTargetClick("0", -1L);
        // With a secondary fx set and available, the library state is not entered: the fx is
        // posted for install over LiveDataBus and this state waits for it to come back as a
        // BaseVideoFx.
        if (OverseaMaterialLibraryHelper.getInstance().isSecondarySet()) {
            FxEntity fxEntity = OverseaMaterialLibraryHelper.getInstance().getSecondaryFx();
            if (fxEntity != null) {
                LiveDataBus.get().with("notice_local_fx_install_message", FxEntity.class).setValue(fxEntity);
                // The observer uses the activity as lifecycle owner, so context must be an
                // EditorActivity here.
                LiveDataBus.get().with("notice_local_fx_add_to_track_message", BaseVideoFx.class).observe((EditorActivity) context, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        addFxToTrack((BaseVideoFx) o);
                    }

                    public void addFxToTrack(BaseVideoFx newVideoFx) {
                        // Clearing the flag and removing this owner's observers first makes the
                        // handler one-shot, so later messages on this channel are not added again.
                        OverseaMaterialLibraryHelper.getInstance().setSecondarySet(false);
                        LiveDataBus.get().with("notice_local_fx_add_to_track_message").removeObservers((EditorActivity) context);
                        boolean ret = ((EditorFxUIController) uiController).addTrackItem(newVideoFx);
                        if (ret) {
                            refreshClipArray();
                            ((EditorFxUIController) uiController).onClipSelected(newVideoFx.getTrackIndex() + 1, newVideoFx.getInTime(), true);
                            if (((EditorFxUIController) uiController).getFxTimelineEditor() != null)
                                ((EditorFxUIController) uiController).getFxTimelineEditor().setCurrentSelectItem(newVideoFx);
                            // Only a successful add posts the destroy-ui-controller message.
                            LiveDataBus.get().with("notice_local_fx_destroy_ui_controller_message", String.class).setValue("");
                        } else {
                            ITimeline timeline = editorEngine.getTimeline();
                            if (timeline != null) {
                                timeline.removeVideoFx(newVideoFx);
                            }
                        }
                    }
                });
            } else {
                controlView.getEditorStateManager().changeState(mLibraryState);
            }
        } else {
            controlView.getEditorStateManager().changeState(mLibraryState);
        }
    }

    @Override
    public void onCopyFx() {
        // Rebuilds rows and reselects the fx the controller reports as selected, then reports
        // click code 1 with its fx id; nothing happens without a selection.
        BaseVideoFx currentSelectFx = ((EditorFxUIController) uiController).getCurrentSelectFx();
        if (currentSelectFx != null) {
            refreshClipArray();
            ((EditorFxUIController) uiController).onClipSelected(currentSelectFx.getTrackIndex() + 1, currentSelectFx.getInTime(), true);
            reportTargetClick("1", currentSelectFx.getFxId());
        }
    }

    @Override
    public void onDeleteFx() {
        ((EditorFxUIController) uiController).removeSelectedItem();
        refreshClipArray();
        ((EditorFxUIController) uiController).onClipSelected(-1, -1L, false);
        if (((EditorFxUIController) uiController).getFxTimelineEditor() != null) {
            BaseVideoFx currentSelectFx = ((EditorFxUIController) uiController).getFxTimelineEditor().getCurrentSelectItem();
            if (currentSelectFx != null) {
                reportTargetClick("2", currentSelectFx.getFxId());
            }
        }
    }

    @Override
    public void onTargetFx() {
        if (uiController == null) {
            return;
        }
        int currentSelectIndex = -1;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<BaseVideoFx> fxList = timeline.getVideoFxs();
        // fxList must be non-null here; an empty list or no selected fx leaves the state
        // unchanged.
        if (fxList.isEmpty()) {
            return;
        }
        BaseVideoFx videoFx = null;
        if (((EditorFxUIController) uiController).getFxTimelineEditor() != null) {
            videoFx = ((EditorFxUIController) uiController).getFxTimelineEditor().getCurrentSelectItem();
        }
        if (videoFx == null) {
            return;
        }
        // Finds the selected fx's position in the timeline fx list by matching in time, out time
        // and fx id; a later match overwrites an earlier one, so the last match wins.
        for (int i = 0; i < fxList.size(); i++) {
            BaseVideoFx currentVideoFx = fxList.get(i);
            if (currentVideoFx.getInTime() == videoFx.getInTime() && currentVideoFx.getOutTime() == videoFx.getOutTime() && currentVideoFx.getFxId() == videoFx.getFxId()) {
                currentSelectIndex = i;
            }
        }
        // No match means no target state is opened.
        if (currentSelectIndex < 0){
            return;
        }
        // The index is the fx list position, which EditorFxTargetState records as the undo extra.
        EditorFxTargetState targetState = new EditorFxTargetState(context, controlView, currentSelectIndex);
        controlView.getEditorStateManager().changeState(targetState);
        reportTargetClick("3", videoFx.getFxId());
    }

    @Override
    public void onSeekPosition(long currentPosition) {
        Debugger.logDebug(FX_STATE_TAG, "onPlayPositionChange, currentPosition : " + currentPosition);
        ((EditorFxUIController) uiController).updateTimelinePosition(currentPosition);
    }

    /**
     * Rebuilds the controller's rows from the engine's current timeline; callers set the selection
     * afterwards.
     */
    void refreshClipArray() {
        SparseArray<ArrayList<ClipModel>> clipModelsArray = buildClipArray(editorEngine.getTimeline());
        ((EditorFxUIController) uiController).addVideoView(clipModelsArray);
    }

    /**
     * Fill the track matrix: the main video track is always at 0, fx tracks
     * start from 1.
     */
    private SparseArray<ArrayList<ClipModel>> buildClipArray(ITimeline timeline) {
        SparseArray<ArrayList<ClipModel>> clipModelsArray = new SparseArray<>();
        // A null timeline yields an empty array, so the controller receives no rows.
        if (timeline == null) {
            Debugger.logError(FX_STATE_TAG, "getClipArrayFromTimeline: timeline is null");
            return clipModelsArray;
        }
        IVideoTrack mainTrack = timeline.getVideoTrack(0);
        // main video track
        if (mainTrack == null) {
            Debugger.logError(FX_STATE_TAG, "getClipArrayFromTimeline: mainTrack is null!");
        } else {
            List<IVideoClip> clipList = mainTrack.getClipList();
            ArrayList<ClipModel> clipModels = new ArrayList<>();
            for (int i = 0; i < clipList.size(); i++) {
                IClip usedIClip = clipList.get(i);
                // Reuses the cached model for this clip object, creating it on first sight, and
                // points it at the clip again.
                ClipModel clipModel = mClipModel.get(usedIClip);
                if (clipModel == null) {
                    clipModel = new ClipModel(usedIClip);
                    mClipModel.put(usedIClip, clipModel);
                }
                clipModel.setClip(usedIClip);
                Integer type = null;
                // Bit 1 marks a transition before the clip (index i-1) and bit 2 one after it; a
                // clip with both gets 3, e.g. the middle of three clips joined by two transitions.
                if (mainTrack.getTransition(i - 1) != null) {
                    type = 1;
                }
                if (mainTrack.getTransition(i) != null) {
                    type = type == null ? 2 :
                            type | 2;
                }
                clipModel.setTransitionType(type); // null means no transition on either side
                // Type 0 clips get a layer index from clip and video type; for video type 1 the
                // file duration is duration times speed, e.g. 2,000,000 at speed 1.5 gives
                // 3,000,000, and the trim window starts at 360000000 with that same length.
                if (usedIClip.getType() == 0) {
                    IVideoClip videoClip = (IVideoClip) usedIClip;
                    if (videoClip.getClipType() == 1) {
                        clipModel.setLayerIndex(9);
                    } else if (videoClip.getVideoType() == 1) {
                        clipModel.setLayerIndex(2);
                        clipModel.setFileDuration((long) (usedIClip.getDuration() * usedIClip.getSpeed()));
                        clipModel.setTrimIn(360000000L);
                        clipModel.setTrimOut((long) ((usedIClip.getDuration() * usedIClip.getSpeed()) + 3.6E08));
                    } else {
                        clipModel.setLayerIndex(1);
                    }
                }
                // Effect type 3 becomes tag kind 2 and type 2 becomes tag kind 1, named in Chinese
                // or English by the system locale; null effects are skipped.
                List<BaseVideoClipEffect> effects = ((IVideoClip) usedIClip).getEffectList();
                ArrayList<ClipModel.TagType> tags = new ArrayList<>();
                for (BaseVideoClipEffect effect : effects) {
                    if (effect == null) {
                        continue;
                    }
                    if (effect.getEffectType() == 3) {
                        tags.add(new ClipModel.TagType(2, SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName()));
                    }
                    if (effect.getEffectType() == 2) {
                        tags.add(new ClipModel.TagType(1, SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName()));
                    }
                }
                clipModel.setTags(tags);
                // Main-track models have clip type 0 and their list index as track index.
                clipModel.setClipType(0);
                clipModel.setTrackIndex(i);
                clipModels.add(clipModel);
            }
            clipModelsArray.put(0, clipModels);
        }
        // all fx
        List<BaseVideoFx> allFxList = timeline.getVideoFxs();
        int fxMaxPosition = 0;
        for (int i = 0; i < allFxList.size(); i++) {
            BaseVideoFx videoFx = allFxList.get(i);
            // Fxs are skipped when null, of type 3, or starting less than 100000 before the
            // timeline end or past it; e.g. with duration 5,000,000 an fx starting at 4,950,000 is
            // skipped.
            if (videoFx == null || videoFx.getInTime() + 100000L > timeline.getDuration()
                    || videoFx.getType() == 3) {
                continue;
            }
            // Fx row is track index + 1; rows are created on demand and fxMaxPosition keeps the
            // highest one.
            int position = videoFx.getTrackIndex() + 1;
            ArrayList<ClipModel> clipModelList = clipModelsArray.get(position);
            if (clipModelList == null) {
                clipModelList = new ArrayList<>();
            }
            if (position > fxMaxPosition) {
                fxMaxPosition = position;
            }
            ClipModel fxModel = buildFxModel(videoFx);
            int insertIndex = 0;
            boolean hasInsert = false;
            // keep the row ordered by in point and shift the indices of the following items
            for (int j = 0; j < clipModelList.size(); j++) {
                // Strict less-than puts a new fx after existing items with an equal in point.
                // Example: row in points 0, 5, 10 and new in point 7: j=2 is the first larger, so
                // the new model takes index 2 and the old third item moves to 3.
                if (fxModel.getInPoint() < clipModelList.get(j).getInPoint() && !hasInsert) {
                    fxModel.setTrackIndex(j);
                    insertIndex = j;
                    hasInsert = true;
                }
                if (hasInsert) {
                    clipModelList.get(j).setTrackIndex(j + 1);
                }
            }
            // No larger in point found: append at the end with index equal to the old size.
            if (!hasInsert && insertIndex == 0) {
                fxModel.setTrackIndex(clipModelList.size());
                clipModelList.add(fxModel);
            } else {
                clipModelList.add(insertIndex, fxModel);
            }
            clipModelsArray.put(position, clipModelList);
        }
        // Rows from 1 up to the highest fx row that got no fx are filled with empty lists, so the
        // controller sees a gap-free range; row 0 stays absent when the main track is missing.
        for (int i = 1; i < fxMaxPosition; i++) {
            if (clipModelsArray.get(i) == null) {
                clipModelsArray.put(i, new ArrayList<>());
            }
        }
        return clipModelsArray;
    }

    /**
     * Only MeicamTimelineEffect entries count: AI template fxs first get their list position as
     * track index, while the highest track index among the others is kept in imposition.
     */
    private void initLibraryState() {
        if (editorEngine != null) {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                List<BaseVideoFx> fxList = timeline.getVideoFxs();
                if (fxList.isEmpty()) {
                    Debugger.logDebug(FX_STATE_TAG, "refreshTemplateFxTrackIndex  fxlist is empty");
                    return;
                }
                List<Integer> aiList = new ArrayList<>();
                int imposition = -1;
                boolean hasAi = false;
                for (int i = 0; i < fxList.size(); i++) {
                    BaseVideoFx fx = fxList.get(i);
                    if (fx == null) {
                        continue;
                    }
                    if (fx instanceof MeicamTimelineEffect) {
                        MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) fx;
                        if (meicamTimelineEffect.isFromAiTemplate()) {
                            aiList.add(i);
                            hasAi = true;
                            fx.setTrackIndex(i);
                        } else {
                            if (fx.getTrackIndex() > imposition) {
                                imposition = fx.getTrackIndex();
                            }
                        }
                    }
                }
                // move template fx onto the tracks after the last user fx track
                if (hasAi && !aiList.isEmpty() && imposition >= 0) {
                    // Runs only when at least one non-template fx exists; each template fx in list
                    // order takes the next track, e.g. user fxs on tracks 0 and 1 and template fxs
                    // at list positions 3 and 5 end on tracks 2 and 3. Without user fxs they keep
                    // their list positions.
                    for (int i = 0; i < aiList.size(); i++) {
                        int index = aiList.get(i);
                        BaseVideoFx fx = fxList.get(index);
                        if (fx == null) {
                            continue;
                        }
                        fx.setTrackIndex(imposition +1);
                        imposition = fx.getTrackIndex();
                    }
                }
            } else {
                Debugger.logDebug(FX_STATE_TAG, "refreshTemplateFxTrackIndex iTimeline is null");
            }
        } else {
            Debugger.logDebug(FX_STATE_TAG, "refreshTemplateFxTrackIndex mEditorEngine is null");
        }
    }

    /**
     * Builds the model for one fx, reusing the cached object for it.
     */
    private ClipModel buildFxModel(BaseVideoFx videoFx) {
        ClipModel fxModel = mFxModel.get(videoFx);
        if (fxModel == null) {
            fxModel = new ClipModel();
            mFxModel.put(videoFx, fxModel);
        }
        fxModel.setInPoint(videoFx.getInTime());
        fxModel.setTrimIn(360000000L);
        // The visible length is clipped at the timeline end and laid out after the fixed 360000000
        // trim-in. Example: in 1,000,000, out 3,000,000, duration 2,500,000 gives outPoint
        // 2,500,000, trim-out 361,500,000 and file duration 1,500,000.
        long outPoint = videoFx.getOutTime() > editorEngine.getTimeline().getDuration() ? editorEngine.getTimeline().getDuration() : videoFx.getOutTime();
        fxModel.setTrimOut(fxModel.getTrimIn() + (outPoint - videoFx.getInTime()));
        fxModel.setFileDuration(fxModel.getTrimOut() - fxModel.getTrimIn());
        // Clip type carries the fx row, the same row index used in buildClipArray.
        fxModel.setClipType(videoFx.getTrackIndex() + 1);
        fxModel.setLayerIndex(6);
        fxModel.setTitle(SystemUtils.isChineseLocale() ? videoFx.getZhName() : videoFx.getEnName());
        fxModel.setVideoFx(videoFx);
        return fxModel;
    }

    @Override
    public boolean isPanelVisible() {
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        return true;
    }

    @Override
    public void onScroll(long toPosition, boolean userInteracted) {
        // A user scroll always seeks; any other scroll seeks only while the engine is not playing
        // and the position is non-negative. Button states are refreshed in every case.
        if (userInteracted) {
            seekTo(toPosition);
        } else if (!editorEngine.isPlaying()) {
            if (toPosition >= 0) {
                seekTo(toPosition);
            } else {
                Debugger.logError(FX_STATE_TAG, "onScrolling toPosition is :" + toPosition);
            }
        }
        ((EditorFxUIController) uiController).updateAddBtnStatus();
        ((EditorFxUIController) uiController).updateTargetBtnStatus();
    }

    public void seekTo(long toPosition) {
        controlView.seekTo(toPosition, 0, false);
    }

    /**
     * Click codes used here: 0 add, 1 copy, 2 delete, 3 apply to target. effect_id is added only
     * for ids of 0 or more, so onAddFx passes -1 to leave it out.
     */
    public void reportTargetClick(String click, long id) {
        VideoFxTargetStatistics targetStatistics = getStateContext().getEditorStatistics().getVideoFxTargetStatistics();
        StatisticsEvent statisticsEvent = targetStatistics.createEvent("click");
        statisticsEvent.putParam("item_id", click);
        if (id >= 0) {
            statisticsEvent.putParam("effect_id", String.valueOf(id));
        }
        targetStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }
}
