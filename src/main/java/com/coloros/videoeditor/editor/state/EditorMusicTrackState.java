/*
 * Runs the audio-track panel of the video editor. It lets the user pick music, narration or sound
 * effects, places the chosen file as an audio clip on the engine timeline, and turns the timeline
 * into per-track ClipModel lists for the track UI. A pick starts in openMusicPicker, which records
 * the insertion offset and clones the current timeline into originalTimeline. The dialog result,
 * or the local-import activity result, then reaches runAfterPanelAnimation, which calls
 * applyMusicEntity once the bottom panel has animated back. applyMusicEntity reloads that clone
 * before inserting, so openMusicPicker must run first for a pick to land at the recorded offset.
 * After each edit, undo, copy, cut or delete, updateClipModels rebuilds the UI models and the clip
 * selection is restored or cleared.
 */
package com.coloros.videoeditor.editor.state;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMusicTrackUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.MusicLibraryFragment;
import com.coloros.videoeditor.music.ui.NarratorMusicOutFragment;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;
import com.coloros.videoeditor.resource.util.TxReportHelper;
import com.coloros.videoeditor.util.CaptionUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MusicStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the icon-click and the scroll listener for its own UI controller. Every use of
 * uiController casts it to EditorMusicTrackUIController, which is the type buildUiController
 * returns.
 */
