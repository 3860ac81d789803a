/*
 * Shows the filter track of the video editor and handles the add, edit, copy and delete actions on
 * filter effects. On resume, refreshClips turns the engine timeline into a sparse array of
 * ClipModel lists: the main video track goes at key 0 and each filter effect goes at its track
 * index plus one. The array is then handed to the filter UI controller. Add and edit open a filter
 * library state whose change listener refreshes this view when it returns. Copy and delete change
 * the timeline directly, refresh the view and record an undo step. Delayed work goes through one
 * Handler, and destroy clears it.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFilterUIController;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.FilterStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorFilterState extends EditorBaseState implements EditorFilterUIController.OnFilterThumbnailListener, EditorFilterUIController.OnScrollListener {
    private static final String TAG = "EditorFilterState";
    /**
     * Caches one ClipModel per clip, so each refresh updates and reuses the same model object for
     * a clip instead of creating a new one.
     */
    private HashMap<IClip, ClipModel> clipModels = new HashMap<>();
    /**
     * Caches one ClipModel per filter effect, in the same way as clipModels.
     */
    private HashMap<BaseVideoFx, ClipModel> fxModels = new HashMap<>();
    private EditorFilterLibraryState filterLibraryState;
    private Handler handler = new Handler();
    /**
     * Lets checkShowLibrary open the library automatically once per state instance, and only once
     * the timeline is available.
     */
    private boolean libraryCheckPending = true;
    private WeakReference<TimelineViewModel> timelineModelRef;

    /**
     * The cast requires createUiController to have supplied an EditorFilterUIController. A null
     * reference passes a null view model to it.
     */
    public EditorFilterState(Context context, EditorControlView controlView, WeakReference<TimelineViewModel> timelineModelRef) {
        super(TAG, context, controlView);
        this.timelineModelRef = timelineModelRef;
        ((EditorFilterUIController) this.uiController).setTimelineViewModel(this.timelineModelRef != null ? timelineModelRef.get() : null);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createFilterUiController();
    }

    protected EditorFilterUIController createFilterUiController() {
        // This state is passed as both listener arguments and is also registered as the scroll
        // listener, so thumbnail actions and scroll events all come back here.
        EditorFilterUIController controller = new EditorFilterUIController(this.context, this.controlView, this, this);
        controller.setScrollListener(this);
        return controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((EditorFilterUIController) this.uiController).attachEngine(this.editorEngine);
    }

    @Override
    public void onResume(boolean isInitiated) {
        super.onResume(isInitiated);
        refreshClips();
        checkShowLibrary();
    }

    private void refreshClips() {
        ((EditorFilterUIController) this.uiController).addVideoViews(buildClipArray(this.editorEngine.getTimeline()));
    }

    /**
     * If the timeline has no filters and at least 100000 timeline units remain after the playhead,
     * the add-filter library opens 50 ms later. A null timeline returns without clearing the flag,
     * so the next resume checks again.
     */
    private void checkShowLibrary() {
        ITimeline timeline = this.editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.d(TAG, "checkFilterShowLibrary timeline is null");
            return;
        }
        if (this.libraryCheckPending) {
            this.libraryCheckPending = false;
            if (timeline.getFilterVideoFxs().isEmpty()) {
                if (this.editorEngine.getTimeline().getDuration() - this.editorEngine.getTimelineCurrentPosition() >= 100000) {
                    // Drops any earlier pending post, so repeated resumes can open the library
                    // only once.
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorFilterState.this.handleFilterAction(0);
                        }
                    }, 50);
                }
            }
        }
    }

    /**
     * The sparse array has key 0 for the main track's clips and key n+1 for filter track n. Each
     * filter list is kept sorted by in-point, and every empty filter track below the highest used
     * one gets an empty list. A null timeline gives an empty array, and a missing main track
     * leaves key 0 unset.
     */
    private SparseArray<ArrayList<ClipModel>> buildClipArray(ITimeline timeline) {
        SparseArray<ArrayList<ClipModel>> clipArray = new SparseArray<>();
        if (timeline == null) {
            Debugger.e(TAG, "getClipArrayFromTimeline: timeline is null");
            return clipArray;
        }
        int i;
        IVideoTrack mainTrack = timeline.getVideoTrack(0);
        if (mainTrack == null) {
            Debugger.e(TAG, "getClipArrayFromTimeline: mainTrack is null!");
        } else {
            List<IVideoClip> mainClips = mainTrack.getClipList();
            ClipModel model;
            ArrayList<ClipModel> clips0 = new ArrayList<>();
            for (i = 0; i < mainClips.size(); i++) {
                IClip clip = mainClips.get(i);
                model = this.clipModels.get(clip);
                if (model == null) {
                    model = new ClipModel(clip);
                    this.clipModels.put(clip, model);
                }
                model.setClip(clip);
                // Bit 1: transition before this clip, bit 2: transition after it
                Integer transitionIndex = null;
                if (mainTrack.getTransition(i - 1) != null) {
                    transitionIndex = Integer.valueOf(1);
                }
                if (mainTrack.getTransition(i) != null) {
                    // A clip with transitions on both sides gets 1 | 2 = 3, and a clip with no
                    // transitions gets null.
                    transitionIndex = transitionIndex == null ? Integer.valueOf(2) : Integer.valueOf(transitionIndex.intValue() | 2);
                }
                model.setTransitionState(transitionIndex);
                // Only type-0 clips get a layer index. Clip type 1 gets layer 9, and video type 1
                // gets layer 2 with a trim window offset by the constant 360000000. For example, a
                // clip with duration 40 at speed 2 gets duration 80, trim-in 360000000 and
                // trim-out 360000080. Any other video clip gets layer 1.
                if (clip.getType() == 0) {
                    IVideoClip videoClip = (IVideoClip) clip;
                    if (videoClip.getClipType() == 1) {
                        model.setLayerIndex(9);
                    } else if (videoClip.getVideoType() == 1) {
                        model.setLayerIndex(2);
                        model.setDuration((long) (clip.getDuration() * clip.getSpeed()));
                        model.setTrimIn(360000000L);
                        model.setTrimOut((long) ((clip.getDuration() * clip.getSpeed()) + 3.6E8d));
                    } else {
                        model.setLayerIndex(1);
                    }
                }
                ArrayList<ClipModel.TagType> tagList = new ArrayList<>();
                // Effect type 3 becomes tag kind 2 and effect type 2 becomes tag kind 1, each
                // labelled with the Chinese or English name according to the system language. Null
                // effects and other types add no tag.
                for (BaseVideoClipEffect effect : ((IVideoClip) clip).getEffectList()) {
                    if (effect == null) {
                        continue;
                    }
                    if (effect.getEffectType() == 3) {
                        tagList.add(new ClipModel.TagType(2, SystemUtils.isChineseLanguage() ? effect.getZhName() : effect.getEnName()));
                    }
                    if (effect.getEffectType() == 2) {
                        tagList.add(new ClipModel.TagType(1, SystemUtils.isChineseLanguage() ? effect.getZhName() : effect.getEnName()));
                    }
                }
                model.setTags(tagList);
                model.setTrackIndex(0);
                model.setClipIndex(i);
                clips0.add(model);
            }
            clipArray.put(0, clips0);
        }
        int maxTrackIndex = 0;
        List<BaseVideoFx> fxList = timeline.getFilterVideoFxs();
        for (i = 0; i < fxList.size(); i++) {
            BaseVideoFx fx = fxList.get(i);
            // Skips null filters and filters that start within 100000 units of the timeline end.
            if (fx != null && fx.getInTime() + 100000 <= timeline.getDuration()) {
                int trackIndex = fx.getTrackIndex() + 1;
                ArrayList<ClipModel> trackIterator = clipArray.get(trackIndex);
                if (trackIterator == null) {
                    trackIterator = new ArrayList<>();
                }
                if (trackIndex > maxTrackIndex) {
                    maxTrackIndex = trackIndex;
                }
                ClipModel model = buildFxModel(fx);
                boolean isInsert = false;
                int insertClipIndex = 0;
                // Inserts the model before the first existing model with a later in-point, and
                // raises the index of every model from that slot onward by one. For example, with
                // in-points 0, 20 and 40 and a new in-point of 10, the new model gets index 1 and
                // the models at 20 and 40 become 2 and 3.
                for (int j = 0; j < trackIterator.size(); j++) {
                    if (model.getInPoint() < trackIterator.get(j).getInPoint() && !isInsert) {
                        model.setClipIndex(j);
                        isInsert = true;
                        insertClipIndex = j;
                    }
                    if (isInsert) {
                        trackIterator.get(j).setClipIndex(j + 1);
                    }
                }
                // insertClipIndex is only nonzero after an insert. An insert at slot 0 is caught
                // by isInsert. Otherwise the model is appended with the list size as its index.
                if (isInsert || insertClipIndex != 0) {
                    trackIterator.add(insertClipIndex, model);
                } else {
                    model.setClipIndex(trackIterator.size());
                    trackIterator.add(model);
                }
                clipArray.put(trackIndex, trackIterator);
            }
        }
        // Fills in the track keys between 1 and the highest one, so the controller sees no gaps.
        for (i = 1; i < maxTrackIndex; i++) {
            if (clipArray.get(i) == null) {
                clipArray.put(i, new ArrayList<>());
            }
        }
        return clipArray;
    }

    /**
     * The model's trim window starts at the constant 360000000, and its length is the filter's
     * span cut at the timeline end. For example, in 10, out 50 and timeline duration 40 give
     * trim-out 360000030 and duration 30.
     */
    private ClipModel buildFxModel(BaseVideoFx fx) {
        ClipModel fxModel = this.fxModels.get(fx);
        if (fxModel == null) {
            fxModel = new ClipModel();
            this.fxModels.put(fx, fxModel);
        }
        fxModel.setInPoint(fx.getInTime());
        fxModel.setTrimIn(360000000L);
        long fxOutTime = fx.getOutTime() > this.editorEngine.getTimeline().getDuration() ? this.editorEngine.getTimeline().getDuration() : fx.getOutTime();
        fxModel.setTrimOut(fxModel.getTrimIn() + (fxOutTime - fx.getInTime()));
        fxModel.setDuration(fxModel.getTrimOut() - fxModel.getTrimIn());
        fxModel.setTrackIndex(fx.getTrackIndex() + 1);
        fxModel.setClipType(10);
        fxModel.setLayerIndex(10);
        fxModel.setName(SystemUtils.isChineseLanguage() ? fx.getZhName() : fx.getEnName());
        fxModel.setVideoFx(fx);
        return fxModel;
    }

    @Override
    public void onPause(boolean rotate) {
        super.onPause(rotate);
    }

    @Override
    public void onAddFilter() {
        handleFilterAction(0);
        reportOperation(0);
    }

    @Override
    public void onEditFilter() {
        handleFilterAction(1);
        reportOperation(1);
    }

    @Override
    public void onCopyFilter() {
        handleFilterAction(2);
        reportOperation(2);
    }

    @Override
    public void onDeleteFilter() {
        handleFilterAction(3);
        reportOperation(3);
    }

    /**
     * Playback is stopped before any action. A null timeline ends the call without doing anything.
     */
    private void handleFilterAction(int action) {
        ITimeline timeline = this.editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.d(TAG, "click delete filter fx timeline is null");
            return;
        }
        if (this.editorEngine.isPlaying()) {
            this.editorEngine.stop();
        }
        if (action == 0 || action == 1) {
            // Add clears the selection first, so the library opens with no current filter, and it
            // uses filter mode 528. Edit uses mode 544 and passes the selected filter.
            if (action == 0 && this.uiController != null) {
                ((EditorFilterUIController) this.uiController).setSelectedFx(null);
            }
            int filterMode = action == 0 ? 528 : 544;
            this.filterLibraryState = new EditorFilterLibraryState(this.context, this.controlView, 288);
            this.filterLibraryState.setFilterMode(filterMode);
            if (action == 1) {
                this.filterLibraryState.setCurrentFilter(((EditorFilterUIController) this.uiController).getSelectedFx());
            }
            this.filterLibraryState.setFilterChangeListener(new EditorFilterLibraryState.OnFilterChangeListener() {
                @Override
                public void onFilterChanged(BaseVideoFx fx) {
                    // A null filter from the library means nothing was added, so the view just
                    // refreshes and clears the selection. If the controller cannot place the
                    // filter on a track, the filter is removed from the timeline again.
                    if (fx == null) {
                        EditorFilterState.this.refreshAfterChange();
                        return;
                    }
                    if (((EditorFilterUIController) EditorFilterState.this.uiController).addTrackItem(fx)) {
                        EditorFilterState.this.refreshClips();
                        int trackIndex = fx.getTrackIndex() + 1;
                        long inTime = fx.getInTime();
                        ((EditorFilterUIController) EditorFilterState.this.uiController).updateTrackSelection(trackIndex, inTime, true);
                    } else {
                        ITimeline currentTimeline = EditorFilterState.this.editorEngine.getTimeline();
                        if (currentTimeline != null) {
                            currentTimeline.removeFilterVideoFx(fx);
                        }
                    }
                }
            });
            this.controlView.getEditorStateManager().changeState(this.filterLibraryState);
        } else if (action == 2) {
            BaseVideoFx fx = ((EditorFilterUIController) this.uiController).getSelectedFx();
            if (fx == null) {
                return;
            }
            // The copy starts where the source ends and is cut at the end of the timeline
            long outTime = fx.getOutTime();
            long copyEnd = outTime + outTime - fx.getInTime();
            long copyOutTime = timeline.getDuration();
            if (copyEnd <= copyOutTime) {
                copyOutTime = copyEnd;
            }
            if (copyOutTime < outTime) {
                return;
            }
            // A result of -1 means no track is free for the copy's time range, and the copy is
            // abandoned.
            int trackIndex = ((EditorFilterUIController) this.uiController).findFreeTrackIndex(timeline, outTime, copyOutTime, null);
            if (trackIndex == -1) {
                return;
            }
            final BaseVideoFx copiedFx = timeline.addFilterFx("Lut", fx.getFxId(), 1, fx.getStringValue("Data File Path"),
                    fx.getStrength(), outTime, copyOutTime, fx.getZhName(), fx.getChName(), fx.getEnName());
            if (copiedFx != null) {
                // Cancels any other pending post, such as the automatic library opening, before
                // scheduling the delayed undo record and seek.
                this.handler.removeCallbacksAndMessages(null);
                copiedFx.setTrackIndex(trackIndex);
                refreshClips();
                ((EditorFilterUIController) this.uiController).setSelectedFx(copiedFx);
                ((EditorFilterUIController) this.uiController).updateTrackSelection(copiedFx.getTrackIndex() + 1, copiedFx.getInTime(), true);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The undo record and the seek run 50 ms later, after the refresh and
                        // selection update made above.
                        EditorFilterState.this.recordOperation(EditorFilterState.this.context.getString(R.string.editor_text_filter_copy_undo));
                        EditorFilterState.this.controlView.seekTo(copiedFx.getInTime()
                                + ((EditorFilterUIController) EditorFilterState.this.uiController).getSeekOffset(1), 0, true);
                    }
                }, 50);
            }
        } else if (action == 3) {
            BaseVideoFx fx = ((EditorFilterUIController) this.uiController).getSelectedFx();
            if (fx != null) {
                // Delete acts only on the selected filter. It refreshes the view, records an undo
                // step labelled with the delete string and re-seeks to the current position.
                timeline.removeFilterVideoFx(fx);
                refreshAfterChange();
                recordOperation(this.context.getString(R.string.editor_text_filter_delete_undo));
                seekTo(this.editorEngine.getTimelineCurrentPosition());
            }
        }
    }

    @Override
    public void onScrolled(long toPosition, boolean isUserControl) {
        // A user scroll always seeks. A programmatic scroll seeks only while paused and only to a
        // non-negative position. The add button state is updated in every case.
        if (isUserControl) {
            seekTo(toPosition);
        } else if (!this.editorEngine.isPlaying()) {
            if (toPosition >= 0) {
                seekTo(toPosition);
            } else {
                Debugger.e(TAG, "onScrolling toPosition is :" + toPosition);
            }
        }
        ((EditorFilterUIController) this.uiController).updateAddButtonState();
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean needSync) {
        super.onTimelineChanged(timeline, needSync);
        refreshClips();
    }

    @Override
    public void onSeekPosition(long position) {
        Debugger.d(TAG, "onPlayPositionChange, currentPosition : " + position);
        ((EditorFilterUIController) this.uiController).updateTimelinePosition(position);
    }

    @Override
    public void onSaveInfo(SaveInfo saveInfo) {
        // Only a TimelineSaveInfo whose name is one of the filter undo labels refreshes the view.
        // These labels include the copy and delete labels recorded by this state.
        if (saveInfo instanceof TimelineSaveInfo) {
            Debugger.d(TAG, "updateUndo,saveInfo.getExtra():" + saveInfo.getExtra());
            if (isFilterUndoLabel(saveInfo.getName())) {
                ((EditorFilterUIController) this.uiController).hideSubMenuIfShown();
                refreshAfterChange();
                return;
            }
            Debugger.d(TAG, "updateUndo,check fail");
            return;
        }
        Debugger.d(TAG, "updateUndo, save info error .");
    }

    private void refreshAfterChange() {
        refreshClips();
        ((EditorFilterUIController) this.uiController).updateTrackSelection(-1, -1L, false);
    }

    private boolean isFilterUndoLabel(String label) {
        // compareTo returning 0 means the strings are equal. A null label is never treated as a
        // filter undo label.
        return label != null && (label.compareTo(this.context.getResources().getString(R.string.editor_text_filter_add_undo)) == 0 || label.compareTo(this.context.getResources().getString(R.string.editor_text_filter_delete_undo)) == 0 || label.compareTo(this.context.getResources().getString(R.string.editor_text_filter_copy_undo)) == 0 || label.compareTo(this.context.getResources().getString(R.string.editor_text_filter_adjust_undo)) == 0 || label.compareTo(this.context.getResources().getString(R.string.editor_fx_drag_undo)) == 0);
    }

    private void seekTo(long position) {
        this.controlView.seekTo(position, 0, false);
    }

    private void reportOperation(int operType) {
        // Builds an effect_track statistics event with the action code as oper_type and dispatches
        // it.
        FilterStatistics statistics = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent event = statistics.createEvent("effect_track");
        event.putParam("oper_type", String.valueOf(operType));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears pending delayed posts, so no library opening, undo record or seek runs after
        // destroy.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isPanelVisible() {
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        return true;
    }
}
