package com.coloros.videoeditor.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DrawableUtil;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.convert.TemplateConvert;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Editor screen that holds the preview, control view and engine, and receives playback, seeking,
 * timeline and editing-panel callbacks. Results of background work return to the UI through
 * messageHandler.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener, EditorControlView.OnStickerListener,
        EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener,
        IVideoPlayerListener {

    private static final String TAG = "EditorActivity_TAG";
    private static final String PREF_AUTO_RESOLUTION_RATIO = "pref_auto_resolution_ratio";
    private static final String PREF_CHOOSE_RESOLUTION_RATIO = "pref_choose_resolution_ratio";
    private static final String SHOW_GENERATE_USER_GUIDE_TIPS = "has_show_generate_user_guide_tips";
    /**
     * Message ids handled by messageHandler. MSG_INIT_PREVIEW_RESOLUTION carries the resolution
     * label in obj.
     */
    private static final int MSG_DISMISS_CAPTION_TIP = 2;
    private static final int MSG_INIT_PREVIEW_RESOLUTION = 6;

    /**
     * Static fields, shared by every instance of this activity and read back by
     * restorePreviewSize.
     */
    private static int previewWidth = 0;
    private static int previewHeight = 0;

    private LinearLayout bottomBarLayout;
    private LinearLayout collapsedPanel;
    private LinearLayout fadingPanel;

    // 转换
    protected Converter converter = new Converter();
    protected TemplateConvert templateConvert = null;

    protected String sourcePath;
    protected String cachedPath = null;
    protected Long cachedDuration = null;

    protected EditorControlView editorControlView;
    protected EditorPreviewView previewView;
    protected EditorEngine editorEngine;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    public boolean autoPlay = true;
    public boolean autoPlay2 = true;

    protected String aiCacheStackId = null;
    protected boolean isAiEditor;
    protected boolean isTemplateMode;
    protected boolean isStarted = false;
    protected boolean isStopped = false;
    protected boolean isRestored = false;
    protected boolean isModified = false;

    protected SuitableSizeG2TextView  backTextView;
    protected View bottomBarView;
    protected RelativeLayout actionBar;

    private SuitableSizeG2TextView deleteLabel;
    private CommonTipView captionTipView;
    public boolean aiModeEnabled;
    public UserSegmentSelector userSegmentSelector;
    private View tipLayout;
    private ImageView aspectRatioIcon;
    private SuitableSizeG2TextView actionText;
    private SuitableSizeG2TextView backAdvanceButton;
    private SuitableSizeG2TextView backButton;
    private SuitableSizeG2TextView descriptionText;

    private SuitableSizeG2TextView adjustQualityButton;

    private NodeSeekBar nodeSeekBar;
    private LinearLayout adjustLayout;
    private CommonTipView captionTipView2;
    private Circle progressCircle;
    private AnimatorSet animatorSet1;
    /**
     * Node count at which the default-selection rule in selectDefaultResolution changes.
     */
    private static final int MAX_NODE_SIZE_2 = 2;

    private int cropMode;
    private int maxClipArea = 0;
    private Size maxClipSize;
    /**
     * Read once, when the activity is constructed.
     */
    private boolean abTestResult = CommonConfigMgr.getInstance().getBoolean("ai_editor_ab_test_rnd_result");

    public void showResolutionTip() {
        // The flag is cleared before the visibility checks, so the tip is offered only once. If
        // the activity is finishing or hidden at that moment, the tip is not shown later.
        boolean showResolutionTip = VideoUtils.getBoolean3(this, "has_add_quality", true);
        if (showResolutionTip) {
            VideoUtils.saveBoolean(this, "has_add_quality", false);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (actionBar.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!(getWindow().getDecorView().getVisibility() == View.VISIBLE)) {
                return;
            }
            if (actionBar.getVisibility() == View.VISIBLE) {
                final int topAdjust = 7;
                if (adjustLayout != null) {
                    // Posted to adjustLayout so the tip is anchored only after that view's pending
                    // layout has run.
                    adjustLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            captionTipView2 = new CommonTipView(EditorActivity.this,
                                    102, topAdjust);
                            captionTipView2
                                    .setText(getResources().getString(
                                            R.string.tip_resolution_select));
                            captionTipView2.setCloseVisible(true);
                            captionTipView2.setCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (captionTipView2 != null) {
                                        captionTipView2.dismissAndRelease();
                                    }
                                }
                            });
                            int imageTopPadding = (int) getResources().getDimension(com.coloros.common.R.dimen.user_guide_tip_generate_padding_top);
                            captionTipView2.setPaddingTop(imageTopPadding);
                            captionTipView2.showTipView(adjustLayout);
                        }
                    });
                }

                //延迟5秒隐藏提示
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers the case where the posted tip was never created,
                        // for example when adjustLayout was null.
                        if (captionTipView2 != null) {
                            captionTipView2.dismissAndRelease();
                        }
                    }
                }, 5000);
            }
        }
    }

    private void updateResolutionAsync(final int msg) {
        final ITimeline timeline = editorEngine.getTimeline();
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        // Without a thread pool the resolution label is never computed.
        if (threadPool == null) {
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                // Runs on a pool thread and finds the clip with the largest width*height across
                // all video tracks. For example, 1920*1080 = 2073600 beats 1280*720 = 921600.
                maxClipArea = 0;
                if (timeline != null) {
                    int count = timeline.getVideoTrackCount();
                    for (int i = 0; i < count; i++) {
                        IVideoTrack videoTrack = timeline.getVideoTrack(i);
                        if (videoTrack != null) {
                            List<IVideoClip> videoClipList = videoTrack.getClipList();
                            if (videoClipList != null && !videoClipList.isEmpty()) {
                                for (IVideoClip clip : videoClipList) {
                                    int clipAea = clip.getHeight() * clip.getWidth();
                                    // The comparison is strictly greater, so among clips of equal
                                    // area the first one found supplies maxClipSize.
                                    if (clipAea > maxClipArea) {
                                        maxClipArea = clipAea;
                                        maxClipSize = clip.getFileVideoSize();
                                    }

                                }
                            }
                        }
                    }
                }
                // If no clip has a positive area, the label falls back to the engine's video size.
                String resolution = ResolutionHelper.getInstance()
                        .getResolutionLabel(maxClipArea > 0 ?
                                maxClipSize : editorEngine.getVideoSize());
                // The label goes back through messageHandler, so the UI update runs on the
                // handler's thread with what set to the caller's message id.
                Message hMsg = messageHandler.obtainMessage();
                hMsg.what = msg;
                hMsg.obj = resolution;
                messageHandler.sendMessage(hMsg);
                return null;
            }
        });
    }

    private void initResolutionSeekBar() {
        updateResolutionAsync(MSG_INIT_PREVIEW_RESOLUTION);

        nodeSeekBar.setOnSeekBarChangeListener(new NodeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(NodeSeekBar seekBar, int pos, boolean isFromUser) {

            }

            @Override
            public void onStartTrackingTouch(NodeSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(NodeSeekBar seekBar) {

            }

            @Override
            public void onNodeSelected(NodeSeekBar seekBar, int pos, NodeSeekBar.NodeInfo nodeInfo) {
                if (nodeInfo != null) {
                    String rootText = nodeInfo.getSubText();
                    if (!TextUtil.isEmpty(rootText)) {
                        descriptionText.setText(rootText);
                    }

                    String resolution = nodeInfo.getDescription();
                    if (!TextUtil.isEmpty(resolution)) {
                        FontSizeAdaptiveHelper.applyAutoSize(adjustQualityButton,
                                12, 10, 1,
                                (int) getResources()
                                        .getDimension(
                                                R.dimen.editor_action_bar_adjust_quality_max_width),
                                0);
                        adjustQualityButton.setText(resolution);
                    }
                    VideoUtils.saveString(EditorActivity.this,
                            PREF_CHOOSE_RESOLUTION_RATIO, nodeInfo.getText());
                    editorEngine.getTimeline().setNodeResolution(nodeInfo.getText());
                    // a selection made by the user, not the default one, marks the project as changed
                    if (!isPipEditing) {
                        editorEngine.setReady(true);
                        exitRequested = true;
                    }
                    // Cleared after every selection, so only the first selection after
                    // selectDefaultResolution counts as the default.
                    isPipEditing = false;
                }
            }
        });
    }

    public void selectDefaultResolution() {
        // Marks the coming selection as made by code, so onNodeSelected neither sets the engine
        // ready nor sets exitRequested.
        isPipEditing = true;
        String resolution = getIntent().getStringExtra("node_select_resolution");
        if (TextUtils.isEmpty(resolution)) {
            // With no node preset in the intent: exactly two nodes pick index 1, more pick the
            // second-to-last (5 nodes give index 3), and fewer pick index 0.
            if (nodeSeekBar.getNodeListSize() == MAX_NODE_SIZE_2) {
                selectResolution(MAX_NODE_SIZE_2 - 1);
            } else {
                if (nodeSeekBar.getNodeListSize() > MAX_NODE_SIZE_2) {
                    selectResolution(nodeSeekBar.getNodeListSize() - MAX_NODE_SIZE_2);
                } else {
                    selectResolution(0);
                }
            }
        } else {
            // A resolution passed in the intent is looked up by its node text.
            selectResolution(nodeSeekBar.indexOfNode(resolution));
        }
    }

    public void selectResolution(int position) {
        ArrayList<NodeSeekBar.NodeInfo> nodeList = nodeSeekBar.getNodeList();
        if (nodeList != null) {
            // The automatically chosen node text is stored apart from the user's choice, which
            // onNodeSelected stores under PREF_CHOOSE_RESOLUTION_RATIO.
            VideoUtils.saveString(EditorActivity.this,
                    PREF_AUTO_RESOLUTION_RATIO, nodeList.get(position).getText());
        }
        nodeSeekBar.setSelectPosition(position);
    }

    protected void registerPictorialRepository() {
        // Only these two stack ids fetch the config through CommonRepository.
        if ("com.heytap.pictorial".equals(aiCacheStackId) || "com.coloros.pictorial".equals(aiCacheStackId)) {
            CommonRepository commonRepository = CommonRepository.getInstance();
            commonRepository.fetchLehuaConfig(this);

        }
    }

    private void loadSelectedResolution() {
        if (editorEngine != null) {
            String templateIdString = StatisticsHelper.getTemplateIdString(editorEngine.getTimeline());
            if (!TextUtil.isEmpty(templateIdString)) {
                // The template id string must be a decimal integer, or parseInt throws. An empty
                // or null string leaves cropMode unchanged.
                cropMode = Integer.parseInt(templateIdString);
            }
        }
    }

    /**
     * The song id comes from the timeline's music if it is a known track, then from the timeline's
     * template, and is -1 when neither is found.
     */
    private int getSongId(ITimeline timeline) {
        int songId;
        MusicEntity musicEntity = MusicManager.getInstance().findMusic(timeline.getMusicPath());
        if (musicEntity!=null) {
            songId = musicEntity.getSongId();
        } else {
            int templateId = timeline.getTemplateId();
            TemplateManager templateManager = TemplateManager.getInstance();
            TemplateEntity templateEntity = templateManager.getTemplateEntity(templateId);
            if (templateEntity!=null) {
                songId = templateEntity.getSongId();
            } else {
                songId = -1;
            }
        }

        return songId;
    }

    public void setSelectedResolution(int cropMode) {
        this.cropMode = cropMode;
    }

    private void initTemplateClick() {
        if (isAiEditor) {
            bottomBarView.setVisibility(View.VISIBLE);
        } else {
            bottomBarView.setVisibility(View.GONE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
                if (editorStateManager != null) {
                    EditorBaseState editorBaseState = editorStateManager.getPreviewState();
                    if (editorBaseState instanceof EditorTemplateState) {
                        ((EditorTemplateState) editorBaseState).startAiExtract();
                    }
                }
            }
        };
        // The A/B result decides which view starts AI extraction. The click does nothing unless
        // the preview state is an EditorTemplateState.
        if (abTestResult) {
            bottomBarView.setOnClickListener(onClickListener);
        } else {
            deleteLabel.setOnClickListener(onClickListener);
        }
        editorControlView.getEditorStateManager().setStateChangeListener(this);

    }

    public void updateTemplateButtonVisibility(boolean visible) {
        EditorBaseState editorBaseState = getEditorState();
        // With the A/B result set and the AI extract state active, requests to show the bar are
        // ignored, while requests to hide it still apply.
        if (abTestResult && editorBaseState instanceof AiEditorExtractState) {
            if (visible) {
                return;
            }
        }
        if (visible) {
            bottomBarView.setVisibility(View.VISIBLE);
        } else {
            bottomBarView.setVisibility(View.GONE);
        }

    }

    protected void updateTemplateLayout() {
        if (isTemplateMode) {
            // Entering template mode hides a showing caption tip at once.
            if (captionTipView != null && captionTipView.isTipShowing()) {
                captionTipView.dismissPopup();
            }
            backButton.setVisibility(View.GONE);
            backTextView.setVisibility(View.GONE);
            backAdvanceButton.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            actionText.setPressed(false);
            HorizontalListView horizontalListView = findViewById(R.id.editor_preview_tab);
            if (horizontalListView != null) {
                horizontalListView.setVisibility(View.VISIBLE);
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            backTextView.setVisibility(View.VISIBLE);
            backAdvanceButton.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
            HorizontalListView horizontalListView = findViewById(R.id.editor_preview_tab);
            if (horizontalListView != null) {
                // In the AI editor the tab keeps its space but is hidden.
                if (isAiEditor) {
                    horizontalListView.setVisibility(View.INVISIBLE);
                } else {
                    horizontalListView.setVisibility(View.VISIBLE);
                }

            }
            if (captionTipView != null) {
                // Removing before sending keeps a single dismissal message queued.
                messageHandler.removeMessages(MSG_DISMISS_CAPTION_TIP);
                messageHandler.sendEmptyMessage(MSG_DISMISS_CAPTION_TIP);
            }
        }
    }

    private void releaseTemplate(ITimeline currentTimeline) {
        if (currentTimeline != null) {
            Template template = TemplateManager.getInstance().getTemplate(currentTimeline.getTemplateId());
            if (template != null) {
                template.installEffects();
            }
        }
    }

    protected void loadIntentData() {
        Debugger.logDebug(TAG, "solveBigIntentData");
        AiCaptionsCache aiCaptionsCache
                = IntentDataHolder.getInstance().popExtra("ai_captions_cache", AiCaptionsCache.class);
        saveCache(aiCaptionsCache);
        userSegmentSelector.setPickerItemList(IntentDataHolder.getInstance().popExtraList("data_media_item_list", PickerUtils.PickerItemInfo.class));
        userSegmentSelector.setCurrentTimeline(IntentDataHolder.getInstance().popExtra("original_timeline", ITimeline.class));
    }


    private long lastPlaybackPosition = 0L;
    protected String keyFrom;

    PointF touchDownPoint = null;
    PointF stickerTouchDownPoint = null;
    private PointF touchCurrentPoint = null;
    float captionScaleX = 0;
    private boolean fromMakeSameVideo = false;
    private PlayAndPauseButton playAndPauseButton;
    private boolean isPipEditing = false;
    private boolean exitRequested = false;

    private void showGenerateGuideTip() {
        tipLayout = LayoutInflater.from(this).inflate(R.layout.user_generate_guide_tip_layout, null);
        aspectRatioIcon = tipLayout.findViewById(R.id.tips_close);
        aspectRatioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts only while the tip is showing. It releases the tip, hides
                // the pulse and reports to the AI statistics in the make-same-video flow, or to
                // the editor statistics otherwise.
                if (captionTipView != null && captionTipView.isTipShowing()) {
                    captionTipView.dismissAndRelease();
                    captionTipView = null;
                    progressCircle.setVisibility(View.GONE);
                    if (fromMakeSameVideo) {
                        if (aiEditorStatistics != null) {
                            StatisticsEvent event = aiEditorStatistics.createEvent("funcKey_click");
                            event.putParam("item_id", "close");
                            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    } else {
                        StatisticsEvent event = editorStatistics.createEvent("funcKey_click");
                        event.putParam("confirm_generate_guide", "true");
                        editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }


            }
        });
        ImageView tipArrow = tipLayout.findViewById(R.id.tip_arrow);
        // An end margin of half the back label's width minus half the arrow's width centers the
        // arrow under the back label. Widths of 112 and 80 give 56 - 40 = 16.
        int dp28 = DrawableUtil.getViewWidth(backTextView) / 2;
        int dp40 = DrawableUtil.getViewWidth(tipArrow) / 2;
        int margin = dp28 - dp40;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipArrow.getLayoutParams();
        layoutParams.setMarginEnd(margin);
        // The pulse fades progressCircle from opaque to clear while growing it from 0 to full
        // size, repeating every second without end. It is built only in the make-same-video flow
        // and started once the tip is showing.
        if (fromMakeSameVideo) {
            ObjectAnimator progressCircleScaleA = ObjectAnimator.ofFloat(progressCircle, "alpha", 1f, 0f);
            progressCircleScaleA.setRepeatCount(ValueAnimator.INFINITE);
            progressCircleScaleA.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator progressCircleScaleX = ObjectAnimator.ofFloat(progressCircle, "scaleX", 0f, 1f);
            progressCircleScaleX.setRepeatCount(ValueAnimator.INFINITE);
            progressCircleScaleX.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator progressCircleScaleY = ObjectAnimator.ofFloat(progressCircle, "scaleY", 0f, 1f);
            progressCircleScaleY.setRepeatCount(ValueAnimator.INFINITE);
            progressCircleScaleY.setRepeatMode(ValueAnimator.RESTART);
            animatorSet1 = new AnimatorSet();
            animatorSet1.setDuration(1000);
            animatorSet1.playTogether(progressCircleScaleA, progressCircleScaleX, progressCircleScaleY);
        }
        // In the make-same-video flow the tip lasts no longer than the video. Otherwise the cap is
        // ten seconds.
        long time = 10000;// 单位：ms
        if (fromMakeSameVideo && editorEngine != null) {
            // The engine duration is in units a thousand times finer than this millisecond value,
            // so it is compared against time * 1000 and divided by 1000. A duration of 6,000,000
            // gives a 6000 ms wait.
            if (editorEngine.getDuration() < time * 1000) {
                time = editorEngine.getDuration() / 1000;
            }
        }
        // One extra second is always added, so the default dismissal comes after 11000 ms and the
        // 6000 ms example after 7000 ms.
        time = time + 1000;
        // Dropping any pending dismissal first leaves only this timeout in effect.
        messageHandler.removeMessages(MSG_DISMISS_CAPTION_TIP);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_CAPTION_TIP, time);
    }

    private void initCaptionFonts(ITimeline timeline) {
        // A null timeline skips font registration. The caption list itself must not be null, or
        // the loop throws.
        if (timeline == null) {
            Debugger.logError(TAG, "initFont: timeline is null." +
                    "It don't need init font");
            return;
        }
        Debugger.logDebug(TAG, "initFont: captionStyle:" +
                timeline.getAiCaptionStyleId());
        // The set keeps each style id once, so each style's font is registered once per call.
        HashSet<String> set = new HashSet<>();
        List<BaseCaption> baseCaptionList = timeline.getCaptionList();
        for (BaseCaption baseCaption : baseCaptionList) {
            set.add(baseCaption.getCaptionStyleId());
        }
        CaptionStyleTableHelper captionStyleTableHelper = CaptionStyleTableHelper.getInstance();
        List<CaptionStyleEntity> list = captionStyleTableHelper.getStylesByIds(Arrays.asList(set.toArray(new String[0])));
        // A null result from the helper registers no fonts.
        if (list != null) {
            for (CaptionStyleEntity styleEntity : list) {
                CaptionStyleBean captionStyleBean = new CaptionStyleBean();
                captionStyleBean.setEntity(styleEntity);
                EditorEngineGlobalContext.getInstance().getAssetManager(this)
                        .registerFontByFilePath(captionStyleBean.getResolvedFontPath());
            }
        }
    }

    /**
     * previewWidth and previewHeight are static, so they carry across activity instances. With
     * their initial 0 values the preview gets zero width and height.
     */
    public void restorePreviewSize() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        params.width = previewWidth;
        params.height = previewHeight;
        previewView.setLayoutParams(params);
    }

    public View getEditorContainer() {
        return bottomBarLayout;
    }

    private ValueAnimator animator;
    public void animateBottomPanel(final int targetMargin, Animator.AnimatorListener listener) {
        // bottomMargin is read and written through LinearLayout params. Any other params type
        // aborts before an animator is created.
        if (!(bottomBarLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            Debugger.logError(TAG, "viewSizeChange, params error");
            return;
        }
        // The start margin and preview size are captured once, so every frame interpolates from
        // the same values.
        final int startMargin = ((LinearLayout.LayoutParams) bottomBarLayout.getLayoutParams()).bottomMargin;
        final int previewHeightInner = previewView.getHeight();
        final int previewWidthInner = previewView.getWidth();
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(120);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBarLayout.getLayoutParams();
                // A targetMargin above zero means the panel is opening. Zero or less means it is
                // closing back to no margin.
                if (targetMargin > 0) {
                    setSlideLayoutVisible(false);
                    playAndPauseButton.setVisibility(View.GONE);
                    // The margin grows from 0 to targetMargin with the animated fraction. A target
                    // of 300 gives 150 halfway.
                    params.bottomMargin = (int) (targetMargin * (Float) animation.getAnimatedValue());
                    if (captionTipView != null) {
                        captionTipView.dismissPopup();
                    }
                } else {
                    setSlideLayoutVisible(true);
                    playAndPauseButton.setVisibility(View.VISIBLE);
                    updateTimeCodeText(editorEngine.getCurrentPosition(), editorEngine.getDuration());
                    // The margin shrinks linearly from its starting value to 0, so 300 becomes 150
                    // halfway.
                    params.bottomMargin = (int) (startMargin - startMargin * (Float) animation.getAnimatedValue());
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoUtils.saveBoolean(EditorActivity.this, SHOW_GENERATE_USER_GUIDE_TIPS, true);
                            if (captionTipView != null) {
                                String tip;
                                if (fromMakeSameVideo) {
                                    tip = getResources().getString(R.string.tip_step_end);
                                } else {
                                    tip = getResources().getString(R.string.tip_click_here_to_generate_videos);
                                }
                                captionTipView.setText(tip);
                                captionTipView.showTipView(backTextView);
                            }
                            if (fromMakeSameVideo && captionTipView != null && captionTipView.isTipShowing() && animatorSet1 != null) {
                                progressCircle.setVisibility(View.VISIBLE);
                                animatorSet1.start();
                            }
                        }
                    });

                }
                bottomBarLayout.setLayoutParams(params);
                // Sizes captured as zero before layout would divide by zero, so the preview is
                // left alone in that case.
                if (previewHeightInner > 0 && previewWidthInner > 0) {
                    RelativeLayout.LayoutParams previewViewParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                    // Keeps the preview's aspect ratio while the bottom bar moves by scaling the
                    // width by the same factor as the height. A 500x1000 preview that shrinks to
                    // 800 high becomes 400 wide.
                    previewViewParams.width = (int) (((double) previewView.getHeight() / previewHeightInner) * previewWidthInner);
                    previewView.setLayoutParams(previewViewParams);
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        // While a caption or sticker editor is active, its edit rectangle is hidden and the
        // control view is told that caption editing starts as the panel moves.
        if (getEditorState() instanceof ICaptionStickerEditor) {
            editorControlView.setEditRectVisible(View.GONE);
            editorControlView.notifyCaptionStart();
        }
    }

    public void setBottomPanelState(final boolean fullBottom, final boolean enableTrigger) {
        // Full mode shows the bottom bar. Collapsed mode shows the small panel, which is clickable
        // and fully opaque only when enableTrigger is set and is dimmed to 0.2 otherwise.
        if (fullBottom) {
            collapsedPanel.setVisibility(View.GONE);
            updateTimeCodeText(editorEngine.getCurrentPosition(), lastPlaybackPosition);
            bottomBarLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBarLayout.setVisibility(View.GONE);
            collapsedPanel.setVisibility(View.VISIBLE);
            collapsedPanel.setClickable(enableTrigger);
            fadingPanel.setAlpha(enableTrigger ? 1 : 0.2f);
        }
    }

}
