/*
 * Runs the main-track clip-editing state. EditorMontageUIController is created here and reports
 * button clicks, speed changes and scrolling back to this state. The state edits the selected clip
 * through the engine, records each change with recordOperation for undo, and hands the larger
 * editors over to other states through the state manager. The timeline view model is held weakly
 * and shared with other states, so onResume rebinds the panel and every timeline change rebuilds
 * its track 0 clip models. Most edits stop playback, reload the timeline and notify listeners
 * before they are recorded.
 */
package com.coloros.videoeditor.editor.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.cutting.CuttingTailorUtil;
import com.coloros.videoeditor.editor.cutting.FrameCuttingActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMontageUIController;
import com.coloros.videoeditor.editor.utils.BaseEditorUtil;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.MattingEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clip-editing ("montage") sub-state of the preview: trims the clips of the main track,
 * splits, deletes, rotates, speeds up or slows down the clip at the playhead or opens its volume,
 * sort, background, filter, effect, animation, voice enhancement, mask, AI portrait, 3D cartoon or
 * trim/crop screen, adds the
 * tail clip, moves to picture-in-picture, and keeps its timeline panel in step with the playhead.
 */
public class EditorMontageState extends EditorBaseState implements
        EditorMontageUIController.OnButtonClickListener, EditorMontageUIController.OnSpeedChangeListener {
    private static final String TAG = "EditorMontageState";

    /**
     * Held weakly; refreshClips skips its work when get() returns null, while the other uses pass
     * that null on.
     */
    private final WeakReference<TimelineViewModel> timelineModel;

    /**
     * Told while the montage timeline scrolls.
     */
    public interface OnScrollListener {
        void onScrolling(long position, boolean isUser);
    }

    public EditorMontageState(Context context, EditorControlView controlView,
                              WeakReference<TimelineViewModel> timelineModel) {
        super(TAG, context, controlView);
        this.timelineModel = timelineModel;
        TimelineViewModel viewModel = (timelineModel == null) ? null : timelineModel.get();
        if (uiController instanceof EditorMontageUIController) {
            ((EditorMontageUIController) uiController).setTimelineViewModel(viewModel);
        }
    }

    @Override
    protected EditorBaseUIController createUiController() {
        EditorMontageUIController controller = new EditorMontageUIController(context, controlView, this, null);
        controller.setButtonClickListener(this);
        controller.setSpeedChangeListener(this);
        // Seeks only when the engine exists, is not playing and the position is at least 0;
        // scrolls during playback leave the playhead alone.
        controller.setScrollListener(new OnScrollListener() {
            @Override
            public void onScrolling(long position, boolean isUser) {
                if (editorEngine != null && !editorEngine.isPlaying() && position >= 0) {
                    seekTo(position);
                }
            }
        });
        return controller;
    }

    @Override
    public void onResume(boolean isActivityResume) {
        super.onResume(isActivityResume);
        // The timeline view is shared by the states; the montage panel takes its listeners and
        // main-track clips back.
        ((EditorMontageUIController) uiController).bindTimeline();
        // The clips are rebuilt after binding so the panel shows the current main-track clips at
        // once, rather than a list left behind by another state.
        refreshClips();
    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean isRatioChanged) {
        super.onTimelineChanged(timeline, isRatioChanged);
        // Every timeline change rebuilds the clip models so that the panel matches the engine.
        refreshClips();
    }

    /**
     * Shows the main-track clips on the timeline view: video clips (clip type 0) of track 0, with
     * layer 9 for the tail clip, 2 for slow motion and 1 for the others, as the controller reads them.
     */
    private void refreshClips() {
        // Nothing is shown when the model has been collected or the clip list is null; an empty
        // list still produces an empty track.
        TimelineViewModel viewModel = (timelineModel == null) ? null : timelineModel.get();
        List<IVideoClip> clips = getVideoClips();
        if (viewModel == null || clips == null) {
            return;
        }
        ArrayList<ClipModel> models = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            IVideoClip clip = clips.get(i);
            ClipModel model = new ClipModel(clip);
            // The clip-type test comes first, so a tail clip that is also of video type 1 still
            // gets layer 9.
            model.setLayerIndex(clip.getClipType() == 1 ? 9 : (clip.getVideoType() == 1 ? 2 : 1));
            model.setTrackIndex(0);
            model.setClipIndex(i);
            models.add(model);
        }
        SparseArray<ArrayList<ClipModel>> tracks = new SparseArray<>();
        tracks.put(0, models);
        // The engine's timeline and playhead are passed along with the models; this line expects
        // editorEngine to be set.
        viewModel.setClipData(tracks, editorEngine.getTimeline(), editorEngine.getCurrentPosition());
    }

    /**
     * Engine seeks are passed to the panel so that its scroll follows the playhead.
     */
    @Override
    public void onSeekPosition(long position) {
        ((EditorMontageUIController) uiController).seekTo(position);
    }

    /**
     * The clip-edit buttons of the panel act on the clip selected at the playhead.
     */
    @Override
    public void onButtonClick(View view) {
        EditorMontageUIController controller = (EditorMontageUIController) uiController;
        // The clip comes from removeBottomViews; when it or the engine is missing, no branch runs,
        // but the icon is still reloaded at the end.
        IVideoClip clip = controller.removeBottomViews();
        int id = view.getId();
        if (clip == null || editorEngine == null) {
            Debugger.logError(TAG, "onButtonClick, no clip selected");
        } else if (id == R.id.montage_cutting || id == R.id.montage_cutting_layout) {
            // Only a successful split is recorded; a refused or failed cut shows a toast or logs,
            // and the undo stack is left alone.
            if (cutClip(clip)) {
                recordOperation(context.getString(R.string.editor_text_cutting_adjust_name));
            }
        } else if (id == R.id.montage_delete || id == R.id.montage_delete_layout) {
            BaseEditorUtil.getInstance().deleteClip(viewModel, editorEngine, clip);
            // The deleted clip may still be the selected one, so the selection is cleared; the
            // playhead stays where it was and is sought again so the preview shows what now sits
            // there.
            controller.clearSelectedClip();
            recordOperation(context.getString(R.string.editor_text_clip_delete_undo));
            seekTo(editorEngine.getCurrentPosition());
        } else if (id == R.id.montage_speed || id == R.id.montage_speed_layout) {
            // The speed bar is set to this clip's speed before edit mode opens; the chosen speed
            // arrives later through onSpeedChanged.
            controller.updateSpeedSeekBar(clip);
            controller.setEditorMode(true);
        } else if (id == R.id.editor_trim_done || id == R.id.editor_trim_cancel) {
            // Done and cancel both only close edit mode here.
            controller.setEditorMode(false);
        } else if (id == R.id.montage_volume || id == R.id.montage_volume_layout) {
            // The volume state gets the clip's track and the panel's selected index, not the clip
            // itself.
            controlView.getEditorStateManager().changeState(new EditorVideoClipVolumeState(context, controlView,
                    clip.getTrackIndex(), controller.getSelectedClipIndex()));
        } else if (id == R.id.montage_rotation || id == R.id.montage_rotation_layout) {
            // Extra rotations count quarter turns: 0 to 3.
            clip.setExtraVideoRotation((clip.getExtraVideoRotation() + 1) % 4);
            recordOperation(context.getString(R.string.editor_text_rotate_adjust_name));
            // Seeking to the same position after recording refreshes the preview; for example, a
            // clip at 3 quarter turns wraps back to 0 on this click.
            seekTo(editorEngine.getCurrentPosition());
        } else if (id == R.id.montage_sort || id == R.id.montage_sort_layout) {
            controlView.getEditorStateManager().changeState(new EditorSortState(context, controlView));
        } else if (id == R.id.montage_background || id == R.id.montage_background_layout) {
            controlView.getEditorStateManager().changeState(new EditBackgroundState(context, controlView));
        } else if (id == R.id.montage_filter) {
            EditorPipFilterState filterState = new EditorPipFilterState(context, controlView);
            filterState.setVideoClip(clip);
            controlView.getEditorStateManager().changeState(filterState);
        } else if (id == R.id.montage_effect) {
            // The id of the first effect of type 2 on the clip is passed on as the current effect;
            // 0 is passed when no such effect is found.
            int effectId = 0;
            for (BaseVideoClipEffect effect : clip.getEffectList()) {
                if (effect.getEffectType() == 2) {
                    effectId = effect.getEffectId();
                    break;
                }
            }
            controlView.getEditorStateManager().changeState(new EditorFxLibraryState(context, controlView,
                    clip.getTrackIndex(), controller.getSelectedClipIndex(), effectId,
                    new EditorFxLibraryState.OnVideoFxChangeListener() {
                        @Override
                        public void onFxChanged(BaseVideoFx videoFx, boolean addBlank) {
                            // Only real effects are recorded for undo; picking the blank entry is
                            // not.
                            if (!addBlank) {
                                recordOperation(context.getResources().getString(R.string.editor_fx_add_undo));
                            }
                        }

                        @Override
                        public boolean onSeek(long position) {
                            return true;
                        }
                    }));
        } else if (id == R.id.montage_cartoon_layout || id == R.id.montage_cartoon) {
            // Each of these buttons only forwards a different code through showPanel to
            // animateTimeline.
            showPanel(1);
        } else if (id == R.id.montage_voice_enhancement_layout) {
            showPanel(4);
        } else if (id == R.id.montage_mask_layout) {
            showPanel(2);
        } else if (id == R.id.montage_ai_layout || id == R.id.montage_ai_icon) {
            // Until matting is ready, the button only shows a toast and returns, so
            // loadIconDrawable below is skipped for this click.
            if (!MattingEffectHelper.getInstance().isMatting()) {
                ScreenUtils.showToast(context, context.getResources().getString(R.string.editor_matting_loading));
                return;
            }
            // The timeline animation starts before the AI portrait state takes over.
            showPanel(3);
            TimelineViewModel viewModel = (timelineModel == null) ? null : timelineModel.get();
            controlView.getEditorStateManager().changeState(new EditorAIPortraitState(context, controlView, viewModel, true));
        } else if (id == R.id.montage_3d_cartoon || id == R.id.montage_3d_cartoon_layout) {
            Editor3DCartoonState cartoonState = new Editor3DCartoonState(context, controlView);
            cartoonState.setSelectedClip(clip);
            controlView.getEditorStateManager().changeState(cartoonState);
        } else if (id == R.id.montage_tailor_layout) {
            // As the picture-in-picture panel does: the clip goes through IntentDataHolder and the
            // result comes back in onActivityResult under request code 801.
            IntentDataHolder.getInstance().putExtra("data_extra_videoclip", clip);
            Intent intent = new Intent(context, FrameCuttingActivity.class);
            if (context instanceof EditorActivity) {
                // Only an EditorActivity context supplies the request id; otherwise this extra is
                // left out.
                intent.putExtra("editor_video_id", ((EditorActivity) context).getAiRequestId());
            }
            // The extra is the playhead offset into the clip; for example, a playhead at 5000000
            // in a clip starting at 3000000 gives 2000000.
            intent.putExtra("timeline_extra_position", editorEngine.getCurrentPosition() - clip.getInPoint());
            ((Activity) context).startActivityForResult(intent, 801);
            ((Activity) context).overridePendingTransition(R.anim.activity_bottom_in_anim, R.anim.activity_stay);
        }
        // Every branch reaches this line except the AI branch when it returns early.
        controller.loadIconDrawable(id);
    }

    /**
     * Opens the mask panel (2) or the track view (3) for the selected clip, as the
     * picture-in-picture panel opens them.
     */
    private void showPanel(int from) {
        // Without a state context nothing happens; otherwise playback is stopped before the
        // timeline animation starts.
        if (getStateContext() != null) {
            if (editorEngine.isPlaying()) {
                editorEngine.stop();
            }
            getStateContext().animateTimeline(false, (timelineModel == null) ? null : timelineModel.get(),
                    Collections.singletonList(uiController.createSubMenuAlphaAnimator(true)),
                    Collections.singletonList(uiController.createSubMenuAlphaAnimator(false)), from);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied to whichever clip is selected now, so the selection must not
        // change while the crop screen is open; only an OK result for request 801 is applied and
        // recorded.
        IVideoClip clip = ((EditorMontageUIController) uiController).removeBottomViews();
        if (resultCode == Activity.RESULT_OK && requestCode == 801 && clip != null) {
            CuttingTailorUtil.applyCuttingTailor(clip, editorEngine);
            recordOperation(context.getString(R.string.editor_video_tailor_undo));
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        IVideoClip clip = ((EditorMontageUIController) uiController).removeBottomViews();
        // The change is ignored without a selected clip, an engine or a timeline, so no undo entry
        // is made.
        if (clip == null || editorEngine == null || editorEngine.getTimeline() == null) {
            return;
        }
        clip.setSpeed(speed, true);
        // A speed change alters the clip's length on the timeline, so the engine reloads the
        // timeline before listeners are notified and the change is recorded.
        editorEngine.loadTimeline(editorEngine.getTimeline(), false);
        editorEngine.notifyTimelineChanged(false);
        recordOperation(context.getString(R.string.editor_text_speed_adjust_name));
    }

    /**
     * Splits the main-track clip at the playhead, as the picture-in-picture panel splits its clips:
     * at least 100000 in from either edge, the right half keeping the volume and key frames past
     * the cut.
     */
    private boolean cutClip(IVideoClip clip) {
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        long position = editorEngine.getCurrentPosition();
        // Clips shorter than 200000 are refused outright: with 100000 kept clear at each end,
        // there is no room left for a cut.
        if (clip.getDuration() < 200000) {
            ScreenUtils.showToast(context, R.string.editor_montage_split_min_duration_text);
            return false;
        }
        // The cut must lie at least 100000 past the in point and more than 100000 before the out
        // point; for example, a clip from 1000000 to 1500000 accepts cuts from 1100000 up to
        // 1399999.
        if (clip.getInPoint() + 100000 > position || position + 100000 >= clip.getOutPoint()) {
            ScreenUtils.showToast(context, R.string.editor_montage_split_error_text);
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        IVideoTrack track = timeline.getVideoTrack(clip.getTrackIndex());
        int index = track.getClipIndex(clip);
        // Key frames are copied before splitting so the full set is still at hand to share between
        // the two halves afterwards.
        List<BaseKeyFrameInfo> keyFrames = new ArrayList<>(clip.getKeyFrameList());
        // A clip not found on its track (index -1) or a refused split is logged, and false is
        // returned so nothing is recorded.
        if (index < 0 || !track.splitClip(index, position, timeline.isNeedPicMove())) {
            Debugger.logError(TAG, "cutClip, split failed at " + position + ", index " + index);
            return false;
        }
        // Index + 1 is the half after the cut; if it is missing, the gain and key-frame transfer
        // are skipped.
        IVideoClip newClip = (IVideoClip) track.getClip(index + 1);
        if (newClip != null) {
            newClip.setVolumeGain(clip.getVolumeGain().getLeftGain(), clip.getVolumeGain().getRightGain());
            if (!keyFrames.isEmpty()) {
                // Both halves are cleared and the saved frames are divided at the cut position,
                // with each half's trim-in used to place them; each half's key-frame effect is
                // then applied again.
                clip.removeAllKeyFrame();
                newClip.removeAllKeyFrame();
                KeyFrameUtil.transferKeyFrames(keyFrames, clip, newClip, position, clip.getTrimIn(), newClip.getTrimIn());
                uiController.applyKeyFrameEffect(clip, true);
                uiController.applyKeyFrameEffect(newClip, true);
            }
        }
        // The timeline is reloaded and listeners are notified even when no clip was found at index
        // + 1.
        editorEngine.loadTimeline(timeline, false);
        editorEngine.notifyTimelineChanged(false);
        return true;
    }

    @Override
    public boolean isPanelVisible() {
        return true;
    }

    /**
     * Moves the trim-in (or trim-out) point of the main-track clip at clipIndex to position and
     * records the change for undo.
     */
    public void changeClipTrim(int clipIndex, boolean trimIn, long position, long offset) {
        ITimeline timeline = (editorEngine == null) ? null : editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "changeClipTrim, timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        // Only track 0 is trimmed, and an index outside 0 to count - 1 is logged and ignored.
        if (videoTrack == null || clipIndex < 0 || clipIndex >= videoTrack.getClipCount()) {
            Debugger.logError(TAG, "changeClipTrim, clip index error: " + clipIndex);
            return;
        }
        IVideoClip clip = (IVideoClip) videoTrack.getClip(clipIndex);
        if (trimIn) {
            // The new point is position + offset; for example, position 2000000 with offset 500000
            // sets 2500000.
            clip.setTrimInPoint(position + offset, true);
        } else {
            clip.setTrimOutPoint(position + offset, true);
        }
        recordOperation(context.getString(R.string.editor_text_trim_adjust));
    }

    /**
     * Adds the tail clip at the end of the main track, moves the playhead to it and records the
     * change for undo.
     */
    public void handleAddTail() {
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        // addTailClip is inherited; when it returns null, no seek happens, but the undo entry is
        // still recorded.
        IVideoClip tailClip = addTailClip();
        if (tailClip != null) {
            // Seeks to the tail's start with 0 and false, unlike seekTo(position), which passes
            // true.
            seekTo(tailClip.getInPoint(), 0, false);
        }
        recordOperation(context.getString(R.string.edit_timeline_add_tail_undo));
    }

    /**
     * Leaves clip editing for picture-in-picture editing.
     */
    public void enterPipMode(IVideoClip videoClip) {
        Debugger.logDebug(TAG, "enterPipMode, clip = " + videoClip);
        if (controlView == null || controlView.getEditorStateManager() == null) {
            return;
        }
        // The clip argument is only logged; the picture-in-picture state gets the same weak
        // timeline model instead.
        controlView.getEditorStateManager().changeState(new EditorPipState(context, controlView, timelineModel));
    }

    /**
     * Clears the clip selection of the montage panel.
     */
    public void resetSelection() {
        if (uiController instanceof EditorMontageUIController) {
            ((EditorMontageUIController) uiController).clearSelectedClip();
        }
    }

    /**
     * Used by the scroll listener and the edit branches; it passes 0 and true to the inherited
     * seek.
     */
    public void seekTo(long position) {
        seekTo(position, 0, true);
    }

    /**
     * Redraws the montage panel at the current playhead, e.g. after the screen folds or unfolds.
     */
    public void refreshTimelineView() {
        // Does nothing until the engine is set.
        if (uiController instanceof EditorMontageUIController && editorEngine != null) {
            ((EditorMontageUIController) uiController).refreshAtTime(editorEngine.getCurrentPosition());
        }
    }

    /**
     * Refreshes which edit buttons are enabled for the playhead position.
     */
    public void updateButtonStatus() {
        if (uiController instanceof EditorMontageUIController && editorEngine != null) {
            // A null or empty clip list is reported to the controller as false for the has-clips
            // argument.
            List<IVideoClip> clips = getVideoClips();
            ((EditorMontageUIController) uiController).refreshEditState(editorEngine.getCurrentPosition(),
                    (clips != null) && !clips.isEmpty());
        }
    }
}
