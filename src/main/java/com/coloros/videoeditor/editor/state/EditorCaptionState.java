package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.coloros.aicaptions.AICaptions;
import com.coloros.aicaptions.IAiCaptionsCallback;
import com.coloros.aicaptions.IInParamCallback;
import com.coloros.aicaptions.model.AICaptionsParamBean;
import com.coloros.aicaptions.model.AiCaptionBean;
import com.coloros.aicaptions.model.CaptionsModuleObject;
import com.coloros.aicaptions.model.CaptionsObject;
import com.coloros.aicaptions.util.AudioUtil;
import com.coloros.common.thread.Future;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.captiontemplate.CaptionTemplateDialogFragment;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorCaptionUIController;
import com.coloros.videoeditor.engine.base.data.AudioFromVideoData;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.ui.dialog.AiCaptionListDialog;
import com.coloros.videoeditor.ui.dialog.CaptionInputDialogFragment;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;
import com.pribelio.statistic.impl.ExportShareStatistics;
import com.pribelio.statistic.impl.StickerStatistics;
import com.pribelio.statistic.impl.TailClipStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class EditorCaptionState extends EditorBaseState implements BaseRecycleAdapter.OnItemClickListener<Integer>, ICaptionStickerEditor, EditorCaptionUIController.OnButtonClickListener, IVideoPlayerListener {
    private static final String TAG = "EditorCaptionState";
    private static final long MAX_AUDIO_DURATION_SINGLE = 60000;
    private static final long MIN_AUDIO_DURATION = 1000;
    private static final int AUDIO_CHANNEL_NUM = 1;
    private static final long AUDIO_SAMPLE_RATE = 16000;
    /**
     * Trim-in offset given to the clip models of the timeline, 3.6E08 us.
     */
    private static final long PROGRESS_TIME_CODE = 360000000L;
    private static final long PROGRESS_DELAY_MILLIS = 100000;
    protected int captionType;

    public CaptionInputDialogFragment captionInputDialog;
    protected BaseCaption currentCaption;
    private String tabId = "subtitle";
    private int inputType = 2;
    private HashMap<IClip, ClipModel> clipModelMap = new HashMap<>();
    private boolean hasFaceSticker = false;
    private boolean isRecognizing = false;
    private BaseCaption[] captionHolder = null;
    private long captionStartTime = 0;
    private long playbackPosition;
    private boolean noTipChecked = false;
    private String subtitleSelect;
    private HashMap<BaseVideoClipEffect, ClipModel> effectModelMap = new HashMap<>();
    private AiCaptionsCache aiCaptionsCache;
    private CaptionTemplateDialogFragment captionTemplateDialog;
    private AiCaptionListDialog aiCaptionListDialog;
    private CustomAlertDialog loadingDialog;
    private CustomAlertDialog recognizeTipDialog;
    private Future<Void> recognizeTask;

    public EditorCaptionState(Context context, EditorControlView controlView) {
        super(TAG, context, controlView);
        aiCaptionsCache = ((AiCacheSaveHelper.IAiCacheCallback) context).getCache();
        captionInputDialog = new CaptionInputDialogFragment();
    }

    public AiCaptionsCache getAiCaptionsCache() {
        return aiCaptionsCache;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createCaptionUiController();
    }

    protected EditorCaptionUIController createCaptionUiController() {
        EditorCaptionUIController uiController = new EditorCaptionUIController(context, controlView, this, this, this);
        uiController.setButtonClickListener(this);
        return uiController;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (SystemUtils.isOverseaUser()) {
            ((EditorCaptionUIController) getUiController()).loadIconDrawable(8);
        } else {
            ((EditorCaptionUIController) getUiController()).loadIconDrawable(8);
        }
        if (aiCaptionListDialog == null) {
            aiCaptionListDialog = new AiCaptionListDialog(context, this, editorEngine);
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        if (timeline.getFaceStickerCount() > 0) {
            hasFaceSticker = true;
        } else {
            hasFaceSticker = false;
        }
        createLoadingDialog();
        onCaptionStart();
    }

    @Override
    public void applyCaptionChange(BaseCaption caption, boolean showPanel, boolean update) {
        if (caption != null) {
            captionType = caption.getCaptionType();
        }
        seekToCaption(caption, showPanel);
        if (caption != null && (currentCaption != caption || update)) {
            onDone();
        }
        if (caption != null) {
            ((EditorCaptionUIController) getUiController()).showCaptionPanel(caption);
        } else {
            ((EditorCaptionUIController) getUiController()).resetPanels();
        }
        currentCaption = caption;
    }

    @Override
    public void setCaptionSelected(BaseCaption selectedCaption, boolean isPlaying) {
        applyCaptionChange(selectedCaption, isPlaying, false);
    }

    private void seekToCaption(BaseCaption selectedCaption, boolean isPlaying) {
        if (selectedCaption != null) {
            long position = isPlaying ? selectedCaption.getInTime() : editorEngine.getCurrentPosition();
            setControlPosition(position, 2, true);
        }
    }

    @Override
    public void onResume(boolean isReturnFromPush) {
        super.onResume(isReturnFromPush);
        if (aiCaptionListDialog != null && aiCaptionListDialog.isDialogShowing()) {
            new Handler().postDelayed(() -> refreshAiCaptionList(), 250);
        }
        noTipChecked = PreferenceManager.getDefaultSharedPreferences(
                context)
                .getBoolean("false", false);
        onCaptionReset();
        refreshCaptions();
        if (captionInputDialog != null) {
            captionInputDialog.showSoftInput();
        }
    }

    private void refreshAiCaptionList() {
        aiCaptionListDialog.enableWindowAnimation();
    }

    @Override
    public void onPause(boolean navigateBack) {
        if (aiCaptionListDialog != null && aiCaptionListDialog.isDialogShowing()) {
            aiCaptionListDialog.disableWindowAnimation();
        }
        if (captionInputDialog != null) {
            captionInputDialog.hideSoftInput();
        }
        super.onPause(navigateBack);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        hideCaptionPanel();
        if (recognizeTipDialog != null && recognizeTipDialog.isShowing()) {
            recognizeTipDialog.dismiss();
        }
        if (aiCaptionListDialog != null && aiCaptionListDialog.isDialogShowing()) {
            aiCaptionListDialog.dismissDialog();
        }
        editorEngine.removeVideoPlayerListener(this);
    }

    @Override
    public void onCaptionReset() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            boolean ifAICaptionsVisible = timeline.getAiCaptionsVisible();
            boolean needRecognizeAiCaption = timeline.isNeedRecognizeAiCaption();
            boolean notNullInTimeLine = hasRecognizedText();
            boolean result = ifAICaptionsVisible && !needRecognizeAiCaption && notNullInTimeLine;
            Debugger.logDebug(TAG, "refreshAIButtonState: ifAICaptionsVisible:" + ifAICaptionsVisible
                    + ",needRecognizeAiCaption:" + needRecognizeAiCaption + ",notNullInTimeLine:" + notNullInTimeLine);
            ((EditorCaptionUIController) getUiController()).setAiCaptionSelected(result);
        }
    }

    private void checkAiCaptionContent(boolean manualCaption, boolean checkAITimeLine) {
        if (editorEngine == null) {
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        List<BaseCaption> caption = timeline.getCaptionList();
        boolean result = false;
        for (BaseCaption base : caption) {
            if (base.getCaptionType() == 1) {
                result = true;
                break;
            }
        }
        if (caption.size() != 0 && result) {
            return;
        }
        ScreenUtils.showToast(context, R.string.editor_text_caption_current_video_clip_no_ai_content);
    }

    @Override
    public void onStateEntered() {
        ((EditorCaptionUIController) getUiController()).onClear();
    }

    @Override
    public void setCaptionTextAt(String text, int index) {
        subtitleSelect = text;
        if (getUiController() != null) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            showCaptionInputDialog(currentCaption, null);
        }
    }

    @Override
    public void addCaption(BaseCaption caption) {
        if (captionHolder == null) {
            captionHolder = new BaseCaption[]{caption};
        } else {
            captionHolder[0] = caption;
        }
    }

    public void showCaptionInputDialog(BaseCaption caption, CaptionInputDialogFragment.OnInputChangeCallback onInputChangeCallback) {
        if (hasCaptionChanges()) {
            captionTemplateDialog.dismissWithUndo();
        }
        if (captionInputDialog == null) {
            captionInputDialog = new CaptionInputDialogFragment();
        }
        // 2 inserts a new caption, 4 edits the given one
        inputType = 2;
        String text = null;
        if (caption != null) {
            inputType = 4;
            text = caption.getText();
        }

        if (captionHolder == null) {
            captionHolder = new BaseCaption[]{caption};
        } else {
            captionHolder[0] = caption;
        }
        if (!captionInputDialog.isDialogShowing()) {
            captionType = caption != null ? caption.getCaptionType() : 0;
            String styleId = caption != null ? caption.getCaptionStyleId() : "defaultCaptionId";
            String fontFamily = caption != null ? caption.getFontFamily() : "";
            String fontId = caption != null ? caption.getFontID() : "";
            String fontPath = caption != null ? caption.getFontPath() : "";
            String textColor = caption != null ? caption.getTextColor() : "";
            int inAnimationId = caption != null ? caption.getInAnimationId() : -1;
            String inAnimationPkgId = caption != null ? caption.getInAnimationPackageId() : "";
            int inAnimationDuration = caption != null ? caption.getInAnimationDuration() : 0;
            int duration = caption != null ? (int) (caption.getOutTime() - caption.getInTime()) / 1000 : 0;
            CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
            CaptionInputDialogFragment.DialogParam dialogParam = new CaptionInputDialogFragment.DialogParam(context);
            dialogParam.captionText = text;
            dialogParam.captionType = captionType;
            dialogParam.statisticsId = "manual_create";
            dialogParam.originalStyleId = styleId;
            dialogParam.captionLimit = getCaptionLimitLength(caption);
            dialogParam.fontName = fontFamily;
            dialogParam.fontId = fontId;
            dialogParam.fontFamily = fontPath;
            dialogParam.captionColor = textColor;
            dialogParam.showPage = false;
            dialogParam.needUpdateConfirm = caption != null ? !TextUtil.isEmpty(caption.getSoundEffectPath()) : false;
            dialogParam.captionOffsetX = duration;
            dialogParam.captionStyleCode = inAnimationId;
            dialogParam.captionStyleExtra = inAnimationPkgId;
            dialogParam.captionOffsetY = inAnimationDuration;
            if (isContextAk() && !isCaptionLocked() || !isContextAk()) {
                dialogParam.originalText = text;
            }
            captionInputDialog.showDialog(dialogParam, captionStatistics,
                    new CaptionInputDialogFragment.OnInputChangeCallback() {
                        @Override
                        public void onCaptionChanged(CharSequence text, String styleId,
                                                     String fontFamily, String fontId,
                                                     String fontPath, String textColor,
                                                     int animationId, String animationPkgId,
                                                     int duration) {
                            boolean captionAdded = true;
                            if (inputType == 4) {
                                if (TextUtil.isEmpty(text.toString()
                                        .trim())) {
                                    if (captionHolder[0] != null) {
                                        controlView.notifyCaptionVisible(true);
                                        captionHolder[0] = null;
                                    }
                                }
                                captionAdded = false;
                            }

                            controlView.notifyCaptionCreated(text.toString(), styleId, true, captionType,
                                    true, captionAdded, tabId, fontFamily, fontId,
                                    fontPath, textColor, animationId, animationPkgId,
                                    duration, false, 0);

                        }

                        @Override
                        public void onCaptionCommitted(CharSequence text, String styleId,
                                                       String fontFamily, String fontId,
                                                       String fontPath, String textColor,
                                                       int animationId, String animationPkgId,
                                                       int duration, boolean isTyping) {
                            boolean checkEditText = (captionType != 3 && captionType != 1);
                            if (TextUtil.isEmpty(text.toString()
                                    .trim()) && checkEditText && inputType != 4) {
                                if (captionHolder[0] != null) {
                                    controlView.notifyCaptionVisibility(true, false);
                                    captionHolder[0] = null;
                                }
                            } else {
                                String input = text.toString()
                                        .replace("\u000F",
                                                "")
                                        .replace("\u000E", "");
                                if (captionHolder[0] == null) {
                                    captionHolder[0] = controlView.addCaptionAtCurrentTime(input, styleId, false, System.currentTimeMillis(), tabId, 0.0F, fontFamily, fontId, textColor, animationId, animationPkgId, duration);
                                } else {
                                    controlView.notifyCaptionCreated(input, styleId, false, captionType, true, false, tabId, fontFamily, fontId, fontPath, textColor, animationId, animationPkgId, duration, isTyping, 0);
                                }
                            }

                            if (captionType == 3) {
                                reportTailEdit(true, TextUtil.isEmpty(text.toString()
                                        .trim()) ? "" : text.toString()
                                        .trim());
                                ExportShareStatistics.setRevisedStatus("revised");
                            }
                        }

                        @Override
                        public void onUpdateAudio() {
                            if (currentCaption == null) {
                                Debugger.logError(TAG, "onUpdateReadText mCurCaption == null ");
                            }
                        }
                    }
            );
        }
    }

    @Override
    public boolean isCaptionVisible() {
        return inputType == 4 || !isCaptionEditing();
    }

    @Override
    public void hideCaptionPanel() {
        if (captionInputDialog != null && captionInputDialog.isDialogShowing()) {
            captionInputDialog.dismiss();
        }
    }

    @Override
    public boolean isCaptionEditing() {
        return captionInputDialog != null ? captionInputDialog.isDialogShowing() : false;
    }

    @Override
    public boolean hasCaptionChanges() {
        return captionTemplateDialog != null ? captionTemplateDialog.isDialogShowing() : false;
    }

    @Override
    public boolean onBackPressed() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            captionTemplateDialog.notifyTemplateChanged();
        }
        return super.onBackPressed();
    }

    @Override
    public void resetPlayPosition() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            BaseCaptionTemplate template = captionTemplateDialog.getCaptionTemplate();
            if (template == null) {
                super.resetPlayPosition();
            } else {
                editorEngine.setTrimRange(template.getInTime(), template.getOutTime());
            }
        } else {
            super.resetPlayPosition();
        }
    }

    @Override
    public void undoCaption() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            captionTemplateDialog.dismissWithUndo();
        }
    }

    @Override
    public boolean canUndoCaption() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            return captionTemplateDialog.isRevising();
        }
        return false;
    }

    @Override
    public void setCaptionStyle(int index) {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            captionTemplateDialog.showKeyboard();
            captionTemplateDialog.selectCaption(index);
        }
    }

    @Override
    public void onCaptionTemplateSelected(BaseCaptionTemplate template) {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            captionTemplateDialog.applyCaptionTemplate(template);
        }
    }

    @Override
    public int getCaptionCount() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            return captionTemplateDialog.getCaptionIndex();
        }
        return 0;
    }

    @Override
    public boolean isCaptionPanelShown() {
        if (captionTemplateDialog != null && captionTemplateDialog.isDialogShowing()) {
            return captionTemplateDialog.isSoftInputShowing();
        }
        return false;
    }

    @Override
    public void onTimelineEffectSelected(BaseVideoTimelineEffect timelineEffect) {
        pauseEngineIfPlaying();
        if (timelineEffect instanceof BaseCaptionTemplate) {
            BaseCaptionTemplate template = (BaseCaptionTemplate) timelineEffect;
        } else {
            controlView.setCurrentCaptionTemplate(null);
            ((EditorCaptionUIController) getUiController()).updateTimelineSelection(false, (BaseVideoTimelineEffect) null);
        }
    }

    public void addManualCaption() {
        if ((uiController != null)) {
            ((EditorCaptionUIController) uiController).dismissPreviewEffect();
        }
        reportStickerClick("subtitle", false, "subtitle");
        startAddCaption(null);
    }

    public void startAddCaption(BaseCaption copyCaption) {
        if (!((EditorCaptionUIController) getUiController()).canAddSticker(editorEngine.getCurrentPosition(), editorEngine.getCurrentPosition() + 3000000L)) {
            ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
            return;
        }
        editorEngine.pause();
        showCaptionInputDialog(copyCaption, null);
    }

    public void reportStickerClick(String tabName, boolean isReNew, String funType) {

        if (TextUtil.isEmpty(tabName)) {
            Debugger.logError(TAG, "onStickerClickStatistics, itemId is null");
            return;
        }

        EditorBaseState currentState = controlView.getEditorStateManager().getTopState();
        if (currentState == null) {
            Debugger.logDebug(TAG, "state is null");
            return;
        }

        StickerStatistics stickerStatistics = getStateContext().getEditorStatistics().getStickerStatistics();

        StatisticsEvent clickEvent = stickerStatistics.createEvent("click");
        clickEvent.putParam("item_id", tabName);
        String tabId = currentState.getStateExtra();
        tabId = "ai_sticker".equals(tabName) ? "ai_sticker" : tabId;
        clickEvent.putParam("tab_id", tabId);
        if (tabName.equals("ai_subtitle")) {
            if (isReNew) {
                clickEvent.putParam("is_renew", "true");
            } else {
                clickEvent.putParam("is_renew", "false");
            }
        }
        clickEvent.putParam("fun_type", funType);
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(clickEvent));
    }

    private void reportAiDialogClick(String cancleOrRenew) {

        if (TextUtil.isEmpty(cancleOrRenew)) {
            Debugger.logError(TAG, "onAiDialogStatistics, cancleOrRenew is null");
            return;
        }

        EditorBaseState currentState = controlView.getEditorStateManager().getTopState();
        if (currentState == null) {
            Debugger.logError(TAG, "onAiDialogStatistics state is null");
            return;
        }
        StickerStatistics stickerStatistics = getStateContext().getEditorStatistics().getStickerStatistics();
        StatisticsEvent clickEvent = stickerStatistics.createEvent("click");
        clickEvent.putParam("renew_add", cancleOrRenew);
        clickEvent.putParam("tab_id", currentState.getStateExtra());
        clickEvent.putParam("item_id", "ai_subtitle");
        clickEvent.putParam("is_renew", "true");
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(clickEvent));
    }

    private void startAiRecognition() {
        if (editorEngine == null) {
            Debugger.logError(TAG, " when showOrRequestAICaptions the mEditorEngine is null, return");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        List<IVideoClip> clips = getClipsWithAudio(timeline);
        if (clips.isEmpty()) {
            ScreenUtils.showToast(context, R.string.editor_text_caption_current_video_clip_no_ai_content);
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            ScreenUtils.showToast(context, R.string.editor_caption_network_failed);
            Debugger.logError(TAG, "no network connect, return");
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            editorEngine.pause();
            recognizeTask = recognizeAiCaptions(clips, editorEngine.getTimeline().getAiCaptionStyleId(), false, null);
        }
    }

    @Override
    public void onButtonClick(View v) {
        if (v.getId() != R.id.caption_sub_menu_editor_layout && ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ai_caption) {
            reportStickerClick("ai_subtitle", v.isSelected(), "subtitle");
            subtitleSelect = "";
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            if (v.isSelected()) {
                if (noTipChecked) {
                    startAiRecognition();
                } else {
                    if (recognizeTipDialog == null) {
                        recognizeTipDialog = createRecognizeTipDialog();
                    }
                    recognizeTipDialog.show();
                }
            } else {
                startAiRecognition();
                reportAiSubtitleSwitch("on");
            }
            onCaptionStart();
        } else if (id == R.id.btn_manual_caption) {
            addManualCaption();
        } else if (id == R.id.sticker_sub_menu_add_layout) {
            reportStickerClick("sticker", false, "sticker");
        } else if (id == R.id.sticker_sub_menu_copy_layout) {
            reportStickerClick("copy", false, "sticker");
        } else if (id == R.id.caption_sub_menu_editor_layout) {
            reportStickerClick("edit", false, "subtitle");
        } else if (id == R.id.caption_sub_menu_delete) {
            reportStickerClick("delete", false, "subtitle");
        } else if (id == R.id.sticker_sub_menu_delete_layout) {
            reportStickerClick("delete", false, "sticker");
        } else if (id == R.id.caption_sub_menu_copy_layout) {
            reportStickerClick("copy", false, "subtitle");
        } else if (id == R.id.face_sticker_sub_menu_delete_layout) {
            reportStickerClick("delete", false, "ai_sticker");
        } else if (id == R.id.caption_template_sub_menu_layout) {
            reportStickerClick("subtitle_template", false, "subtitle_template");
        }

    }

    private CustomAlertDialog createLoadingDialog() {
        CustomAlertDialog dialog = CustomDialogHelper.createProgressDialog(context, context.getString(R.string.text_ai_captions_loading),
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (recognizeTask != null && !recognizeTask.isDone()) {
                        recognizeTask.cancel();
                    }
                }
            });
        dialog.setCancelable(false);
        return dialog;
    }

    public CustomAlertDialog createRecognizeTipDialog() {
        CustomAlertDialog dialog = CustomDialogHelper.createConfirmDialog(context, context.getString(R.string.editor_caption_recognize_ai_caption), context.getString(R.string.editor_caption_ai_tip), context.getString(R.string.editor_caption_recognize_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAiRecognition();
                if(noTipChecked) {
                PreferenceManager.getDefaultSharedPreferences(
                        context)
                        .edit()
                        .putBoolean("false", true)
                        .apply();
                }
                reportAiDialogClick("1");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportAiDialogClick("0");
            }
        });
        CheckBox checkBox = new CheckBox(dialog.getContext());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noTipChecked = isChecked;
            }
        });

        FrameLayout.LayoutParams checkBoxParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.draft_video_checkbox_height));
        checkBoxParam.leftMargin = (int) context.getResources().getDimension(R.dimen.editor_ai_caption_tip_checkbox_margin_left);
        checkBoxParam.topMargin = (int) context.getResources().getDimension(R.dimen.editor_ai_caption_tip_checkbox_margin_top);
        checkBoxParam.bottomMargin = (int) context.getResources().getDimension(R.dimen.editor_ai_caption_tip_checkbox_margin_bottom);
        checkBox.setLayoutParams(checkBoxParam);
        checkBox.setText(R.string.editor_caption_ai_no_tip);
        checkBox.setTextColor(context.getColor(R.color.timeline_date_text_color));
        checkBox.setButtonDrawable(R.drawable.icon_checkbox_button);
        checkBox.setPadding((int) context.getResources().getDimension(R.dimen.editor_ai_caption_tip_checkbox_margin_top), 0, 0, 0);
        dialog.setCustomView(checkBox);
        dialog.setCancelable(false);
        return dialog;
    }

    public List<IVideoClip> getClipsWithAudio(ITimeline timeline) {
        List<IVideoClip> videoClips = new ArrayList<>();
        if (timeline == null) {
            return videoClips;
        }
        IVideoTrack mainTrack = timeline.getVideoTrack(0);
        if (mainTrack != null) {
            List<IVideoClip> mainClips = mainTrack.getClipList();
            if (mainClips != null) {
                int videoClipSize = mainClips.size();
                for (int i = 0; i < videoClipSize; i++) {
                    IVideoClip videoClip = mainClips.get(i);
                    if (videoClip.haveAudio()) {
                        videoClips.add(videoClip);
                    }
                }
            }
        }
        return videoClips;
    }

    @Override
    public void onCaptionStart() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        boolean ifAICaptionsVisible = timeline.getAiCaptionsVisible();
        boolean needRecognizeAiCaption = timeline.isNeedRecognizeAiCaption();
        boolean notNullInTimeLine = hasRecognizedText();
        boolean result = ifAICaptionsVisible && !needRecognizeAiCaption && notNullInTimeLine;
        ((EditorCaptionUIController) getUiController()).setAiCaptionSelected(result);
    }

    public void pausePlayback() {
        controlView.notifyCaptionVisible(false);
    }

    public Future<Void> recognizeAiCaptions(List<IVideoClip> videoClips, String captionStyleId, boolean isReNew, EditorCaptionState.OnRecognizeCallback onRecognizeCallback) {
        long requestTime = System.currentTimeMillis();
        aiCaptionsCache = new AiCaptionsCache();
        IInParamCallback<AICaptionsParamBean, Bundle> inParamCallback =
                new IInParamCallback<AICaptionsParamBean, Bundle>() {
                    @Override
                    public AICaptionsParamBean createParamBean(Bundle bundle) throws Exception {
                        long limitDuration = bundle.getLong("limitDuration.key", MAX_AUDIO_DURATION_SINGLE);
                        long minDuration = bundle.getLong("minDuration.key", MIN_AUDIO_DURATION);
                        int channel = bundle.getInt("channel.key", AUDIO_CHANNEL_NUM);
                        long sampleRate = bundle.getLong("sampleRate.key", AUDIO_SAMPLE_RATE);
                        String fileFormat = bundle.getString("fileFormat.key");
                        List<AudioFromVideoData> audioFromVideoDataList = editorEngine.extractAudio(
                                limitDuration, minDuration, channel, sampleRate, fileFormat, videoClips);
                        AICaptionsParamBean paramBean = new AICaptionsParamBean();
                        if (audioFromVideoDataList != null) {
                            HashMap<String, List<String>> videoToAudioMap = new HashMap<>();
                            int audioFromVideoDataSize = audioFromVideoDataList.size();
                            AudioFromVideoData audioFromVideoData;
                            for (int i = 0; i < audioFromVideoDataSize; i++) {
                                audioFromVideoData = audioFromVideoDataList.get(i);
                                List<String> videoList = videoToAudioMap.get(audioFromVideoData.getTempPath());
                                if (videoList == null) {
                                    videoList = new ArrayList<>();
                                    videoToAudioMap.put(audioFromVideoData.getTempPath(), videoList);
                                }
                                videoList.add(audioFromVideoData.getPath());
                            }

                            for (int j = 0; j < audioFromVideoDataSize; j++) {
                                audioFromVideoData = audioFromVideoDataList.get(j);
                                Map<String, String> extraMap = new LinkedHashMap<>();
                                extraMap.put("videoFormat", audioFromVideoData.getMimeType());
                                extraMap.put("channelNum", audioFromVideoData.getLabel());
                                extraMap.put("sampleRate", audioFromVideoData.getTitle());
                                extraMap.put("videoPath", audioFromVideoData.getTempPath());
                                extraMap.put("startTrimTime", String.valueOf(audioFromVideoData.getMinTime()));
                                extraMap.put("endTrimTime", String.valueOf(audioFromVideoData.getMaxTime()));
                                AICaptionsParamBean.AudioBean audioBean = new AICaptionsParamBean.AudioBean(
                                        audioFromVideoData.getTempPath(),
                                        audioFromVideoData.getPath(),
                                        TimeUnit.MICROSECONDS.toMillis(audioFromVideoData.getMinTime()),
                                        TimeUnit.MICROSECONDS.toMillis(audioFromVideoData.getMaxTime()),
                                        15,
                                        extraMap);
                                paramBean.getAudioBeans().add(audioBean);
                            }
                            aiCaptionsCache.setVideoToAudioMap(videoToAudioMap);
                        }
                        return paramBean;
                    }
                };

        return AICaptions.recognize(inParamCallback, new IAiCaptionsCallback<List<Pair<IVideoClip, List<BaseCaption>>>>() {
            @Override
            public List<Pair<IVideoClip, List<BaseCaption>>> buildCaptionPairs(CaptionsModuleObject<AiCaptionBean> captionsObject) {
                int code = captionsObject.getType();
                Debugger.logWarn(TAG, "onOriginCaptionsBack code:" + code);
                if (code == 0) {
                    if (captionsObject.getCaptions() != null) {
                        aiCaptionsCache.setOriginCaptionsMap(captionsObject.getCaptions().getCaptions());
                        for (AICaptionsParamBean.AudioBean audioBean : captionsObject.getParamBean().getAudioBeans()) {
                            aiCaptionsCache.putToRecognizedMap(audioBean.getName(), audioBean.getFileSize(), audioBean.getDurationMillis());
                        }
                    }
                    List<Pair<IVideoClip, List<BaseCaption>>> captionPairs = new ArrayList<>();
                    ITimeline timeline = editorEngine.getTimeline();
                    if (timeline != null) {
                        long captionId = System.currentTimeMillis();
                        for (int videoTrackIndex = 0; videoTrackIndex < timeline.getVideoTrackCount(); videoTrackIndex++) {
                            IVideoTrack videoTrack = timeline.getVideoTrack(videoTrackIndex);
                            List<IVideoClip> trackClips = videoTrack.getClipList();
                            for (IVideoClip videoClip : trackClips) {
                                List<BaseCaption> captions = aiCaptionsCache.getCaptions(editorEngine, videoClip, captionStyleId, captionId);
                                videoClip.setAICaptionId(captionId);
                                videoClip.setRequestTrimInTime(videoClip.getTrimIn());
                                videoClip.setRequestTrimOutTime(videoClip.getTrimOut());
                                if (!captions.isEmpty()) {
                                    captionPairs.add(Pair.create(videoClip, captions));
                                }
                            }
                        }
                    }
                    aiCaptionsCache.logRecognizedClips();
                    return captionPairs;
                } else {
                    Debugger.logError(TAG, "Get AI Caption failed");
                    return null;
                }
            }

            @Override
            public void onStepChanged(int step) {
                Debugger.logDebug(TAG, "current AI Captions step is :" + step);
                if (step == 0) {
                    Debugger.logDebug(TAG, "AI Captions recognize success");
                } else if (step == 1) {
                    Debugger.logDebug(TAG, "AI Captions recognize failed");
                } else if (step == 4) {
                    Debugger.logDebug(TAG, "AI Captions is getting results");
                } else if (step == 3) {
                    Debugger.logDebug(TAG, "AI Captions is upload files ");
                } else if (step == 6) {
                    Debugger.logDebug(TAG, "AI Captions is all finish ");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResult(CaptionsModuleObject<AiCaptionBean> captionsObject, List<Pair<IVideoClip, List<BaseCaption>>> captionPairs) {
                Debugger.logDebug(TAG, "requestAICaptions: code : "
                        + captionsObject.getType()
                        + ", msg : "
                        + captionsObject.getMessage());
                int operResult = 3;
                long captionId = 0L;
                StringBuilder wordCount = new StringBuilder();
                if (captionsObject.getType() == 0) {
                    if (captionPairs != null && captionPairs.size() > 0) {
                        for (Pair<IVideoClip, List<BaseCaption>> pair : captionPairs) {
                            if (pair.second != null && !pair.second.isEmpty()) {
                                captionId = pair.second.get(0).getCaptionId();
                                break;
                            }
                        }
                        Debugger.logWarn(TAG, TAG + " caption size is :" + captionPairs.size());
                        operResult = 0;
                        boolean isFirstWord = true;
                        CaptionsObject<AiCaptionBean> captionsObj = captionsObject.getCaptions();
                        if (captionsObj != null) {
                            Map<String, List<AiCaptionBean>> originCaps = captionsObj.getCaptions();
                            if (originCaps != null) {
                                for (List<AiCaptionBean> captionBeen : originCaps.values()) {
                                    if (captionBeen == null) {
                                        continue;
                                    }
                                    // word counts of all captions, joined by "*"
                                    for (AiCaptionBean bean : captionBeen) {
                                        if (isFirstWord) {
                                            isFirstWord = false;
                                        } else {
                                            wordCount.append("*");
                                        }
                                        wordCount.append(bean.getText().length());
                                    }
                                }
                            }
                        }
                        applyRecognizedCaptions(captionPairs);
                    } else {
                        aiCaptionsCache = ((AiCacheSaveHelper.IAiCacheCallback) context).getCache();
                        ScreenUtils.showToast(context, R.string.editor_text_caption_current_video_clip_no_ai_content);
                        operResult = 3;
                    }
                    if (onRecognizeCallback != null) {
                        onRecognizeCallback.onSuccess();
                    }
                } else if (captionsObject.getType() == 1) {
                    operResult = 1;
                    ScreenUtils.showToast(context, R.string.text_ai_captions_generate_failed);
                    if (onRecognizeCallback != null) {
                        onRecognizeCallback.onFailure();
                    }
                    aiCaptionsCache = ((AiCacheSaveHelper.IAiCacheCallback) context).getCache();
                } else if (captionsObject.getType() == 2) {
                    operResult = 2;
                    if (onRecognizeCallback != null) {
                        onRecognizeCallback.onCancelled();
                    }
                    aiCaptionsCache = ((AiCacheSaveHelper.IAiCacheCallback) context).getCache();
                } else {
                    operResult = -1;
                    if (onRecognizeCallback != null) {
                        onRecognizeCallback.onFailure();
                    }
                    aiCaptionsCache = ((AiCacheSaveHelper.IAiCacheCallback) context).getCache();
                }
                onCaptionReset();
                List<Object> infoList = new ArrayList<>();
                AICaptionsParamBean paramBean = captionsObject.getParamBean();
                long duration = 0;
                if (paramBean != null && paramBean.getAudioBeans() != null && paramBean.getAudioBeans().size() > 0) {
                    for (AICaptionsParamBean.AudioBean audioBean : paramBean.getAudioBeans()) {
                        try {
                            duration += Long.parseLong(AudioUtil.getAudioDuration(audioBean.getFilePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        infoList.add(audioBean.getExtras());
                    }
                }
                String audioInfo = null;
                if (!infoList.isEmpty()) {
                    audioInfo = JsonUtil.toJson(infoList);
                }
                reportAiSubtitleAdd(requestTime, captionsObject.getTransformTime(),
                    captionsObject.getUploadTime(),
                    captionsObject.getRecognitionTime(),
                    String.valueOf(operResult),
                    captionsObject.getMessage(),
                    String.valueOf(System.currentTimeMillis()),
                    captionId,
                    String.valueOf(duration),
                    audioInfo,
                    String.valueOf(wordCount),
                    isReNew);
            }
        });
    }

    public void applyRecognizedCaptions(List<Pair<IVideoClip, List<BaseCaption>>> captions) {
        if (captions == null) {
            Debugger.logWarn(TAG, "Ai captions is null !");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        timeline.clearAICaption();
        if (!isSecondTrackEmpty(timeline)) {
            timeline.captionAndStickerMoveToNextTrackForAI();
        }

        for (Pair<IVideoClip, List<BaseCaption>> pair : captions) {
            for (BaseCaption caption : pair.second) {
                controlView.addCaptionInternal(caption.getText(), caption.getInTime(),
                        caption.getOutTime(), caption.getCaptionStyleId(),
                        caption.getCaptionType(), false,
                        caption.getCaptionId(), tabId,
                        caption.getTrackIndex(), caption.getFontFamily(),
                        caption.getFontID(), caption.getTextColor(),
                        caption.getInAnimationId(), caption.getInAnimationPackageId(), caption.getInAnimationDuration());
            }
        }
        checkAiCaptionContent(true, true);
        editorEngine.getTimeline().setNeedRecognizeAiCaption(false);
        ((AiCacheSaveHelper.IAiCacheCallback) context).saveCache(aiCaptionsCache);

        List<BaseCaption> captionList = timeline.getAllAiCaptions();
        applyAiCaptions(captionList, context.getString(R.string.editor_caption_undo_recognize_ai_caption));
        BaseCaption firstCaption = findFirstAiCaption();
        if (firstCaption != null) {
            ((EditorCaptionUIController) getUiController()).selectClipInTimeline(buildClipModel((BaseVideoTimelineEffect) firstCaption, 0));
        }

    }

    private boolean isSecondTrackEmpty(ITimeline timeline) {
        List<BaseVideoTimelineEffect> secondTimeline = timeline.getCaptionAndStickerList().get(1);
        return secondTimeline == null || secondTimeline.isEmpty();
    }

    private void applyAiCaptions(List<BaseCaption> captions, String funType) {
        if (!captions.isEmpty()) {
            editorEngine.getTimeline().sortCaption();
            editorEngine.getTimeline().setAiCaptionVisible(true);
            ((EditorCaptionUIController) getUiController()).setAiCaptionSelected(true);
            refreshCaptions();
            editorEngine.loadTimeline(editorEngine.getTimeline(), false);
            controlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
            recordOperationPair(funType, "caption");
        }
    }

    public void editCaption(BaseCaption caption) {
        reportCaptionEdit(caption, true);
    }

    private void reportAiSubtitleSwitch(String on_off) {
        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent subtitleSwitchEvent = captionStatistics.createEvent("ai_subtitle_switch");
        if (subtitleSwitchEvent != null) {
            subtitleSwitchEvent.putParam("on_off", on_off);
            captionStatistics.dispatchReport(new BaseStatistic.EventReport(subtitleSwitchEvent));
        }
    }

    private void reportAiSubtitleAdd(long timeStamps, long extractAudioCost, long uploadAudioCost, long requestTime, String operResult, String errMsg, String endTime,
                                     long subtitleId, String duration, String audioInfo, String wordCount, boolean isReNew) {

        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent subtitleAddEvent = captionStatistics.createEvent("ai_subtitle_add");
        subtitleAddEvent.putParam("subtitle_id", String.valueOf(subtitleId))
                .putParam("extract_audio_cost", String.valueOf(extractAudioCost))
                .putParam("upload_audio_cost", String.valueOf(uploadAudioCost))
                .putParam("require_result_cost", String.valueOf(requestTime))
                .putParam("oper_result", operResult)
                .putParam("err_msg", errMsg)
                .putParam("end_time", endTime)
                .putParam("duration", duration)
                .putParam("audio_info", audioInfo)
                .putParam("word_cnt", wordCount)
                .putParam("is_renew", isReNew ? "true" : "false");
        captionStatistics.dispatchReport(new BaseStatistic.EventReport(timeStamps, subtitleAddEvent, false));
    }

    private void reportCaptionEdit(BaseCaption curCaption, boolean isSuccess) {

        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent subtitleSwitchEvent = captionStatistics.createEvent("ai_subtitle_edit");
        subtitleSwitchEvent.putParam("subtitle_id", String.valueOf(curCaption.getCaptionId()))
                .putParam("recognize_content", curCaption.getOriginText())
                .putParam("before_content", curCaption.getText())
                .putParam("result_content", curCaption.getText())
                .putParam("is_success", isSuccess ? "true" : "false")
                .putParam("tab_id", tabId)
                .putParam("subtitle_select", subtitleSelect);
        captionStatistics.dispatchReport(new BaseStatistic.EventReport(subtitleSwitchEvent));
        subtitleSelect = "";

    }

    private void reportTailEdit(boolean isTick, String tick) {
        TailClipStatistics tailClipStatistics = getStateContext().getEditorStatistics().getTailClipStatistics();
        StatisticsEvent videoEdited = tailClipStatistics.createEvent("tail_edit");
        videoEdited.putParam("is_tick", String.valueOf(isTick));
        videoEdited.putParam("tick_value", tick);
        tailClipStatistics.dispatchReport(new BaseStatistic.EventReport(videoEdited));
    }

    private BaseCaption findFirstAiCaption() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }
        List<BaseCaption> captionList = timeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            return null;
        }
        int size = captionList.size();
        for (int i = 0; i < size; i++) {
            BaseCaption caption = captionList.get(i);
            if (caption.getCaptionType() == 1) {
                return caption;
            }
        }
        return null;
    }

    public ClipModel buildClipModel(BaseVideoTimelineEffect effect, int index) {
        ClipModel model = new ClipModel();
        model.setStartTime(effect.getInTime());

        model.setTrimIn(PROGRESS_TIME_CODE);

        long duration = editorEngine.getDuration();
        long isInTime = effect.getInTime();

        long outTime = duration > effect.getOutTime() ? effect.getOutTime() : duration;
        model.setTrimOut((model.getTrimIn()) + (outTime - isInTime));

        if (hasFaceSticker) {
            model.setTrackIndex(effect.getTrackIndex() + 1);
        } else {
            model.setTrackIndex(effect.getTrackIndex());
        }
        // clipType 0 is the main track's video (isVideoClip); a caption's is its own track
        model.setClipType(model.getTrackIndex());
        model.setIndex(index);
        model.setDuration(model.getTrimOut() - model.getTrimIn());
        if (effect instanceof BaseSticker) {
            model.setViewType(4);
            BaseSticker baseSticker = (BaseSticker) effect;
            model.setPreview(baseSticker.getPreviewUrl());
        } else if (effect instanceof BaseCaptionTemplate) {
            model.setViewType(12);
            model.setCaptionTemplate((BaseCaptionTemplate) effect);
        } else if (effect instanceof BaseCaption) {
            BaseCaption baseCaption = (BaseCaption) effect;
            if (baseCaption.getCaptionType() == 0) {
                model.setViewType(5);
            } else {
                model.setViewType(7);
            }
            model.setCaption(baseCaption);
        }
        return model;
    }

    public void seekTo(long curTime) {
        editorEngine.seekTo(curTime, 0);
    }

    @Override
    public void removeCaption(BaseCaption caption) {
        controlView.setCurrentPosition(caption);
    }

    public void hideAiCaptionList() {
        aiCaptionListDialog.reset();
    }

    @Override
    public void setCaptionTimeRange(long startTime, long endTime) {
        playbackPosition = startTime;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void selectTrack(int currAICurrentPosition) {
        controlView.notifyCaptionSelected(currAICurrentPosition);
    }

    public void undoModifyAiCaption(int currAICurrentPosition) {
        setSaveAllowed(false);
        controlView.notifyCaptionSelected(currAICurrentPosition);
        controlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        editorEngine.setPreviewRefresh(true);
        Debugger.logDebug(TAG, "undoModifyAICaption");
    }

    public void setControlPosition(long startTime, int action, boolean forcePositionUpdate) {
        controlView.seekTo(startTime, action, forcePositionUpdate);
    }

    public void onAiCaptionListMode(int type) {
        switch (type) {
            case 1:
                hideAiCaptionList();
                aiCaptionListDialog.setSelectedPosition(type);
                break;
            case 2:
                aiCaptionListDialog.setSelectedPosition(type);
                break;
            default:
                break;
        }
    }

    public void onClipEffectSelected(BaseVideoClipEffect videoEffect) {

    }

    @Override
    public void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean refreshClip, boolean updateReserve) {

    }

    @Override
    public void applyTimelineEffect(boolean selected, BaseVideoTimelineEffect effect) {

    }

    @Override
    public void onItemUnselected(int selPosition) {

    }

    public void onItemClicked(View v, int position, Integer item) {

    }

    public void onItemSelected(View v, int viewType, Integer item, boolean isContextMenuStyleSticker) {

    }

    @Override
    public boolean isCaptionLocked() {
        return false;
    }

    public boolean hasRecognizedText() {
        if (editorEngine == null) return false;
        boolean hasText = false;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return hasText;
        }
        List<BaseCaption> captions = timeline.getAllAiCaptions();
        if (captions == null || captions.isEmpty()) {
            return hasText;
        }
        int size = captions.size();

        for (int i = 0; i < size; i++) {
            BaseCaption caption = captions.get(i);
            if (caption != null) {
                if (caption.getCaptionType() == 1 && caption.getText() != null && !TextUtil.isEmpty(caption.getText()
                        .trim())) {
                    hasText = true;
                    break;
                }
            }
        }
        return hasText;
    }

    public void onCaptionPanelToggle(boolean start) {

    }

    public void onPreviewStart() {

    }

    public void onPreviewStop() {

    }

    public void onRenderStart() {

    }

    public void onRenderStop() {

    }

    @Override
    public void onSeekPosition(long positionUs) {

    }

    @Override
    public void onPlayPositionChanged(long positionUs, boolean isSeeking) {

    }

    public void onSeekStart() {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayerError(int errorType, String msg) {

    }

    @Override
    public void onPlayerInfo(int infoType, String msg) {

    }

    @Override
    public void setCaptionText(String tabId) {
        this.tabId = tabId;
    }

    @Override
    public void onCaptionAdded(BaseCaption caption) {
        applyCaptionChange(caption, true, true);
    }

    public interface OnRecognizeCallback {
        void onSuccess();

        void onFailure();

        void onCancelled();
    }

    @Override
    public void onTextReadClicked() {
        EditorTextReadState textReadState = new EditorTextReadState(context, controlView, "enter_type_caption", new EditorTextReadState.OnTextReadStateListener() {
            @Override
            public void onTextReadIdChanged(long textReadId) {
                deleteAudioByTextReadId(textReadId);
            }
        });
        controlView.getEditorStateManager().changeState(textReadState);
        if (currentCaption != null) {
            textReadState.setCaption(currentCaption);
        } else if (((EditorCaptionUIController) getUiController()).getCurrentCaptionTemplate() != null) {
            textReadState.setCaptionTemplate(((EditorCaptionUIController) getUiController()).getCurrentCaptionTemplate());
        }
        reportStickerClick("text_reading", false, "subtitle");
    }

    public IAudioClip deleteAudioByTextReadId(long textReadId) {
        Debugger.logDebug(TAG, "deleteAudioByTextReadId : " + textReadId);
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }

        IAudioTrack audioTrack = null;
        IAudioClip audioClip = null;

        for (IAudioTrack track : timeline.getAudioTrackList()) {
            if (track == null) {
                Debugger.logError(TAG, "deleteMusicByCaptionSoundPath: audio track is null");
                continue;
            }
            for (IAudioClip clip : track.getClipList()) {
                if (clip.getTextReadId() != 0 && textReadId == clip.getTextReadId()) {
                    audioTrack = track;
                    audioClip = clip;
                    break;
                }
            }
        }

        if (audioClip == null) {
            return null;
        }

        audioTrack.removeClip(audioClip.getClipIndex(), true);
        if (audioTrack.getClipCount() == 0 && timeline.getTrackIndex(audioTrack) == timeline.getAudioTrackCount() - 1) {
            timeline.removeAudioTrack(timeline.getTrackIndex(audioTrack));
        }
        return audioClip;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    public void onTimelinePrepared(ITimeline timeline) {

    }

    @Override
    public void onPlayProgress(long currentTimeUs) {

    }

    @Override
    public void onTimelineChanged(ITimeline timeline, boolean pinnedSelection) {
        super.onTimelineChanged(timeline, pinnedSelection);
        if (getUiController() != null) {
            onDone();
            ((EditorCaptionUIController) getUiController()).scrollToSelectedClip();
        }
    }

    @Override
    public void onDone() {
        SparseArray<ArrayList<ClipModel>> clipArray = buildClipSparseArray(editorEngine.getTimeline());
        ((EditorCaptionUIController) getUiController()).addVideoViews(clipArray);
    }

    private SparseArray<ArrayList<ClipModel>> buildClipSparseArray(ITimeline timeline) {
        EditViewModel editViewModel = getViewModel();
        boolean isFromSDK = editViewModel != null && editViewModel.getMattingPaused();
        Debugger.logDebug(TAG, "getClipArrayFromTimeline isFromSDK:" + isFromSDK);
        SparseArray<ArrayList<ClipModel>> clipArray = new SparseArray<>();
        List<BaseVideoClipEffect> effectClipList = new ArrayList<>();

        if (timeline == null) {
            Debugger.logError(TAG, "getClipArrayFromTimeline: timeline is null");
            return clipArray;
        }

        IVideoTrack mainTrack = timeline.getVideoTrack(0);
        if (mainTrack == null) {
            Debugger.logError(TAG, "getClipArrayFromTimeline: mainTrack is null!");
        } else {
            List<IVideoClip> videoClipList = mainTrack.getClipList();
            ArrayList<ClipModel> mainClips = new ArrayList<>();
            for (int j = 0; j < videoClipList.size(); j++) {
                IClip videoClip = videoClipList.get(j);
                ClipModel model = clipModelMap.get(videoClip);
                if (model == null) {
                    model = new ClipModel(videoClip);
                    clipModelMap.put(videoClip, model);
                }
                model.setClip(videoClip);
                // 1: transition before the clip, 2: transition after it
                Integer transitionFlag = null;
                if (mainTrack.getTransition(j - 1) != null) {
                    transitionFlag = 1;
                }
                if (mainTrack.getTransition(j) != null) {
                    if (transitionFlag == null) {
                        transitionFlag = 2;
                    } else {
                        transitionFlag = transitionFlag.intValue() | 2;
                    }
                }
                model.setTransitionFlag(transitionFlag);
                if (videoClip.getType() == 0) {
                    if (((IVideoClip) videoClip).getClipType() == 1) {
                        model.setViewType(9);
                    } else if (((IVideoClip) videoClip).getVideoType() == 1) {
                        model.setViewType(2);
                        model.setDuration((long) (videoClip.getDuration() * videoClip.getSpeed()));
                        model.setTrimIn(PROGRESS_TIME_CODE);
                        model.setTrimOut((long) (videoClip.getDuration() * videoClip.getSpeed() + 3.6E08));
                    } else {
                        model.setViewType(1);
                    }
                }
                ArrayList<ClipModel.TagType> tagTypes = new ArrayList<>();
                for (BaseVideoClipEffect effect : ((IVideoClip) videoClip).getEffectList()) {
                    if (effect == null) {
                        continue;
                    }
                    if (effect.getEffectType() == 3) {
                        tagTypes.add(new ClipModel.TagType(2, SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName()));
                    }

                    if (effect.getEffectType() == 2) {
                        tagTypes.add(new ClipModel.TagType(1, SystemUtils.isChineseLocale() ? effect.getZhName() : effect.getEnName()));
                    }
                    if (effect.getEffectType() == 7) {
                        ((CustomClipEffect) effect).setVideoClip(((IVideoClip) videoClip));
                        effectClipList.add(effect);
                    }
                }
                model.setTagTypes(tagTypes);
                model.setTrackIndex(0);
                model.setIndex(j);
                mainClips.add(model);
            }
            clipArray.put(0, mainClips);
        }

        if (effectClipList.size() == 0) {
            hasFaceSticker = false;
        }
        int startIndex = 0;
        for (int i = 0; i < effectClipList.size(); i++) {
            BaseVideoClipEffect effect = effectClipList.get(i);
            if (effect == null) {
                continue;
            }
            if (effect.getInTime() + PROGRESS_DELAY_MILLIS > timeline.getDuration()) {
                continue;
            }
            if (effect.getEffectType() == 7) {
                ArrayList<ClipModel> stickerClips = clipArray.get(1);

                if (stickerClips == null) {
                    stickerClips = new ArrayList<>();
                }
                ClipModel clipModel = buildEffectClipModel(effect);
                //sort clipModel by startTime
                boolean isInsert = false;
                int preIndex = 0;
                for (int j = 0; j < stickerClips.size(); j++) {
                    if (clipModel.getStartTime() < stickerClips.get(j)
                            .getStartTime() && !isInsert) {
                        clipModel.setIndex(j);
                        isInsert = true;
                        preIndex = j;
                    }
                    if (isInsert) {
                        ClipModel cll = stickerClips.get(j);
                        cll.setIndex(j + 1);
                    }
                }
                if (!isInsert && preIndex == 0) {
                    clipModel.setIndex(stickerClips.size());
                    stickerClips.add(clipModel);
                } else {
                    stickerClips.add(preIndex, clipModel);
                }
                if (stickerClips.size() == 0) {
                    hasFaceSticker = false;
                    startIndex = 0;
                } else {
                    hasFaceSticker = true;
                    clipArray.put(1, stickerClips);
                    startIndex = 1;
                }
            }
        }
        Map<Integer, List<BaseVideoTimelineEffect>> captionAndStickerListMap = timeline.getCaptionAndStickerList();
        for (Map.Entry<Integer, List<BaseVideoTimelineEffect>> entry : captionAndStickerListMap.entrySet()) {
            List<BaseVideoTimelineEffect> effectList = entry.getValue();
            ArrayList<ClipModel> clipList = new ArrayList<>();
            if (effectList.isEmpty()) {
                clipArray.put(entry.getKey() + startIndex, clipList);
                continue;
            }
            for (int i = 0; i < effectList.size(); i++) {
                ClipModel clip = buildClipModel(effectList.get(i), i);
                clipList.add(clip);
            }
            clipArray.put(entry.getKey() + startIndex, clipList);
        }
        return clipArray;
    }

    private ClipModel buildEffectClipModel(BaseVideoClipEffect effect) {
        ClipModel model = effectModelMap.get(effect);
        if (model == null) {
            model = new ClipModel();
            effectModelMap.put(effect, model);
        }
        editorEngine.getTimeline().getDuration();
        if (effect instanceof CustomClipEffect && effect.getEffectType() == 7) {
            CustomClipEffect customClipEffect = (CustomClipEffect) effect;
            IVideoClip videoClip = customClipEffect.getVideoClip();
            if (videoClip != null) {
                // keep the effect inside its clip
                if (effect.getOutTime() > videoClip.getOutPoint()) {
                    effect.setOutTime(videoClip.getOutPoint());
                }
                if (effect.getInTime() < videoClip.getInPoint()) {
                    effect.setInTime(videoClip.getInPoint());
                }
                long videoDuration = videoClip.getDuration();
                model.setStartTime(effect.getInTime());
                model.setTrimIn((effect.getInTime() - videoClip.getInPoint()));

                model.setTrimOut(videoDuration - (videoClip.getOutPoint() - effect.getOutTime()));
                model.setDuration(videoDuration);
                model.setTrackIndex(1);
                model.setClipType(1);
                model.setViewType(11);
                model.setPreview(customClipEffect.getPreviewUrl());
                model.setClipEffect(effect);
            }
        }
        return model;
    }

    @Override
    public void updateCaptionAt(BaseCaption caption, int inputStartIndex) {
        if (captionInputDialog != null && captionInputDialog.isDialogShowing()) {
            if (caption != null) {
                String originText = caption.getText();
                if (isContextAk() && !isCaptionLocked() || !isContextAk()) {
                    originText = caption.getText();
                } else {
                    originText = "";
                }
                String text = caption.getText();
                if (caption.isCompoundCaption()) {
                    text = caption.getText(inputStartIndex);
                    originText = caption.getOriginalText(inputStartIndex);
                }
                captionInputDialog.updateCaption(text, originText, caption.getCaptionType(), caption.getCaptionStyleId(), getCaptionLimitLength(caption),
                        caption.getFontFamily(), caption.getFontID(), caption.getTextColor(), caption.getInAnimationId(),
                        caption.getInAnimationPackageId(), (int) (caption.getOutTime() - caption.getInTime()) / 1000, caption.getInAnimationDuration(), false, true);
            }
        }
    }

    private int getCaptionLimitLength(BaseCaption caption) {
        int captionType = caption != null ? caption.getCaptionType() : 0;
        int captionLimitLength = caption != null ? caption.getLimitLength() : 100;
        int limitLength = captionLimitLength;
        if (captionLimitLength <= 0) {
            limitLength = 100;
            if (captionType == 1 || captionType == 2 || captionType == 3) {
                limitLength = 15;
            }
        }
        return limitLength;
    }

    @Override
    public void selectCaption(BaseCaption caption) {
        captionStartTime = editorEngine.getCurrentPosition();
        if (caption != null && !TextUtils.isEmpty(caption.getInAnimationPackageId())) {
            editorEngine.removeVideoPlayerListener(this);
            editorEngine.addVideoPlayerListener(this);
            long endTime = caption.getInTime() + caption.getInAnimationDuration() * 1000;
            editorEngine.setTrimRange(caption.getInTime(), endTime);
        }
    }

    @Override
    public void commitCaptionEdit() {
        ((EditorCaptionUIController) getUiController()).deleteCaptionTemplate();
    }

    public void seekToPlaybackPosition() {
        editorEngine.seekTo(playbackPosition, 2);
    }

    @Override
    public void onCopyClicked(boolean isAdded) {

    }

    @Override
    public boolean isPanelVisible() {
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        return true;
    }

    @Override
    public void onCaptionEnd() {
    }

    public void onSubMenuDone(boolean isAdded) {

    }

    @Override
    public void refreshCaptions() {

    }

    @Override
    public void onPlayPause() {

    }

    public String getSubtitleSelect() {
        return subtitleSelect;
    }
}
