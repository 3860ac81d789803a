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
import android.os.Bundle;
import android.view.ViewTreeObserver;
import androidx.lifecycle.ViewModelProviders;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.state.EditorAIPortraitState;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.music.data.netxpage.MusicNextPageInfo;
import com.coloros.videoeditor.music.strategy.MusicNextPageStrategy;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.ExportShareStatistics;
import java.util.Optional;
import android.animation.Animator;
import android.graphics.RectF;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import androidx.lifecycle.Observer;
import com.coloros.common.FolderConstants;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.PrefUtils;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.pribelio.statistic.impl.MyMomentStatistics;
import java.lang.reflect.Field;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.DrawableUtil;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import java.util.Arrays;
import java.util.HashSet;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.gallery.ui.TimelineRecyclerView;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.pribelio.statistic.impl.MaterialPickStatistics;
import android.graphics.Path;
import android.graphics.Region;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import android.graphics.Bitmap;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.portrait.DetectType;
import com.pribelio.statistic.StatManager;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.util.SparseArray;
import com.coloros.videoeditor.editor.ui.uicontroller.AiEditorExtractUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;
import com.coloros.videoeditor.editor.state.EditorFaceStickerState;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.coloros.common.ui.animation.EditorAnimationUtils;
import com.pribelio.statistic.impl.StickerStatistics;
import com.pribelio.statistic.impl.TailClipStatistics;
import com.coloros.videoeditor.editor.state.Editor3DCartoonState;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.meicam.data.MeicamAudioClip;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.videoeditor.util.CaptionUtils;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.impl.CaptionStatistics;
import java.util.Map;
import android.graphics.Rect;
import android.view.TouchDelegate;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMontageUIController;
import java.lang.ref.WeakReference;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.EditUtils;
import com.google.gson.JsonArray;
import java.util.Iterator;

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
     * These are the quarter-turn rotations in degrees, up to a full turn.
     */
    private static final float ROTATION_ANGLES[] = {0f, 90f, 180f, 270f, 360f};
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
    protected SuitableSizeG2TextView durationTextView;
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
    protected boolean fromImportClip;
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
    protected String aiMaterialExperienceId;
    protected boolean isAiEditor;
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
    protected String expId;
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
    public boolean isTemplateMode;
    protected boolean isAiCreateMode;
    protected boolean isDraftMode;
    protected String guestPackageName;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoResume = true;
    protected String sourceType = null;
    protected int pendingIndex = -1;
    protected boolean isSeeking = false;
    protected boolean isExporting = false;
    protected boolean isFromEditorSdk = false;
    protected boolean isAlbumShareClick = false;
    protected boolean faceStickerTipShown = false;
    protected TemplateConvert templateConvert = null;
    protected Converter converter = new Converter();
    protected String cachedPath = null;
    protected Long cachedLastModifiedTime = null;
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
    protected int selectedIndex = -1;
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
    public boolean isAspectChanging = false;
    private boolean isDragging = false;
    private AudioFocusRequest audioFocusRequest = null;
    private boolean isAudioEnabled = true;
    protected boolean isLeaving = false;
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
                        captionTipView.setText(text);
                        captionTipView.setOutsideTouchable(true);
                        captionTipView.setPaddingTop((int) getResources()
                                .getDimension(com.coloros.common.R.dimen.user_guide_tip_generate_padding_top));
                        captionTipView.showTipView(backTextView);
                        // The preference is written only after the tip has actually been shown, so
                        // a skipped attempt does not mark the guide as seen.
                        VideoUtils.saveBoolean(EditorActivity.this, "has_show_generate_user_guide_tips", true);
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
        public void onStatistic(EngineStatistic.EngineStatisticTarget target) {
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
                switch (target.functionOper) {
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
                EngineStatistic.getInstance().submitAction(action);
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
                    event.putParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - fragment.enterTime));
                    event.putParam("is_aicreate", String.valueOf(isAiCreate()));
                    statistics.dispatchReport(new BaseStatistic.EventReport(event));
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
                event.putParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - clipPageStartTime));
                clipStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
    };
    private EditorActivityPanelWrapper.OnPanelVisibleChangeListener panelVisibleChangeListener =
            new EditorActivityPanelWrapper.OnPanelVisibleChangeListener() {
                @Override
                public void onPanelVisibleChange(boolean visible) {
                    // The clip operation bar is hidden while a panel is open. It comes back only
                    // in montage or picture-in-picture state, and only when a clip is selected in
                    // the preview.
                    if (visible) {
                        clipOperationLayout.setVisibility(View.GONE);
                    } else {
                        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
                        if ((state instanceof EditorMontageState || state instanceof EditorPipState)
                                && previewView.hasPipClip()) {
                            clipOperationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
    private SuitableSizeG2TextView actionText;
    private SuitableSizeG2TextView backAdvanceButton;
    private LinearLayout bottomBarLayout;
    private RelativeLayout captionTemplateLayout;
    private float iconPadding;
    private boolean isAiCreate;

    public boolean isAiCreate() {
        return isAiCreate;
    }

    public boolean autoPlay2 = true;
    protected String aiCacheSome = null;
    private String extraInfo;
    private ITimeline currentTimeline;
    private BezierInterpolator bezierInterpolator2 = new BezierInterpolator(0.2f, 0.0, 1.0, 1.0, false);
    /**
     * Same default as the "editor_enter_type" extra read in onCreate.
     */
    private int displayMode = 2;
    private boolean refreshPending = false;
    private String sessionTag;
    private TaskDecoratorInfo limitTaskInfo;

    public static final String TAG = "EditorActivity_TAG";

    /**
     * Message code for hiding the music tip. Dismissing the tip also removes it from the queue.
     */
    private static final int HIDE_MUSIC_TIP = 5;

    private LinearLayout topLayout;
    private LinearLayout centerLayout;
    private ImageView backImageView;
    private ImageView actionImageView;
    private LinearLayout playControlLayout;

    private PlayAndPauseButton playPauseButton;
    private SuitableSizeG2TextView totalTimeText;
    private String stateTag;

    protected boolean exportToAlbumOnly = false;

    BaseCaption currentCaption = null;

    private BezierInterpolator enterInterpolator = new BezierInterpolator(0.0, 0.0, 0.05000000074505806, 1.0, false);
    private BezierInterpolator exitInterpolator = new BezierInterpolator(0.20000000298023224, 0.0, 1.0, 1.0, false);

    private RelativeLayout bottomPanel2;
    private SuitableSizeG2TextView fadeInProgressText;
    private SuitableSizeG2TextView fadeOutProgressText;
    private NearSeekBar fadeInSeekBar;
    private NearSeekBar fadeOutSeekBar;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private static final String PREF_AUTO_RESOLUTION_RATIO = "pref_auto_resolution_ratio";
    private static final String PREF_CHOOSE_RESOLUTION_RATIO = "pref_choose_resolution_ratio";
    private static final String SHOW_GENERATE_USER_GUIDE_TIPS = "has_show_generate_user_guide_tips";
    /**
     * Message ids handled by messageHandler. MSG_INIT_PREVIEW_RESOLUTION carries the resolution
     * label in obj.
     */
    private static final int MSG_DISMISS_CAPTION_TIP = 2;
    private static final int MSG_INIT_PREVIEW_RESOLUTION = 6;
    protected boolean isStarted = false;
    protected boolean isStopped = false;
    protected boolean isRestored = false;
    protected boolean isModified = false;
    private View tipLayout;
    private CommonTipView captionTipView2;
    private AnimatorSet animatorSet1;
    /**
     * Node count at which the default-selection rule in selectDefaultResolution changes.
     */
    private static final int MAX_NODE_SIZE_2 = 2;

    private int cropMode;
    private int maxClipArea = 0;


    private long lastPlaybackPosition = 0L;

    private ValueAnimator animator;
    protected static final int REQUEST_CODE_GALLERY_CONTINUE = 102;
    protected static final int REQUEST_CODE_GALLERY_FOR_DRAFTS = 103;
    private long pageStartTime2 = 0L;
    private boolean originalAspectRatio = false;
    private AudioFocusRequest mFocusRequest = null;
    private boolean isSaveDirty = false;
    private boolean exit = false;
    protected String extraText;
    private int aspectRatio = 4;
    protected ArrayList<List<String>> textSegments;
    String captionSourceType;
    private ValueAnimator valueAnimator;

    private boolean misTouched = false;
    private boolean mFirstPreviewed = false;
    private boolean stopSave = true;
    // 关键帧统计的操作类型
    private String keyFrameOperation;

    protected String mTitle;
    private long endTime;

    protected Circle progressCircleHolder;

    private View maskView;

    protected boolean hasVideo;

    protected String stackId = null;

    protected boolean isAddOutputTimeInFileName = false;

	protected TimeConsumingStatistics                   mTimeConsumingStatistics;
	public boolean isTemplateApplied;
	private boolean isBackToCompile;
	private CaptionTemplateRectListener mCaptionTemplateRectListener;
	String pendingTag = null;
	private String pendingName = null;
	BaseCaption mCurCaption = null;
	private boolean pendingRefresh = false;
	// 为true时跳过下一次引擎就绪设置
	private boolean skipEngineReadyOnce = false;

    private boolean isEditorReady;
    String pendingTemplateId;
    private CommonTipView tipView;
    private boolean backPressed;
    protected boolean isAdvanced;
    protected String entrySource;
    protected boolean isFromDraft = false;
    protected boolean isFromTemplate = false;
    public boolean autoPlayAgain = true;
    protected String draftPath = null;
    protected boolean isSaving = false;
    protected boolean isCompiling = false;
    String captionText = null;
    String stickerId = null;
    private int playMode = 2;
    private BezierInterpolator bezierInterpolator = new BezierInterpolator(0, 0, 0.05f, 1, false);
    /**
     * Despite their names, these hold the last pip translation X and Y sent to statistics. They
     * serve as the baseline for the drift check in reportPipTouchUp.
     */
    private float fadeInLevel = 0;
    private float fadeOutLevel = 0;
    private CustomAlertDialog alertDialog;
    private ViewGroup contentContainer;
    protected String entryType;
    private View overlayView;
    private boolean aspectRatioChanged = false;
    private static final int DELAY_TIME = 50;
    /**
     * Threshold in timeline time units for updateTimeCodeText. When less than this is left before
     * the end, the shown position snaps to the total duration.
     */
    private static final long CAN_SEEK_LENGTH = 150000;
    protected boolean tailClipMode;
    protected boolean isTimelineLocked = false;
    public boolean isPreviewVisible = true;
    protected int lastAnimIndex = -1;
    public UserSegmentSelector segmentSelector;
    String lastTabId = null;
    protected boolean aiEditorMode;
    private ImageView maskImageView;
    private int currentCaptionIndex = -1;
    /**
     * Starts at 4, the same aspect type that applyAspectRatio falls back to for a text id it does
     * not recognise.
     */
    private int lastAspectType = 4;
    protected ImageView arrowImageView;

    public boolean stateFlag;
    protected ArrayList<List<String>> mediaPathGroups;
    protected long pendingSeekPosition = -1L;
    private String pendingStateName = null;
    private boolean isActivityVisible;
    private ViewGroup editorContainer;
    private SuitableSizeG2TextView firstAdjustText;
    private SuitableSizeG2TextView secondAdjustText;
    private SuitableSizeG2TextView thirdAdjustText;
    private SuitableSizeG2TextView fourthAdjustText;
    private SuitableSizeG2TextView fifthAdjustText;
    private ViewGroup musicTipContainer;
    private int sourceWidth;
    private int sourceHeight;
    private int launchMode = -1;
    private boolean pipRectChanged = false;
    private boolean backgroundEditMode = false;
    private String editInfo;
    private boolean musicTipShowing = false;
    private String lastClickType = "-1";
    private boolean templateDataLoaded = false;
    private static final int TEMPLATE_TYPE_NORMAL = 2;
    private static final int TEMPLATE_TYPE_AI = 3;

    private boolean isMuted;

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

    public ArrayList<Integer> getRecommendTemplateIds() {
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
        editorStatistics.getStickerStatistics().setEditType(isAiEditor ? "ai_create" : "manual_create");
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
                public void onLoadingFinish(int result, MusicNextPageInfo musicNextPageInfo, List<MusicEntity> list) {
                    Debugger.logError("EditorActivity_TAG", "firstPage onFinish code = " + result);
                }

                @Override
                public void onLoadingError(int result) {
                    Debugger.logError("EditorActivity_TAG", "firstPage onError errCode = " + result);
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
                panelWrapper.setVisibleChangeListener(panelVisibleChangeListener);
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
        // Matting starts paused when isFromEditorSdk is true.
        editViewModel.setMattingPaused(isFromEditorSdk);
        editViewModel.setPortraitEnabled(isAiEditor);
        editViewModel.setEditorEngine(editorEngine);
        initMattingChecker();
        observeCrashAbnormal();
        initResolutionSeekBar();
        clearCaptionSelection();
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
        initFavoriteManagers();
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
        clipOperationLayout = findViewById(R.id.editor_clip_operation_layout);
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
                    operationSaveHelper.save(getString(R.string.editor_text_cancel_portrait_undo), "");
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

    /**
     * 判断屏幕大小变化
     */
    private void initUiConfigObserver() {
        ResponsiveUIConfig.getDefault(this).getUiConfig().observe(this, new Observer<UIConfig>() {

            // LiveData delivers the current value as soon as it is observed, and this flag skips
            // that first delivery. Only later fold or unfold changes cause a refresh.
            boolean isFirstCall = true;

            @Override
            public void onChanged(UIConfig uiConfig) {
                handleUiConfig(uiConfig);
            }
            public void handleUiConfig(UIConfig uiConfig) {
                Debugger.logDebug(TAG,"onChanged uiConfig");
                // A music track state on top is resumed. Otherwise the montage timeline under the
                // preview state is refreshed, if one exists.
                EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
                if(state instanceof EditorMusicTrackState) {
                    if((FolderConstants.isUnfolded() || FolderConstants.isFolded()) && !isFirstCall) {
                        ((EditorMusicTrackState) state).onResume(true);
                    }
                } else {
                    state = editorControlView.getEditorStateManager().getPreviewState();
                    if(state instanceof EditorPreviewState) {
                        if((FolderConstants.isUnfolded() || FolderConstants.isFolded()) && !isFirstCall) {
                            EditorMontageState montageState = ((EditorPreviewState) state).getMontageState();
                            if(montageState != null) {
                                montageState.refreshTimelineView();
                            }
                        }
                    }
                }
                isFirstCall = false;
            }
        });
    }

    /**
     * 埋点：进入编辑页
     */
    protected void reportEnterEvent() {
        // Nothing is reported until the AI statistics object exists. The other statistics object
        // is used on the same path without its own check.
        if(aiEditorStatistics == null) {
            return;
        }
        aiEditorStatistics.setPrePageId(guestPackageName);
        editorStatistics.setPrePageId(guestPackageName);
        // "1080P" is reported when no resolution preference has been saved.
        String ratio = VideoUtils.getString(this, "pref_choose_resolution_ratio", "1080P");
        if(isAiEditor) {
            //amiEditor enter
            StatisticsEvent event = aiEditorStatistics.createEvent("enter");
            event.putParam("resolution_ratio_auto", ratio);
            event.putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
            event.putParam("experience_id", expId);
            event.putParam("experience_parameter", expParam);
            // The moment id is sent only for the AI editor. Source params are sent only for the
            // normal editor.
            event.putParam("moment_detail", MyMomentStatistics.getMomentId());
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
        } else {
            //editor enter
            StatisticsEvent event = editorStatistics.createEvent("enter");
            event.putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
            event.putParam("resolution_ratio_auto", ratio);
            event.putParam("experience_id", expId);
            event.putParam("experience_parameter", expParam);
            fillSourceParams(editorStatistics,event);
            editorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
        }
    }

    private void observeCrashAbnormal(){
        LiveDataBus.getInstance().with("crash_abnormal", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleCrash(s);
            }
            public void handleCrash(String s){
                // Only the normal editor records an abnormal exit and saves a draft. The AI editor
                // ignores the crash event.
                if(!isAiEditor) {
                    crashAbnormal = true;
                    PrefUtils.saveDraftAbnormalExit(EditorActivity.this, crashAbnormal);
                    saveDraft(false, true);
                }
            }
        });
    }

    private void initMattingChecker() {
        // The observer is registered before matting starts, so no status from the start is missed.
        editViewModel.initMatting().getMattingStatus().observe(this, this::handleMattingStatus);
        boolean isDraft = isFromDraft(getIntent());
        Debugger.logDebug(TAG, "initMattingAndStartCheckDraft,fromDraft startMattingChecker,isDraft:"+isDraft+", mIsAiEditor:"+isAiEditor);
        // Matting starts automatically only for a draft opened in the normal editor.
        if(isDraft && !isAiEditor) {
            editViewModel.startMatting(editorEngine.getTimeline());
        }
    }

    private void handleMattingStatus(EditViewModel.MattingStatus mattingStatus) {
        switch (mattingStatus.status) {
            case SUCCESS:
                hideMattingProgress();
                // A toast is shown only when requested, and its text depends on whether anything
                // was found.
                if(mattingStatus.needToast) {
                    ScreenUtils.showToast(EditorActivity.this, mattingStatus.hasResult ? R.string.image_matting_success : R.string.recognize_nothing);
                }
                break;
            case STOP:
                hideMattingProgress();
                break;
            case LOADING:
                updateMattingProgress(mattingStatus.clip, mattingStatus.progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void animateTimeline(final boolean present, final TimelineViewModel viewModel, final List<Animator> playAnims,
                                final List<Animator> pauseAnims, final int from) {
        if (panelWrapper != null) {
            // Uses the same split on 0, 3 and other values as setCurrentTab.
            if (from == 0) {
                panelWrapper.showCaptionPanel(playAnims, pauseAnims, from);
            } else if(from == 3) {
                panelWrapper.showTrackView(present, viewModel, playAnims, pauseAnims, from);
            } else {
                panelWrapper.showPanel(present,viewModel, playAnims, pauseAnims, from);
            }
        }
    }

    @Override
    public void setCurrentTab(int tabId) {
        if (panelWrapper != null) {
            if(tabId == 0) {
                panelWrapper.collapseTrackView(tabId);
            } else if(tabId == 3){
                panelWrapper.restoreTrackViewAnim(tabId);
            }else {
                panelWrapper.hidePanel(tabId);
            }
        }
    }

    @Override
    public EditorActivityPanelWrapper getActivityPanelWrapper() {
        return panelWrapper;
    }

    @Override
    public int getCurrentTabIndex() {
        // Returns 0 until the view model exists.
        if(editViewModel != null) {
            return editViewModel.getMattingState();
        }
        return 0;
    }

    @Override
    public boolean isLoading() {
        // This is true only for oversea users while the preview is not playing. It also requires
        // that no export is running, or that the timeline is locked during export.
        return SystemUtils.isOverseaUser() && !isPreviewPlaying() && (!isExporting() || (isExporting() && isFromEditorSdk()));
    }

    /**
     * init fade control layout
     */
    private void initFadeLayout() {
        bottomPanel2 = (RelativeLayout) findViewById(R.id.rl_editor_fade_layout);
        bottomPanel2.setOnClickListener(new View.OnClickListener() {
            // This empty listener takes clicks so they do not pass through the panel.
            @Override
            public void onClick(View v) {
                // consumes clicks so they do not reach the views below
            }
        });
        findViewById(R.id.editor_fade_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFadeCancel();
            }
        });
        findViewById(R.id.editor_fade_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFadeDone();
            }
        });

        fadeInProgressText = (SuitableSizeG2TextView) findViewById(R.id.tv_editor_fade_in_progress);
        fadeOutProgressText = (SuitableSizeG2TextView) findViewById(R.id.tv_editor_fade_out_progress);
        // Labels stay invisible until the user touches a bar.
        fadeInProgressText.setAlpha(0f);
        fadeOutProgressText.setAlpha(0f);

        fadeInSeekBar = (NearSeekBar) findViewById(R.id.skb_editor_fade_in);
        fadeOutSeekBar = (NearSeekBar) findViewById(R.id.skb_editor_fade_out);

        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFadeLabel(fadeInSeekBar, fadeInProgressText);
                // With no music track state on top, only the label moves and the clip is left
                // unchanged.
                EditorMusicTrackState state = getMusicTrackState();
                if(state == null) {
                    return;
                }
                // The clip range always takes the fade-in value first and the fade-out value
                // second, whichever bar changed.
                state.updateClipRange(progress, fadeOutSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels a running hide so it does not overwrite the full alpha while the user
                // drags.
                cancelFadeInAnimation();
                fadeInProgressText.setAlpha(1f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posted so the label is placed again after the final progress has been applied
                // and laid out.
                fadeInSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFadeLabel(fadeInSeekBar, fadeInProgressText);
                    }
                });
                // After release, playback jumps to the edited edge so the fade can be heard. The
                // label then fades away.
                seekToFadeEdge(true);
                startFadeInHide();
            }
        });

        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
                EditorMusicTrackState state = getMusicTrackState();
                if(state == null) {
                    return;
                }
                state.updateClipRange(fadeInSeekBar.getProgress(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelFadeOutAnimation();
                fadeOutProgressText.setAlpha(1f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fadeOutSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
                    }
                });
                seekToFadeEdge(false);
                startFadeOutHide();
            }
        });

        // The fade panel starts hidden. showFadeLayout is the only place here that shows it.
        bottomPanel2.setVisibility(View.GONE);
    }

    private void startFadeInHide() {
        // The label fades from fully shown to hidden over 2 seconds. The field keeps the animator
        // so the next touch can cancel it.
        fadeInAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeInAnimator.setDuration(2 * 1000);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                fadeInProgressText.setAlpha(alpha);
            }
        });
        fadeInAnimator.start();
    }

    private void cancelFadeInAnimation() {
        if(fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
    }

    private void startFadeOutHide() {
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(2 * 1000);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                fadeOutProgressText.setAlpha(alpha);
            }
        });
        fadeOutAnimator.start();
    }

    private void cancelFadeOutAnimation() {
        if(fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    private void seekToFadeEdge(boolean isFadeIn) {
        EditorPreviewState previewState = getPreviewState();
        if(previewState == null) {
            return;
        }
        EditorPreviewUIController uiController = (EditorPreviewUIController) previewState.getUiController();
        TimelineViewModel timelineViewModel = uiController.getTimelineViewModelRef().get();
        if(timelineViewModel == null) {
            return;
        }
        ClipViewWrapper clipViewWrapper = timelineViewModel.getSelectedWrapper();
        if(clipViewWrapper == null){
            return;
        }
        ClipModel clipModel = clipViewWrapper.getRelativeData();
        if(clipModel == null) {
            return;
        }
        if(clipModel.getClip() == null) {
            return;
        }
        long startTime = clipModel.getInPoint();
        long duration = clipModel.getClip().getDuration();
        long endTime = startTime + duration;
        // A fade-out is at most half the clip long, so playback from the midpoint to the end
        // covers it. For example, an in point of 2,000,000 and a duration of 10,000,000 give a
        // fade-in range of 2,000,000 to 12,000,000 and a fade-out range of 7,000,000 to
        // 12,000,000.
        long seekTime = isFadeIn ? startTime : startTime + duration/2;
        editorEngine.setTrimRange(seekTime, endTime);
    }

    private void updateFadeLabel(NearSeekBar seekBar, SuitableSizeG2TextView label) {
        label.setText(VideoUtils.formatDuration((long) seekBar.getProgress()));
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                // This is posted so the label width reflects the text just set. The label is
                // centred on the right edge of the progress rect: a right edge of 300 and a width
                // of 80 give a start margin of 260.
                int xOffset = (int) (getThumbCenter(seekBar) - label.getWidth() / 2);
                ((RelativeLayout.LayoutParams) label.getLayoutParams()).setMarginStart(xOffset);
                label.requestLayout();
            }
        });
    }

    /**
     * Reads the widget's private "mProgressRect" field by reflection and uses its right edge as
     * the thumb centre. If the field is missing, not accessible or null, the result is 0, which
     * puts the label half its width before the start.
     */
    private float getThumbCenter(NearSeekBar seekBar) {
        Class thumbClass = seekBar.getClass();
        try {
            Field field = thumbClass.getDeclaredField("mProgressRect");
            field.setAccessible(true);
            RectF rectF = (RectF) field.get(seekBar);
            if(rectF == null) {
                return 0f;
            }
            return rectF.right;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Debugger.logError(TAG, "getThumbCenter error! msg = " + e.getMessage());
        }
        return 0f;
    }

    /**
     * Cancel hides the clip menu, while Done shows it again.
     */
    private void onFadeCancel() {
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null) {
            state.hideClipMenu();
        }
        showFadeLayout(false);
    }

    private void onFadeDone() {
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null) {
            state.showClipMenu();
        } else {
            // Without a music track state on top, Done leaves the fade layout shown.
            return;
        }
        showFadeLayout(false);
    }

    public void showFadeLayout(boolean show) {
        // The fade panel and the normal bottom layout are never visible together.
        bottomLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        bottomPanel2.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show){
            // While fades are edited, the control view takes the fixed fade bar height. It is
            // restored on hide only when a music track state is on top.
            ViewGroup.LayoutParams params = editorControlView.getLayoutParams();
            int height = getResources().getDimensionPixelSize(R.dimen.editor_music_fade_bottom_container_bar_height);
            Debugger.logDebug(TAG, "showFadeLayout height = " + height);
            params.height = height;
            editorControlView.requestLayout();
        }
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null){
            if(!show){
                editorControlView.adjustLayoutHeight(state, ScreenUtils.isNavigationBarShown(), false);
            }
            state.onSubMenuDone(show);
        }
        EditorPreviewState previewState = getPreviewState();
        if(previewState != null) {
            // Preview UI enablement follows the show flag directly.
            previewState.setUiEnabled(show);
        }
    }

    public boolean isFadeLayoutShowing() {
        return bottomPanel2.getVisibility() == View.VISIBLE;
    }

    public void updateFadeSeekBars(IAudioClip audioClip) {
        // A null clip leaves both bars and labels unchanged.
        if(audioClip == null) {
            return;
        }
        long durationUs = audioClip.getDuration();
        // Cap at 20,000,000 us so each fade is at most 10,000,000 us, which also keeps the int
        // casts below in range.
        durationUs = durationUs > 20000000L ? 20000000L : durationUs;
        // Each fade may cover at most half the clip, so fade in plus fade out never overlap. For
        // example, a 30,000,000 us clip is capped to 20,000,000, giving a max of 10,000,000, and
        // an 8,000,000 us clip gives 4,000,000.
        int maxProgress = (int) (durationUs / 2);
        Debugger.logDebug(TAG, "updateFadeSeekBarMaxProgress maxProgress = " + maxProgress);
        fadeInSeekBar.setMax(maxProgress);
        fadeOutSeekBar.setMax(maxProgress);

        long fadeInDurationUs = audioClip.getFadeInDuration();
        long fadeOutDurationUs = audioClip.getFadeOutDuration();
        Debugger.logDebug(TAG, "updateFadeSeekBarMaxProgress fadeInDuration = " + fadeInDurationUs + ", fadeOutDuration = " + fadeOutDurationUs);
        // Fade durations are in the same microsecond unit as the bar range.
        fadeInSeekBar.setProgress((int) fadeInDurationUs);
        fadeOutSeekBar.setProgress((int) fadeOutDurationUs);

        updateFadeLabel(fadeInSeekBar, fadeInProgressText);
        updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
    }

    /**
     * Returns null unless the top state is the music track state, so callers must check.
     */
    private EditorMusicTrackState getMusicTrackState() {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if(state instanceof EditorMusicTrackState){
            return (EditorMusicTrackState) state;
        }
        return null;
    }

    /**
     * Returns null unless the preview state has the expected type.
     */
    private EditorPreviewState getPreviewState() {
        EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
        if(state instanceof EditorPreviewState){
            return (EditorPreviewState) state;
        }
        return null;
    }

    /**
     * 如果模板音乐是新收藏的，展示引导
     */
    private void checkMusicTip() {
        // When true, the resolution tip is shown at the end of this method. The newly collected
        // music path leaves it false and shows that tip when the music tip is dismissed instead.
        boolean showTipNow = false;
        if (!isAiEditor) {
            // This path always shows the resolution tip right away. The icon is loaded only when a
            // current template music entity exists.
            if(compileSourceType == 1) {
                MusicInTemplateManager musicInTemplateManager = MusicInTemplateManager.getInstance();
                if(musicInTemplateManager.getCurrentEntity() != null) {
                    EditorStateManager stateManager = editorControlView.getEditorStateManager();
                    EditorBaseUIController uiController = stateManager.getPreviewState().getUiController();
                    if(uiController instanceof EditorPreviewUIController) {
                        ((EditorPreviewUIController) uiController).loadIconDrawable(1);
                    }
                }
                showTipNow = true;
            } else if (MusicInTemplateManager.getInstance().isTemplateMusicNewCollect()) {
                hasMusicTrack = true;
                final HorizontalListView listView = (HorizontalListView) findViewById(R.id.editor_preview_tab);
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the tip is placed only once, on the first
                        // layout.
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        for (int index = 0; index < listView.getChildCount(); index++) {
                            View view = listView.getChildAt(index);
                            if (view instanceof TextView) {
                                String tv = ((TextView)view).getText().toString();
                                // The music tab is found by comparing its label text, so the tip
                                // attaches only to a child whose text matches.
                                if(getResources().getString(R.string.preview_tab_music).equals(tv)){
                                    musicTipView = new CommonTipView(EditorActivity.this, 104);
                                    musicTipView.setText(getResources().getString(R.string.editor_music_tip_go_use));
                                    musicTipView.showTipView(view);
                                    musicTipView.getPopupWindow().setOutsideTouchable(true);
                                    musicTipView.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissing early drops the pending auto-hide message
                                            // so it does not act on a closed tip.
                                            messageHandler.removeMessages(HIDE_MUSIC_TIP);
                                            showResolutionTip();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                });
                // The music tip is hidden automatically after 3 seconds.
                messageHandler.sendEmptyMessageDelayed(HIDE_MUSIC_TIP, 3000L);
            } else {
                showTipNow = true;
            }
        } else if (!MusicInTemplateManager.getInstance().isAiTemplateMusicNew()) {
            showTipNow = true;
        }
        if (!showTipNow) {
            return;
        }
        showResolutionTip();
    }

    public void showResolutionTip() {
        // The flag is cleared before the visibility checks, so the tip is offered only once. If
        // the activity is finishing or hidden at that moment, the tip is not shown later.
        boolean showResolutionTip = VideoUtils.getBoolean(this, "has_add_quality", true);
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
        if ("com.heytap.pictorial".equals(guestPackageName) || "com.coloros.pictorial".equals(guestPackageName)) {
            CommonRepository commonRepository = CommonRepository.getInstance();
            commonRepository.fetchLehuaConfig(this);

        }
    }

    private void loadSelectedResolution() {
        if (editorEngine != null) {
            String templateIdString = StatisticsHelper.getTemplateId(editorEngine.getTimeline());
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

    private void setSlideLayoutVisible(boolean slideLayoutVisible) {
        // Returns early when the bar is already in the requested state, so a repeated call never
        // restarts the animation.
        if (slideLayoutVisible) {
            if (this.actionBar.getVisibility() != View.VISIBLE) {
                this.actionBar.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        } else if (this.actionBar.getVisibility() != View.VISIBLE) {
            return;
        }

        // Shows slide from two of the bar's own heights above into place, and hides reverse that.
        // The first argument 1 is the value of Animation.RELATIVE_TO_SELF, so all four offsets are
        // fractions of the bar's height.
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, slideLayoutVisible ? -2.0f : 0.0f, Animation.RELATIVE_TO_SELF, slideLayoutVisible ? 0.0f : -2.0f);
        translateAnimation.setDuration(120L);
        // Keeps the bar at the animation's end position, so a hidden bar stays off-screen even
        // though the animation has finished.
        translateAnimation.setFillAfter(true);
        this.actionBar.startAnimation(translateAnimation);
        if (!slideLayoutVisible) {
            // Set after the animation has started, so the slide-out still plays.
            this.actionBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initVideoId() {
        // A draft keeps the id it was saved with. A new session, or a draft without a stored id
        // (-1), gets the current wall-clock time, for example 1700000000000. All three statistics
        // objects receive the same id.
        if (isFromDraft(getIntent())) {
            this.aiRequestId = getIntent().getLongExtra("editor_video_id", -1);
            if (this.aiRequestId == -1) {
                this.aiRequestId = System.currentTimeMillis();
            }
        } else {
            this.aiRequestId = System.currentTimeMillis();
        }
        Debugger.logDebug(TAG, "initVideoId, mCurrentVideoId:" + this.aiRequestId);
        this.editorStatistics.setVideoId(String.valueOf(this.aiRequestId));
        this.aiEditorStatistics.setVideoId(String.valueOf(this.aiRequestId));
        this.keyFrameStatistics.setVideoId(String.valueOf(this.aiRequestId));
    }

    private void reportAutoTemplateId() {
        ITimeline timeline = this.editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        int recommendTemplateId;
        // A new session stores its template id on the timeline as the recommended one. A draft
        // reopened from that timeline then reads back and reports the same id.
        if (isFromDraft(getIntent())) {
            recommendTemplateId = timeline.getRecommendTemplateId();
        } else {
            int autoTemplate = timeline.getTemplateId();
            timeline.setRecommendTemplateId(autoTemplate);
            recommendTemplateId = autoTemplate;
        }
        Debugger.logDebug(TAG, "getAutoTemplateId getRecommendTemplateId: " + recommendTemplateId);
        this.editorStatistics.setTemplateId(String.valueOf(recommendTemplateId));
        this.aiEditorStatistics.setTemplateIdAuto(String.valueOf(recommendTemplateId));
        this.keyFrameStatistics.setTemplateId(String.valueOf(recommendTemplateId));
    }

    private void finishFromDialog(boolean isSaveDraft) {
        Debugger.logDebug(TAG, "dialogFinish");
        // The result code must be set before finish() so the caller receives it.
        if (this.fromImportClip) {
            setResult(REQUEST_CODE_GALLERY_CONTINUE);
        } else {
            setResult(REQUEST_CODE_GALLERY_FOR_DRAFTS);
        }
        // Saving shows a tip through the bus when there is neither a multi-template id nor a
        // sample id, and a toast otherwise. Not saving only updates the convert cache.
        if (isSaveDraft) {
            saveDraft(false, false);
            String mutiTemplateId = getMutiTemplateId();
            String sampleId = getIntent().getStringExtra("sample_id");
            if (TextUtils.isEmpty(mutiTemplateId) && TextUtils.isEmpty(sampleId)) {
                LiveDataBus.get().with("save_draft_or_works_tip").setValue("");
            } else {
                showDraftSaveSuccessToast();
            }
        } else {
            saveConvertCache(false);
        }
        exit = true;
        finish();
        // The abnormal-crash flag is cleared only on this deliberate exit path, after finish() has
        // been requested.
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
    }

    private void dispatchSaveStateChange(boolean isSaving) {
        // Only the top state is told about the save; states below it are not notified.
        EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
        if (topState != null) {
            topState.onSaveStateChanged(isSaving);
        }
    }

    private void showExitConfirmDialog() {
        String title;
        // Any caption being typed is committed first, so it is part of what the dialog saves or
        // discards.
        finishCaptionEditing();
        // The dialog is built once and reused. Its message and button texts are fixed by
        // isFromEditorSdk at first build, while both click handlers read the flag when clicked.
        if (this.exitDialog == null) {
            this.exitDialog = CustomAlertDialog.createDeleteDialog(this, 5);
            int positiveText;
            int negativeText;
            if (this.isFromEditorSdk) {
                title = getString(R.string.editor_sdk_check_save_change);
                positiveText = R.string.editor_sdk_not_save_change;
                negativeText = R.string.dialog_cancel;
            } else {
                this.exitDialog.setPositiveTextColor(getColor(R.color.common_dialog_btn_text));
                title = String.format(getString(R.string.save_draft_dialog_content),
                        getString(R.string.main_page_draft));
                positiveText = R.string.save_draft_dialog_save;
                negativeText = R.string.save_draft_dialog_not_save;
            }
            this.exitDialog.setMessage(title).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With unsaved changes, the positive button discards: the current draft
                    // directory is deleted from disk and removed from the draft store before
                    // finishing without a draft save.
                    if (EditorActivity.this.isFromEditorSdk) {
                        String saveDir = DraftDataManager.getInstance().getCurrentDraftDir();
                        if (!TextUtil.isEmpty(saveDir)) {
                            FileUtil.deleteFile(saveDir, true);
                            DraftDataManager.getInstance().getDraftDao().deleteByProjectPath(saveDir);
                        }
                        EditorActivity.this.finishFromDialog(false);
                    } else {
                        // States are told a save is starting before the draft save is queued in
                        // finishFromDialog.
                        EditorActivity.this.dispatchSaveStateChange(true);
                        EditorActivity.this.exitDialog.dismiss();
                        EditorActivity.this.finishFromDialog(true);
                        EditorActivity.this.updateTimelineState(true, true);
                    }
                }
            }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditorActivity.this.exitDialog.dismiss();
                    // With unsaved changes this button only cancels and the editor stays open.
                    // Otherwise it leaves without saving a draft.
                    if (!EditorActivity.this.isFromEditorSdk) {
                        EditorActivity.this.finishFromDialog(false);
                        EditorActivity.this.updateTimelineState(true, false);
                        EditorActivity.this.reportTotalDuration("exit");
                    }
                }
            });
        }
        this.exitDialog.show();
        // Applied after every show, so it replaces the color set at first build.
        this.exitDialog.setPositiveTextColor(getResources().getColor(R.color.editor_selected_text_color));
    }

    private void finishExit() {
        Debugger.logDebug(TAG, "exitFinish");
        // Without an operation helper, no result is set and nothing is saved; only the duration is
        // reported before finishing.
        if (this.operationSaveHelper != null) {
            if (this.fromImportClip) {
                setResult(REQUEST_CODE_GALLERY_CONTINUE);
            } else {
                setResult(REQUEST_CODE_GALLERY_FOR_DRAFTS);
            }
            // A draft is saved when a save is in progress or an exit was requested; otherwise only
            // the convert cache is updated.
            if (this.operationSaveHelper.getSaving() || this.exitRequested) {
                String templateId = getMutiTemplateId();
                String sourceFunction = getIntent().getStringExtra("source_function");
                // The tip is shown only for a plain multi-clip session started without a template
                // id or a source function. Template, single-edit and resource-entry sessions get
                // the toast instead.
                if (TextUtils.isEmpty(templateId) && !isSingleEditMode() && !"music".equals(sourceFunction) && !"font".equals(sourceFunction) && !"effect".equals(sourceFunction) && !"sticker".equals(sourceFunction) && !"ugc_template".equals(this.keyFrom)) {
                    LiveDataBus.get().with("save_draft_or_works_tip").setValue("");
                } else {
                    showDraftSaveSuccessToast();
                }
                saveDraft(false, false);
            } else {
                saveConvertCache(false);
            }
            updateTimelineState(true, this.operationSaveHelper.getSaving());
        }
        reportTotalDuration("exit");
        exit = true;
        finish();
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
    }

    private void showDraftSaveSuccessToast() {
        String content = String.format(getString(R.string.draft_save_success), getString(R.string.main_page_draft));
        ScreenUtils.showToast(AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext(), content);
    }

    private void finishCaptionEditing() {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) editorBaseState;
            if (iCaptionStickerEditor.isCaptionEditing()) {
                iCaptionStickerEditor.commitCaptionEdit();
            }
        }
    }

    private void reportMaterialImportSuccess(long videoId) {
        Object collectedData = IntentDataHolder.getInstance().popExtra("data_material_statistics", Object.class);
        // Reports only when the holder has MaterialPickStatistics that still carries an import
        // event.
        boolean hasPickStatistics = collectedData instanceof MaterialPickStatistics;
        Debugger.logDebug(TAG, "reportMaterialImportSuccess :" + hasPickStatistics);
        if (hasPickStatistics) {
            MaterialPickStatistics statistics = (MaterialPickStatistics) collectedData;
            StatisticsEvent event = statistics.getStatisticsEvent();
            if (event != null) {
                event.putParam("video_id", String.valueOf(videoId)).putParam("is_success", "true");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
    }

    private void registerMediaReceivers() {
        this.sdCardReceiver = new SDCardBroadcastReceiver();
        this.sdCardReceiver.setEditorEngine(this.editorEngine);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_SHARED");
        filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        // An IntentFilter that declares no data matches only intents without data, and these media
        // broadcasts carry a file: URI. Without this scheme the receiver would never fire.
        filter.addDataScheme("file");
        // Only senders holding this permission can deliver these broadcasts.
        registerReceiver(this.sdCardReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        this.homeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
        registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    private boolean isFromDraft(Intent intent) {
        return intent.getBooleanExtra("editor_from_draft", false);
    }

    private boolean hasPendingSave() {
        // True while there is undo history or an aspect-ratio change is still being applied.
        return this.operationSaveHelper.canUndo() || this.isAspectChanging;
    }

    private void initEditorState() {
        editorControlView.setEditorEngine(this.editorEngine);
        editorControlView.setOperationSaveHelper(this.operationSaveHelper);
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        EditorBaseState previewState = editorStateManager.getOrCreatePreviewState(this.isAiEditor, false);
        if (previewState != null) {
            // The tail clip is added only in the normal editor when editing is allowed.
            if (!this.isAiEditor && this.isEditable) {
                previewState.addTailClip();
            }
            previewState.setPreviewEffectListener(this.previewEffectListener);
            if (!this.isAiEditor) {
                EditorBaseUIController uiController = previewState.getUiController();
                if (uiController instanceof EditorPreviewUIController) {
                    ((EditorPreviewUIController) uiController).addOnItemSelectedListener(new EditorPreviewUIController.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(View view, int position, Object data, boolean isClick) {
                            if (data instanceof IconTextMenuData) {
                                IconTextMenuData iconTextMenuData = (IconTextMenuData) data;
                                // Opening the montage tab starts a timer. Opening any other tab
                                // afterwards reports the elapsed time once and resets the timer to
                                // 0, so the next switch reports nothing until montage is opened
                                // again.
                                if (iconTextMenuData.getTextResId() == R.string.preview_tab_montage) {
                                    EditorActivity.this.pageStartTime2 = SystemClock.elapsedRealtime();
                                } else {
                                    // Sticker and subtitle tabs notify the states even when no
                                    // montage timer is running.
                                    if (iconTextMenuData.getTextResId() == R.string.sticker) {
                                        EditorActivity.this.editorControlView.getEditorStateManager().notifyStates("sticker");
                                    } else if (iconTextMenuData.getTextResId() == R.string.editor_caption_text) {
                                        EditorActivity.this.editorControlView.getEditorStateManager().notifyStates("subtitle");
                                    }
                                    if (EditorActivity.this.pageStartTime2 == 0) {
                                        return;
                                    }
                                    ClipStatistics clipStatistics = EditorActivity.this.getEditorStatistics().getClipStatistics();
                                    StatisticsEvent event = clipStatistics.createEvent("duration");
                                    event.putParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - EditorActivity.this.pageStartTime2));
                                    clipStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                                    EditorActivity.this.pageStartTime2 = 0;
                                }
                            }
                        }
                    });
                }
            }
            // Views are bound after the listener is attached, so selections made from the first
            // layout on are seen.
            previewState.bindViews(this.previewContainer, this.previewView);
        }
        this.bottomLayout.setVisibility(this.isAiEditor ? View.INVISIBLE : View.VISIBLE);
        updateDuration(this.editorEngine.getTimeline());
        // Starts the time display at position 0.
        updateSeekProgress(0L);
    }

    private void initFavoriteManagers() {
        MusicFavoriteManager.getInstance().initialize();
        NarratorFavoriteManager.getInstance().init();
    }

    public void initEditorEngine() {
        this.editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        TimelineRecyclerView timelineRecyclerView = new TimelineRecyclerView(this);
        TimelineAdapter timelineAdapter = new TimelineAdapter(timelineRecyclerView);
        this.editorEngine.setKey(timelineAdapter.getOverMaxMessage());
        // The engine must be initialized and prepared before the operation helper is built on it.
        this.editorEngine.initialize(this);
        this.editorEngine.prepare();
        this.operationSaveHelper = new OperationSaveHelper(this, this.editorEngine);
        // When unsaved changes exist from the start, the helper is forced to save even without new
        // operations.
        this.operationSaveHelper.setForceSave(this.isFromEditorSdk);
        this.operationSaveHelper.setListener(this);
        this.aiCacheSaveHelper = new AiCacheSaveHelper();
    }

    public ITimeline getCurrentTimeline() {
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        if (editorStateManager == null) {
            return this.editorEngine.getTimeline();
        } else {
            EditorBaseState top = editorStateManager.getTopState();
            // While AI extraction is on top, its extract timeline is used instead of the engine's,
            // including by the background draft save.
            if (top instanceof AiEditorExtractState) {
                return ((AiEditorExtractState) top).getEditTimeline();
            }
            return this.editorEngine.getTimeline();
        }
    }

    private boolean saveDraft(boolean isAi, boolean onlyThreeEffect) {
        // No save without a picker list. This also returns false rather than the last save result.
        if (userSegmentSelector.getPickerItemList() == null) {
            return false;
        }
        if (this.musicRecommendTipView != null && this.musicRecommendTipView.isShowing()) {
            this.musicRecommendTipView.clearMusicTrack();
        }
        // No save when the timeline has no video track or its first track has no clips; the result
        // of the last finished save is still returned.
        if (this.editorEngine != null && this.editorEngine.getTimeline() != null && this.editorEngine.getTimeline().getVideoTrackCount() != 0 && this.editorEngine.getTimeline().getVideoTrack(0).getClipCount() != 0) {
            // Captured now so playback can be returned to this position after the background save.
            final long position = this.editorEngine.getCurrentPosition();
            // -1 when no draft directory is open, otherwise the session's video id.
            long currentDataTaken = TextUtils.isEmpty(DraftDataManager.getInstance().getCurrentDraftDir()) ? -1 : this.aiRequestId;
            Debugger.logDebug(TAG, "saveDraft,currentDataTaken: " + currentDataTaken);
            // 1 in the AI editor, 0 otherwise.
            this.clipIndex = this.isAiEditor ? 1 : 0;
            ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
            if (threadPool != null) {
                // Stays true until the save's completion runs on the main thread.
                this.isSaveDirty = true;
                final long dataTaken = currentDataTaken;
                threadPool.submit(new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jobContext) {
                        // This runs on a pool thread and reads the current timeline, caches and
                        // picker list when it starts, not when saveDraft was called.
                        EditorActivity.this.isDraftSaveSuccess = DraftDataManager.getInstance().saveTimeLineAndNotify(dataTaken, EditorActivity.this.getCurrentTimeline(), EditorActivity.this.aiCacheSaveHelper.getTopCache(), EditorActivity.this.userSegmentSelector.getPickerItemList(), onlyThreeEffect, EditorActivity.this.isAiEditor, true, EditorActivity.this.clipIndex, VideoUtils.getString(EditorActivity.this, "pref_choose_resolution_ratio", "1080P"), EditorActivity.this.displayMode);
                        return true;
                    }
                }, new FutureListener<Boolean>() {
                    @Override
                    public void onFutureDone(Future<Boolean> future) {
                        // Completion is moved to the main thread before any engine call.
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.isSaveDirty = false;
                                EditorActivity.this.editorEngine.seekTo(position, 0);
                                // When the activity finished while the save was running, the
                                // engine context is released here, after the save has completed.
                                if (EditorActivity.this.isFinishing()) {
                                    Debugger.logDebug(EditorActivity.TAG, "onFutureDone Finishing");
                                    if (EditorActivity.this.editorEngine != null) {
                                        EditorActivity.this.editorEngine.play();
                                        EditorActivity.this.editorEngine.setDisplayMode(63);
                                        EditorActivity.this.editorEngine.releaseContext(EditorActivity.this);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            if (!isAi) {
                reportVideoStatistics("save", 0L);
            }
        }
        // the save runs in the background, so this is the result of the last finished save
        return this.isDraftSaveSuccess;
    }

    private void saveConvertCache(boolean isConvertSuccess) {
        if (this.editorEngine != null && this.editorEngine.getTimeline() != null) {
            ConvertCacheManager convertCacheManager = (ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert");
            convertCacheManager.dealWithCacheData(DraftDataManager.getInstance().getCurrentDraftDir(), isConvertSuccess, this.editorEngine.getTimeline(), 2);
        }
    }

    private void updateDrawFlags(long in) {
        boolean drawRectVisible;
        // The caption rectangle can be shown only at rotation values 0 or 4, and only when a
        // caption exists at this time.
        if (!(this.editorEngine.getRotation() == 0 || this.editorEngine.getRotation() == 4)) {
            drawRectVisible = false;
        } else {
            drawRectVisible = true;
        }
        if (drawRectVisible) {
            if (!hasCaptionsAt(in)) {
                drawRectVisible = false;
            }
            // A selected compound caption whose vertices have not yet been computed is refreshed
            // first.
            if (this.selectedCaption != null && this.selectedCaption.getBoundingRectangleVertices() == null && this.selectedCaption.isCompoundCaption()) {
                updateSelectedCaption(this.selectedCaption);
            }
        }
        if (drawRectVisible) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            previewView.setDrawRectVisible(0);
        } else {
            previewView.setDrawRectVisible(8);
        }
        EditorBaseState top = getEditorState();
        // Edit handles are drawn only for a selected caption active at this time, and only while
        // the top state is an unlocked caption editor. Every other case clears both flags.
        if (isCaptionActiveAt(in, this.selectedCaption) && isInCaptionTime(in) && (top instanceof ICaptionStickerEditor) && !((ICaptionStickerEditor) top).isCaptionLocked()) {
            if (this.selectedCaption != null) {
                // Caption types 2 and 3 share one flag, types 4 and 5 another. Compound captions
                // and all remaining types each get their own flag.
                if (this.selectedCaption.getCaptionType() == 2 || this.selectedCaption.getCaptionType() == 3) {
                    previewView.setDrawFlag(3);
                    previewView.setDrawLineFlag(true);
                } else if (this.selectedCaption.getCaptionType() == 4 || this.selectedCaption.getCaptionType() == 5) {
                    previewView.setDrawFlag(1);
                    previewView.setDrawLineFlag(true);
                } else if (this.selectedCaption.isCompoundCaption()) {
                    previewView.setDrawFlag(2);
                    previewView.setDrawLineFlag(true);
                } else {
                    previewView.setDrawFlag(15);
                    previewView.setDrawLineFlag(true);
                }
            }
            return;
        }
        previewView.setDrawFlag(0);
        previewView.setDrawLineFlag(false);
    }

    private boolean hasCaptionsAt(long in) {
        return this.editorEngine.getCaptionsAt(in).size() > 0;
    }

    /**
     * Caption entries are ignored here. Sticker undo names decide whether the selection is cleared
     * or restored.
     */
    private void undoStickerOperation(SaveInfo save, ICaptionStickerEditor stateCaptionEditor) {
        if (save == null) {
            return;
        }
        String itemName = save.getName();
        if (itemName == null) {
            return;
        }
        String saveInfo = save.getExtra();

        if ((TextUtils.equals(saveInfo, "caption"))) {
            return;
        }

        if (itemName.compareTo(getString(R.string.sticker_undo_delete)) == 0 &&
                itemName.compareTo(getString(R.string.editor_text_sticker_delete_revert)) == 0) {

            BaseSticker sticker = previewView.findStickerBySaveInfo(save);

            if (sticker != null) {
                selectSticker(sticker);
            }
        } else {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                return;
            }
            if ((itemName.compareTo(getString(R.string.sticker_undo_add)) == 0) ||
                (itemName.compareTo(getString(R.string.sticker_undo_copy)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_add_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_copy_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.sticker_undo_drag)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_drag_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_face_sticker_add_undo)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_read_revocation_add_text)) ==
                        0)) {
                // After these undo actions the edit frame and the face sticker tip are hidden and
                // caption editing ends.
                previewView.setStickerDrawRect(null); // 隐藏drawRect
                previewView.setCurrFaceSticker(null);
                previewView.setFaceStickerTipVisible(false);
                stateCaptionEditor.onCaptionEnd();
            } else {
                List<BaseSticker> normalStickers = timeline.getAnimatedStickers();
                if (normalStickers.size() > 0) {
                    BaseSticker currSticker = previewView.getCurrSticker();
                    for (BaseSticker sticker : normalStickers) {
                        // A sticker counts as the current one only if id, track and in-time all
                        // match.
                        if ((currSticker != null) &&
                                (currSticker.getStickerId() == sticker.getStickerId()) &&
                                (currSticker.getTrackIndex() == sticker.getTrackIndex()) &&
                                (currSticker.getInTime() == sticker.getInTime())) {
                            selectSticker(sticker);
                            break;
                        }
                        BaseSticker stickerById = previewView.findStickerBySaveInfo(save);
                        if (stickerById != null) {
                            selectSticker(stickerById);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirm continues to the compile screen. Cancel has no action of its own.
     */
    private void showMattingExportDialog() {
        CustomAlertDialog customAlertDialog = CustomAlertDialog.createDefaultDialog(this);
        customAlertDialog.setTitle(R.string.image_matting_export_tip);
        customAlertDialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoCompileActivity();
            }
        });
        customAlertDialog.setNegativeButton(R.string.common_cancel,null);
        customAlertDialog.show();
    }

    /**
     * Captions are refreshed and reset before the null checks, so they are rebuilt even when there
     * is no save info.
     */
    private void restoreCaptionUndo(SaveInfo save, ICaptionStickerEditor stateCaptionEditor) {
        stateCaptionEditor.refreshCaptions();
        stateCaptionEditor.onCaptionReset();
        if (save == null) {
            return;
        }
        String itemName = save.getName();
        if (itemName == null) {
            return;
        }
        String saveType = save.getExtra();

        if ((selectedCaption != null && ((itemName.compareTo(getString(R.string.editor_text_aspect_redo_revert)) != 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_aspect_redo_name)) != 0)) ||
                    !TextUtils.isEmpty(saveType) && TextUtils.equals(saveType, "caption")) &&
                (itemName.compareTo(getString(R.string.editor_text_delete_caption_undo)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_caption_delete_revert)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_aspect_redo_revert)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_aspect_redo_name)) != 0)) {

            // A negative selectedIndex means no caption was selected before the undo.
            if (selectedIndex < 0) {
                selectedCaption = null;
            } else {
                selectedCaption = findCaptionByIndex(selectedIndex);
            }
            if (itemName.compareTo(getString(R.string.editor_text_update_caption_trim_undo)) == 0) {
                stateCaptionEditor.setCaptionSelected(selectedCaption,false);
            } else if ((itemName.compareTo(getString(R.string.editor_text_ai_caption_modify_undo)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_ai_caption_modify_revert)) == 0)) {

                stateCaptionEditor.setCaptionSelected(selectedCaption,false);
            } else if (((itemName.compareTo(getString(R.string.editor_text_add_caption_undo)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_caption_add_revert)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_caption_undo_recognize_ai_caption)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_ai_caption_recognize_revert)) == 0)) && selectedCaption == null) {

                selectedIndex = -1;
                stateCaptionEditor.setCaptionSelected(null,false);
            }

            // The selection is re-applied after the branches above, using whatever selectedCaption
            // resolved to.
            if (selectedCaption != null) {
                selectCaption(selectedCaption, 0);
            }
            stateCaptionEditor.setCaptionSelected(selectedCaption,false);
        }
    }

    private boolean isTouchInSelectedRect(PointF p, boolean isDoubleClick) {
        if (previewView == null) {
            return false;
        }
        if (selectedCaption != null) {
            BaseCaption matchedCaption = findCaptionAtPoint(p);
            if (matchedCaption != null && selectedCaption.getCaptionId() != matchedCaption.getCaptionId() &&
                    (selectedCaption.getInTime() > matchedCaption.getOutTime() ||
                            selectedCaption.getOutTime() < matchedCaption.getInTime())) {

                // 不同ID的字幕不能完全处于选中字幕的帧内,则可能满足字幕选择条件
                return false;
            }

            // 复合字幕不需要buffer判断
            if (selectedCaption.isCompoundCaption()) {
                return false;
            }

            List<PointF> rectVertices = selectedCaption.getBoundingRectangleVertices();
            if ( (rectVertices == null) || rectVertices.isEmpty()) {
                return false;
            }
            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int i = 0; i < rectVertices.size(); i++) {
                // Vertices the engine cannot map to view coordinates are dropped, so the quad
                // handed on may have fewer points than the caption returned.
                PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(i));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            // This tests the stored touchDownPoint rather than p, so the touch handling must
            // record the down point before this runs. The sticker branch does the same with
            // stickerTouchDownPoint.
            boolean isInCaptionRect = isPointInQuad(touchDownPoint, displayedRectVertices);
            previewView.setIsClickedInCaptionRect(isInCaptionRect);

            if (isInCaptionRect) {
                return true;
            }
        } else if (previewView.getCurrSticker() != null && !isDoubleClick) {
            List<PointF> stickerRectVertices = previewView.getCurrSticker().getBoundingRectangleVertices();

            if ( (stickerRectVertices == null) || stickerRectVertices.isEmpty()) {
                return false;
            }
            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int i = 0; i < stickerRectVertices.size(); i++) {
                PointF touchPointReversed = editorEngine.scalePoint(stickerRectVertices.get(i));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            boolean isInStickerRect =
                    isPointInQuad(stickerTouchDownPoint, displayedRectVertices);
            previewView.setIsClickedInStickerRect(isInStickerRect);

            if (isInStickerRect) {
                return true;
            }
        } else if (captionTemplateRectListener != null && captionTemplateRectListener.getCaptionTemplate() != null && !isDoubleClick) {
            // 判断点击位置是否在动画贴纸范围内
            BaseSticker currDynamicSticker = captionTemplateRectListener.getCaptionTemplate().getSticker();
            if (currDynamicSticker != null) {
                List<PointF> stickerRectVertices = currDynamicSticker.getBoundingRectangleVertices();

                if ( stickerRectVertices == null || stickerRectVertices.isEmpty()) {
                    return false;
                }
                List<PointF> displayedRectVertices = new ArrayList<>();
                for (int i = 0; i < stickerRectVertices.size(); i++) {
                    PointF touchPointReversed = editorEngine.scalePoint(stickerRectVertices.get(i));
                    if (touchPointReversed != null) {
                        displayedRectVertices.add(touchPointReversed);
                    }
                }
                // Unlike the caption and sticker branches, the template branch tests p itself and,
                // on a hit, forwards the point so the listener can pick the template's
                // sub-caption.
                if (isPointInQuad(p, displayedRectVertices)) {
                    if (captionTemplateRectListener != null) {
                        captionTemplateRectListener.selectCaptionAtPoint(captionTemplateRectListener.getCaptionTemplate(), p);
                    }
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
        // Reached only when the selected caption's rect was tested and missed.
        return false;
    }

    /**
     * PreviewView事件之点击
     * @param p 点击坐标
     */
    public void selectCaptionOrStickerByHandClick(PointF p, boolean isDoubleClick) {
        BaseSticker selectedSticker = null;
        BaseCaptionTemplate selectedCaptionTemplate = null;
        BaseSticker curSticker = previewView.getCurrSticker();
        // The current sticker's scale is captured before the tap can replace the selection.
        if (curSticker != null) {
            stickerScale = curSticker.getScale();
            zoomScale = stickerScale;
        }
        previewView.setCurrFaceSticker(null);
        previewView.setFaceStickerTipVisible(false);

        /**
         * 第一步，判断当前点击位置是否在选中内容（字幕、贴纸）的区域内
         * 如果是，那么直接进入拖动流程
         * 如果不是，那么，切换点击选中的内容
         */
        if (isTouchInSelectedRect(p, isDoubleClick)) {
            Debugger.d("EditorActivity_TAG","checkCaptionStickerSelectLevel return");
            return;
        }

        /**
         * 第二步，判断当前点击位置是否有字幕
         * 如果双击则再判断是否在字幕区域内
         */
        BaseCaption curCaption = findCaptionAtPoint(p);

        // A double click only targets captions. With none under the point it changes nothing.
        if (isDoubleClick && (curCaption == null)) {
            return;
        }

        /** 第三步，判断当前点击位置是否有静态贴纸
         *  此时菜单是storeSticker这类的界面
         *  点击空白不要切换其他的按钮，（点空白添加贴纸即可）
         */
        EditorBaseState editorBaseState = getEditorState();

        // Stickers and caption templates are looked up only on a single click.
        if (!isDoubleClick) {
            selectedSticker = findStickerAt(p);
            // In the sticker library state, a tap that hits no sticker leaves the selection as it
            // is.
            if (editorBaseState instanceof EditorStickerLibraryState) {
                if (selectedSticker == null) {
                    return;
                }
            }
            // 第4步，判断当前点击位置是否有动画贴纸
            if (captionTemplateRectListener != null) {
                selectedCaptionTemplate = captionTemplateRectListener.findCaptionTemplateAt(p);
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    // While the editor state has unsaved caption changes, a tap that hits no
                    // template is ignored. This holds only when a template listener is set.
                    if (((ICaptionStickerEditor)editorBaseState).hasCaptionChanges()) {
                        if ( selectedCaptionTemplate == null ) {
                            return;
                        }
                    }
                }
            }
        }

        Debugger.d("EditorActivity_TAG", "changeSelectCaptionOrStickerByHandClick: "
                + (curCaption != null) + "," + (selectedSticker != null));

        //编辑界面点击空白，关闭编辑框
        boolean isShowEditRect = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            isShowEditRect = editorBaseState1.isCaptionLocked();
        }
        // While captions are locked, a tap never changes the selection.
        if (isShowEditRect) {
            Debugger.d("EditorActivity_TAG", "changeSelectCaptionOrStickerByHandClick isShowEditRect true");
            return;
        }

        if (editorBaseState instanceof ICaptionStickerEditor) {
            if ((selectedSticker == null) && (curCaption == null) &&
                    selectedCaptionTemplate == null) {

                // A blank tap closes caption editing only while export is disabled. Otherwise the
                // tap is ignored.
                if (!editorBaseState.isExportEnabled()) {
                    ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
                    editorBaseState1.onCaptionEnd();
                    editorBaseState1.applyTimelineEffect(false, null);
                } else {
                    return;
                }
            } else {
                editorBaseState.onPreviewStopped();
            }

            if (curCaption != null) {
                ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
                editorBaseState1.removeCaption(curCaption);
                editorBaseState1.setCaptionSelected(curCaption,!isStickerEditing());
            }
        }

        // Track 0 is kept when the caption has a single track or when no sub-caption contains the
        // point.
        int compoundTrackIndex = 0;
        //如果复合字幕，查找选中的子字幕
        if ((curCaption != null) && curCaption.isCompoundCaption() &&
                (curCaption.getCompoundCaptionTrackCount() > 1)) {
            for (int i = 0; i < curCaption.getCompoundCaptionTrackCount(); i++) {
                if (isPointInCaption(curCaption, i, p)) {
                    compoundTrackIndex = i;
                    break;
                }
            }
        }

        if ((curCaption != null) && (selectedSticker == null) && (selectedCaptionTemplate == null)) {
            selectCaption(curCaption, compoundTrackIndex);
        } else if ((curCaption == null) && (selectedSticker != null) && (selectedCaptionTemplate == null)) {
            selectSticker(selectedSticker);
        } else if ((curCaption == null) && (selectedSticker == null) && (selectedCaptionTemplate != null)) {
            //点击选中模板
            selectCaptionTemplate(selectedCaptionTemplate, p);
        } else if ((curCaption != null) && (selectedSticker != null) && (selectedCaptionTemplate != null)) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                // The caption wins only if it is strictly above both other layers, and then the
                // sticker only if it is strictly above both. Any tie falls through to the
                // template.
                if (curCaption.getZValue() > selectedSticker.getZValue() && curCaption.getZValue() > sticker2ndTrack.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else if (selectedSticker.getZValue() > curCaption.getZValue() && selectedSticker.getZValue() > sticker2ndTrack.getZValue()) {
                    selectSticker(selectedSticker);
                } else {
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                if (curCaption.getZValue() > selectedSticker.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else {
                    selectSticker(selectedSticker);
                }
            }
        } else if ((curCaption != null) && (selectedSticker != null)) {
            // Equal z values go to the sticker, not the caption.
            if (curCaption.getZValue() > selectedSticker.getZValue()) {
                selectCaption(curCaption, compoundTrackIndex);
            } else {
                selectSticker(selectedSticker);
            }
        } else if (curCaption != null) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                if (curCaption.getZValue() > sticker2ndTrack.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else {
                    //点击选中模板
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                selectCaption(curCaption, compoundTrackIndex);
            }
        } else if (selectedSticker != null) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                if (selectedSticker.getZValue() > sticker2ndTrack.getZValue()) {
                    selectSticker(selectedSticker);
                } else {
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                selectSticker(selectedSticker);
            }
        }
    }

    /**
     * The sticker and template selections are cleared first, so after this only the caption stays
     * selected.
     */
    private void selectCaption(BaseCaption curCaption, int compoundTrackIndex) {
        previewView.bringCaptionRectToFront();
        previewView.setIsClickedInStickerRect(false);
        //切换字幕时，将正在编辑的sticker置为空
        clearStickerSelectionIfMissed();
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.clearSelection();
        }

        //将选中的caption赋予选中变量
        updateSelectedCaption(curCaption);

        //更新选中通道索引
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            editorBaseState1.addCaption(curCaption);
            editorBaseState1.updateCaptionAt(curCaption, compoundTrackIndex);
        }
    }

    /**
     * The caption-rect flag is cleared before handleDrag, so handleDrag always takes its "not in
     * caption rect" path from here and drops the applied timeline effect.
     */
    private void selectSticker(BaseSticker sticker) {
        previewView.bringStickerRectToFront();
        previewView.setIsClickedInCaptionRect(false);

        handleDrag();
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.clearSelection();
        }

        applyStickerSelection(sticker);

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
    }

    private void selectFaceSticker(BaseVideoClipEffect clipFx) {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState != null) {
            editorBaseState.onClipEffectChanged(clipFx);
        }

        //之前第2选择层是否是选中的贴纸
        previewView.setIsClickedInCaptionRect(false);
        previewView.setIsClickedInStickerRect(false);

        // Both flags were just cleared, so this block always runs. The sticker, draw rects and
        // caption selection are dropped before the face sticker is set.
        if (!previewView.getIsClickedInStickerRect())
        {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setDrawRect(null);
            selectedCaption = null;
        }

        previewView.setCurrFaceSticker(clipFx);

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
    }

    private void selectCaptionTemplate(BaseCaptionTemplate captionTemplate, PointF p) {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState != null) {
            editorBaseState.onCaptionTemplateSelected(captionTemplate);
        }

        //之前第2选择层是否是选中的贴纸
        previewView.setIsClickedInCaptionRect(false);
        previewView.setIsClickedInStickerRect(false);

        // As in selectFaceSticker, the flag was just cleared, so the previous sticker and caption
        // selection are always dropped here.
        if (!previewView.getIsClickedInStickerRect())
        {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setDrawRect(null);
            selectedCaption = null;
        }

        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.setCaptionTemplate(captionTemplate);
            captionTemplateRectListener.selectCaptionAtPoint(captionTemplate, p);
        }

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 6);
    }

    public void refreshPreviewView() {
        previewView.checkFaceStickerTip();
    }

    public void setFaceStickerTipVisibility(boolean isReset) {
        previewView.setFaceStickerTipVisible(isReset);
    }

    /**
     * Returns the top-most caption, by z value, whose expanded rect contains p and which is shown
     * at the current position. Returns null when there is no timeline, no caption or no hit.
     */
    private BaseCaption findCaptionAtPoint(PointF p) {
        BaseCaption captionFound = null;

        long timestamp = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }
        List<BaseCaption> captionList = timeline.getCaptionList();
        if (captionList.size() == 0) {
            return null;
        }

        List<BaseCaption> touchableCaptions = new ArrayList<>();
        /** 第一步，过滤字幕，找到所有该时间戳能显示的字幕 **/
        for (int i = (captionList.size()-1); i >= 0; i--) {
            BaseCaption caption = captionList.get(i);
            if (!isCaptionActiveAt(timestamp, caption)) {
                // 时间戳不在该字幕时间范围内
                continue;
            }

            // Only captions that are editable as timeline effects are considered, but compound
            // captions pass regardless.
            if (!isEffectEditable((BaseVideoTimelineEffect) caption) && !caption.isCompoundCaption()) {
                continue;
            }

            // 模板模式不支持复合字幕
            if (caption.isCompoundCaption() && isTemplateMode) {
                continue;
            }

            // 第2步判断点切中字幕
            List<PointF> rectVertices = caption.getBoundingRectangleVertices();
            // Four vertices are the minimum because the path below reads indices 0 to 3.
            if (rectVertices == null || rectVertices.size() < 4) {
                continue;
            }

            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int j = 0; j < rectVertices.size(); j++) {
                PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(j));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            // Checked again because scalePoint may have dropped vertices.
            if (displayedRectVertices.size() < 4) {
                continue;
            }

            // The padding is used as both sides of a square, and the distance handed to the
            // expansion is that square's diagonal. For example, a 10 px padding gives sqrt(100 +
            // 100), about 14.14 px. The product is computed in int before widening.
            int offset = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
            double expandRange = Math.sqrt((offset * offset) + (offset * offset));
            ViewUtils.expandPointsOutward(displayedRectVertices, expandRange);

            RectF regionBounds = new RectF();
            Path path = new Path();
            path.moveTo(displayedRectVertices.get(0).x, displayedRectVertices.get(0).y);
            path.lineTo(displayedRectVertices.get(1).x, displayedRectVertices.get(1).y);
            path.lineTo(displayedRectVertices.get(2).x, displayedRectVertices.get(2).y);
            path.lineTo(displayedRectVertices.get(3).x, displayedRectVertices.get(3).y);
            path.close();
            path.computeBounds(regionBounds, true);

            // Region.setPath needs a clip region, so the path's own bounds are used. The int casts
            // truncate, and the touch point is tested in whole pixels.
            Region region = new Region();
            region.setPath(path, new Region((int) regionBounds.left,
                    (int) regionBounds.top,
                    (int) regionBounds.right,
                    (int) regionBounds.bottom));

            // 这种情况需要设置一下type，在当前的选中无字幕时
            if (selectedCaption == null) {
                captionSourceType = "video";
            }

            boolean isClickedOnCaptionRect = region.contains((int) p.x, (int) p.y);
            // The flag is written for every caption that reaches this point, not just for hits.
            // After the loop it holds the result for the last caption tested, which is the
            // lowest-index candidate, whichever caption is finally returned.
            this.previewView.setIsClickedInCaptionRect(isClickedOnCaptionRect);

            if (isClickedOnCaptionRect) {
                touchableCaptions.add(caption);
            }
        }

        if (!touchableCaptions.isEmpty()) {
            // 将touchCaptions里面的字幕按照ｚ值升序排列，取最上方的字幕
            touchableCaptions.sort(
                    (o1, o2) -> compareCaptionZValue(o1, o2));
            captionFound = touchableCaptions.get(touchableCaptions.size()-1);
        }

        return captionFound;
    }

    //升序排列
    private static int compareCaptionZValue(BaseCaption o1, BaseCaption o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }

        return (int)(o1.getZValue() - o2.getZValue());
    }

    /**
     * selectedCaption is assigned before the time and geometry checks, so an early return below
     * leaves it set. It is only cleared at the end, when the full path ran and the state is not a
     * caption/sticker editor.
     */
    private void updateSelectedCaption(BaseCaption selectedCaptionTmp) {
        if (selectedCaptionTmp == null) {
            return;
        }

        long timestamp = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        selectedCaption = selectedCaptionTmp;
        captionScaleX = selectedCaption.getScaleX();

        EditorBaseState editorBaseState = getEditorState();
        boolean isStateEditor = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            isStateEditor = true;
            editorBaseState1.setCaptionSelected(selectedCaption,false);
        }

        // 时间戳不在字幕时间范围内
        if (!isCaptionActiveAt(timestamp, selectedCaptionTmp)) {
            return;
        }

        List<PointF> rectVertices = selectedCaptionTmp.getBoundingRectangleVertices();
        if ( (rectVertices == null) || rectVertices.size() < 4) {
            return;
        }

        List<PointF> displayedRectVertices = new ArrayList<>();
        for (int i = 0; i < rectVertices.size(); i++) {
            PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(i));
            if (touchPointReversed != null) {
                displayedRectVertices.add(touchPointReversed);
            }
        }

        if (displayedRectVertices.size() < 4) {
            return;
        }

        // This uses the same padding-diagonal expansion as the hit test in findCaptionAtPoint, so
        // the selection rect and the touch area line up. For example, 10 px gives about 14.14 px.
        int offset = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
        double expandRange = Math.sqrt((offset * offset) + (offset * offset));
        ViewUtils.expandPointsOutward(displayedRectVertices, expandRange);

        selectCaptionByHandClick(selectedCaptionTmp, displayedRectVertices);
        if (!isStateEditor) {
            selectedCaption = null;//非store时，selectedCaption要清除
        }
    }

    /**
     * Does nothing while the state reports caption editing. Otherwise it drops the timeline effect
     * when the last tap missed the caption rect, and pauses playback if running.
     */
    public void handleDrag() {
        if (isStateLocked()) {
            return;
        }

        if (editorEngine == null) {
            Debugger.e("EditorActivity_TAG", "onDrag:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.e("EditorActivity_TAG", "onDrag:live window is null");
            return;
        }

        if (!previewView.getIsClickedInCaptionRect()) {
            deleteMusicByCaption(false);
            EditorBaseState editorBaseState = getEditorState();
            if (editorBaseState instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor stateCaptionEditor =
                        (ICaptionStickerEditor) editorBaseState;
                stateCaptionEditor.applyTimelineEffect(false, null);
            }
        }

        if (editorEngine.isPlaying()) {
            pauseEngine();
            updatePlayState(1);
        }
    }

    /**
     * True only when the current state is a caption/sticker editor that is editing a caption.
     */
    final boolean isStateLocked() {
        EditorBaseState editorBaseState = getEditorState();
        boolean isStateLocked = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor stateCaptionEditor =
                    (ICaptionStickerEditor) editorBaseState;
            isStateLocked = stateCaptionEditor.isCaptionEditing();
        }
        return isStateLocked;
    }

    /**
     * False for any state that is not a caption/sticker editor.
     */
    final boolean isStateEditRectVisible() {
        EditorBaseState editorBaseState = getEditorState();
        boolean isStateEditRectVisible = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor stateCaptionEditor =
                    (ICaptionStickerEditor) editorBaseState;
            isStateEditRectVisible = stateCaptionEditor.isCaptionVisible();
        }
        return isStateEditRectVisible;
    }

    // 贴纸的选中
    private BaseSticker findStickerAt(PointF touchPoint) {
        PointF point;
        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return null;
        }

        List<BaseSticker> stickers = timeline.getAnimatedStickers();
        if (stickers.size() == 0) {
            return null;
        }

        List<BaseSticker> matchStickers = new ArrayList<>();
        // Walks the list from the end. Every hit is collected and the final choice comes from the
        // Z sort below.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseSticker sticker = stickers.get(i);
            if (previewView.isStickerActive(currentTime, sticker)) {
                if (isEffectEditable((BaseVideoTimelineEffect) sticker)) {
                    List<PointF> vertices = sticker.getBoundingRectangleVertices();
                    if (vertices == null || vertices.size() < 4) {
                        continue;
                    }

                    List<PointF> screenVertices = new ArrayList<>();
                    for (int j = 0; j < vertices.size(); j++) {
                        point = editorEngine.scalePoint(vertices.get(j));
                        if (point != null) {
                            screenVertices.add(point);
                        }
                    }

                    // Vertices that fail to map to view space are dropped. With fewer than four
                    // left no quad can be built, so the sticker is skipped.
                    if (screenVertices.size() < 4) {
                        continue;
                    }

                    boolean isClick = isPointInQuad(touchPoint, screenVertices);
                    // This flag is overwritten for every sticker tested inside the time range.
                    // After the loop it holds the result for the last one checked, which is the
                    // lowest index, not whether any sticker was hit.
                    previewView.setIsClickedInStickerRect(isClick);
                    if (isClick) {
                        matchStickers.add(sticker);
                    }
                }
            }
        }

        if (!matchStickers.isEmpty()) {
            // The list is sorted by Z in ascending order and the last element is taken, so the
            // topmost sticker under the touch wins. List.sort is stable, so stickers with equal Z
            // keep their collected order, which runs from high index to low, and the lowest index
            // among them is picked.
            matchStickers.sort((BaseSticker lSticker, BaseSticker rSticker) ->
                    compareStickerZ(lSticker, rSticker));
            return matchStickers.get(matchStickers.size() - 1);
        }

        return null;
    }

    /**
     * 优先选择Z轴值大的贴纸
     *
     * @param lSticker lSticker
     * @param rSticker rSticker
     * @return int
     */
    private static int compareStickerZ(BaseSticker lSticker, BaseSticker rSticker) {
        // A null on either side compares as equal.
        if (lSticker == null || rSticker == null) {
            return 0;
        }
        float lZ = lSticker.getZValue();
        float rZ = rSticker.getZValue();
        return (int) (lZ - rZ);
    }

    // 选择贴纸
    private void applyStickerSelection(BaseSticker selectedSticker) {
        PointF point;
        if (selectedSticker == null) {
            return;
        }
        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return;
        }

        // The sticker becomes current and SELECT is sent before the time check. A sticker outside
        // the current time stays selected but gets no rect.
        previewView.setCurrSticker(selectedSticker);
        if (previewView.getEffectChangeListener() != null) {
            previewView.getEffectChangeListener().onStateEffectAction(previewView.getCurrSticker(),
                    IEditorInteractionListener.Action.SELECT);
        }
        if (!previewView.isStickerActive(currentTime, selectedSticker)) {
            return;
        }

        List<PointF> screenVertices = new ArrayList<>();
        List<PointF> vertices = selectedSticker.getBoundingRectangleVertices();
        if (vertices == null || vertices.size() < 4) {
            return;
        }

        for (int j = 0; j < vertices.size(); j++) {
            point = editorEngine.scalePoint(vertices.get(j));
            if (point != null) {
                screenVertices.add(point);
            }
        }

        if (screenVertices.size() < 4) {
            return;
        }

        previewView.showStickerRectForSticker(selectedSticker, screenVertices);
        Debugger.logDebug("EditorActivity_TAG", "onTouchDown, is click in sticker rect : "
                + previewView.getIsClickedInStickerRect());
        if (previewView.getCurrSticker() != null) {
            // zoomScale starts from the sticker's own scale so later scaling continues from it.
            stickerScale = previewView.getCurrSticker().getScale();
            zoomScale = stickerScale;
        }
    }

    /**
     * 点击, 没有点中贴纸的情况下，让所有的贴纸失去焦点
     */
    public void clearStickerSelectionIfMissed() {
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:live window is null");
            return;
        }

        // Acts only when the last hit test missed. Otherwise the current selection stays.
        if (!previewView.getIsClickedInStickerRect()) {
            if (previewView.getEffectChangeListener() != null && previewView.getCurrSticker()
                    != null) {
                previewView.getEffectChangeListener().onStateEffectAction(previewView.getCurrSticker(),
                        IEditorInteractionListener.Action.CLEAR_SELECT);
            }
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            EditorBaseState stickerState = getEditorState();
            if (stickerState instanceof ICaptionStickerEditor) {
                ((ICaptionStickerEditor) stickerState).applyTimelineEffect(false, null);
            }
        }
    }

    /**
     * 判断点是否在四边形内
     *
     * @param point    point
     * @param vertices vertices
     * @return boolean
     */
    public boolean isPointInQuad(PointF point, List<PointF> vertices) {
        // Expects at least four vertices and uses only the first four, in order, as a closed quad.
        // Coordinates are cut to int, so the hit test works in whole pixels.
        if (point == null) {
            return false;
        }

        RectF rectF = new RectF();
        Path path = new Path();
        path.moveTo(vertices.get(0).x, vertices.get(0).y);
        path.lineTo(vertices.get(1).x, vertices.get(1).y);
        path.lineTo(vertices.get(2).x, vertices.get(2).y);
        path.lineTo(vertices.get(3).x, vertices.get(3).y);
        path.close();

        path.computeBounds(rectF, true);

        Region region = new Region();
        // Region.setPath needs a clip region. Using the path's own bounds keeps the whole quad
        // inside it.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right,
                (int) rectF.bottom));

        return region.contains((int) point.x, (int) point.y);
    }

    public void onCurrentClipChanged(IVideoClip currentClip) {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if (state instanceof EditorMontageState || state instanceof EditorPipState) {
            if (!panelWrapper.isPanelVisible()) {
                // Hidden when no clip is selected or the clip type is 1. Left alone while a panel
                // is open.
                captionTemplateLayout.setVisibility(currentClip == null || currentClip.getClipType() == 1
                        ? View.GONE : View.VISIBLE);
            }
        }

        if (previewView != null) {
            previewView.showPipRect(currentClip);
        }
    }

    public void setKeyFrameVisibility(int status) {
        // Visibility is set only when it differs from the current value.
        if (captionTemplateLayout.getVisibility() != status) {
            captionTemplateLayout.setVisibility(status);
        }
    }

    public void changeKeyFrameIconStatus(boolean del, boolean hasKeyFrame, boolean needChange, String type) {
        changeKeyFrameIconStatus(del, hasKeyFrame, needChange, type, false);
    }

    public void changeKeyFrameIconStatus(boolean del, boolean hasKeyFrame, boolean needChange, String type, boolean isAuto) {
        Debugger.logDebug("EditorActivity_TAG", "changeKeyFrameIconStatus del =" + del
                + " ,isUserAddOrDel =" + hasKeyFrame
                + ", isAutoAddKeyFrame =" + isAuto
                + ",  saveOperation=" + needChange);

        isKeyFrameModeEnabled = del;
        // When del is true the icon switches to the delete drawable, otherwise to the add
        // drawable.
        keyFrameIcon.setImageResource(del ? R.drawable.editor_key_frame_del
                : R.drawable.editor_key_frame_add);

        // 记录关键帧的操作
        keyFrameOperation = null;
        // Report mapping. Auto, or a keyframe without needChange, reports "auto_save". A keyframe
        // with needChange reports "add" when del is true (the icon now offers delete) and "delete"
        // otherwise. No keyframe and not auto reports nothing.
        if (isAuto || (hasKeyFrame && !needChange)) {
            keyFrameOperation = "auto_save";
        } else if (hasKeyFrame) {
            if (del) {
                keyFrameOperation = "add";
            } else {
                keyFrameOperation = "delete";
            }
        }

        // 发送统计
        if (keyFrameOperation == null) {
            return;
        }

        StatisticsEvent statistics = keyFrameStatistics.createEvent("keyframe");
        statistics.putParam("oper_type", keyFrameOperation);
        statistics.putParam("item_type", type);
        keyFrameStatistics.dispatchReport(new BaseStatistic.EventReport(statistics));
    }

    public void setPipTouchable(boolean isTouchable) {
        if (previewView != null) {
            previewView.setPipRectTouchable(isTouchable);
        }
    }

    /**
     * 字幕贴纸点击选中处理
     *
     * @param caption 字幕
     */
    private void selectCaptionByHandClick(BaseCaption caption, List<PointF> vertices) {
        this.currentCaption = caption;
        selectedIndex = caption.getExtraValue();
        if (getEditorState() instanceof ICaptionStickerEditor) {
            // Compound captions are checked before caption type. The second argument to
            // drawCaptionRect varies by type: 2, 15, 3, 1, and 15 for the rest.
            if (caption.isCompoundCaption()) {
                previewView.drawCaptionRect(vertices, 2, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else if (caption.getCaptionType() == 1) {
                previewView.drawCaptionRect(vertices, 15, true);
                // Type 1 captions with empty or whitespace-only text have their rect drawn but
                // kept invisible.
                if (TextUtil.isEmpty(caption.getText()) || TextUtil.isEmpty(caption.getText().trim())) {
                    previewView.setDrawRectVisible(View.INVISIBLE);
                } else {
                    previewView.setDrawRectVisible(View.VISIBLE);
                }
            } else if (caption.getCaptionType() == 2
                    || caption.getCaptionType() == 3) {
                Debugger.logDebug("EditorActivity_TAG", "selectCaptionByHandClick: caption type is "
                        + "TYPE_VIDEO_TYTLE");
                previewView.drawCaptionRect(vertices, 3, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else if (caption.getCaptionType() == 4
                    || caption.getCaptionType() == 5) {
                previewView.drawCaptionRect(vertices, 1, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else {
                previewView.drawCaptionRect(vertices, 15, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            }
        } else {
            // Outside the caption and sticker editor only the plain draw rect is set.
            previewView.setDrawRect(vertices);
        }
    }

    /**
     * 判断当前进度是否在字幕的时间内
     *
     * @param currentTime 当前时间
     * @return boolean
     */
    private boolean isInCaptionTime(long currentTime) {
        if (currentCaption == null) {
            return false;
        }
        // In time is inclusive and out time is exclusive. With in 0 and out 1000, time 0 is inside
        // and time 1000 is not.
        return currentTime >= currentCaption.getInTime() && currentTime < currentCaption
                .getOutTime();
    }

    /**
     * 贴纸是否可以编辑
     *
     * @param effect  effect
     * @return boolean
     */
    private boolean isEffectEditable(BaseVideoTimelineEffect effect) {
        if (effect == null) {
            return false;
        }

        // Always editable unless sticker editing is on and the effect came from an AI template.
        if (!isStickerEditing() ||
                effect.isFromAiTemplate() == false) {
            return true;
        }

        return false;
    }

    /**
     * 字幕生效时间过滤
     *
     * @param time time
     * @param caption caption
     * @return boolean
     */
    private boolean isCaptionActiveAt(long time, BaseCaption caption) {
        if (caption == null) {
            return false;
        }

        return time >= caption.getInTime() && time < caption.getOutTime();
    }

    /**
     * 字幕选中变化时更新绘制框
     *
     * @param caption caption
     */
    private void updateCaptionDrawRect(BaseCaption caption) {
        if (caption == null) {
            // A null caption clears the rect by passing an empty list, not null.
            ArrayList<PointF> vertices = new ArrayList<>();
            previewView.setDrawRect(vertices);
            return;
        }

        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return;
        }

        if (!isCaptionActiveAt(currentTime, caption)) {
            return;
        }

        List<PointF> vertices = caption.getBoundingRectangleVertices();
        if (vertices == null || vertices.size() < 4) {
            return;
        }

        List<PointF> screenVertices = new ArrayList<>();
        for (int j = 0; j < vertices.size(); j++) {
            screenVertices.add(editorEngine.scalePoint(vertices.get(j)));
        }

        previewView.setDrawRect(screenVertices);
    }

    public void clearStickerDrawRect() {
        if (previewView != null) {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
        }
    }

    /**
     * 更新时间线预览图显示
     *
     * @param isShow 是否显示
     */
    private void updateTimelinePreviewImage(boolean isShow) {
        if (isShow) {
            ITimeline timeline = editorEngine.getCurrentTimeline();
            if (timeline != null) {
                // Grabs the frame at time 0 at the timeline width. The image is replaced only on a
                // non-null bitmap, and visibility is not changed here.
                Bitmap bitmap = timeline.grabImageFromTimeline(0, timeline.getWidth());
                if (bitmap != null) {
                    beforeVideoImage.setImageBitmap(bitmap);
                }
            }
            return;
        }
        // Hiding also drops the bitmap reference so the view no longer holds it.
        beforeVideoImage.setImageBitmap(null);
        beforeVideoImage.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle only carries the key string. The timeline and the selector are held in
        // IntentDataHolder under that key plus "timeline" or "selector".
        if (editorEngine.getCurrentTimeline() != null) {
            Debugger.logDebug("EditorActivity_TAG", " onSaveInstanceState");
            outState.putString("timelineData", sessionTag);
            IntentDataHolder.getInstance().putExtra(sessionTag + "timeline", editorEngine
                    .getCurrentTimeline());
            IntentDataHolder.getInstance().putExtra(sessionTag + "selector",
                    userSegmentSelector);
        }
        // The draft is saved only with no caption edits, the guide flag unset, and outside the AI
        // editor. The abnormal-exit flag is cleared in this branch even for the AI editor.
        if (!hasCaptionEdits && !hasShownGuide) {
            if (!isAiEditor){
                saveDraft(false, false);
            }
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            hasShownGuide = false;
        }
        // super runs last, after the draft and the abnormal-exit flag are written.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        setUndoEnabled(undoCount > 0);
        setRedoEnabled(redoCount > 0);
        if (operationSaveHelper != null) {
            SaveInfo saveInfo = operationSaveHelper.peekUndo();
            if (saveInfo != null) {
                String name = saveInfo.getName();
                // Any of these four clip import or delete operations on top of the undo stack
                // rebuilds the resolution seek bar. The names must match the localized strings
                // exactly.
                if (getString(R.string.editor_text_clip_delete_undo).equals(name)
                        || getString(R.string.editor_text_import_clip_name).equals(name)
                        || getString(R.string.editor_text_clip_delete_name).equals(name)
                        || getString(R.string.editor_text_import_clip_revert).equals(name)) {
                    initResolutionSeekBar();
                }
            }
        }
    }

    @Override
    public void onOperationChanged(SaveInfo saveInfo) {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        // Only timeline operations are passed on to the top state.
        if (saveInfo instanceof TimelineSaveInfo) {
            if (state != null) {
                state.onSaveInfo(saveInfo);
            }
            if (state instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor editor = (ICaptionStickerEditor) state;
                undoStickerOperation(saveInfo, editor);
                restoreCaptionUndo(saveInfo, editor);
                if (captionTemplateRectListener != null) {
                    // The cast selects the BaseCaptionTemplate overload. The template is cleared
                    // before the rect vertices are refreshed.
                    captionTemplateRectListener.setCaptionTemplate((BaseCaptionTemplate) null);
                    captionTemplateRectListener.refreshRectVertices();
                }
            }

            String name = saveInfo.getName();
            if (getString(R.string.editor_text_import_clip_name).equals(name)) {
                initResolutionSeekBar();
            }

            updateMattingUndo(saveInfo);
        }
    }

    /**
     * 撤销或恢复抠图操作时更新抠图状态
     * @param saveInfo
     */
    public void updateMattingUndo(SaveInfo saveInfo) {
        if (saveInfo == null || saveInfo.getName() == null){
            return;
        }

        Debugger.logDebug("EditorActivity_TAG", "updateMattingUndo saveInfo,name:" + saveInfo.getName() +
                ",extra:" + saveInfo.getExtra());
        String name = getString(R.string.repeal_image_matting);
        // Undo names are compared against localized strings. The extra field holds JSON for
        // PortraitUndoInfo with the track and clip indices.
        if (!TextUtils.isEmpty(name) && name.compareTo(saveInfo.getName())==0) {
            EditorAIPortraitState.PortraitUndoInfo portraitUndoInfo = JsonUtil.fromJson(saveInfo.getExtra(),
                    EditorAIPortraitState.PortraitUndoInfo.class);
            if (portraitUndoInfo != null) {
                ITimeline timeline = editorEngine.getCurrentTimeline();
                // A missing timeline or bad indices end in the catch and are only logged.
                try {
                    IVideoClip videoClip = (IVideoClip) timeline.getVideoTrack(portraitUndoInfo.trackIndex)
                            .getClip(portraitUndoInfo.clipIndex);

                    editViewModel.stopMatting();
                    editViewModel.removeMattingEffect(videoClip);
                } catch (Exception e) {
                    Debugger.logError("EditorActivity_TAG", "updateMattingUndo e:" +  e.getMessage());
                }
            }
        } else if (getResources().getString(R.string.recover_image_matting).compareTo(saveInfo.getName())==0 ||
                getResources().getString(R.string.recover_adjust_image_matting).compareTo(saveInfo.getName())==0) {
            // Matting is restored only while the matting state is 0.
            if (editViewModel != null && editViewModel.getMattingState() == 0) {
                EditorAIPortraitState.PortraitUndoInfo portraitUndoInfo = JsonUtil.fromJson(saveInfo.getExtra(),
                        EditorAIPortraitState.PortraitUndoInfo.class);
                if (portraitUndoInfo != null) {
                    ITimeline timeline = editorEngine.getCurrentTimeline();
                    try {
                        IVideoClip videoClip = (IVideoClip) timeline.getVideoTrack(portraitUndoInfo.trackIndex)
                                .getClip(portraitUndoInfo.clipIndex);
                        // effectType 5 restarts Matting detection and 6 restarts HeadAi. Any other
                        // type adds nothing back.
                        if (portraitUndoInfo.effectType == 5) {
                            // 人像抠图ai恢复
                            editViewModel.stopMatting();
                            editViewModel.addMattingEffect(videoClip, portraitUndoInfo.effectType);
                            editViewModel.startDetectMatting(videoClip, DetectType.Matting);

                        } else if (portraitUndoInfo.effectType == 6) {

                            // 头像抠图ai恢复
                            editViewModel.stopMatting();
                            editViewModel.addMattingEffect(videoClip, portraitUndoInfo.effectType);
                            editViewModel.startDetectMatting(videoClip, DetectType.HeadAi);

                        }

                    } catch (Exception e) {
                        Debugger.logError("EditorActivity_TAG", "updateMattingUndo e:" +  e.getMessage());
                    }
                }
            }
        }
    }

    private EditorBaseState prepareCurrentState() {
        EditorStateManager stateManager = editorControlView.getEditorStateManager();
        if (stateManager == null) {
            return null;
        } else {
            EditorBaseState mCurrentState = getEditorState();
            if (mCurrentState == null) {
                return null;
            } else {
                // Montage and sticker states drop their selection, and the engine is stopped
                // before back handling goes on.
                if (mCurrentState instanceof EditorMontageState
                        || mCurrentState instanceof EditorStickerState) {
                    mCurrentState.resetSelection();
                }
                EditorEngine engine = mCurrentState.getEditorEngine();
                if (engine != null) {
                    engine.stop();
                }
                return mCurrentState;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The action bar is shown again whatever branch follows.
        if (actionBar != null && actionBar.getVisibility() != View.VISIBLE) {
            actionBar.setVisibility(View.VISIBLE);
        }
        // The panel wrapper gets the first claim on back. If it consumes it, nothing else runs.
        if (panelWrapper != null && panelWrapper.handleBackPressed()) {
            return;
        }
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            if (panelWrapper != null) {
                // 1、关闭底部控制窗口
                panelWrapper.dismissPanel(true);
            }
        } else if (bottomPanel2.getVisibility() == View.VISIBLE) {
            onFadeCancel();
        } else {
            EditorBaseState state = prepareCurrentState();
            if (state != null) {
                // A state that refuses back with argument 2 cancels the whole back press.
                if (state.checkBackAllowed(2)) {
                    if (state instanceof EditorMontageState) {
                        if (isStickerEditing()) {
                            updateTemplateButtonVisibility(true);
                        }
                    }
                } else {
                    return;
                }
            }
            boolean isMattingRunning = true;
            // ai抠图正在处理中
            if (editViewModel != null && editViewModel.getMattingState() != 0) {
                isMattingRunning = true;
            } else {
                isMattingRunning = false;
            }

            // With no state or the base state, the editor exits, behind a stop dialog while
            // matting runs.
            if (state == null || state.isBaseState()) {
                if (isMattingRunning) {
                    editViewModel.showMattingStopDialog(EditorActivity.this, clip -> exitEditor());
                } else {
                    exitEditor();
                }
            }
            else if (state instanceof EditorAIPortraitState && isMattingRunning
                    && ((EditorAIPortraitState) state).hasMattingChanged()) {
                editViewModel.showMattingStopDialog(EditorActivity.this, clip -> {
                    state.exitState();
                    updateTopBarVisibility();
                });
            } else {
                // 2、切换到上一个模式
                if (editorControlView.getEditorStateManager().onBackPressed()) {
                    updateTopBarVisibility();
                }
            }
        }
    }

    public String getStatPageName() {
        return StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
    }

    private void updateTopBarVisibility() {
        // The template button shows only with no top state, a template preview state and sticker
        // editing on.
        if (editorControlView.getEditorStateManager().getTopState() == null &&
                editorControlView.getEditorStateManager().getPreviewState()
                        instanceof EditorTemplateState && isStickerEditing()) {
            updateTemplateButtonVisibility(true);
        } else {
            updateTemplateButtonVisibility(false);
        }
    }

    private void exitEditor() {
        // An AI editor without unsaved changes clears the abnormal-exit flag and resets the
        // timeline state before leaving.
        if (isAiEditor && !isFromEditorSdk) {
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            updateTimelineState(false, false);
            if (editorEngine.getReady()) {
                if (aiModeEnabled) {
                    // 102 or 103 tells the caller whether AI mode was on. The dialog is shown only
                    // once the engine is ready.
                    setResult(102);
                } else {
                    setResult(103);
                }
                showExitConfirmDialog();
            } else {
                super.onBackPressed();
            }
        } else if (isTemplateMode) {
            // Template mode leaves through the back button's own click handling.
            backAdvanceButton.callOnClick();
        } else if (operationSaveHelper.canUndo() || exitRequested) {
            if (isFromEditorSdk) {
                showExitConfirmDialog();
            } else {
                finishExit();
            }
        } else {
            // With nothing to undo, the flag is cleared and the timeline state reset before the
            // default back handling.
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            updateTimelineState(false, false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debugger.logDebug("EditorActivity_TAG", "onResume ");
        pageStartTime = System.currentTimeMillis();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
            // The request is kept in a field because onPause must abandon the same
            // AudioFocusRequest object that was requested here.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(playbackAttributes).build();
            audioManager.requestAudioFocus(audioFocusRequest);
        }
        if (editorEngine != null) {
            // The engine is paused before it is bound to this activity again. The seek to its own
            // current position restarts it from where it stood.
            editorEngine.pause();
            editorEngine.bindContext(this);
            // Sets the editorEngine playback area.
            Size currentSize = computeExportSize(aspectRatio, 1080);
            // Movie templates keep their own playback area, so the crop region from the stored
            // aspect ratio is skipped for them.
            if (currentSize != null && !isMovieTemplate()) {
                editorEngine.setCropRegion(currentSize.getWidth(), currentSize.getHeight());
            }
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }
        ResourceUtils.initLanguage();
        // Clears the frame grabbed in onPause, which stood in for the preview while the screen was
        // paused.
        previewView.setOnPauseImage(null);
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            Debugger.logDebug("EditorActivity_TAG", "onResume mFbEditorBottom visible");
        } else {
            editorControlView.getEditorStateManager().pause();
        }

        hasCaptionEdits = false;
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        updateTimelinePreviewImage(false);
        isDragging = false;

        // Posted to the handler so the tip is set up after onResume has returned. onDestroy
        // removes pending callbacks, so this cannot run after destroy.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captionTipView != null && actionBar.getVisibility() == View.VISIBLE) {
                    String tipViewText = fromMakeSameVideo ? getResources().getString(R.string.tip_step_end) : getResources().getString(R.string.tip_click_here_to_generate_videos);
                    captionTipView.setText(tipViewText);
                    captionTipView.showTipView(backTextView);
                }

                // The progress ring animation only starts for make-same-video flows and only while
                // the tip is actually showing.
                if (fromMakeSameVideo && captionTipView != null && captionTipView.isTipShowing() && animatorSet != null) {
                    progressCircle.setVisibility(View.VISIBLE);
                    animatorSet.start();
                }
            }
        });

        if (isMovieTemplate()) {
            setControlsEnabled(false);
        } else {
            setControlsEnabled(true);
        }

        applyStoredAspectRatio();

        updateTipVisibility();
    }

    private void updateTipVisibility() {
        // Shows the fade layout again when it is still visible after resume.
        if (bottomPanel2.getVisibility() == View.VISIBLE) {
            showFadeLayout(true);
        }
    }

    private void applyStoredAspectRatio() {
        // The stored ratio is applied only while sticker editing.
        if (!isStickerEditing()) {
            return;
        }

        Object object = StatisticDataHelper.getInstance().get("key_aspect_ratio");
        if (object instanceof AspectRatio) {
            AspectRatio tempAspectRatio = (AspectRatio) object;
            aspectRatio = tempAspectRatio.getVideoAspectRatio();
            aspectRatioAdjustView.setCurrentAspectRatio(tempAspectRatio);
            IconTextMenuData iconTextMenuData = aspectRatioAdjustView.getCurrentItem();
            if (iconTextMenuData != null) {
                // hasAspectRatio is set only when the adjust view has a menu item for the stored
                // ratio. A stored value that is not an AspectRatio is ignored.
                hasAspectRatio = true;
                applyAspectRatio(iconTextMenuData);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioFocusRequest != null && audioManager != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        Debugger.logDebug("EditorActivity_TAG", "onPause begin stop engine: " + System.currentTimeMillis());
        editorControlView.getEditorStateManager().resume();
        // The engine is paused before the frame is grabbed, so the image shown on resume matches
        // where playback stopped.
        pauseEngine();

        if (editorEngine != null) {
            Bitmap mBitmap = editorEngine.grabImage();
            previewView.setOnPauseImage(mBitmap);
        }

        Debugger.logDebug("EditorActivity_TAG", "onPause has stop engine: " + System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debugger.logDebug("EditorActivity_TAG", "onStop: ");
        endTime = System.currentTimeMillis();
        long stayTime = endTime - pageStartTime;
        if (aiEditorStatistics != null && isAiEditor) {
            StatisticsEvent event = aiEditorStatistics.createEvent("duration");
            // Stay time is reported in whole seconds with integer division, so 65,432 ms is sent
            // as "65".
            event.putParam("page_duration", String.valueOf(stayTime / 1000));
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        // The draft is saved on stop unless a guide was shown or a drag was in progress.
        // hasShownGuide is reset right after, so it skips at most one stop.
        if (!hasShownGuide && !isDragging) {
            saveDraft(false, true);
        }
        hasShownGuide = false;
        // The abnormal-exit flag is cleared only when no save is pending. Otherwise it keeps its
        // value, and onResume sets it back to false.
        if (!hasPendingSave()) {
            crashAbnormal = false;
        }
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        if (captionTipView != null && captionTipView.isTipShowing()) {
            captionTipView.dismissPopup();
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        if (progressCircle != null && progressCircle.getVisibility() != View.GONE) {
            progressCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The engine is handed back to normal play and its context released only when no draft save
        // is running; otherwise the save's completion does it.
        if (editorEngine != null && !isSaveDirty) {
            editorEngine.play();
            editorEngine.setDisplayMode(63);
            editorEngine.releaseContext(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered first and inside a try, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterSdCardReceiver();
        Debugger.logDebug("EditorActivity_TAG", "onDestroy: ");
        super.onDestroy();
        EngineStatistic.getInstance().removeErrorObserver(engineErrorObserver);
        EditorStateManager stateManager = editorControlView.getEditorStateManager();
        if (stateManager != null) {
            // The download status is read from the template state before releaseAll below, which
            // releases the states.
            EditorBaseState currentState = stateManager.getPreviewState();
            if (currentState instanceof EditorTemplateState) {
                EditorTemplateUIController currentUIController = (EditorTemplateUIController) ((EditorTemplateState) currentState).getUiController();
                currentUIController.tryReportTemplateDownloadStatus();
            }
        }
        editorControlView.getEditorStateManager().releaseAll();
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(getApplicationContext());
        if (assetManager != null) {
            assetManager.setAssetProcessCallback(null);
        }

        // Drops pending runnables, including the tip runnable posted in onResume, so none touches
        // views after destroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        DraftDataManager.getInstance().setCurrentProjectDir2((String) null);

        TemplateManager.getInstance().reset();
        MusicNextPageStrategy.getInstance().reset();

        if (captionTipView != null) {
            captionTipView.dismissAndRelease();
        }

        handlerThread.quit();

        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        NarratorFavoriteManager.getInstance().release();
        CaptionStyleManager.getInstance().setLoadingListener((OnCaptionStyleLoadingListener) null);
        unregisterReceiver(homeKeyReceiver);

        aspectRatioAdjustView.clearLoadCallback();

        // Must run before the audio players are released. It only changes the template music flags
        // when a music track was set.
        syncMusicInTemplate();

        AudioPlayerWrapper.getInstance().releaseAll();

        cancelFadeInAnimation();
        cancelFadeOutAnimation();

        if (editViewModel != null) {
            editViewModel.finishMatting();
        }

        MattingEffectHelper.getInstance().cleanCache();

        MyMomentStatistics.setMomentId((String) null);
    }

    public void syncMusicInTemplate() {
        // Outside sticker editing the template collect flag is cleared, and while sticker editing
        // the AI template flag is cleared. Nothing is done when no music track was set.
        if (!isStickerEditing() && hasMusicTrack) {
            MusicInTemplateManager.getInstance().setTemplateMusicNewCollect(false);
        } else if (hasMusicTrack) {
            MusicInTemplateManager.getInstance().setAiTemplateMusicNew(false);
        }
    }

    public void setHasMusicTrack(boolean hasMusicTrack) {
        this.hasMusicTrack = hasMusicTrack;
    }

    private void unregisterSdCardReceiver() {
        try {
            unregisterReceiver(sdCardReceiver);
        } catch (Exception e) {
            Debugger.logDebug("EditorActivity_TAG", "unRegisterBroadcast, e = " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.logDebug("EditorActivity_TAG", "onActivityResult. requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // Result codes 102 and 103 are passed back to the caller and close this screen. They are
        // checked before RESULT_OK so they are never dropped as a non-OK result.
        if (resultCode == 102 || resultCode == 103) {
            setResult(resultCode);
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 300:
            isAiEditor = false;
            if (data == null) {
                Debugger.logError("EditorActivity_TAG", "data is null");
                return;
            }
            // Read before the normal-compile check so the flag is set even when the import itself
            // is skipped.
            fromImportClip = data.getBooleanExtra("editor_is_from_import_clip", false);
            // 从其他业务导入的不作处理
            if (!data.getBooleanExtra("import_add_is_normal_compile", false)) {
                Debugger.logDebug("EditorActivity_TAG", "REQUEST_CODE_IMPORT_CLIP,is not normal import");
                return;
            }
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG", "picker list is empty");
                return;
            }
            // A pick started from picture-in-picture (origin 5) goes to the PIP state when it is
            // on top and does not touch the main track.
            boolean isFromPip = data.getIntExtra("from_where_to_pickmaterials", -1) == 5;
            reportMaterialImportSuccess(aiRequestId);
            EditorBaseState currentBaseState = editorControlView.getEditorStateManager().getTopState();
            long currentPos = data.getLongExtra("Import Position", 0);
            if (currentBaseState instanceof EditorPipState && isFromPip) {
                Debugger.logDebug("EditorActivity_TAG", "onActivityResult: 画中画拦截");
                ((EditorPipState) currentBaseState).addMaterialClip(PickerUtils.getPickedItems(), currentPos);
                return;
            }

            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            }
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                Debugger.logError("EditorActivity_TAG", "video track is null");
                return;
            }
            IVideoClip tempClip = videoTrack.getClipByTimelinePostion(currentPos);
            if (tempClip == null) {
                Debugger.logError("EditorActivity_TAG", "video clip is null");
                return;
            }
            // The picked clips go in after the clip under currentPos. A missing clip at that
            // position aborts the import before anything is changed.
            int insertIndex = videoTrack.getClipIndex(tempClip) + 1;
            int insertCount = PickerUtils.getPickedItems().size();
            // The count is taken before the tail clip is removed, so a present tail clip is
            // counted and remapped too.
            int currentClipSize = videoTrack.getClipCount();

            // keep each existing transition on its clip, shifted past the inserted clips
            SparseArray<BaseTransition> sparseArray = new SparseArray<>();
            for (int i = 0; i < currentClipSize; i++) {
                BaseTransition baseTransition;
                if (i < insertIndex) {
                    baseTransition = videoTrack.getTransition(i);
                    sparseArray.put(i, baseTransition);
                } else {
                    baseTransition = videoTrack.getTransition(i);
                    sparseArray.put(i + insertCount, baseTransition);
                }
            }
            // The tail clip is taken off before the import and rebuilt after it, so the picked
            // clips go in ahead of it and the tail clip stays at the end.
            if (currentBaseState != null && currentBaseState.hasTailClip()) {
                currentBaseState.removeTailClip(true);
            }

            // import clips
            importPickedClips(timeline, videoTrack, currentPos);
            userSegmentSelector.appendPickerItems(PickerUtils.getPickedItems());

            if (currentBaseState != null) {
                currentBaseState.rebuildTailClip();
            }

            int newClipSize = videoTrack.getClipCount();
            // SparseArray.get returns null for keys with no entry, so every newly inserted index
            // is passed null here and only the remapped indices get their old transition back.
            for (int i = 0; i < newClipSize; i++) {
                videoTrack.setTransition(i, sparseArray.get(i));
            }

            operationSaveHelper.save(getString(R.string.editor_text_import_clip_name));

            // Seeks to the in point of the clip the import was anchored on, not to the inserted
            // clips.
            editorControlView.seekTo(tempClip.getInPoint(), 0, true);

            editorEngine.setLooping(true);
            Template temp = getCurrentTemplate();
            if (temp != null) {
                temp.applyForClipChange(getCurrentTimeline(), true);
            }

            break;
        case 200:
            if (data == null || data.getData() == null) {
                return;
            }
            String filePath = VideoUtils.getPathFromUri(this, data.getData());
            timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            }
            IAudioTrack audioTrack = timeline.getAudioTrack(0);
            if (audioTrack == null) {
                audioTrack = timeline.appendAudioTrack();
            }
            pauseEngine();

            // The track is cleared before the file info is checked, so if the info is null the
            // track stays empty and nothing is saved for undo.
            audioTrack.removeAllClips();
            IAVFileInfo fileInfo = editorEngine.getFileInfo(filePath);
            if (fileInfo == null) {
                Debugger.logError("EditorActivity_TAG", "av file info is null");
                return;
            }
            // A timeline using a valid template has its clips reset for no template before the new
            // music is added.
            if (Template.isValidTemplateId(timeline.getTemplateId())) {
                userSegmentSelector.resetClipsForNoTemplate(timeline);
            }

            // The music is clipped to the timeline length. A 300 s file on a 60 s timeline gets an
            // audio clip covering 0 to 60 s.
            long endPosition = fileInfo.getDuration();
            if (endPosition > editorEngine.getTimeline().getDuration()) {
                endPosition = editorEngine.getTimeline().getDuration();
            }
            AudioClipParams audioClipParams = new AudioClipParams(0, endPosition);
            audioClipParams.setFilePath(filePath).setFileName("music").setChannelCount(-1).setLabel("");
            audioTrack.appendAudioClip(audioClipParams);
            editorEngine.setLooping(true);
            timeline.syncAudioToVideo();
            operationSaveHelper.save(getString(R.string.editor_text_music_undo));
            editorEngine.setTrimRange(0, timeline.getDuration());
            break;
        case 400:
            Debugger.logDebug("EditorActivity_TAG", "REQUEST_CODE_RESELECT_MATERIAL");
            if (data == null) {
                Debugger.logError("EditorActivity_TAG", "data is null");
                return;
            }
            isAiEditor = true;
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG", "picker list is empty");
                return;
            }

            // Unlike an import, a reselect replaces the picker items in the segment selector
            // instead of appending them.
            currentBaseState = editorControlView.getEditorStateManager().getTopState();
            // step 1: get tail position
            timeline = editorEngine.getTimeline();

            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            } else {
                userSegmentSelector.setPickerItemList(PickerUtils.getPickedItems());
                if (previewView != null) {
                    previewView.setIgnoreAnimat(true);
                }
            }
            videoTrack = timeline.getVideoTrack(0);
            // The append position is the video track duration, read before the tail clip is
            // removed. The new clips are imported at that position and the state is moved there
            // afterwards.
            long tailPosition = videoTrack.getDuration();
            if (currentBaseState != null && currentBaseState.hasTailClip()) {
                currentBaseState.removeTailClip(true);
            }

            // step 2: import clips
            importPickedClips(timeline, videoTrack, tailPosition);

            if (currentBaseState != null) {
                currentBaseState.onTimeUpdated(tailPosition, false);
                currentBaseState.rebuildTailClip();
            }

            if (data != null) {
                EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
                if (editorStateManager != null) {
                    EditorBaseState previewState = editorStateManager.getPreviewState();
                    if (previewState instanceof EditorTemplateState) {
                        EditorTemplateUIController templateUIController = (EditorTemplateUIController) (
                            (EditorTemplateState) previewState).getUiController();
                        templateUIController.checkPosition(true, true);
                    }

                    EditorBaseState currentState = editorStateManager.getTopState();
                    if (currentState instanceof AiEditorExtractState) {
                        AiEditorExtractState editorExtractState = ((AiEditorExtractState) currentState);
                        editorExtractState.refreshExtractView(timeline);
                        AiEditorExtractUIController aiEditorExtractUIController = (AiEditorExtractUIController) (editorExtractState.getUiController());
                        if (aiEditorExtractUIController != null) {
                            aiEditorExtractUIController.updateEditView(aiEditorExtractUIController.getCurrentClipIndex(), timeline);
                        }
                    }
                }
            }
            return;
        case 600:
            fromImportClip = data.getBooleanExtra("editor_is_from_import_clip", false);
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG",
                    "onActivityResult,REQUEST_CODE_EXTRACT_REPLACE ,picker list is empty");
                return;
            }
            fromExtractReplace = true;
            EditorBaseState currentState = editorControlView.getEditorStateManager().getTopState();
            // Only extract and montage states take a replace result. The crop region and aspect
            // ratio views are refreshed only in that case.
            if (currentState instanceof AiEditorExtractState || currentState instanceof EditorMontageState) {
                currentState.onPickerResult(requestCode, resultCode, data, PickerUtils.getPickedItems());
                // replace后，engine resolution size 需要refresh
                Size currentSize = computeExportSize(aspectRatio, 1080);
                if (currentSize != null) {
                    editorEngine.setCropRegion(currentSize.getWidth(), currentSize.getHeight());
                    previewView.changePreviewAspectRatio(aspectRatio, currentSize);
                    aspectRatioAdjustView.setCurrentAspectRatio(aspectRatio);
                    updateAspectRatioText(aspectRatio);
                } else {
                    Debugger.logError("EditorActivity_TAG", "getResolutionFromAspectRatio failed!");
                }
                editorEngine.setLooping(true);
            }

            // The success toast appears only while sticker editing and with the preview not
            // playing.
            if (isStickerEditing() && !isPreviewPlaying()) {
                String tips = getResources().getString(R.string.material_replace_success);
                ScreenUtils.showToast(this, tips);
            }

            if (nodeSeekBar != null) {
                isPipEditing = true;
                updateResolutionAsync(7);
            }

            break;
        case 500:
            onCompileResult(resultCode, data);
            break;
        case 700:    // fall through
        case 701:
            // Music picks are handled only when a music track state is on top. Otherwise the
            // result is ignored.
            EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
            if (topState instanceof EditorMusicTrackState) {
                topState.onPickerResult(requestCode, resultCode, data, PickerUtils.getPickedItems());
                return;
            }
            break;
        default:
            // Every other request code is passed to the current editor state, if there is one.
            currentState = getEditorState();
            if (currentState == null) {
                break;
            }
            currentState.onActivityResult(requestCode, resultCode, data);
        }
    }

	
	/**
	 * 导入实现
	 * @param timeline
	 * @param videoTrack
	 * @param pos
	 */
	protected void importPickedClips(ITimeline timeline, IVideoTrack videoTrack, long pos){
		Debugger.logDebug("EditorActivity_TAG", "timelineImportClip pos :" + pos);
		int templateId = timeline.getTemplateId();
		Template template = TemplateManager.getInstance().getTemplate(templateId);
		//获取在[pos]位置的片段
		IVideoClip currentVideoClip = videoTrack.getClipByTimelinePostion(pos);
		//获取片段的位置
		int insertClipIndex = videoTrack.getClipIndex(currentVideoClip) + 1;
		// The picked items are copied, so the loop works on a snapshot of the list.
		ArrayList<PickerUtils.PickerItemInfo> pickedItems = new ArrayList<PickerUtils.PickerItemInfo>(
				PickerUtils.getPickedItems());	
		int size = pickedItems.size();
		//转换成IVideoclip,并插入SDK中
		for (int i = 0 ; i < size ; i++ ){
			PickerUtils.PickerItemInfo pickItem = pickedItems.get(i);
			if (pickItem == null){
				Debugger.logError("EditorActivity_TAG", "picker info is null");
				continue;
			}
			IVideoClip newAddVideoClip;
			if (pickItem.mediaType == 0){
				
				newAddVideoClip= videoTrack.insertVideoClip(
						insertClipIndex, pickItem.path, pickItem.srcFilePath,
						pickItem.mediaType, pickItem.needConvert, 0,
						pickItem.duration, pickItem.width, pickItem.height, pickItem.fileSystemPath);
			}else{
				//添加图片视频,时长为3秒
				newAddVideoClip = videoTrack
						.insertVideoClip(insertClipIndex, pickItem.path, pickItem.srcFilePath, pickItem.mediaType,
								pickItem.needConvert, 0, 3*1000*1000,
								pickItem.width, pickItem.height, pickItem.fileSystemPath);
			}
			//不支持panscan
			if (newAddVideoClip != null){
				newAddVideoClip.setFullPicture(false);
				//类型为1的片段取消画面动效
				if (newAddVideoClip.getVideoType() == 1) {
					newAddVideoClip.setImageMotionAnimationEnabled(false);
				}
			}
			if (newAddVideoClip != null) {
				if (template == null) {
					newAddVideoClip.setDefaultSourceBackground();
				} else {
					template.applyBackgroundToClip(timeline.getWidth(), timeline.getHeight(), newAddVideoClip);
				}
			}
			//标题重新排版
			shiftCaptionsAfterInsert(timeline, currentVideoClip,
					newAddVideoClip, pickItem.mediaType);
			// The index advances only when an insert succeeds, so picked items keep their picker
			// order right after the clip at pos, and a failed item leaves no gap.
			insertClipIndex = newAddVideoClip == null ? insertClipIndex : insertClipIndex+1;
		}
		// This runs after all inserts, because every clip after the insert point has a new in
		// point and the effect times depend on it.
		updateEffectTimes(timeline);
	}

	/**
	 * 更新贴纸的时间信息
	 * @param timeline
	 */
	private void updateEffectTimes(ITimeline timeline){
		// Only track 0 is walked; effects on other tracks keep their times.
		IVideoTrack videoTrack = timeline.getVideoTrack(0);
		if(videoTrack == null){
			Debugger.logError("EditorActivity_TAG", "changeClipFaceSticker videoTrack == null");
			return;
		}
		List<IVideoClip> mClipList = videoTrack.getClipList();
		for(IVideoClip videoClip : mClipList){
			//获取生效在本clip的贴纸
			CustomClipEffect currentFaceStickerEffect =
					(CustomClipEffect) videoClip.getEffectByType(7);
			if (currentFaceStickerEffect != null) {
				// Face sticker effects are kept as fractions of their clip's duration. For
				// example, duration 4,000,000 with offset 0.25 and percentage 0.5 at in point
				// 10,000,000 gives in time 11,000,000 and out time 13,000,000. The casts truncate.
				long range = (long)(videoClip.getDuration() * currentFaceStickerEffect.getDurationPercentage());
				long x = (long)(videoClip.getDuration() * currentFaceStickerEffect.getClipOffset());
				currentFaceStickerEffect.setInTime(videoClip.getInPoint() + x);
				// The out time is built from the in time just set, so setInTime must come first.
				currentFaceStickerEffect.setOutTime(currentFaceStickerEffect.getInTime() + range);
			}
		}
	}
	/**
	 * 导入片段后，对标题时间进行重新排版
	 * @param timeline
	 * @param currentVideoClip
	 * @param newAddVideoClip
	 * @param mediaType
	 */
	private void shiftCaptionsAfterInsert(ITimeline timeline, IVideoClip currentVideoClip, IVideoClip newAddVideoClip, int mediaType) {
		if(timeline == null){
			Debugger.logError("EditorActivity_TAG", "timeline is null");
			return;
		}
		if(currentVideoClip == null){
			Debugger.logError("EditorActivity_TAG", "currentVideoClip is null");
			return;
		}
		if(newAddVideoClip == null){
			Debugger.logError("EditorActivity_TAG", "newAddVideoClip is null");
			return;
		}
		List<BaseCaption> captions = timeline.getCaptionList();
		if(captions == null){
			Debugger.logError("EditorActivity_TAG", "captions is null");
			return;
		}
		//对标题重新排版
		long currentOutPoint = currentVideoClip.getOutPoint();
		int index = -1;
		// This finds the first caption starting at or after the end of the clip the new one
		// follows. If no caption starts there, nothing is shifted.
		for(int i = 0 ; i< captions.size() ; i++){
			BaseCaption caption = captions.get(i);
			if(caption.getInTime() >= currentOutPoint){
				index = i;
				break;
			}
		}
		if (index != -1){
			if (mediaType == 0){
				// Videos shift by the duration the inserted clip reports, not by the picker's
				// duration.
				timeline.addCaptionInAndOutTime(index, newAddVideoClip.getDuration());
			}else{

				// Images must shift captions by the same fixed 3,000,000 used when inserting them,
				// or later captions drift off their clips.
				timeline.addCaptionInAndOutTime(index, 3*1000*1000);
			}
		}

	}

	// ITimelineChangedListener
	@Override
	public void onTimelineChanged(ITimeline timeline, boolean doUpdateTimeline) {
		Debugger.logDebug("EditorActivity_TAG", "onCurrentTimelineChanged,");
		if (timeline == null) {
			Debugger.logWarn("EditorActivity_TAG", "onCurrentTimelineChanged timeline is null, updateTimelineView = " + doUpdateTimeline);
			return;
		}
		// Duration is adjusted only while there are unsaved changes.
		if (isFromEditorSdk && converter != null) {
			Debugger.logDebug("EditorActivity_TAG", "onCurrentTimelineChanged to doTimelineDurationAdjust");
			converter.doTimelineDurationAdjust(timeline);
		}
		AspectRatio aspectRatio = null;
		Object videoAspectRatio = StatisticDataHelper.getInstance().get("key_aspect_ratio");
		if (videoAspectRatio instanceof AspectRatio) {
			aspectRatio = (AspectRatio) videoAspectRatio;
			// Movie templates keep their own video size, even when an aspect ratio is stored.
			if (!isMovieTemplate()) {
				Size size = aspectRatio.getVideoAspectRatioSize();
				timeline.setVideoSize(size.getWidth(), size.getHeight());
			}
		}
		autoPlay2 = true;
		restoreAiCache(timeline.getAiCacheStackId());
		timeline.syncAudioToVideo();
		if (editorControlView != null) {
			if (doUpdateTimeline) {
				editorControlView.detachTimeline(timeline);
			} else {
				editorControlView.setTimeline(timeline);
			}
		}
		// The position is read before updateDuration so the seek restores where playback was
		// before the change.
		long currentPos = editorEngine.getCurrentPosition();
		updateDuration(timeline);
		updateSeekProgress(currentPos);

		previewView.applyTimelineRatio(timeline, false ,isAiEditor);
		EditorBaseState topState = editorControlView != null ?
                editorControlView.getEditorStateManager().getTopState() : null;
		int index;
		if (topState instanceof AiEditorExtractState) {
			ITimeline engineTimeline = editorEngine.getTimeline();
			Size imageSize = new Size(engineTimeline.getWidth(), engineTimeline.getHeight());
			if (aspectRatio != null) {
				imageSize = aspectRatio.getVideoAspectRatioSize();
			}
			index = VideoUtils.getRatioIndex(imageSize.getWidth(), imageSize.getHeight(), true);
		} else if (isMovieTemplate()) {
			index = 5;
			// The skip flag covers exactly one callback and is reset when used.
			if (skipEngineReadyOnce) {
				skipEngineReadyOnce = false;
			} else {
				editorEngine.setReady(true);
			}
		} else if (isAiEditor) {
			if (skipEngineReadyOnce) {
				skipEngineReadyOnce = false;
			} else {
				editorEngine.setReady(true);
			}
			boolean isTemplateMovieChanged = false;
			if (topState instanceof EditorTemplateState) {
				EditorTemplateState templateState = (EditorTemplateState) topState;
				isTemplateMovieChanged = templateState.isMovieChanged();
				// The movie-changed flag is cleared once read, so only this callback takes the
				// engine's video size.
				templateState.setMovieStateChanged(false);
			}
			Size imageSize = new Size(timeline.getWidth(), timeline.getHeight());
			if (isTemplateMovieChanged) {
				imageSize = editorEngine.getVideoSize();
			}
			// A stored aspect ratio overrides both the timeline size and the engine size.
			if (aspectRatio != null) {
				imageSize = aspectRatio.getVideoAspectRatioSize();
			}
			index = VideoUtils.getRatioIndexBasic(imageSize.getWidth(), imageSize.getHeight());
		} else {
			index = VideoUtils.getExactRatioIndex(timeline.getWidth(), timeline.getHeight());
		}
		updateAspectRatioText(index);
		EditorBaseState state = editorControlView != null ?
				editorControlView.getEditorStateManager().getTopState() : null;
		if (state instanceof EditorStickerState) {
			((EditorStickerState) state).refreshTimeline(timeline);
		} else if (state instanceof EditorTemplateState) {
			((EditorTemplateState) state).onCurrentTimelineChanged(timeline, false);
		} else if (state instanceof EditorMusicTrackState) {
            ((EditorMusicTrackState) state).onRelease();
        }
		if (mCurCaption != null) {
			updateCaptionDrawRect(mCurCaption);
		}
		if (previewView.getCurrSticker() != null ) {
			previewView.showStickerRect(previewView.getCurrSticker());
		}

	}

	// IStreamingEngineListener
	@Override
	public void onStateChanged(int newState) {
		switch (newState) {
			case 0:
				if (isBackToCompile) {
					// Navigation is posted to the UI thread. The flag is cleared straight away, so
					// one request gives one navigation.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gotoCompileActivity();
						}
					});
					isBackToCompile = false;
				}
				break;
			// Engine state 3 maps to play state 2: the pause button shows and the pip rect is
			// locked.
			case 3:
				updatePlayState(2);
				break;
			default:
				break;
		}
		long currentPos = editorEngine.getCurrentPosition();
		updateDrawFlags(currentPos);
		// 刷新动画矩形边框
		if (null != mCaptionTemplateRectListener) {
			mCaptionTemplateRectListener.updateRectVisibility(currentPos);
		}
		previewView.updateStickerRectVisibility(currentPos);
		scheduleHandlerUpdate();
	}

	@Override
	public void onPlayProgress(long position) {
		updateSeekProgress(position);
		if (isAiEditor) {
			EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
			boolean isTemplateState = state instanceof EditorTemplateState;
			if (isTemplateState) {
				((EditorTemplateState) state).updateExtractButton(position);
			}
			// In the AI editor, when the A/B flag is off, playback loops to 0 once it is within
			// 40,000 of the end. With a duration under 40,000, every progress callback seeks to 0.
			if (editorEngine != null && !abTestResult && position >= editorEngine.getDuration() - 40000L) {
				Debugger.logDebug("EditorActivity_TAG", "onPositionChange play to end " + ", state:" + state.getClass().getSimpleName());
				editorEngine.seekTo(0, 0);
				updateTimeCodeText(0, lastPlaybackPosition);
				if (isTemplateState) {
					EditorTemplateUIController uiController = (EditorTemplateUIController) state.getUiController();
					uiController.onPlayProgress(0);
				}
			}
		}
		previewView.updateStickerRectVisibility(position);
	}
	
	private void updatePlayState(int playState) {
		EditorBaseState state = getEditorState();
		if (state instanceof EditorStickerState) {
			((EditorStickerState) state).onPlayStateChanged(playState == 2);
		} else if (state instanceof EditorMusicTrackState) {
            ((EditorMusicTrackState) state).reportMusicDuration(playState);
        } else if (state instanceof EditorPipState) {
            ((EditorPipState) state).setPipState(playState);
        }
		// Play state 1 shows the play button and unlocks the pip rect. State 2 shows the pause
		// button and locks it. Other values only reach the state handlers above.
		if (playState == 1) {
			playAndPauseButton.showPlayState();
			if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
				musicRecommendTipView.setPlaying(false);
			}
			if (previewView != null) {
				previewView.updatePipRectLock(false);
			}
		} else if (playState == 2) {
			playAndPauseButton.showPauseState();
			if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
				musicRecommendTipView.setPlaying(true);
			}
			if (previewView != null) {
				previewView.updatePipRectLock(true);
			}
		}
	}

	// IVideoPlayerListener
	@Override
	public void onPlayPause() {
		editorControlView.refreshActiveState();
		long currentPos = editorEngine.getCurrentPosition();
		updateDrawFlags(currentPos);
		previewView.updateStickerRectVisibility(currentPos);
		// 刷新动画矩形边框
		if (null != mCaptionTemplateRectListener) {
			mCaptionTemplateRectListener.updateRectVisibility(currentPos);
		}
		updatePlayState(1);
		// The start time is reset to -1 after reporting, so each play session is reported once and
		// a pause without a recorded start reports nothing.
		if(lastPlayTime > 0) {
			//报播放时长数据
			reportVideoStatistics("play", System.currentTimeMillis() - lastPlayTime);
			reportAiPlayStatistics(System.currentTimeMillis() - lastPlayTime);
			lastPlayTime = -1;
		}

		// 预览贴纸返回时，重新定位时间轴
		EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
		if ((topState instanceof EditorStickerLibraryState || (topState instanceof EditorStickerState && isAiEditor))
				&& previewView.isStickerPreviewBackSeek()) {
			// The seek is posted so it runs after the current pause handling has finished.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The preview sticker is checked again when the posted task runs, since it may
					// have been cleared in between.
					if (previewView.getPreviewLongTimeSticker() != null) {
						if (isAiEditor) {
							// The AI editor keeps the current position; otherwise the timeline
							// jumps back to the sticker's in time.
							editorControlView.seekTo(editorEngine.getCurrentPosition(),
									4,
									true);
						} else {
							editorControlView.seekTo(previewView.getPreviewLongTimeSticker().getInTime(),
									4,
									true);
						}
						previewView.setIsStickerPreviewBackSeek(false);
					}
				}
			});
		}

		if (panelWrapper != null) {
			panelWrapper.showMaskFrame();
		}

		if (!isStickerEditing() || isPreviewPlaying()) {
			previewView.checkFaceStickerTipAt(editorEngine.getCurrentPosition());
		}
	}

	@Override
	public void onPlayStateChanged(boolean isPlay) {
		if (panelWrapper != null) {
			panelWrapper.setMaskFrameVisible(isPlay);
		}
	}
	
	@Override
	public void initStatistics() {
		updatePlayState(1);
	}

	@Override
	public void onSeekProgress(long position) {
		updateTimeCodeText(position, lastPlaybackPosition);
		EditorBaseState state = getEditorState();
		if (state instanceof ICaptionStickerEditor) {
			((ICaptionStickerEditor) state).setCaptionTimeRange(position, lastPlaybackPosition);
		}
	}
	
	@Override
	public void onSeeking(long position) {
		EditorBaseState topStateCopy = editorControlView.getEditorStateManager().getTopState();
        // In the pip state seeking skips every update below, including the play state.
        if (topStateCopy instanceof EditorPipState) {
            return;
        }

		updateDrawFlags(position);
		Debugger.logDebug("EditorActivity_TAG", "onSeekingTimelinePosition,mCurCaption:" + (mCurCaption == null ));
		updateCaptionDrawRect(mCurCaption);

		if (null != mCaptionTemplateRectListener) {
			// 更新动画矩形边框的可见性
			mCaptionTemplateRectListener.updateRectVisibility(position);
			// 刷新动画矩形边框的顶点
			mCaptionTemplateRectListener.refreshRectVertices();
		}

		previewView.updateStickerRectVisibility(position);
		//防止贴纸size按钮消失
		previewView.showStickerRect(previewView.getCurrSticker());

		//更新播放状态，需要在刷新滤镜等之前
		updatePlayState(1);
		// 更新跟video相关的效果
		if (!(topStateCopy instanceof EditorFaceStickerState)) {
			if (topStateCopy instanceof ICaptionStickerEditor) {
				if (!isStickerEditing() || isPreviewPlaying()) {
					previewView.checkFaceStickerTipAt(editorEngine.getCurrentPosition());
				}
			} else {
				previewView.setCurrFaceSticker(null);
				previewView.setFaceStickerTipVisible(false);
			}
		}
		if (topStateCopy != null) {
			topStateCopy.onRangeChanged(position, lastPlaybackPosition);
		}
		previewView.setOnPauseImage(null);
	}

	protected void initTimeline() {
		if (editorEngine == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for mEditorEngine is null");
			return;
		}
		// With no picker list, or an empty one, the timeline is left without a track.
		if (userSegmentSelector.getPickerItemList() == null) {
			return;
		}
		List<PickerUtils.PickerItemInfo> pickerList =  userSegmentSelector.getPickerItemList();
		if (pickerList.isEmpty()) {
			Debugger.logDebug("EditorActivity_TAG", "file list is empty");
			return;
		}
		Size fileSize = getVideoResolution(pickerList.get(0));
		if (fileSize == null) {
			return;
		}
		// The format uses a fixed 30 fps and the size of the first picked item only.
		int frameRate = 30;
		int videoWidth = fileSize.getWidth();
		int videoHeight = fileSize.getHeight();
		editorEngine.setVideoFormat(frameRate, videoWidth, videoHeight);
		ITimeline timeline = editorEngine.getTimeline();
		if (timeline == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for timeline is null");
			return;
		}
		timeline.setVideoSize(videoWidth, videoHeight);
		// 添加视频轨道
		IVideoTrack videoTrack = timeline.appendVideoTrack();
		if (videoTrack == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for videoTrack is null");
			return;
		}
		// 添加视频片段
		for (PickerUtils.PickerItemInfo tempInfo : pickerList) {
			if (tempInfo.mediaType == 0) {
				IVideoClip clip = videoTrack.appendVideoClip(tempInfo.path, tempInfo.srcFilePath, tempInfo.mediaType,
						tempInfo.needConvert, 0,
						tempInfo.duration, tempInfo.width, tempInfo.height, tempInfo.fileSystemPath);
				if (clip != null) {
					// Pan and scan is set only on video clips; images are appended as 3,000,000
					// clips without it.
					clip.setPanAndScan(0.0f, 0.0f, timeline.isMainTrack(videoTrack));
				}
			} else {
				videoTrack.appendVideoClip(tempInfo.path, tempInfo.srcFilePath, tempInfo.mediaType,
						tempInfo.needConvert, 0,
						3 * 1000 * 1000, tempInfo.width, tempInfo.height, tempInfo.fileSystemPath);// 添加图片视频,时长为3秒
			}
		}

	}

	public void refreshEditor() {
		isAspectChanging = false;
		previewView.setupEngine(editorEngine, isAiEditor);
		// The ratio index depends on the engine size and on whether the AI editor is active.
		int currentRatioIndex = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), isAiEditor);
		aspectRatioAdjustView.setCurrentAspectRatio(currentRatioIndex);
		updateAspectRatioText(currentRatioIndex);
		editorControlView.seekTo(0, 0, true);
		// The basic timeline is saved after seeking to 0, so it captures the refreshed state.
		operationSaveHelper.saveBasicTimeline();

		if (nodeSeekBar != null) {
			isPipEditing = true;
			updateResolutionAsync(8);
		}
	}

	private void restoreEditorState() {
		setPlaybackControlsVisible(true);
		setPreviewLocked(false);
		// The flag is read fresh here instead of using the cached value.
		if (CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result")) {
			EditorStateManager manager = editorControlView.getEditorStateManager();
			EditorBaseState previewState = manager.getPreviewState();
			if (previewState instanceof EditorTemplateState) {
				EditorTemplateState templateState = (EditorTemplateState) previewState;
				templateState.startAiExtract();
				updateTemplateButtonVisibility(false);
			}
		} else {
			updateTemplateButtonVisibility(true);
		}
	}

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
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing while a sticker is being edited.
                if (isStickerEditing()) {
                    return;
                }
                if (panelWrapper != null) {
                    panelWrapper.dismissPanel(true);
                }
                // Pending operations are dropped and the modified flag is cleared, so the
                // confirmed result counts as the new baseline. Music cycling is re-enabled, and a
                // forced seek to the current position redraws the frame before the previous editor
                // state comes back.
                onManualEditClick();
                operationSaveHelper.reset();
                operationSaveHelper.setModified(false);
                if (editorEngine.getTimeline() != null) {
                    editorEngine.getTimeline().setNeedCycleMusic(true);
                }
                editorEngine.setPreviewRefresh(true);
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
                    if (editor.isCaptionEditing()) {
                        editor.commitCaptionEdit();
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
        backAdvanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does nothing while a sticker is being edited. Unlike confirm, it keeps
                // the modified flag and does not force a refresh.
                if (isStickerEditing()) {
                    return;
                }
                if (panelWrapper != null) {
                    panelWrapper.cancelPanel(true);
                }
                onManualEditClick();
                operationSaveHelper.reset();
                restoreEditorState();
            }
        });
        backTextView.setOnClickListener(new View.OnClickListener() {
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

        previewView.setEditRectViewClickListener(new EditRectListener(this, this) {
            @Override
            public void onCaptionClick(BaseCaption caption) {
                if (!isStateLocked()) {
                    selectedCaption = caption;
                    updateCaptionDrawRect(caption);
                    refreshPlayPauseState(true);
                }
            }
        });
        previewView.setEditStickerRectViewClickListener(new StickerRectListener(this) {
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
                        BaseVideoClipEffect lastEffect = clip.getEffectList().get(clip.getEffectList().size() - 1);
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
                if (ClickUtil.isFastClick("LlActBarBtn")) {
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
                            .putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));

                    editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
        aspectRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                animateLayoutVisibility(aspectRatioLayout, false);
                // Both resolution preferences default to "1080P" when unset.
                String resolution_ratio = VideoUtils.getString(EditorActivity.this, "pref_choose_resolution_ratio", "1080P");
                String resolution_ratio_auto = VideoUtils.getString(EditorActivity.this, "pref_auto_resolution_ratio", "1080P");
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
                applyAspectRatio(object);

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
        if (tipView != null && tipView.isShowing() && musicRecommendTipView.isPreviewed()) {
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


    /**
     * Call this only after editorEngine, operationSaveHelper, previewView and editorControlView
     * are assigned, because the listener takes all of them and previewView is dereferenced here.
     */
    private void initCaptionTemplateListener() {
        captionTemplateRectListener=new CaptionTemplateRectListener(this,editorEngine,operationSaveHelper,previewView,editorControlView);
    previewView.setCaptionTemplateListener(captionTemplateRectListener);
    }

    /**
     * Clears the abnormal-exit flag and persists it first, so every exit path below counts as a
     * normal leave.
     */
    private void handleExit() {
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        // A non-AI editor with nothing to undo has no edits to lose, so it finishes without
        // asking.
        if (!isAiEditor && !operationSaveHelper.canUndo()) {
            finish();
            updateTimelineState(false,false);
            reportTotalDuration("exit");
        } else if (isAiEditor && !isFromEditorSdk) {
            if (editorEngine.getReady()) {
                if (aiModeEnabled) {
                    setResult(102);
                } else {
                    setResult(103);
                }
                showExitConfirmDialog();
            } else {
                updateTimelineState(false,false);
                saveConvertCache(false);
                finish();
            }
            reportTotalDuration("exit");
        } else {
            // All other cases land here, including an AI editor with unsaved changes.
            // isFromEditorSdk is read only after prepareCurrentState has run.
            prepareCurrentState();
            if (isFromEditorSdk) {
                showExitConfirmDialog();
            } else {
                finishExit();
            }
        }
    }

    /**
     * Saves a draft, snapshots the timeline and starts CompileActivity with request code 500. It
     * returns early, without launching, when the top state disallows action 4, when the timeline
     * is null, or on the guest-package paths below.
     */
    private void gotoCompileActivity() {
        finishCaptionEditing();
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        EditorBaseState topState = editorStateManager.getTopState();
        if(topState!=null && !topState.isActionAllowed(4)){
            return;
        }
        // If message 4 is still pending, the music tip only dismisses. Otherwise the tip's music
        // track is cleared.
        if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
            if (messageHandler.hasMessages(4)) {
                musicRecommendTipView.dismissTip(true);
            } else {
                musicRecommendTipView.clearMusicTrack();
            }
        }
        messageHandler.removeMessages(2);
        if (captionTipView != null) {
            captionTipView.dismissAndRelease();
            if(progressCircle.getVisibility()!= View.GONE){
                progressCircle.setVisibility(View.GONE);
            }
            captionTipView = null;
        }
        crashAbnormal = false;
        hasShownGuide = true;
        dispatchSaveStateChange(false);
        // The draft is saved before any export settings change the live timeline.
        saveDraft(true, false);

        String resolution = VideoUtils.getString(EditorActivity.this,
                "pref_choose_resolution_ratio", "1080P");
        // Short edge of the exported video for the chosen resolution
        int videoMaxSize;
        switch (resolution) {
            case "2K/4K":
                videoMaxSize = 1440;
                break;
            case "1080P":
                videoMaxSize = 1080;
                break;
            case "720P":
                videoMaxSize = 720;
                break;
            case "480P":
                videoMaxSize = 480;
                break;
            // Any unrecognised preference value exports with a 1080 short edge.
            default:
                videoMaxSize = 1080;
        }
        editorControlView.refreshStates();

        boolean isChangeHierarchy = false;
        if(topState instanceof EditorPipState){
            EditorPipState editorPipState = (EditorPipState)topState;
            isChangeHierarchy = editorPipState.isSelectionEnabled();
        }
        Size size = computeExportSize(this.aspectRatio, videoMaxSize);
        // This copy goes into the holder before the crop region, aspect ratio and resolution are
        // applied, so it holds the timeline as edited. The draft below uses a second clone taken
        // after those settings.
        ITimeline cloneTra = editorEngine.getTimeline().clone();
        IntentDataHolder.getInstance().putExtra("template_release_timeline", cloneTra);
        if (!isMovieTemplate()) {
            editorEngine.setCropRegion(size.getWidth(), size.getHeight());
        }
        editorEngine.getTimeline().setCurrentAspectRatio(this.aspectRatio);
        editorEngine.getTimeline().setNodeResolution(
                VideoUtils.getString(this, "pref_choose_resolution_ratio", "1080P"));
        ITimeline node = editorEngine.getTimeline();
        if (node == null) {
            Debugger.logError("EditorActivity_TAG", "currentTimeline is null");
            return;
        }
        // A failed clone launches nothing and only logs.
        ITimeline clone = node.clone();
        if (clone == null) {
            Debugger.logError("EditorActivity_TAG", "Failed to clone timeline");
        } else {
            boolean compileFailed = false;
            // With a guest package set, the original size is reset to 0x0 and editMode is left
            // unchanged. The video size becomes the source size that findResultIndex checks.
            if (!TextUtil.isEmpty(guestPackageName)) {
                Size zeroSize = new Size(0, 0);
                editorEngine.getTimeline().setOriginalSize(zeroSize);
                Size originalSize = editorEngine.getVideoSize();
                int height = originalSize.getHeight();
                int width = originalSize.getWidth();
                sourceHeight =height;
                sourceWidth =width;
                // For an overseas user and either of the two listed package ids, an empty
                // selectedPaths returns without reporting. A result index other than -1 sets compileFailed,
                // which records the compile as failed and skips the launch.
                if (SystemUtils.isOverseaUser() && "com.heytap.pictorial".equals(guestPackageName)
                        || SystemUtils.isOverseaUser() && "com.coloros.pictorial".equals(guestPackageName)) {
                    if (selectedPaths.isEmpty()) {
                        return;
                    } else {
                        int resultIndex = findResultIndex();
                        compileFailed = resultIndex != -1;
                    }
                }
            } else if (isAiEditor) {
                editMode = "ai_edit";
            } else {
                editMode = "manual_edit";
            }
            if(compileFailed){
                compileStatus = "fail";
                initCompileStatistics();
            }else{
                compileStatus = "sucess";
                initCompileStatistics();
                WorksEntity mWorks = new WorksEntity();
                mWorks.setAiTemplateEnterType(displayMode);
                DraftInfo draftInfo = new DraftInfo(mWorks);
                draftInfo.timeline = clone;
                draftInfo.aiCaptionsCache = getCache();
                draftInfo.pickList = userSegmentSelector.getPickerItemList();
                IntentDataHolder.getInstance().putExtra("data_extra_draft_info", draftInfo);

                Intent intentToCompile = new Intent(EditorActivity.this, CompileActivity.class);
                intentToCompile.putExtra("editor_video_height", size.getHeight());
                intentToCompile.putExtra("extra_info", extraInfo);
                intentToCompile.putExtra("editor_video_width", size.getWidth());
                intentToCompile.putExtra("editor_video_resolution", resolution);
                intentToCompile.putExtra("editor_from_draft", isFromDraft(getIntent()));
                intentToCompile.putExtra("editor_video_id", aiRequestId);
                intentToCompile.putExtra("editor_need_save_draft", hasPendingSave());
                intentToCompile.putExtra("editor_has_go_to_reselect", aiModeEnabled);
                intentToCompile.putExtra("editor_is_from_import_clip", fromImportClip);
                intentToCompile.putExtra("guest_package_name", guestPackageName);
                intentToCompile.putExtra("editor_is_auto_music", isTemplateApplied());
                intentToCompile.putExtra("re_modified_type", getIntent().getStringExtra("re_modified_type"));
                if (isAiEditor) {
                    intentToCompile.putExtra("expId", TemplateManager.getInstance().getExperienceId(this));
                }else{
                    intentToCompile.putExtra("expId", expId);
                }
                intentToCompile.putExtra("expParam", expParam);
                // The AI editor reports its own extract-replace flag. The manual editor asks
                // operationSaveHelper instead.
                boolean usedReplace = isAiEditor ? fromExtractReplace : operationSaveHelper.isUsedReplace(getApplicationContext());
                intentToCompile.putExtra("editor_is_used_replace", usedReplace);
                intentToCompile.putExtra("key_clip_lable", clipLabels);
                intentToCompile.putExtra("key_lable_detail", aiMediaDetail);
                intentToCompile.putExtra("is_order", faceStickerTipShown);
                intentToCompile.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", getIntent().getBooleanExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false));
                intentToCompile.putExtra("from_ai_editor", isAiEditor);
                int requestCode;
                // The request code is 5 while seeking and 1 otherwise. It can be overwritten with
                // 4 further down.
                if(isSeeking){
                    requestCode=5;
                }else{
                    requestCode=1;
                }
                Debugger.logDebug("EditorActivity_TAG", "onClick,source, " + requestCode);
                intentToCompile.putExtra("compile_source", requestCode);
                intentToCompile.putExtra("is_recommend", isCaptionEditing);
                intentToCompile.putExtra("is_change_hierarchy", isChangeHierarchy);
                intentToCompile.putExtra("topic_label", getIntent().getStringExtra("topic_label"));
                intentToCompile.putExtra("word_info", getIntent().getStringExtra("word_info"));
                EditorStateManager oldStateManager = editorControlView.getEditorStateManager();
                if (oldStateManager != null) {
                    EditorBaseState baseState = oldStateManager.getPreviewState();
                    if(baseState instanceof EditorTemplateState){
                        EditorTemplateState templateState = (EditorTemplateState) baseState;
                        EditorTemplateUIController uiobj =
                                (EditorTemplateUIController) templateState.getUiController();
                        if (uiobj != null) {
                            String selectedId = uiobj.getSelectedTabId();
                            if (!TextUtils.isEmpty(selectedId)) {
                                intentToCompile.putExtra("template_category", selectedId);
                            }
                            intentToCompile.putExtra("ai_position", String.valueOf(uiobj.getSelectedIndex()));
                            intentToCompile.putExtra("ai_position_category", String.valueOf(uiobj.getIndexInTab()));
                            // The template count is sent once and then reset, so the next export
                            // counts from zero.
                            intentToCompile.putExtra("template_cnt", String.valueOf(revision));
                            revision = 0;
                        }
                    }
                }
                if (!TextUtils.isEmpty(oapsUrl)) {
                    intentToCompile.putExtra("oaps_url", oapsUrl);
                }
                intentToCompile.putExtra("is_from_editor_sdk", isFromEditorSdk);
                intentToCompile.putExtra("editor_sdk_out_put_path", cachedPath);
                Long lastModifiedTime = cachedLastModifiedTime;
                intentToCompile.putExtra("last_modified_time_in_millis",
                        lastModifiedTime != null ? lastModifiedTime.longValue() : -1L);
                // This is a one-shot flag. It is cleared after being sent, so a later export from
                // the same screen does not repeat it.
                if (isAlbumShareClick) {
                    intentToCompile.putExtra("editor_album_share_click", isAlbumShareClick);
                    isAlbumShareClick = false;
                }
                intentToCompile.putExtra("add_output_time_in_output_file_name", addOutputTimeInFileName);
                String sourcePage = getIntent().getStringExtra("source_page");
                String sourceFunction = getIntent().getStringExtra("source_function");
                String sourceFunctionCategory = getIntent().getStringExtra("source_function_category");
                String sourceFunctionId = getIntent().getStringExtra("source_function_id");
                String sourceFunctionCategoryPosition = getIntent().getStringExtra("source_function_category_position");
                String sourceFunctionPosition = getIntent().getStringExtra("source_function_position");
                intentToCompile.putExtra("source_page", sourcePage);
                intentToCompile.putExtra("source_function", sourceFunction);
                intentToCompile.putExtra("source_function_category", sourceFunctionCategory);
                intentToCompile.putExtra("source_function_id", sourceFunctionId);
                intentToCompile.putExtra("source_function_category_position", sourceFunctionCategoryPosition);
                intentToCompile.putExtra("source_function_position", sourceFunctionPosition);
                // key_from is forwarded only for these two values. Any other origin is dropped.
                if ("unlock_material".equals(keyFrom) || "ugc_template".equals(keyFrom)) {
                    intentToCompile.putExtra("key_from", keyFrom);
                }
                intentToCompile.putExtra("unlock_material_id", unlockMaterialId);
                intentToCompile.putExtra("limitTaskId", limitTaskInfo);
                intentToCompile.putExtra("sample_id", getIntent().getStringExtra("sample_id"));
                intentToCompile.putExtra("third_call_package_name", guestPackageName);
                if (this instanceof MyMomentUndertakeActivity) {
                    MyMomentUndertakeActivity activity = (MyMomentUndertakeActivity) EditorActivity.this;
                    if (!activity.moreEditShown) {
                        intentToCompile.putExtra("from_my_moment", true);
                        Debugger.logDebug("EditorActivity_TAG", "[gotoCompileActivity] CompileActivity.KEY_FROM_MY_MOMENT = true");
                    }
                }
                String mutiTemplateId = getMutiTemplateId();
                if (!TextUtils.isEmpty(mutiTemplateId)) {
                    intentToCompile.putExtra("muti_template_id", mutiTemplateId);
                }
                // Putting the same key again replaces the earlier compile_source, so source type 1
                // always exports as 4.
                if (compileSourceType == 1) {
                    intentToCompile.putExtra("compile_source", 4);
                }
                // Sent once, then cleared.
                if (aiClipDetail != null) {
                    intentToCompile.putExtra("ai_clip_detail", aiClipDetail);
                    aiClipDetail = null;
                }
                startActivityForResult(intentToCompile, 500);
                reportTotalDuration("generate");
                hasCaptionEdits = true;
                VideoUtils.saveBoolean(this, "has_go_to_compile_activity", true);
            }
        }
    }

    /**
     * Adds a keyframe to a main-track clip at the playhead, using the clip's type-1 transform
     * effect. A clip without that effect is left untouched.
     */
    private void updateClipKeyFrame(IVideoClip videoClip) {
        TimelineViewModel viewModel;
        BaseVideoClipEffect matrixEffect = videoClip.getEffectByType(1);
        if (matrixEffect == null)
            return;
        long trimIn = videoClip.getTrimIn();
        // Image clips (video type 1) are measured from the image trim-in instead of the video
        // trim-in.
        if (videoClip.getVideoType() == 1) {
            trimIn = videoClip.getImageTrimIn();
        }
        BaseKeyFrameInfo frameInfo = new BaseKeyFrameInfo();
        // The keyframe time is in source time, computed as playhead minus clip in-point plus
        // trim-in. Example: playhead 5,000,000, in-point 3,000,000 and trim-in 1,000,000 give
        // 3,000,000.
        frameInfo.setTime(editorEngine.getCurrentPosition() - videoClip.getInPoint() + trimIn);
        // With existing keyframes, the values are sampled from the interpolated curve at the time
        // inside the clip, which excludes trim-in. Without keyframes, the static values are taken.
        if (matrixEffect.hasKeyframe()) {
            long timeInClip = editorEngine.getCurrentPosition() - videoClip.getInPoint();
            frameInfo.setX(matrixEffect.getFloatValAtTime("Trans X", timeInClip));
            frameInfo.setY(matrixEffect.getFloatValAtTime("Trans Y", timeInClip));
            frameInfo.setScaleX(matrixEffect.getFloatValAtTime("Scale X", timeInClip));
            frameInfo.setScaleY(matrixEffect.getFloatValAtTime("Scale Y", timeInClip));
            frameInfo.setRotation(matrixEffect.getFloatValAtTime("Rotation", timeInClip));
        } else {
            frameInfo.setX(matrixEffect.getLocalFloatValue("Trans X"));
            frameInfo.setY(matrixEffect.getLocalFloatValue("Trans Y"));
            frameInfo.setScaleX(matrixEffect.getLocalFloatValue("Scale X"));
            frameInfo.setScaleY(matrixEffect.getLocalFloatValue("Scale Y"));
            frameInfo.setRotation(matrixEffect.getLocalFloatValue("Rotation"));
        }
        videoClip.addKeyFrame(frameInfo);
        EditorPreviewState previewState = getPreviewState();
        if (previewState != null) {
            viewModel = ((EditorPreviewUIController) previewState.getUiController()).getTimelineViewModelRef().get();
            if (viewModel != null) {
                // Selects the new keyframe at the same source time so the timeline highlights it,
                // then redraws the selected clip.
                viewModel.setSelectedKeyFrameTime(editorEngine.getCurrentPosition() - videoClip.getInPoint() + trimIn);
                ClipViewWrapper wrapper = viewModel.getSelectedWrapper();
                if (wrapper != null) {
                    wrapper.invalidateClip();
                }
            }
        }
        EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
        if (topState != null) {
            topState.getUiController().updateClip(videoClip, true, false, null, false);
        }
        changeKeyFrameIconStatus(true, false, false, "main", true);
    }

    /**
     * Writes a clip's keyframe list back into its transform effect. A null clip, or a null or
     * empty list, does nothing.
     */
    private void saveClipKeyFrames(IVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        List<BaseKeyFrameInfo> keyframes = videoClip.getKeyFrameList();
        if (keyframes == null || keyframes.isEmpty()) {
            return;
        }
        // In keyframe mode, only the keyframe whose time equals the timeline's selected time takes
        // the effect's current values. That time stays -1 when no view model is available.
        if (isKeyFrameModeEnabled) {
            long trimIn = videoClip.getTrimIn();
            long focusedKeyFrameTime = -1;
            EditorPreviewState previewState = getPreviewState();
            if (previewState != null) {
                TimelineViewModel viewModel = ((EditorPreviewUIController) previewState.getUiController()).getTimelineViewModelRef().get();
                if (viewModel != null) {
                    focusedKeyFrameTime = viewModel.getSelectedKeyFrameTime();
                }
            }
            BaseVideoClipEffect matrixEffect;
            // Main-track clips use the type-1 effect with local values. Other clips use "Transform
            // 2D" with plain values. Either branch returns if its effect is missing.
            if (videoClip.isInMainTrack()) {
                long rectify = videoClip.getVideoType() == 1 ? videoClip.getImageTrimIn() : trimIn;
                matrixEffect = videoClip.getEffectByType(1);
                if (matrixEffect == null) {
                    return;
                }
                for (BaseKeyFrameInfo info : keyframes) {
                    if (info.getTime() == focusedKeyFrameTime) {
                        info.setX(matrixEffect.getLocalFloatValue("Trans X"));
                        info.setY(matrixEffect.getLocalFloatValue("Trans Y"));
                        info.setScaleX(matrixEffect.getLocalFloatValue("Scale X"));
                        info.setScaleY(matrixEffect.getLocalFloatValue("Scale Y"));
                        info.setRotation(matrixEffect.getLocalFloatValue("Rotation"));
                        break;
                    }
                }
                // The keyframe effect is re-added on the main track only when more than one
                // keyframe exists.
                if (keyframes.size() > 1) {
                    videoClip.addKeyframeEffect(matrixEffect, editorEngine.getWidth(), editorEngine.getHeight());
                }
                // For main-track image clips, trim-in is replaced by the image trim-in only now,
                // after the focused match. The write loop below then uses it, while other clips
                // keep the video trim-in.
                trimIn = rectify;
            } else {
                matrixEffect = videoClip.getEffect("Transform 2D");
                if (matrixEffect == null) {
                    return;
                }
                for (BaseKeyFrameInfo info : keyframes) {
                    if (info.getTime() == focusedKeyFrameTime) {
                        info.setX(matrixEffect.getFloatValue("Trans X"));
                        info.setY(matrixEffect.getFloatValue("Trans Y"));
                        info.setScaleX(matrixEffect.getFloatValue("Scale X"));
                        info.setScaleY(matrixEffect.getFloatValue("Scale Y"));
                        info.setRotation(matrixEffect.getFloatValue("Rotation"));
                        break;
                    }
                }
            }
            // Converts each source-time keyframe to effect time by subtracting trim-in. Example:
            // keyframe time 3,000,000 with trim-in 1,000,000 is written at 2,000,000.
            for (BaseKeyFrameInfo info : keyframes) {
                matrixEffect.setFloatValAtTime("Trans X", info.getX(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Trans Y", info.getY(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Scale X", info.getScaleX(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Scale Y", info.getScaleY(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Rotation", info.getRotation(), info.getTime() - trimIn);
            }
        } else {
            // Outside keyframe mode, a non-main clip only notifies the top state. A main-track
            // clip gains a new keyframe at the playhead.
            if (!videoClip.isInMainTrack()) {
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (topState != null) {
                    topState.onTrackStateChanged(false,false);
                }
            } else {
                updateClipKeyFrame(videoClip);
            }
        }
    }

    /**
     * Shows each reference line when the center lies within 0.1 of zero on that axis. The vertical
     * line follows x and the horizontal line follows y, so x = 0.05 shows the vertical line and x
     * = -0.2 hides it. A null point leaves both lines as they were.
     */
    void refreshReferenceLineVisibility(PointF centerPoint) {
        Debugger.logDebug("EditorActivity_TAG","refreshReferenceLineVisibility,centerPoint："+centerPoint);
        if(centerPoint == null)return;
        if (Math.abs(centerPoint.x) < 0.1f) {
            setVerticalReferenceLineVisible(true);
        } else {
            setVerticalReferenceLineVisible(false);
        }

        if (Math.abs(centerPoint.y) < 0.1f) {
            setHorizontalReferenceLineVisible(true);
        } else {
            setHorizontalReferenceLineVisible(false);
        }
    }

    /**
     * Reports pip gestures by source. Source 1 is translation and reports oper_type 3. Source 2 is
     * scale and rotation: scale up sends 0, scale down sends 1, rotation sends 2, and both can
     * fire in one call. Other sources report nothing.
     */
    private void reportPipTouchUp(float scaleX, float rotation, float transX, float transY, int source, BaseStatistic statistic) {
        Debugger.logDebug("EditorActivity_TAG",
                "onTouchUp EditPipVideoClip. pip video degree:" + rotation
                        + " scaleX:" + scaleX + " transX:" + transX + " transY:" + transY);
        switch (source) {
            case 1:
                // The difference from the last reported translation is checked, and the baseline
                // moves only when a report is sent.
                if (StatisticsHelper.hasNonZeroOffset(transX - fadeInLevel, transY - fadeOutLevel)) {
                    fadeInLevel = transX;
                    fadeOutLevel = transY;
                    StatisticsEvent driftEvent = statistic.createEvent("pic_oper");
                    driftEvent.putParam("oper_type", "3");
                    statistic.dispatchReport(new BaseStatistic.EventReport(driftEvent, true));
                }
                break;
            case 2:
                // Float.compare also counts 0.0 against -0.0 as a change, where == would not.
                int scaleSign = Float.compare(scaleX, lastScaleX);
                if (scaleSign != 0) {
                    lastScaleX = scaleX;
                    StatisticsEvent scaleEvent = statistic.createEvent("pic_oper");
                    String scaleCode;
                    if (scaleSign > 0) {
                        scaleCode = "0";
                    } else {
                        scaleCode = "1";
                    }
                    scaleEvent.putParam("oper_type", scaleCode);
                    statistic.dispatchReport(new BaseStatistic.EventReport(scaleEvent, true));
                }
                if (Float.compare(rotation, lastRotation) != 0) {
                    lastRotation = rotation;
                    StatisticsEvent rotateEvent = statistic.createEvent("pic_oper");
                    rotateEvent.putParam("oper_type", "2");
                    statistic.dispatchReport(new BaseStatistic.EventReport(rotateEvent, true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while previewView is null.
     */
    final void setHorizontalReferenceLineVisible(boolean isVisible) {
        Debugger.logDebug("EditorActivity_TAG","setHorizontalReferenceLineVisibility, visible:"+isVisible);
        if(previewView!=null) {
            previewView.setHorizontalReferenceLineVisibility(isVisible);
        }
    }

    /**
     * Does nothing while previewView is null.
     */
    public void setVerticalReferenceLineVisible(boolean isVisible) {
        Debugger.logDebug("EditorActivity_TAG","setVerticalReferenceLineVisibility, visible:"+isVisible);
        if(previewView!=null) {
            previewView.setVerticalReferenceLineVisibility(isVisible);
        }
    }

    /**
     * Returns the average of the first and third points. For example, (0,0) and (4,2) give (2,1).
     * Fewer than three points, or a null list, returns null.
     */
    PointF calculateMidPoint(List<PointF> points) {
        if (points == null || points.size() <= 2) {
            return null;
        }
        PointF midPoint = new PointF();
        midPoint.set((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2);
        return midPoint;
    }

    /**
     * Snaps a free rotation to the nearest of 0, 90, 180, 270 or 360 from the start of the same
     * full turn. Example: 400 gives thisTurn 40 and startDegree 360, so the candidates are 360,
     * 450, 540, 630 and 720, and the result is 360.
     */
    public float getNearestAutoAlignRotateDegree(float rotated) {
        float thisTurn = rotated % 360;
        float result = 0F;
        float resultSub = Float.MAX_VALUE;
        float startDegree = rotated - thisTurn;
        Debugger.logDebug("EditorActivity_TAG", "getNearestAutoAlignRotateDegree,degree:" + rotated
                + ",startDegree:" + startDegree);
        // Java's % keeps the sign of the dividend, so a negative rotation has a negative thisTurn.
        // The candidates are negated to match. Example: -100 gives startDegree 0, and the result
        // is -90.
        for (float degree : ROTATION_ANGLES) {
            if (rotated < 0) {
                degree = -degree;
            }

            float tempResult = startDegree + degree;
            float tempResultSub = Math.abs(degree - thisTurn);
            // tempResult - rotated equals degree - thisTurn, so tempResultSub is the same distance
            // being tested. The strict comparison keeps the earlier candidate on a tie, so 45
            // snaps to 0.
            if (Math.abs(tempResult - rotated) < resultSub) {
                resultSub = tempResultSub;
                result = tempResult;
            }
        }

        Debugger.logDebug("EditorActivity_TAG", "getNearestAutoAlignRotateDegree,final result:" + result);
        return result;
    }

    /**
     * Limits a move offset so the box centre stays within half the timeline size on each side of
     * the origin. It changes pointF in place and returns the same object. It returns null if
     * either argument is null or if arr has fewer than 4 corners.
     */
    PointF calculateBoundsOffset(PointF pointF, List<PointF> arr) {
        if (pointF == null || arr == null) {
            return null;
        }
        if (arr.size() < 4) {
            return null;
        }
        final PointF center = new PointF();
        ITimeline timeline = editorEngine.getTimeline();
        int mLimitPixelX = timeline.getWidth() / 2;
        int mLimitPixelY = timeline.getHeight() / 2;

        // Corners 0 and 2 are used as opposite corners, so their midpoint is the box centre.
        center.set((arr.get(0).x + arr.get(2).x) / 2, (arr.get(0).y + arr.get(2).y) / 2);
        PointF temp = new PointF(center.x + pointF.x, center.y + pointF.y);
        // Example: a width of 1080 gives a limit of 540. With centre.x at 500 and an offset of
        // 100, the moved centre would be 600, so the offset is cut to 40.
        if (temp.x > mLimitPixelX) {
            pointF.x = mLimitPixelX - center.x;
        } else if (temp.x < -mLimitPixelX) {
            pointF.x = -mLimitPixelX - center.x;
        }
        if (temp.y > mLimitPixelY) {
            pointF.y = mLimitPixelY - center.y;
        } else if (temp.y < -mLimitPixelY) {
            pointF.y = -mLimitPixelY - center.y;
        }
        return pointF;
    }

    /**
     * A sticker state gets notifyCaptionStart and then notifyCaptionEnd. A sticker library state
     * gets only notifyCaptionEnd. Any other state is left untouched.
     */
    private void hideEditRectsForSticker() {
        EditorBaseState editorState = editorControlView.getEditorStateManager().getTopState();
        boolean captionStart = editorState instanceof EditorStickerState;
        if (captionStart) {
            editorControlView.setEditRectVisible(View.GONE);
            editorControlView.notifyCaptionStart();
        }
        if (captionStart || editorState instanceof EditorStickerLibraryState) {
            editorControlView.setEditRectVisible(View.GONE);
            editorControlView.notifyCaptionEnd();
        }
    }

    @Override
    public EditorBaseState getEditorState() {
        EditorBaseState editorState;
        // ai编辑模式下顶层为空时说明处于预览状态
        if (isAiEditor) {
            editorState = editorControlView.getEditorStateManager().getTopState();
            if (editorState == null) {
                editorState = editorControlView.getEditorStateManager().getPreviewState();
            }
        } else {
            editorState = editorControlView.getEditorStateManager().getTopState();
        }

        return editorState;
    }

    @Override
    public void setTimelineEnabled(boolean enable) {
        EditorBaseState editorState = editorControlView.getEditorStateManager().getTopState();
        // While a sticker is being edited, controller mode and layout follow the preview state
        // rather than the top state.
        if (isStickerEditing()) {
            editorState = editorControlView.getEditorStateManager().getPreviewState();
        }
        if (editorState != null) {
            editorState.setControllerMode(enable);
            if (editorState.isPreviewOnly()) {
                if (panelWrapper != null) {
                    panelWrapper.refreshTrackViewLayout(true);
                }
            } else if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
                if (panelWrapper != null) {
                    panelWrapper.refreshLayoutParams(true, ScreenUtils.getNavigationBarHeightIfShown());
                }
            } else {
                editorControlView.adjustLayoutHeight(editorState, enable, false);
            }
        }
    }

    /**
     * Always clears the selected caption and the preview draw rect. The caption editor is ended
     * and its timeline effect undone only when setEditingCaption is true and the state is a
     * caption editor.
     */
    private void deleteCaptionSpan(boolean setEditingCaption) {
        // 关闭字幕扩展编辑状态
        EditorBaseState state = getEditorState();
        boolean isCaption = state instanceof ICaptionStickerEditor;
        if (isCaption) {
            ((ICaptionStickerEditor) state).setCaptionSelected(null, false);
        }
        previewView.setDrawRect(null);
        Debugger.logDebug("EditorActivity_TAG", "deleteCaptionSpanIfNeed, mCurCaption = null");
        selectedCaption = null;

        if (setEditingCaption && isCaption) {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) state;
            iCaptionStickerEditor.onCaptionEnd();
            iCaptionStickerEditor.applyTimelineEffect(false, null);
        }
    }

    private void reportFuncKeyClick(IconTextMenuData actionBarItem) {
        String tabValue = "";
        String funcName = (actionBarItem.getText() != null) ? actionBarItem.getText().toString()
                : tabValue;
        // The label falls back to the item's string resource, then to the literal "null". The
        // event therefore never carries an empty item_value.
        if (TextUtil.isEmpty(funcName)) {
            funcName = getResources().getString(actionBarItem.getTextResId());
            if (TextUtil.isEmpty(funcName)) {
                funcName = "null";
            }
        }
        // Regular editing reports to editorStatistics, with package_name and app_name added when
        // the item has file text. AI and template modes report only to aiEditorStatistics, and
        // only if it exists.
        if (!isAiEditor && !isTemplateMode) {
            String funcContent = actionBarItem.getFileText();
            StatisticsEvent event = editorStatistics.createEvent("funcKey_click");
            if (TextUtil.isEmpty(funcContent)) {
                event.putParam("tab_id", "pic_size")
                        .putParam("item_value", funcName)
                        .putParam("template_id",
                                StatisticsHelper.getTemplateId(
                                        editorEngine.getTimeline()));
            } else {
                event.putParam("tab_id", "pic_size")
                        .putParam("item_value", funcName)
                        .putParam("package_name", funcContent)
                        .putParam("app_name", actionBarItem.getTag())
                        .putParam("template_id",
                                StatisticsHelper.getTemplateId(
                                        editorEngine.getTimeline()));
            }
            editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            if (aiEditorStatistics != null) {
                StatisticsEvent event = aiEditorStatistics.createEvent("funcKey_click");
                event.putParam("item_id", "pic_size");
                event.putParam("item_value", funcName);
                aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }

    }

    void reportStickerOperation(String operation,
                                        String rotateDirection) {
        Debugger.logDebug("EditorActivity_TAG", "onStickerOperationStatistics, operaType : " + operation
                + "; direction : " + rotateDirection);
        // This path always reports a zero scale. A scale_ratio is only attached for operation
        // types "1" and "2".
        final float x = 0f;
        final float y = 0f;
        reportStickerOperationDetail(operation, rotateDirection, x, y);
    }

    void reportStickerOperationDetail(String operaType,
                                              String direction,
                                              float rotateX, float rotateY) {
        Debugger.logDebug("EditorActivity_TAG", "doStickerOperationStatistics, operaType : " + operaType
                + "; direction : " + direction);
        // 贴纸相关
        StickerStatistics stickerStatistics = editorStatistics.getStickerStatistics();
        StatisticsEvent event = stickerStatistics.createEvent("adjust_sticker");
        event.putParam("subtitle_type", "preview");
        EditorBaseState state = getEditorState();
        if (state == null) {
            Debugger.logDebug("EditorActivity_TAG", "doStickerOperationStatistics,state is null");
            return;
        }

        event.putParam("tab_id", state.getStateExtra());

        if (previewView.getCurrSticker() != null) {
            event.putParam("sticker_name",
                    String.valueOf(previewView.getCurrSticker().getStickerId()));
        }
        if (!TextUtil.isEmpty(operaType)) {
            event.putParam("oper_type", operaType);
            if (TextUtils.equals("1", operaType)
                    || TextUtils.equals("2", operaType)) {
                // Written as "x:y" from the float values, for example "0.0:0.0".
                String scale = rotateX + ":" + rotateY;
                event.putParam("scale_ratio", scale);
            }
        }
        if (!TextUtil.isEmpty(direction)) {
            event.putParam("direction", direction);
        }
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportStickerClick(List<BaseSticker> stickers) {
        StickerStatistics stickerStatistics = editorStatistics.getStickerStatistics();
        StatisticsEvent event = stickerStatistics.createEvent("sticker_click");
        StringBuilder builder = new StringBuilder();
        // Sticker ids are joined with "||" and there is no trailing separator. An empty list
        // reports an empty string.
        for (int i = 0; i < stickers.size(); i++) {
            BaseSticker sticker = stickers.get(i);
            builder.append(sticker.getStickerId());
            if (i != stickers.size() - 1) {
                builder.append("||");
            }
        }
        event.putParam("preview_sticker", builder.toString());
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Looks up the clip under the playhead on video track 0. Nothing is reported if the timeline,
     * track or clip is missing, or if the clip type is not 1.
     */
    final void reportTailClipClick() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get timeline is null");
            return;
        }
        long position = editorEngine.getCurrentPosition();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get video track is null");
            return;
        }
        IVideoClip vClip = videoTrack.getClipByTimelinePostion(position);
        if (vClip == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get video is null");
            return;
        }
        int clipType = vClip.getClipType();
        if (clipType == 1) {
            reportTailEdit(1);
        }
    }

    private void reportTailEdit(int operType) {
        TailClipStatistics tailClipStatistics = editorStatistics.getTailClipStatistics();
        StatisticsEvent event = tailClipStatistics.createEvent("tail_edit");
        event.putParam("oper_type", String.valueOf(operType));
        tailClipStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 删除字幕
     *
     * @param isSaveOperator 是否保存操作
     */
    final void deleteCaption(boolean isDeleteState, boolean isSaveOperator) {
        // Returns without changes if the engine, preview or selected caption is missing, if the
        // caption is compound, or if the top state is not a caption editor.
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:live window is null");
            return;
        }
        BaseCaption caption;
        if (selectedCaption != null) {
            caption = selectedCaption;
        } else {
            Debugger.logError("EditorActivity_TAG", "onDelete:current caption is null");
            return;
        }
        if (caption.isCompoundCaption()) {
            return;
        }

        EditorBaseState state = getEditorState();

        if (!(state instanceof ICaptionStickerEditor)) {
            return;
        }

        // When the call does not come from the delete state, caption editing is finished before
        // the caption is removed.
        if (!isDeleteState) {
            finishCaptionEditing();
        }

        // The removed caption object is still read below. Type 3 clears the timeline's tail
        // caption text and reports tail edit 2 instead of calling onDone.
        editorEngine.removeCaption(selectedCaption);

        // 尾部文字特殊处理
        if (selectedCaption.getCaptionType() == 3) {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                timeline.setTailCaptionText(null);
            }
            reportTailEdit(2);
        } else {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) state;
            iCaptionStickerEditor.onDone();
        }

        // Selection is cleared before setCaptionSelected, so the editor is told that nothing is
        // selected.
        selectedCaption = null;
        selectedIndex = -1;
        ((ICaptionStickerEditor) state).setCaptionSelected(selectedCaption, true);

        String undoString = getString(R.string.editor_text_delete_caption_undo);

        // The same undo text is used for both arguments. Without isSaveOperator, the removal
        // happens but no undo entry is saved.
        if (isSaveOperator) {
            operationSaveHelper.save(undoString, undoString);
        }

        editorControlView.seekTo(editorEngine.getCurrentPosition(),
                2, true);
    }

    /**
     * currentState controls the interaction callback and, together with saveOperator, the
     * statistics report. The undo entry is saved either way.
     */
    final void deleteSticker(boolean currentState, boolean saveOperator) {
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:live window is null");
            return;
        }

        if (previewView.getCurrSticker() == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:current sticker is null");
            return;
        }

        EditorBaseState state = getEditorState();
        // Stickers are deleted only from the sticker library state or a caption or sticker editor.
        // In other states nothing happens.
        if (state instanceof EditorStickerLibraryState || state instanceof ICaptionStickerEditor) {
            if (editorEngine.getTimeline() == null) {
                Debugger.logDebug("EditorActivity_TAG", "current timeline is null");
                return;
            }

            if (currentState) {
                if (previewView.getEffectChangeListener() != null) {
                    previewView.getEffectChangeListener()
                            .onStateEffectAction(previewView.getCurrSticker(), IEditorInteractionListener.Action.DELETE);
                }
                if (saveOperator) {
                    reportStickerOperation("0", null);
                }
            }

            // The index is read before removal, while the sticker is still on the timeline. It is
            // stored as the undo description.
            int index = previewView.findAnimatedStickerIndex(previewView.getCurrSticker());

            editorEngine.getTimeline()
                    .removeAnimatedSticker(previewView.getCurrSticker());

            operationSaveHelper.save(
                    getResources().getString(R.string.sticker_undo_delete), index + "");

            // The current sticker is cleared only after removal and saving, both of which read it.
            // The seek then refreshes the preview.
            previewView.setCurrSticker(null);
            editorControlView.seekTo(editorEngine.getCurrentPosition(),
                    4, true);
        }
    }

    /**
     * 当前贴纸轨道是否处于编辑状态
     */
    public boolean isStickerTrackEditing() {
        // A missing control view or state counts as editing, so callers get true.
        if (editorControlView == null) {
            Debugger.logDebug("EditorActivity_TAG", "ControlBar is null");
            return true;
        }

        EditorBaseState state = getEditorState();
        if (state == null) {
            Debugger.logDebug("EditorActivity_TAG", "stickerTrackIsEditing,state is null");
            return true;
        }

        return state.isSaveEnabled();
    }

    /**
     * Fade动画
     *
     * @param view Fade动画目标View
     * @param show 是否显示
     */
    private void animateLayoutVisibility(final View view, final boolean show) {
        final int fadeDistance = (int) getResources()
                .getDimension(R.dimen.editor_action_bar_animation_fade_distance);
        // Showing moves from 0 to fadeDistance and hiding moves back. Each direction uses its own
        // interpolator and lasts 240 ms.
        final int startY = show ? 0 : fadeDistance;
        final int stopY = show ? fadeDistance : 0;
        BezierInterpolator interpolator = show ? bezierInterpolator : bezierInterpolator2;

        final ArrayList<Animator> animators = new ArrayList<>();
        ObjectAnimator translationAnimator = EditorAnimationUtils
                .createTranslationAnimator(view, true, startY, stopY,
                        240);
        translationAnimator.setInterpolator(interpolator);
        ObjectAnimator fadeAnimator = EditorAnimationUtils
                .createFadeAnimator(view, show, 240);
        fadeAnimator.setInterpolator(interpolator);
        animators.add(translationAnimator);
        animators.add(fadeAnimator);
        EditorAnimationUtils.playAnimatorsTogether(animators, 240,
                0, new EditorAnimationUtils.OnEditorAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        // A hidden view is set to GONE only after the fade ends, so the fade stays
                        // visible.
                        if (!show) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
        // The up icon is flipped on every call, so its direction stays correct only if show and
        // hide calls alternate.
        toggleUpIconRotation();
    }

    public void toggleUpIconRotation() {
        // Only an exact 0 rotation flips to 180. Any other value resets to 0.
        if (Float.compare(actionBarUpIcon.getRotation(), 0) == 0) {
            actionBarUpIcon.setRotation(180f);
        } else {
            actionBarUpIcon.setRotation(0f);
        }
    }

    /**
     * 恢复预览播放位置
     */
    protected void restorePlayPosition() {
        EditorBaseState editorBaseState
                = editorControlView.getEditorStateManager().getTopState();

        // With no state on the stack, playback resumes from the current position. It rewinds to 0
        // when the position is within 40000 of the timeline end.
        if (editorBaseState == null) {

            // editorBaseState is null and Current is above the end.
            long curTime = editorEngine.getCurrentPosition();
            if (curTime >= (editorEngine.getTimeline().getDuration()
                    - 40000L)) {
                curTime = 0L;
            }

            // The end is passed as -1.
            editorEngine.setTrimRange(curTime, -1L);

        } else {
            // An extract state replays its extract video. Other states restore their own position.
            if (editorBaseState instanceof AiEditorExtractState) {
                ((AiEditorExtractState) editorBaseState).playExtractVideo(false);
            } else {
                editorBaseState.resetPlayPosition();
            }
        }

        previewView.setFaceStickerTipVisible(false);
    }

    private void pauseEngine() {
        if (editorEngine != null) {
            editorEngine.stop();
        }
    }

    private void playEngine() {
        if (editorEngine != null) {
            restorePlayPosition();
        }
    }

    @Override
    public boolean isAiEditor() {
        return isAiEditor;
    }

    public String getExperienceId() {
        return expId;
    }

    public String getExperienceParameter() {
        return expParam;
    }

    public void setFaceTipVisible(boolean visible) {
        if (previewView != null) {
            previewView.setFaceStickerTipVisible(visible);
        }
    }

    public boolean isAutoPlayEnabled() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean enable) {
        isAutoPlay = enable;
    }

    /**
     * 获取预览视频的宽高
     *
     * @param info 属性
     * @return PreviewSize（width,height）
     */
    private Size getVideoResolution(PickerUtils.PickerItemInfo info) {
        // Returns null for missing info or a file type of -1. The file info from the engine is
        // used without a null check.
        if (info == null) {
            return null;
        }
        IAVFileInfo fileInfo = editorEngine.getFileInfo(info.path);
        if (fileInfo.getAVFileType() == -1) {
            Debugger.logDebug("EditorActivity_TAG", "failed to getVideoResolution for first file info is invalid");
            return null;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int rotation = fileInfo.getVideoRotation();
        // Only rotation values 1 and 3 swap the dimensions.
        if (rotation == 1
                || rotation == 3) {
            //rotation translate it to real video resolution
            //noinspection SuspiciousNameCombination
            int videoHeightNew = videoWidth;
            //noinspection SuspiciousNameCombination
            videoWidth = videoHeight;
            videoHeight = videoHeightNew;
        }

        int capturedAspectRatio = VideoUtils.getRatioIndex(videoWidth, videoHeight, isAiEditor);

        // aspectRatio and aspectRatioChanged are updated on every successful call, so the flag
        // only compares with the previous call.
        aspectRatioChanged = (aspectRatio != capturedAspectRatio);
        aspectRatio = capturedAspectRatio;
        // The size is derived from the ratio index with 1080 passed as the base dimension.
        return VideoUtils
                .getVideoSizeFromAspectRatio(capturedAspectRatio, 1080,
                        videoWidth, videoHeight, isAiEditor);
    }

    private void reApplyTemplate() {
        final ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("EditorActivity_TAG", "reApplyTemplate, get null timeline");
            return;
        }

        int mTemplateID = timeline.getTemplateId();
        // A template id of -1 means the timeline has no template, and nothing is reapplied.
        if ((mTemplateID != -1)) {
            final Template template = TemplateManager.getInstance().getTemplate(mTemplateID);
            if (template != null) {
                ITimeline newTimeline = template.applyForResolutionChange(
                        editorEngine.getTimeline());
                // Music cycling and audio sync are applied to the timeline returned by the
                // template, not to the one that was passed in.
                newTimeline.setNeedCycleMusic(true);
                newTimeline.syncAudioToVideo();
                // The selected caption is looked up again by index rather than kept. With no index
                // it is cleared.
                if (selectedIndex != -1) {
                    selectedCaption = findCaptionByIndex(selectedIndex);
                } else {
                    selectedCaption = null;
                }
            } else {
                Debugger.logError("EditorActivity_TAG", "reApplyTemplate: getTemplate return null");
            }
        }
    }

    /**
     * 比例setResolution
     *
     * @param data 比例
     */
    private void applyAspectRatio(Object data) {
        // The cast runs before the null check. A null entity returns quietly, but an object of
        // another type throws ClassCastException.
        IconTextMenuData entity = (IconTextMenuData) data;
        if (entity == null) {
            return;
        }
        // Menu text ids map to aspect types: 16:9 is 3, 3:4 is 2, 4:3 is 1, 1:1 is 0, original is
        // 5, and anything else is 4. updateAspectRatioText maps the same numbers back to labels.
        int newAspectType;
        if (entity.getTextResId() == R.string.editor_text_aspect_ratio_adjust_16v9) {
            newAspectType = 3;
        } else if (entity.getTextResId() == R.string.editor_text_aspect_ratio_adjust_3v4) {
            newAspectType = 2;
        } else if (entity.getTextResId() == R.string.editor_text_aspect_ratio_adjust_4v3) {
            newAspectType = 1;
        } else if (entity.getTextResId() == R.string.editor_text_aspect_ratio_adjust_1v1) {
            newAspectType = 0;
        } else if (entity.getTextResId() == R.string.editor_text_aspect_ratio_adjust_original) {
            newAspectType = 5;
        } else {
            newAspectType = 4;
        }
        EditorBaseState editorBaseState = editorControlView.getEditorStateManager().getTopState();
        // Ratio index of the current timeline size. Comparing the requested type against it lets
        // picking the current ratio end early without touching the engine.
        int type = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), aiEditorMode);
        // Original (5) has no fixed ratio, so it is checked against the source video size
        // compressed to the 1080 bound.
        if (newAspectType == 5) {
            Size videoSize = editorEngine.getVideoSize();
            Size outputSize = VideoUtils.getCompressedVideoSize(videoSize.getWidth(), videoSize.getHeight(),
                    1080, aiEditorMode);
            // the original ratio already matches the timeline size
            if (outputSize.getWidth() == editorEngine.getWidth()
                    && outputSize.getHeight() == editorEngine.getHeight()) {
                newAspectType = type;
            }
        }
        // Unchanged ratio: only the button label is refreshed and the tail size is reset to 0x0,
        // and both happen only when a state is on top. lastAspectType, crop region and undo
        // history are left as they were.
        if (type == newAspectType) {
            Debugger.logDebug(TAG, "getResolutionFromAspectRatio the aspect ratio is the same with time line!");
            if (editorBaseState != null) {
                editorBaseState.updateTailSize(0, 0);
                String adjustContent = getResources().getString(entity.getTextResId());
                if (adjustContent != null) {
                    adjustButton.setText(adjustContent);
                }
            }
            return;
        }
        // lastAspectType and the timeline ratio are stored before computeExportSize runs. If that
        // returns null, the method stops with these already changed and with crop region and
        // preview untouched.
        lastAspectType = newAspectType;
        editorEngine.getTimeline().setCurrentAspectRatio(lastAspectType);
        Size newResolution = computeExportSize(lastAspectType, 1080);
        if (newResolution == null) {
            Debugger.logError(TAG, "getResolutionFromAspectRatio failed!");
            return;
        }
        // Looping is turned on and the player reseeks to the current position before the crop
        // changes. Sticker state seeks with flag 2, every other state with 0.
        editorEngine.setLooping(true);
        if (editorBaseState instanceof EditorStickerState) {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 2);
        } else {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }

        // The tail size further down is read back from the engine after this call, so it follows
        // whatever size the crop region sets.
        editorEngine.setCropRegion(newResolution.getWidth(), newResolution.getHeight());
        updateAspectRatioText(newAspectType);
        previewView.changePreviewAspectRatio(newAspectType, newResolution);
        String adjustContentText = getResources().getString(entity.getTextResId());
        if (adjustContentText != null) {
            adjustButton.setText(adjustContentText);
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            // All narrator captions are removed, then re-added from each audio clip's stored list.
            // Clips with a null or empty list get none back.
            timeline.removeNarratorCaption();
            int numAudioTracks = timeline.getAudioTrackCount();
            for (int i = 0; i < numAudioTracks; i++) {
                IAudioTrack audioTrack = timeline.getAudioTrack(i);
                if (audioTrack == null) {
                    continue;
                }
                int audioClipCount = audioTrack.getClipCount();
                for (int j = 0; j < audioClipCount; j++) {
                    MeicamAudioClip audioClip = (MeicamAudioClip) audioTrack.getClip(j);
                    List<NarratorCaptionEntity> narratorCaptionList = audioClip.getNarratorCaptionList();
                    if (narratorCaptionList != null && !narratorCaptionList.isEmpty()) {
                        timeline.addNarratorCaption(narratorCaptionList, audioClip, audioClip.getDuration(), false, true);
                    }
                }
            }
            int numTracks = timeline.getVideoTrackCount();
            for (int i = 0; i < numTracks; i++) {
                IVideoTrack videoTrack = timeline.getVideoTrack(i);
                if (videoTrack == null) {
                    continue;
                }
                // Only clips of type 0 lose their stored pip initial point list. Other clip types
                // keep theirs.
                for (int j = 0; j < videoTrack.getClipCount(); j++) {
                    IVideoClip lastDragClip = (IVideoClip) videoTrack.getClip(j);
                    if (lastDragClip != null && lastDragClip.getClipType() == 0) {
                        lastDragClip.setPipInitPointFList(null);
                    }
                }
            }
            // The converter adjustment runs only when isFromEditorSdk is set. It comes after
            // narrator captions and pip points have been reset.
            if (isFromEditorSdk) {
                if (converter != null) {
                    Debugger.logDebug(TAG, "doAspectRatioAdjust newResolution:" + newResolution + " to mConverter doAspectRatioAdjust");
                    converter.doAspectRatioAdjust(timeline);
                }
            }
        }

        refreshTemplateRect();
        // The tail size goes to the top state if there is one. Otherwise it goes to the preview
        // state, but only while playing or sticker editing; in every other case it is not updated.
        if (editorBaseState != null) {
            editorBaseState.updateTailSize(editorEngine.getWidth(), editorEngine.getHeight());
        } else if (isPreviewPlaying() || isStickerEditing()) {
            editorControlView.getEditorStateManager().getPreviewState()
                    .updateTailSize(editorEngine.getWidth(), editorEngine.getHeight());
        }

        // An undo entry is written only outside AI editor mode and outside the 3D cartoon state.
        // In those cases a ratio change leaves no history.
        if (!aiEditorMode && !(getEditorState() instanceof Editor3DCartoonState)) {
            String content = getString(R.string.editor_text_aspect_redo_name);
            operationSaveHelper.save(content, content);
        }

    }

    public void refreshTemplateRect() {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.updateCaptionLayouts();
        }
    }

    public void updateSeekProgress(long currentTime) {
        // lastPlaybackPosition is passed as the total duration. It holds whatever updateDuration
        // last stored.
        updateTimeCodeText(currentTime, lastPlaybackPosition);
        if (editorControlView != null) {
            editorControlView.seekStates(currentTime);
        }
    }

    private void updateDuration(ITimeline timeline) {
        if (editorEngine != null && timeline != null) {
            // Stores the timeline's total duration, not a playback position. Nothing is updated
            // when the engine or the timeline is null.
            lastPlaybackPosition = timeline.getDuration();
            if (null != editorControlView) {
                editorControlView.notifyTimeChanged(lastPlaybackPosition);
            }
            updateTimeCodeText(editorEngine.getCurrentPosition(), lastPlaybackPosition);
        }
    }

    @Override
    public void onCaptionEditStart() {
        if (null != previewView) {
            // The caption selection is cleared before seeking, so a later onCaptionCreated does
            // nothing until a caption is chosen again.
            currentCaption = null;
            currentCaptionIndex = -1;
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        }
    }

    @Override
    public void onCaptionEditEnd() {
        if (null != previewView) {
            previewView.setCurrSticker(null);
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 0, false);
        }
    }

    @Override
    public void onCaptionVisibilityChanged(boolean visible, boolean needHistory) {
        // With no current caption nothing happens. A caption with a sound effect path goes through
        // the delete dialog instead of being dropped at once.
        if (currentCaption != null) {
            String path = currentCaption.getSoundEffectPath();
            if (!TextUtil.isEmpty(path)) {
                showDeleteCaptionDialog(visible, needHistory, false);
            } else {
                // deleteCaption drops the selected caption: a caption being added is not selected yet
                selectedCaption = currentCaption;
                deleteCaption(visible, needHistory);
            }
        }
    }

    @Override
    public void onCaptionCreated(String text, String style, boolean needRecord, int textType, boolean isModify, boolean needContinue, String categoryText, String fontFamily, String fontId, String fontPath, String fontColor, int inAnimationId, String inAnimationPackageId, int inAnimationDuration, boolean needCaptionRectVisible, int editIndex) {
        // If the tap landed in a sticker rect, the caption rect is brought to the front and the
        // sticker flag is reset before the caption is handled.
        if (previewView != null && previewView.getIsClickedInStickerRect()) {
            previewView.bringCaptionRectToFront();
            previewView.setIsClickedInStickerRect(false);
            clearStickerSelectionIfMissed();
        }
        Debugger.logDebug(TAG, "onUpdateCaptionText,\n" +
                "captionText: " + text + "\n" +
                "captionStyleId: " + style + "\n" +
                "isFromUser: " + needRecord + "\n" +
                "captionType: " + textType + "\n" +
                "isModify: " + isModify + "\n" +
                "isCreate: " + needContinue + "\n" +
                "tabId: " + categoryText + "\n" +
                "captionFontFamily: " + fontFamily + "\n" +
                "captionFontId: " + fontId + "\n" +
                "captionColor: " + fontColor + "\n"
        );
        String oldText;
        if (currentCaption != null) {
            oldText = currentCaption.getText();
            // Caption fields are written only when modifying without continuing. Otherwise only
            // history, selection and reporting run.
            if (isModify && !needContinue) {
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline == null) {
                    Debugger.logError(TAG, "onUpdateCaptionText: currentTimeline is null");
                    return;
                }

                if (currentCaption.isCompoundCaption()) {
                    // Compound captions edit one part chosen by editIndex. Empty text restores
                    // that part's original text instead of blanking it.
                    if (TextUtil.isEmpty(text)) {
                        text = currentCaption.getOriginalText(editIndex);
                    }
                    currentCaption.setText(editIndex, text);
                } else {
                    currentCaption.setText(text);
                }

                // The colour is cleared here, but a non-empty fontColor is applied only after the
                // style change below, so a chosen colour is set last.
                if (TextUtils.isEmpty(fontColor)) {
                    currentCaption.setTextColor("");
                }
                // setCaptionStyle returns the caption to keep using, which replaces
                // currentCaption. When the style is unchanged the same object stays and its id is
                // cleared and set again.
                if (!TextUtils.equals(style, currentCaption.getCaptionStyleId())) {
                    currentCaption = timeline.setCaptionStyle(currentCaption, style);
                } else {
                    currentCaption.setCaptionStyleId("");
                    currentCaption.setCaptionStyleId(style);
                }
                // Default style: type 3 captions write their text to the timeline tail caption.
                // Other types get a font size, computed from the timeline size when the current
                // size is -1. Bold is always cleared.
                if (TextUtils.equals(style, "defaultCaptionId")) {
                    if (currentCaption.getCaptionType() == 3) {
                        timeline.setTailCaptionText(text);
                    } else {
                        float fontSize = currentCaption.getFontSize();
                        if (fontSize == -1) {
                            fontSize = timeline.getCaptionFontSizeFromTimelineSize(timeline.getWidth(),
                                    timeline.getHeight());
                        }
                        currentCaption.setFontSize(fontSize);
                    }
                    currentCaption.setBold(false);
                }
                currentCaption.setFontFamily(fontFamily);
                currentCaption.setFontID(fontId);
                currentCaption.setFontPath(fontPath);
                if (!TextUtil.isEmpty(fontColor)) {
                    currentCaption.setTextColor(fontColor);
                }
                currentCaption.setInAnimationId(inAnimationId);
                currentCaption.setInAnimationPackageId(inAnimationPackageId);
                currentCaption.setInAnimationDuration(inAnimationDuration);
            }
            if (needRecord) {
                String content = null;
                // The undo description depends on textType. Any other type leaves it null unless
                // needContinue replaces it.
                if (textType == 0 || textType == 3) {
                    content = getString(R.string.editor_text_modify_caption_text_undo);
                } else if (textType == 2) {
                    content = getString(R.string.editor_text_video_subtitle_undo);
                } else if (textType == 1) {
                    content = getString(R.string.editor_text_ai_caption_modify_undo);
                }
                EditorBaseState editorBaseState = getEditorState();
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                    editor.applyCaptionChange(currentCaption, !isStickerEditing(),
                            true);
                }
                // needContinue overrides any type-based description with the add-caption text.
                // This happens after applyCaptionChange has run.
                if (needContinue) {
                    content = getString(R.string.editor_text_add_caption_undo);
                }
                operationSaveHelper.save(content, "caption");
                if (textType == 0 || textType == 2) {
                    reportSubtitleAdd(currentCaption, true, categoryText);
                }
                // A type 3 caption left with empty text drops the caption rect selection.
                if (textType == 3 && TextUtil.isEmpty(text)) {
                    previewView.setIsClickedInCaptionRect(false);
                    setCaptionRectSelected(false);
                }

            }
            // Exactly one of these runs: the caption is selected in the editor, or the player
            // reseeks with flag 2.
            if (needCaptionRectVisible) {
                EditorBaseState editorBaseState = getEditorState();
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                    editor.selectCaption(currentCaption);
                }
            } else {
                editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
            }
            if (textType == 1) {
                reportAiSubtitleEdit(currentCaption, oldText, isModify, categoryText);
            }

        }
    }

    @Override
    public void onCaptionsChanged(List<BaseCaption> captions, String tabId) {
        if (captions != null && !captions.isEmpty()) {
            for (BaseCaption caption : captions) {
                reportSubtitleAdd(caption, false, tabId);
            }
        }

    }

    @Override
    public BaseCaption onCaptionAdded(String caption, long inPoint, long outPoint, String tabId, int captionType,
                                      boolean isModify, long editorPosition, String categoryText, float rate, String fontFamily,
                                      String fontId, String fontPath, int inAnimationId, String inAnimationPackageId, int inAnimationDuration) {
        if (previewView != null) {
            previewView.bringCaptionRectToFront();
            previewView.setIsClickedInStickerRect(false);
            clearStickerSelectionIfMissed();
        }
        // This local shadows the field and is the return value. Types 0, 4 and 5 also set the
        // field, type 1 sets only this local and the index, and type 2 returns null.
        BaseCaption currentCaption = null;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "onAddCaption: currentTimeline is null!");
            return currentCaption;
        }
        int numCaptions = timeline.getCaptionCount();
        switch (captionType) {
            case 0:
            case 4:
            case 5:
                // For type 0 the caller's rate is replaced by a track index for the span outPoint
                // - inPoint. Types 4 and 5 pass 0.0F, and type 1 passes the caller's rate
                // unchanged.
                if (captionType == 0) {
                    rate = editorEngine.getTimeline().getCanAddCaptionOrStickerTrackIndex(inPoint, outPoint - inPoint);
                    this.currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                            captionType, editorPosition, rate, fontFamily, fontId, fontPath);
                } else {
                    this.currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                            captionType, editorPosition, 0.0F, fontFamily, fontId, fontPath);
                }
                if (this.currentCaption == null) {
                    break;
                }
                currentCaption = this.currentCaption;
                // The extra value is the caption count before adding, which findCaptionByIndex and
                // onCaptionSelected match on. For example, with 3 captions already present the new
                // one gets 3.
                this.currentCaption.setExtraValue(numCaptions);
                this.currentCaption.setClipAffinityEnabled(false);
                this.currentCaption.setCaptionType(captionType);
                // A set font size is kept as the default, and any caption with a default is then
                // resized from the timeline dimensions. A caption with -1 for both keeps -1.
                if (this.currentCaption.getFontSize() != -1) {
                    this.currentCaption.setDefaultFontSize(this.currentCaption.getFontSize());
                }
                if (this.currentCaption.getDefaultFontSize() != -1) {
                    this.currentCaption.setFontSize(timeline.getCaptionFontSizeFromTimelineSize(timeline.getWidth(),
                            timeline.getHeight()));
                }
                if (isStickerEditing()) {
                    this.currentCaption.setNeedFixTimeline(true);
                } else {
                    this.currentCaption.setNeedFixTimeline(false);
                }
                this.currentCaption.setInAnimationId(inAnimationId);
                this.currentCaption.setInAnimationPackageId(inAnimationPackageId);
                this.currentCaption.setInAnimationDuration(inAnimationDuration);
                EditorBaseState state = getEditorState();
                if (state instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor baseEditor = (ICaptionStickerEditor) state;
                    baseEditor.onDone();
                    baseEditor.setCaptionSelected(this.currentCaption, !isStickerEditing());
                }
                reportSubtitleAdd(this.currentCaption, false, categoryText);
                break;
            case 1:
                currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                        captionType, editorPosition, rate, fontFamily, fontId, fontPath);
                currentCaptionIndex = numCaptions;
                if (currentCaption == null) {
                    break;
                }
                currentCaption.setExtraValue(numCaptions);
                // Unlike types 0, 4 and 5, type 1 keeps clip affinity enabled and gets no
                // in-animation id.
                currentCaption.setClipAffinityEnabled(true);
                currentCaption.setCaptionType(captionType);
                currentCaption.setInAnimationPackageId(inAnimationPackageId);
                currentCaption.setInAnimationDuration(inAnimationDuration);
                onCaptionPositionChanged(currentCaption);
                handleDrag();
                clearStickerSelectionIfMissed();
                break;
            case 2:
                Debugger.logDebug(TAG, "onAddCaption: caption type is TYPE_VIDEO_TITLE");
                break;
            default:
                break;
        }
        return currentCaption;
    }

    @Override
    public void onCaptionChanged(BaseCaption baseCaption) {
        currentCaption = baseCaption;
        if (currentCaption != null) {
            currentCaptionIndex = currentCaption.getExtraValue();
        } else {
            currentCaptionIndex = -1;
        }
    }

    @Override
    public void onCaptionTemplateChanged(BaseCaptionTemplate baseCaptionTemplate) {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.setCaptionTemplate(baseCaptionTemplate);
        }
    }

    @Override
    public void onCaptionEditFinished() {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.deleteCaptionTemplate(true);
        }
    }

    @Override
    public void onCaptionSelected(int index) {
        currentCaption = findCaptionByIndex(index);
        if (currentCaption != null) {
            currentCaptionIndex = currentCaption.getExtraValue();
        } else {
            currentCaptionIndex = -1;
        }
    }

    /**
     * find the caption in the timeline whose extra value equals the index
     *
     * @param index caption index
     */
    private BaseCaption findCaptionByIndex(int index) {
        BaseCaption baseCaption = null;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            List<BaseCaption> captionList = timeline.getCaptionList();
            int captionCount = timeline.getCaptionCount();
            // Only indices in [0, caption count) are searched. Matching is by extra value, not
            // list position, and the first match wins; the result is null if nothing matches.
            if (index < captionCount && index >= 0) {
                for (BaseCaption caption : captionList) {
                    if (caption != null && index == caption.getExtraValue()) {
                        baseCaption = caption;
                        break;
                    }
                }
            }
        }
        return baseCaption;
    }

    /**
     * 同步时间码
     *
     * @param currentPosition 当前时间
     * @param totalDuration   时间线总时长
     */
    public void updateTimeCodeText(long currentPosition, long totalDuration) {
        if (currentPosition == 0) {
            Debugger.logDebug(TAG, "updateTimeCodeText,position:" + currentPosition);
        }
        // show the total time when less than CAN_SEEK_LENGTH remains
        if (totalDuration - currentPosition < CAN_SEEK_LENGTH) {
            // For example, a total of 10,000,000 and a position of 9,900,000 leave 100,000, which
            // is below 150,000, so both sides show the total. A position past the total also
            // snaps.
            currentPosition = totalDuration;
        }
        String currentPositionStr = VideoUtils.formatDuration(currentPosition);
        String totalDurationStr = VideoUtils.formatDuration(totalDuration);
        if (null != timeCodeText) {
            timeCodeText.setText(currentPositionStr + " / " + totalDurationStr);
        }
    }

    /**
     * updates the aspect ratio text and enables or disables the ratio controls
     *
     * @param type resolution type
     */
    private void updateAspectRatioText(final int type) {
        // Types not listed, including 4, show the 9:16 label. Types 5 and 6 both show the original
        // label.
        int aspectStrId = R.string.editor_text_aspect_ratio_adjust_9v16;
        switch (type) {
            case 0:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_1v1;
                break;

            case 1:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_4v3;
                break;

            case 3:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_16v9;
                break;

            case 2:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_3v4;
                break;

            case 5:
            case 6:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_original;
                break;

            default:
                break;
        }

        String content = getResources().getString(aspectStrId);
        if (content != null) {
            adjustButton.setText(content);
            // in aiEditor/tailClipMode mode the original ratio can not be edited
            if (type == 5 || type == 6) {
                if (aiEditorMode || tailClipMode) {
                    setControlsEnabled(false);
                } else {
                    setControlsEnabled(true);
                }
            } else {
                setControlsEnabled(true);
            }
        }
        // Updated even when no label string was found.
        lastAspectType = type;
    }

    /**
     * schedule handler update: posts message 1 again after a short delay
     */
    public void scheduleHandlerUpdate() {
        // Removing first means repeated calls within 50 ms leave a single pending message 1.
        if (null != messageHandler) {
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
        }
    }

    public void setCaptionPanelVisible(boolean visible) {
        // Visibility is left alone while sticker editing, or when the caption editor still has
        // changes.
        if (!isStickerEditing()) {
            EditorBaseState editorBaseState = getEditorState();
            if (editorBaseState instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                if (editor.hasCaptionChanges()) {
                    return;
                }
            }
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 撤销enabled/disabled
     *
     * @param isUndoEnabled 是否可以撤销
     */
    public void setUndoEnabled(boolean isUndoEnabled) {
        // primaryIcon is the undo control.
        primaryIcon.setEnabled(isUndoEnabled);
    }

    /**
     * 重做enabled/disabled
     *
     * @param isRedoEnabled 是否可以重做
     */
    public void setRedoEnabled(boolean isRedoEnabled) {
        // overlayImage is the redo control.
        overlayImage.setEnabled(isRedoEnabled);
    }

    @Override
    public void setPageId(String pageId) {
        // The literal string "null", in any letter case, means there is no previous page, so no
        // enter event is sent and captionText keeps its old value.
        if (!pageId.equalsIgnoreCase("null")) {
            captionText = pageId;
            String resolutionRatio = VideoUtils.getString(this, "pref_auto_resolution_ratio", "1080P");
            String mutiTemplateId = getMutiTemplateId();
            timeConsumingStatistics.setPrePageId(pageId);
            if (isAiEditor) {
                if (aiEditorStatistics != null) {
                    aiEditorStatistics.setPrePageId(pageId);
                }
                editorStatistics.getCaptionStatistics().setPrePageId(pageId);
                editorStatistics.getStickerStatistics().setPrePageId(pageId);
                StatisticsEvent event = aiEditorStatistics.createEvent("enter");
                event.putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()))
                        .putParam("resolution_ratio_auto", resolutionRatio)
                        .putParam("ai_media_detail", aiMediaDetail)
                        .putParam("experience_id", expId)
                        .putParam("experience_parameter", expParam)
                        .putParam("moment_detail", MyMomentStatistics.getMomentId());
                // extraInfo is read as a JSON object of string pairs. Each pair becomes an event
                // parameter. When parsing gives null, nothing extra is added.
                Map<String, String> extraParamsMap = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
                });
                if (extraParamsMap != null) {
                    for (String key : extraParamsMap.keySet()) {
                        event.putParam(key, extraParamsMap.get(key));
                    }
                }
                if (!TextUtil.isEmpty(keyFrom)) {
                    event.putParam("enter_source", keyFrom);
                    if (keyFrom.equals("unlock_material")) {
                        event.putParam("unlock_material_id", String.valueOf(unlockMaterialId));
                    }
                }
                Intent intent = getIntent();
                String sampleId = intent.getStringExtra("sample_id");
                // The source_* fields are only sent when the intent carries a multi-template id or
                // a sample id. The two category fields and sample_id are also skipped when empty.
                if (!TextUtils.isEmpty(mutiTemplateId) || !TextUtils.isEmpty(sampleId)) {
                    event.putParam("muti_template_id", mutiTemplateId);

                    String sourcePage = intent.getStringExtra("source_page");
                    String sourceFunction = intent.getStringExtra("source_function");
                    String sourceFunctionId = intent.getStringExtra("source_function_id");
                    String sourceFunctionPosition = intent.getStringExtra("source_function_position");
                    String sourceFunctionCategory = intent.getStringExtra("source_function_category");
                    String sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");

                    event.putParam("source_page", sourcePage)
                            .putParam("source_function", sourceFunction)
                            .putParam("source_function_id", sourceFunctionId)
                            .putParam("source_function_position", sourceFunctionPosition);
                    if (!TextUtils.isEmpty(sourceFunctionCategory)) {
                        event.putParam("source_function_category", sourceFunctionCategory);
                    }
                    if (!TextUtils.isEmpty(sourceFunctionCategoryPosition)) {
                        event.putParam("source_function_category_position", sourceFunctionCategoryPosition);
                    }
                    if (!TextUtils.isEmpty(sampleId)) {
                        event.putParam("sample_id", sampleId);
                    }
                }
                // This is true for MyMomentUndertakeActivity and any subclass of it.
                event.putParam("is_from_undertake", String.valueOf(this instanceof MyMomentUndertakeActivity));
                event.putParam("experience_parameter", getTemplateName());
                // abTestResult is read from the config once, when this activity is constructed, so
                // later config changes are not seen here.
                event.putIntParam("test_type", EditorTemplateState.toIntFlag(abTestResult));
                addRecommendStrategy(event);
                // For the AI editor the enter event is finished and dispatched inside an
                // AsyncDbCommand query, so it is sent after this method returns. The captured
                // event is still being filled there and must not be changed or sent by the caller.
                new AsyncDbCommand() {

                    @Override
                    protected Object executeQuery() {
                        return loadStatistics();
                    }

                    protected String loadStatistics() {
                        TemplateManager.getInstance().addExperienceId(event, EditorActivity.this);
                        //设置音乐 id
                        MusicEntity curAudioEntity = EditorTemplateUIController.getTimelineMusicEntity(editorEngine.getTimeline());
                        if (curAudioEntity == null) {
                            // -1 stands for "no music on the timeline" in music_id_auto. Otherwise
                            // the song's statistic id goes in as a long.
                            event.putIntParam("music_id_auto", -1);
                        } else {
                            event.putLongParam("music_id_auto", curAudioEntity.getStatisticSongId());
                        }
                        if (aiEditorStatistics != null) {
                            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
                        }
                        return null;
                    }
                }.execute();
            } else {
                editorStatistics.setPrePageId(pageId);
                StatisticsEvent event = editorStatistics.createEvent("enter");
                event.putParam("template_id", StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
                if (!TextUtil.isEmpty(keyFrom)) {
                    event.putParam("enter_source", keyFrom);
                    if (keyFrom.equals("unlock_material")) {
                        event.putParam("unlock_material_id", String.valueOf(unlockMaterialId));
                    }
                }

                event.putParam("resolution_ratio_auto", resolutionRatio);
                fillSourceParams(editorStatistics, event);
                event.putParam("experience_id", expId)
                        .putParam("experience_parameter", expParam);
                if (!TextUtils.isEmpty(mutiTemplateId)) {
                    event.putParam("muti_template_id", mutiTemplateId);
                }
                editorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
            }
        }
    }

    public String getMutiTemplateId() {
        // Intent.getStringExtra gives null when the extra is absent.
        Intent intent = getIntent();
        return intent.getStringExtra("muti_template_id");
    }

    //记录推荐策略
    private void addRecommendStrategy(StatisticsEvent event) {
        Object strategyObj = StatisticDataHelper.getInstance().get("recommend_strategy");
        // If no String strategy has been stored, no recommend fields are added at all.
        if (!(strategyObj instanceof String)) {
            return;
        }
        //推荐策略
        String strategy = (String) strategyObj;
        event.putParam("recommend_strategy", strategy);
        //如果策略是 media_parse，那么添加如下参数
        if ("media_parse".equals(strategy)) {
            // parse_duration is taken out with getAndRemove, so it is reported by at most one
            // event. parse_info and parse_result stay in the helper. The duration is removed even
            // when the info or result checks below return early, and in that case none of the
            // three parse fields is added.
            Object durationObj = StatisticDataHelper.getInstance().getAndRemove("parse_duration");
            if (!(durationObj instanceof Long)) {
                return;
            }
            long duration = (long) durationObj;
            Object infoObj = StatisticDataHelper.getInstance().get("parse_info");
            if (!(infoObj instanceof String)) {
                return;
            }
            String info = (String) infoObj;
            Object resultObj = StatisticDataHelper.getInstance().get("parse_result");
            if (!(resultObj instanceof String)) {
                return;
            }
            String result = (String) resultObj;
            event
                    .putParam("parse_duration", String.valueOf(duration))
                    .putParam("parse_info", info)
                    .putParam("parse_result", result);
        }
    }

    /**
     * Builds the play or save report for the normal editor only; the AI editor returns at once. An
     * empty eventType is only logged and still reported. The work runs on the app thread pool and
     * is dropped when there is no pool.
     */
    private void reportVideoStatistics(final String eventType, final long playDuration) {
        if (isAiEditor) {
            return;
        }
        if (TextUtil.isEmpty(eventType)) {
            Debugger.logVerbose(TAG, "onPlayVideoOrSaveStatistics, eventType null");
        }
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        if (threadPool == null) {
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                Debugger.logVerbose(TAG, "onPlayVideoOrSaveStatistics");
                ITimeline timeline = editorEngine.getCurrentTimeline();
                if (timeline == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, timeline is null");
                    return null;
                }
                IVideoTrack curVideoTrack = timeline.getVideoTrack(0);
                IAudioTrack curAudioTrack = timeline.getAudioTrack(0);
                if (curVideoTrack == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, video track is null");
                    return null;
                }
                // get(0) is called before the null check, so the first video track needs at least
                // one clip here.
                IVideoClip curVideoClip = curVideoTrack.getClipList().get(0);
                if (curVideoClip == null) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, video clip is null");
                    return null;
                }
                StringBuilder sourceClipStat = new StringBuilder();
                StringBuilder transitionStat = new StringBuilder(); //转场特效
                StringBuilder videoClipBuilder = new StringBuilder(); //视频片段

                List<IVideoClip> videoClipList = curVideoTrack.getClipList();
                //拼接所有视频片段及转场特效信息
                for (int i = 0; i < videoClipList.size(); i++) {
                    IVideoClip videoClip = (IVideoClip) curVideoTrack.getClip(i);
                    // The last-index flag tells the helpers which clip is the final one in the
                    // track. Transitions also get the index and the clip count.
                    StatisticsHelper.appendClipInfo(videoClip, videoClipBuilder, i == videoClipList.size() - 1);
                    StatisticsHelper.appendClipSourceInfo((IVideoClip) curVideoTrack.getClip(i), sourceClipStat, i == videoClipList.size() - 1);
                    StatisticsHelper.appendTransitionInfo(curVideoTrack.getTransition(i), i, videoClipList.size(), transitionStat);
                }
                int aiCaptionSize = timeline.getAICaptionSize();
                // Captions the user added = all captions minus AI ones. For example, 5 captions
                // with 2 AI give 3.
                int selfCaptionSize = timeline.getCaptionCount() - aiCaptionSize;

                // get tab_id
                EditorPreviewState previewState = (EditorPreviewState) editorControlView.getEditorStateManager().getPreviewState();
                // An empty tab_id is sent when the preview state is missing.
                String tab_id = previewState != null ? previewState.getCurrentTab() : "";

                StatisticsEvent statisticsEvent = editorStatistics.createEvent(eventType);
                statisticsEvent
                        .putParam("template_id", String.valueOf(StatisticsHelper.clampToZero(timeline.getTemplateId())))
                        .putParam("video_detail", sourceClipStat.toString())
                        .putParam("video_duration", String.valueOf(timeline.getDuration() / 1000))
                        .putParam("pic_size", VideoUtils.getRatioLabel(timeline.getWidth(), timeline.getHeight()))
                        .putParam("tab_id", tab_id)
                        .putParam("self_subtitle_count", String.valueOf(selfCaptionSize))
                        .putParam("ai_subtitle_cnt", String.valueOf(aiCaptionSize))
                        .putParam("transitions", transitionStat.toString())
                        .putParam("play_duration", String.valueOf(playDuration));
                // A missing track, a null clip list or an empty clip list all report music_source
                // "none" and music as the text "null".
                if (curAudioTrack == null || curAudioTrack.getClipList() == null || curAudioTrack.getClipList().isEmpty()) {
                    Debugger.logError(TAG, "onPlayVideoOrSaveStatistics, audio track is null");
                    statisticsEvent.putParam("music_source", "none")
                            .putParam("music", "null");
                } else {
                    //获取当前音频片段中音频的文件路径
                    IAudioClip curAudioClip = curAudioTrack.getClipList().get(0);
                    String curPath = curAudioClip.getFilePath();
                    Debugger.logDebug(TAG, "onPlayVideoOrSaveStatistics, curAudioClip.getZipFilePath: " + curPath);

                    //获取音频来源
                    String sourceType = StatisticsHelper.getResourceSourceType(curPath);
                    //获取统计上报的音频路径名
                    String audioPath = StatisticsHelper.getAudioEnName(sourceType, curPath);
                    statisticsEvent.putParam("music_source", sourceType)
                            .putParam("music", audioPath);
                }

                //是否静音
                if (curVideoTrack.isMuted()) {
                    statisticsEvent.putParam("is_mute", "true");
                } else {
                    statisticsEvent.putParam("is_mute", "false");
                }

                //获取滤镜效果
                List<BaseVideoClipEffect> effectList = curVideoClip.getEffectList();
                BaseVideoClipEffect curClipEffect = null;
                for (BaseVideoClipEffect effect : effectList) {
                    // The first non-null effect named "Lut" is taken as the filter. Any later Lut
                    // effects are ignored.
                    if (effect != null && effect.getName().equals("Lut")) {
                        curClipEffect = effect;
                        break;
                    }
                }

                if (curClipEffect == null) {
                    statisticsEvent.putParam("filter_type", "none");
                } else {
                    //获取以文件形式给出的滤镜id
                    String dataPath = curClipEffect.getStringValue("Data File Path");
                    String filterId = StatisticsHelper.getFilterId(dataPath);
                    if (!TextUtil.isEmpty(filterId)) {
                        // Negative strength counts as 0. It is then scaled to a percentage and
                        // truncated, so 0.756 gives "75".
                        float filterStrength = curClipEffect.getStrength() <= 0 ? 0 : curClipEffect.getStrength();
                        filterStrength = filterStrength * 100;
                        String filterValue = String.valueOf((int) filterStrength);
                        statisticsEvent.putParam("filter_type", filterId).putParam("filter_value", filterValue);
                    } else {
                        statisticsEvent.putParam("filter_type", "none");
                    }

                }
                editorStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                return null;
            }
        });
    }

    /**
     * Sends the AI editor's play event on the calling thread, unlike reportVideoStatistics, which
     * uses the pool. It does nothing outside the AI editor or when the timeline or statistics
     * object is missing.
     */
    private void reportAiPlayStatistics(long duration) {
        if (isAiEditor) {
            ITimeline timeline = editorEngine.getCurrentTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "onPlayVideoStatisticsIfAiEditor, timeline is null");
                return;
            }
            if (aiEditorStatistics == null) {
                return;
            }
            StatisticsEvent statisticsEvent = aiEditorStatistics.createEvent("play");
            statisticsEvent
                    .putParam("template_id", String.valueOf(StatisticsHelper.clampToZero(timeline.getTemplateId())))
                    .putParam("video_duration", String.valueOf(timeline.getDuration() / 1000))
                    .putParam("play_duration", String.valueOf(duration));
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
        }
    }

    /**
     * ai识别字幕编辑完毕点击确认按钮统计
     */
    public void reportAiSubtitleEdit(BaseCaption caption, String oldText, boolean isChangeTextAi, String tabId) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = statistics.createEvent("ai_subtitle_edit");
        event.putParam("subtitle_id", String.valueOf(caption.getCaptionId()))
                .putParam("recognize_content", caption.getOriginText())
                .putParam("before_content", oldText)
                .putParam("result_content", caption.getText())
                .putParam("is_success", isChangeTextAi ? "true" : "false")
                .putParam("tab_id", tabId)
                .putParam("subtitle_select", captionSourceType);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
        // The caption source is cleared after each report so the next event does not carry it
        // over.
        captionSourceType= "";
    }

    /**
     * 字幕创建、ai一键成片字幕添加完成确认按钮
     */
    public void reportSubtitleAdd(BaseCaption caption, boolean isRemodify, String tabId) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = null;
        // Caption type 2 reports template_subtitle, 1 reports ai_subtitle_edit and 0 reports
        // add_subtitle. Any other type sends nothing and keeps captionSourceType.
        if (caption.getCaptionType() == 2) {
            event = statistics.createEvent("template_subtitle");
        } else if (caption.getCaptionType() == 1) {
            event = statistics.createEvent("ai_subtitle_edit");
        } else if (caption.getCaptionType() == 0) {
            event = statistics.createEvent("add_subtitle");
        }
        if (event != null) {
            event.putParam("subtitle_id", String.valueOf(caption.getCaptionId()))
                    .putParam("add_time", String.valueOf(caption.getInTime()))
                    .putParam("result_content", caption.getText())
                    .putParam("is_remodify", isRemodify ? "true" : "false")
                    .putParam("color", "null")
                    .putParam("is_tick", "true")
                    .putParam("subtitle_style", caption.getCaptionStyleId())
                    .putParam("tab_id", tabId)
                    .putParam("subtitle_select", captionSourceType);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
            captionSourceType = "";
        }
    }

    /**
     * 点击字幕时的统计
     */
    public void reportSubtitleClick(BaseCaption caption, String source) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();
        StatisticsEvent event = statistics.createEvent("subtitle_click");
        event.putParam("subtitle_select", source);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 字幕调整等事件统计
     */
    void reportCaptionAdjust(String actionType, PointF newPt, PointF oldPt) {
        CaptionStatistics statistics = editorStatistics.getCaptionStatistics();

        StatisticsEvent event = statistics.createEvent("adjust_subtitle");
        event.putParam("oper_area", "preview");

        // The event is already created, but with no editor state nothing is dispatched.
        EditorBaseState editorState = getEditorState();
        if (editorState == null) {
            Debugger.logDebug(TAG, "onCaptionAdjustStatistics,state is null");
            return;
        }
        String stateExtra = editorState.getStateExtra();
        event.putParam("tab_id", stateExtra);

        // With no selected caption, subtitle_id is the text "null" and no subtitle_type is set.
        event.putParam("subtitle_id", selectedCaption == null ? "null" : String.valueOf(selectedCaption.getCaptionId()));

        if (selectedCaption != null) {
            // Types 2 and 3 still dispatch the event, only without subtitle_type.
            if (selectedCaption.getCaptionType() == 1) {
                //AI字幕
                event.putParam("subtitle_type", "ai");
            } else if (selectedCaption.getCaptionType() == 2) {
                //暂停统计。
                Debugger.logDebug(TAG, "onCaptionAdjustStatistics: caption type is TYPE_VIDEO_TYTLE");
            } else if (selectedCaption.getCaptionType() == 3) {
                //暂停统计。
                Debugger.logDebug(TAG, "onCaptionAdjustStatistics: caption type is TYPE_VIDEO_TAIL");
            } else {
                //普通字幕
                event.putParam("subtitle_type", "normal");
            }
        }
        // Operation "4" also sends the move direction computed from the old and new points. "7" is
        // marked as a re-modify. All other operations send only oper_type.
        if (actionType.equalsIgnoreCase("4")) {
            //调整方向
            String direction = StatisticsHelper.getCaptionDirection(newPt, oldPt);
            event.putParam("direction", direction).putParam("oper_type", actionType);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));

        } else {
            event.putParam("oper_type", actionType);
            if (actionType.equalsIgnoreCase("7")) {
                event.putParam("is_remodify", "true");
            }
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

    }

    @Override
    public void onCaptionPositionChanged(BaseCaption caption) {
        if (caption == null) {
            return;
        }
        List<PointF> rectList = caption.getBoundingRectangleVertices();
        // 106 is used as the caption height when fewer than four bounding vertices are available.
        // Otherwise the height is vertex 0's y minus vertex 1's y.
        float captionHeight = 106f;
        if (rectList != null && rectList.size() >= 4) {
            captionHeight = rectList.get(0).y - rectList.get(1).y;
        }

        PointF pointF = null;
        float offsetY;
        ITimeline timeline = editorEngine.getTimeline();
        if (caption.getCaptionType() == 2) {
            Debugger.logDebug(TAG, "setDefaultCaptionPosition: caption type is TYPE_VIDEO_TYTLE");
            offsetY = 0;
        } else if (caption.getCaptionType() == 3) {
            Debugger.logDebug(TAG, "setDefaultCaptionPosition: caption type is TYPE_VIDEO_TYTLE");
            offsetY = 0;
        } else if (caption.getCaptionType() == 4) {
            offsetY = CaptionUtils.getCaptionFontSize(timeline, captionFlag, isAiEditor);
            captionOffsetBottom = offsetY;
            captionOffsetTop = captionHeight;
        } else if (caption.getCaptionType() == 5) {
            offsetY = captionOffsetTop + captionOffsetBottom;
        } else {
            // Every other caption type sits at a fixed offset of 168.
            offsetY = 168f;
        }

        // With a timeline height of 0 or less, neither the translation nor the backup is changed.
        if (timeline.getHeight() > 0) {
            // offsetY / h * h cancels out, so y = -h/2 + offsetY + captionHeight/2. For example, h
            // = 1920, offset 168 and height 106 give -960 + 168 + 53 = -739.
            pointF = new PointF(0, -1f * timeline.getHeight() / 2 + offsetY / timeline.getHeight() * timeline.getHeight() + captionHeight / 2);
            caption.setTranslation(pointF);
        }
        if (pointF == null) {
            return;
        }
        caption.setBackupTranslation(pointF);
    }

    @Override
    public void onTemplateSelected(boolean ratioItemChanged, boolean lockMusic, boolean changed, boolean isCleared, boolean musicChanged) {
        Debugger.logDebug(TAG, "onTemplateStatusChanged,disableRatioChange:" + ratioItemChanged + ",changedRatio = " + lockMusic + "autoPlay = " + changed);
        // Only true when changed is set together with lockMusic or musicChanged.
        hasAspectRatio = (lockMusic || musicChanged) && changed;
        // A cleared template disables the adjust controls; any other selection enables them.
        setControlsEnabled(!isCleared);
    }

    @Override
    public void onManualEditClick() {
        // Clears the sticker rect and the current stickers before leaving the editing state.
        // Nothing happens when the preview view is missing.
        if (previewView != null) {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setCurrFaceSticker(null);
            hideEditRectsForSticker();
        }
    }

    /**
     * Disabling also sets isPipEditing, which is not reset on re-enable here. It also moves the
     * seek bar back to the saved auto ratio (default "1080P") and stores that ratio as the chosen
     * one. The up icon is dimmed to alpha 172 and goes back to full 255 when enabled.
     */
    private void setControlsEnabled(boolean isEnabled) {
        adjustLayout.setEnabled(isEnabled);
        adjustLayout.setClickable(isEnabled);
        adjustQualityButton.setEnabled(isEnabled);
        adjustButton.setEnabled(isEnabled);
        if (isEnabled) {
            adjustHideButton.setVisibility(View.INVISIBLE);
            actionBarUpIcon.setImageAlpha(255);
        } else {
            isPipEditing = true;
            String preRadio = VideoUtils.getString(this, "pref_auto_resolution_ratio", "1080P");
            nodeSeekBar.setSelectPosition(nodeSeekBar.indexOfNode(preRadio));
            VideoUtils.saveString(this, "pref_choose_resolution_ratio", preRadio);
            adjustHideButton.setVisibility(View.VISIBLE);
            actionBarUpIcon.setImageAlpha(172);
        }
    }

    /**
     * A null state is ignored. The tab id is turned into an index by the state before the click is
     * performed.
     */
    public void applyPreviewState(EditorPreviewState uiState, String targetTabId, boolean internalFlag) {
        if (uiState != null) {
            EditorPreviewUIController uiController = (EditorPreviewUIController) uiState.getUiController();
            int tabIndex = uiState.indexOfTab(targetTabId);
            performTabClick(uiController, tabIndex, internalFlag);
        }
    }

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
                ((EditorTemplateState) baseState).updateExtractButton(editorEngine.getCurrentPosition());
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
                panelWrapper.setVisibleChangeListener(panelVisibleChangeListener);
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
        aiCacheSaveHelper.pop(stackId);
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
                    public void onItemSelected(View v, int index, Object data, boolean fromUser) {
                        // Picking the music tab cancels both pending tip messages, stops observing
                        // the list and closes a showing tip, so no recommendation appears over the
                        // music panel.
                        if (data instanceof IconTextMenuData && ((IconTextMenuData) data).getTextResId() == R.string.preview_tab_music) {
                            messageHandler.removeMessages(3);
                            messageHandler.removeMessages(4);
                            if (musicRecommendViewModel != null) {
                                musicRecommendViewModel.musicLiveData.removeObservers(EditorActivity.this);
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
        musicRecommendViewModel.musicLiveData.observe(EditorActivity.this, list -> showMusicRecommendTip(list));
        messageHandler.sendEmptyMessageDelayed(3, 3000L);
    }

    private void showMusicRecommendTip(List recommendSongs) {
        Debugger.logDebug(TAG, "music recommend : data changed");
        LayoutInflater.from(EditorActivity.this).inflate(R.layout.music_recommend_tip_view, (ViewGroup) findViewById(android.R.id.content));
        tipContainer = (ViewGroup) findViewById(R.id.music_recommend_tip_layout);
        // When the list value is null the layout stays inflated but no tip is built.
        if (musicRecommendViewModel.musicLiveData.getValue() == null) {
            Debugger.logDebug(TAG, "music recommend : get MusicRecommendViewModel data value is null");
            return;
        }
        musicRecommendTipView = new MusicRecommendTipView(tipContainer, musicRecommendViewModel.musicLiveData.getValue(), new WeakReference<>(editorControlView), EditorActivity.this, new MusicRecommendTipView.IMusicRecommendListener() {
            @Override
            public void onRecommendAction(String action) {
                // Message 2 is sent only when the guide flag is not yet stored and no message 2 is
                // queued, so repeated actions do not stack it.
                if (!VideoUtils.getBoolean(EditorActivity.this, "has_show_generate_user_guide_tips", false) && !messageHandler.hasMessages(2)) {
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
        musicRecommendViewModel.musicLiveData.removeObservers(EditorActivity.this);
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
                    getString(R.string.repeal_image_matting).equals(operationSaveHelper.peekUndo().getName())) {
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
                            TextUtils.equals(operationSaveHelper.peekRevert().getName(),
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
    public void postToUiThread(Runnable runnable) {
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

    public boolean isFromEditorSdk() {
        return isFromEditorSdk;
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

    protected void onCompileResult(int resultCode, Intent data) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayerError(int errorCode, String message) {

    }

    @Override
    public void onPlayerInfo(int infoCode, String message) {

    }

    @Override
    public void onPlayPositionChanged(long position, boolean fromUser) {

    }

    @Override
    public void onFaceStickerEffect(BaseVideoClipEffect effect) {

    }

    private void updateTimelineState(boolean inSeek, boolean needRefreshUi) {
    }
    /**
     * Reports the total time on this page since pageStartTime, in milliseconds. It does nothing
     * until editorStatistics exists. The template_id parameter carries cropMode.
     */
    private void reportTotalDuration(String durationType) {
        if (null == editorStatistics) {
            return;
        }
        StatisticsEvent event = editorStatistics.createEvent("total_duration");
        event.putParam("duration_type", durationType).
                putParam("page_duration", String.valueOf(System.currentTimeMillis() -
                pageStartTime)).putParam("template_id", String.valueOf(cropMode));
        // is_oper is added only when the save helper exists. It is "true" when there is at least
        // one operation that can be undone.
        if (null != operationSaveHelper) {
            event.putParam("is_oper", operationSaveHelper.canUndo() ? "true" : "false");
        }
        // The source path goes out as import_status only while there are unsaved changes;
        // otherwise the key is left off the event.
        if (isFromEditorSdk) {
            event.putParam("import_status", sourcePath);
        }
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Looks for the first selected path that yields a valid index and stores it in columnIndex.
     * Returns 0 when one is found, -1 otherwise.
     */
    private int findResultIndex() {
        // selectedPaths must be non-null. Each failed lookup leaves columnIndex at -1. With an
        // empty list, columnIndex keeps its previous value.
        Iterator<String> iterator = selectedPaths.iterator();
        while (iterator.hasNext()) {
            columnIndex = EditUtils.validatePictorialContribution(this, iterator.next(), editorEngine, sourceWidth, sourceHeight);
            if (columnIndex != -1) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void onEngineReady() {

    }

    public String getSessionId() {
        return expId;
    }

    public String getTemplateName() {
        return expParam;
    }

    public long getAiRequestId() {
        return aiRequestId;
    }

    public void setResourceSize(String detail) {
        aiClipDetail = detail;
    }

    /**
     * This returns isFirstLaunch, which starts true until setPreviewReady changes it.
     */
    public boolean isPreviewReady() {
        return isFirstLaunch;
    }

    public void setPreviewReady(boolean isSet) {
        isFirstLaunch = isSet;
    }

    public boolean isSingleEditMode() {
        return launchMode == 1;
    }

    /**
     * This sets autoPlay2 and nothing else.
     */
    public void setTouchEnabled(boolean enabled) {
        autoPlay2 = enabled;
    }
    /**
     * This only stores the flag in isMuted, which isTemplateApplied returns.
     */
    public void setTemplateApplied(boolean applied) {
        isMuted = applied;
    }

    public boolean isTemplateApplied() {
        return isMuted;
    }

    /**
     * This only stores the flag in isAbTestEnabled, which isTemplateDownloading returns.
     */
    public void setTemplateDownloading(boolean isDownloading) {
        isAbTestEnabled = isDownloading;
    }

    public boolean isTemplateDownloading() {
        return isAbTestEnabled;
    }

    /**
     * Any source extra missing from the launching intent is passed on as null.
     */
    private void fillSourceParams(EditorStatistics statistic, StatisticsEvent event) {
        Intent intent = getIntent();
        String sourcePage = intent.getStringExtra("source_page");
        String sourceFunction = intent.getStringExtra("source_function");
        String sourceCategory = intent.getStringExtra("source_function_category");
        String functionId = intent.getStringExtra("source_function_id");
        String categoryPosition = intent.getStringExtra("source_function_category_position");
        String functionPosition = intent.getStringExtra("source_function_position");

        statistic.addSourceParams(event, sourcePage, sourceFunction, sourceCategory, functionId, categoryPosition, functionPosition);
    }

    public void reportExpose(JsonArray jsonArray) {
        if (null == aiEditorStatistics) {
            return;
        }
        // This is the exposure event for page "116"; the item list goes out as one JSON string.
        StatisticsEvent event = aiEditorStatistics.createCustomEvent("116", "expose");
        aiEditorStatistics.setPrePageId(captionText);
        // -1 means no AI request; it is reported as an empty video id.
        aiEditorStatistics.setVideoId(aiRequestId == -1 ? "" : (aiRequestId + ""));
        event.putParam("item", jsonArray.toString());
        aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    public void reportResourceDownload(String resourceType,String resourceSize,String function_id, long costTime, String resultType, String failReason, int functionPosition) {
        if (null == timeConsumingStatistics) {
            return;
        }
        StatisticsEvent event = timeConsumingStatistics.createEvent("resource_download");
        event.putParam("function", resourceType);
        event.putParam("function_id", function_id);
        event.putParam("resource_size", resourceSize);
        event.putParam("function_position", String.valueOf(functionPosition));
        event.putParam("download_duration", String.valueOf(costTime));
        event.putParam("download_status", resultType);
        event.putParam("download_fail_reason", failReason);
        timeConsumingStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * editorStatistics and editorEngine must be set before this runs. The template ids are read
     * from the current timeline.
     */
    private void initCompileStatistics() {
        reportAutoTemplateId();
        editorStatistics.getClickGenerateStatistics().setPageId(getClass().getSimpleName());
        editorStatistics.getClickGenerateStatistics().setUserType(UserInfoHelper.getInstance().getUserInfo().getUserType());
        editorStatistics.getClickGenerateStatistics().setGuestPackageName(guestPackageName);
        editorStatistics.getClickGenerateStatistics().setClickResult(compileStatus);
        editorStatistics.getClickGenerateStatistics().setFailType(columnIndex);
        editorStatistics.getClickGenerateStatistics().setImportSource(editMode);
        editorStatistics.getClickGenerateStatistics().setTemplateId(StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
        editorStatistics.getClickGenerateStatistics().reportClickGenerate();
    }

    public void refreshTemplateState() {
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        if(editorStateManager != null){
            EditorBaseState eidtState = editorStateManager.getPreviewState();
            // Only a template preview state has time options to refresh; other states are left
            // alone.
            if(eidtState instanceof EditorTemplateState){
                EditorTemplateState state = (EditorTemplateState)eidtState;
                state.updateTimeOption();
            }
        }
    }

    private void clearCaptionSelection() {


    }

    /**
     * A null clip leaves the progress view untouched. Without a view model the progress is always
     * shown. Otherwise it is shown only for the clip under the playhead in key-frame mode, or for
     * the selected clip, matched by track and clip index.
     */
    private void updateMattingProgress(IVideoClip clip, int progress) {
        if (clip == null) {
            return;
        }
        boolean shouldShow = true;
        IVideoClip currentNode = null;
        if (editViewModel != null) {
            TimelineViewModel viewModel = editViewModel.getTimelineViewModel();
            if (viewModel != null && editorEngine != null) {
                ClipModel node;
                if (viewModel.isKeyFrameEnabled()) {
                    long currentPosition = editorEngine.getCurrentPosition();
                    node = viewModel.getClipAt(currentPosition);
                } else {
                    node = viewModel.getSelectedVideoClip();
                }
                currentNode = node != null ? (IVideoClip) node.getClip() : null;
            }

            shouldShow = currentNode != null && currentNode.getTrackIndex() == clip.getTrackIndex() && currentNode.getClipIndex() == clip.getClipIndex();
        }
        Debugger.logDebug("EditorActivity_TAG", "updateMattingProgress show:" + shouldShow);
        if (shouldShow) {
            showMattingProgress(progress);
        } else {
            hideMattingProgress();
        }

    }

    private void showMattingProgress(int progress) {

        // Visibility is changed only when needed; the text is refreshed on every call.
        if (mattingProgressLayout.getVisibility() != View.VISIBLE) {
            mattingProgressLayout.setVisibility(View.VISIBLE);

        }
        mattingProgressText.setText(String.format(getResources().getString(R.string.matting_processing), progress));
    }

    private void hideMattingProgress() {

        mattingProgressLayout.setVisibility(View.GONE);

    }

    public boolean isPointInCaption(BaseCaption baseCaption, int width, PointF point) {
        if (editorEngine == null || baseCaption == null) {
            return false;
        }
        List<PointF> localBounds = baseCaption.getCaptionBoundingVertices(width);
        // Fewer than four vertices cannot form the quadrilateral built below, so the point counts
        // as outside.
        if (localBounds == null || localBounds.size() < 4) {
            return false;
        }
        List<PointF> bounds = new ArrayList<>();
        for (int i = 0; i < localBounds.size(); ++i) {
            PointF scaled = editorEngine.scalePoint(localBounds.get(i));
            // Vertices the engine cannot scale are dropped rather than failing the whole test.
            if (scaled != null) {
                bounds.add(scaled);
            }
        }
        if (bounds.size() == 0) {
            return false;
        }
        int timelinePadding = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
        // This is the diagonal of a padding-by-padding square, padding times root two. A padding
        // of 10 px gives about 14.14 px. The square is computed in int before widening to double.
        double paddingRange = Math.sqrt(2 * timelinePadding * timelinePadding);
        // After this call, bounds supplies the polygon corners, so the hit area includes the
        // padding.
        ViewUtils.expandPointsOutward(bounds, paddingRange);
        RectF rectF = new RectF();
        // 创建Path对象，并添加点以形成不规则多边形
        Path path = new Path();
        path.moveTo(bounds.get(0).x, bounds.get(0).y); // 第一个点
        path.lineTo(bounds.get(1).x, bounds.get(1).y); // 第二个点
        path.lineTo(bounds.get(2).x, bounds.get(2).y); // 第三个点
        path.lineTo(bounds.get(3).x, bounds.get(3).y); // 第四个点
        path.close(); // 闭合路径
        // Only the first four points are used. The bounding rectangle is computed so it can serve
        // as the Region clip below.
        path.computeBounds(rectF, true);
        // 创建一个Region，用于表示不规则多边形
        Region polygonRegion = new Region();
        // 以多边形的外接矩形作为Region的裁剪范围
        polygonRegion.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));

        // This is a side effect of the hit test: with no caption selected, the source type becomes
        // "video" whether or not the point hits.
        if (selectedCaption == null) {
            captionSourceType = "video";
        }

        // Touch coordinates are truncated to int to match the Region's integer grid.
        return polygonRegion.contains((int) point.x, (int) point.y);
    }

    public void dismissTipViews() {
        if (captionTipView != null ) {
            if (captionTipView.isTipShowing()) {
                captionTipView.dismissPopup();
            }
        }
        if (captionTipView2 != null) {
            if (captionTipView2.isTipShowing()) {
                captionTipView2.dismissPopup();
            }
        }
    }

    /**
     * The dialog is created once and reused. The button and dismiss listeners are set again on
     * every show, so they capture this call's isAdd, isAddSound and isTemplate.
     */
    public void showDeleteCaptionDialog(boolean isAdd, boolean isAddSound, boolean isTemplate) {
        if (customAlertDialog == null) {
            customAlertDialog = CustomAlertDialog.createDeleteDialog(this, 5);
        }
        if (!customAlertDialog.isShowing()) {
            customAlertDialog.setMessage(getString(R.string.editor_text_read_added_tts_is_delete))
                    .setNeutralButton(R.string.editor_text_read_delete_text_and_audio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                            // Removing the audio comes first because deleteMusicByCaption finds
                            // the read-aloud clip through the caption, or the template's first
                            // caption, before that caption is removed.
                            deleteMusicByCaption(isTemplate);
                            if (isTemplate) {
                                if (captionTemplateRectListener != null) {
                                    captionTemplateRectListener.removeCaptionTemplate(isAddSound);
                                }
                            } else {
                                // A selected caption with empty text never keeps sound, so
                                // isAddSound is forced to false.
                                deleteCaption(isAdd, selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText()) ? false : isAddSound);
                            }
                        }
                    }).setPositiveButton(R.string.editor_text_read_delete_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                            if (isTemplate) {
                                if (captionTemplateRectListener != null) {
                                    captionTemplateRectListener.removeCaptionTemplate(isAddSound);
                                }
                            } else {
                                deleteCaption(isAdd, selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText()) ? false : isAddSound);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                        }
                    });

            // This runs after every dismiss, including those done inside the button handlers. For
            // a non-template caption with empty text, deleteCaption(isAdd, false) therefore also
            // follows a button action.
            customAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isTemplate) {
                        if (selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText())) {
                            deleteCaption(isAdd, false);
                        }
                    }
                }
            });

            customAlertDialog.show();
            customAlertDialog.setPositiveTextColor(getResources().getColor(R.color.white));
            customAlertDialog.setNeutralTextColor(getResources().getColor(R.color.white));
        }
    }

    private void deleteMusicByCaption(boolean isTemplate) {
        IAudioTrack audioTrack = null;
        IAudioClip audioClip = null;
        BaseCaption changeCaption = null;
        if (isTemplate) {
            // In template mode only the first caption of the template is checked for linked audio.
            // A missing or empty template means nothing is removed.
            if (captionTemplateRectListener != null && captionTemplateRectListener.getCaptionTemplate() != null && !captionTemplateRectListener.getCaptionTemplate().getCaptionList().isEmpty()) {
                changeCaption = captionTemplateRectListener.getCaptionTemplate().getCaptionList().get(0);
            }
        } else {
            changeCaption = selectedCaption;
        }
        if (changeCaption == null) {
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<? extends IAudioTrack> audioTrackList = timeline.getAudioTrackList();
        for (IAudioTrack audioTrack1 : audioTrackList) {
            if (audioTrack1 == null) {
                Debugger.logError("EditorActivity_TAG", "deleteMusicByCaptionSoundPath: audio track is null");
                continue;
            }
            for (IAudioClip audioClip1 : audioTrack1.getClipList()) {
                // A text-read id of 0 means the caption has no read-aloud audio, so it never
                // matches.
                if (changeCaption.getTextReadId() != 0 && changeCaption.getTextReadId() == audioClip1.getTextReadId()) {
                    audioClip = audioClip1;
                    audioTrack = audioTrack1;
                    // This exits only the clip loop; the track loop continues. If several tracks
                    // match, the match in the last such track is the one removed.
                    break;
                }
            }
        }
        if (audioClip == null) {
            return;
        }
        audioTrack.removeClip(audioClip.getClipIndex(), true);
        // The now-empty track is removed only when it is the last audio track. Removing the last
        // track leaves the indices of the remaining tracks unchanged.
        if (audioTrack.getClipCount() == 0 && timeline.getTrackIndex(audioTrack) == timeline.getAudioTrackCount() - 1) {
            timeline.removeAudioTrack(timeline.getTrackIndex(audioTrack));
        }
    }


    /**
     * Brings the play/pause button, the music tip and the pip lock in line with the engine; with
     * refreshRects the caption and sticker rects of the current position are redrawn too.
     */
    private void refreshPlayPauseState(boolean refreshRects) {
        if (editorEngine == null) {
            return;
        }
        updatePlayState(editorEngine.isPlaying() ? 2 : 1);
        if (refreshRects && previewView != null) {
            long position = editorEngine.getCurrentPosition();
            updateDrawFlags(position);
            previewView.updateStickerRectVisibility(position);
        }
    }

    /**
     * Sets the play/pause button from a tool that drives playback itself.
     *
     * @param showPlay true shows the play icon, false the pause icon
     * @param enabled  whether the button takes taps
     */
    public void updatePlayButton(boolean showPlay, boolean enabled) {
        if (playAndPauseButton == null) {
            return;
        }
        if (showPlay) {
            playAndPauseButton.showPlayState();
        } else {
            playAndPauseButton.showPauseState();
        }
        playAndPauseButton.setEnabled(enabled);
    }

    /**
     * Selects the first of the given stickers, the list being ordered longest first.
     */
    private void selectStickers(List<BaseSticker> stickers) {
        selectSticker(stickers.get(0));
    }

    private void setCaptionRectSelected(boolean selected) {
        if (!selected) {
            selectedCaption = null;
        }
        if (previewView != null) {
            previewView.setDrawRectVisible(selected ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPipRectChanged() {
        return pipRectChanged;
    }

    public void setPipRectChanged(boolean changed) {
        pipRectChanged = changed;
    }

    public void updatePipRect(IVideoClip videoClip) {
        if (previewView != null) {
            previewView.showPipRect(videoClip);
        }
    }

    public void setBackgroundEditMode(boolean backgroundEditMode) {
        this.backgroundEditMode = backgroundEditMode;
    }

    public boolean isBackgroundEditMode() {
        return backgroundEditMode;
    }

    public void setBottomMenuVisible(boolean visible, boolean animate) {
        if (bottomLayout == null) {
            return;
        }
        if (animate) {
            if (visible) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            animateLayoutVisibility(bottomLayout, visible);
        } else {
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showTitleBar(boolean visible, boolean animate) {
        if (visible) {
            showActionBar(animate);
        } else if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back from the clip-extract panel: the top bar and the template button follow the state now
     * on top.
     */
    public void refreshEditorPanel(boolean refreshTopBar) {
        if (refreshTopBar) {
            updateTopBarVisibility();
        }
    }

    /**
     * The extract panel's edit counts, as JSON, for the export page.
     */
    public void setEditInfo(String editInfo) {
        this.editInfo = editInfo;
    }

    public String getEditInfo() {
        return editInfo;
    }

    /**
     * Template list type of this editor: AI-editor templates or regular ones.
     */
    public int getTemplateType() {
        return isAiEditor ? TEMPLATE_TYPE_AI : TEMPLATE_TYPE_NORMAL;
    }

    public void setMusicTipShowing(boolean showing) {
        musicTipShowing = showing;
    }

    public boolean isMusicTipShowing() {
        return musicTipShowing;
    }

    public void onMusicTipDismiss() {
        musicTipShowing = false;
    }

    public String getLastClickType() {
        return lastClickType;
    }

    public void setLastClickType(String lastClickType) {
        this.lastClickType = lastClickType;
    }

    /**
     * A template was tapped in the template panel: the guide tip pointing at it is no longer
     * needed.
     */
    public void onTemplateClicked() {
        messageHandler.removeMessages(MSG_DISMISS_CAPTION_TIP);
        if (captionTipView != null) {
            captionTipView.dismissAndRelease();
            captionTipView = null;
        }
    }

    public void setTemplateDataLoaded(boolean loaded) {
        templateDataLoaded = loaded;
    }

    public boolean isTemplateDataLoaded() {
        return templateDataLoaded;
    }

    /**
     * The music library was opened from the template panel: a showing music recommendation tip is
     * closed.
     */
    public void onMusicLibraryOpened() {
        messageHandler.removeMessages(4);
        if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
            musicRecommendTipView.dismissTip(true);
        }
    }
}
