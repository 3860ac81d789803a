/*
 * Drives the picture-in-picture editing screen. It builds per-track clip models from the engine
 * timeline for EditorPipUIController, tracks which overlay clip is selected, and turns toolbar
 * clicks into sub-states, dialogs, picker or cutting activities, or direct edits such as splitting
 * and deleting. The selection lives in mSelectClip with its track and clip indices;
 * updateClipIndex recomputes the clip index, and onTimelineChanged re-resolves the selected clip
 * from it after each timeline change. Edits are followed by recordOperation or the save helper,
 * and onSaveInfo restores the selection after undo. Seeks and scrolls call checkPipRectShow, which
 * tells EditorActivity whether the selected clip is under the playhead.
 */
package com.coloros.videoeditor.editor.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.cartoon.VideoClipCartoonInstaller;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.cutting.CuttingTailorUtil;
import com.coloros.videoeditor.editor.cutting.FrameCuttingActivity;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPipUIController;
import com.coloros.videoeditor.editor.utils.BaseEditorUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.ui.dialog.BlendModeListDialog;
import com.coloros.videoeditor.ui.dialog.HierarchyListDialog;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.PictureInPictureStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditorPipState extends EditorBaseState
        implements Editor3DCartoonState.OnReplaceListener,
        EditorPipUIController.OnButtonClickListener, EditorPipUIController.OnClipSelect,
        EditorPipUIController.OnScrollListener {
    private static final String TAG = "EditorPipState";

    /**
     * Created once in onCreate and reused; showBlendModeDialog calls it without a null check, so
     * onCreate has to run before any blend click.
     */
    private BlendModeListDialog mBlendModeDialog;
    /**
     * Created lazily on the first showHierarchyDialog call and reused afterwards.
     */
    private HierarchyListDialog mHierarchyDialog;
    /**
     * The overlay clip currently selected, or null when nothing is selected. It is assigned by
     * handleSelection, addMaterialClip, updateSelectedClip and selectClipAt, and is looked up
     * again by index in onTimelineChanged.
     */
    private IVideoClip mSelectClip;
    /**
     * Track of the current selection, reset to 0 on deselection and passed to the effect library
     * state as its track.
     */
    private int mSelectedTrackIndex = 0;
    /**
     * Position of the selected clip inside its track, refreshed by updateClipIndex.
     * onTimelineChanged and selectClipAt fetch the clip at this slot, so after the track changes
     * they pick whatever clip now occupies it.
     */
    private int mClipIndex;
    /**
     * Weak reference that may itself be null or cleared, so every use checks it or tolerates a
     * null view model.
     */
    private WeakReference<TimelineViewModel> mTimelineViewModel;
    /**
     * Keyed by clip object so buildClipModels hands the same ClipModel back for a clip on every
     * rebuild instead of creating a new one.
     */
    private HashMap<IClip, ClipModel> mClipCache = new HashMap<>();
    /**
     * True only while the cut button is being handled. cutClip calls notifyTimelineChanged, and
     * this flag keeps onTimelineChanged from refreshing and reselecting in the middle of that
     * sequence.
     */
    private boolean mEditTimeline = false;
    /**
     * Set by the add, cut and delete buttons so the next onButtonSecondaryClick skips its
     * "timeline" statistic once and clears the flag.
     */
    private boolean mSkipTimelineStatistic = false;
    private long mStartTime;
    /**
     * Written by onSubMenuDone and exposed through isSelectionEnabled.
     */
    private boolean mSelectionEnabled;
    /**
     * Set through setPipState; while it equals 2, onSeekPosition skips the rect check.
     */
    private int mPipState;
    /**
     * Created on the first seekToDelayed call; destroy drops its pending callbacks so no playhead
     * update runs after teardown.
     */
    private Handler mHandler;

    public EditorPipState(Context context, EditorControlView controlView,
            WeakReference<TimelineViewModel> timelineModel) {
        super(TAG, context, controlView);
        mTimelineViewModel = timelineModel;
        // The controller receives the view model, or null when the reference is missing or already
        // cleared.
        TimelineViewModel viewModel = null;
        if (mTimelineViewModel != null) {
            viewModel = mTimelineViewModel.get();
        }
        ((EditorPipUIController)uiController).setTimelineViewModel(viewModel);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        // The controller comes from onDone, which also wires this state in as its listener.
        return onDone();
    }

    /**
     * Builds the controller and registers this state for button clicks, clip selection and
     * scrolling, so those events arrive at onButtonClick, onSelectClip and onScrollTo.
     */
    protected EditorPipUIController onDone() {
        EditorPipUIController controller = new EditorPipUIController(context, controlView, this);
        controller.setOnButtonClickListener(this);
        controller.setOnClipSelectListener(this);
        controller.setOnScrollListener(this);
        return controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mStartTime = System.currentTimeMillis();
        Debugger.logDebug(TAG, "create");
        ((EditorPipUIController)uiController).setEditorEngine(editorEngine);
        // Guards against a second dialog if onCreate is called again.
        if (mBlendModeDialog == null) {
            mBlendModeDialog =
                    new BlendModeListDialog(context, editorEngine, this);
        }
    }

    @Override
    public void onResume(boolean isActivityResume) {
        super.onResume(isActivityResume);
        Debugger.logDebug(TAG, "resume, isActivityResume : " + isActivityResume);
        // Only a resume of the whole activity restarts the timing; resuming after a sub-state
        // keeps the original start.
        if (isActivityResume) {
            mStartTime = System.currentTimeMillis();
        }
        // Tracks are rebuilt on every resume because a sub-state or another activity may have
        // changed the timeline in the meantime.
        refreshUI();
        // Enables touch on the preview overlay while this state is visible; onPause turns it off
        // again.
        setEditorPanelVisible(true);
    }

    @Override
    public void onPause(boolean isActivityPause) {
        super.onPause(isActivityPause);
        setEditorPanelVisible(false);
        Debugger.logDebug(TAG, "pause, isActivityPause : " + isActivityPause);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels any updatePlayhead still queued by seekToDelayed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Clears the highlighted clip rect in the activity when this state goes away.
        if (context instanceof EditorActivity) {
            ((EditorActivity)context).onCurrentClipChanged(null);
        }
    }

    @Override
    public void onSaveInfo(SaveInfo saveInfo) {
        // The undo entry's name decides how the selection is restored after undo or redo.
        String undoTitle = saveInfo.getName();

        // Translate, scale/rotate and pip-adjust entries store a "track_clip" string as extra,
        // which updateSelectedClip uses to reselect that exact clip. Any other entry clears the
        // selection and, for TimelineSaveInfo, selects only a track.
        if (undoTitle != null
                && (undoTitle.equals(context.getString(R.string.editor_text_undo_translate))
                || undoTitle.equals(context.getString(R.string.editor_text_undo_scale_rotate))
                || undoTitle.equals(context.getString(R.string.editor_text_pip_undo_adjust)))) {
            updateSelectedClip(saveInfo.getExtra());
        } else {
            refreshUI();
            onClipSelected(false, null);
            if (!(saveInfo instanceof TimelineSaveInfo)) {
                Debugger.logDebug(TAG, "updateUndo, save info error .");
                return;
            }
            Debugger.logDebug(TAG, "updateUndo,saveInfo.getExtra():" + saveInfo.getExtra());
            if (TextUtils.isEmpty(saveInfo.getExtra())) {
                Debugger.logDebug(TAG, "updateUndo,check fail");
                return;
            }

            TimelineSaveInfo timelineSaveInfo = (TimelineSaveInfo)saveInfo;
            ITimeline timeline = timelineSaveInfo.getTimeline();
            // Stays -1 when the extra is not a number. For example, "2" selects track 2, while "x"
            // logs the failure and passes -1 on to onTrackSelected.
            int trackIndex = -1;
            try {
                trackIndex = Integer.parseInt(saveInfo.getExtra());
            } catch (Exception e) {
                Debugger.logDebug(TAG, "updateUndo,parseInt exception");
            }
            ((EditorPipUIController)uiController).onTrackSelected(timeline, trackIndex);
        }
    }

    @Override
    public void onSeekPosition(long position) {
        ((EditorPipUIController)uiController).updateTimelinePosition(position);
        // State value 2 skips the rect update; the controller playhead still moves.
        if (mPipState != 2) {
            this.checkPipRectShow(mSelectClip, position);
        }
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean reRender) {
        super.onTimelineChanged(timeline, reRender);
        // The timeline view is redrawn only when the change asks for a re-render; the clip models
        // below are rebuilt either way unless a cut is in progress.
        if (reRender) {
            ((EditorPipUIController)uiController).refreshTimeline(timeline);
        }

        // while a clip is being cut, the cutting code refreshes the UI itself
        if (!mEditTimeline) {
            refreshUI();
        }
        // The selected object may be stale after an edit, so it is fetched again from its track at
        // the stored index. A missing track clears the selection. An empty slot also leaves
        // mSelectClip null and reports a deselection.
        if (mSelectClip != null) {
            IVideoTrack clipTrack = timeline.getVideoTrack(mSelectClip.getTrackIndex());
            boolean hasClipInTrack = false;
            if (clipTrack != null) {
                mSelectClip = (IVideoClip) clipTrack.getClip(mClipIndex);
                if (null != mSelectClip) {
                    hasClipInTrack = true;
                }
            } else {
                mSelectClip = null;
            }
            if (!mEditTimeline) {
                onClipSelected(hasClipInTrack, mSelectClip);
            }
        }
    }

    @Override
    public void onButtonClick(View button) {
        int id = button.getId();
        // Refreshes mClipIndex first so every sub-state created below gets the selected clip's
        // current position.
        updateClipIndex();
        if (id == R.id.pip_effect_layout) {
            reportClickStatistic("effect");
            EditorFxLibraryState fxState = null;
            int effectId = 0;
            // Uses the id of the first type-2 effect on the selected clip so the library can open
            // on it; 0 when none exists.
            for (BaseVideoClipEffect effect : mSelectClip.getEffectList()) {
                if (effect.getEffectType() == 2) {
                    effectId = effect.getEffectId();
                    break;
                }
            }
            fxState = new EditorFxLibraryState(context, controlView, mSelectedTrackIndex,
                    mClipIndex, effectId, new EditorFxLibraryState.OnVideoFxChangeListener() {
                @Override
                public void onFxChanged(BaseVideoFx videoFx, boolean addBlank) {
                    // A blank addition does not create an undo entry; any other fx change records
                    // one.
                    if (!addBlank) {
                        recordOperation(
                                context.getResources().getString(R.string.editor_fx_add_undo));
                    }
                }

                @Override
                public boolean onSeek(long position) {
                    return true;
                }
            });
            controlView.getEditorStateManager().changeState(fxState);
        } else if (id == R.id.pip_hierarchy_layout) {
            reportClickStatistic("level");
            showHierarchyDialog(mSelectClip);
        } else if (id == R.id.pip_add_layout || id == R.id.pip_add_layout_out) {
            mSkipTimelineStatistic = true;
            reportClickStatistic("add");
            // Requires the context to be an EditorActivity; the flag tells the picker whether
            // preview was playing.
            boolean isAdvance = ((EditorActivity) context).isPreviewPlaying();
            Intent addIntent = new Intent();
            addIntent.setClass(context, MaterialPickerActivity.class);
            addIntent.putExtra("Import Clip", true);
            addIntent.putExtra("Import Position",
                    editorEngine.getCurrentPosition());
            addIntent.putExtra("import_add_is_from_advance", isAdvance);
            addIntent.putExtra("from_where_to_pickmaterials", 5);
            // "Source Size" is the clip count of track 0 and is only sent when the timeline and
            // that track exist. The picker is started with request code 300.
            if (editorEngine.getTimeline() != null
                    && editorEngine.getTimeline().getVideoTrack(0) != null) {
                addIntent.putExtra("Source Size",
                        editorEngine.getTimeline().getVideoTrack(0).getClipCount());
            }

            ((Activity) context).startActivityForResult(addIntent, 300);

        } else if (id == R.id.pip_cutting_layout) {
            // Cutting is refused while matting runs on this clip.
            if (getViewModel().getMattingState() != EditViewModel.MATTING_STATE_IDLE
                    && getViewModel().isClipMatting(mSelectClip)) {
                ScreenUtils.showToast(context, R.string.under_matting_tip);
                return;
            }
            mSkipTimelineStatistic = true;
            // The flag covers the whole cut sequence and is cleared only after the new half has
            // been selected.
            mEditTimeline = true;
            reportClickStatistic("cut");
            IVideoClip clip = cutClip(editorEngine, mSelectClip);
            // Effects are updated on the first half, which keeps the original clip object after
            // the split.
            VideoClipCartoonInstaller.updateEffects(mSelectClip);
            recordOperation(context.getString(R.string.editor_text_cutting_adjust_name));
            refreshUI();
            // Selects the second half. When cutClip returned null, onClipSelected logs the error
            // and returns without changing the controller.
            onClipSelected(true, clip);
            mEditTimeline = false;

        } else if (id == R.id.pip_delete_layout) {
            mSkipTimelineStatistic = true;
            if (mSelectClip == null) {
                Debugger.logError(TAG, "pip_delete_layout click mSelectClip is null!");
                return;
            }
            reportClickStatistic("delete");
            BaseEditorUtil.getInstance().deleteClip(viewModel, editorEngine, mSelectClip);
            recordOperation(context.getString(R.string.editor_text_pip_undo_del));
            // Re-seeks to the current position so the preview shows the timeline without the
            // deleted clip.
            seekToCurrent();
        } else if (id == R.id.pip_volume_layout) {
            reportClickStatistic("volume");
            if (mSelectClip == null) {
                Debugger.logError(TAG, "onChangeVolume: current audioClip is null");
                return;
            }
            // The volume state edits the clip identified by track index and the clip index
            // refreshed above.
            int trackIndex = mSelectClip.getTrackIndex();
            EditorVideoClipVolumeState videoClipVolumeState =
                    new EditorVideoClipVolumeState(context, controlView, trackIndex, mClipIndex);
            controlView.getEditorStateManager().changeState(videoClipVolumeState);
            videoClipVolumeState
                    .setOnStopChangeVolumeListener(new EditorVideoClipVolumeState
                            .OnStopChangeVolumeListener() {
                        @Override
                        public void onVolumeStopped(int volume) {

                        }
                    });
        } else if (id == R.id.pip_cartoon_layout) {
            showAnimationPanel();
            reportClickStatistic("animation");
        } else if (id == R.id.pip_ai_layout) {
            // Keying opens only once the matting helper reports it is ready; otherwise a loading
            // toast is shown.
            if (!MattingEffectHelper.getInstance().isMatting()){
                ScreenUtils.showToast(context,
                        context.getResources().getString(R.string.editor_matting_loading));
                return;
            }
            if (getUiController() == null) {
                return;
            }
            // Pauses playback and animates the timeline out with mode 3 before the portrait state
            // takes over; a missing view model reference leaves the state with a null model.
            if (mTimelineViewModel != null && getStateContext() != null) {
                pauseEngineIfPlaying();
                TimelineViewModel viewModel = mTimelineViewModel.get();
                getStateContext().animateTimeline(
                        false,
                        viewModel,
                        Collections.singletonList(((EditorPipUIController)getUiController())
                                .createSubMenuAlphaAnimator(true)),
                        Collections.singletonList(((EditorPipUIController)getUiController())
                                .createSubMenuAlphaAnimator(false)),
                        3
                );
            }
            EditorAIPortraitState editorAIPortraitState;
            if (mTimelineViewModel != null) {
                editorAIPortraitState = new EditorAIPortraitState(
                        context, controlView, mTimelineViewModel.get(), false);
            } else {
                editorAIPortraitState = new EditorAIPortraitState(
                        context, controlView, null, false);
            }
            controlView.getEditorStateManager().changeState(editorAIPortraitState);
            reportClickStatistic("keying");
        } else if (id == R.id.pip_filter_layout) {

            reportClickStatistic("filter");
            EditorPipFilterState pipFilterState = new EditorPipFilterState(context, controlView);
            pipFilterState.setVideoClip(mSelectClip);
            controlView.getEditorStateManager().changeState(pipFilterState);
        } else if (id == R.id.pip_blend_layout) {
            reportClickStatistic("mix");
            showBlendModeDialog(mSelectClip);
        } else if (id == R.id.pip_mask_layout) {
            reportClickStatistic("mask");
            showMaskPanel();
        } else if (id == R.id.pip_3d_cartoon_layout) {
            // Registers this state so onClipReplaced refreshes the tracks after the clip is
            // replaced.
            IVideoClip  videoClip = mSelectClip;
            if (videoClip == null) {
                Debugger.logError(TAG, "onChangeVolume: current audioClip is null");
                return;
            }
            if (getUiController() == null) {
                return;
            }
            reportClickStatistic("cartoon");
            Editor3DCartoonState cartoonState = new Editor3DCartoonState(context, controlView);
            cartoonState.setOnReplaceListener(this);
            cartoonState.setSelectedClip(videoClip);
            controlView.getEditorStateManager().changeState(cartoonState);
        } else if (id == R.id.pip_cut_tailor_layout) {
            // The clip is handed over through IntentDataHolder rather than the intent. The
            // position is relative to the clip: with the playhead at 5,000,000 and in-point
            // 2,000,000, the activity gets 3,000,000. The result for request 801 is handled in
            // onActivityResult.
            if (getSelectedClip() != null) {
                reportClickStatistic("clip");
                IntentDataHolder.getInstance().putExtra(
                        "data_extra_videoclip",
                        getSelectedClip());

                Intent intent = new Intent(context, FrameCuttingActivity.class);
                if (context instanceof EditorActivity) {
                    intent.putExtra("editor_video_id",
                            ((EditorActivity) context).getAiRequestId());
                }
                intent.putExtra("timeline_extra_position",
                        editorEngine.getCurrentPosition() - getSelectedClip().getInPoint());
                ((Activity) context).startActivityForResult(intent, 801);
                ((Activity) context).overridePendingTransition(R.anim.activity_bottom_in_anim,
                        R.anim.activity_stay);
            }
        }

        // Every click, including ones that returned early in a branch that does not reach here,
        // ends by asking the controller to reload that button's icon.
        if (getUiController() != null) {
            ((EditorPipUIController)getUiController()).loadIconDrawable(id);
        }
    }

    private IVideoClip cutClip(EditorEngine editorEngine, IVideoClip editClip) {
        // Playback is paused first so the current position stays fixed during the checks and the
        // split.
        pauseEngineIfPlaying();
        if (null == editClip) {
            Debugger.logError(TAG, "doClipCutting current edit clip is invalid!");
            return null;
        }

        // Clips shorter than this cannot be split.
        final long limitTime = 200000;

        if (editClip.getDuration() < limitTime) {
            ScreenUtils.showToast(AppUtil.getInstance().getAppGlobal().getContext(),
                    R.string.editor_montage_split_min_duration_text);
            return null;
        }

        final long offTime = 100000;

        long time = editorEngine.getCurrentPosition();

        // Each half must keep at least offTime. With in 1,000,000 and out 2,000,000, position
        // 1,100,000 passes; 1,050,000 fails the first test; 1,900,000 fails the second because
        // 1,900,000 + 100,000 reaches the out-point.
        if (editClip.getInPoint() + offTime > time || time + offTime >= editClip.getOutPoint()) {
            ScreenUtils.showToast(
                    AppUtil.getInstance().getAppGlobal().getContext(),
                    R.string.editor_montage_split_error_text);
            return null;
        }

        IVideoTrack curTrack = editorEngine.getTimeline().getVideoTrack(editClip.getTrackIndex());
        // A negative index means the clip is no longer in its track, so the split is abandoned.
        int curIndex = curTrack.getClipIndex(editClip);

        if (curIndex < 0) {
            Debugger.logError(TAG, "can not find current clip index!");
            return null;
        }

        // Key frames are copied out before splitting and cleared from both halves once the split
        // succeeds. Afterwards adjustKeyFramesAfterSplit spreads the copy across both halves using
        // the split position.
        List<BaseKeyFrameInfo> frameList = new ArrayList<>(editClip.getKeyFrameList());

        long position = editorEngine.getCurrentPosition();
        long oldOutPoint = editClip.getOutPoint();
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }

        // The track's split call receives the timeline's picture-move flag.
        boolean needReviseSinglePicAfterClip = timeline.isNeedPicMove();

        if (!curTrack.splitClip(curIndex, position, needReviseSinglePicAfterClip)) {
            Debugger.logError(TAG, "split clip failed for position:" + editorEngine.getCurrentPosition()
                    + " at index:" + curIndex);
            return null;
        }

        // The split leaves the first half at curIndex and puts the second half right after it.
        IVideoClip newClip = (IVideoClip) curTrack.getClip(curIndex + 1);
        if (newClip != null) {
            // The second half inherits the original left and right gain.
            newClip.setVolumeGain(editClip.getVolumeGain().getLeftGain(),
                    editClip.getVolumeGain().getRightGain());

            // Type-0 effects are stripped from the second half only.
            List<BaseVideoClipEffect> effectList = newClip.getEffectList();
            if (effectList != null) {
                for (BaseVideoClipEffect effect : effectList) {
                    if (effect != null && effect.getEffectType() == 0) {
                        newClip.removeEffect(effect);
                    }
                }
            }
            // Both halves drop their key frames; the copy taken before the split is redistributed
            // below.
            if (frameList.size() > 0) {
                editClip.removeAllKeyFrame();
                newClip.removeAllKeyFrame();
            }
            adjustKeyFramesAfterSplit(frameList, editClip, newClip, position);
        } else {
            Debugger.logDebug(TAG, "cut after get new video clip is null");
        }

        // Reloading and notifying calls back into onTimelineChanged, which mEditTimeline keeps
        // from reselecting in the middle of the cut.
        editorEngine.loadTimeline(timeline, false);
        editorEngine.notifyTimelineChanged(false);
        // Returns the second half, or null if it could not be read after the split.
        return newClip;
    }

    private void adjustKeyFramesAfterSplit(List<BaseKeyFrameInfo> keyFrames,
                                           IVideoClip videoClip1,
                                           IVideoClip videoClip2,
                                           long splitTime) {
        if (videoClip1 != null && videoClip2 != null) {
            if (null != keyFrames && keyFrames.size() > 0) {
                // For video type 1, the second half's trim is reset to start at 360000000. For
                // duration 2,000,000 at speed 1.0 this sets trim-in 360,000,000 and trim-out
                // 362,000,000 before the key frames are transferred.
                if (videoClip2.getVideoType() == 1) {
                    long duration = videoClip2.getDuration();
                    long defaultDuration = 360000000L;
                    videoClip2.setTrimInPoint(defaultDuration, true);
                    videoClip2.setTrimOutPoint(
                            (long) (duration * videoClip2.getSpeed() + (double) defaultDuration), true);
                }
                // Key frames are split between the halves using the split time and each half's
                // trim-in; both halves then have their key-frame effects applied again.
                KeyFrameUtil.transferKeyFrames(keyFrames, videoClip1, videoClip2, splitTime,
                        videoClip1.getTrimIn(), videoClip2.getTrimIn());
                ((EditorPipUIController)uiController).applyKeyFrameEffect(videoClip1, true);
                ((EditorPipUIController)uiController).applyKeyFrameEffect(videoClip2, true);
            }
        }
    }

    private void updateClipIndex() {
        // Leaves mClipIndex unchanged when nothing is selected or the track is missing.
        if (mSelectClip == null) {
            Debugger.logError(TAG, "getClipIndex: mSelectClip is null");
            return;
        }
        int trackIndex = mSelectClip.getTrackIndex();
        ITimeline timeline = editorEngine.getTimeline();
        IVideoTrack track = timeline.getVideoTrack(trackIndex);
        if (track != null) {
            mClipIndex = track.getClipIndex(mSelectClip);
        }
    }

    @Override
    public void onButtonSecondaryClick(View pre) {
        // Skips exactly one timeline statistic after an add, cut or delete click.
        if (mSkipTimelineStatistic) {
            mSkipTimelineStatistic = false;
            return;
        }
        reportClickStatistic("timeline");
    }

    public void addMaterialClip(ArrayList<PickerUtils.PickerItemInfo> selectedList,
                                long currentPosition) {
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }

        long timelineDuration = timeline.getDuration();

        // Only the first picked item is inserted; the method assumes the list is not empty.
        PickerUtils.PickerItemInfo firstInfo = selectedList.get(0);
        if (firstInfo == null) {
            Debugger.logError(TAG, "picker info is null");
            return;
        }
        IAVFileInfo avFileInfo = EditorEngineGlobalContext.getInstance()
                .getAVFileInfo(firstInfo.path);
        if (avFileInfo.getAVFileType() == -1) {
            Debugger.logDebug(TAG, "failed to getVideoResolution for first file info is invalid");
            return;
        }
        long duration = avFileInfo.getDuration();
        // Type 2 files get a fixed duration for the free-space test below.
        if (avFileInfo.getAVFileType() == 2) {
            duration = 3000000L;
        }
        int trackCount = timeline.getVideoTrackCount();
        IVideoTrack insertTrack = null;
        // we will not use main video track when add supplementary clip
        for (int trackIndex = 1; trackIndex < trackCount; trackIndex++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);

            IVideoClip clipCur = videoTrack.getClipByTimelinePositionForMultiTrack(currentPosition);
            if (videoTrack.getClipCount() != 0) {
                if (clipCur != null) {
                    continue;
                }
                IVideoClip nextClip = videoTrack.getClipByTimelinePositionForMultiTrackNextClip(currentPosition);
                if (nextClip != null && nextClip.getInPoint() - currentPosition < duration) {
                    continue;
                }
            }
            insertTrack = videoTrack;
            break;
        }

        // When no track fits, a new one is appended, unless there are already 7 or more tracks.
        if (insertTrack == null) {
            int clipCount = timeline.getVideoTrackCount();
            if (clipCount >= 7) {
                ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                return;
            }
            insertTrack = timeline.appendVideoTrack();
        }

        // Media type 0 is trimmed from 0 to its own duration; any other type from 360000000 to
        // 363000000.
        long trimOut = 3000000L;
        long trimIn = 360000000L;
        long trimEnd;
        if (firstInfo.mediaType == 0) {
            trimIn = 0;
            trimEnd = firstInfo.duration;
        } else {
            trimEnd = trimIn + trimOut;
        }

        // The clip is shortened so it ends with the timeline. With timeline 10,000,000 and
        // position 8,000,000, a non-zero type gives 11,000,000, so trimEnd drops by 1,000,000 to
        // 362,000,000.
        long newDuration = currentPosition + trimEnd - trimIn;
        if (newDuration > timelineDuration) {
            trimEnd = trimEnd - (newDuration - timelineDuration);
        }

        // A position at or past the timeline end shrinks the clip to nothing, so nothing is
        // inserted.
        if (trimEnd <= trimIn) {
            Debugger.logError(TAG, "add pic failed, trimOut is too small");
            return;
        }

        IVideoClip newClip;
        if (firstInfo.mediaType == 0) {
            newClip = insertTrack.addVideoClip(firstInfo.path, firstInfo.srcFilePath,
                    firstInfo.mediaType, firstInfo.needConvert, trimIn, trimEnd,
                    firstInfo.width, firstInfo.height, firstInfo.fileSystemPath, currentPosition);
            if (null != newClip) {
                // Only media type 0 gets pan-and-scan reset, using whether the chosen track is the
                // main track.
                newClip.setPanAndScan(0.0f, 0.0f, timeline.isMainTrack(insertTrack));
            }
        } else {
            newClip = insertTrack.addVideoClip(firstInfo.path, firstInfo.srcFilePath,
                    firstInfo.mediaType, firstInfo.needConvert, trimIn, trimEnd,
                    firstInfo.width, firstInfo.height, firstInfo.fileSystemPath, currentPosition);
        }
        // Video type 1 clips start without image motion.
        if (newClip != null && newClip.getVideoType() == 1) {
            newClip.setImageMotionMode(0);
            newClip.setImageMotionAnimationEnabled(false);
        }

        if (newClip != null) {
            // The clip's track index is set from where the track actually sits in the timeline,
            // which matters for an appended track.
            newClip.setTrackIndex(timeline.getTrackIndex(insertTrack));
        }
        mSelectClip = newClip;
        checkPipRectShow(newClip, currentPosition);
        seekToCurrent();
        recordOperation(context.getString(R.string.editor_text_pip_undo_pip));
        refreshUI();

        // Selection and bottom-view removal run 10 ms later on a new Handler, after refreshUI has
        // rebuilt the views; this handler is not mHandler, so destroy does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onClipSelected(true, newClip);
                ((EditorPipUIController)uiController).removeBottomViews();
            }
        }, 10);
    }

    public void refreshUI() {
        // A full rebuild from the engine timeline; the controller replaces all track views with
        // the result.
        SparseArray<ArrayList<ClipModel>> clipArray =
                buildClipModels(editorEngine.getTimeline());
        ((EditorPipUIController)uiController).addVideoViews(clipArray);
    }

    private SparseArray<ArrayList<ClipModel>> buildClipModels(ITimeline timeline) {
        SparseArray<ArrayList<ClipModel>> modelArray = new SparseArray<>();
        // A null timeline yields an empty array, so the controller shows no tracks.
        if (timeline == null) {
            Debugger.logError(TAG, "getClipArrayFromTimeline: timeline is null");
            return modelArray;
        }
        int size = timeline.getVideoTrackCount();
        for (int i = 0; i < size; i++) {
            IVideoTrack track = timeline.getVideoTrack(i);
            List<IVideoClip> clips = track.getClipList();
            ArrayList<ClipModel> models = new ArrayList<>();
            for (int k = 0; k < clips.size(); k++) {
                IClip clip = clips.get(k);
                // The cached model is reused and rebound to the clip, keeping the same model
                // across refreshes.
                ClipModel clipModel = mClipCache.get(clip);
                if (clipModel == null) {
                    clipModel = new ClipModel(clip);
                    mClipCache.put(clip, clipModel);
                }
                clipModel.setClip(clip);
                // transition tag: 1 = transition in front, 2 = transition behind
                Integer tag = null;
                // The tag is a bit set. Transitions on both sides give 1 | 2 = 3, one side only
                // gives 1 or 2, and none leaves it null. The first clip asks for transition -1.
                if (track.getTransition(k - 1) != null) {
                    tag = 1;
                }
                if (track.getTransition(k) != null) {
                    if (tag == null) {
                        tag = 2;
                    } else {
                        tag = tag | 2;
                    }
                }

                clipModel.setTag(tag);

                if (clip.getType() == 0) {
                    IVideoClip videoClip = (IVideoClip) clip;
                    // Layer index 9 for clip type 1, 2 for video type 1, and 1 for other video
                    // clips.
                    if (videoClip.getClipType() == 1) {
                        clipModel.setLayerIndex(9);
                    } else if (videoClip.getVideoType() == 1) {
                        clipModel.setLayerIndex(2);
                        // The visible span is duration times speed. Duration 2,000,000 at speed
                        // 0.5 gives 1,000,000; with trim-in 0 replaced by 360,000,000, trim-out
                        // becomes 361,000,000.
                        long duration = (long) (clip.getDuration() * clip.getSpeed());
                        clipModel.setFileDuration(duration);

                        long trimIn = clip.getTrimIn();
                        if (trimIn <= 0) {
                            trimIn = 360000000L;
                        }
                        clipModel.setTrimIn(trimIn);
                        long trimOut = (long) (trimIn + clip.getDuration() * clip.getSpeed());
                        clipModel.setTrimOut(trimOut);
                    } else {
                        clipModel.setLayerIndex(1);
                    }
                }
                ArrayList<ClipModel.TagType> tags = new ArrayList<>();
                // Effect type 3 becomes a type-2 tag and effect type 2 a type-1 tag, named in
                // Chinese or English depending on the system locale.
                for (BaseVideoClipEffect effect : ((IVideoClip) clip).getEffectList()) {
                    if (effect == null) {
                        continue;
                    }

                    if (effect.getEffectType() == 3) {
                        String name;
                        if (SystemUtils.isChineseLocale()) {
                            name = effect.getZhName();
                        } else {
                            name = effect.getEnName();
                        }
                        ClipModel.TagType tag1 = new ClipModel.TagType(2, name);
                        tags.add(tag1);
                    }

                    if (effect.getEffectType() == 2) {
                        String name;
                        if (SystemUtils.isChineseLocale()) {
                            name = effect.getZhName();
                        } else {
                            name = effect.getEnName();
                        }
                        ClipModel.TagType tag1 = new ClipModel.TagType(1, name);
                        tags.add(tag1);
                    }
                }
                clipModel.setTags(tags);
                // The model's clip type holds the track index and its track index holds the clip's
                // position in the track.
                clipModel.setClipType(i);
                clipModel.setTrackIndex(k);
                models.add(clipModel);
            }
            modelArray.put(i, models);
        }
        return modelArray;
    }

    private void showAnimationPanel() {
        // Pauses and animates the timeline out with mode 1; nothing happens without a view model
        // reference or state context.
        if (mTimelineViewModel != null && getStateContext() != null) {
            pauseEngineIfPlaying();
            TimelineViewModel viewModel = mTimelineViewModel.get();
            getStateContext().animateTimeline(
                    false,
                    viewModel,
                    Collections.singletonList(((EditorPipUIController)getUiController())
                            .createSubMenuAlphaAnimator(true)),
                    Collections.singletonList(((EditorPipUIController)getUiController())
                            .createSubMenuAlphaAnimator(false)),
                    1
            );
        }
    }
    private void showMaskPanel() {
        // Same as the animation panel but with mode 2.
        if (mTimelineViewModel != null && getStateContext() != null) {
            pauseEngineIfPlaying();
            TimelineViewModel viewModel = mTimelineViewModel.get();
            getStateContext().animateTimeline(
                    false,
                    viewModel,
                    Collections.singletonList(((EditorPipUIController)getUiController())
                            .createSubMenuAlphaAnimator(true)),
                    Collections.singletonList(((EditorPipUIController)getUiController())
                            .createSubMenuAlphaAnimator(false)),
                    2
            );
        }
    }

    public IVideoClip getSelectedClip() {
        return mSelectClip;
    }

    public void setSelectedClip(IVideoClip clip) {
        mSelectClip = clip;
    }

    private void reportClickStatistic(String itemId) {
        // Each click event carries the item id and whether that item currently shows a red dot.
        PictureInPictureStatistics statistics = getStateContext().getEditorStatistics().getPictureInPictureStatistics();
        StatisticsEvent event = statistics.createEvent("click");
        event.putParam("item_id", itemId);
        event.putParam("is_mark", ((EditorPipUIController) getUiController()).getItemRedDotFlag(itemId));
        BaseStatistic.EventReport report = new BaseStatistic.EventReport(event);
        statistics.dispatchReport(report);
    }

    private void showHierarchyDialog(IVideoClip clip) {
        if (mHierarchyDialog == null) {
            mHierarchyDialog =
                    new HierarchyListDialog(context, editorEngine, this);
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "showHierarchy timeline is null");
            return;
        }

        // Shown only when the activity is not finishing and the dialog is not already up. Its
        // height runs from the controller container's top to the bottom of the window: decor
        // height 2400 with the container at y 1600 gives 800.
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && !mHierarchyDialog.isShowing()) {
            try {
                int[] location = new int[2];
                ((EditorPipUIController) uiController).getContainer().getLocationInWindow(location);
                int height = ((Activity) context).getWindow().getDecorView().getHeight();
                mHierarchyDialog.setWindowHeight(height - location[1]);
                mHierarchyDialog.show(clip);
            } catch (Exception e) {
                Debugger.logError(TAG, e.toString());
            }
        }
    }

    private void showBlendModeDialog(IVideoClip clip) {
        if (clip == null) {
            Debugger.logError(TAG, "showBlendView currentSelectClip is null");
            return;
        }
        // Same placement rule as the hierarchy dialog; failures while showing are only logged.
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && !mBlendModeDialog.isShowing()) {
            try {
                int[] location = new int[2];
                ((EditorPipUIController) uiController).getContainer().getLocationInWindow(location);
                int height = ((Activity) context).getWindow().getDecorView().getHeight();
                mBlendModeDialog.setWindowHeight(height - location[1]);
                mBlendModeDialog.show(clip);
            } catch (Exception e) {
                Debugger.logError(TAG, e.toString());
            }
        }
    }

    public void onSubMenuDone(boolean seekToCurrent) {
        mSelectionEnabled = seekToCurrent;
    }

    public boolean isSelectionEnabled() {
        return mSelectionEnabled;
    }

    public void seekToCurrent() {
        // Re-seeking to the engine's own position refreshes the preview and playhead without
        // moving them.
        controlView.seekTo(editorEngine.getCurrentPosition(), 0, false);
    }

    public void seekTo(long time) {
        controlView.seekTo(time, 0, false);
    }

    @Override
    public void onSelectClip(View preView, boolean selected, IClip clip) {
        handleSelection(preView, selected, clip);
    }

    public void handleSelection(View preView, boolean selected, IClip clip) {
        // Selecting something that is not a video clip keeps the previous selection; only a
        // deselection clears it and resets the track to 0.
        if (selected) {
            if (clip instanceof IVideoClip) {
                mSelectClip = (IVideoClip)clip;
                mSelectedTrackIndex = mSelectClip.getTrackIndex();
                Debugger.logDebug(TAG, "onSelected: " + mSelectClip.getInPoint() + "  "
                        + mSelectClip.getOutPoint() + "  " + ((IVideoClip)clip).getFilePath());
            }
        } else {
            mSelectedTrackIndex = 0;
            mSelectClip = null;
        }
        // The index is refreshed for both selection and deselection.
        updateClipIndex();

        if (context instanceof EditorActivity) {
            checkPipRectShow(mSelectClip, editorEngine.getCurrentPosition());
        }
    }

    @Override
    public void onScrollTo(long toPosition, boolean playing) {
        // While playing, every scroll position is sought. Otherwise the seek happens only if the
        // engine has stopped and the position is not negative.
        if (playing) {
            seekTo(toPosition);
        } else {
            if (!editorEngine.isPlaying()) {
                if (toPosition >= 0) {
                    seekTo(toPosition);
                } else {
                    Debugger.logError(TAG, "onScrolling toPosition is :" + toPosition);
                }
            }
        }
        ((EditorPipUIController)uiController).updateAddButtonState();
        // After any scroll the add button state and clip rect follow the engine position.
        checkPipRectShow(mSelectClip, editorEngine.getCurrentPosition());

    }

    @Override
    public void onClipSelected(boolean selected, IVideoClip videoClip) {
        // A selection without a clip is rejected; a deselection with a null clip is allowed.
        if (selected && videoClip == null) {
            Debugger.logError(TAG, "onPipClipSelected  videoClip is null!");
            return;
        }
        Debugger.logDebug(TAG, "onPipClipSelected");
        ClipModel clipModel = null;
        if (videoClip != null) {
            // A fresh model, not the cached one, is passed, with the clip's track index as its
            // clip type.
            clipModel = new ClipModel(videoClip);
            clipModel.setClipType(videoClip.getTrackIndex());
        }
        ((EditorPipUIController)uiController).onSelect(null, selected, clipModel);
        ((EditorPipUIController)uiController).selectClipInTimeline(selected, videoClip);
    }

    private void checkPipRectShow(IVideoClip videoClip, long nowPosition) {
        //是否展示Rect的判断条件
        if (videoClip != null) {
            long inPoint = videoClip.getInPoint();
            final long outPoint = videoClip.getOutPoint();
            Debugger.logDebug(TAG, "checkPipRectShow: nowTime "
                    + nowPosition + "  inPoint：" + inPoint + "  outPoint：" + outPoint);
            // The interval is half-open: with in 1,000,000 and out 2,000,000, the rect is shown at
            // 1,000,000 but hidden at 2,000,000.
            if (inPoint <= nowPosition && nowPosition < outPoint) {
                //展示rect
                ((EditorActivity) context).onCurrentClipChanged(videoClip);
            } else {
                //不展示rect
                ((EditorActivity) context).onCurrentClipChanged(null);
            }
        } else {
            Debugger.logDebug(TAG, "checkPipRectShow:  videoClip is null!");
            ((EditorActivity) context).onCurrentClipChanged(null);
        }
    }

    public void selectClipAt(int trackIndex) {
        // Reuses the current mClipIndex on the given track and assumes both exist.
        mSelectClip = (IVideoClip) editorEngine.getTimeline().getVideoTrack(trackIndex).getClip(mClipIndex);
        onClipSelected(true, mSelectClip);
    }

    private void updateSelectedClip(String clipTrackIndexInfo) {
        if (TextUtil.isEmpty(clipTrackIndexInfo)) {
            Debugger.logError(TAG, "updateSelectedClip, clipTrackIndexInfo is empty");
            return;
        }
        // The extra is "track_clip". For example, "2_1" selects clip 1 of track 2; strings without
        // an underscore are ignored.
        String[] infos = clipTrackIndexInfo.split("_");

        if (infos != null && infos.length > 1) {
            int trackIndex = Integer.parseInt(infos[0]);
            int clipIndex = Integer.parseInt(infos[1]);

            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "updateSelectedClip timeline is null");
                return;
            }
            List<? extends IVideoTrack> list = timeline.getVideoTrackList();
            if (list != null && trackIndex < list.size()) {
                IVideoTrack videoTrack = list.get(trackIndex);
                if (videoTrack == null) {
                    Debugger.logError(TAG, "updateSelectedClip videoTrack is null");
                    return;
                }
                // Indexes at or beyond the user clip count change nothing; an empty slot deselects
                // after a refresh.
                if (clipIndex < videoTrack.getUserClipCount()) {
                    IVideoClip clip = (IVideoClip) videoTrack.getClip(clipIndex);
                    if (clip != null) {
                        mSelectedTrackIndex = trackIndex;
                        mSelectClip = clip;
                        refreshUI();
                        onClipSelected(true, clip);
                    } else {
                        refreshUI();
                        onClipSelected(false, null);
                    }
                }

            } else {
                Debugger.logError(TAG, "updateSelectedClip, videoTrackList is null");
            }
        }
    }

    public void setEditorPanelVisible(boolean show) {
        // Pip touch handling exists only on EditorActivity; other contexts are ignored.
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setPipTouchable(show);
        }
    }

    public void setPipState(int state) {
        mPipState = state;
    }

    public void seekToDelayed(long position) {
        // The preview seeks at once, and the controller playhead follows 100 ms later on mHandler,
        // which destroy can cancel.
        seekTo(position);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(() -> updatePlayhead(position), 100);
    }

    private void updatePlayhead(long position) {
        ((EditorPipUIController)uiController).seekTo(position);
    }

    @Override
    public void onTrackStateChanged(boolean key, boolean video) {
        ((EditorPipUIController)uiController).updateKeyFrame(key, video);
    }

    @Override
    public void onClipReplaced(IVideoClip newClip) {
        // After a cartoon replacement the preview is re-sought and the tracks rebuilt.
        seekToCurrent();
        refreshUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the cutting activity (801) applies the tailoring to the
        // selected clip and saves an undo entry.
        if (resultCode == Activity.RESULT_OK && requestCode == 801) {
            IVideoClip videoClip = getSelectedClip();
            if (videoClip == null) {
                return;
            }
            CuttingTailorUtil.applyCuttingTailor(videoClip, editorEngine);
            if (getSaveHelper() != null) {
                getSaveHelper().save(context.getString(R.string.editor_video_tailor_undo));
            }
        }
    }

    @Override
    public boolean isPanelVisible() {
        // Always reports the panel as visible.
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        // Always reports a transition in progress.
        return true;
    }
}
