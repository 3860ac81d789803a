package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorCaptionUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.ui.dialog.CaptionInputDialogFragment;
import com.pribelio.statistic.impl.CaptionStatistics;
import com.pribelio.statistic.impl.ExportShareStatistics;

import java.util.LinkedList;

public class EditorAITemplateCaptionState extends EditorBaseState implements ICaptionStickerEditor {

    private CustomAlertDialog alertDialog;
    private BaseCaption[] captionHolder = null;
    protected BaseCaption currentCaption;
    private TemplateCaptionInputDialogFragment inputDialog;
    // 2: 添加状态, 4: 编辑已有字幕
    private int inputState = 2;
    protected int captionType;
    private String text;
    private int compoundTrackIndex = 0;

    public static class TemplateCaptionInputDialogFragment extends CaptionInputDialogFragment {
        OnDismissListener dismissListener;

        public void setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
        }

        @Override
        public LinkedList<CaptionSupportFun> getSupportFuns() {
            LinkedList<CaptionSupportFun> funcs = new LinkedList<>();
            funcs.add(CaptionSupportFun.FONT);
            return funcs;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        @Override
        public int getSoftInputMode() {
            return 32;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public EditorAITemplateCaptionState(Context context, EditorControlView controlView) {
        super("EditorAITemplateCaptionState", context, controlView);
        inputDialog = new TemplateCaptionInputDialogFragment();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        inputDialog.setOnDismissListener(listener);
    }

    @Override
    public void applyCaptionChange(BaseCaption caption, boolean isEntrance, boolean hasAddAtCurrentPosition) {
        if (caption != null) {
            captionType = caption.getCaptionType();
        }
        seekToCaption(caption, isEntrance);

        if (caption != null) {
            if ((currentCaption != caption)
                || hasAddAtCurrentPosition) {
                onDone();
            }
        }
        currentCaption = caption;
    }

    @Override
    public void setCaptionSelected(BaseCaption caption, boolean isSelectState) {
        applyCaptionChange(caption, isSelectState, false);
    }
    /**
     * 可添加字幕/贴纸的最大轨道索引
     */
    private static final float MAX_SUPPORT_CAPTION_NUM = 30.0f;

    private ITimeline getTimeline() {
        EditorEngine editorEngine = getEditorEngine();
        if (null == editorEngine) {
            Debugger.logError("EditorAITemplateCaptionState", "getTimeline -- editorEngine is null!");
            return null;
        }
        return editorEngine.getTimeline();
    }

    /**
     * 当前区域是否能继续添加字幕
     * @param inPosition inPosition
     * @param outPosition outPosition
     */
    private boolean canAddCaption(long inPosition, long outPosition) {
        ITimeline timeline = getTimeline();
        if (null == timeline) {
            Debugger.logError("EditorAITemplateCaptionState", "canAddCaption -- timeline is null!");
            return false;
        }
        return timeline.getCanAddCaptionOrStickerTrackIndex(inPosition, outPosition - inPosition)
                <= MAX_SUPPORT_CAPTION_NUM;
    }

    public void startAddCaption(BaseCaption caption) {
        if (!canAddCaption(0L, 3000000L)) {
            ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
        } else {
            if (null != getPreviewEffectListener()) {
                getPreviewEffectListener().onPreviewEffectAdded();
            }
            editorEngine.stop();

            showInputDialog(caption, null, 0);
        }
    }

    @Override
    public boolean isCaptionVisible() {
        return inputState == 4 || !isCaptionEditing();
    }

    private void seekToCaption(BaseCaption currentCaption, boolean isEntrance) {
        if (currentCaption != null) {
            setControlPosition(
                (isEntrance ? currentCaption.getInTime() : editorEngine.getCurrentPosition()), 2,
                true);
        }
    }

    @Override
    public void onPause(boolean isFinishing) {
        if(inputDialog != null) {
            inputDialog.hideSoftInput();
        }
        super.onPause(isFinishing);
    }

    @Override
    public void onStateExited() {
        super.onStateExited();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        hideCaptionPanel();
    }

    @Override
    public void setCaptionTextAt(String text, int index) {
        this.text = text;
        showInputDialog(currentCaption, null, index);
    }

    @Override
    public void addCaption(BaseCaption caption) {
        if (captionHolder == null) {
            captionHolder = new BaseCaption[]{caption};
        } else {
            captionHolder[0] = caption;
        }
    }

    @Override
    public void onPositionChanged(long position) {
    }

    private void showInputDialog(BaseCaption currentCaption, final
        CaptionInputDialogFragment.OnInputChangeCallback onInputChangeCallback, int index) {
        String captionLabel = null;
        String captionLabel_emoji = null;
        inputState = 2;
        boolean supportEmoji = true;
        if (currentCaption != null) {
            this.currentCaption = currentCaption;
            inputState = 4;
            if (currentCaption.isCompoundCaption()) {
                if (currentCaption.getCompoundCaptionTrackCount() != 1
                        && currentCaption.getCompoundCaptionTrackCount() != 0) {
                    this.compoundTrackIndex = index;
                    captionLabel_emoji = currentCaption.getText(index);
                    captionLabel = currentCaption.getOriginalText(index);
                } else {
                    captionLabel_emoji = currentCaption.getText();
                    captionLabel = currentCaption.getOriginalText(0);
                }
                supportEmoji = false;
            } else {
                captionLabel_emoji = currentCaption.getText();
            }
        }
        if (captionHolder == null) {
            captionHolder = new BaseCaption[]{currentCaption};
        } else {
            captionHolder[0] = currentCaption;
        }
        if (!inputDialog.isDialogShowing()) {
            captionType = currentCaption != null ? currentCaption.getCaptionType() : 0;
            String captionStyleId = currentCaption != null ? currentCaption.getCaptionStyleId() : "defaultCaptionId";
            String fontName = currentCaption != null ? currentCaption.getFontFamily() : "";
            String fontId = currentCaption != null ? currentCaption.getFontID() : "";
            String fontPath = currentCaption != null ? currentCaption.getFontPath() : "";
            String textColor = currentCaption != null ? currentCaption.getTextColor() : "";
            int inAnimationId = currentCaption != null ? currentCaption.getInAnimationId() : -1;
            String inAnimationPackageId = currentCaption != null ? currentCaption.getInAnimationPackageId() : "";
            int inAnimationDuration = currentCaption != null ? currentCaption.getInAnimationDuration() : 0;
            int duration = currentCaption != null ? (int) (currentCaption.getOutTime()  - currentCaption.getInTime()) / 1000 : 0;
            CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
            CaptionInputDialogFragment.DialogParam param = new CaptionInputDialogFragment.DialogParam(context);
            param.captionText = captionLabel_emoji;
            param.originalText = captionLabel;
            param.captionType = captionType;
            param.statisticsId = "ai_create";
            param.originalStyleId = captionStyleId;
            param.captionLimit = getCaptionLimitLength(currentCaption);
            param.fontName = fontName;
            param.fontId = fontId;
            param.fontFamily = fontPath;
            param.captionColor = textColor;
            param.showPage = supportEmoji;
            param.captionOffsetX = duration;
            param.captionStyleCode = inAnimationId;
            param.captionStyleExtra = inAnimationPackageId;
            param.captionOffsetY = inAnimationDuration;
            inputDialog.showDialog(param, captionStatistics, new CaptionInputDialogFragment.OnInputChangeCallback() {
                @Override
                public void onCaptionChanged(final CharSequence inputLabel, final String captionStyleId, String fontName, String fontId, String fontPath , String textColor, int inAnimationId, String inAnimationPackageId, int inAnimationDuration) {
                    boolean isAddCaption = true;
                    Debugger.logDebug("EditorAITemplateCaptionState", "onPositive");
                    if (inputState == 4) {//edit
                        isAddCaption = false;

                        String tmpLabel = inputLabel.toString().trim();
                        if (TextUtil.isEmpty(tmpLabel)
                            && (EditorAITemplateCaptionState.this.currentCaption == null
                                || !EditorAITemplateCaptionState.this.currentCaption.isCompoundCaption())) {
                            if (captionHolder[0] != null) {
                                controlView.notifyCaptionVisible(true);
                                captionHolder[0] = null;
                            }
                        }
                    }
                    final String newLabel = inputLabel.toString();
                    String realLabel = newLabel;
                    if (EditorAITemplateCaptionState.this.currentCaption != null
                            && EditorAITemplateCaptionState.this.currentCaption.isCompoundCaption() && TextUtil.isEmpty(newLabel.trim())) {
                        realLabel = newLabel.trim();
                    }
                    controlView.notifyCaptionCreated(realLabel, captionStyleId, true, captionType, true, isAddCaption, "", fontName, fontId, fontPath, textColor, inAnimationId, inAnimationPackageId, inAnimationDuration, false, compoundTrackIndex);
                }

                @Override
                public void onCaptionCommitted(final CharSequence inputLabel, String captionStyleId, String fontName, String fontId, String fontPath , String textColor, int inAnimationId, String inAnimationPackageId, int inAnimationDuration, boolean supportEmoji) {
                    Debugger.logDebug("EditorAITemplateCaptionState", "onCaptionChange");
                    boolean shouldNotEmpty = captionType != 3
                        && captionType != 1
                        && (EditorAITemplateCaptionState.this.currentCaption == null
                            || !EditorAITemplateCaptionState.this.currentCaption.isCompoundCaption());

                    if (TextUtil.isEmpty(inputLabel.toString().trim()) && shouldNotEmpty && inputState != 4) {
                        if (captionHolder[0] != null) {
                            controlView.notifyCaptionVisibility(true, false);
                            captionHolder[0] = null;
                        }

                    } else {
                        String newLabel = inputLabel.toString().replace("\u000f", "").replace("\u000e", "");
                        if (captionHolder[0] == null) {
                            captionHolder[0] = controlView.addCaptionAtStart(newLabel, captionStyleId, false,
                                System.currentTimeMillis(), 0.0F, fontName, fontId, textColor, inAnimationId, inAnimationPackageId, inAnimationDuration);
                        } else {
                            String realLabel = newLabel;
                            if (EditorAITemplateCaptionState.this.currentCaption != null
                                    && EditorAITemplateCaptionState.this.currentCaption.isCompoundCaption() && TextUtil.isEmpty(newLabel.trim())) {
                                realLabel = newLabel.trim();
                            }
                            controlView.notifyCaptionCreated(realLabel, captionStyleId, false, captionType,true, false, "", fontName, fontId, fontPath, textColor, inAnimationId, inAnimationPackageId, inAnimationDuration, supportEmoji, compoundTrackIndex);
                        }
                    }
                    if (captionType == 3) {
                        ExportShareStatistics.setRevisedStatus("revised");
                    }
                }

                @Override
                public void onUpdateAudio() {

                }
            });
            if (currentCaption != null && currentCaption.isCompoundCaption()) {
                inputDialog.setRequestedIndex(currentCaption.getCompoundCaptionType());
            }
        }
    }

    public void moveToCaption(BaseCaption caption) {
        controlView.setCurrentPosition(caption);
    }

    public void setSupportAdd(boolean isSupportAdd) {
    }

    @Override
    public void hideCaptionPanel() {
        Debugger.logDebug("EditorAITemplateCaptionState", "dismissInputCaptionDialog");
        if (inputDialog != null && inputDialog.isDialogShowing()) {
            inputDialog.dismiss();
        }
    }

    @Override
    public boolean isCaptionEditing() {
        if (inputDialog != null) {
            return inputDialog.isDialogShowing();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCaptionReset();
    }

    public void onPlaybackStarted() {

    }

    public void onPlaybackStopped() {

    }

    @Override
    public void onRangeChanged(long inPosition, long outPosition) {

    }

    public void onPlaybackFinished() {

    }

    @Override
    public void applyTimelineEffect(boolean apply, BaseVideoTimelineEffect timelineEffect) {

    }

    @Override
    public void refreshCaptions() {

    }

    public void setAddMode(boolean add) {

    }

    public void onExitEditMode() {

    }

    public void setControlPosition(long pos, int caller, boolean flush) {
        controlView.seekTo(pos, caller, flush);
    }

    public void onPreviewRefreshed() {

    }

    @Override
    public boolean isCaptionLocked() {
        return false;
    }

    @Override
    public void commitCaptionEdit() {

    }

    @Override
    public void removeCaption(BaseCaption caption) {

    }

    public boolean canEditCaption() {
        return true;
    }

    @Override
    public void setCaptionStyle(int captionId) {

    }

    @Override
    public boolean hasCaptionChanges() {
        return false;
    }

    @Override
    public boolean canUndoCaption() {
        return false;
    }

    @Override
    public void undoCaption() {

    }

    @Override
    public int getCaptionCount() {
        return 0;
    }

    public void onEnterEditMode() {

    }

    @Override
    public void setCaptionText(String text) {

    }

    public void onEffectAction(BaseVideoEffect baseVideoEffect, IEditorInteractionListener.Action action, boolean needRefresh, boolean undo) {

    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createCaptionUIController();
    }

    protected EditorCaptionUIController createCaptionUIController() {
        return null;
    }

    public void selectTimelineEffect(BaseVideoTimelineEffect baseVideoTimelineEffect) {

    }

    public void applyClipEffect(BaseVideoClipEffect baseVideoClipEffect) {

    }

    @Override
    public void onTimelineChanged(ITimeline iTimeline, boolean isNewTimeline) {
        super.onTimelineChanged(iTimeline, isNewTimeline);
        onDone();
        if (null != uiController) {
            ((EditorCaptionUIController) uiController).scrollToSelectedClip();
        }
    }

    @Override
    public void onCaptionStart() {

    }

    @Override
    public void onCaptionEnd() {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onCaptionReset() {
    }

    @Override
    public boolean isCaptionPanelShown() {
        return false;
    }

    @Override
    public void selectCaption(BaseCaption caption) {

    }

    public boolean canSelectCaption() {
        return true;
    }

    @Override
    public void updateCaptionAt(BaseCaption caption, int index) {
        if (null != inputDialog && inputDialog.isDialogShowing() && caption != null) {
            String captionLabel = caption.getText();
            String captionLabel_emoji = "";
            if (caption.isCompoundCaption()) {
                captionLabel = caption.getText(index);
                captionLabel_emoji = caption.getOriginalText(index);
                this.compoundTrackIndex = index;
                inputDialog.setRequestedIndex(caption.getCompoundCaptionType());
            }
            inputDialog.updateCaption(captionLabel, captionLabel_emoji, caption.getCaptionType(),
                caption.getCaptionStyleId(), getCaptionLimitLength(caption), caption.getFontFamily(), caption.getFontID(), caption.getTextColor(), caption.getInAnimationId(), caption.getInAnimationPackageId(),
                (int) (caption.getOutTime()  - caption.getInTime()) / 1000, caption.getInAnimationDuration(), false, !caption.isCompoundCaption());
        }
    }

    private int getCaptionLimitLength(BaseCaption caption) {
        int captionType = caption != null ? caption.getCaptionType() : 0;
        int limitLen = caption != null ? caption.getLimitLength() : 100;
        if (limitLen <= 0) {
            limitLen = 100;
            if (captionType == 1
                    || captionType == 2
                    || captionType == 3) {
                limitLen = 15;
            }
        }
        return limitLen;
    }

    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }

    // The template preview has no thumbnail panel of its own: its events change nothing here.

    @Override
    public void onFaceStickerSelected(BaseVideoClipEffect effect) {
    }

    @Override
    public void onFaceStickerDeleted() {
    }

    @Override
    public void onTextReadClicked() {
    }

    @Override
    public void onTimelineEffectSelected(BaseVideoTimelineEffect item) {
    }

    @Override
    public void onCaptionAdded(BaseCaption item) {
    }

    @Override
    public void onCaptionEdit() {
    }

    @Override
    public void onStickerDeleted() {
    }

    @Override
    public void onCaptionDeleted() {
    }

    @Override
    public void onEditFinished() {
    }

    @Override
    public void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean updatePreview,
            boolean isCopyAction) {
    }

    @Override
    public void onCopyClicked(boolean isSticker) {
    }

    /**
     * The playhead is not followed here; seeking is driven by setControlPosition.
     */
    @Override
    public void setCaptionTimeRange(long startTime, long endTime) {
    }
}
