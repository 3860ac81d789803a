package com.coloros.videoeditor.editor;
import android.content.Intent;
import android.graphics.PointF;
import android.media.AudioFocusRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProviders;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.state.EditorAIPortraitState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.netxpage.MusicNextPageInfo;
import com.coloros.videoeditor.music.strategy.MusicNextPageStrategy;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.util.PickerUtils;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.ExportShareStatistics;
import com.pribelio.statistic.impl.ExposureStatistics;
import com.pribelio.statistic.impl.KeyFrameStatistics;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 编辑器主界面，实现具体的编辑操作。实现类{@code EditorEngine} 的外部实现接口
 *
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext, AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener, EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener, EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener, EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener, EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    private LinearLayout fadingPanel;
    private LinearLayout collapsedPanel;
    private PlayAndPauseButton playAndPauseButton;
    private ViewGroup bottomPanel;
    private SuitableSizeG2TextView backButton;
    protected SuitableSizeG2TextView backTextView;
    private SuitableSizeG2TextView actionText;
    private SuitableSizeG2TextView backAdvanceButton;
    protected SuitableSizeG2TextView adjustQualityButton;
    private SuitableSizeG2TextView adjustButton;
    private View mattingProgressLayout;
    private TextView mattingProgressText;

    protected View bottomBarView;
    protected View adjustLine;
    private SuitableSizeG2TextView deleteLabel;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBarLayout;
    protected LinearLayout adjustLayout;
    private EditorAspectRatioAdjustView aspectRatioAdjustView;
    protected RelativeLayout actionBar;
    private ImageView primaryIcon;
    private ImageView overlayImage;
    private RelativeLayout captionTemplateLayout;
    private RelativeLayout aspectRatioLayout;
    private SuitableSizeG2TextView adjustHideButton;
    protected ImageView actionBarUpIcon;
    private ImageView beforeVideoImage;
    private ImageView keyFrameIcon;
    private NodeSeekBar nodeSeekBar;

    protected SuitableSizeG2TextView durationTextView;
    private SuitableSizeG2TextView descriptionText;
    private SuitableSizeG2TextView timeCodeText;
    private NearSeekBar playerSeekBar;
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private Circle progressCircle;
    private float iconPadding;

    protected FrameLayout previewContainer;
    protected EditorPreviewView previewView;
    private EditorActivityPanelWrapper panelWrapper;
    protected EditorControlView editorControlView;

    protected EditorEngine editorEngine;
    protected boolean isAiEditor;
    protected boolean isTemplateMode;
    public boolean aiModeEnabled;
    private boolean isAiCreate;
    public UserSegmentSelector userSegmentSelector;

    protected boolean isInitialized = false;
    protected boolean isPaused = false;

    public boolean autoPlay = true;
    public boolean autoPlay2 = true;

    protected ArrayList<String> selectedPaths;
    protected String sourcePath;
    protected String aiCacheSome = null;
    protected AiCacheSaveHelper aiCacheSaveHelper;
    protected ArrayList<Integer> indexList;
    protected ArrayList<List<String>> clipLabels;
    protected String aiMediaDetail;
    protected OperationSaveHelper operationSaveHelper;
    /**
     * -1 means no music id is pending.
     */
    protected int pendingIndex = -1;

    protected boolean isSeeking = false;
    protected boolean isExporting = false;
    protected boolean hasUnsavedChanges = false;
    protected Long cachedDuration = null;
    protected boolean addOutputTimeInFileName = false;
    protected boolean faceStickerTipShown = false;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected KeyFrameStatistics keyFrameStatistics;
    protected ExposureStatistics exposureStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected String expId;
    protected String expParam;
    protected String aiMaterialExperienceId;
    protected String keyFrom;

    private String oapsUrl;
    private String extraInfo;
    private ITimeline currentTimeline;
    String currentStateName = null;
    BaseCaption selectedCaption = null;
    private int selectedIndex = -1;
    protected long aiRequestId = -1L;
    private BezierInterpolator bezierInterpolator2 = new BezierInterpolator(0.2f, 0.0, 1.0, 1.0, false);
    PointF touchDownPoint = null;
    PointF stickerTouchDownPoint = null;
    private PointF touchCurrentPoint = null;
    float captionScaleX = 0.0F;
    float stickerScale = 0.0F;
    float zoomScale = 1.0f;

    private AudioFocusRequest audioFocusRequest = null;
    private boolean isEditable = true;
    private boolean fromMakeSameVideo = false;
    private EditViewModel editViewModel;
    private long unlockMaterialId;
    private boolean interactionLocked = false;
    /**
     * Same default as the "editor_enter_type" extra read in onCreate.
     */
    private int displayMode = 2;
    private boolean refreshPending = false;
    private boolean isMusicEditing = false;
    private String sessionTag;
    private TaskDecoratorInfo limitTaskInfo;
    private int compileSourceType = -1;
    /**
     * Read once per instance from the common config.
     */
    private boolean abTestResult = CommonConfigMgr.getInstance().getBoolean("ai_editor_ab_test_rnd_result");

    /**
     * Deferred entry point for editor setup. The posted value in agree is not read, so any post on
     * the channel starts the editor.
     */
    private void startAfterAgreement(Intent intent, Bundle savedInstanceState, String agree) {
        initEditor(intent, savedInstanceState);
    }

    /**
     * Runs after onCreate has inflated the views and settled currentTimeline and
     * userSegmentSelector. bottomPanel must already be found here.
     */
    private void initEditor(Intent intent, Bundle savedInstanceState) {
        keyFrameIcon = bottomPanel.findViewById(R.id.key_frame_icon);

        // 添加engine错误的监听
        EngineStatistic.getInstance().addErrorObserver(engineErrorObserver);

        selectedPaths = new ArrayList<>();

        // 统计接口
        editorStatistics = new EditorStatistics();
        editorStatistics.setPageId(this.getClass().getSimpleName());
        editorStatistics.setPrePageId(getStatPageName());
        editorStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());

        // ai统计接口
        aiEditorStatistics = new AiEditorStatistics();
        aiEditorStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());

        // Engine耗时统计接口
        timeConsumingStatistics = new TimeConsumingStatistics();
        timeConsumingStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        timeConsumingStatistics.setPageId(this.getClass().getSimpleName());

        // 关键帧统计接口
        keyFrameStatistics = new KeyFrameStatistics();
        keyFrameStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        keyFrameStatistics.setPageId(this.getClass().getSimpleName());
        keyFrameStatistics.setPrePageId(getStatPageName());

        // 曝光统计接口
        exposureStatistics = new ExposureStatistics();
        exposureStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        exposureStatistics.setPageId(this.getClass().getSimpleName());
        exposureStatistics.setPrePageId(getStatPageName());

        aiEditorStatistics.setExperienceId(aiMaterialExperienceId);
        editorStatistics.getStickerStatistics().setEntryType(isAiEditor ? "ai_create" : "manual_create");
        ExportShareStatistics.setRevisedStatus("no_revised");

        loadIntentData();
        initVideoId();

        // Draft entry with a timeline opens it read-only. If the engine rejects it, this method
        // returns here, and listeners, the panel wrapper and the view model are never set up.
        if (isFromDraft(intent) && currentTimeline != null) {
            boolean result = editorEngine.trySetTimeline(currentTimeline);
            isEditable = false;
            if (!result) {
                ScreenUtils.showToast(this, R.string.draft_delete_title);
                Debugger.logError("EditorActivity_TAG", "failed to resume timeline from draft");
                return;
            }
            if (!isAiEditor) {
                // The music id stored in the timeline wins. getSongId is the fallback when it is
                // -1.
                pendingIndex = currentTimeline.getMusicId();
                if (pendingIndex == -1) {
                    pendingIndex = getSongId(currentTimeline);
                }
            }
        } else {
            // This branch also covers a draft intent whose timeline is null. A rejected timeline
            // falls back to initTimeline and setup continues, unlike the draft branch.
            userSegmentSelector.setPickerItemList(PickerUtils.getPickedItems());
            boolean result = editorEngine.trySetTimeline(currentTimeline);
            if (!result) {
                ScreenUtils.showToast(this, R.string.draft_delete_title);
                Debugger.logError("EditorActivity_TAG", "failed to resume timeline from draft");
                initTimeline();
            } else {
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline != null) {
                    timeline.syncAudioToVideo();
                }
            }
            isEditable = true;
            reportMaterialImportSuccess(aiRequestId);

            // Skipped when the engine holds no timeline after the steps above.
            Optional.ofNullable(editorEngine.getTimeline()).ifPresent(EditorActivity::markNeedRecognizeAiCaption);

            if (!isAiEditor) {
                // -1 means no preselected music, which suppresses the first-page request below.
                pendingIndex = intent.getIntExtra("editor_music_id", -1);
            }
        }

        // Only the manual editor with a known music id prefetches the first music page. Both
        // outcomes are only logged.
        if (!isAiEditor && pendingIndex != -1) {
            MusicNextPageStrategy.getInstance().requestFirstPage(pendingIndex, new OnMusicLoadingListener<MusicNextPageInfo, MusicEntity>() {
                @Override
                public void onLoadingFinish(int i, MusicNextPageInfo musicNextPageInfo, List<MusicEntity> list) {
                    Debugger.logError("EditorActivity_TAG", "firstPage onFinish code = " + i);
                }

                @Override
                public void onLoadingError(int i) {
                    Debugger.logError("EditorActivity_TAG", "firstPage onError errCode = " + i);
                }
            });
        }
        updateTimelinePreviewImage(true);
        reportAutoTemplateId();
        initEditorState();
        editorStatistics.setPicSizeAuto(VideoUtils.getRatioLabel(editorEngine.getWidth(), editorEngine.getHeight()));
        aiEditorStatistics.setPicSizeAuto(VideoUtils.getRatioLabel(editorEngine.getWidth(), editorEngine.getHeight()));

        // Cleared first so that a pending flag from an earlier pass cannot outlive this call.
        // While the user is seeking, the refresh is only deferred by setting the flag.
        refreshPending = false;
        if (!isSeeking) {
            refreshEditor();
        } else {
            refreshPending = true;
        }

        // 安装转场
        TransitionManager.getInstance().installTransitions(editorEngine, null);

        // 设置事件响应
        setupListeners();
        // Init Language
        ResourceUtils.initLanguage();
        // 未显示过生成引导提示时显示
        if (!VideoUtils.getBoolean(this, "has_show_generate_user_guide_tips", false)) {
            showGenerateGuideTip();
        }

        loadSelectedResolution();

        // A null helper leaves the undo and redo buttons in whatever state they already have.
        OperationSaveHelper helper = operationSaveHelper;
        if (helper != null) {
            setUndoEnabled(helper.canUndo());
            setRedoEnabled(operationSaveHelper.canRevert());
            operationSaveHelper.configure(aiRequestId, aiCacheSaveHelper, userSegmentSelector, isAiEditor);
        }
        // isMusicEditing holds the "editor_refresh_cover" extra, and in that case a draft is saved
        // right away.
        if (isMusicEditing) {
            saveDraft(false, false);
        }
        initTemplateClick();

        if (!SystemUtils.isOverseaDefault()) {
            LimitTaskRepository.getInstance().refreshAllTasks();
        }

        checkMusicTip();

        // The panel wrapper is only built outside sticker editing and when both containers exist.
        // Otherwise panelWrapper stays null and navigation bar changes are ignored.
        if (previewContainer != null && !isStickerEditing()) {
            ViewGroup.MarginLayoutParams previewParams = (ViewGroup.MarginLayoutParams) previewContainer
                    .getLayoutParams();
            // The window is laid out behind the navigation bar (see the flags in onCreate), so the
            // bottom margin keeps the preview clear of it.
            previewParams.setMargins(0, 0, 0, ScreenUtils.getNavigationBarHeightIfShown());
            if (editorControlView != null) {
                panelWrapper = new EditorActivityPanelWrapper(getSupportFragmentManager(), bottomPanel, previewContainer,
                        editorControlView);

                panelWrapper.setToggleViews(new View[]{
                        bottomLayout
                });

                panelWrapper.setPreviewView(previewView);
                panelWrapper.setVisibleChangeListener(panelVisibleListener);
            }
        }
        // Bound to this activity's lifecycle, so updates stop reaching it once the activity is
        // destroyed.
        LiveDataBus.getInstance().with("com.heytap.NAVIGATIONBAR_VISIBILITY_CHANGED", Boolean.class)
                .observe(this, this::onNavigationBarVisibilityChanged);
        // ViewModelProviders.of(this) returns the same instance across configuration changes, so
        // the setters below re-apply the current objects to it.
        editViewModel = ViewModelProviders.of(this).get(EditViewModel.class);
        editViewModel.initMatting();
        editViewModel.setTimeConsumingStatistics(timeConsumingStatistics);
        editViewModel.setAiEditorStatistics(aiEditorStatistics);
        editViewModel.setEditorStatistics(editorStatistics);
        // Matting starts paused when hasUnsavedChanges is true.
        editViewModel.setMattingPaused(hasUnsavedChanges);
        editViewModel.setPortraitEnabled(isAiEditor);
        editViewModel.setEditorEngine(editorEngine);
        initMattingChecker();
        observeCrashAbnormal();
        initResolutionSeekBar();
        clearCaptionSelection2();
        initUiConfigObserver();
        if (isPaused) {
            reportEnterEvent();
        }
    }

    /**
     * Static so that it can be passed as a method reference to Optional.ifPresent.
     */
    private static void markNeedRecognizeAiCaption(ITimeline timeline) {
        Debugger.logDebug("EditorActivity_TAG", "onCreate: set need recognize ai caption in EditorActivity");
        timeline.setNeedRecognizeAiCaption(true);
    }

    /**
     * 导航栏显隐监听
     *
     * @param isShow
     */
    private void onNavigationBarVisibilityChanged(Boolean isShow) {
        // Local copy so that the null check and the call use the same reference.
        EditorActivityPanelWrapper panelWrapper = this.panelWrapper;
        if (panelWrapper != null) {
            panelWrapper.refreshLayoutParams(isShow.booleanValue(), ScreenUtils.getNavigationBarHeightIfShown());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debugger.logDebug("EditorActivity_TAG", "onCreate");
        // editorEngine is handed to previewView further down, so the engine is prepared before the
        // layout is inflated.
        releaseFavoriteManagers();
        initEditorEngine();

        Intent intent = getIntent();
        // With no intent, nothing below runs, including the layout and editor setup.
        if (intent == null) {
            Debugger.logError("EditorActivity_TAG", "failed to get intent");
            return;
        }
        isAiEditor = intent.getBooleanExtra("editor_is_ai_editor", false);
        String exampleID = intent.getStringExtra("sample_id");
        // The stored aspect ratio statistic is dropped unless a sample id was supplied or sticker
        // editing is active.
        if (TextUtil.isEmpty(exampleID) && !isStickerEditing()) {
            StatisticDataHelper.getInstance().remove("key_aspect_ratio");
        }
        compileSourceType = intent.getIntExtra("from_where_to_pickmaterials", -1);
        fromMakeSameVideo = getIntent().getBooleanExtra("is_click_button_make_same_video", false);
        // Entering through make-same-video marks the template guide tip as already shown.
        if (fromMakeSameVideo) {
            VideoUtils.saveBoolean(this, "has_show_template_user_guide_tips", true);
        }
        extraInfo = getIntent().getStringExtra("extra_info");
        // The fields keep the values of these extras as keyed: isMusicEditing comes from
        // "editor_refresh_cover" and isAiCreate from "editor_is_used_draft".
        isMusicEditing = getIntent().getBooleanExtra("editor_refresh_cover", false);
        isAiCreate = getIntent().getBooleanExtra("editor_is_used_draft", false);
        setTemplateDownloading(isAiCreate);
        isTemplateMode = getIntent().getBooleanExtra("editor_is_ai_editor_advance", false);
        interactionLocked = getIntent().getBooleanExtra("editor_is_open_advance", false);
        displayMode = getIntent().getIntExtra("editor_enter_type", 2);
        oapsUrl = getIntent().getStringExtra("oaps_url");
        expId =  getIntent().getStringExtra("expId");
        expParam = getIntent().getStringExtra("expParam");
        aiMaterialExperienceId = getIntent().getStringExtra("ai_editor_material_experience_id");
        keyFrom = getIntent().getStringExtra("key_from");
        // 0 when the extra is absent.
        unlockMaterialId = getIntent().getLongExtra("unlock_material_id", 0);
        // Both casts yield null when the extra is absent.
        limitTaskInfo = (TaskDecoratorInfo) getIntent().getSerializableExtra("limitTaskId");
        clipLabels = (ArrayList<List<String>>) getIntent().getSerializableExtra("key_clip_lable");
        aiMediaDetail = getIntent().getStringExtra("key_lable_detail");
        faceStickerTipShown = getIntent().getBooleanExtra("is_order", false);
        // Tag derived from the creation time in milliseconds.
        sessionTag = "" + System.currentTimeMillis();

        // All intent extras above are read before BaseActivity.onCreate runs.
        super.onCreate(savedInstanceState);

        DownloadManager.restartAllResources();

        iconPadding = getResources().getDimension(R.dimen.editor_button_icon_click_padding);
        // 修改StatusBar为全透明
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.editor_main);
        // Content is drawn under the transparent status and navigation bars. The action bar top
        // margin and the preview bottom margin compensate for this.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        initFadeLayout();

        editorControlView = findViewById(R.id.main_control_view);
        previewContainer = findViewById(R.id.fb_editor_opt_layout);
        bottomPanel = findViewById(R.id.editor_root_view);
        adjustQualityButton = findViewById(R.id.action_bar_adjust_quality);
        adjustLayout = findViewById(R.id.ll_action_bar_adjust);
        actionBarUpIcon = findViewById(R.id.iv_editor_action_bar_up);
        durationTextView = findViewById(R.id.action_bar_share);
        durationTextView.setVisibility(View.GONE);
        adjustLine = findViewById(R.id.action_bar_adjust_line);
        if (isAiEditor) {
            // Only the AI editor reads this list. It stays null otherwise, or when the extra is
            // missing.
            indexList = intent.getIntegerArrayListExtra("recommend_template_list");
        }
        editorControlView.setOnCaptionListener(this);
        editorControlView.setOnStickerListener(this);
        editorControlView.setOnFaceStickerListener(this);
        editorControlView.setOnPipListener(this);
        editorControlView.setOnUISeekingTimelineListener(this);

        previewView = findViewById(R.id.engine_preview_layout);
        // AI编辑不需要停止播放器视图
        previewView.setNeedStopPlayer(!isAiEditor);
        // A one-shot listener that records the preview size after its first layout.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new GuideGlobalLayoutListener());

        previewView.setEditorEngine(editorEngine);
        previewView.setControlBar(editorControlView);
        previewView.setIsShowCopyBtn(!isAiEditor);

        actionBar = findViewById(R.id.action_bar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)actionBar.getLayoutParams();
        // The top margin is the status bar height plus the common app bar margin, because the
        // status bar overlays the content.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight() + getResources().getDimensionPixelOffset(com.coloros.common.R.dimen.common_app_bar_margin);

        backButton      = actionBar.findViewById(R.id.action_bar_back);
        backTextView    = actionBar.findViewById(R.id.action_bar_done);
        progressCircle  = actionBar.findViewById(R.id.guide_circle_in_editor);
        backAdvanceButton  = actionBar.findViewById(R.id.action_bar_back_advance);
        actionText      = actionBar.findViewById(R.id.action_bar_done_advance);

        initWorkThread();
        registerMediaReceivers();
        updateTemplateLayout();

        // Each side of the touch target grows by iconPadding, the editor_button_icon_click_padding
        // dimension.
        expandTouchArea(backTextView, iconPadding, iconPadding, iconPadding, iconPadding);
        expandTouchArea(actionText, iconPadding, iconPadding, iconPadding, iconPadding);

        adjustButton            = actionBar.findViewById(R.id.action_bar_adjust);
        adjustHideButton        = actionBar.findViewById(R.id.action_bar_adjust_hide);
        aspectRatioAdjustView   = findViewById(R.id.aspect_ratio_adjust_view);
        aspectRatioAdjustView.setUp(0);
        aspectRatioLayout       = findViewById(R.id.aspect_ratio_adjust_layout);

        bottomLayout = findViewById(R.id.operation_layout);
        primaryIcon = findViewById(R.id.undo_view);
        primaryIcon.setOnClickListener(this);
        overlayImage = findViewById(R.id.revert_view);
        overlayImage.setOnClickListener(this);
        bottomBarLayout = findViewById(R.id.ll_play_btn_and_time_parent);
        playAndPauseButton = findViewById(R.id.btn_play_and_pause);
        bottomBarView = findViewById(R.id.layout_editor_detail);
        deleteLabel = findViewById(R.id.reselect_material);

        if (isAiEditor) {
            // When the AB result is false, the reselect-material layout takes the place of
            // layout_editor_detail, and only that layout is made visible.
            if (!abTestResult) {
                bottomBarView = findViewById(R.id.ll_reselect_material);
            }
            bottomBarView.setVisibility(View.VISIBLE);
        }

        collapsedPanel = findViewById(R.id.editor_preview_menu_layout);
        fadingPanel = findViewById(R.id.editor_preview_menu);
        timeCodeText = findViewById(R.id.main_time_code_string);
        beforeVideoImage = findViewById(R.id.before_video_image);
        nodeSeekBar = findViewById(R.id.editor_node_seek_bar);
        descriptionText = findViewById(R.id.editor_tv_description);

        playerSeekBar = findViewById(R.id.player_seek_bar);
        captionTemplateLayout = findViewById(R.id.key_frame_icon_layout);
        captionTemplateLayout.setOnClickListener(this);
        mattingProgressLayout = findViewById(R.id.matting_progress_layout);
        mattingProgressText = findViewById(R.id.matting_progress_text);
        // A tap on the progress layout asks for confirmation in a dialog before matting is
        // cancelled.
        mattingProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editViewModel != null) {
                    editViewModel.showMattingStopDialog(EditorActivity.this, this::cancelPortraitMatting);
                }
            }

            // In the portrait state the state itself handles the clip. Otherwise the cancellation
            // is recorded as an undo step. The progress is hidden in both cases.
            private void cancelPortraitMatting(IVideoClip clip) {
                EditorBaseState mEditorBaseState = getEditorState();
                if (mEditorBaseState instanceof EditorAIPortraitState) {
                    ((EditorAIPortraitState) mEditorBaseState).onClipDeleted(clip);
                } else {
                    operationSaveHelper.saveWithDescription(getString(R.string.editor_text_cancel_portrait_undo), "");
                }
                hideMattingProgress();
            }
        });

        // The timeline normally arrives through IntentDataHolder under "data_timeline". Only when
        // none arrives and a saved state exists is it recovered from the holder using the
        // "timelineData" string stored in that state, with the suffixes "timeline" and "selector"
        // as keys.
        currentTimeline = IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        if (currentTimeline == null && savedInstanceState != null) {
            Debugger.logDebug("EditorActivity_TAG",  " get timeline from intent");
            String timelineData = savedInstanceState.getString("timelineData");
            if (!TextUtil.isEmpty(timelineData)) {
                Debugger.logError("EditorActivity_TAG",  " recover timeline from savedInstanceState:" + timelineData);
                currentTimeline = IntentDataHolder.getInstance().popExtra(timelineData + "timeline", ITimeline.class);
                if (currentTimeline == null) {
                    Debugger.logError("EditorActivity_TAG",  " recover timeline error");
                } else {
                    // A timeline restored from saved state marks the activity as exporting.
                    isExporting = true;
                }
                userSegmentSelector = IntentDataHolder.getInstance().popExtra(timelineData + "selector", UserSegmentSelector.class);
                if (userSegmentSelector == null) {
                    Debugger.logError("EditorActivity_TAG",  " recover mUserSegmentSelector error");
                }
                // finish() does not end this method, so the code below still runs and creates a
                // fresh UserSegmentSelector.
                if (userSegmentSelector == null && currentTimeline == null) {
                    finish();
                }
            }
        }
        if (currentTimeline != null) {
            // Picture movement is enabled only while sticker editing.
            currentTimeline.setNeedPicMove(isStickerEditing());
        }
        releaseTemplate(currentTimeline);
        initCaptionFonts(currentTimeline);
        // initEditor calls setPickerItemList on userSegmentSelector, so it must be non-null before
        // either entry path below runs.
        if (userSegmentSelector == null) {
            userSegmentSelector = new UserSegmentSelector();
            Debugger.logError("EditorActivity_TAG", "new UserSegmentSelector");
        }
        // When isInitialized is set, editor setup waits for a post on the "agree_to_use_app"
        // channel. Otherwise it runs at once.
        if (isInitialized) {
            LiveDataBus.getInstance().with("agree_to_use_app", String.class)
                    .observe(this, e -> startAfterAgreement(intent, savedInstanceState, e));
        } else {
            initEditor(intent, savedInstanceState);
        }
    }

    private class GuideGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed on the first callback so that later layouts do not overwrite the recorded
            // size.
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            previewWidth = previewView.getWidth();
            previewHeight = previewView.getHeight();
        }
    }

}
