/*
 * Drives the face-sticker picker. On entry it stops playback, hides the activity's bottom menu and
 * remembers the playhead; on exit it seeks back there, shows the menu again and tells the
 * thumbnail listener to dismiss. Picking a sticker adds an effect through the UI controller only
 * when the timeline has a free caption-or-sticker track at the playhead, then hands the effect to
 * the listener. Confirm records an undo entry when a current effect exists, while cancel and back
 * first delete the last sticker added.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorFaceStickerUIController;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

public class EditorFaceStickerState extends EditorBaseState implements EditorFaceStickerUIController.OnThumbnailListener {
    private static final String TAG = "EditorFaceStickerState";

    /**
     * Playhead position on entry; onStateExited seeks back to it, so browsing stickers leaves
     * playback where it was.
     */
    private long savedTimelinePosition;
    private OnThumbnailListener thumbnailListener;

    @Override
    protected EditorBaseUIController createUiController() {
        return createFaceStickerController();
    }

    public EditorFaceStickerState(Context ctx, EditorControlView controlView, OnThumbnailListener listener) {
        super(TAG, ctx, controlView);
        this.thumbnailListener = listener;
    }

    protected EditorFaceStickerUIController createFaceStickerController() {
        return new EditorFaceStickerUIController(context, controlView, this, this);
    }

    @Override
    public void onStateEntered() {
        super.onStateEntered();
        // Playback stops before the position is read, so the saved value is where it halted.
        editorEngine.stop();
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomMenuVisible(false, false);
        }
        savedTimelinePosition = editorEngine.getTimelineCurrentPosition();
    }

    @Override
    public void onPreviewReady() {
        ((EditorFaceStickerUIController) getUiController()).startToPreview();
    }

    @Override
    public void onDownClick() {
        // An undo entry is saved only when the controller holds a current effect and saveHelper
        // exists; the state finishes in either case.
        if (((EditorFaceStickerUIController) getUiController()).getCurrentEffect() != null && saveHelper != null) {
            saveHelper.save(context.getResources().getString(R.string.editor_face_sticker_add_undo));
        }
        onClickDone();
    }

    @Override
    protected void onTailSizeChanged(int width, int height) {
        ((EditorFaceStickerUIController) getUiController()).removeBottomViews();
    }

    @Override
    public void onCancelClick() {
        ((EditorFaceStickerUIController) getUiController()).deleteLastFaceSticker();
        onClickCancel();
    }

    @Override
    public boolean onBackPressed() {
        ((EditorFaceStickerUIController) getUiController()).deleteLastFaceSticker();
        return super.onBackPressed();
    }

    @Override
    public void onStickerSelected(FaceStickerEntity sticker) {
        // A sticker id of -1 or an empty file path is ignored without a toast.
        if ((sticker.getStickerId() == -1) || TextUtil.isEmpty(sticker.getFilePath())) {
            return;
        }
        long startTimelinePosition = editorEngine.getTimelineCurrentPosition();
        // A fixed length is checked for free track space, starting at the current playhead.
        long duration = 3000000;
        if (!canAddSticker(startTimelinePosition, duration)) {
            ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
            return;
        }

        BaseVideoClipEffect clipEffect = ((EditorFaceStickerUIController) getUiController()).addFxToTimeline(sticker.getFilePath(), sticker);
        if (thumbnailListener != null) {
            thumbnailListener.onStickerAdded(clipEffect);
        }
    }

    public boolean canAddSticker(long timelinePosition, long duration) {
        if (editorEngine == null) {
            Debugger.error(TAG, "canAddSticker -- mEditorEngine is null!");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.error(TAG, "canAddSticker -- timeline is null!");
            return false;
        }
        float tmpIndex = timeline.getCanAddCaptionOrStickerTrackIndex(timelinePosition, duration);
        // Adding is allowed while the returned track index is at most 30; a null engine or
        // timeline blocks it.
        return tmpIndex <= 30.0F;
    }

    @Override
    public void onStateExited() {
        super.onStateExited();
        editorEngine.seekTo(savedTimelinePosition, 4);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomMenuVisible(true, false);
        }
        if (thumbnailListener != null) {
            thumbnailListener.onThumbnailDismiss();
        }
    }

    @Override
    public boolean isPreviewable() {
        // Always false while stickers are being picked; preview is started by the controller from
        // onPreviewReady.
        return false;
    }

    public interface OnThumbnailListener {
        void onStickerAdded(BaseVideoClipEffect effect);

        void onThumbnailDismiss();
    }



    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