public class EditorMusicTrackState extends EditorBaseState implements EditorMusicTrackUIController.OnIconClickListener,
        EditorMusicTrackUIController.OnScrollListener {
    private static final String TAG = "EditorMusicTrackState";

    /**
     * NARRATOR and MUSIC are the resource-type names that applyMusicEntity passes as the clip file
     * name. The removal helpers compare each clip's resource type against them. EFFECT is the page
     * key that sends openMusicPicker to the narrator/effect dialog instead of the music library.
     */
    private static final String NARRATOR = "narrator";
    private static final String MUSIC = "music";
    private static final String EFFECT = "sound_effect";

    /**
     * Dialogs created by openMusicPicker. onPickerResult also uses musicLibraryFragment to hand a
     * locally picked item to a library dialog that is still showing.
     */
    private MusicLibraryFragment musicLibraryFragment;
    private NarratorMusicOutFragment narratorMusicFragment;
    /**
     * Wall-clock milliseconds at which music was last applied. Zero means nothing is waiting to be
     * reported, and reportMusicDuration sets it back to 0 after reporting.
     */
    private long musicUseStartTime = 0;
    /**
     * Clone of the timeline, taken when the picker opens. applyMusicEntity loads it back into the
     * engine before it inserts the chosen clip.
     */
    private ITimeline originalTimeline;
    /**
     * Insertion offset for applyMusicEntity, captured by openMusicPicker. It is 0 in story mode
     * and otherwise the engine position at the moment the picker opened.
     */
    private long playheadPosition = 0;
    /**
     * Keeps one ClipModel per clip object across buildClipModelArray calls. UI models therefore
     * keep their identity while their fields are refreshed on each rebuild.
     */
    private HashMap<IClip, ClipModel> clipModelCache = new HashMap<>();
    private WeakReference<TimelineViewModel> timelineViewModelRef;
    /**
     * Request code for the local-import activity, matched again in onPickerResult. It stays 0
     * until setRequestCode is called.
     */
    private int requestCode = 0;

    @Override
    protected EditorBaseUIController createUiController() {
        return buildUiController();
    }

    public EditorMusicTrackState(Context context, EditorControlView controlView,
                                 WeakReference<TimelineViewModel> viewModelRef) {
        // The cast on the following line relies on uiController already being an
        // EditorMusicTrackUIController once super returns.
        super(TAG, context, controlView);
        this.timelineViewModelRef = viewModelRef;
        // Dereferences the weak view-model reference once. A null or cleared reference hands null
        // to the controller.
        TimelineViewModel timelineViewModel = timelineViewModelRef != null ? timelineViewModelRef.get() : null;
        ((EditorMusicTrackUIController) uiController).setTimelineViewModel(timelineViewModel);
        Debugger.logDebug(TAG, "EditorMusicTrackState()");
    }

    /**
     * Builds the controller with this state as both callback arguments and registers it for icon
     * clicks. The engine and the scroll listener are attached later, in onCreate.
     */
    protected EditorMusicTrackUIController buildUiController() {
        EditorMusicTrackUIController uiController = new EditorMusicTrackUIController(context, controlView, this, this);
        uiController.setOnIconClickListener(this);
        return uiController;
    }

    /**
     * Set this before a local import starts. openMusicPicker launches the import activity with
     * this code, and onPickerResult only applies results that carry the same code.
     */
    public void setRequestCode(int code) {
        requestCode = code;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((EditorMusicTrackUIController) uiController).setEngine(editorEngine);
        ((EditorMusicTrackUIController) uiController).setOnScrollListener(this);
        // With no timeline, the state neither looks for audio nor opens a picker.
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        // Looks for any audio track that holds at least one clip. Null tracks and null or empty
        // clip lists are skipped.
        boolean hasAudioClip = false;
        for (int i = 0; i < timeline.getAudioTrackCount(); i++) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack == null) {
                continue;
            }

            List<IAudioClip> audioClips = audioTrack.getClipList();
            if (audioClips == null || audioClips.isEmpty()) {
                continue;
            }

            hasAudioClip = true;
            break;
        }

        // A pending material from the oversea library, if there is one. Only BaseMusicEntity
        // values are applied, and reset is called afterwards so each material is applied once.
        Object mCanApplyMaterial = OverseaMaterialLibraryHelper.getInstance().getPrimaryItem();
        // With no audio yet and the playhead more than one unit before the end, one of two things
        // happens. A pending material is applied at offset 0 and the method returns, or the music
        // picker opens with isDefaultAdd true. Example: duration 10000 and position 9999 give
        // 10000 < 10000, which is false, so nothing opens.
        if (!hasAudioClip && editorEngine.getCurrentPosition() + 1 < editorEngine.getDuration()) {
            if (mCanApplyMaterial instanceof BaseMusicEntity) {
                applyOverseaMaterial((BaseMusicEntity) mCanApplyMaterial);
                OverseaMaterialLibraryHelper.getInstance().reset();
                return;
            } else {
                openMusicPicker(false, "music_lib", true);
            }
        }
        // Reached when audio already exists, or when the playhead is within one unit of the end; a
        // pending material is then still applied. After the picker branch this check is false,
        // because that branch runs only when the material is not a BaseMusicEntity.
        if (mCanApplyMaterial instanceof BaseMusicEntity) {
            applyOverseaMaterial((BaseMusicEntity) mCanApplyMaterial);
            OverseaMaterialLibraryHelper.getInstance().reset();
        }
    }

    @Override
    public void onPause(boolean isInto) {
        super.onPause(isInto);
    }

    @Override
    public void onResume(boolean isInto) {
        super.onResume(isInto);
        // Rebuilds the models and re-selects the controller's current clip. The second argument is
        // false when no clip is selected.
        updateClipModels();
        if (uiController != null) {
            ((EditorMusicTrackUIController) uiController).selectClip(
                    ((EditorMusicTrackUIController) uiController).getCurrentAudioClip(),
                    ((EditorMusicTrackUIController) uiController).getCurrentAudioClip() != null);
        }
        // In single edit mode with a ready preview, the flag is cleared first so this block runs
        // once, then the current template music is applied with tab ids -1003 and import_music.
        // openMusicPicker returns before showing any dialog under the same condition.
        boolean isSingleEditMode = ((EditorActivity) context).isSingleEditMode();
        if (isSingleEditMode && ((EditorActivity) context).isPreviewReady()) {
            ((EditorActivity) context).setPreviewReady(false);
            MusicInTemplateEntity entity = MusicInTemplateManager.getInstance().getCurrentEntity();
            if (entity != null) {
                applyMusicEntity(entity, -1003, "import_music");
            }
        }
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug(TAG, "onShowAnimationEnd()");
    }

    @Override
    public void onVolumeClick(IAudioClip clip) {
        // Volume
        if (clip == null) {
            Debugger.logError(TAG, "onChangeVolume: current audioClip is null");
            return;
        }
        // Opens the volume sub-state for this clip. The sub-state locates the clip by track and
        // clip index, not by object reference.
        int clipIdx = clip.getClipIndex();
        int trackIndex = clip.getTrackIndex();
        EditorMusicTrackVolumeState volumeState = new EditorMusicTrackVolumeState(context, controlView, trackIndex, clipIdx);
        controlView.getEditorStateManager().changeState(volumeState);
        volumeState.setVolumeListener(new EditorMusicTrackVolumeState.OnStopChangeVolumeListener() {
            @Override
            public void onVolumeStopped(int vol) {
            }
        });
    }

    @Override
    public void onRangeChanged(long startTrimTimelinePosition, long endTrimTimelinePosition) {
        super.onRangeChanged(startTrimTimelinePosition, endTrimTimelinePosition);
        // After the base class has handled the new trim range, the selected clip's UI is redrawn
        // to match it.
        EditorMusicTrackUIController uiController = (EditorMusicTrackUIController) getUiController();
        uiController.updateSelectedClip(uiController.getCurrentAudioClip());
    }

    /**
     * Only records an undo step labelled with the fade string. The clip argument is not used.
     */
    @Override
    public void onFadeClick(IAudioClip clip) {
        // Fade
        recordOperation(context.getResources().getString(R.string.undo_fade));
    }

    /**
     * Shows or hides the controller's view when a sub-menu finishes.
     */
    public void onSubMenuDone(boolean isSubMenuHide) {
        ((EditorMusicTrackUIController) getUiController()).setViewHidden(isSubMenuHide);
    }

    /**
     * Passes a trim range to the controller, which updates the fade duration from it.
     */
    public void updateClipRange(long startTrimTimelinePosition, long endTrimTimelinePosition) {
        ((EditorMusicTrackUIController) getUiController()).updateFadeDuration(startTrimTimelinePosition, endTrimTimelinePosition);
    }

    /**
     * Cancels the controller's pending fade.
     */
    public void hideClipMenu() {
        ((EditorMusicTrackUIController) getUiController()).cancelFade();
    }

    /**
     * Commits the controller's pending fade.
     */
    public void showClipMenu() {
        ((EditorMusicTrackUIController) getUiController()).commitFade();
    }

    /**
     * Stops playback before the timeline is read again, then selects the copied clip. A null clip
     * clears the selection.
     */
    @Override
    public void onCopyClick(IAudioClip clip) {
        // Copy
        if (editorEngine != null) {
            editorEngine.stop();
        }
        updateClipModels();
        ((EditorMusicTrackUIController) uiController).selectClip(clip, clip != null);
    }

    @Override
    public void onBeatClick(IAudioClip clip) {
        // Beat
        if (clip == null) {
            Debugger.logError(TAG, "onBeat: current audioClip is null");
            return;
        }
        int clipIdx = clip.getClipIndex();
        int trackIndex = clip.getTrackIndex();
        // Like the volume state, the beat state finds its clip by track index and clip index.
        EditorMusicTrackBeatState beatState = new EditorMusicTrackBeatState(context, controlView, trackIndex, clipIdx);
        controlView.getEditorStateManager().changeState(beatState);
    }

    @Override
    public void onTextReadClick(IAudioClip clip) {
        // Text Read
        EditorTextReadState textReadState = new EditorTextReadState(context, controlView, "enter_type_sound",
            new EditorTextReadState.OnTextReadStateListener() {
            @Override
            public void onTextReadIdChanged(long position) {
                // A position of 0 reported by the text-read state removes the selected audio clip
                // through the controller.
                if (position == 0) {
                    ((EditorMusicTrackUIController) getUiController()).deleteSelectedClip(false);
                }
            }
        });
        controlView.getEditorStateManager().changeState(textReadState);
        // The clip is handed to the text-read state after the state change has been requested.
        textReadState.setAudioClip(clip);
    }

    /**
     * Stops playback and rebuilds the models from the updated timeline. The selection is then
     * cleared, because the deleted clip is gone.
     */
    @Override
    public void onDeleteConfirmed() {
        // Delete
        if (editorEngine != null) {
            editorEngine.stop();
        }
        updateClipModels();
        ((EditorMusicTrackUIController) uiController).selectClip(null, false);
    }

    /**
     * After a cut, the clip passed in stays selected. The second argument is true even when the
     * clip is null.
     */
    @Override
    public void onCutClick(IAudioClip clip) {
        // Cut
        if (editorEngine != null) {
            editorEngine.stop();
        }
        updateClipModels();
        ((EditorMusicTrackUIController) uiController).selectClip(clip, true);
    }

    @Override
    public void onMenuClick(String v) {
        // Music
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return;
        }
        editorEngine.stop();
        openMusicPicker(false, v, false);
    }

    @Override
    public void onPickerResult(int requestCodeForResult, int resultCode, Intent data, List list) {
        // When the library dialog is showing, the first picked item is handed to it. This happens
        // whether or not the request code below matches.
        if (musicLibraryFragment != null && musicLibraryFragment.getShowsDialog() && list != null && !list.isEmpty()) {
            musicLibraryFragment.importPickerItem((PickerUtils.PickerItemInfo) list.get(0));
        }
        // Only results for the local-import code are applied. The first item's path is looked up
        // in the video-audio table, and the entity found, which may be null, is applied after the
        // panel animation with tab ids -1002 and import_local. applyMusicEntity rejects a null
        // entity.
        if (requestCode == requestCodeForResult) {
            if (list != null && !list.isEmpty()) {
                PickerUtils.PickerItemInfo pickerItemInfo = (PickerUtils.PickerItemInfo) list.get(0);
                VideoAudioEntity videoAudioEntity = VideoAudioTableHelper.getInstance()
                        .getEntityByFilePath(pickerItemInfo.path);
                Debugger.logDebug(TAG, "pickMaterialComplete: videoAudioEntity:" + videoAudioEntity);
                runAfterPanelAnimation(true, videoAudioEntity, -1002, "import_local");
            }
        }
    }

    /**
     * Animates the bottom panel to 0 and does all follow-up work in onAnimationEnd. The preview is
     * therefore restored and the engine re-seeked before any entity is applied. When isUsed is
     * false, nothing is inserted and only the add buttons are refreshed.
     */
    private void runAfterPanelAnimation(final boolean isUsed, final BaseMusicEntity musicEntity,
                                        final int secondTabId, final String firstId) {
        ((EditorActivity) context).animateBottomPanel(0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The timeline-editor steps are skipped while the controller has no timeline
                // editor.
                if (((EditorMusicTrackUIController) uiController).getTimelineEditor() != null) {
                    if (!isUsed) {
                        ((EditorMusicTrackUIController) uiController).updateAddButtons();
                    }
                    ((EditorMusicTrackUIController) uiController).getTimelineEditor().setIsSeekingTimeline(true);
                }
                ((EditorActivity) context).restorePreviewSize();
                // Re-seeks to the current position, with flag 0, once the preview size has been
                // restored.
                if (editorEngine != null) {
                    editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                }
                // The picked entity is applied only when the dialog reported it as used and a
                // controller exists.
                if (isUsed && uiController != null) {
                    applyMusicEntity(musicEntity, secondTabId, firstId);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Handles an undo or redo snapshot. Only a TimelineSaveInfo with a non-empty extra is
     * accepted, and the extra is passed to the controller as the operation type.
     */
    @Override
    public void onSaveInfo(SaveInfo saveInfo) {
        if (!(saveInfo instanceof TimelineSaveInfo)) {
            Debugger.logDebug(TAG, "updateUndo, save info error .");
            return;
        }
        Debugger.logDebug(TAG, "updateUndo,saveInfo.getExtra():" + saveInfo.getExtra());
        if (TextUtils.isEmpty(saveInfo.getExtra())) {
            Debugger.logDebug(TAG, "updateUndo,check fail");
            return;
        }
        // This local hides the originalTimeline field. It holds the snapshot's timeline, not the
        // clone taken when the picker opened.
        ITimeline originalTimeline = ((TimelineSaveInfo) saveInfo).getTimeline();
        String operationType = "";
        try {
            operationType = saveInfo.getExtra();
        } catch (Exception e) {
            Debugger.logDebug(TAG, "updateUndo,parseInt exception");
        }
        ((EditorMusicTrackUIController) uiController).updateItemUndo(originalTimeline, operationType);
        updateClipModels();
        // The current clip stays selected only if the snapshot's track at the same index still
        // contains it. A missing clip, track or timeline clears the selection.
        if (((EditorMusicTrackUIController) uiController).getCurrentAudioClip() != null && originalTimeline != null) {
            IAudioTrack audioTrack = originalTimeline.getAudioTrack(
                    ((EditorMusicTrackUIController) uiController).getCurrentAudioClip().getTrackIndex());
            if (audioTrack != null) {
                List<IAudioClip> audioClipList = audioTrack.getClipList();
                if (audioClipList != null &&
                      audioClipList.contains(((EditorMusicTrackUIController) uiController).getCurrentAudioClip())) {
                    ((EditorMusicTrackUIController) uiController).selectClip(
                          ((EditorMusicTrackUIController) uiController).getCurrentAudioClip(), true);
                } else {
                    ((EditorMusicTrackUIController) uiController).selectClip(null, false);
                }
            } else {
                ((EditorMusicTrackUIController) uiController).selectClip(null, false);
            }
        } else {
            ((EditorMusicTrackUIController) uiController).selectClip(null, false);
        }
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean needsReset) {
        super.onTimelineChanged(timeline, needsReset);
        // Models are rebuilt before the controller refreshes its selection, so the refresh sees
        // models built from the new timeline.
        updateClipModels();
        if (uiController != null) {
            ((EditorMusicTrackUIController) uiController).refreshSelection();
        }
    }

    /**
     * Reports the time since music was last applied, but only on play number 1 and only once per
     * application, because musicUseStartTime is then reset to 0. Example: music applied at 1000 ms
     * and first played at 4500 ms reports 3500 with type "2".
     */
    public void reportMusicDuration(int playNum) {
        if (playNum == 1 && musicUseStartTime != 0) {
            long duration = (System.currentTimeMillis() - musicUseStartTime);
            TxReportHelper.getInstance().reportSongPlay(duration, "2");
            musicUseStartTime = 0;
        }
    }

    /**
     * Returns null when the engine, the timeline or the caption list is missing or empty.
     * Otherwise it returns the captions of type 4 or 5, which may be an empty list.
     */
    private List<BaseCaption> getNarratorCaptions() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "getNarratorCaption: engine is null");
            return null;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getNarratorCaption: current timeline is null");
            return null;
        }

        List<BaseCaption> captionList = timeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }

        List<BaseCaption> narratorCaptionList = new ArrayList<>();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                continue;
            }
            narratorCaptionList.add(caption);
        }
        return narratorCaptionList;
    }

    @Override
    public void onSeekPosition(long position) {
        // Keeps the track UI's position in step with engine seeks.
        if (uiController != null) {
            Debugger.logDebug(TAG, "onPlayPositionChange, currentPosition : " + position);
            ((EditorMusicTrackUIController) uiController).syncControlPosition(position);
        }
    }

    @Override
    public void onScrollTo(long toPosition, boolean force) {
        // A forced scroll always seeks. An unforced scroll seeks only while playback is stopped
        // and only to non-negative positions; negative ones are logged. The add buttons are
        // refreshed in every case.
        if (force) {
            controlView.seekTo(toPosition, 0, false);
        } else if (!editorEngine.isPlaying()) {
            if (toPosition >= 0) {
                controlView.seekTo(toPosition, 0, false);
            } else {
                Debugger.logError(TAG, "onScrolling toPosition is :" + toPosition);
            }
        }
        ((EditorMusicTrackUIController) uiController).updateAddButtons();
    }

    /**
     * Inserts a picked entity on the timeline. The entity, path, engine and timeline are checked
     * first, then the clone from openMusicPicker is reloaded and one of two paths runs. Normal
     * editing places the clip at playheadPosition on a free track. Sticker editing replaces
     * existing clips of the same kind from time 0, and for music it turns on cycling and syncs
     * audio to video.
     */
    private void applyMusicEntity(BaseMusicEntity entity, int secondTabId, String firstTab) {
        if (entity == null) {
            Debugger.logError(TAG, "onMusicUse, music is null.");
            return;
        }

        String path = entity.getFilePath();
        int channelCount = entity.getSongId();

        if (TextUtils.isEmpty(path)) {
            Debugger.logError(TAG, "onMusicUse, music path is null.");
            return;
        }

        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "engine is null");
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }

        if (timeline.getAudioTrackCount() == 0) {
            timeline.appendAudioTrack();
        }

        // Playback stops and the entity is recorded as the current music for reporting before the
        // timeline is replaced.
        engine.stop();
        TxReportHelper.getInstance().setCurrentMusic(entity);
        boolean isStickerEditing = false;
        if (context instanceof EditorActivity) {
            isStickerEditing = ((EditorActivity) context).isStickerEditing();
        }
        // Loads the clone captured when the picker opened. timeline is read again afterwards, so
        // the steps below work on the loaded timeline.
        engine.loadTimeline(originalTimeline, true);
        timeline = engine.getTimeline();
        Debugger.logDebug(TAG, "onMusicUse mEditorEngine:" + editorEngine + " timeline:" + timeline);
        if (!isStickerEditing) {
            // The offset is the playhead recorded by openMusicPicker, not the current engine
            // position.
            long offset = playheadPosition;
            int nAudioTracks = timeline.getAudioTrackCount();
            IAVFileInfo fileInfo = engine.getFileInfo(path);
            if (fileInfo == null) {
                Debugger.logError(TAG, "av file info is null");
                return;
            }
            long fileDuration = fileInfo.getDuration();
            timeline.setNeedCycleMusic(false);
            // Room from the offset to the end of the timeline; less than 500000 aborts. Example:
            // duration 10000000 and offset 8000000 leave 2000000, so a 5000000 file is shortened
            // to 2000000 below.
            long spaceDuration = editorEngine.getTimeline().getDuration() - offset;

            if (spaceDuration < 500000L) {
                Debugger.logError(TAG, "onMusicUse: duration is too short to add music");
                return;
            }

            // if file duration is greater than Right part
            long duration = fileDuration > spaceDuration ? spaceDuration : fileDuration;
            // try to find a suitable audio track
            int trackIdx = -1;
            // A track qualifies when it reports no clip at the offset and no clip overlaps offset
            // to offset + duration, with touching ends counting as overlap. A null clip list
            // qualifies at once. Example: offset 1000000 and duration 3000000 against a clip from
            // 3500000 to 5000000 overlap (3500000 <= 4000000 and 5000000 >= 1000000), so that
            // track is rejected.
            for (int i = 0; i < nAudioTracks; ++i) {
                IAudioTrack iAudioTrack = timeline.getAudioTrack(i);
                // A null track aborts the whole insert instead of being skipped.
                if (iAudioTrack == null) {
                    Debugger.logError(TAG, "audioTrack is null");
                    return;
                }

                IAudioClip existClip = iAudioTrack.getClipByTimelinePosition(offset);
                if (existClip != null) {
                    continue;
                }

                List<IAudioClip> clips = iAudioTrack.getClipList();
                trackIdx = i;
                if (clips == null) {
                    break;
                }

                for (int j = 0; j < clips.size(); ++j) {
                    if (clips.get(j).getInPoint() <= offset + duration && clips.get(j).getOutPoint() >= offset) {
                        trackIdx = -1;
                        break;
                    }
                }
                // trackIdx still equal to i means no overlap was found, so the search stops at the
                // first free track.
                if (trackIdx == i) {
                    break;
                }
            }

            IAudioTrack iAudioTrack;
            // When no track is free, a new one is appended unless 20 audio tracks already exist.
            // In that case a toast is shown and nothing is added.
            if (trackIdx == -1) {
                if (timeline.getAudioTrackCount() >= 20) {
                    ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                    return;
                }

                iAudioTrack = timeline.appendAudioTrack();
            } else {
                iAudioTrack = timeline.getAudioTrack(trackIdx);
                if (iAudioTrack == null) {
                    if (timeline.getAudioTrackCount() >= 20) {
                        ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                        return;
                    }
                    iAudioTrack = timeline.appendAudioTrack();
                }
            }

            if (iAudioTrack == null) {
                ScreenUtils.showToast(context, R.string.music_can_not_add);
            } else {
                // NarratorEntity picks become narrator clips; every other entity becomes a music
                // clip.
                boolean isNarrator = entity instanceof NarratorEntity;
                String resourceType = isNarrator ? NARRATOR : MUSIC;
                Debugger.logDebug(TAG, "onMusicUse, no ai enter, resourceType:" + resourceType);
                String systemPath = "";
                if (entity instanceof MusicEntity) {
                    systemPath = ((MusicEntity) entity).getSystemFilePath();
                }
                // The parameters are built from 0 and the shortened duration and placed at offset.
                // The system path goes into the label, and it stays empty for entities that are
                // not MusicEntity.
                AudioClipParams audioParam = new AudioClipParams(0, duration);
                audioParam.setFilePath(path).setFileName(resourceType).setChannelCount(channelCount)
                        .setLabel(systemPath).setOffset(offset);
                IAudioClip audioClip = iAudioTrack.addAudioClip(audioParam);
                Debugger.logDebug(TAG, "onMusicUse audioClip:" + audioClip);
                if (audioClip != null) {
                    if (entity instanceof MusicInTemplateEntity) {
                        audioClip.setAttachment("key_extra_audio_templateid", ((MusicInTemplateEntity) entity).getFeedId());
                    }
                    // The track index is written back to the clip. The volume and beat states
                    // later find the clip through getTrackIndex.
                    audioClip.setTrackIndex(timeline.getTrackIndex(iAudioTrack));
                    // The tail clip, music id and music path are updated only after a clip was
                    // actually added.
                    rebuildTailClip();
                    timeline.setMusicId(entity.getSongId());
                    timeline.setMusicPath(path);
                    // The display name follows the UI locale: simplified Chinese, then traditional
                    // Chinese, otherwise English.
                    if (ResourceUtils.isSimplifiedChinese()) {
                        audioClip.setDisplayName(entity.getZhName());
                    } else if (ResourceUtils.isTraditionalChinese()) {
                        audioClip.setDisplayName(entity.getChName());
                    } else {
                        audioClip.setDisplayName(entity.getEnName());
                    }

                    // The tab attachments record which tabs the pick came from.
                    // applyOverseaMaterial does not set them.
                    audioClip.setAttachment("first_tab_id", firstTab);
                    audioClip.setAttachment("second_tab_id", String.valueOf(secondTabId));
                    // For narration, preview captions are removed first, then the narrator's
                    // stored captions are bound to the new clip.
                    if (isNarrator) {
                        refreshPreviewCaptions();
                        bindNarratorSubtitles(entity, duration, audioClip);
                    }

                    // Starts the timing used by reportMusicDuration, adds the clip to the
                    // controller, rebuilds the models and selects the new clip.
                    musicUseStartTime = System.currentTimeMillis();
                    if (uiController != null) {
                        ((EditorMusicTrackUIController) uiController).addAudioClip(audioClip);
                    }
                    updateClipModels();
                    if (uiController != null) {
                        ((EditorMusicTrackUIController) uiController).selectClip(audioClip, audioClip != null);
                    }
                }
            }
        } else {
            // Sticker editing replaces instead of adding. Clips of the same kind are removed,
            // narrator captions too for narration, and the new clip goes on a freshly appended
            // track.
            boolean isNarrator = entity instanceof NarratorEntity;
            if (isNarrator) {
                removeNarratorTracks(timeline);
                timeline.removeNarratorCaption();
            } else {
                removeMusicTracks(timeline);
            }

            IAudioTrack audioTrack = timeline.appendAudioTrack();

            IAVFileInfo fileInfo = editorEngine.getFileInfo(path);
            if (fileInfo == null) {
                Debugger.logError(TAG, "startToPlay, av file info is null");
                return;
            }
            long fileDuration = fileInfo.getDuration();

            // The file length is capped at the timeline length. Example: a 30000000 file on a
            // 20000000 timeline is used for 20000000.
            if (fileDuration > editorEngine.getTimeline().getDuration()) {
                fileDuration = editorEngine.getTimeline().getDuration();
            }

            IAudioClip audioClip;
            if (!isNarrator) {
                String systemPath = "";
                if (entity instanceof MusicEntity) {
                    systemPath = ((MusicEntity) entity).getSystemFilePath();
                }
                AudioClipParams audioParam = new AudioClipParams(0, fileDuration);
                audioParam.setFilePath(path).setFileName(MUSIC).setChannelCount(channelCount).setLabel(systemPath);
                audioClip = audioTrack.appendAudioClip(audioParam);
                if (audioClip == null) {
                    Debugger.logError(TAG, " music audioClip is null");
                    return;
                }
                audioClip.setTrackIndex(timeline.getTrackIndex(audioTrack));
                if (ResourceUtils.isSimplifiedChinese()) {
                    audioClip.setDisplayName(entity.getZhName());
                } else if (ResourceUtils.isTraditionalChinese()) {
                    audioClip.setDisplayName(entity.getChName());
                } else {
                    audioClip.setDisplayName(entity.getEnName());
                }
            } else {
                AudioClipParams audioParam = new AudioClipParams(0, fileDuration);
                audioParam.setFilePath(path).setFileName(NARRATOR).setChannelCount(channelCount).setLabel("");
                audioClip = audioTrack.appendAudioClip(audioParam);
                if (audioClip == null) {
                    Debugger.logError(TAG, "narrator audioClip is null");
                    return;
                }
                audioClip.setTrackIndex(timeline.getTrackIndex(audioTrack));
                if (ResourceUtils.isSimplifiedChinese()) {
                    audioClip.setDisplayName(entity.getZhName());
                } else if (ResourceUtils.isTraditionalChinese()) {
                    audioClip.setDisplayName(entity.getChName());
                } else {
                    audioClip.setDisplayName(entity.getEnName());
                }
                // Narrator captions are cleared again before the new ones are bound, so only
                // captions for this clip remain.
                timeline.removeNarratorCaption();
                refreshPreviewCaptions();
                bindNarratorSubtitles(entity, fileDuration, audioClip);
            }
            audioClip.setAttachment("first_tab_id", firstTab);
            audioClip.setAttachment("second_tab_id", String.valueOf(secondTabId));
            if (entity instanceof MusicInTemplateEntity) {
                audioClip.setAttachment("key_extra_audio_templateid", ((MusicInTemplateEntity) entity).getFeedId());
            }
            // Only music, not narration, is set to cycle and synced to the video.
            if (!isNarrator) {
                timeline.setNeedCycleMusic(true);
                timeline.syncAudioToVideo();
            }

            musicUseStartTime = System.currentTimeMillis();
            // After the change, the trim range is reset to span the whole timeline.
            editorEngine.setTrimRange(0, timeline.getDuration());
            // An entity with a non-empty cut point triggers a hint toast, shown on the application
            // context.
            if (!TextUtils.isEmpty(entity.getCutPointPosition())) {
                ScreenUtils.showToast(AppUtil.getInstance().getAppGlobal().getApplication(),
                      R.string.music_adjustment_auto_cut_tip);
            }
            // Only this sticker-editing path notifies musicUseListener.
            if (musicUseListener != null) {
                musicUseListener.onMusicUsed(entity, secondTabId, firstTab);
            }
        }

        Debugger.logDebug(TAG, "onMusicUse, fileName: " + path);
    }

    /**
     * Removes narrator captions whose is_preview attachment is Boolean true and keeps all others.
     * It then re-seeks to the current position, even when there were no captions to remove.
     */
    private void refreshPreviewCaptions() {
        List<BaseCaption> captions = getNarratorCaptions();
        if (captions != null && !captions.isEmpty()) {
            for (BaseCaption caption : captions) {
                Object previewFlag = caption.getAttachment("is_preview");
                if (previewFlag != null && previewFlag instanceof Boolean) {
                    boolean isPreview = (boolean) previewFlag;
                    if (isPreview && editorEngine != null) {
                        editorEngine.removeCaption(caption);
                    }
                }
            }
        }
        if (editorEngine != null) {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }
    }

    /**
     * Walks tracks and clips from the end, so removals never shift indices that are still to be
     * visited. Narrator clips are removed, and any track left with no clips is removed too,
     * including tracks that were empty to begin with. Example: tracks [music], [narrator], [] end
     * up as just [music].
     */
    private void removeNarratorTracks(ITimeline timeline) {
        if (timeline == null) {
            return;
        }
        int audioTrackCount = timeline.getAudioTrackCount();

        for (int i = audioTrackCount - 1; i >= 0; i--) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);

            if (audioTrack == null) {
                continue;
            }

            int audioClipCount = audioTrack.getClipCount();

            for (int j = audioClipCount - 1; j >= 0; j--) {
                IAudioClip audioClip = (IAudioClip) audioTrack.getClip(j);
                if (audioClip == null) {
                    continue;
                }
                if (TextUtils.equals(NARRATOR, audioClip.getResourceType())) {
                    audioTrack.removeClip(j, true);
                }
            }

            if (audioTrack.getClipCount() == 0) {
                timeline.removeAudioTrack(i);
            }
        }
    }

    /**
     * Uses the same backward walk as removeNarratorTracks but removes music clips. Narrator clips,
     * and the tracks that still hold clips, stay.
     */
    private void removeMusicTracks(ITimeline timeline) {
        if (timeline == null) {
            return;
        }
        int audioTrackCount = timeline.getAudioTrackCount();

        for (int i = audioTrackCount - 1; i >= 0; i--) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);

            if (audioTrack == null) {
                continue;
            }

            int audioClipCount = audioTrack.getClipCount();

            for (int j = audioClipCount - 1; j >= 0; j--) {
                IAudioClip audioClip = (IAudioClip) audioTrack.getClip(j);
                if (audioClip == null) {
                    continue;
                }
                if (TextUtils.equals(MUSIC, audioClip.getResourceType())) {
                    audioTrack.removeClip(j, true);
                }
            }

            if (audioTrack.getClipCount() == 0) {
                timeline.removeAudioTrack(i);
            }
        }
    }

    /**
     * Acts only for a NarratorEntity, looking up the stored narrator by song id. Without a stored
     * narrator, no captions are added: the clip is only timed and added to the controller.
     * Otherwise CaptionUtils creates captions for the clip and duration, and the control view is
     * notified of them under "subtitle".
     */
    private void bindNarratorSubtitles(BaseMusicEntity entity, long duration, IAudioClip audioClip) {
        if (entity instanceof NarratorEntity) {
            NarratorEntity narratorEntity = NarratorTableHelper.getInstance().getEntity(entity.getSongId());
            if (narratorEntity == null) {
                musicUseStartTime = System.currentTimeMillis();
                if (uiController != null) {
                    ((EditorMusicTrackUIController) uiController).addAudioClip(audioClip);
                }
                return;
            }
            List<NarratorCaptionEntity> captionEntities = narratorEntity.getCaptionList();
            List<BaseCaption> addList = CaptionUtils.addNarratorCaptions(editorEngine, captionEntities,
                    audioClip, duration, false, true);
            controlView.notifyCaptionsChanged(addList, "subtitle");
        }
    }

    /**
     * Prepares and shows a source for new audio. isStory sets the offset to 0 and passes the
     * timeline's used music paths to the dialog; otherwise the offset is the engine position and
     * the list is empty. import_local starts the material activity for a result, sound_effect
     * shows the narrator/effect dialog, and any other key shows the music library.
     */
    public void openMusicPicker(boolean isStory, String whichPage, boolean isDefaultAdd) {
        boolean useFromLocal = "import_local".equals(whichPage);
        ITimeline timeline = editorEngine.getTimeline();
        // Without a timeline, the dismiss listener is still called before returning.
        if (timeline == null) {
            Debugger.logError(TAG, "getAudioTrack: current timeline is null");
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }

        ArrayList<String> usedPaths;
        if (isStory) {
            playheadPosition = 0;
            usedPaths = timeline.getMusicPathList();
        } else {
            usedPaths = new ArrayList<>();
            playheadPosition = editorEngine.getCurrentPosition();
        }

        // The clone is taken before any dialog opens. applyMusicEntity loads it back, so any
        // change to the engine's timeline made while the dialog is open is replaced by it.
        originalTimeline = timeline.clone();
        Debugger.logDebug(TAG, "gotoMoreMusic curTimeline:" + timeline + " mOriginalTimeline(cloned):"
                + originalTimeline);

        // isAiCreate is the state context's sticker-editing flag. It turns on tracking in the
        // library dialog and in-editor mode in the effect dialog, and it changes the statistics
        // report.
        boolean isAiCreate = false;
        boolean isAutoPlay = false;
        EditorStateContext editorStateContext = getStateContext();
        if (editorStateContext != null) {
            isAiCreate = editorStateContext.isStickerEditing();
            isAutoPlay = editorStateContext.isPreviewPlaying();
        }

        if (!useFromLocal) {
            if (!EFFECT.equals(whichPage)) {
                musicLibraryFragment = MusicLibraryFragment.newInstance(usedPaths, isStory, whichPage, isDefaultAdd);
                musicLibraryFragment.setEditorEngine(editorEngine);
                musicLibraryFragment.setTrackEnabled(isAiCreate);
                // A library result goes through runAfterPanelAnimation and then calls the dismiss
                // listener. The effect dialog's callback below does not call it.
                musicLibraryFragment.setDialogListener(new MusicLibraryFragment.DialogListener() {
                    @Override
                    public void onDialogResult(boolean isUsed, boolean isMusicUsed, BaseMusicEntity musicEntity,
                          int secondTabId, String firstTab) {
                        Debugger.logDebug(TAG, "gotoMoreMusic onDismiss");
                        if (context instanceof EditorActivity) {
                            runAfterPanelAnimation(isUsed, musicEntity, secondTabId, firstTab);
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                });
            } else {
                narratorMusicFragment = NarratorMusicOutFragment.newInstance(usedPaths, isStory, whichPage, isDefaultAdd);
                narratorMusicFragment.setEditorEngine(editorEngine);
                narratorMusicFragment.setInEditor(isAiCreate);
                narratorMusicFragment.setDialogListener(new NarratorMusicOutFragment.DialogListener() {
                    @Override
                    public void onMusicDialogClosed(boolean isUsed, boolean isMusicUsed, BaseMusicEntity musicEntity, int secondTabId, String firstTab) {
                        if (context instanceof EditorActivity) {
                            runAfterPanelAnimation(isUsed, musicEntity, secondTabId, firstTab);
                        }
                    }
                });
            }
        }

        boolean isSingleEditMode = false;
        if (context instanceof EditorActivity) {
            isSingleEditMode = ((EditorActivity) context).isSingleEditMode();
        }

        // Returns before showing anything, setting the template flag or reporting. A dialog built
        // above is left unshown.
        if (isSingleEditMode && ((EditorActivity) context).isPreviewReady()) {
            return;
        }

        if (useFromLocal) {
            if (!(context instanceof Activity)) {
                return;
            }
            // Builds the route to the material activity with import flags, resolves its
            // destination class through LogisticsCenter.completion, and starts it with requestCode
            // for a result.
            Postcard postcard = ARouter.getInstance()
                    .build("/material/activity")
                    .withBoolean("Import Clip", true)
                    .withBoolean("from_edit_music_pick_up", true)
                    .withBoolean("import_add_is_from_advance", isAutoPlay);
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(context, postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (EFFECT.equals(whichPage)) {
            narratorMusicFragment.show(((FragmentActivity) context).getSupportFragmentManager(), EFFECT);
        } else {
            musicLibraryFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "Library");
        }
        ((EditorActivity) context).setTemplateApplied(isDefaultAdd);
        // Stores isDefaultAdd as the template-applied flag, then reports that the music library
        // was entered.
        reportMusicEnter(context, isStory, whichPage, isAiCreate, isDefaultAdd);
    }

    /**
     * Sends enter_music_library only when the context is an EditorActivity. The page key maps,
     * ignoring case, to sound_effect, import or library. is_auto is sent only when not
     * AI-creating.
     */
    private void reportMusicEnter(Context context, boolean isStory, String where, boolean isAiCreate, boolean isAuto) {
        if (context instanceof EditorActivity) {
            MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
            StatisticsEvent event = musicStatistics.createEvent("enter_music_library");
            event.putParam("is_aicreate", String.valueOf(isAiCreate));
            event.putParam("is_story", String.valueOf(isStory));
            String type;
            if (EFFECT.equalsIgnoreCase(where)) {
                type = "sound_effect";
            } else if ("import_local".equalsIgnoreCase(where)) {
                type = "import";
            } else {
                type = "library";
            }
            event.putParam("music_library_id", type);
            if (!isAiCreate) {
                event.putParam("is_auto", String.valueOf(isAuto));
            }
            musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * Does nothing without an engine or a controller. Otherwise it hands a freshly built model
     * array for the current timeline to the controller.
     */
    public void updateClipModels() {
        if (editorEngine == null) {
            return;
        }

        if (uiController == null) {
            return;
        }

        ((EditorMusicTrackUIController) uiController).updateVideoClips(
                buildClipModelArray(editorEngine.getTimeline()));
    }

    /**
     * Key 0 holds the models for video track 0 in clip order, and key i + 1 holds audio track i. A
     * missing timeline or video track gives an empty array, and audio keys exist only when the
     * timeline has audio tracks.
     */
    private SparseArray<ArrayList<ClipModel>> buildClipModelArray(ITimeline timeline) {
        Debugger.logDebug(TAG, "getClipArrayFromTimeline mEditorEngine:" + editorEngine + " timeline:" + timeline);
        SparseArray<ArrayList<ClipModel>> ret = new SparseArray<>();
        if (timeline == null) {
            Debugger.logError(TAG, "getClipArrayFromTimeline: timeline is null");
            return ret;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return ret;
        }

        List<IVideoClip> videoClipList = videoTrack.getClipList();
        ArrayList<ClipModel> arrayList = new ArrayList<>();
        for (int i = 0; i < videoClipList.size(); i++) {
            // Each video clip's model is taken from the cache, created if absent, and re-bound to
            // the current clip object.
            IClip clip = videoClipList.get(i);
            ClipModel clipModel = clipModelCache.get(clip);
            if (clipModel == null) {
                clipModel = new ClipModel(clip);
                clipModelCache.put(clip, clipModel);
            }
            clipModel.setClip(clip);

            // transition flags: 1 before the clip, 2 after it, null when none
            Integer tag = null;
            // Example: transitions on both sides give 1 | 2 = 3, and a transition only after the
            // clip gives 2. For the first clip the lookup index is -1.
            if (videoTrack.getTransition(i - 1) != null) {
                tag = 1;
            }
            if (videoTrack.getTransition(i) != null) {
                tag = (tag == null ? 2 : tag | 2);
            }
            clipModel.setTag(tag);

            // Clips of type 0 get a layer index: clip type 1 gives 9, video type 1 gives 2 with
            // the trims below, and anything else gives 1.
            if (clip.getType() == 0) {
                IVideoClip videoClip = (IVideoClip) clip;
                if (videoClip.getClipType() == 1) {
                    clipModel.setLayerIndex(9);
                } else if (videoClip.getVideoType() == 1) {
                    clipModel.setLayerIndex(2);
                    // The file duration is duration times speed. Example: duration 2000000 at
                    // speed 0.5 gives 1000000, trim in 360000000 and trim out 361000000, so trim
                    // out minus trim in equals the file duration.
                    clipModel.setFileDuration((long) (clip.getDuration() * clip.getSpeed()));
                    /**
                     * set slow motion clip in point and out point as its real file operation
                     */
                    clipModel.setTrimIn(3600L * 100 * 1000);
                    clipModel.setTrimOut((long) (clip.getDuration() * clip.getSpeed() + 3.6E08));
                } else {
                    clipModel.setLayerIndex(1);
                }
            }

            ArrayList<ClipModel.TagType> tags = new ArrayList<>();
            // Effect type 3 becomes tag kind 2 and effect type 2 becomes tag kind 1, named in
            // Chinese or English by the system locale. Other effect types and null entries add no
            // tag.
            List<BaseVideoClipEffect> effectList = ((IVideoClip) clip).getEffectList();
            for (BaseVideoClipEffect effect : effectList) {
                if (effect == null) {
                    continue;
                }
                if (effect.getEffectType() == 3) {
                    String name = SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName();
                    tags.add(new ClipModel.TagType(2, name));
                }
                if (effect.getEffectType() == 2) {
                    String name = SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName();
                    tags.add(new ClipModel.TagType(1, name));
                }
            }
            clipModel.setTags(tags);
            // Video models use clip type 0, and their position in the list as their track index.
            clipModel.setClipType(0);
            clipModel.setTrackIndex(i);
            arrayList.add(clipModel);
        }
        ret.put(0, arrayList);
        int audioTrackCount = timeline.getAudioTrackCount();
        Debugger.logDebug(TAG, "getClipArrayFromTimeline audioTrackCount:" + audioTrackCount);
        if (audioTrackCount == 0) {
            return ret;
        }

        // Every audio track gets its own key, even when it is null or has no usable clips, so the
        // keys stay contiguous.
        for (int i = 0; i < audioTrackCount; i++) {
            IAudioTrack track = timeline.getAudioTrack(i);
            ArrayList<ClipModel> audioClipArrayList = new ArrayList<>();
            if (track != null) {
                List<IAudioClip> audioClipList = track.getClipList();
                for (int j = 0; j < audioClipList.size(); j++) {
                    IAudioClip audioClip = audioClipList.get(j);
                    if (audioClip == null) {
                        continue;
                    }
                    Debugger.logDebug(TAG, "path :" + audioClip.getFilePath());
                    // Clips spanning less than 100000 timeline units are left out of the UI.
                    if (audioClip.getOutPoint() - audioClip.getInPoint() < 100000L) {
                        continue;
                    }

                    ClipModel clipModel = clipModelCache.get(audioClip);
                    if (clipModel == null) {
                        clipModel = new ClipModel(audioClip);
                        clipModelCache.put(audioClip, clipModel);
                    }
                    clipModel.setClip(audioClip);
                    int layerIndex;
                    // A clip without a category_id attachment gets layer 3; a clip with one gets
                    // layer 8.
                    if (audioClip.getAttachment("category_id") == null) {
                        layerIndex = 3;
                    } else {
                        layerIndex = 8;
                    }
                    clipModel.setLayerIndex(layerIndex);
                    clipModel.setTitle(audioClip.getDisplayName());
                    // Audio models use clip type i + 1, matching their key, and the clip's own
                    // index as their track index.
                    clipModel.setClipType(i + 1);
                    clipModel.setTrackIndex(audioClip.getClipIndex());
                    audioClipArrayList.add(clipModel);
                }
            }
            ret.put(i + 1, audioClipArrayList);
        }
        return ret;
    }

    @Override
    public boolean isPanelVisible() {
        // Always reports the panel as visible.
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        return true;
    }

    /**
     * Optional callbacks. Either may be null, and each use checks for null first.
     */
    private OnMusicUseListener musicUseListener;
    private OnDismissListener dismissListener;

    public void setMusicUseListener(OnMusicUseListener listener) {
        musicUseListener = listener;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }


    public void onRelease() {

    }

    /**
     * Places the entity the same way as the normal path of applyMusicEntity, but always at offset
     * 0. It does not reload originalTimeline and has no sticker-editing branch. It also sets no
     * tab attachments, binds no narrator captions and starts no play timing.
     */
    private void applyOverseaMaterial(BaseMusicEntity entity) {
        if (entity == null) {
            Debugger.logError(TAG, "applyOverseaMaterialMusic, music is null.");
            return;
        }

        String path = entity.getFilePath();
        int channelCount = entity.getSongId();

        if (TextUtils.isEmpty(path)) {
            Debugger.logError(TAG, "applyOverseaMaterialMusic, music path is null.");
            return;
        }

        EditorEngine engine = this.editorEngine;
        if (engine == null) {
            Debugger.logError(TAG, "applyOverseaMaterialMusic is null");
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "applyOverseaMaterialMusic is null");
            return;
        }

        if (timeline.getAudioTrackCount() == 0) {
            timeline.appendAudioTrack();
        }

        engine.stop();
        TxReportHelper.getInstance().setCurrentMusic(entity);
        timeline = engine.getTimeline();
        Debugger.logDebug(TAG, "applyOverseaMaterialMusic mEditorEngine:" + editorEngine + " timeline:" + timeline);
        long offset = 0;
        int nAudioTracks = timeline.getAudioTrackCount();
        IAVFileInfo fileInfo = engine.getFileInfo(path);
        if (fileInfo == null) {
            Debugger.logError(TAG, "applyOverseaMaterialMusicav file info is null");
            return;
        }
        long fileDuration = fileInfo.getDuration();
        timeline.setNeedCycleMusic(false);
        // Example: a 10000000 timeline with a 4000000 file gives a 4000000 clip. A timeline
        // shorter than 500000 aborts.
        long spaceDuration = editorEngine.getTimeline().getDuration() - offset;

        if (spaceDuration < 500000L) {
            Debugger.logError(TAG, "applyOverseaMaterialMusic: duration is too short to add music");
            return;
        }

        // if file duration is greater than Right part
        long duration = fileDuration > spaceDuration ? spaceDuration : fileDuration;
        // try to find a suitable audio track
        int trackIdx = -1;
        // The same free-track search as in applyMusicEntity, run with offset 0.
        for (int i = 0; i < nAudioTracks; ++i) {
            IAudioTrack iAudioTrack = timeline.getAudioTrack(i);
            if (iAudioTrack == null) {
                Debugger.logError(TAG, "audioTrack is null");
                return;
            }

            IAudioClip existClip = iAudioTrack.getClipByTimelinePosition(offset);
            if (existClip != null) {
                continue;
            }

            List<IAudioClip> clips = iAudioTrack.getClipList();
            trackIdx = i;
            if (clips == null) {
                break;
            }

            for (int j = 0; j < clips.size(); ++j) {
                if (clips.get(j).getInPoint() <= offset + duration && clips.get(j).getOutPoint() >= offset) {
                    trackIdx = -1;
                    break;
                }
            }
            if (trackIdx == i) {
                break;
            }
        }

        IAudioTrack iAudioTrack;
        // The same 20-track limit applies before a new track is appended.
        if (trackIdx == -1) {
            if (timeline.getAudioTrackCount() >= 20) {
                ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                return;
            }

            iAudioTrack = timeline.appendAudioTrack();
        } else {
            iAudioTrack = timeline.getAudioTrack(trackIdx);
            if (iAudioTrack == null) {
                if (timeline.getAudioTrackCount() >= 20) {
                    ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                    return;
                }
                iAudioTrack = timeline.appendAudioTrack();
            }
        }

        if (iAudioTrack == null) {
            ScreenUtils.showToast(context, R.string.music_can_not_add);
        } else {
            // Narrator entities are still typed as narrator here, but no captions are bound to
            // them.
            String resourceType = entity instanceof NarratorEntity ? NARRATOR : MUSIC;
            Debugger.logDebug(TAG, "applyOverseaMaterialMusic, no ai enter, resourceType:" + resourceType);
            String systemPath = "";
            if (entity instanceof MusicEntity) {
                systemPath = ((MusicEntity) entity).getSystemFilePath();
            }
            AudioClipParams audioParam = new AudioClipParams(0, duration);
            audioParam.setFilePath(path).setFileName(resourceType).setChannelCount(channelCount)
                    .setLabel(systemPath).setOffset(offset);
            IAudioClip audioClip = iAudioTrack.addAudioClip(audioParam);
            Debugger.logDebug(TAG, "applyOverseaMaterialMusic audioClip:" + audioClip);
            if (audioClip != null) {
                if (entity instanceof MusicInTemplateEntity) {
                    audioClip.setAttachment("key_extra_audio_templateid", ((MusicInTemplateEntity) entity).getFeedId());
                }
                audioClip.setTrackIndex(timeline.getTrackIndex(iAudioTrack));
                rebuildTailClip();
                timeline.setMusicId(entity.getSongId());
                timeline.setMusicPath(path);
                if (ResourceUtils.isSimplifiedChinese()) {
                    audioClip.setDisplayName(entity.getZhName());
                } else if (ResourceUtils.isTraditionalChinese()) {
                    audioClip.setDisplayName(entity.getChName());
                } else {
                    audioClip.setDisplayName(entity.getEnName());
                }
                // Adds the clip to the controller, rebuilds the models and selects the clip, as
                // applyMusicEntity does.
                if (uiController != null) {
                    ((EditorMusicTrackUIController) uiController).addAudioClip(audioClip);
                }
                updateClipModels();
                if (uiController != null) {
                    ((EditorMusicTrackUIController) uiController).selectClip(audioClip, audioClip != null);
                }
            }
        }

        Debugger.logDebug(TAG, "applyOverseaMaterialMusic, fileName: " + path);
    }

    /**
     * Called only from the sticker-editing path of applyMusicEntity, with the entity and the tab
     * ids it was picked from.
     */
    public interface OnMusicUseListener {
        void onMusicUsed(BaseMusicEntity entity, int secondTabId, String firstTab);
    }

    /**
     * Called when openMusicPicker finds no timeline, and when a library dialog reports its result.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
