/*
 * Shows the sticker library as a sub-level panel over the editor. onCreate stops playback, updates
 * the EditorActivity bottom panel, resets the material-library statistics helper and stores the
 * engine's current position. destroy seeks back to that position and restores the panel. destroy
 * also clears the sticker cache when no primary sticker is set. Picks from the library go to the
 * OnStickerChangeListener as ADD, and other effect actions go to it with the looked-up
 * StickerEntity. Close, down click and cancel all end in onClickCancel, which also notifies the
 * optional dialog listener.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorStickerLibraryUIController;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

/**
 * <p>
 * Class Description: Interactive state of EditorStickerLibraryState.
 */
public class EditorStickerLibraryState extends EditorBaseState
        implements EditorStickerLibraryUIController.OnThumbnailListener {
    private static final String TAG = "EditorStickerLibraryState";

    /**
     * Given in the constructor. When it is null, picks and effect actions are dropped.
     */
    private OnStickerChangeListener changeListener;
    /**
     * Optional, set after construction through setDialogClickListener.
     */
    private OnStickerDialogClickListener dialogClickListener;

    /**
     * Holds an engine timeline position from onCreate, not a clock time.
     */
    private long enterTime;

    /**
     * EditorStickerLibraryState Constructor
     *
     * @param context the context
     * @param cv controlView
     */
    public EditorStickerLibraryState(Context context, EditorControlView cv, OnStickerChangeListener changeListener) {
        super(TAG, context, cv);
        this.changeListener = changeListener;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createLibraryUiController();
    }

    /**
     * create EditorStickerLibraryUIController
     *
     * @return EditorStickerLibraryUIController
     */
    protected EditorStickerLibraryUIController createLibraryUiController() {
        return new EditorStickerLibraryUIController(
                context, controlView, this, this);
    }

    @Override
    public void onClose() {
        // Close, down click and cancel form one chain ending in onClickCancel.
        onDownClick();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        editorEngine.stop();

        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, false);
        }

        // Opening the library starts a new material-library page for the statistics.
        getReportHelper().reset();
        // Captured after stop(), so destroy can seek back to where the user was.
        enterTime = editorEngine.getCurrentPosition();
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy runs first, then the preview returns to the position stored in onCreate.
        editorEngine.seekTo(enterTime, 4);

        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(true, false);
        }
        // The sticker cache is kept while the helper still holds a primary sticker.
        if (OverseaMaterialLibraryHelper.getInstance().getPrimarySticker() == null) {
            StickerManager.getInstance().clearCache();
        }
    }

    @Override
    public void onDownClick() {
        onClickCancel();
    }

    @Override
    public void onClickCancel() {
        super.onClickCancel();

        // Runs after the base cancel. A null listener is simply skipped.
        if (dialogClickListener != null) {
            dialogClickListener.onDialogClick();
        }
    }

    @Override
    public void onEffectAction(BaseVideoEffect effect, IEditorInteractionListener.Action action) {
        Debugger.logDebug(TAG, "library updateEffect, action : " + action);
        // ADD is ignored here because additions arrive through onStickerSelected.
        if (action == IEditorInteractionListener.Action.ADD) {
            return;
        }
        if (changeListener != null) {
            // The effect is cast to BaseSticker, and its long id is narrowed to int before the
            // StickerManager lookup.
            int stickerId = (int) ((BaseSticker) effect).getStickerId();
            StickerEntity se = StickerManager.getInstance()
                    .getStickerById(stickerId);
            changeListener.onStickerChanged(se, effect, action);
        }
    }

    @Override
    public void onResume(boolean visibility) {
        super.onResume(visibility);
        // Re-seeks to the current position on each resume.
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
    }

    @Override
    public void onStickerSelected(StickerEntity stickerEntity) {
        // Picks that arrive after destroy or while paused are logged and ignored, so the bottom
        // panel and the listener are left alone.
        if (isDestroyed()) {
            Debugger.logError(TAG, "onStickerClick, state is destroy");
            return;
        }

        if (isPaused()) {
            Debugger.logError(TAG, "onStickerClick,  activityPaused");
            return;
        }

        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }

        if (changeListener != null) {
            // An ADD carries the entity but a null effect.
            changeListener.onStickerChanged(stickerEntity, null, IEditorInteractionListener.Action.ADD);
        }
    }

    public void setDialogClickListener(OnStickerDialogClickListener listener) {
        dialogClickListener = listener;
    }

    public boolean isDialogState() {
        return true;
    }

    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * The sticker selected listener
     */
    public interface OnStickerChangeListener {
        /**
         * Called when sticker changed
         *
         * @param se the sticker entity
         * @param effect the effect
         * @param action the action
         */
        void onStickerChanged(StickerEntity se, BaseVideoEffect effect, IEditorInteractionListener.Action action);
    }

    /**
     * Listener notified when the sticker library is cancelled
     */
    public interface OnStickerDialogClickListener {
        /**
         * Called when the sticker library is cancelled
         */
        void onDialogClick();
    }

    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }

    private OverseaMaterialLibraryStatisticsHelper getReportHelper() {
        return OverseaMaterialLibraryStatisticsHelper.getInstance();
    }
}
