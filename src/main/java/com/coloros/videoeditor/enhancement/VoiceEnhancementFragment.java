/*
 * Hosts the voice enhancement panel and drives VoiceEnhancementViewModel from the editor's engine
 * and shared timeline. When the view is created, it hands the engine and save helper to the view
 * model and picks the current video clip. It then shows a loading dialog and calls load, which
 * posts a bus event that closes the dialog. Done keeps or deletes the appended voice clip
 * depending on the switch, and cancel removes the voice track. newInstance or setControlView must
 * supply the control view and engine before onViewCreated, which dereferences both.
 */
package com.coloros.videoeditor.enhancement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.YellowCheckBox;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.OnScrollingListener;
import com.coloros.videoeditor.engine.ui.OnSelectListener;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.main.R;

/**
 * Screen for turning voice enhancement on or off for the video. It listens to the shared
 * timeline's scrolling and selection only while its view exists, or while setControlView or
 * onPanelShown has registered it.
 */
public class VoiceEnhancementFragment extends BaseFragment implements View.OnClickListener, OnScrollingListener, OnSelectListener {

    /**
     * Source of the engine, the editor states and the save helper; it is set by newInstance or
     * setControlView, never by the lifecycle.
     */
    private EditorControlView editorControlView;
    private TimelineViewModel timelineViewModel;
    private VoiceEnhancementViewModel voiceViewModel;
    private YellowCheckBox switchCheckBox;
    /**
     * Created lazily on the first showTipDialog and reused afterwards; dismissTipDialog is a no-op
     * until then.
     */
    private CustomAlertDialog tipDialog = null;
    /**
     * Clip last passed to the view model; onViewCreated, onPanelShown and onScrollTo reassign it.
     */
    private ClipModel currentClip;
    /**
     * Gates onScrollTo. It starts false, so scrolls after view creation are ignored until
     * onPanelShown sets it; dismissPanel and cancelPanel clear it again.
     */
    private boolean previewSyncEnabled = false;

    /**
     * Fields are set before the fragment is attached. timelineViewModel is the preview state's
     * timeline, which the clip panel opening this screen selects its clip on; it stays null when
     * the editor has no preview state, and every later use checks for that.
     */
    public static VoiceEnhancementFragment newInstance(EditorControlView editor) {
        VoiceEnhancementFragment voiceEnhancementFragment = new VoiceEnhancementFragment();
        voiceEnhancementFragment.editorControlView = editor;
        voiceEnhancementFragment.editorEngine = editor.getEditorEngine();
        EditorBaseState editorState = editor.getEditorStateManager().getPreviewState();
        if (editorState != null && editorState instanceof EditorPreviewState) {
            EditorPreviewUIController controller = (EditorPreviewUIController) ((EditorPreviewState)editorState).getUiController();
            voiceEnhancementFragment.timelineViewModel = controller.getTimelineViewModelRef().get();
        }
        return voiceEnhancementFragment;
    }

    /**
     * Detaches from the old timeline model first so the fragment does not stay registered on it.
     * Unlike newInstance, it reads the top state, so a new timeline model is taken and listened to
     * only when the preview state is on top; otherwise the old reference stays but without
     * listeners.
     */
    public void setControlView(EditorControlView editor) {
        if (timelineViewModel != null) {
            timelineViewModel.removeSelectListener(VoiceEnhancementFragment.this);
            timelineViewModel.removeScrollingListener(VoiceEnhancementFragment.this);
        }
        editorControlView = editor;
        editorEngine = editor.getEditorEngine();
        EditorBaseState editorState = editor.getEditorStateManager().getTopState();
        if (editorState != null && editorState instanceof EditorPreviewState) {
            EditorPreviewUIController controller = (EditorPreviewUIController) ((EditorPreviewState)editorState).getUiController();
            timelineViewModel = controller.getTimelineViewModelRef().get();
            if (null != timelineViewModel) {
                timelineViewModel.addScrollingListener(VoiceEnhancementFragment.this);
                timelineViewModel.addSelectListener(VoiceEnhancementFragment.this);
            }

        }
    }


