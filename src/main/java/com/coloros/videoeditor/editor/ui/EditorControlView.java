/*
 * Provides the editor's control area, a FrameLayout that sits between the editing states and the
 * editor engine. Its constructor creates an EditorStateManager bound to this view, and the engine
 * and save helper are injected later through setters. Seeks go to the engine first and then to the
 * preview state and the top state. Caption, sticker, face sticker, picture-in-picture and seek
 * events are relayed to listeners that are each held in a single field and skipped when null. The
 * layout height follows the active state and is animated while editing, and the filter helpers
 * swap a clip's filter effects for one LUT effect at a computed index.
 */
package com.coloros.videoeditor.editor.ui;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

public class EditorControlView extends FrameLayout {
    private OnCaptionListener captionListener;
    private OnStickerListener stickerListener;
    private OnFaceStickerListener faceStickerListener;
    private OnPipListener pipListener;
    /**
     * Created in the constructor and never reassigned, so the state-forwarding methods below call
     * it without a null check.
     */
    private EditorStateManager stateManager;
    private OnUISeekingTimelineListener seekingTimelineListener;
    private EditorEngine editorEngine;
    private OperationSaveHelper operationSaveHelper;
    private static boolean isLargeScreen = ScreenUtils.isNavigationBarShown();

    private Context context;
    /**
     * Holds the only height animation; animateHeight cancels it before starting another so two
     * animators never write the same layout params.
     */
    private ValueAnimator heightAnimator;

    private int counter = 0;

    public EditorControlView(Context context) {
        this(context, null);
    }

