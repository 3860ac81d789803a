package com.coloros.videoeditor.editor;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.ExposureStatistics;
import com.pribelio.statistic.impl.KeyFrameStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that hosts the preview, the control panel and the ratio picker, and receives the
 * engine's seeking, streaming, timeline and player callbacks; the top state of the editor state
 * manager decides how most clicks are handled.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    protected ArrayList<List<String>> clipLabels;
    protected OperationSaveHelper operationSaveHelper;
    protected EditorControlView editorControlView;
    protected EditorPreviewView previewView;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected KeyFrameStatistics keyFrameStatistics;
    protected ExposureStatistics exposureStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected String expId;
    protected SuitableSizeG2TextView exportButton;
    protected LinearLayout adjustLayout;
    private LinearLayout collapsedPanel;

    /**
     * 播放/暂停
     */
    private PlayAndPauseButton playAndPauseButton;

    private boolean isEditorReady;
    private SuitableSizeG2TextView backButton;
    private SuitableSizeG2TextView adjustButton;
    private SuitableSizeG2TextView cancelButton;
    private SuitableSizeG2TextView confirmButton;
    private SuitableSizeG2TextView adjustHideButton;
    private EditorAspectRatioAdjustView aspectRatioAdjustView;
    private RelativeLayout aspectRatioLayout;
    private ValueAnimator valueAnimator;
    private float iconPadding;
    private Circle progressCircle;
    private AnimatorSet animatorSet;
    String pendingTemplateId;
    private View maskView;
    private MusicRecommendTipView musicRecommendTipView;
    private SuitableSizeG2TextView descriptionText;
    private CommonTipView tipView;
    public boolean aiModeEnabled;
    private EditViewModel editViewModel;
    private boolean backPressed;
    private EditorActivityPanelWrapper panelWrapper;

    protected EditorEngine editorEngine;

    protected boolean isAiEditor;
    protected boolean isAdvanced;
    protected String entrySource;
    protected boolean isFromDraft = false;
    protected boolean isFromTemplate = false;
    public boolean autoPlay = true;
    public boolean autoPlayAgain = true;
    protected String draftPath = null;
    protected int selectedIndex = -1;
    protected boolean isSaving = false;
    protected boolean isCompiling = false;
    String captionText = null;
    String stickerId = null;
    /**
     * -1 until playback is first started from togglePlayAndPause, then the wall-clock time in
     * milliseconds of the latest start.
     */
    private long lastPlayTime = -1L;
    private boolean hasCaptionEdits = false;
    BaseCaption selectedCaption = null;
    private boolean hasAspectRatio = false;
    private boolean isAutoPlay = false;
    private boolean isPendingRefresh = false;
    private int playMode = 2;

    /**
     * Registers this activity with the engine, then wires every view listener. The engine,
     * preview, control view, buttons, layouts, editViewModel and operationSaveHelper are used
     * without null checks, so all of them must exist before this runs.
     */
    public void setupListeners() {
        editorEngine.addSeekingListener(this);
        editorEngine.addStreamingEngineListener(this);
        editorEngine.addTimelineChangedListener(this);
        editorEngine.addVideoPlayerListener(this);

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.logDebug("EditorActivity_TAG", "mLivewindow-onClick");
                EditorBaseState editorBaseState = getEditorState();
                // A tap on the bare preview only clears the selection in caption/sticker editing
                // states. The effect listener is told CLEAR_SELECT while the current sticker is
                // still set, before the preview's selection is wiped.
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    if (previewView.getEffectChangeListener() != null && previewView.getCurrSticker() != null) {
                        previewView.getEffectChangeListener().onStateEffectAction(previewView.getCurrSticker(), IEditorInteractionListener.Action.CLEAR_SELECT);
                    }
                    previewView.setStickerDrawRect(null);
                    previewView.setCurrSticker(null);
                    previewView.setCurrFaceSticker(null);
                    previewView.setFaceStickerTipVisible(false);
                    // The play/pause UI is refreshed only when the state is not locked. The
                    // selection is cleared either way.
                    if (!isStateLocked()) {
                        refreshPlayPauseState(true);
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing while a sticker is being edited.
                if (isStickerEditing()) {
                    return;
                }
                if (panelWrapper != null) {
                    panelWrapper.setConfirmVisible(false);
                }
                // Pending operations are dropped and the modified flag is cleared, so the
                // confirmed result counts as the new baseline. Music cycling is re-enabled, and a
                // forced seek to the current position redraws the frame before the previous editor
                // state comes back.
                resetSourceState();
                operationSaveHelper.resetOperation();
                operationSaveHelper.setModified(false);
                if (editorEngine.getTimeline() != null) {
                    editorEngine.getTimeline().setNeedCycleMusic(true);
                }
                editorEngine.setForceRefresh(true);
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                restoreEditorState();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a caption/sticker editor is mid-edit, back only finishes that edit, and
                // leaving takes another press.
                EditorBaseState state = getEditorState();
                if (state instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor editor = (ICaptionStickerEditor) state;
                    if (editor.isEditing()) {
                        editor.finishEditing();
                        return;
                    }
                }
                // A non-zero matting state means the user must confirm. Exit then happens only
                // from the dialog's cancel callback.
                if (editViewModel.getMattingState() != 0) {
                    editViewModel.showCancelMattingDialog(EditorActivity.this, new EditViewModel.MatingDialogCancelListener() {
                        @Override
                        public void onCancel(IVideoClip clip) {
                            handleExit();
                        }
                    });
                } else {
                    handleExit();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does nothing while a sticker is being edited. Unlike confirm, it keeps
                // the modified flag and does not force a refresh.
                if (isStickerEditing()) {
                    return;
                }
                if (panelWrapper != null) {
                    panelWrapper.setCancelVisible(false);
                }
                resetSourceState();
                operationSaveHelper.resetOperation();
                restoreEditorState();
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export is guarded against rapid repeat clicks and ignored while caption edits
                // are pending.
                if (!ClickUtil.isFastClick(view.getId()) && !hasCaptionEdits) {
                    // Tab index 1 sends export to the matting export dialog instead of compiling.
                    if (getCurrentTabIndex() == 1) {
                        showMattingExportDialog();
                        return;
                    }
                    // While a panel is open, export acts as back and closes it. backPressed
                    // records this, and nothing is compiled on this click.
                    if (panelWrapper != null && panelWrapper.isPanelVisible()) {
                        onBackPressed();
                        backPressed = true;
                        return;
                    }
                    EditorBaseState editorState = getEditorState();
                    if (editorState != null) {
                        editorState.onStopped();
                    }
                    // The current state is stopped first, and the compile screen opens 200 ms
                    // later.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoCompileActivity();
                        }
                    }, 200L);
                }
            }
        });

        playAndPauseButton.setOnClickListener(this::onPlayAndPauseClick);
        // The button starts out matching whether the engine is already playing.
        if (!editorEngine.isPlaying()) {
            playAndPauseButton.showPlayState();
        } else {
            playAndPauseButton.showPauseState();
        }

        previewView.setEditRectViewClickListener(new EditRectViewClickListener(this) {
            @Override
            public void onCaptionClick(BaseCaption caption) {
                if (!isStateLocked()) {
                    selectedCaption = caption;
                    updateCaptionDrawRect(caption);
                    refreshPlayPauseState(true);
                }
            }
        });
        previewView.setEditStickerRectViewClickListener(new EditStickerRectViewClickListener(this) {
            @Override
            public void onStickerClick(BaseSticker sticker) {
                if (!isStateLocked()) {
                    selectSticker(sticker);
                    refreshPlayPauseState(true);
                }
            }
        });
        previewView.setEditPipVideoClipClickListener(new EditorPreviewView.OnEditPipVideoClipClickListener() {
            @Override
            public void onClipClicked(IVideoClip clip) {
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (topState != null) {
                    topState.onClipSelected(true, clip);
                }
            }

            @Override
            public void onTouchUp(PointF offsets, int pipOperationType, IVideoClip clip) {
                EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
                Debugger.logDebug("EditorActivity_TAG", "onTouchUp EditPipVideoClip. pipOperationType:" + pipOperationType + " state:" + state);
                // A touch-up with no clip reports nothing and saves no key frames.
                if (clip == null) {
                    return;
                }
                if (state instanceof EditorPipState) {
                    // Picture-in-picture stats read the committed values of the clip's "Transform
                    // 2D" effect, and nothing is reported if the clip has none.
                    BaseVideoClipEffect transform2D = clip.getEffect("Transform 2D");
                    if (transform2D == null) {
                        return;
                    }
                    reportPipTouchUp(transform2D.getFloatValue("Scale X"),
                            transform2D.getFloatValue("Rotation"),
                            transform2D.getFloatValue("Trans X"),
                            transform2D.getFloatValue("Trans Y"),
                            pipOperationType,
                            getEditorStatistics().getPictureInPictureStatistics());
                } else if (state instanceof EditorMontageState) {
                    // Montage stats read local values from the last effect in the clip's list. A
                    // clip with an empty list is skipped.
                    if (clip.getEffectList().size() > 0) {
                        BaseVideoClipEffect lastEffect = (BaseVideoClipEffect) (clip.getEffectList()).get(clip.getEffectList().size() - 1);
                        reportPipTouchUp(lastEffect.getLocalFloatValue("Scale X"),
                                lastEffect.getLocalFloatValue("Rotation"),
                                lastEffect.getLocalFloatValue("Trans X"),
                                lastEffect.getLocalFloatValue("Trans Y"),
                                pipOperationType,
                                getEditorStatistics().getClipStatistics());
                    }

                }
                // Key frames are saved only for a non-zero operation type, whatever the top state.
                if (pipOperationType != 0) {
                    saveClipKeyFrames(clip);
                }
            }

            @Override
            public void onNothingSelected() {
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (topState != null) {
                    topState.onClipSelected(false, null);
                }
            }

            @Override
            public void onTouchDown(PointF point) {
            }

            @Override
            public void onTranslate(PointF point, BaseVideoClipEffect localTransform2DEffect) {

            }

            @Override
            public void onScaleRotate(float previousScale, float previousRotation, BaseVideoClipEffect localTransform2DEffect) {
                // Any scale or rotate gesture on a picture-in-picture clip sets isAutoPlay.
                isAutoPlay = true;
            }
        });
        previewView.setAnimationListener(new EditorPreviewView.OnAnimationListener() {
            @Override
            public void onAnimationStart() {
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                boolean isStickerState = topState instanceof EditorStickerState;
                if (isStickerState && selectedCaption != null) {
                    updateCaptionDrawRect(selectedCaption);
                }
                boolean isStickerLibraryState = topState instanceof EditorStickerLibraryState;
                if ((isStickerLibraryState || isStickerState) && previewView.getCurrSticker() != null) {
                    previewView.showStickerRect(previewView.getCurrSticker());
                }
                if (editorEngine.getTimeline() == null && (isStickerLibraryState || isStickerState)) {
                    editorEngine.seekTo(editorEngine.getCurrentPosition(), 2);
                }
            }

            @Override
            public void onAnimationEnd() {
                Debugger.logDebug("EditorActivity_TAG", "livewindow onAnimationEnd");
                // Looping is turned off whenever a preview animation ends or is cancelled.
                editorEngine.setLooping(false);
                ITimeline timeline = editorEngine.getTimeline();
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (timeline == null) {
                    // With no timeline, sticker states seek with flag 2 and all other states with
                    // flag 0.
                    if (topState instanceof EditorStickerLibraryState || topState instanceof EditorStickerState) {
                        editorEngine.seekTo(editorEngine.getCurrentPosition(), 2);
                    } else {
                        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                    }
                    return;
                }
                List<BaseCaption> caption = timeline.getCaptionList();
                List<BaseSticker> sticker = timeline.getAnimatedStickers();
                List<BaseCaptionTemplate> captionTemplate = timeline.getCaptionTemplateList();
                if ((caption == null || caption.size() == 0)
                        || (sticker == null || sticker.size() == 0)
                        || (captionTemplate == null || captionTemplate.isEmpty())) {
                    if (hasAspectRatio) {
                        hasAspectRatio = false;
                        editorEngine.setTrimRange(0L, editorEngine.getDuration());
                    } else {
                        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                    }
                    return;
                }
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                // hasAspectRatio applies once. The first animation end after it is set clears it
                // and resets the trim range to the full timeline, 0 to getDuration(), in place of
                // the final seek.
                if (hasAspectRatio) {
                    hasAspectRatio = false;
                    editorEngine.setTrimRange(0L, editorEngine.getDuration());
                    return;
                }

                if (topState instanceof EditorStickerLibraryState || topState instanceof EditorStickerState) {
                    // Seek flag 6 is used when the caption/sticker editor has unsaved caption
                    // changes, 4 otherwise. Only sticker and sticker-library states re-seek here.
                    int playFlag = topState instanceof ICaptionStickerEditor && ((ICaptionStickerEditor) topState).hasCaptionChanges() ? 6 : 4;
                    editorControlView.seekTo(editorEngine.getCurrentPosition(), playFlag, true);
                }
            }

            @Override
            public void onAnimationCancel() {
                editorEngine.setLooping(false);
            }
        });
        previewView.setPreviewSizeChangedListener(() -> onPreviewSizeChanged());
        adjustLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps on the action-bar button are ignored, keyed by its tag.
                if (ClickUtil.isFastClickByTag("LlActBarBtn")) {
                    return;
                }
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                // The ratio picker opens only if the top state allows switching to track 1, or if
                // there is no top state.
                if (topState != null && !topState.isTrackSwitchable(1)) {
                    return;
                }
                aspectRatioAdjustView.setAiEditor(isAiEditor);
                aspectRatioAdjustView.setAdvanced(isAdvanced);
                ArrayList<IconTextMenuData> listViewData = aspectRatioAdjustView.getListViewData();
                // Menu entry whose label matches the ratio shown on the button, or -1 if none does
                int index = -1;
                for (int i = 0; i < listViewData.size(); i++) {
                    IconTextMenuData data = listViewData.get(i);
                    if (data.getText().equals(adjustButton.getText())) {
                        index = i;
                        break;
                    }
                }
                // If no menu label matches the button text, the entry is derived from the engine's
                // current width and height.
                if (index == -1) {
                    index = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), isAiEditor);
                }
                aspectRatioAdjustView.setCurrentAspectRatio(index);
                aspectRatioLayout.setVisibility(View.VISIBLE);
                aspectRatioAdjustView.loadData();
                animateLayoutVisibility(aspectRatioLayout, true);
                if (tipView != null) {
                    tipView.dismissAndRelease();
                }
                // Opening the picker is reported as a tab selection only in the regular editor.
                if (!isAiEditor) {
                    StatisticsEvent event = editorStatistics.createEvent("tab_select");

                    event.putParam("tab_id", "pic_adjust")
                            .putParam("template_id", StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()));

                    editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
        aspectRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                animateLayoutVisibility(aspectRatioLayout, false);
                // Both resolution preferences default to "1080P" when unset.
                String resolution_ratio = VideoUtils.getPrefString(EditorActivity.this, "pref_choose_resolution_ratio", "1080P");
                String resolution_ratio_auto = VideoUtils.getPrefString(EditorActivity.this, "pref_auto_resolution_ratio", "1080P");
                String pic_size = adjustButton.getText().toString();
                // At picker position 0 the reported size comes from the engine dimensions instead
                // of the button label.
                if (aspectRatioAdjustView.getCurrentPosition() == 0) {
                    pic_size = VideoUtils.getRatioLabel(editorEngine.getWidth(), editorEngine.getHeight());
                }

                if (isAiEditor) {
                    if (aiEditorStatistics != null) {
                        StatisticsEvent event = aiEditorStatistics.createEvent("funcKey_click");
                        event.putParam("item_id", "pic_adjust");
                        event.putParam("resolution_ratio", resolution_ratio);
                        event.putParam("resolution_ratio_auto", resolution_ratio_auto);
                        event.putParam("pic_size", pic_size);
                        aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                } else {
                    StatisticsEvent event = editorStatistics.createEvent("funcKey_click");
                    event.putParam("tab_id", "pic_adjust");
                    event.putParam("resolution_ratio", resolution_ratio);
                    event.putParam("resolution_ratio_auto", resolution_ratio_auto);
                    event.putParam("pic_size", pic_size);
                    editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
        adjustHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.showToast(EditorActivity.this, R.string.editor_text_aspect_change_ratio_toast_text, 0);
            }
        });
        aspectRatioAdjustView.setOnIconClickListener(new EditorAspectRatioAdjustView.OnIconClickListener() {
            @Override
            public void onIconClick(View view, int position, Object object) {
                // The stored aspect-ratio statistic is cleared even when the tapped item carries
                // no data.
                StatisticDataHelper.getInstance().remove("key_aspect_ratio");
                IconTextMenuData data = (IconTextMenuData) object;
                if (data == null) {
                    return;
                }

                EditorBaseState state = getEditorState();
                // The state is read before the ratio is applied, so the seek below follows the
                // state that was active when the icon was tapped.
                onAspectRatioSelected(object);

                if (state != null) {
                    if (state instanceof ICaptionStickerEditor) {
                        // Seek flag 2 is used for caption/sticker editors and flag 0 for other
                        // states. The seek always runs before applyAspectRatio.
                        editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
                        ((ICaptionStickerEditor) state).onCaptionStart();
                    } else if (!(state instanceof ICaptionStickerEditor) && !(state instanceof EditorStickerLibraryState)) {
                        editorControlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
                    } else {
                        editorControlView.seekTo(editorEngine.getCurrentPosition(), 4, true);
                    }
                }
                applyAspectRatio(data);
            }
        });

        previewView.setEffectChangeListener(new IEditorInteractionListener.OnStateEffectChangeListener() {
            @Override
            public void onStateEffectAction(BaseVideoEffect effect, IEditorInteractionListener.Action action) {
                Debugger.logDebug("EditorActivity_TAG", "mLivewindow-onPreviewEffectChange:");
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (topState != null) {
                    topState.onEffectAction(effect, action);
                }
            }
        });
        collapsedPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorBaseState state = getEditorState();

                // In the sticker library, tapping the collapsed panel selects the longest sticker
                // or stickers, if there are any. Other states are told the preview is ready.
                if (state instanceof EditorStickerLibraryState) {
                    List<BaseSticker> stickers = previewView.selectLongestSticker();
                    if (stickers != null && stickers.size() > 0) {
                        selectStickers(stickers);
                    }
                } else if (state != null) {
                    state.onPreviewReady();
                }
            }
        });
        initCaptionTemplateListener();
        // Every "play_and_pause" post toggles playback whatever its value. The observer is tied to
        // this activity's lifecycle.
        LiveDataBus.getInstance().with("play_and_pause", Boolean.class).observe(this, value -> onPlayAndPauseChanged(value));
    }

    private void onPlayAndPauseClick(View v) {
        togglePlayAndPause();
    }

    private void onPreviewSizeChanged() {
        EditorBaseState topState = getEditorState();
        // After the preview is resized, the selected caption and sticker are selected again so
        // their rectangles are recomputed. This only happens in caption/sticker and
        // sticker-library states.
        if (topState instanceof ICaptionStickerEditor || topState instanceof EditorStickerLibraryState) {
            BaseCaption caption = selectedCaption;
            if (caption != null) {
                updateSelectedCaption(caption);
            }
            if (previewView.getCurrSticker() != null) {
                selectSticker(previewView.getCurrSticker());
            }
        }
    }

    /**
     * The posted value is ignored; each event is a plain toggle.
     */
    private void onPlayAndPauseChanged(Boolean bEnable) {
        togglePlayAndPause();
    }

    public void togglePlayAndPause() {
        EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
        // Playback toggles are ignored while the top state has saving enabled or does not allow
        // switching track 8, whether they come from the button or from the bus.
        if (topState != null && (topState.isSaveEnabled() || !topState.isTrackSwitchable(8))) {
            return;
        }

        MusicRecommendTipView tipView = musicRecommendTipView;
        // A visible music recommendation tip that is ready to apply takes the toggle for its own
        // playback. Pending message 4 is dropped, and the engine and button are left as they are.
        if (tipView != null && tipView.isShowing() && musicRecommendTipView.isReadyToApply()) {
            messageHandler.removeMessages(4);
            musicRecommendTipView.togglePlayback();
            return;
        }

        // Type 1 means play. The top state receives the type before the engine changes, so it sees
        // the requested action, not the result.
        int type = playAndPauseButton.getPlayAndPauseType();
        if (topState != null) {
            topState.setStateIndex(type);
        }
        if (type == 1) {
            playEngine();
            lastPlayTime = System.currentTimeMillis();
            playAndPauseButton.showPauseState();
            // While a sticker is being edited, the template state underneath is told of the new
            // play state so it stays in step with the button.
            if (isStickerEditing()) {
                EditorBaseState prevState = editorControlView.getEditorStateManager().getPreviewState();
                if (prevState instanceof EditorTemplateState) {
                    ((EditorTemplateState) prevState).updatePlayState(true);
                }
            }
        } else {
            // The play/pause UI is refreshed only when the engine was already stopped. It happens
            // before pauseEngine runs.
            if (!editorEngine.isPlaying()) {
                refreshPlayPauseState(false);
            }
            pauseEngine();
            playAndPauseButton.showPlayState();
            if (isStickerEditing()) {
                EditorBaseState prevState = editorControlView.getEditorStateManager().getPreviewState();
                if (prevState instanceof EditorTemplateState) {
                    ((EditorTemplateState) prevState).updatePlayState(false);
                }
            }
        }
    }
}
