package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMontageUIController;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The clip-editing ("montage") sub-state of the preview: trims the clips of the main track,
 * adds the tail clip, moves to picture-in-picture, and keeps its timeline panel in step with the
 * playhead.
 */
public class EditorMontageState extends EditorBaseState {
    private static final String TAG = "EditorMontageState";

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
        return new EditorMontageUIController(context, controlView, this, null);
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
        if (videoTrack == null || clipIndex < 0 || clipIndex >= videoTrack.getClipCount()) {
            Debugger.logError(TAG, "changeClipTrim, clip index error: " + clipIndex);
            return;
        }
        IVideoClip clip = (IVideoClip) videoTrack.getClip(clipIndex);
        if (trimIn) {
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
        IVideoClip tailClip = addTailClip();
        if (tailClip != null) {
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

    public void seekTo(long position) {
        seekTo(position, 0, true);
    }

    /**
     * Redraws the montage panel at the current playhead, e.g. after the screen folds or unfolds.
     */
    public void refreshTimelineView() {
        if (uiController instanceof EditorMontageUIController && editorEngine != null) {
            ((EditorMontageUIController) uiController).refreshAtTime(editorEngine.getCurrentPosition());
        }
    }

    /**
     * Refreshes which edit buttons are enabled for the playhead position.
     */
    public void updateButtonStatus() {
        if (uiController instanceof EditorMontageUIController && editorEngine != null) {
            List<IVideoClip> clips = getVideoClips();
            ((EditorMontageUIController) uiController).refreshEditState(editorEngine.getCurrentPosition(),
                    (clips != null) && !clips.isEmpty());
        }
    }
}
