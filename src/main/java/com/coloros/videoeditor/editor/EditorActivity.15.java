package com.coloros.videoeditor.editor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMontageUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.ClipStatistics;
import com.pribelio.statistic.impl.EditorStatistics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 编辑器 Activity
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        EditorStateContext, AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener,
        EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener,
        EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener,
        ISeekingListener,
        IStreamingEngineListener,
        IVideoPlayerListener {


    private static final String TAG = "EditorActivity_TAG";
    private static final float[] ROTATION_ANGLES = {0.0f, 90.0f, 180.0f, 270.0f};

    private static int previewWidth = 0;
    private static int previewHeight = 0;

    protected EditorEngine editorEngine;
    protected EditorControlView editorControlView;
    protected FrameLayout previewContainer;
    protected EditorPreviewView previewView;
    protected View bottomBarView;
    protected RelativeLayout actionBar;
    protected SuitableSizeG2TextView backTextView;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected boolean isAiEditor;
    protected boolean isTemplateMode;
    protected boolean fromImportClip;
    protected String sourcePath;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoPlay2 = true;
    protected String aiCacheStackId = null;
    protected int pendingIndex = -1;
    protected boolean isRestoring = false;
    protected boolean isSeeking = false;
    protected boolean hasUnsavedChanges = false;
    protected AiCacheSaveHelper aiCacheSaveHelper;
    protected OperationSaveHelper operationSaveHelper;
    protected MusicRecommendTipView.MusicRecommendViewModel musicRecommendViewModel;
    protected long pendingSeekPosition = -1L;
    String lastCaptionId = null;
    String currentStateName = null;
    private String pendingStateName = null;
    private long aiRequestId = -1L;
    private boolean isActivityVisible;
    private boolean hasShownGuide = false;
    private ViewGroup bottomPanel;
    private RelativeLayout captionTemplateLayout;
    private Handler mainHandler;
    private long lastPlaybackPosition = 0L;
    public UserSegmentSelector userSegmentSelector;
    private boolean isAudioEnabled = true;
    private LinearLayout bottomLayout;
    private EditorActivityPanelWrapper panelWrapper;
    private AiExtractExecutor aiExtractExecutor;
    private boolean interactionLocked = false;
    private boolean isKeyFrameModeEnabled = false;
    private boolean isCaptionEditing = false;
    private MusicRecommendTipView musicRecommendTipView;
    private ViewGroup tipContainer;
    private NearSeekBar playerSeekBar;
    public boolean aiModeEnabled;
    /**
     * The A/B result is read once when the activity is constructed and does not change for its
     * lifetime.
     */
    private boolean abTestResult = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");
    private CaptionTemplateRectListener captionTemplateRectListener;

    public void performTabClick(EditorPreviewUIController previewUIController, int index,
                                boolean isNormalEntrance) {
        // A null controller is logged and the click is dropped.
        if (previewUIController == null) {
            Debugger.logError(TAG, "performTabClick: previewUIController:" + previewUIController
                    + ",index:" + index);
            return;
        }
        previewUIController.performClickTab(index, isNormalEntrance);
    }

    private void expandTouchArea(final View bigView, final float left, final float top,
                                 final float right, final float bottom) {
        if (bigView == null) {
            return;
        }

        // isInstance is false for a null parent as well, so a detached view returns here without
        // posting.
        if (!View.class.isInstance(bigView.getParent())) {
            return;
        }

        // The hit rect is read inside a posted runnable so it is taken after layout; before layout
        // the view's bounds are still empty. Floats are narrowed into the int fields, so fractions
        // are dropped. Example: hit rect (100,200,150,250) with 20 on every side becomes
        // (80,180,170,270).
        bigView.post(new Runnable() {
            @Override
            public void run() {
                final Rect bounds = new Rect();
                //获取view的点击区域
                bigView.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                /**设置新的区域*/
                ((View) bigView.getParent()).setTouchDelegate(new TouchDelegate(bounds, bigView));
            }
        });
    }

    @Override
    public UserSegmentSelector getUserSegmentSelector() {
        return userSegmentSelector;
    }

    public Template getCurrentTemplate() {
        ITimeline iTimeline = editorEngine.getTimeline();
        // A null timeline gives a null template.
        if (iTimeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return null;
        }
        int templateId = iTimeline.getTemplateId();
        return TemplateManager.getInstance().getTemplate(templateId);
    }

    @Override
    public void setPlaybackControlsVisible(boolean isVisible) {
        // This flag is what isStickerEditing returns, so the rebuilt preview state and the sticker
        // checks in setEditorState both follow this call.
        this.isAiEditor = isVisible;
        if (editorControlView == null) {
            return;
        }
        // All states are released before the preview state is recreated, so the new preview state
        // is built with the updated flag and no old one survives.
        editorControlView.getEditorStateManager().releaseAll();
        editorControlView.getEditorStateManager().getOrCreatePreviewState(this.isAiEditor, true);
        if (!isVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            EditorBaseState baseState = editorControlView.getEditorStateManager().getPreviewState();
            if (baseState instanceof EditorTemplateState) {
                ((EditorTemplateState) baseState).onSubMenuDone(editorEngine.getCurrentPosition());
            }
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        // Undo and redo buttons are refreshed after the state rebuild so they match the helper's
        // stacks.
        if (operationSaveHelper != null) {
            setUndoEnabled(operationSaveHelper.canUndo());
            setRedoEnabled(operationSaveHelper.canRevert());
        }
        // The panel wrapper is created once, the first time controls are hidden in template mode;
        // later calls only hand it the current control view.
        if (!isVisible && previewContainer != null && isTemplateMode) {
            if (panelWrapper == null) {
                ((ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams())
                        .setMargins(0, 0, 0, ScreenUtils.getNavigationBarHeightIfShown());
                panelWrapper = new EditorActivityPanelWrapper(getSupportFragmentManager(),
                        bottomPanel, previewContainer, editorControlView);
                panelWrapper.setToggleViews(new View[]{bottomLayout});
                panelWrapper.setPreviewView(previewView);
                panelWrapper.setVisibleChangeListener(panelVisibleListener);
            } else {
                panelWrapper.setControlView(editorControlView);
            }
        }
    }

    @Override
    public int saveCache(AiCaptionsCache aiCaptionsCache) {
        // The pushed stack id is also stored on the timeline, so the timeline records which cache
        // entry it belongs with.
        int stackId = aiCacheSaveHelper.push(aiCaptionsCache);
        editorEngine.getTimeline().setAiCacheStackId(stackId);
        return stackId;
    }

    public void restoreAiCache(int stackId) {
        aiCacheSaveHelper.restoreCache(stackId);
    }

    @Override
    public AiCaptionsCache getCache() {
        return aiCacheSaveHelper.getTopCache();
    }

    @Override
    public void setEditorState(EditorBaseState state) {
        // A null state is ignored and nothing is reset.
        if (state != null) {
            if (captionTemplateRectListener != null) {
                // The cast only picks the overload for a null argument; the template is cleared
                // and the rect redrawn empty.
                captionTemplateRectListener.setCaptionTemplate((BaseCaptionTemplate) null);
                captionTemplateRectListener.refreshRectVertices();
            }
            captionTemplateLayout.setVisibility(View.GONE);
            // The player seek bar is visible only in the template state.
            playerSeekBar.setVisibility(state instanceof EditorTemplateState ? View.VISIBLE : View.GONE);
            // While sticker editing, bottom layout visibility is left as is; only states that are
            // not ICaptionStickerEditor hide the edit rect and restart captions.
            if (!isStickerEditing()) {
                bottomLayout.setVisibility((state.isPanelVisible() ? View.VISIBLE : View.GONE));
            } else {
                if (!(state instanceof ICaptionStickerEditor)) {
                    editorControlView.setEditRectVisible(View.GONE);
                    editorControlView.notifyCaptionStart();
                }
            }
            // 从预览页进入贴纸状态时，打开人脸相关处理
            if (state instanceof EditorStickerState) {
                // Face detection is turned on for any sticker state entered while the preview
                // state is an EditorPreviewState; the face listener only when its current tab is
                // "sticker".
                EditorBaseState preview = editorControlView.getEditorStateManager().getPreviewState();
                if (preview instanceof EditorPreviewState) {
                    EditorPreviewState previewState = (EditorPreviewState) preview;
                    if ("sticker".equals(previewState.getCurrentTab())) {
                        ((EditorStickerState) state).setFaceListenerEnabled(true);
                    }
                    ((EditorStickerState) state).setFaceDetectEnabled(true);
                }
            }
            state.setPreviewEffectListener(previewEffectListener);
        }
    }

    @Override
    public void switchEditorState(EditorBaseState baseState) {
        if (baseState instanceof EditorStickerState) {
            ((EditorStickerState) baseState).startAiRecognition();
        }
    }

    @Override
    public void onEditRectVisibilityChanged(int visibility) {
        if (previewView != null) {
            previewView.setDrawRectVisible(visibility);
        }
    }

    @Override
    public void onStickerRectVisibilityChanged(int visibility) {
        if (previewView != null) {
            previewView.setStickerDrawRectVisible(visibility);
        }
    }

    @Override
    public AiExtractExecutor getAiExtractExecutor() {
        // Created lazily on first request, with debug enabled, and reused afterwards.
        if (aiExtractExecutor == null) {
            aiExtractExecutor = new AiExtractExecutor();
            aiExtractExecutor.setDebugEnabled(true);
        }
        return aiExtractExecutor;
    }

    @Override
    public AiEditorStatistics getAiEditorStatistics() {
        return aiEditorStatistics;
    }

    @Override
    protected void onStoragePermissionResult(boolean granted) {
        super.onStoragePermissionResult(granted);
        if (granted) {
            startMusicRecommend();
        }
    }

    public void startMusicRecommend() {
        // The preview state must be an EditorPreviewState for this cast; null is handled below.
        EditorPreviewState previewState = (EditorPreviewState) editorControlView.getEditorStateManager().getPreviewState();
        if (previewState != null) {
            EditorEngine editorEngine = previewState.getEditorEngine();
            if (editorEngine != null) {
                ITimeline timeline = editorEngine.getTimeline();
                // Recommendation stops only when the first audio track already has a clip; other
                // audio tracks are not checked.
                if (timeline != null && timeline.getAudioTrackCount() > 0 && timeline.getAudioTrack(0) != null && timeline.getAudioTrack(0).getClipCount() > 0) {
                    Debugger.logDebug(TAG, "music recommend : already had a music");
                    return;
                }
            }

            EditorBaseUIController baseUIController = previewState.getUiController();
            if (baseUIController instanceof EditorPreviewUIController) {
                EditorPreviewUIController controller = (EditorPreviewUIController) baseUIController;
                controller.addOnItemSelectedListener(0, new EditorPreviewUIController.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected2(View v, int index, Object data, boolean fromUser) {
                        // Picking the music tab cancels both pending tip messages, stops observing
                        // the list and closes a showing tip, so no recommendation appears over the
                        // music panel.
                        if (data instanceof IconTextMenuData && ((IconTextMenuData) data).getTextResId() == R.string.preview_tab_music) {
                            messageHandler.removeMessages(3);
                            messageHandler.removeMessages(4);
                            if (musicRecommendViewModel != null) {
                                musicRecommendViewModel.musicList.removeObservers(EditorActivity.this);
                            }
                            if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
                                musicRecommendTipView.dismissTip(false);
                            }

                        }
                    }
                });
            }
        }
        // The view model, observer and delayed message 3 are set up even when the preview state is
        // null. Message 3 goes out after 3000 ms.
        musicRecommendViewModel = MusicRecommendTipView.MusicRecommendViewModel.obtainProvider(EditorActivity.this, null).get(MusicRecommendTipView.MusicRecommendViewModel.class);
        musicRecommendViewModel.musicList.observe(EditorActivity.this, list -> showMusicRecommendTip(list));
        messageHandler.sendEmptyMessageDelayed(3, 3000L);
    }

    private void showMusicRecommendTip(List recommendSongs) {
        Debugger.logDebug(TAG, "music recommend : data changed");
        LayoutInflater.from(EditorActivity.this).inflate(R.layout.music_recommend_tip_view, (ViewGroup) findViewById(android.R.id.content));
        tipContainer = (ViewGroup) findViewById(R.id.music_recommend_tip_layout);
        // When the list value is null the layout stays inflated but no tip is built.
        if (musicRecommendViewModel.musicList.getValue() == null) {
            Debugger.logDebug(TAG, "music recommend : get MusicRecommendViewModel data value is null");
            return;
        }
        musicRecommendTipView = new MusicRecommendTipView(tipContainer, musicRecommendViewModel.musicList.getValue(), new WeakReference<>(editorControlView), EditorActivity.this, new MusicRecommendTipView.IMusicRecommendListener() {
            @Override
            public void onRecommendAction(String action) {
                // Message 2 is sent only when the guide flag is not yet stored and no message 2 is
                // queued, so repeated actions do not stack it.
                if (!VideoUtils.getBoolean3(EditorActivity.this, "has_show_generate_user_guide_tips", false) && !messageHandler.hasMessages(2)) {
                    messageHandler.sendEmptyMessage(2);
                }
                // isCaptionEditing is true only for the "apply" action; every other action sets it
                // false.
                isCaptionEditing = "apply".equals(action);
                ClipStatistics clipStatistics = getEditorStatistics().getClipStatistics();
                StatisticsEvent statisticsEvent = musicRecommendTipView.buildStatisticsEvent(getEditorStatistics(), isCaptionEditing);
                if (statisticsEvent != null) {
                    statisticsEvent.putParam("item_id", action);
                    clipStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                }
                // After any action the tip unregisters and clears itself, so the null checks in
                // onClick return from then on.
                getLifecycle().removeObserver(musicRecommendTipView);
                musicRecommendTipView = null;
            }
        });
        getLifecycle().addObserver(musicRecommendTipView);
        musicRecommendTipView.show();
        // Observing stops after the first tip, so later list updates do not show it again. Message
        // 4 follows after 5000 ms, and any tip click removes it.
        musicRecommendViewModel.musicList.removeObservers(EditorActivity.this);
        messageHandler.sendEmptyMessageDelayed(4, 5000L);
    }

    private void restoreBackup(IVideoClip focusClip) {
        // The position is captured before undo. Sticker states seek to the position after undo
        // with mode 6; every other state seeks back to this captured position with mode 0.
        long currentPos = this.editorEngine.getCurrentPosition();
        EditorBaseState state = getEditorState();
        if (state instanceof EditorMontageState) {
            EditorMontageUIController controller = (EditorMontageUIController) ((EditorMontageState) state)
                    .getUiController();
            controller.setPreviewTag("preview");
        }
        String toastText = operationSaveHelper.undo();
        if (!TextUtils.isEmpty(toastText)) {
            ScreenUtils.showToast(this, toastText);
        }

        if (state instanceof EditorStickerState) {
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 6, true);
        } else {
            editorControlView.seekTo(currentPos, 0, true);
        }
        // The engine is stopped after the seek, then the preview is refreshed and face stickers
        // rebuilt on the restored timeline.
        this.editorEngine.stop();

        // 预览区域重新刷新
        if (previewView != null) {
            previewView.refreshPreview();
            // 清除当前正在编辑的贴纸项
            previewView.setCurrFaceSticker(null);
            previewView.setFaceStickerTipVisible(false);
        }
        // 贴纸重新构建
        this.editorEngine.getTimeline().rebuildFaceSticker();

        EditorPreviewState previewState = (EditorPreviewState) editorControlView.getEditorStateManager().
                getPreviewState();
        // The tab id is "" when there is no preview state.
        String currentTab = null != previewState ? previewState.getCurrentTab() : "";
        refreshPortraitModel(focusClip);
        StatisticsEvent event = getEditorStatistics().createEvent("backup_recovery");
        event.putParam("item_id", "backup").putParam("tab_id", currentTab);
        getEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void refreshPortraitModel(IVideoClip focusClip) {
        ITimeline currentTimeline = this.editorEngine.getTimeline();
        if (focusClip != null) {
            // The clip is looked up by the focus clip's track and clip index in the current
            // timeline, and detection restarts on the clip now at that position. Matting is
            // stopped only if the focus clip itself is matting.
            IVideoTrack videoTrack = currentTimeline.getVideoTrack(focusClip.getTrackIndex());
            if (videoTrack != null) {
                IVideoClip indexClip = (IVideoClip) videoTrack.getClip(focusClip.getClipIndex());
                EditViewModel viewModel;
                if (null != getEditorState() && null != (viewModel = getEditorState().getViewModel())) {
                    if (viewModel.isClipMatting(focusClip)) {
                        viewModel.stopMatting();
                    }
                    viewModel.startDetectMatting(indexClip, focusClip.getPortraitType());
                }
            }
        } else {
            // 对带人像类型的片段重新开始抠图检测
            for (IVideoTrack track : currentTimeline.getVideoTrackList()) {
                if (track == null) {
                    continue;
                }
                for (IVideoClip clip : track.getClipList()) {
                    if (!(clip.getPortraitType() == null || clip.getPortraitType().getId() <= 0)) {
                        EditViewModel viewModel;
                        if (null != getEditorState() && null != (viewModel = getEditorState().getViewModel())) {
                            viewModel.stopMatting();
                            viewModel.startDetectMatting(clip, clip.getPortraitType());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_recommend_close) {
            messageHandler.removeMessages(4);
            if (musicRecommendTipView == null) {
                return;
            }
            musicRecommendTipView.dismissTip(false);
        } else if (v.getId() == R.id.music_recommend_apply) {
            messageHandler.removeMessages(4);
            if (musicRecommendTipView == null) {
                return;
            }
            musicRecommendTipView.playOutAnimation();
        } else if (v.getId() == R.id.music_recommend_controller || v.getId() == R.id.music_recommend_layout) {
            messageHandler.removeMessages(4);
            if (musicRecommendTipView == null) {
                return;
            }
            musicRecommendTipView.togglePlayback();
        } else if (v.getId() == R.id.undo_view) {
            Debugger.logDebug(TAG, "onButtonClick.undo_view");
            if (null == operationSaveHelper) {
                return;
            }
            if (!operationSaveHelper.canUndo()) {
                return;
            }
            // When the top undo entry is the cancel-matting entry and matting is running, a
            // confirm dialog comes first; undo runs only from its cancel callback. In this branch
            // no focus clip is passed.
            if (null != getEditorState() && null != operationSaveHelper.peekUndo() &&
                    getString(R.string.repeal_image_matting).equals(operationSaveHelper.peekUndo().getDescription())) {
                EditViewModel viewModel = getEditorState().getViewModel();
                if (null != viewModel && null != viewModel.getMattingClip() &&
                        viewModel.isClipMatting(viewModel.getMattingClip())) {
                    viewModel.showCancelMattingDialog(this, new EditViewModel.MatingDialogCancelListener() {
                        @Override
                        public void onCancel(IVideoClip clip) {
                            restoreBackup(null);
                        }
                    });
                } else {
                    restoreBackup(null);
                }
            } else {
                EditViewModel viewModel = null;
                if (null != getEditorState()) {
                    viewModel = getEditorState().getViewModel();
                }
                // Otherwise the clip being matted, if any, becomes the focus clip for re-detection
                // after undo.
                restoreBackup(null != viewModel ? viewModel.getMattingClip() : null);
            }
        } else if (v.getId() == R.id.revert_view) {
            if (null == operationSaveHelper) {
                return;
            }
            if (!operationSaveHelper.canRevert()) {
                return;
            }
            IVideoClip videoClip = null;
            if (null != getEditorState()) {
                EditViewModel viewModel = getEditorState().getViewModel();
                if (null != viewModel) {
                    // For the cancel-portrait revert entry, running matting is stopped and the
                    // focus clip stays null, so every portrait clip is re-detected; otherwise the
                    // matting clip is the focus.
                    if (null != operationSaveHelper.peekRevert() &&
                            TextUtils.equals(operationSaveHelper.peekRevert().getDescription(),
                                    getString(R.string.editor_text_cancel_portrait_revert))) {
                        if (viewModel.isClipMatting(viewModel.getMattingClip())) {
                            viewModel.stopMatting();
                        }
                    } else {
                        videoClip = viewModel.getMattingClip();
                    }
                }
            }
            recoverFromRevert(videoClip);
        } else if (v.getId() == R.id.key_frame_icon_layout) {
            EditorBaseState state = getEditorState();
            if (null != state) {
                state.onTrackStateChanged(isKeyFrameModeEnabled, true);
            }
        }
    }

    private void recoverFromRevert(IVideoClip focusClip) {
        long currentPos = this.editorEngine.getCurrentPosition();
        EditorMontageUIController controller;
        // The top state is used here, and the montage selection is cleared before revert as well.
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if (state instanceof EditorMontageState) {
            EditorMontageState montageState = (EditorMontageState) state;
            controller = (EditorMontageUIController) montageState.getUiController();
            controller.setPreviewTag("preview");
            controller.clearSelectedClip();
        }
        // The rest mirrors restoreBackup, with revert instead of undo and "recovery" reported.
        String toastText = operationSaveHelper.revert();
        if (!TextUtils.isEmpty(toastText)) {
            ScreenUtils.showToast(this, toastText);
        }
        if (state instanceof EditorStickerState) {
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 6, true);
        } else {
            editorControlView.seekTo(currentPos, 0, true);
        }
        this.editorEngine.stop();
        // 预览区域重新刷新
        if (previewView != null) {
            previewView.refreshPreview();
            // 清除当前正在编辑的贴纸项
            previewView.setCurrFaceSticker(null);
            previewView.setFaceStickerTipVisible(false);
        }
        // 贴纸重新构建
        this.editorEngine.getTimeline().rebuildFaceSticker();

        EditorPreviewState previewState = (EditorPreviewState) editorControlView.getEditorStateManager().
                getPreviewState();
        String currentTab = null != previewState ? previewState.getCurrentTab() : "";
        refreshPortraitModel(focusClip);
        StatisticsEvent event = getEditorStatistics().createEvent("backup_recovery");
        event.putParam("item_id", "recovery").putParam("tab_id", currentTab);
        getEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    private Size computeExportSize(int quality, int ratio) {
        Size size;
        // Only qualities 5 and 6 pass the engine's source video size; every other quality passes 0
        // by 0.
        if (quality == 5 || quality == 6) {
            Size originalSize = editorEngine.getVideoSize();
            size = VideoUtils.getVideoSizeFromAspectRatio(quality, ratio, originalSize.getWidth(),
                    originalSize.getHeight(), isAiEditor);
        } else {
            size = VideoUtils.getVideoSizeFromAspectRatio(quality, ratio, 0, 0, isAiEditor);
        }
        return size;
    }

    private boolean isMovieTemplate() {
        // A null engine counts as not a movie template; the timeline is expected to be non-null.
        if (editorEngine == null) {
            return false;
        }
        int templateId = editorEngine.getTimeline().getTemplateId();
        TemplateEntity entity = TemplateManager.getInstance().getTemplateEntity(templateId);
        return entity != null && entity.getIsMovieState();
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        // This flag is what isTimelineReady returns.
        isAudioEnabled = visible;
    }

    @Override
    public boolean isTimelineReady() {
        return isAudioEnabled;
    }

    @Override
    public void runOnUiThread2(Runnable runnable) {
        // post always queues, so the runnable runs later even when called on the main thread.
        mainHandler.post(runnable);
    }

    @Override
    public EditorStatistics getEditorStatistics() {
        return editorStatistics;
    }

    @Override
    public boolean isStickerEditing() {
        // Returns the flag set by setPlaybackControlsVisible.
        return isAiEditor;
    }

    @Override
    public boolean isPreviewPlaying() {
        // Returns the flag set by setPreviewLocked.
        return isTemplateMode;
    }

    @Override
    public void setPreviewLocked(boolean lock) {
        // The flag is set before the helper and preview read it. While locked, operations are not
        // saved, and the player is stopped unless this is the AI editor and unlocked.
        isTemplateMode = lock;
        operationSaveHelper.setSkipSave(isTemplateMode);
        if (previewView != null) {
            previewView.setNeedStopPlayer(!isAiEditor || isTemplateMode);
        }
        updateTemplateLayout();
    }

    @Override
    public boolean isExporting() {
        // True while seeking or while interaction is locked.
        return isSeeking || interactionLocked;
    }

    public boolean isTimelineLocked() {
        return hasUnsavedChanges;
    }

    @Override
    public void setPreviewBitmap(Bitmap bitmap) {
        if (previewView != null) {
            previewView.setOnPauseImage(bitmap);
        }
    }

    @Override
    public void onPipRectVisibilityChanged(int visibility) {
        if (previewView != null) {
            previewView.setPipDrawRectVisible(visibility);
        }
    }

    @Override
    public void onStateChanged(EditorBaseState newState) {
        // Persistent states hide the template button; onStateFinished may show it again.
        if (newState.isPersistent()) {
            updateTemplateButtonVisibility(false);
        }

        if (newState instanceof EditorMusicTrackState) {
            ((EditorMusicTrackState) newState).setRequestCode(701);
        }
    }

    @Override
    public void onStateFinished(EditorBaseState finishedState, EditorBaseState nextState) {
        // Without the A/B result the preview state decides whether the template button returns;
        // with it, the current state decides.
        if (!abTestResult) {
            EditorBaseState baseState = editorControlView.getEditorStateManager().getPreviewState();
            if (baseState instanceof EditorTemplateState) {
                updateTemplateButtonVisibility(true);
            }
        } else {
            if (getEditorState() instanceof EditorTemplateState) {
                updateTemplateButtonVisibility(true);
            }
        }
    }

    @Override
    public void onFaceStickerRequested() {
        if (previewView != null) {
            previewView.setCurrFaceSticker(null);
        }
    }

    @Override
    public void onFaceStickerTipVisibilityChanged(boolean visible) {
        // Only hiding the tip clears the current face sticker; showing it changes nothing.
        if (previewView != null && !visible) {
            previewView.setCurrFaceSticker(null);
            previewView.setFaceStickerTipVisible(false);
        }
    }
}
