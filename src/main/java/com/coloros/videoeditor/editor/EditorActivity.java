package com.coloros.videoeditor.editor;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.ui.data.NodeSeekBarDataHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.convert.TemplateConvert;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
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
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.satistics.EngineStatisticHandler;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.MusicLibraryFragment;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.ClipStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.ExposureStatistics;
import com.pribelio.statistic.impl.KeyFrameStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the main editing screen. It receives engine, playback, seeking and timeline callbacks,
 * as well as UI callbacks for captions, stickers, face stickers and picture-in-picture, and routes
 * them to the preview, the control view and statistics.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    /**
     * These are the four quarter-turn rotations in degrees.
     */
    private static final float ROTATION_ANGLES[] = {0f, 90f, 180f, 270f};
    /**
     * These are static, so the preview size is shared by every instance of the activity rather
     * than kept per screen.
     */
    private static int previewWidth = 0;
    private static int previewHeight = 0;
    protected String sourcePath;
    protected ArrayList<List<String>> clipLabels;
    protected String aiMediaDetail;
    protected ArrayList<Integer> indexList;
    protected OperationSaveHelper operationSaveHelper;
    protected AiCacheSaveHelper aiCacheSaveHelper;
    protected EditorControlView editorControlView;
    protected FrameLayout previewContainer;
    protected EditorPreviewView previewView;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected KeyFrameStatistics keyFrameStatistics;
    protected ExposureStatistics exposureStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected ArrayList<String> selectedPaths;
    protected MusicRecommendTipView.MusicRecommendViewModel musicRecommendViewModel;
    protected String expParam;
    protected String aiClipDetail;
    protected String keyFrom;
    protected SuitableSizeG2TextView backTextView;
    protected LinearLayout adjustLayout;
    protected SuitableSizeG2TextView adjustButton;
    protected ImageView actionBarUpIcon;
    private LinearLayout bottomLayout;
    private LinearLayout fadingPanel;
    private LinearLayout collapsedPanel;
    private ImageView primaryIcon;
    private ImageView overlayImage;
    private LinearLayout toolbarLayout;
    private SuitableSizeG2TextView deleteLabel;
    private PlayAndPauseButton playAndPauseButton;
    private SuitableSizeG2TextView timeCodeText;
    private String editMode;
    private SDCardBroadcastReceiver sdCardReceiver;
    private HandlerThread handlerThread;
    protected SuitableSizeG2TextView adjustQualityButton;
    protected View adjustLine;
    protected View bottomBarView;
    protected RelativeLayout actionBar;
    private boolean captionFlag;
    private ViewGroup bottomPanel;
    private SuitableSizeG2TextView backButton;
    private SuitableSizeG2TextView adjustHideButton;
    private SuitableSizeG2TextView descriptionText;
    private SuitableSizeG2TextView durationTextView;
    private SuitableSizeG2TextView resolutionText;
    private EditorAspectRatioAdjustView aspectRatioAdjustView;
    private RelativeLayout aspectRatioLayout;
    private ImageView aspectRatioIcon;
    private RelativeLayout clipOperationLayout;
    private ImageView keyFrameIcon;
    private RelativeLayout qualityLayout;
    private SuitableSizeG2TextView qualityTitleText;
    private SuitableSizeG2TextView qualityValueText;
    private NearSeekBar resolutionSeekBar;
    private NearSeekBar frameRateSeekBar;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private long pageStartTime;
    private long exposureStartTime;
    private int clipIndex;
    private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;
    private boolean fromImportClip;
    private Handler mainHandler;
    private ValueAnimator progressAnimator;
    private float progressValue;
    private CustomAlertDialog exitDialog;
    private Circle progressCircle;
    private AnimatorSet animatorSet;
    String currentStateName;
    private CommonTipView captionTipView;
    private View guideMaskView;
    private ImageView beforeVideoImage;
    private AiExtractExecutor aiExtractExecutor;
    private ViewGroup tipContainer;
    private MusicRecommendTipView musicRecommendTipView;
    private NodeSeekBar nodeSeekBar;
    private SuitableSizeG2TextView nodeSeekBarTitle;
    private CommonTipView editTipView;
    private CommonTipView musicTipView;
    private NearSeekBar playerSeekBar;
    public boolean aiModeEnabled;
    private EditViewModel editViewModel;
    private CustomAlertDialog customAlertDialog;
    private String aiMaterialExperienceId;
    private boolean isAiEditor;
    private String aiMediaMaterialExpId;
    private ITimeline mTimeline;
    private TextView mattingProgressText;
    private View mattingProgressLayout;
    private float captionOffsetTop;
    private float captionOffsetBottom;
    private int columnIndex;
    private String compileStatusPath;
    private boolean fromExtractReplace;
    private boolean crashAbnormal;
    private String expId;
    private int clipStartIndex;
    private int clipEndIndex;
    private int clipCount;
    private String compileStatus;
    private String fileNameSuffix;
    private Size maxClipSize;
    private long unlockMaterialId;
    private TaskDecoratorInfo taskDecoratorInfo;
    private int actionCount;
    private CaptionTemplateRectListener captionTemplateRectListener;
    private EditorActivityPanelWrapper panelWrapper;
    private String oapsUrl;
    private boolean fromAiCreate;
    public UserSegmentSelector userSegmentSelector;
    protected EditorEngine editorEngine;
    protected boolean isTemplateMode;
    protected boolean isAiCreateMode;
    protected boolean isDraftMode;
    protected String aiCacheStackId;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoResume = true;
    protected String sourceType = null;
    protected int pendingIndex = -1;
    protected boolean isSeeking = false;
    protected boolean isExporting = false;
    protected boolean hasUnsavedChanges = false;
    protected boolean isAlbumShareClick = false;
    protected boolean faceStickerTipShown = false;
    protected TemplateConvert templateConvert = null;
    protected Converter converter = new Converter();
    protected String cachedPath = null;
    protected Long cachedDuration = null;
    protected boolean addOutputTimeInFileName = false;
    protected boolean isRestoring = false;
    private long lastClickTime = 0L;
    String lastCaptionId = null;
    String pendingCaptionId = null;
    private String currentCaptionId = null;
    private boolean hasShownGuide = false;
    private long lastPlayTime = -1L;
    private boolean hasCaptionEdits = false;
    // 当前选中的字幕
    BaseCaption selectedCaption = null;
    private int selectedIndex = -1;
    protected long aiRequestId = -1L;
    /**
     * The odd decimals are the float values 0.05f and 0.2f widened to double. The show curve rises
     * almost at once and then eases out; the hide curve starts slowly and speeds up at the end.
     */
    private BezierInterpolator showInterpolator = new BezierInterpolator(0.0, 0.0, 0.05000000074505806, 1.0, false);
    private BezierInterpolator hideInterpolator = new BezierInterpolator(0.20000000298023224, 0.0, 1.0, 1.0, false);
    PointF touchDownPoint = null;
    PointF stickerTouchDownPoint = null;
    private PointF touchCurrentPoint = null;
    float captionScaleX = 0.0F;
    float stickerScale = 0.0F;
    float zoomScale = 1.0F;
    private int ratioType = 4;
    private boolean isAspectChanging = false;
    private boolean isDragging = false;
    private AudioFocusRequest audioFocusRequest = null;
    private boolean isAudioEnabled = true;
    private boolean isLeaving = false;
    private boolean interactionLocked = false;
    private boolean isEditable = true;
    private boolean fromMakeSameVideo = false;
    private boolean isPendingRefresh = false;
    private boolean isDirty = false;
    private boolean isKeyFrameModeEnabled = false;
    private int previewMode = 2;
    private boolean isMusicEditing = false;
    // 是否处于字幕编辑模式
    private boolean isCaptionEditing = false;
    // 是否处于贴纸编辑模式
    private boolean isStickerEditing = false;
    // 是否处于画中画编辑模式
    private boolean isPipEditing = false;
    private boolean exitRequested = false;
    private boolean hasAspectRatio = false;
    private boolean isAutoPlay = false;
    private boolean isDraftSaveSuccess = false;
    private boolean isFirstLaunch = true;
    private int compileSourceType = -1;
    private boolean hasMusicTrack = false;
    // 剪辑页面开始计时的时间点，为 0 时不统计
    private long clipPageStartTime = 0L;
    private float lastScaleX = 1.0F;
    private float lastScaleY = 0.0F;
    private float lastRotation = 0.0F;
    private float lastTranslation = 0.0F;
    private int revision = 0;
    private String currentResourceId = "-1";
    private boolean isAbTestEnabled = false;
    /**
     * This is read once when the activity is constructed. Later config changes do not affect this
     * instance.
     */
    private boolean abTestResult = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");
    /**
     * This handler is tied to the looper of the thread that creates the activity. Message codes 1
     * to 8 pick the action, and message 6, 7 and 8 must carry the quality description string in
     * obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 播放时保持屏幕常亮
                    Window window = getWindow();
                    if (editorEngine.isPlaying()) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                }
                case 2: {
                    // 显示生成视频的引导提示
                    if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
                        // This returns instead of breaking, so the guide tip is never stacked on
                        // top of a music recommendation tip that is still showing.
                        return;
                    }
                    // The guide tip is anchored to the action bar, so it is skipped while the bar
                    // is hidden.
                    if (actionBar.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    if (captionTipView == null) {
                        // The tip view is created once and then reused for every later guide
                        // message.
                        captionTipView = new CommonTipView(EditorActivity.this, 102, 5);
                    }
                    Resources resources;
                    int resId;
                    if (fromMakeSameVideo) {
                        resources = getResources();
                        resId = R.string.tip_step_end;
                    } else {
                        resources = getResources();
                        resId = R.string.tip_click_here_to_generate_videos;
                    }
                    String text = resources.getString(resId);
                    if (backTextView.getVisibility() == View.VISIBLE && actionBar.getVisibility() == View.VISIBLE) {
                        captionTipView.setTipText(text);
                        captionTipView.setAutoDismiss(true);
                        captionTipView.setTopOffset((int) getResources()
                                .getDimension(com.coloros.common.R.dimen.user_guide_tip_generate_padding_top));
                        captionTipView.showAt(backTextView);
                        // The preference is written only after the tip has actually been shown, so
                        // a skipped attempt does not mark the guide as seen.
                        VideoUtils.putBooleanPreference(EditorActivity.this, "has_show_generate_user_guide_tips", true);
                        // The progress circle and its animation run only when coming from the
                        // make-same-video flow, and only if the animator set has been built.
                        if (fromMakeSameVideo && animatorSet != null) {
                            progressCircle.setVisibility(View.VISIBLE);
                            animatorSet.start();
                        }
                    }
                    break;
                }
                case 3:
                    // These delayed messages can arrive after finish() has been called, so they do
                    // nothing on a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    musicRecommendViewModel.requestRecommendations();
                    break;
                case 4:
                    if (isFinishing()) {
                        return;
                    }
                    if (musicRecommendTipView != null) {
                        musicRecommendTipView.dismissTip(true);
                    }
                    break;
                case 5:
                    if (isFinishing()) {
                        return;
                    }
                    if (musicTipView != null) {
                        musicTipView.dismiss();
                    }
                    break;
                case 6:
                    // The node list is rebuilt from the quality string in obj before any
                    // resolution index is chosen, so the index always refers to the new list.
                    nodeSeekBar.setNodeList(NodeSeekBarDataHelper.createQualityNodes((String) msg.obj));
                    selectDefaultResolution();
                    break;
                case 7:
                    nodeSeekBar.setNodeList(NodeSeekBarDataHelper.createQualityNodes((String) msg.obj));
                    // With more than two quality nodes the second-to-last is picked, so four nodes
                    // select index 2. With exactly two, index 1 (the last) is picked, and with one
                    // or none, index 0. Cases 7 and 8 apply the same rule.
                    if (nodeSeekBar.getNodeListSize() == 2) {
                        selectResolution(1);
                    } else if (nodeSeekBar.getNodeListSize() > 2) {
                        selectResolution(nodeSeekBar.getNodeListSize() - 2);
                    } else {
                        selectResolution(0);
                    }
                    break;
                case 8:
                    nodeSeekBar.setNodeList(NodeSeekBarDataHelper.createQualityNodes((String) msg.obj));
                    if (nodeSeekBar.getNodeListSize() == 2) {
                        selectResolution(1);
                    } else if (nodeSeekBar.getNodeListSize() > 2) {
                        selectResolution(nodeSeekBar.getNodeListSize() - 2);
                    } else {
                        selectResolution(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private IEditorInteractionListener.OnPreviewEffectChangeListener previewEffectListener =
            new IEditorInteractionListener.OnPreviewEffectChangeListener() {
                @Override
                public void onPreviewEffectAction(BaseVideoEffect baseVideoEffect,
                                                  IEditorInteractionListener.Action action) {
                    if (previewView != null) {
                        previewView.handleStickerAction(baseVideoEffect, action);
                    }
                }

                @Override
                public void onPreviewCleared() {
                    if (previewView != null) {
                        previewView.clearStickerSelection();
                    }
                }

                @Override
                public void onPreviewEffectSelected(BaseVideoEffect baseVideoEffect) {
                    // The face sticker selection is cleared first, so selecting any other effect
                    // type never leaves a face sticker highlighted as well.
                    previewView.setCurrFaceSticker(null);
                    if (baseVideoEffect instanceof BaseCaption) {
                        selectCaption((BaseCaption) baseVideoEffect, 0);
                    } else if (baseVideoEffect instanceof BaseSticker) {
                        selectSticker((BaseSticker) baseVideoEffect);
                    } else if (baseVideoEffect instanceof BaseVideoClipEffect
                            && ((BaseVideoClipEffect) baseVideoEffect).getEffectType() == 7) {
                        selectFaceSticker((BaseVideoClipEffect) baseVideoEffect);
                    } else if (baseVideoEffect instanceof BaseCaptionTemplate) {
                        // A caption template selected from the preview gets a zero touch point,
                        // because no touch position is available on this path.
                        selectCaptionTemplate((BaseCaptionTemplate) baseVideoEffect, new PointF());
                    }
                }

                @Override
                public void onPreviewEffectAdded() {
                    if (selectedCaption != null) {
                        reportSubtitleClick(selectedCaption, "tag");
                    }
                    // 取消选中字幕编辑框
                    previewView.setIsClickedInCaptionRect(false);
                    handleDrag();
                    // 取消选中贴纸
                    previewView.setIsClickedInStickerRect(false);
                    clearStickerSelectionIfMissed();
                    // 取消选中人脸贴纸
                    previewView.setCurrFaceSticker(null);
                    previewView.setFaceStickerTipVisible(false);
                    if (captionTemplateRectListener != null) {
                        // The template is cleared before its rectangles, so the listener no longer
                        // refers to a template whose frame has been removed.
                        captionTemplateRectListener.setCaptionTemplate((BaseCaptionTemplate) null);
                        previewView.updateCaptionTemplateRect((List) null, (List) null);
                    }
                }

                @Override
                public void onPreviewEffectRemoved() {
                    // This seeks to the position the engine is already at, so the preview is
                    // redrawn in place without the removed effect and the playhead does not move.
                    editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
                }
            };
    private EngineStatistic.EngineErrorObserver engineErrorObserver = new EngineStatistic.EngineErrorObserver() {
        @Override
        public void onError(EngineStatistic.EngineStatisticTarget target) {
            Debugger.e("EditorActivity_TAG", "EditErrorObserver,onError");
            if (target != null) {
                EngineStatistic.EngineStatisticAction action = null;
                // The timeline is null when the engine does not exist yet, and it is passed on as
                // null to the statistic action.
                ITimeline timeline;
                if (editorEngine == null) {
                    timeline = null;
                } else {
                    timeline = editorEngine.getTimeline();
                }
                // Target types "1" to "3" are reported as filter edit failures and "4" as a music
                // edit failure. Any other type reaches report with no action built.
                switch (target.type) {
                    case "1":
                    case "2":
                    case "3":
                        action = new StatisticsHelper.FilterEditFailStatisticAction<>(2, target, timeline);
                        break;
                    case "4":
                        action = new EngineStatisticHandler.MusicEditFailedStatisticAction<>(2, target, timeline);
                        break;
                    default:
                        break;
                }
                EngineStatistic.getInstance().report(action);
            }
        }
    };
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void recordTime() {
            MusicLibraryFragment fragment = (MusicLibraryFragment) getSupportFragmentManager()
                    .findFragmentByTag("Library");
            if (fragment != null) {
                fragment.enterTime = SystemClock.elapsedRealtime();
            }
            // Zero means clip page time is not being tracked, so the start is reset only while
            // tracking is on. After a stop/start cycle the time spent in the background is left
            // out of the next report.
            if (clipPageStartTime != 0L) {
                clipPageStartTime = SystemClock.elapsedRealtime();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void report() {
            MusicLibraryFragment fragment = (MusicLibraryFragment) getSupportFragmentManager()
                    .findFragmentByTag("Library");
            if (fragment != null) {
                EditorStatistics statistics = getEditorStatistics();
                // The music library duration is reported only if the fragment recorded an enter
                // time, so a zero enter time sends nothing.
                if (statistics != null && fragment.enterTime != 0L) {
                    StatisticsEvent event = statistics.createEvent("duration");
                    event.addParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - fragment.enterTime));
                    event.addParam("is_aicreate", String.valueOf(isAiCreate()));
                    statistics.report(new BaseStatistic.EventReport(event));
                }
            }
            if (clipPageStartTime == 0L) {
                return;
            }
            EditorStatistics statistics = getEditorStatistics();
            if (statistics != null) {
                ClipStatistics clipStatistics = statistics.getClipStatistics();
                StatisticsEvent event = clipStatistics.createEvent("duration");
                // The duration is measured in elapsed milliseconds since the last start. For
                // example, a start at 10000 and a stop at 25000 reports "15000".
                event.addParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - clipPageStartTime));
                clipStatistics.report(new BaseStatistic.EventReport(event));
            }
        }
    };
    private EditorActivityPanelWrapper.OnPanelVisibleChangeListener panelVisibleChangeListener =
            new EditorActivityPanelWrapper.OnPanelVisibleChangeListener() {
                @Override
                public void onPanelVisibleChanged(boolean visible) {
                    // The clip operation bar is hidden while a panel is open. It comes back only
                    // in montage or picture-in-picture state, and only when a clip is selected in
                    // the preview.
                    if (visible) {
                        clipOperationLayout.setVisibility(View.GONE);
                    } else {
                        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
                        if ((state instanceof EditorMontageState || state instanceof EditorPipState)
                                && previewView.isClipSelected()) {
                            clipOperationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

    public int getPreviewMode() {
        return previewMode;
    }

    public String getCurrentResourceId() {
        return currentResourceId;
    }

    public void setCurrentResourceId(String currentResourceId) {
        this.currentResourceId = currentResourceId;
    }

    public void increaseActionCount() {
        actionCount++;
    }

    public ArrayList<Integer> getIndexList() {
        return indexList;
    }

    public void showActionBar(boolean animate) {
        actionBar.setVisibility(View.VISIBLE);
    }

    private void initWorkThread() {
        handlerThread = new HandlerThread("EditorWork");
        handlerThread.start();
        // Despite its name, this handler runs on the background "EditorWork" thread, so anything
        // posted to it runs off the UI thread.
        mainHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This observer is added here and removed in onDetachedFromWindow, so its start/stop
        // timing only runs while the window is attached.
        getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getLifecycle().removeObserver(lifecycleObserver);
        if (musicRecommendTipView != null) {
            getLifecycle().addObserver(musicRecommendTipView);
        }
        // The zoom state is shared through a singleton, so it is reset when the window goes away
        // to keep it out of the next editor session.
        ZoomUtil.getInstance().reset();
    }

    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the home key reason of ACTION_CLOSE_SYSTEM_DIALOGS ends the session duration as
            // "home_out". Other reasons, including a missing one, are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    reportTotalDuration("home_out");
                }
            }
        }
    }

}