    /**
     * Registers on the timeline model here; onDestroyView removes the same two listeners, so
     * registration follows the view's lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(VoiceEnhancementFragment.this);
            timelineViewModel.addSelectListener(VoiceEnhancementFragment.this);
        }

        return inflater.inflate(R.layout.editor_montage_voice_enhance_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the clip selection and returnValue survive until the
        // fragment itself is destroyed.
        voiceViewModel = ViewModelProviders.of(this).get(VoiceEnhancementViewModel.class);
        // Bound to the fragment's lifecycle; the posted value is ignored, so any post on this key
        // closes the loading dialog.
        LiveDataBus.getInstance().with("dis_miss_voice_loading", Boolean.class).observe(this, this::onVoiceLoadingDismissed);
    }

    private void onVoiceLoadingDismissed(Boolean dismissed) {
        dismissTipDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any click can reach dismissPanel, which reads switchCheckBox.
        bindViews(view);
        // Must precede getTimeline, which logs and returns null while the engine is unset.
        voiceViewModel.init(editorEngine, editorControlView.getOperationSaveHelper());
        currentClip = findClipForTimeline(voiceViewModel.getTimeline());
        voiceViewModel.setVideoClip(currentClip);
        // The dialog is shown before load; load posts the dismiss event only after a successful
        // pass over the video track, so its early return for clip type 1 leaves the dialog open.
        showTipDialog();
        voiceViewModel.load();
    }

    private void bindViews(View view) {
        View cancelBtn = view.findViewById(R.id.editor_trim_cancel);
        View doneBtn = view.findViewById(R.id.editor_trim_done);
        switchCheckBox = (YellowCheckBox) view.findViewById(R.id.cb_voice_enhance_switch);
        cancelBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        switchCheckBox.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(VoiceEnhancementFragment.this);
            timelineViewModel.removeSelectListener(VoiceEnhancementFragment.this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The switch has an empty branch; its state is read only when done is pressed.
        int id = view.getId();
        if (id == R.id.editor_trim_cancel) {
            cancelPanel(true);
        } else if (id == R.id.editor_trim_done) {
            dismissPanel(true);
        } else if (id == R.id.cb_voice_enhance_switch) {
        }
    }


    /**
     * With needNotify, switches the editor activity to tab 4. A checked switch records the view
     * model's last appended clip as an undo entry; an unchecked one removes it. Seeking to the
     * current position and notifying the timeline refreshes the preview with the changed audio
     * tracks.
     */
    public void dismissPanel(boolean needNotify) {
        if (activity instanceof EditorActivity && needNotify) {
            ((EditorActivity) activity).setCurrentTab(4);
        }
        previewSyncEnabled = false;
        if (switchCheckBox.isSuccess()) {
            voiceViewModel.addVoiceItem(voiceViewModel.getSelectedClip());
        } else {
            voiceViewModel.deleteSelectedItem();
        }
        //update timeline
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        editorEngine.notifyTimelineChanged(true);
    }

    /**
     * Removes the voice track and unmutes the video clips without recording an undo entry, so
     * nothing from this session is kept.
     */
    public void cancelPanel(boolean needNotify) {
        if (needNotify) {
            if (activity instanceof EditorActivity) {
                ((EditorActivity) activity).setCurrentTab(4);
            }
        }
        previewSyncEnabled = false;
        voiceViewModel.removeVoiceTrack();
    }

    /**
     * Returns early when onCreate has not run yet, since the view model would be null. Otherwise
     * it enables scroll sync, registers the listeners and re-picks the clip at the current
     * position or selection.
     */
    public void onPanelShown() {
        if (voiceViewModel == null) {
            return;
        }
        previewSyncEnabled = true;
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(this);
            timelineViewModel.addSelectListener(this);
        }
        currentClip = findClipForTimeline(voiceViewModel.getTimeline());
        voiceViewModel.setVideoClip(currentClip);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollTo(long scrollx, boolean isScroll, boolean isDragTrimmer) {
        // Scrolls are ignored unless the fragment is resumed, visible and synced, so background
        // timeline movement never changes the view model's clip.
        if (!isResumed() || !isVisible() || !previewSyncEnabled) {
            return;
        }
        // Converts the scroll offset from pixels to time through the shared zoom scale; the
        // intermediate int cast keeps only the int-range part of the result.
        final long timeInMs = (int) ZoomUtil.getInstance().pixelsToScaledTime(scrollx);
        if (null != timelineViewModel) {
            // With key frames enabled, the clip under the scrolled position becomes current.
            // Otherwise the existing clip is re-sent unchanged.
            if (timelineViewModel.isKeyFrameEnabled()) {
                ClipModel newSelectedClip = timelineViewModel.getClipAt(timeInMs);
                if (editorEngine == null || editorEngine.getTimeline() == null) {
                    return;
                }
                if (null == newSelectedClip) {
                    return;
                }
                if (newSelectedClip == currentClip) {
                    voiceViewModel.setVideoClip(currentClip);
                }
                currentClip = newSelectedClip;
                voiceViewModel.setVideoClip(currentClip);

            } else {
                voiceViewModel.setVideoClip(currentClip);
            }
        }
    }

    /**
     * Returns null when there is no timeline or timeline model. With key frames enabled, it looks
     * up the clip at the engine's playhead; otherwise it takes the clip selected on the timeline,
     * which the opening clip panel set.
     */
    private ClipModel findClipForTimeline(ITimeline timeline) {
        if (timeline == null || null == timelineViewModel) {
            return null;
        }
        if (timelineViewModel.isKeyFrameEnabled()) {
            return timelineViewModel.getClipAt(editorEngine.getCurrentPosition());
        }
        return timelineViewModel.getSelectedVideoClip();
    }

    /**
     * Shows the loading dialog while the voice clips are being added.
     */
    public void showTipDialog() {
        Debugger.logDebug("VoiceEnhancementFragment", "showTipDialog");
        if (tipDialog == null) {
            // The cancel listener takes no action, so cancelling only closes the dialog.
            tipDialog = CustomDialogHelper.createLoadingDialog(getContext(), getContext().getResources().getString(R.string.voice_enhancement_init), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        // Later calls re-show the same dialog instance instead of creating another.
        tipDialog.show();
    }

    public void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
        // Answers false for every clip; onSelect and onDeselect take no action.
        return false;
    }

    @Override
    public void onSelect(ClipViewWrapper clipViewWrapper, boolean fromUser, ClipModel clip) {

    }

    @Override
    public void onDeselect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {

    }
}
