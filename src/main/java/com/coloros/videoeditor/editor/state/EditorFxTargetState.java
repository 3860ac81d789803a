/*
 * Shows the panel for applying the selected timeline fx, given by its index in the timeline fx
 * list, to a wider scope. On create it loads the icon for that index and stops the engine; cancel
 * or done then ends the state, and done records an undo step whose text depends on the scope set
 * through setApplyScope before notifying the timeline change. Both buttons finish by seeking the
 * engine to its current position.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFxTargetUIController;
import com.coloros.videoeditor.main.R;

/**
 * @Describe: Fx apply to Target state
 */
public class EditorFxTargetState extends EditorBaseState implements EditorFxTargetUIController.OnButtonClickListener {

    private static final String FX_TARGET_STATE_TAG = "EditorFxTargetState";
    /**
     * Position in the timeline fx list found by EditorFxState.onTargetFx; also passed as the undo
     * extra that EditorFxState.onSaveInfo parses back into a position.
     */
    private int fxIndex;
    /**
     * Starts at 0, which matches none of the scopes, so done then records no undo step but still
     * notifies the timeline change.
     */
    private int applyScope;

    public EditorFxTargetState(Context context, EditorControlView controlView, int fxIndex) {
        super(FX_TARGET_STATE_TAG, context, controlView);
        this.fxIndex = fxIndex;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return onDone();
    }

    protected EditorFxTargetUIController onDone() {
        EditorFxTargetUIController controller = new EditorFxTargetUIController(context, controlView, this, this);
        controller.setOnButtonClickListener(this);
        return controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((EditorFxTargetUIController) uiController).loadIconDrawable(fxIndex);
        // Playback is stopped while the target panel is open.
        editorEngine.stop();

        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }

    @Override
    public void onStateShown() {
        super.onClickCancel();
    }

    @Override
    public void onPreviewReady() {
        ((EditorFxTargetUIController) uiController).removeBottomViews();
    }

    @Override
    public void onResume(boolean fromStateManager) {
        super.onResume(fromStateManager);
    }

    @Override
    public void onPause(boolean fromStateManager) {
        super.onPause(fromStateManager);
    }

    @Override
    protected void onTailSizeChanged(int height, int width) {
        super.onTailSizeChanged(height, width);
        ((EditorFxTargetUIController) uiController).finishEditing();
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug(FX_TARGET_STATE_TAG, "onShowAnimationEnd()");
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_target_cancel) {
            super.onClickCancel();
            // Cancel disallows saving and reports tick event 3.
            pauseEngineIfPlaying();
            setSaveAllowed(false);
            ((EditorFxTargetUIController) uiController).reportTickEvent(3);
        } else if (id == R.id.fx_target_done) {
            // The engine is paused before the base done handling runs; tick event 4 is reported
            // last.
            pauseEngineIfPlaying();
            super.onClickDone();
            // 2: all clips, 4: current track, 8: picture in picture
            if (applyScope == 2) {
                recordOperationPair(context.getString(R.string.editor_fx_target_apply_all_undo), String.valueOf(fxIndex));
            } else if (applyScope == 4) {
                recordOperationPair(context.getString(R.string.editor_fx_target_apply_track_undo), String.valueOf(fxIndex));
            } else if (applyScope == 8) {
                recordOperationPair(context.getString(R.string.editor_fx_target_apply_pip_undo), String.valueOf(fxIndex));
            }
            editorEngine.notifyTimelineChanged(true);
            ((EditorFxTargetUIController) uiController).reportTickEvent(4);
        }
        // Runs for any clicked view, including ids other than the two buttons.
        getEditorEngine().seekTo(getEditorEngine().getTimelineCurrentPosition(), 0);
    }

    public void setApplyScope(int applyScope) {
        this.applyScope = applyScope;
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
