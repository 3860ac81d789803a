/*
 * Runs the sticker-editing screen of the editor as a state that reuses the caption state and
 * drives one EditorCaptionUIController, which it builds with itself as the listener for buttons,
 * scrolling and thumbnails. When it resumes or saves, it trims animated stickers, captions and
 * caption templates so that none of them runs past the end of the timeline, and then it re-syncs
 * the playhead and the selection. Effect callbacks record the selected sticker in a field, and
 * copy and delete actions later read it back. Finishing an edit hands control to a sticker-library
 * state, and picking a face sticker hands it to a face-sticker state, each through the control
 * view's state manager. Scrolling seeks the preview only while playback is stopped.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorCaptionUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸编辑状态
 */
public class EditorStickerState extends EditorCaptionState implements EditorCaptionUIController.OnScrollListener,
        EditorCaptionUIController.OnThumbnailListener {
    private static final String TAG = "EditorStickerState";
    /**
     * Set by onEffectAction and cleared by onCaptionEnd. onCopyClicked and onStickerDeleted act on
     * whatever sticker this holds at the time they run.
     */
    private BaseSticker selectedSticker = null;
    /**
     * Written only by getSelectedCaption, which copies currentCaption into it, and cleared by
     * onCaptionEnd.
     */
    private BaseCaption selectedCaption = null;
    /**
     * Held weakly, so get() may return null; the constructor then passes a null view model to the
     * controller.
     */
    private WeakReference<TimelineViewModel> timelineModelRef;
    /**
     * A one-shot flag. The next onResume notifies the life-change listener and resets it, so each
     * call to setNeedsLifeChangeNotify(true) yields at most one notification.
     */
    private boolean needsLifeChangeNotify = false;
    /**
     * Face detection for face stickers, and whether this state listens to it (sticker tab only);
     * with both on, seeking updates the face-sticker tip.
     */
    private boolean faceDetectEnabled = false;
    private boolean faceListenerEnabled = false;

    /**
     * Delegates to createUiController, so whichever path builds the controller, it is wired the
     * same way.
     */
    protected EditorBaseUIController initUiController() {
        return createUiController();
    }

    public EditorStickerState(Context context, EditorControlView previewView, WeakReference<TimelineViewModel> refWeakReference) {
        super(context, previewView);
        this.timelineModelRef = refWeakReference;
        // The reference itself or its target may be null; both cases pass null to the controller.
        TimelineViewModel editTimelineViewModel = timelineModelRef != null ? timelineModelRef.get() : null;
        // uiController is checked because it may be null at this point.
        if (uiController != null) {
            ((EditorCaptionUIController) uiController).setTimelineViewModel(editTimelineViewModel);
        }
    }

    @Override
    protected EditorCaptionUIController createUiController() {
        // This state is passed as three separate listener arguments and is also registered for
        // button clicks and scrolling, so the controller reports every interaction back to this
        // class.
        EditorCaptionUIController uiController = new EditorCaptionUIController(context, controlView, this, this,
                this);
        uiController.setButtonClickListener(this);
        uiController.setScrollListener(this);
        return uiController;
    }

    @Override
    public void onSeekPosition(long currentPosition) {
        // The controller's zoom follows every seek. The face-sticker tip is checked only when
        // detection is on, the sticker tab is listening and a preview view exists.
        Debugger.logDebug(TAG, "onPlayPositionChange, currentPosition : " + currentPosition);
        ((EditorCaptionUIController) getUiController()).updateZoomPosition(currentPosition);
        if (faceDetectEnabled && faceListenerEnabled && previewView != null) {
            previewView.checkFaceStickerTipAt(currentPosition);
        }
    }

    public void setFaceDetectEnabled(boolean enabled) {
        faceDetectEnabled = enabled;
    }

    public void setFaceListenerEnabled(boolean enabled) {
        faceListenerEnabled = enabled;
    }

    @Override
    public boolean isTransitionInProgress() {
        // Reports a transition in progress whenever the shared state context is not in sticker
        // editing, so it returns true both before editing starts and after it ends.
        return !getStateContext().isStickerEditing();
    }

    @Override
    public void onCreate() {
        // The superclass is created first, then the controller gets the preview-effect listener
        // and the engine's position, and finally the sticker collections are synced.
        super.onCreate();
        ((EditorCaptionUIController) getUiController()).setPreviewEffectListener(getPreviewEffectListener());
        ((EditorCaptionUIController) getUiController()).syncPosition(editorEngine);
        StickerManager.getInstance().syncCollections();
    }

    @Override
    public void onPause(boolean shouldSeek) {
        super.onPause(shouldSeek);
    }

    @Override
    public void onResume(boolean isQuickButtonEnable) {
        // The order matters here. Out-of-range items are trimmed first, then onDone runs, then the
        // preview re-seeks to the current position so it shows the trimmed timeline, and only then
        // is the controller's item reselected.
        super.onResume(isQuickButtonEnable);
        createLoadingDialog();
        onDone();
        seekTo(editorEngine.getCurrentPosition());
        ((EditorCaptionUIController) getUiController()).reselectCurrentItem();
        // The listener is notified at most once per request, because the flag is cleared even when
        // no listener is registered.
        if (needsLifeChangeNotify) {
            EditorBaseState.StateLifeChangeListener listener = getLifeChangeListener();
            if (listener != null) {
                listener.onStateLifeChanged();
            }
            needsLifeChangeNotify = false;
        }
    }

    /**
     * Despite its name, this method shows no dialog. It clamps stickers, captions and caption
     * templates to the timeline duration. An item whose out-time is past the end is removed if it
     * starts at or after the end, or if less than 500000 units would remain; otherwise its
     * out-time is cut to the end. Items that already end within the timeline are left untouched.
     */
    public void createLoadingDialog() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "checkAndUpdateStickers: timeline is null!");
            return;
        }
        // Removals are collected here and applied only after all three scans, so no list shrinks
        // while its index loop is still running.
        List<BaseSticker> removeStickers = new ArrayList<>();
        List<BaseSticker> items = timeline.getAnimatedStickers();
        if (items != null && items.size() > 0) {
            long duration = timeline.getDuration();
            for (int i = 0; i < items.size(); i++) {
                BaseSticker item = items.get(i);
                if (item != null) {
                    long startTime = item.getInTime();
                    // For example, with a duration of 10000000: a sticker from 9700000 to 11000000
                    // would keep 300000 units, which is below 500000, so it is removed; a sticker
                    // from 9000000 to 11000000 is cut to end at 10000000.
                    if (item.getOutTime() > duration) {
                        //贴纸的入点超出了当前时间线的结束点
                        if (startTime >= duration) {
                            removeStickers.add(item);
                        } else {
                            //当入点在当前时间线之内，出点超出了当前时间线的结束点
                            long stickerDuration = duration - startTime;
                            if (stickerDuration < 500000L) {
                                //如果比如修改后的贴纸Duration小于500ms，则直接删除改时间段已经添加的贴纸
                                removeStickers.add(item);
                            } else {
                                //如果改变Duration后，贴纸的longest显示时间还大于500ms，则修改
                                item.setOutTime(duration);
                            }
                        }
                    }
                }
            }
        }

        // Captions use the same end-of-timeline rule and the same 500000 threshold as the stickers
        // above.
        List<BaseCaption> removeCaptions = new ArrayList<>();
        List<BaseCaption> captions = timeline.getCaptionList();
        if (captions != null && captions.size() > 0) {
            long duration = timeline.getDuration();
            for (int i = 0; i < captions.size(); i++) {
                BaseCaption item = captions.get(i);
                if (item != null) {
                    long startTime = item.getInTime();
                    if (item.getOutTime() > duration) {
                        //字幕的入点超出了当前时间线的结束点
                        if (startTime >= duration) {
                            removeCaptions.add(item);
                        } else {
                            //当入点在当前时间线之内，出点超出了当前时间线的结束点
                            long stickerDuration = duration - startTime;
                            if (stickerDuration < 500000L) {
                                //如果比如修改后的字幕Duration小于500ms，则直接删除改时间段已经添加的贴纸
                                removeCaptions.add(item);
                            } else {
                                //如果改变Duration后，贴纸的longest显示时间还大于500ms，则修改
                                item.setOutTime(duration);
                            }
                        }
                    }
                }
            }
        }

        // Caption templates follow the same clamp-or-remove rule as the stickers and captions
        // above.
        List<BaseCaptionTemplate> removeCaptionTemplates = new ArrayList<>();
        List<BaseCaptionTemplate> captionTemplates = timeline.getCaptionTemplateList();
        if (captionTemplates != null && captionTemplates.size() > 0) {
            long duration = timeline.getDuration();
            for (int i = 0; i < captionTemplates.size(); i++) {
                BaseCaptionTemplate item = captionTemplates.get(i);
                if (item != null) {
                    long startTime = item.getInTime();
                    if (item.getOutTime() > duration) {
                        //字幕模板的入点超出了当前时间线的结束点
                        if (startTime >= duration) {
                            removeCaptionTemplates.add(item);
                        } else {
                            //当入点在当前时间线之内，出点超出了当前时间线的结束点
                            long stickerDuration = duration - startTime;
                            if (stickerDuration < 500000L) {
                                //如果比如修改后的字幕模板Duration小于500ms，则直接删除改时间段已经添加的字幕模板
                                removeCaptionTemplates.add(item);
                            } else {
                                //如果改变Duration后，字幕模板的longest显示时间还大于500ms，则修改
                                item.setOutTime(duration);
                            }
                        }
                    }
                }
            }
        }

        // Removal goes through the timeline rather than through the list it returned, so the
        // engine drops each sticker itself.
        if (items != null && !items.isEmpty() && !removeStickers.isEmpty()) {
            //删除超出时间线的DynamicSticker
            for (BaseSticker sticker : removeStickers) {
                timeline.removeAnimatedSticker(sticker);
            }
        }

        if (captions != null && !captions.isEmpty() && !removeCaptions.isEmpty()) {
            //删除超出时间线的字幕
            for (BaseCaption caption : removeCaptions) {
                timeline.removeCaption(caption);
            }
        }

        if (captionTemplates != null && !captionTemplates.isEmpty() && !removeCaptionTemplates.isEmpty()) {
            //删除超出时间线的字幕模板
            for (BaseCaptionTemplate captionTemplate : removeCaptionTemplates) {
                timeline.removeCaptionTemplate(captionTemplate);
            }
        }
    }

    public void startAiRecognition() {
        // Passing a null selection to the controller with the flag false starts the flow with
        // nothing selected; it does nothing while the controller is absent.
        if (uiController != null) {
            ((EditorCaptionUIController) uiController).onSelect(null, false, null);
        }
    }

    /**
     * Returns true only when the playhead is not near the timeline end, a timeline exists and that
     * timeline has no animated stickers. In every other case it returns false.
     */
    public boolean findFirstAiCaption() {
        if (((EditorCaptionUIController) getUiController()).isNearTimelineEnd(editorEngine)) {
            Debugger.logDebug(TAG, "showStickerFirst: the last time is too short!");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "showStickerFirst: timeline is null!");
            return false;
        }
        List<BaseSticker> stickers = timeline.getAnimatedStickers();
        return stickers.isEmpty();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The sticker cache is kept while the oversea helper still holds a primary sticker, and
        // cleared otherwise.
        if (OverseaMaterialLibraryHelper.getInstance().getPrimarySticker() == null) {
            StickerManager.getInstance().clearCache();
        }
    }

    @Override
    public void onClipEffectChanged(BaseVideoClipEffect effect) {
        Debugger.logDebug(TAG, "updateFaceSticker, ");
        ((EditorCaptionUIController) getUiController()).showFaceStickerPanel(effect);
    }

    @Override
    public void onCaptionTemplateSelected(BaseCaptionTemplate baseCaptionTemplate) {
        Debugger.logDebug(TAG, "updateCaptionTemplate, ");
        // The superclass handles the template first. This override then opens the template panel
        // for a non-null template, or clears the timeline selection when the template is null.
        super.onCaptionTemplateSelected(baseCaptionTemplate);
        if (baseCaptionTemplate != null) {
            ((EditorCaptionUIController) getUiController()).showCaptionTemplatePanel(baseCaptionTemplate);
        } else {
            ((EditorCaptionUIController) getUiController()).updateTimelineSelection(false, null);
        }
    }

    @Override
    public void onEffectAction(BaseVideoEffect effect, IEditorInteractionListener.Action action) {
        Debugger.logDebug(TAG, "updateEffect, action : " + action);
        // The effect must be a BaseSticker or null, because this cast throws for any other
        // subtype.
        selectedSticker = (BaseSticker) effect;
        // For example, ADD gives a new operation, then onDone, then the sticker panel; SELECT
        // skips onDone but still shows the panel; DELETE runs onDone and resets the panels.
        boolean isNewOperation = action == IEditorInteractionListener.Action.ADD || action == IEditorInteractionListener.Action.COPY;
        ((EditorCaptionUIController) getUiController()).updateEffect(effect, action, isNewOperation, true);
        if (action == IEditorInteractionListener.Action.ADD || action == IEditorInteractionListener.Action.COPY || action == IEditorInteractionListener.Action.DELETE) {
            onDone();
        }
        if (action == IEditorInteractionListener.Action.ADD || action == IEditorInteractionListener.Action.COPY ||
                action == IEditorInteractionListener.Action.SELECT) {
            ((EditorCaptionUIController) getUiController()).showStickerPanel(selectedSticker);
        } else {
            ((EditorCaptionUIController) getUiController()).resetPanels();
        }
    }

    @Override
    public void onEditFinished() {
        // The library state reports changes back through this listener. ADD and COPY install the
        // chosen library sticker; DELETE, SELECT and CLEAR_SELECT update the target effect and
        // clear the panels and selection, but only when a target is given; any other action is
        // ignored.
        EditorStickerLibraryState stickerPanelState = new EditorStickerLibraryState(context, controlView,
                new EditorStickerLibraryState.OnStickerChangeListener() {
                    @Override
                    public void onStickerChanged(StickerEntity sticker, BaseVideoEffect target, IEditorInteractionListener.Action action) {
                        switch (action) {
                            case ADD:
                            case COPY:
                                ((EditorCaptionUIController) getUiController()).installSticker(sticker, action);
                                break;
                            case DELETE:
                            case SELECT:
                            case CLEAR_SELECT:
                                if (target != null) {
                                    ((EditorCaptionUIController) getUiController()).updateEffect(target, action, false, false);
                                    ((EditorCaptionUIController) getUiController()).resetPanels();
                                    ((EditorCaptionUIController) getUiController()).updateTimelineSelection(false, null);
                                }
                                break;
                            default:
                        }
                    }
                });
        // In dialog mode, the library's close click may first re-show the template button, which
        // needs the feature flag off and an EditorActivity context, and then finishes this sticker
        // state.
        if (stickerPanelState.isDialogState()) {
            stickerPanelState.setDialogClickListener(new EditorStickerLibraryState.OnStickerDialogClickListener() {
                @Override
                public void onDialogClick() {
                    Debugger.logDebug(TAG, "onCloseClick");
                    if (!CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result")
                            && EditorStickerState.this.context instanceof EditorActivity) {
                        ((EditorActivity) EditorStickerState.this.context).updateTemplateButtonVisibility(true);
                    }
                    controlView.getEditorStateManager().finishState(EditorStickerState.this);
                }
            });
        }
        // A pending secondary sticker from the oversea helper is installed directly and its flag
        // cleared, and the library is not opened. If the flag is set but no entity exists, the
        // library opens as usual.
        if (OverseaMaterialLibraryHelper.getInstance().isSecondarySet()) {
            StickerEntity entity = OverseaMaterialLibraryHelper.getInstance().getSecondarySticker();
            if (entity != null) {
                ((EditorCaptionUIController) getUiController()).installSticker(entity, IEditorInteractionListener.Action.ADD);
                OverseaMaterialLibraryHelper.getInstance().setSecondarySet(false);
            } else {
                controlView.getEditorStateManager().changeState(stickerPanelState);
            }
        } else {
            controlView.getEditorStateManager().changeState(stickerPanelState);
        }
    }

    @Override
    public void onCopyClicked(boolean isSticker) {
        // The caption branch copies currentCaption from the superclass, not the selectedCaption
        // field.
        if (isSticker) {
            ((EditorCaptionUIController) getUiController()).copyStickerToTimeline(selectedSticker, IEditorInteractionListener.Action.COPY);
        } else {
            ((EditorCaptionUIController) getUiController()).copyCaptionToTimeline(currentCaption);
        }
    }

    @Override
    public void onStickerDeleted() {
        ((EditorCaptionUIController) getUiController()).updateEffect(selectedSticker, IEditorInteractionListener.Action.DELETE, true, false);
    }

    @Override
    public void onCaptionAdded(BaseCaption caption) {
        applyCaptionChange(caption, true, true);
    }

    @Override
    public void onEffectUpdated(BaseVideoEffect targetEffect, IEditorInteractionListener.Action action, boolean isAdd, boolean isApplied) {
        // isAdd and isApplied are ignored; only the effect and the action decide what happens.
        onEffectAction(targetEffect, action);
    }

    @Override
    public void onCaptionEdit() {
        // Applies the caption text using the subtitle selection and 0 as the second argument.
        setCaptionTextAt(getSubtitleSelect(), 0);
    }

    @Override
    public void onCaptionDeleted() {
        pausePlayback();
    }

    @Override
    public void onFaceStickerSelected(BaseVideoClipEffect item) {
        // Only one face sticker is allowed per clip. If the clip under the playhead already has
        // one, a toast is shown and no state change or report happens.
        boolean isAiFormSticker = refreshAiCaptionList();
        if (isAiFormSticker) {
            ScreenUtils.showToast(context, context.getResources().getString(R.string.editor_face_sticker_already_tip));
            return;
        }
        // When the face-sticker state adds an effect, the callback forwards it to the control
        // view, provided that view exists.
        EditorFaceStickerState editorFaceStickerState = new EditorFaceStickerState(context, controlView, new EditorFaceStickerState.OnThumbnailListener() {
            @Override
            public void onStickerAdded(BaseVideoClipEffect effect) {
                if (controlView != null) {
                    controlView.notifyFaceStickerEffect(effect);
                }
            }

            @Override
            public void onThumbnailDismiss() {

            }
        });
        controlView.getEditorStateManager().changeState(editorFaceStickerState);
        reportStickerClick("ai_sticker", false, "ai_sticker");
    }

    /**
     * @return 当前位置的片段是否已有人脸贴纸
     */
    public boolean refreshAiCaptionList() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "hasFaceSticker, editorEngine is null");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "hasFaceSticker, timeline is null");
            return false;
        }
        int faceStickerCount = timeline.getFaceStickerCount();
        // A timeline-wide count of zero settles the answer without looking up the track or clip.
        if (faceStickerCount == 0) {
            return false;
        }
        long currentTime = editorEngine.getCurrentPosition();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "videoTrack == null");
            return false;
        }
        IVideoClip clip = videoTrack.getClipByTimelinePostion(currentTime);
        if (clip == null) {
            Debugger.logError(TAG, "clip == null");
            return false;
        }
        if (clip.getEffectByType(7) != null) {
            Debugger.logError(TAG, "Effect null");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFaceStickerDeleted() {
        ((EditorCaptionUIController) getUiController()).deleteFaceSticker();
        onDone();
        ((EditorCaptionUIController) getUiController()).resetPanels();
        if (saveHelper != null) {
            saveHelper.save(context.getResources().getString(R.string.editor_face_sticker_delete_undo));
        }
        if (controlView != null) {
            controlView.requestFaceSticker();
        }
    }

    @Override
    public void onTextReadClicked() {
        super.onTextReadClicked();
    }

    @Override
    public void onCaptionEnd() {
        Debugger.logDebug(TAG, "onUnselected");
        // Both selections are dropped, so a later copy or delete acts on null until onEffectAction
        // sets a sticker again.
        selectedCaption = null;
        selectedSticker = null;
        ((EditorCaptionUIController) getUiController()).resetPanels();
    }

    public void refreshTimeline(ITimeline timeline) {
        // Does nothing until a controller exists; otherwise it finishes the edit and refreshes the
        // mute button for the given timeline.
        if (getUiController() != null) {
            onDone();
            ((EditorCaptionUIController) getUiController()).refreshMuteButton(timeline);
        }
    }

    @Override
    public void onSaveInfo(SaveInfo saveInfo) {
        // The saveInfo argument is unused. A save only trims out-of-range items and finishes the
        // edit.
        createLoadingDialog();
        onDone();
    }

    @Override
    public boolean isSaveEnabled() {
        // Mirrors the controller's edit-lock flag.
        return ((EditorCaptionUIController) getUiController()).isEditLocked();
    }

    public BaseSticker getSelectedSticker() {
        return selectedSticker;
    }

    public BaseCaption getSelectedCaption() {
        // Each call overwrites the field with the superclass's current caption, so it always
        // returns the latest value.
        selectedCaption = currentCaption;
        return selectedCaption;
    }

    @Override
    public void applyTimelineEffect(boolean isCreate, BaseVideoTimelineEffect effect) {
        // Only the combination of a create request and a null effect is rejected. A null effect
        // with isCreate false skips model building but still updates the timeline selection.
        if (isCreate && effect == null) {
            Debugger.logError(TAG, "onPipSelectOnLiveWidow  videoClip is null!");
            return;
        }
        Debugger.logDebug(TAG, "onPipSelectOnLiveWidow");
        if (effect != null) {
            buildClipModel(effect, 0);
        }
        ((EditorCaptionUIController) getUiController()).updateTimelineSelection(isCreate, effect);
    }

    @Override
    public void onScroll(long position) {
        // During playback, scroll positions do not seek, and negative positions are only logged.
        // The button states update in every case.
        if (!editorEngine.isPlaying()) {
            if (position >= 0) {
                seekToPosition(position);
            } else {
                Debugger.logError(TAG, "onScrolling toPosition is :" + position);
            }
        }
        ((EditorCaptionUIController) getUiController()).updateButtonsState(editorEngine);
    }

    public void seekToPosition(long position) {
        int seekMode = 0;
        // The seek uses mode 2 instead of 0 while the caption input dialog is showing.
        if (this.captionInputDialog != null && this.captionInputDialog.isDialogShowing()) {
            seekMode = 2;
        }
        controlView.seekTo(position, seekMode, false);
    }

    /**
     * Playback reached the end of the timeline; the sticker state has nothing to update.
     */
    @Override
    public void initStatistics() {
    }

    @Override
    public void onSubMenuDone(boolean isSubMenuDone) {
        // Does nothing while no controller exists.
        if (getUiController() != null) {
            ((EditorCaptionUIController) getUiController()).setPendingRefresh(isSubMenuDone);
        }
    }

    public void setNeedsLifeChangeNotify(boolean needsLifeChangeNotify) {
        this.needsLifeChangeNotify = needsLifeChangeNotify;
    }

    public void setStickerPanelVisible(boolean isVisible) {
        ((EditorCaptionUIController) getUiController()).clickCaptionOrStickerAction(isVisible);
    }

    @Override
    public boolean isPanelVisible() {
        // Always reports the panel as visible, whatever state the controller is in.
        return true;
    }
}