    public EditorControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor delegates here, so the state manager exists before any other
     * method can run.
     */
    public EditorControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        stateManager = new EditorStateManager(context, this);
        this.context = context;

    }

    public EditorStateManager getEditorStateManager() {
        return stateManager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Does nothing until setEditorEngine has been called. Otherwise it seeks the engine, notifies
     * the states only when isTriggeredFromState is true, and always reports the time to the seek
     * listener.
     */
    public void seekTo(long time, int seekMode, boolean isTriggeredFromState) {
        if (editorEngine == null) {
            return;
        }

        EditorBaseState topState = null;
        if (stateManager != null) {
            topState = stateManager.getTopState();
            // When the top state edits captions or stickers and has unsaved caption changes, the
            // caller's seek mode is replaced by 6 whatever was passed.
            if (topState instanceof ICaptionStickerEditor) {
                if (((ICaptionStickerEditor) topState).hasCaptionChanges()) {
                    seekMode = 6;
                }
            }
        }

        editorEngine.seekTo(time, seekMode);

        // Seeks that do not come from a state skip the state callbacks here; seekStates does only
        // this part, without touching the engine.
        if (stateManager != null && isTriggeredFromState) {
            EditorBaseState simplePreviewState = stateManager.getPreviewState();
            if (simplePreviewState != null) {
                simplePreviewState.onSeekPosition(time);
            }

            if (topState != null) {
                topState.onSeekPosition(time);
            }

            // The montage state refreshes its buttons only on a seek to exactly 0, for example
            // seekTo(0, mode, true).
            if (topState instanceof EditorMontageState) {
                if (time == 0) {
                    ((EditorMontageState) topState).updateButtonStatus();
                }
            }
        }
        if (seekingTimelineListener != null) {
            seekingTimelineListener.onSeekProgress(time);
        }
    }

    public void setOnCaptionListener(OnCaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setOnStickerListener(OnStickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setOnFaceStickerListener(OnFaceStickerListener faceStickerListener) {
        this.faceStickerListener = faceStickerListener;
    }

    public void setOnPipListener(OnPipListener pipListener) {
        this.pipListener = pipListener;
    }

    public void setOnUISeekingTimelineListener(OnUISeekingTimelineListener listener) {
        this.seekingTimelineListener = listener;
    }

    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
    }

    public void setOperationSaveHelper(OperationSaveHelper operationSaveHelper) {
        this.operationSaveHelper = operationSaveHelper;
    }

    public OperationSaveHelper getOperationSaveHelper() {
        return operationSaveHelper;
    }

    public EditorEngine getEditorEngine() {
        return editorEngine;
    }

    /**
     * Returns early for a preview-only state, or for a caption editor with pending changes, so the
     * height is not changed under them.
     */
    public void adjustLayoutHeight(EditorBaseState simplePreviewState, boolean isLandscape, boolean isEditing) {

        if (simplePreviewState != null && simplePreviewState.isPreviewOnly()) {
            return;
        }

        if (simplePreviewState instanceof ICaptionStickerEditor) {
            if (((ICaptionStickerEditor) simplePreviewState).hasCaptionChanges()) {
                return;
            }
        }

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Height is changed only when the parent uses RelativeLayout params; under any other
        // parent the method does nothing.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            int bottomContainerBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.editor_bottom_container_bar_height);
            int stateHeight = bottomContainerBarHeight;
            if (simplePreviewState != null) {
                // The state's controller mode value is used directly as a pixel height, and the
                // bottom bar dimension applies only when no state is given.
                stateHeight = simplePreviewState.getUiControllerMode();
            }

            int navigationHeight = ScreenUtils.getNavigationBarHeight(getContext());
            // For example, a state height of 300 and a navigation bar of 120 give 420 in landscape
            // and 300 in portrait.
            int height = isLandscape ? (stateHeight + navigationHeight) : stateHeight;

            Debugger.logDebug("EditorControlView", "onLayoutChange,newHeight:" + height);
            // While editing, the change is animated over 100 ms from the current height; otherwise
            // the new height is applied at once.
            if (isEditing) {
                animateHeight(layoutParams.height, height, 100, layoutParams);
            } else {
                layoutParams.height = isLandscape ? height : stateHeight;
                setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void notifyCaptionStart() {
        if (captionListener != null) {
            captionListener.onCaptionEditStart();
        }
    }

    public void notifyCaptionEnd() {
        if (captionListener != null) {
            captionListener.onCaptionEditEnd();
        }
    }

    /**
     * Returns null when no caption listener is registered. Otherwise the time span is computed
     * here and the caption is created by the listener.
     */
    public BaseCaption addCaptionAtCurrentTime(String text, String xmlPath, boolean isDelete,
            long id, String align, float width, String textColor, String strokeColor,
            String shadowColor, int shadowWidth, String name, int level) {
        if (captionListener != null) {
            // Requires the engine to be set; this path has no null check on editorEngine.
            long currentPosition = editorEngine.getCurrentPosition();
            long duration = editorEngine.getDuration();
            // Default caption length is 3000000; close to the end it starts 500000 before the end
            long start = currentPosition;
            long end = currentPosition + 3000000L;

            // With a duration of 10000000 and a position of 9800000, the gap is 200000, so start
            // becomes 9500000; end would be 12800000 and is cut to 10000000.
            if (Math.abs(duration - start) < 500000L) {
                start = duration - 500000L;
            }
            // Start is clamped to 0 only inside this branch. For example, a duration of 300000 at
            // position 100000 gives start -200000, then end is cut to 300000 and start rises to 0.
            if (duration < end) {
                end = duration;
                if (start < 0) {
                    start = 0;
                }
            }

            return addCaptionInternal(text, start, end, xmlPath, 0, isDelete, id, align, width, textColor, strokeColor, shadowColor,
                    shadowWidth, name, level);
        }
        return null;
    }

    /**
     * Spans the caption over the whole timeline from 0, so a duration of 8000000 gives 0 to
     * 8000000, and the alignment is passed as an empty string.
     */
    public BaseCaption addCaptionAtStart(String text, String xmlPath, boolean isDelete, long id, float width, String textColor,
            String strokeColor, String shadowColor, int shadowWidth, String name, int level) {
        if (captionListener != null) {

            long duration = editorEngine.getDuration();
            long currentPosition = 0;
            long start = currentPosition;
            long end = duration + currentPosition;

            if (Math.abs(duration - currentPosition) < 500000L) {
                start = duration - 500000L;
            }
            if (duration < end) {
                end = duration;
                if (start < 0) {
                    start = 0;
                }
            }

            return addCaptionInternal(text, start, end, xmlPath, 0, isDelete, id, "", width, textColor, strokeColor, shadowColor,
                    shadowWidth, name, level);
        }
        return null;
    }

    /**
     * The listener builds and returns the caption, and both placement helpers pass 0 as the layout
     * template index.
     */
    public BaseCaption addCaptionInternal(String text, long startTimeTime, long endTime, String xmlPath, int layoutTemplateIndex,
            boolean isDelete, long id, String align, float width, String textColor, String strokeColor, String shadowColor,
            int shadowWidth, String name, int level) {
        if (captionListener != null) {
            return captionListener.onCaptionAdded(text, startTimeTime, endTime, xmlPath, layoutTemplateIndex,
                    isDelete, id, align, width, textColor, strokeColor, shadowColor, shadowWidth, name, level);
        }
        return null;

    }

    public void requestFaceSticker() {
        if (faceStickerListener != null) {
            faceStickerListener.onFaceStickerRequested();
        }
    }

    public void notifyFaceStickerEffect(BaseVideoClipEffect effect) {
        if (faceStickerListener != null) {
            faceStickerListener.onFaceStickerEffect(effect);
        }
    }

    public void notifyCaptionsChanged(List<BaseCaption> baseCaptions, String type) {
        if (captionListener != null) {
            captionListener.onCaptionsChanged(baseCaptions, type);
        }
    }

    public void notifyCaptionVisibility(boolean isVisibility, boolean addStatus) {
        if (captionListener != null) {
            captionListener.onCaptionVisibilityChanged(isVisibility, addStatus);
        }

    }

    /**
     * Same callback as notifyCaptionVisibility, but with addStatus fixed to true.
     */
    public void notifyCaptionVisible(boolean isVisibility) {
        if (captionListener != null) {
            captionListener.onCaptionVisibilityChanged(isVisibility, true);
        }
    }

    public void notifyCaptionCreated(String text, String xmlPath, boolean isDelete, int layoutTemplateId,
            boolean clickIdx, boolean isTopFlag, String currentLang, String textColor, String strokeColor,
            String shadowColor, String alignment, int currentPosition, String skinPath, int ratio,
            boolean isCaptionChange, int shadowWidth) {
        if (captionListener != null) {
            captionListener.onCaptionCreated(text, xmlPath, isDelete, layoutTemplateId, clickIdx, isTopFlag,
                    currentLang, textColor, strokeColor, shadowColor, alignment, currentPosition, skinPath,
                    ratio, isCaptionChange, shadowWidth);
        }
    }

    public void notifyCaptionSelected(int index) {
        if (captionListener != null) {
            captionListener.onCaptionSelected(index);
        }
    }

    /**
     * Despite its name, this only passes the timeline to onTimelineUpdated, first on the preview
     * state and then on the top state.
     */
    public void detachTimeline(ITimeline timeline) {

        if (stateManager.getPreviewState() != null) {
            stateManager.getPreviewState().onTimelineUpdated(timeline);
        }

        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onTimelineUpdated(timeline);
        }
    }

    /**
     * Same order as detachTimeline, but it calls onTimelineLoaded, so states can tell a fresh load
     * from an update.
     */
    public void setTimeline(ITimeline timeline) {
        if (stateManager.getPreviewState() != null) {
            stateManager.getPreviewState().onTimelineLoaded(timeline);
        }

        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onTimelineLoaded(timeline);
        }
    }

    /**
     * Re-runs onStateEntered on the preview state and then on the top state without pushing or
     * popping anything.
     */
    public void refreshStates() {
        if (stateManager.getPreviewState() != null) {
            stateManager.getPreviewState().onStateEntered();
        }

        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onStateEntered();
        }
    }

    /**
     * Only the top state is told it exited, and the preview state is left untouched.
     */
    public void refreshActiveState() {
        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onStateExited();
        }
    }

    public void seekStates(long time) {
        if (stateManager.getPreviewState() != null) {
            stateManager.getPreviewState().onSeekPosition(time);
        }

        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onSeekPosition(time);
        }
    }

    /**
     * Reports a position change to both states without seeking the engine or calling the seek
     * listener.
     */
    public void notifyTimeChanged(long time) {
        if (stateManager.getPreviewState() != null) {
            stateManager.getPreviewState().onPositionChanged(time);
        }

        if (stateManager.getTopState() != null) {
            stateManager.getTopState().onPositionChanged(time);
        }
    }

    public void setEditRectVisible(int editRectVisible) {
        if (captionListener != null) {
            captionListener.onEditRectVisibilityChanged(editRectVisible);
        }
    }

    public void setStickerRectVisible(int actionId) {
        if (stickerListener != null) {
            stickerListener.onStickerRectVisibilityChanged(actionId);
        }
    }

    public void setFaceStickerTipVisible(boolean visible) {
        if (faceStickerListener != null) {
            faceStickerListener.onFaceStickerTipVisibilityChanged(visible);
        }
    }

    public void setPipRectVisible(int bRect) {
        if (pipListener != null) {
            pipListener.onPipRectVisibilityChanged(bRect);
        }
    }

    /*
     * 将滤镜特效添加到 clip 中
     */
    public BaseVideoClipEffect addFilterEffect(IVideoClip clip, String xmlPath, float progress) {
        // A null clip returns before any effect is removed.
        if (clip == null) {
            return null;
        }

        // Existing filters are removed first, so if the filter manager or the LUT effect is
        // missing below, the clip is left with no filter at all.
        int index = removeFilterEffects(clip);

        // Requires the engine to be set, because getFilterManager is called without a null check.
        IVideoFilterManager filterManager = editorEngine.getFilterManager();
        if (filterManager == null) {
            Debugger.logError("EditorControlView", "video filter manager is null");
            return null;
        }

        // Each call asks the engine's filter manager for a new "Lut" effect, which is then
        // configured after insertion.
        BaseVideoClipEffect effect = filterManager.getFilterEffect("Lut");

        if (effect == null) {
            Debugger.logError("EditorControlView", "filter is null");
            return null;
        }

        clip.insertEffect(index, effect);

        // Names, id and effect type 3 are copied only when xmlPath matches a stored filter by
        // name; the path and strength are set either way.
        FilterEntity filterEntity = FilterManager.getInstance().getFilterByName(xmlPath);
        if (filterEntity != null) {
            effect.setEffectType(3);
            effect.setZhName(filterEntity.getZhName());
            effect.setChName(filterEntity.getChName());
            effect.setEnName(filterEntity.getEnName());
            effect.setEffectId(filterEntity.getFilterId());
        }

        effect.setStringValue("Data File Path", xmlPath);
        effect.setStrength(progress);

        return effect;
    }

    /**
     * Implemented by whoever drives face stickers; calls made while no listener is set are
     * dropped.
     */
    public static interface OnFaceStickerListener {

        void onFaceStickerRequested();

        void onFaceStickerEffect(BaseVideoClipEffect effect);

        void onFaceStickerTipVisibilityChanged(boolean visible);
    }

    /*
     * 获取 clip 的滤镜特效，如果存在则直接返回
     */
    public BaseVideoClipEffect findFilterEffect(IVideoClip clip) {
        // Returns the first filter effect in list order and skips null entries; unlike
        // addFilterEffect, the clip must not be null.
        for (BaseVideoClipEffect effect : clip.getEffectList()) {
            if (effect != null && effect.isFilterEffect()) {
                return effect;
            }
        }
        return null;
    }

    /*
     * 移除滤镜特效，并且返回滤镜应该插入的起始位置
     */
    public int removeFilterEffects(IVideoClip clip) {
        // Returns the index at which the last filter effect was found, or 0 when there is none; a
        // clip with a face sticker effect always yields 1.
        int ret = 0;

        List<BaseVideoClipEffect> effectList = clip.getEffectList();
        for (int i = 0; i < effectList.size(); i++) {
            BaseVideoClipEffect effect = effectList.get(i);
            if (effect != null && effect.isFilterEffect()) {
                clip.removeEffect(effect);
                ret = i;
            }
        }

        // A face sticker overrides the index, so a filter found at 3 on such a clip still gives 1.
        if (clip.hasFaceStickerEffect()) {
            ret = 1;
        }

        return ret;
    }

    /**
     * Despite its name, this only forwards the caption to onCaptionChanged and does not seek.
     */
    public void setCurrentPosition(BaseCaption curCaption) {
        if (captionListener != null) {
            captionListener.onCaptionChanged(curCaption);
        }
    }

    public void notifyCaptionEditFinishedInternal() {
        if (captionListener != null) {
            captionListener.onCaptionEditFinished();
        }
    }

    public void setCurrentCaptionTemplate(BaseCaptionTemplate template) {
        if (captionListener != null) {
            captionListener.onCaptionTemplateChanged(template);
        }
    }

    public void setCaptionPosition(BaseCaption currentCaption) {
        if (captionListener != null) {
            captionListener.onCaptionPositionChanged(currentCaption);
        }
    }

    /**
     * onCaptionAdded is the only callback that returns a value, and it is what the addCaption
     * helpers return.
     */
    public interface OnCaptionListener {
        void onCaptionEditStart();

        void onCaptionEditEnd();

        void onCaptionEditFinished();

        BaseCaption onCaptionAdded(String text, long startTimeTime, long endTime, String xmlPath, int layoutTemplateIndex,
                boolean isDelete, long id, String align, float width, String textColor, String strokeColor, String shadowColor,
                int shadowWidth, String name, int level);

        void onCaptionChanged(BaseCaption newCaption);

        void onCaptionTemplateChanged(BaseCaptionTemplate template);

        void onCaptionPositionChanged(BaseCaption baseCaption);

        void onCaptionCreated(String text, String xmlPath, boolean isDelete, int layoutTemplateId, boolean clickIdx,
                boolean isTopFlag, String currentLang, String textColor, String strokeColor, String shadowColor,
                String alignment, int currentPosition, String skinPath, int ratio, boolean isCaptionChange,
                int shadowWidth);

        void onCaptionsChanged(List<BaseCaption> captions, String type);

        void onCaptionVisibilityChanged(boolean isVisible, boolean addStatus);

        void onCaptionSelected(int index);

        void onEditRectVisibilityChanged(int editRectVisible);

    }

    /**
     * The int argument is passed through unchanged from setStickerRectVisible.
     */
    public static interface OnStickerListener {
        void onStickerRectVisibilityChanged(int visible);
    }

    public static interface OnPipListener {
        void onPipRectVisibilityChanged(int visible);
    }

    /**
     * Receives every engine seek made through seekTo, whether or not a state triggered it.
     */
    public static interface OnUISeekingTimelineListener {
        void onSeekProgress(long progress);
    }

    /**
     * Each frame writes the interpolated height into the same params object and reapplies it, so
     * the view relays out per frame; for example, 300 to 420 over 100 ms.
     */
    private void animateHeight(int start, int end, int duration, ViewGroup.LayoutParams layoutParams) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }

        // IntEvaluator interpolates whole pixel values between start and end, so each animated
        // value can be cast to Integer below.
        heightAnimator = ValueAnimator.ofObject(new IntEvaluator(), start, end);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        heightAnimator.setDuration(duration);
        heightAnimator.start();
    }
}
