/*
 * Presents an effect library panel on top of the editor and passes the user's effect picks and
 * preview checks to an OnVideoFxChangeListener. On creation it stops playback and, when hosted in
 * EditorActivity, hides the title bar. The category, item and display mode given at construction
 * position the panel's track.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFxLibraryUIController;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;

public class EditorFxLibraryState extends EditorBaseState implements EditorFxLibraryUIController.OnThumbnailListener {
    private OnVideoFxChangeListener changeListener;
    private int categoryIndex = -1;
    private int displayMode = 0;
    private int itemIndex = -1;

    public interface OnVideoFxChangeListener {
        void onFxChanged(BaseVideoFx baseVideoFx, boolean z);

        boolean onSeek(long j);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createFxLibraryController();
    }

    /**
     * Uses category and item -1 and display mode 0 as the defaults.
     */
    public EditorFxLibraryState(Context context, EditorControlView controlView, OnVideoFxChangeListener listener) {
        this(context, controlView, -1, -1, 0, listener);
    }

    public EditorFxLibraryState(Context context, EditorControlView controlView, int categoryIndex, int itemIndex, int displayMode, OnVideoFxChangeListener listener) {
        super("EditorFxLibraryState", context, controlView);
        this.changeListener = listener;
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
        this.displayMode = displayMode;
        ((EditorFxLibraryUIController) this.uiController).setTrackPosition(this.categoryIndex, this.itemIndex, this.displayMode);
    }

    protected EditorFxLibraryUIController createFxLibraryController() {
        return new EditorFxLibraryUIController(this.context, this.controlView, this, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.editorEngine.stop();
        if (this.context instanceof EditorActivity) {
            ((EditorActivity) this.context).showTitleBar(false, false);
        }
    }

    @Override
    public void onPreviewReady() {
        ((EditorFxLibraryUIController) getUiController()).startToPreview();
    }

    @Override
    public void onCancelRequested() {
        // Turns off saving before cancelling, so the cancelled selection is not kept.
        setSaveAllowed(false);
        onClickCancel();
    }

    @Override
    public void onEffectTrackRequested(BaseVideoEffect videoFx, boolean showTrack) {
        BaseVideoFx fx = null;
        // An effect that is not a BaseVideoFx is reported as null.
        if (videoFx instanceof BaseVideoFx) {
            fx = (BaseVideoFx) videoFx;
        }
        if (this.changeListener != null) {
            this.changeListener.onFxChanged(fx, showTrack);
        }
    }

    @Override
    public void onConfirmRequested() {
        onClickCancel();
    }

    @Override
    public void onStateShown() {
        super.onClickCancel();
    }

    @Override
    protected void onTailSizeChanged(int panelWidth, int configChangeRes) {
        ((EditorFxLibraryUIController) getUiController()).removeBottomViews();
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    @Override
    public boolean canPreviewAt(long pos) {
        if (this.changeListener != null) {
            return this.changeListener.onSeek(pos);
        }
        return false;
    }
}
