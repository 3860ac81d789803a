/*
 * Drives the export screen: it applies the draft timeline handed over through IntentDataHolder to
 * an editor engine, optionally waits for portrait matting, exports to a temporary file, saves that
 * file into the media library, and then turns into a playback page for the result. A local
 * broadcast carrying a per-instance token starts the compile, and instances with a different token
 * that have not yet succeeded close themselves. Engine results that arrive while the page is in
 * the background are parked in compileState and replayed by onResume through VideoHandler.
 * Failures are retried first at the same size, then at lower resolutions, before the fail dialog
 * appears. After success the page saves works or drafts on a thread pool, reports statistics, and
 * the Done button routes to the caller, the publish flow or a home screen depending on how the
 * page was launched.
 */
package com.coloros.videoeditor.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.coloros.common.FolderConstants;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.VideoEditorContext;
import com.coloros.common.deeplink.DeeplinkUploadHelper;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppPackageName;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteJumpUtils;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.MaterialTaskCoreActivity;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.VideoPlayActivity;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.convert.utils.ConvertUtils;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.BannerBean;
import com.coloros.videoeditor.editor.guest.CompileResult;
import com.coloros.videoeditor.editor.guest.GuestEditorActivity;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.ui.CompileUserActivityView;
import com.coloros.videoeditor.editor.ui.SquareProgressBar;
import com.coloros.videoeditor.editor.viewmodel.CompileViewModel;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IHardwareErrorListener;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITimelineCompileListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFrameRetriever;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.satistics.EngineStatisticHandler;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.OnBytebufferFetchListener;
import com.coloros.videoeditor.publish.PublishActivity;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.manager.UserActivityManager;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.util.TxReportHelper;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.templateoperation.TemplateMultipleActivity;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.ui.webview.SoloopWebExtActivity;
import com.coloros.videoeditor.ui.webview.SoloopWebExtFragment;
import com.coloros.videoeditor.ui.widget.RedActivityView;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.util.CompileUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 视频编译界面
 */
public class CompileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CompileActivity";

    /**
     * 主线程消息what： 更新时间戳
     */
    private static final int MSG_UPDATE_TIMESTAMP = 0;

    /**
     * 主线程消息what： 编译成功
     */
    private static final int MSG_COMPILE_SUCCESS = 1;

    /**
     * 主线程消息what： 编译失败
     */
    private static final int MSG_COMPILE_FAIL = 2;

    /**
     * 消息what:显示视频帧
     */
    private static final int MSG_LOAD_VIDEO_FRAME = 3;

    /**
     * 编译来源
     */
    private static final int SOURCE_NORMAL = 1;
    /**
     * Together with SOURCE_NORMAL these are values of the compile_source extra; isNormalSource
     * treats every value except SOURCE_TEMPLATE and SOURCE_CAMERA_TEMPLATE as normal, and
     * SOURCE_IMITATE also marks the launch as a third-party call.
     */
    private static final int SOURCE_TEMPLATE = 2;
    private static final int SOURCE_CAMERA_TEMPLATE = 3;
    private static final int SOURCE_IMITATE = 5;

    /**
     * Result codes set for the launching activity: MAIN on the template-guide route, BACK_TO_EDIT
     * and BACK_TO_SELECT from the Done routes and from banner deeplinks; onActivityResult also
     * forwards BACK_TO_SELECT from a child screen and finishes.
     */
    private static final int RESULT_CODE_MAIN = 101;
    private static final int RESULT_CODE_BACK_TO_EDIT = 102;
    private static final int RESULT_CODE_BACK_TO_SELECT = 103;

    /**
     * Passed as the encoder flags to every exportVideo call, including each retry; the fallback
     * path only changes the output height, never these flags.
     */
    private static final int COMPILE_ENCODER_FLAGS = 1024;

    /**
     * Compared case-insensitively with templateCameraStartFrom; a match behaves like a non-empty
     * act_id: success shows the done label, hides the red activity view, and the saved video goes
     * into the login-then-publish flow.
     */
    private static final String START_FROM_OPPO_COMMUNITY_H5 = "oppo_community_h5";

    /**
     * Computed once when the class loads; used as the prefix stripped from editor-SDK output
     * directories to get a path relative to external storage.
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 结果：主动退出
     */
    private static final String RESULT_COMPILE_BACK = "back";

    /**
     * 结果：编译失败
     */
    private static final String RESULT_COMPILE_FAIL = "fail";

    /**
     * 采样估算的最长时间，单位：纳秒
     */
    private long maxEstimateNanos = 3000000000L;

    /**
     * 要采样的最小样本个数
     */
    private long minSampleCount = 20L;

    /**
     * 要采样的最大差异百分点
     */
    private float maxSpeedDiff = 10.0F;

    /**
     * 进度显示中编译所占的比例，其余为智能抠图
     */
    private double compileRatio = 1.0;

    /**
     * Read from the task_id query parameter of oaps_url and forwarded unchanged to the publish
     * page.
     */
    private String taskId;

    /**
     * 保存草稿要用的videoID
     */
    private long videoId;

    /**
     * CompileActivity的启动源信息
     */
    String sourcePage;
    /**
     * These launch-source strings come straight from intent extras; addSourceInfo adds each to
     * statistics events only when it is non-empty.
     */
    String sourceFunction;
    String sourceFunctionCategoryPosition;
    String sourceFunctionPosition;
    String sourceFunctionCategory;
    String sourceFunctionId;

    /**
     * Decides in finishWithResult whether a result is returned immediately; for SOURCE_IMITATE
     * launches from the camera package, Done publishes the result on the third_compile_result bus
     * instead.
     */
    private String thirdCallPackageName;
    /**
     * Read only for template sources; matched against the community-H5 constant to switch the
     * post-success flow to publishing and to hide the red activity view.
     */
    private String templateCameraStartFrom;
    /**
     * 从模板进来时的模板id
     */
    String templateFeedId;

    String extraInfo;
    /**
     * 详细标签
     */
    String labelDetail;

    /**
     * 是否执行替换
     */
    boolean isReplaced;

    boolean isOrder;

    /**
     * Reported as experience_id and experience_parameter by addTabStatistics, defaulting to empty
     * strings when missing.
     */
    String expId;
    String expParam;

    private SuitableSizeG2TextView actionBarBack;
    private SuitableSizeG2TextView actionBarDone;
    private SuitableSizeG2TextView tipsView;
    private SuitableSizeG2TextView remainTimeView;
    private SuitableSizeG2TextView durationView;

    private LinearLayout taskTipView;
    private SuitableSizeG2TextView taskTipText;
    private SuitableSizeG2TextView taskTipGoCheck;
    private RelativeLayout actionBar;
    private RelativeLayout videoViewLayout;

    /**
     * Shows both the grabbed cover frame and the combined matting-plus-compile progress value.
     */
    private SquareProgressBar progressBar;
    /**
     * Plays the exported file after success; onDestroy releases and nulls it, which is why onPause
     * looks it up again when it is null.
     */
    private CustomVideoView videoView;

    private ImageView playButton;
    private ImageView videoCoverView;
    /**
     * Created lazily and reused; onCompileSuccess dismisses it if it is still open when the
     * success UI is shown.
     */
    private CustomAlertDialog quitDialog;
    private CustomAlertDialog failDialog;
    private RedActivityView redActivityView;
    /**
     * Holds the activity only through a weak reference; engine callbacks and pool jobs funnel
     * their UI work through it, and onDestroy clears its queue.
     */
    private VideoHandler messageHandler = new VideoHandler(this);
    /**
     * Created in initEditorEngine before super.onCreate; finish() nulls it unless the instance was
     * cancelled, after which methods that null-check it return early.
     */
    private EditorEngine editorEngine;
    /**
     * Created lazily on a pool thread from outputVideoPath the first time a paused frame is
     * fetched, and released in onDestroy.
     */
    private IVideoFrameRetriever frameRetriever;
    private LocalStartCompileReceiver localCompileReceiver;
    private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;
    private SDCardBroadcastReceiver sdCardReceiver;
    private PopupWindowStatistics popupWindowStatistics;
    /**
     * Still null while initEditorEngine runs on first creation, so the setup call inside that
     * method is skipped and onCreate repeats it.
     */
    private CompileActivityStatistics statistics = null;

    /**
     * 进入界面的时间，用于计算停留时长
     */
    private long resumeTimeMs;

    /**
     * Popped from IntentDataHolder in loadDraftInfo; when it is null, neither works nor template
     * works are saved.
     */
    private DraftInfo draftInfo;
    private BannerBean bannerBean;
    private ImageView bannerImage;
    /**
     * Supplies banner, material-task and limited-sticker data; loadData runs in onCreate for
     * non-overseas users and again after success outside simple mode.
     */
    private CompileViewModel compileViewModel;
    private CompileUserActivityView userActivityView;
    /**
     * Set from the KEY_IS_ACTIVITY_START_FROM_WEB extra; it sends the Done button back to the web
     * activity.
     */
    private boolean fromWeb;
    /**
     * 通过oaps_url传递过来的参数
     */
    private Uri uri;
    /**
     * Taken from the start_from query parameter of oaps_url and forwarded as the publish topic
     * source.
     */
    String startFrom;
    /**
     * Random for every creation; sent with the start broadcast and compared by each
     * LocalStartCompileReceiver, so an instance can tell its own broadcast from one sent by
     * another compile screen, even after recreation.
     */
    private String compileToken;
    /**
     * Resolution label passed to template saving and the template export page; template sources
     * overwrite it from the CompileVideoResolution extra.
     */
    private String video_resolution;
    /**
     * Filled by updateStatisticsIds from the timeline and used only in the page-duration event,
     * together with templateIdAutoStat.
     */
    private String templateIdStat;
    private String templateIdAutoStat;
    /**
     * True means a compile may still be started: onResume sends the start broadcast only while it
     * is set, the receiver clears it before compiling, and the success message clears it again. A
     * restored state without a saved output path sets it back to true.
     */
    private boolean compileComplete = true;
    boolean fromAiEditor = false;
    private boolean isPausedByUser = false;
    /**
     * Written by the save job on a pool thread and read by the Done handler to choose the
     * save_result value and the draft-failure toast.
     */
    private boolean worksSaved = false;
    /**
     * Holds the latest still image: first the timeline cover grab, later frames fetched on pause.
     * It is shown on the cover view, saved as the publish topic image and recycled in onDestroy.
     */
    private Bitmap grabbedBitmap;

    /**
     * 合成的视频输出的临时路径
     */
    private String outputTmpPath = null;

    /**
     * 保存后的文件路径
     */
    private String outputPath = null;

    /**
     * 保存后的文件Uri
     */
    private String dcimUri = null;

    /**
     * 进度条开始时间
     */
    private long progressStartNanos = 0L;

    /**
     * 进度条开始进度值
     */
    private float progressStartValue = 0.0F;

    /**
     * 是否从我的时刻进入
     */
    boolean fromMyMoment = false;

    /**
     * 时间轴时长
     */
    private long timelineDuration;

    /**
     * Last playback position in milliseconds, sampled by the timestamp loop in VideoHandler.
     */
    private long videoPositionMs;

    private boolean isPausedByHome = false;

    /**
     * 标记视频是否编译成功
     */
    private boolean compileSuccess = false;

    /**
     * 速度采样：实时采样计算的速度
     */
    private double speedSample = 0.0;

    /**
     * 速度采样：需要计算速度的样本点数量
     */
    private int sampleCount = 0;

    /**
     * 速度采样：计算的速度连续保持平稳的样本点数量
     */
    private int stableSampleCount = 0;

    /**
     * 剩余编译时间，单位秒
     */
    private long remainSeconds = 0L;

    /**
     * For editor-SDK launches this starts as the requested output path; after a successful save it
     * becomes the saved absolute path, which playback, frame grabs, saved state and getOutputPath
     * use.
     */
    String outputVideoPath = null;

    /**
     * 标记从视频流进入
     */
    boolean fromVideoFeedBridge = false;

    /**
     * 判断是否由视频流一对多进入
     */
    boolean isRecommend = false;

    /**
     * 是否点击了任务提示的“去查看”
     */
    private boolean unlockGoMain = false;

    /**
     * 视频播放是否已暂停
     */
    private Boolean pausedFlag = false;

    /**
     * Playback position in milliseconds captured in onPause and saved across recreation;
     * prepareTimeline multiplies it by 1000 to get microseconds for the clock text.
     */
    private long pausePositionMs = 0L;

    /**
     * 编译的当前状态
     * 0:空闲
     * 1:编译成功待处理
     * 2:编译失败待处理
     */
    private int compileState = 0;

    /**
     * 标识是否需要保存草稿
     */
    private boolean needSaveDraft = false;

    /**
     * For AI-editor sources without a multi-template id, selects BACK_TO_EDIT instead of
     * BACK_TO_SELECT as the result when Done is pressed.
     */
    private boolean hasGoneToReselect = false;

    /**
     * 是否从素材"立即使用"进入的编辑器
     */
    private boolean fromImportClip = false;

    /**
     * 标识是否有有效的activity ID传来
     */
    boolean hasActId = false;

    /**
     * videoHeight is the height passed to exportVideo and the one the fallback path lowers;
     * videoHeight × videoWidth is also compared with the configured pixel-area limits in
     * getUnsuitableReason.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;

    /**
     * 标记编译是否被其他编译界面取消
     */
    private boolean isCancelled = false;

    /**
     * When it equals the gallery package name checked in reportGenerateEvent, generated events
     * carry the is_gallery_share flag.
     */
    String guestPackageName = null;

    /**
     * 是否从模板引导页进来
     */
    private boolean fromTemplateGuide = false;

    /**
     * Reported as position only when tabId is non-empty.
     */
    private int keyPosition = -1;

    /**
     * 输出文件需要设置的修改时间
     */
    private long lastModifiedMs = -1L;
    /**
     * 输出文件名是否增加当前时间
     */
    private boolean addTimeToFileName = false;

    /**
     * Produces the 14-digit timestamp appended to editor-SDK output names when addTimeToFileName
     * is set.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Top-level folders allowed for editor-SDK output on media-store devices; any other first path
     * segment makes the save fall back to the default location and file name.
     */
    private List<String> saveDirs = Arrays.asList(new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES});

    /**
     * Launch key checked in several places: ugc_template opens template export after success,
     * unlock_material routes Done to the guest editor, and from_ai_editor_material changes the
     * quit dialog title and the statistics fields.
     */
    String fromKey;
    long unlockMaterialId = 0L;
    /**
     * 进入方式
     */
    String enterSource;

    /**
     * 编译失败后是否还可以重试
     */
    private boolean hardDecodeEnabled = true;

    /**
     * 编译失败后是否先以原分辨率重试一次
     */
    private boolean softDecodeEnabled = true;

    /**
     * 视频compile的尺寸大小
     */
    private Size videoSize = new Size(0, 0);

    /**
     * These publish fields come from oaps_url query parameters and are forwarded unchanged to the
     * publish page.
     */
    private String publishTag;
    private String publishActivityId;
    private String activityUrl;
    private String tabId;

    /**
     * 是否是第三方调用
     */
    boolean isThirdPartyCall = false;

    /**
     * Works like fromKey equal to unlock_material: either one enables forwarding limited tasks and
     * the guest-editor route on Done.
     */
    boolean fromUnlockMaterial;

    boolean usedRecommendTemplate = false;

    /**
     * A non-empty act_id from oaps_url sets hasActId, which sends the saved video into the
     * login-then-publish flow instead of the usual Done navigation.
     */
    String actId;

    /**
     * 是否自动配乐
     */
    boolean autoMusic = false;

    int clipTrimCount = 0;

    int clipReplaceCount = 0;

    /**
     * 字幕修改的次数
     */
    int subtitleReviseCount = 0;

    /**
     * 模板封面是否是动态封面
     */
    boolean coverIsDynamic;

    int adFloatId;

    /**
     * 编译来源
     */
    int sourceType = 0;

    ArrayList<List<String>> clipLabels;

    boolean isChangeHierarchy = false;

    TaskDecoratorInfo taskDecoratorInfo;
    VideoFeedVO templateVideoFeed;
    boolean isFromEditorSdk = false;
    boolean albumShareClick = false;
    GlobalStatisticBean globalStatisticBean;

    /**
     * Set by showFailDialog: "0" for low storage, the recorded hardware error text, or "2"
     * otherwise.
     */
    String failReason;

    /**
     * Last text reported by hardwareErrorListener; a non-empty value selects the hardware-encoder
     * message in the fail dialog.
     */
    private String hardwareErrorInfo;

    /**
     * Set right after each exportVideo call; the durations reported on success, cancel and failure
     * are measured from it, so every retry restarts the measurement.
     */
    private long compileStartMs = 0L;

    /**
     * Handle of the save job started after a successful compile; onDestroy cancels it if it is
     * still running.
     */
    private Future<Void> compileFuture;

    /**
     * Set by closeAndFinish so that the onPause that follows does not start a frame fetch for a
     * page that is closing.
     */
    private boolean isLeavingPage = false;

    /**
     * Collects the login-check subscriptions created in requestLogin; disposed in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared scratch buffer for the clock and remaining-time texts; both writers run on the main
     * thread and reset its length before appending.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    /**
     * 登录状态回调
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener loginStatusListener =
            (isLogin, userInfo) -> handleLoginResult(isLogin, userInfo);

    /**
     * Receives portrait-matting progress; onProgress moves to the main thread through
     * messageHandler because it updates views, and onFinished sends the start-compile broadcast,
     * so export begins only after matting ends.
     */
    private OnBytebufferFetchListener bytebufferListener = new OnBytebufferFetchListener() {
        @Override
        public void onProgress(IVideoClip clip, long totaltime, int progress) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Matting fills the first (1 − compileRatio) share of the bar. Example: a 30 s
                    // timeline with 10 s of matting gives compileRatio 0.75, so matting progress
                    // 100 maps to 25 on the bar.
                    float dpercent = (float) ((1.0 - compileRatio) * progress);
                    Debugger.logDebug(TAG, "onFetchingProgress,mattingProgress:" + progress);
                    progressBar.setProgress(dpercent);
                    updateCompileProgress(dpercent);
                }
            });
        }

        @Override
        public void onFinished(IVideoClip clip, DetectType detectType) {
            // Starting goes through the broadcast rather than calling compileVideo, so the token
            // and compileComplete checks in LocalStartCompileReceiver also apply here.
            sendStartCompileBroadcast();
        }

        @Override
        public void onStarted(IVideoClip clip) {
        }

        @Override
        public void onStopped(IVideoClip clip) {
        }
    };

    /**
     * 编译完成监听
     */
    private ITimelineCompileListener compileListener = new ITimelineCompileListener() {
        // Handles export failure and is also called when the post-compile save fails. In the
        // background the failure is parked in compileState and reported now, to be replayed by
        // onResume; in the foreground the fail message is handled at once.
        @Override
        public void onCompileCancel() {
            Debugger.logError(TAG, "onCompileFailed: onCompileFailed");
            if (!isDestroyed() && !isFinishing()) {
                if (SystemUtils.isRunInBackground(CompileActivity.this)) {
                    compileState = MSG_COMPILE_FAIL;
                    long result = System.currentTimeMillis() - compileStartMs;
                    statistics.reportCompileVideo(RESULT_COMPILE_FAIL, result, remainSeconds, "after_click");
                } else {
                    // In this case the failure statistics are reported later, by showFailDialog.
                    messageHandler.sendEmptyMessage(MSG_COMPILE_FAIL);
                }
                return;
            }
            Debugger.logWarn(TAG, "onCompileFailed: activity is destroyed or finishing");
        }

        // A user stop skips saving. Otherwise a destination directory and name are derived only
        // for editor-SDK launches that requested a path, the temp file is saved through
        // CompileUtils.saveVideo, and the save result decides between success and the failure
        // path.
        @Override
        public void onCompileResult(boolean userStop) {
            Debugger.logDebug(TAG, "onCompileCompleted: onCompileCompleted is called, isCanceled:" + userStop);
            if (userStop) {
                dealCompiled(userStop);
            } else {
                String targetDir = null;
                String outputFileName;
                String videoDir;
                // Example with the media store: a requested /storage/emulated/0/DCIM/abc/clip.mp4
                // gives videoDir DCIM/abc, whose first segment DCIM is in saveDirs, so the
                // directory is kept; a Download/abc directory would be rejected, clearing both
                // name and directory.
                if (isFromEditorSdk && !TextUtils.isEmpty(outputVideoPath)) {
                    File file = new File(outputVideoPath);
                    videoDir = file.getParentFile().getAbsolutePath();
                    outputFileName = file.getName();
                    if (!TextUtils.isEmpty(videoDir)) {
                        if (AppUtil.getInstance().getAppGlobal().useMediaStore()) {
                            if (videoDir.startsWith(EXTERNAL_STORAGE_PATH)) {
                                // 取相对路径，如：/storage/emulated/0/DCIM/abc -> /DCIM/abc
                                videoDir = videoDir.substring(EXTERNAL_STORAGE_PATH.length());
                            }
                            String sep = File.SEPARATOR;
                            if (!TextUtils.isEmpty(sep)) {
                                if (videoDir.startsWith(sep)) {
                                    videoDir = videoDir.substring(sep.length());
                                }
                                String[] splits = videoDir.split(sep);
                                String firstPath = splits != null && splits.length > 0 ? splits[0] : null;
                                if (!saveDirs.contains(firstPath)) {
                                    // 保存路径不在DCIM或Movies下，则改为默认方式保存
                                    outputFileName = null;
                                    videoDir = null;
                                }
                            }
                        } else if (!videoDir.startsWith(EXTERNAL_STORAGE_PATH)) {
                            outputFileName = null;
                            videoDir = null;
                        }
                    }
                    // A kept directory always gets a name ending in .mp4: the name from
                    // ConvertUtils.stripExtension (empty if it returns null), plus the timestamp
                    // when addTimeToFileName is set and the name does not already end with it;
                    // e.g. clip.mov becomes clip followed by 14 digits and .mp4.
                    if (!TextUtils.isEmpty(videoDir)) {
                        String fileWithoutExt = ConvertUtils.stripExtension(outputFileName);
                        if (fileWithoutExt == null) {
                            fileWithoutExt = "";
                        }
                        String timeStr = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
                        outputFileName = (addTimeToFileName && !fileWithoutExt.endsWith(timeStr)
                                ? fileWithoutExt + timeStr : fileWithoutExt) + ".mp4";
                    }
                    Debugger.logDebug(TAG, "onCompileCompleted. isFromEditorSDK. mOutputVideoPath:" + outputVideoPath
                            + " videoDir:" + videoDir + " outputFileName:" + outputFileName);
                } else {
                    outputFileName = null;
                    videoDir = null;
                }
                // A custom target needs both a name and a directory; otherwise targetDir stays
                // null and saveVideo receives the default file name.
                if (!TextUtils.isEmpty(outputFileName) && !TextUtils.isEmpty(videoDir)) {
                    targetDir = videoDir;
                } else {
                    // 未指定文件名或路径不符合要求时，使用默认文件名
                    outputFileName = CompileUtils.getDefaultVideoFileName();
                }

                Debugger.logDebug(TAG, "CompileListener. onCompileCompleted , videoDir:" + targetDir
                        + " outputFileName:" + outputFileName);

                // Keeping the Future lets onDestroy cancel a save that is still running.
                compileFuture = CompileUtils.saveVideo(CompileActivity.this, targetDir, getTmpOutputPath(),
                        outputFileName, new CompileUtils.CompileCallback() {
                            @Override
                            public void onResult(boolean isSucceed, String fileAbsolutePath, Uri resultUri) {
                                Debugger.logDebug(TAG, "compile: isSuccess:" + isSucceed + ",targetAbsolutePath:"
                                        + fileAbsolutePath + " dcimuri:" + resultUri);
                                if (!isSucceed) {
                                    // A failed save is handled as a failed compile, so it reaches
                                    // the retry and fail-dialog path.
                                    onCompileCancel();
                                } else {
                                    outputVideoPath = fileAbsolutePath;
                                    outputPath = fileAbsolutePath;
                                    // dcimUri holds the media-library Uri string; it is what gets
                                    // scanned and what is passed to the publish and export screens
                                    // and returned to callers.
                                    dcimUri = resultUri.toString();

                                    // Only editor-SDK launches with a positive requested time get
                                    // the file's modification time rewritten; the default of -1
                                    // skips this.
                                    if (isFromEditorSdk && lastModifiedMs > 0L) {
                                        File file = new File(fileAbsolutePath);
                                        if (file.exists()) {
                                            file.setLastModified(lastModifiedMs);
                                        }
                                    }
                                    dealCompiled(userStop);
                                    if (hasActId || START_FROM_OPPO_COMMUNITY_H5.equalsIgnoreCase(templateCameraStartFrom)) {
                                        // 跳到发布页
                                        requestLogin();
                                    }
                                }
                            }
                        });
            }

            // Runs right after the save is started, not after it finishes, and also for
            // user-stopped compiles.
            changeTaskStatus();
        }

        // Compile progress fills the share left after matting: shown = compileRatio × progress +
        // (100 − compileRatio × 100). With ratio 0.75, progress 0 shows 25 and 100 shows 100; with
        // no matting the ratio is 1.0 and the value passes through unchanged.
        @Override
        public void onCompileProgress(float progress) {
            float dpercent = (float) (compileRatio * progress + (100.0 - compileRatio * 100.0));
            Debugger.logDebug(TAG, "onCompileFloatProgress compileProgress:" + progress + ", progress:" + dpercent);
            progressBar.setProgress(dpercent);
            updateCompileProgress(dpercent);
        }

        @Override
        public void onCompileStart() {
        }

        @Override
        public void onCompileError(int errCode) {
        }
    };

    /**
     * Only records the error text for showFailDialog; it does not change compile state itself.
     */
    IHardwareErrorListener hardwareErrorListener = new IHardwareErrorListener() {
        @Override
        public void onHardwareError(int errorType, String info) {
            Debugger.logError(TAG, "errorType = " + errorType + ",stringInfo = " + info);
            hardwareErrorInfo = info;
        }
    };

    /**
     * Only engine statistics whose functionOper is "6" become a DefaultStatisticAction bound to
     * the current timeline; for any other value action stays null and that null is what gets
     * submitted.
     */
    private EngineStatistic.EngineErrorObserver engineErrorObserver = new EngineStatistic.EngineErrorObserver() {
        @Override
        public void onStatistic(EngineStatistic.EngineStatisticTarget target) {
            if (target != null) {
                String operation = target.functionOper;
                EngineStatisticHandler.DefaultStatisticAction action = null;

                switch (operation) {
                    case "6":
                        action = new EngineStatisticHandler.DefaultStatisticAction<>(2, target,
                                editorEngine != null ? editorEngine.getTimeline() : null);
                        break;
                    default:
                        break;
                }
                EngineStatistic.getInstance().submitAction(action);
            }
        }
    };

    /**
     * Keeps the cover frame visible until the player reports its first rendered video frame, then
     * hides it 10 ms later; the listener always reports the info as handled.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoCoverView.setVisibility(View.INVISIBLE);
                    }
                }, 10L);
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Debugger.logDebug(TAG, "onPrepared");
        }
    };

    /**
     * At the end of playback the video rewinds to 0, the play button returns, the clock loop stops
     * and resets, and a play event reports the full duration.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoView.seekTo(0);
            playButton.setVisibility(View.VISIBLE);
            messageHandler.removeMessages(MSG_UPDATE_TIMESTAMP);
            updateDurationText(0L, timelineDuration);
            reportGenerateEvent("play", videoView.getDuration(), "", "", "", "");
        }
    };

    /**
     * Receives the cover grab requested in grabCoverFrame, stores it, shows it in the progress bar
     * and unregisters itself so later grabs do not reach this listener.
     */
    IImageGrabListener imageGrabListener = new IImageGrabListener() {
        @Override
        public void onImageGrabbed(Bitmap bmp, long timeUs) {
            Debugger.logDebug(TAG, "onImageGrabbedArrived, gw = " + (bmp != null ? Integer.valueOf(bmp.getWidth()) : null)
                    + ", gh = " + (bmp != null ? Integer.valueOf(bmp.getHeight()) : null));
            grabbedBitmap = bmp;
            if (grabbedBitmap != null && !grabbedBitmap.isRecycled()) {
                progressBar.setImageBitmap(grabbedBitmap);
            }
            if (editorEngine != null) {
                editorEngine.removeImageGrabListener(imageGrabListener);
            }
        }
    };

    /**
     * Target of loginStatusListener, which requestLogin registers only when the user was logged
     * out; a successful login continues to the publish page.
     */
    private void handleLoginResult(boolean isLogin, UserInfo userInfo) {
        Debugger.logDebug(TAG, "login result, isLogin: " + isLogin);
        if (isLogin) {
            // 已登录，跳转到发布页
            goToPublish();
        }
    }

    /**
     * The action is the class name, so every CompileActivity instance in the process hears every
     * start broadcast; the null check keeps a single receiver per instance.
     */
    private void registerCompileReceiver() {
        if (localCompileReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CompileActivity.class.getName());
            Debugger.logDebug(TAG, "registerCompileReceiver");
            localCompileReceiver = new LocalStartCompileReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(localCompileReceiver, intentFilter);
        }
    }

    /**
     * Also called from unregisterBroadcasts in onDestroy; nulling the field makes a second call a
     * no-op.
     */
    private void unregisterCompileReceiver() {
        if (localCompileReceiver != null) {
            Debugger.logDebug(TAG, "unRegisterCompileReceiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localCompileReceiver);
            localCompileReceiver = null;
        }
    }

    /**
     * 通知服务端更新任务状态
     */
    private void changeTaskStatus() {
        // Skipped when the mobile service is not installed. Otherwise the signed-in account is
        // fetched asynchronously; only a logged-in account with user info triggers the server
        // update with arguments 2 and 2, and a successful update asks the web fragment to reload.
        if (!UserInfoHelper.getInstance().isMobileServiceInstalled()) {
            return;
        }

        AccountSdk.getSignInAccount(new Callback<BizResponse<SignInAccount>>() {
            @Override
            public void callback(BizResponse<SignInAccount> response) {
                if (response != null && response.getCode() == 0) {
                    SignInAccount signInAccount = response.getResponse();
                    if (signInAccount != null && signInAccount.isLogin && signInAccount.userInfo != null) {
                        BasicUserInfo userInfo = signInAccount.userInfo;
                        Debugger.logDebug(TAG, "changeTaskStatus success");
                        NetServiceApi.changeTaskStatus(userInfo.ssoid, 2, 2,
                                new AppResultCallback<HttpResponseData>() {
                            @Override
                            public void onSuccess(HttpResponseData data) {
                                SoloopWebExtFragment.sendReloadBroadcast(getApplicationContext());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Debugger.logError(TAG, "changeTaskStatus fail,code = " + errorCode + ",msg = " + errorMsg);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Order matters here: the engine must exist before loadDraftInfo applies the timeline, before
     * addWatermark and prepareTimeline read it and before the height default is taken from it;
     * views must be bound before prepareTimeline touches the progress bar and clock.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initEditorEngine();

        super.onCreate(savedInstanceState);
        // A fresh token per creation, so a recreated instance is also distinguished in the start
        // broadcast.
        compileToken = UUID.randomUUID().toString();

        fromWeb = getIntent().getBooleanExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false);

        autoMusic = getIntent().getBooleanExtra("editor_is_auto_music", false);
        usedRecommendTemplate = getIntent().getBooleanExtra("editor_is_used_replace", false);

        expId = getIntent().getStringExtra("expId");
        expParam = getIntent().getStringExtra("expParam");
        enterSource = getIntent().getStringExtra("enter_source");

        tabId = getIntent().getStringExtra("key_tab_id");
        extraInfo = getIntent().getStringExtra("extra_info");
        keyPosition = getIntent().getIntExtra("key_position", 0);
        fromUnlockMaterial = getIntent().getBooleanExtra("from_unlock_material", false);

        globalStatisticBean = (GlobalStatisticBean) getIntent().getSerializableExtra("global_statistic_bean");

        // Transparent system bars are why bindViews pushes the action bar down by the status-bar
        // height.
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_compile);

        bindViews();
        loadDraftInfo();
        // 添加水印
        if (VideoUtils.getBoolean(this, "pref_open_video_watermark", true)) {
            // The watermark is on unless the preference turns it off; it is added to the timeline
            // before any export starts.
            addWatermark();
        }

        // 恢复播放器状态
        if (savedInstanceState != null) {
            // Recreated after a successful compile (compileComplete was false): the saved output
            // path is loaded into the player and the success UI is replayed by onResume through
            // compileState; without a saved path the page starts a new compile.
            compileComplete = savedInstanceState.getBoolean("isCompileComplete", true);
            if (!compileComplete) {
                this.outputVideoPath = savedInstanceState.getString("videoPath");
                pausePositionMs = savedInstanceState.getLong("pausePosition");
                dcimUri = savedInstanceState.getString("dcimuri");

                if (!TextUtil.isEmpty(outputVideoPath)) {
                    compileState = MSG_COMPILE_SUCCESS;
                    isPausedByUser = true;
                    restoreVideo();
                } else {
                    compileComplete = true;
                }
            }
        }

        fromVideoFeedBridge = getIntent().getBooleanExtra("video_feed_from_bridge", false);
        fromAiEditor = getIntent().getBooleanExtra("from_ai_editor", false);
        fromMyMoment = getIntent().getBooleanExtra("from_my_moment", false);
        guestPackageName = getIntent().getStringExtra("guest_package_name");

        isChangeHierarchy = getIntent().getBooleanExtra("is_change_hierarchy", false);

        needSaveDraft = getIntent().getBooleanExtra("editor_need_save_draft", true);
        hasGoneToReselect = getIntent().getBooleanExtra("editor_has_go_to_reselect", false);
        fromImportClip = getIntent().getBooleanExtra("editor_is_from_import_clip", false);
        // 获取video height
        int defaultHeight = editorEngine != null ? editorEngine.getHeight() : 1080;
        // Height defaults to the engine's height, or 1080 without an engine; width defaults to 720
        // when the extra is missing.
        videoHeight = getIntent().getIntExtra("editor_video_height", defaultHeight);
        videoWidth = getIntent().getIntExtra("editor_video_width", 720);
        videoSize = new Size(videoWidth, videoHeight);

        video_resolution = getIntent().getStringExtra("editor_video_resolution");
        isRecommend = getIntent().getBooleanExtra("is_recommend", false);

        sourceType = getIntent().getIntExtra("compile_source", SOURCE_NORMAL);
        // Only the imitate source counts as a third-party call; editor-SDK launches are flagged
        // separately, and both return a result to the caller instead of navigating.
        isThirdPartyCall = (SOURCE_IMITATE == sourceType);
        thirdCallPackageName = getIntent().getStringExtra("third_call_package_name");
        templateVideoFeed = (VideoFeedVO) getIntent().getSerializableExtra("template_video_feed_vo");
        fromTemplateGuide = getIntent().getBooleanExtra("from_template_guide", false);
        fromKey = getIntent().getStringExtra("key_from");
        unlockMaterialId = getIntent().getLongExtra("unlock_material_id", 0L);
        coverIsDynamic = getIntent().getBooleanExtra("cover_is_dynamic", false);
        adFloatId = getIntent().getIntExtra("key_ad_float_id", 0);
        clipLabels = (ArrayList<List<String>>) getIntent().getSerializableExtra("key_clip_lable");
        labelDetail = getIntent().getStringExtra("key_lable_detail");
        isReplaced = getIntent().getBooleanExtra("is_replaced", false);
        isOrder = getIntent().getBooleanExtra("is_order", false);
        isFromEditorSdk = getIntent().getBooleanExtra("is_from_editor_sdk", false);
        albumShareClick = getIntent().getBooleanExtra("editor_album_share_click", false);

        // The requested path is stored in outputVideoPath, which onCompileResult later uses to
        // derive the save directory and file name.
        if (isFromEditorSdk) {
            outputVideoPath = getIntent().getStringExtra("editor_sdk_out_put_path");
            lastModifiedMs = getIntent().getLongExtra("last_modified_time_in_millis", -1L);
            addTimeToFileName = getIntent().getBooleanExtra("add_output_time_in_output_file_name", false);
            Debugger.logDebug(TAG, "onCreate IsFromEditorSDK. mLastModifiedTimeInMillis:"
                    + lastModifiedMs + " mAddOutputTimeInOutputFileName:" + addTimeToFileName
                    + " mOutputVideoPath:" + outputVideoPath);
        }

        // oaps_url query parameters can set the act id, publish topic, start_from, template id,
        // activity url and id, and task id; a non-empty act_id switches the post-success flow to
        // publishing.
        String oapsUrl = getIntent().getStringExtra("oaps_url");
        if (!TextUtil.isEmpty(oapsUrl)) {
            uri = Uri.parse(oapsUrl);
            actId = uri.getQueryParameter("act_id");
            publishTag = uri.getQueryParameter("topic_name");
            startFrom = uri.getQueryParameter("start_from");

            templateFeedId = uri.getQueryParameter("value_id");
            activityUrl = uri.getQueryParameter("acUrl");
            publishActivityId = uri.getQueryParameter("activity_id");

            taskId = uri.getQueryParameter("task_id");
            if (!TextUtils.isEmpty(actId)) {
                hasActId = true;
            }
        }

        // Must follow loadDraftInfo so the cover grab, duration and temp-file cleanup work on the
        // applied draft timeline.
        prepareTimeline();

        // Listeners and the start-compile receiver are registered here, before onResume sends the
        // first start broadcast.
        setListeners();
        registerBroadcasts();
        registerCompileReceiver();
        // Init statistics
        statistics = new CompileActivityStatistics();
        // Repeated here because initEditorEngine ran while statistics was still null.
        statistics.setup(this, editorEngine);
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        popupWindowStatistics = new PopupWindowStatistics();
        popupWindowStatistics.initWithStartTime(this,
                AppLaunchStatistics.getInstance().getStartTimestamp());
        popupWindowStatistics.setPrePageId(
                StatManager.getInstance().getChannelOrNull(getClass().getSimpleName()));
        // editor_video_id, -1 when missing; template sources may replace it below with a numeric
        // template_video_id.
        videoId = getIntent().getLongExtra("editor_video_id", -1L);
        Intent intent = getIntent();

        sourcePage = intent.getStringExtra("source_page");
        sourceFunction = intent.getStringExtra("source_function");
        sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");
        sourceFunctionPosition = intent.getStringExtra("source_function_position");
        sourceFunctionCategory = getIntent().getStringExtra("source_function_category");
        sourceFunctionId = getIntent().getStringExtra("source_function_id");

        // Template-only extras: an unparsable template_video_id keeps the id read above, and the
        // template resolution replaces the one read earlier.
        if (!isNormalSource()) {
            String templateVideoId = getIntent().getStringExtra("template_video_id");
            if (!TextUtils.isEmpty(templateVideoId)) {
                try {
                    videoId = Long.parseLong(templateVideoId);
                } catch (Exception e) {
                    Debugger.logError(TAG, "videoId is not num.");
                }
            }
            templateFeedId = getIntent().getStringExtra("template_feed_id");
            clipTrimCount = getIntent().getIntExtra("clip_trim_cnt", 0);
            clipReplaceCount = getIntent().getIntExtra("clip_replace_cnt", 0);
            subtitleReviseCount = getIntent().getIntExtra("subtitle_revise_cnt", 0);
            video_resolution = getIntent().getStringExtra("CompileVideoResolution");
            templateCameraStartFrom = getIntent().getStringExtra("template_camera_start_from");
        }

        // Non-positive ids are reported as the literal string "null".
        statistics.setVideoId(videoId > 0L ? String.valueOf(videoId) : "null");

        EngineStatistic.getInstance().addErrorObserver(engineErrorObserver);
        updateStatisticsIds();

        compileViewModel = ViewModelProviders.of(this).get(CompileViewModel.class);
        observeViewModel();

        // Overseas users skip this initial banner and task load; onCompileSuccess loads again
        // unless simple mode is on.
        if (!SystemUtils.isOverseaUser()) {
            requestEditorData();
        }

        adjustBottomMargin();
    }

    /**
     * Fold devices only: lifts the clock text with a fixed bottom margin.
     */
    private void adjustBottomMargin() {
        if (FolderConstants.isFoldDevice()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) durationView.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_240);
            durationView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 是否不是模板来源
     */
    private boolean isNormalSource() {
        // SOURCE_NORMAL and SOURCE_IMITATE give true; SOURCE_TEMPLATE and SOURCE_CAMERA_TEMPLATE
        // give false.
        return sourceType != SOURCE_TEMPLATE && sourceType != SOURCE_CAMERA_TEMPLATE;
    }

    private void requestEditorData() {
        compileViewModel.loadData();
    }

    /**
     * Both observers are bound to this activity's lifecycle, so updates stop reaching it after
     * destruction.
     */
    private void observeViewModel() {
        compileViewModel.getBannerLiveData().observe(this, this::handleBannerResource);
        compileViewModel.getMaterialTaskLiveData().observe(this, this::handleMaterialTaskResource);
    }

    /**
     * Shows one completion dialog per finished material task, each with its own exposure report.
     * More tasks opens the task centre in a new cleared task and finishes this page; OK only
     * dismisses. The first banner image URL, if present, is loaded into the dialog icon after
     * showing; entries without URLs still get a dialog.
     */
    private void handleMaterialTaskResource(Resource<List<MaterialTaskEntity>> resource) {
        for (MaterialTaskEntity material : resource.data) {
            CustomAlertDialog dialog = CustomDialogHelper.createImageDialog(this);
            dialog.setNegativeButton(R.string.more_tasks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Mapping: normal source with the AI editor gives ai_edit, other normal
                    // sources manual_edit, template gives template, and any other source an empty
                    // string.
                    String importSource = sourceType == SOURCE_NORMAL && fromAiEditor ? "ai_edit"
                            : sourceType == SOURCE_NORMAL && !fromAiEditor ? "manual_edit"
                            : sourceType == SOURCE_TEMPLATE ? "template" : "";
                    Intent intent = new Intent(CompileActivity.this, MaterialTaskCoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("import_source", importSource);
                    startActivity(intent);
                    finish();
                    sendPopupStatistic("1", "more_task", true);
                }
            });
            // Reported as an exposure (oper_type 0) when the dialog is built, before any click.
            sendPopupStatistic("0", null, false);
            dialog.setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    sendPopupStatistic("1", "find_more", false);
                }
            });
            dialog.setTitle(R.string.congratulations_on_the_mission);
            dialog.setMessage(R.string.task_finish_Tips);
            dialog.show();
            if (material == null || material.getBannerImageUrls() == null) {
                continue;
            }
            List<String> url = JsonUtil.fromJsonType(material.getBannerImageUrls(), new TypeToken<List<String>>() {});
            if (dialog.getIconView() == null || url == null || url.size() == 0) {
                continue;
            }
            ImageLoader.getInstance().loadCenterCrop(this, url.get(0), dialog.getIconView());
        }
    }

    /**
     * Builds a popup event for the task_complete item; a null operType or selectType is omitted,
     * import_source uses the same mapping as the dialog so other sources get none, and
     * value_select is added only for clicks (operType "1").
     */
    private void sendPopupStatistic(String operType, String selectType, boolean valueSelected) {
        StatisticsEvent statisticsEvent = popupWindowStatistics.createEvent("popup");
        if (operType != null) {
            statisticsEvent.putParam("oper_type", operType);
        }
        statisticsEvent.putParam("item_id", "task_complete");
        if (selectType != null) {
            statisticsEvent.putParam("select_type", selectType);
        }
        if (sourceType == SOURCE_NORMAL && fromAiEditor) {
            statisticsEvent.putParam("import_source", "ai_edit");
        } else if (sourceType == SOURCE_NORMAL && !fromAiEditor) {
            statisticsEvent.putParam("import_source", "manual_edit");
        } else if (sourceType == SOURCE_TEMPLATE) {
            statisticsEvent.putParam("import_source", "template");
        }
        if ("1".equals(operType)) {
            statisticsEvent.putParam("value_select", String.valueOf(valueSelected));
        }
        popupWindowStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * The banner live data carries either a banner to show or a marker asking for the
     * limited-sticker tip; any other payload is ignored.
     */
    private void handleBannerResource(Resource resource) {
        Object data = resource.data;
        if (data instanceof BannerBean) {
            bannerBean = (BannerBean) data;
            showBanner();
        } else if (data instanceof CompileViewModel.ShowStickerBean) {
            showStickerTip();
        }
    }

    /**
     * Shows the task tip row and lifts the compile tip above it; showTaskTip hides the row again
     * after 5 s.
     */
    private void showStickerTip() {
        taskTipView.setVisibility(View.VISIBLE);
        if (tipsView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.editor_compile_task_tip_text_margin_bottom);
            tipsView.setLayoutParams(layoutParams);
        }
        showTaskTip();
    }

    /**
     * Caches template ids for the page-duration event; the recommended template id is passed
     * through StatisticsHelper.clampToZero before being turned into a string.
     */
    private void updateStatisticsIds() {
        if (editorEngine != null && editorEngine.getTimeline() != null) {
            templateIdStat = StatisticsHelper.getTemplateId(editorEngine.getTimeline());
            templateIdAutoStat = String.valueOf(StatisticsHelper.clampToZero(
                    editorEngine.getTimeline().getRecommendTemplateId()));
        }
    }

    /**
     * Saves what onCreate needs to restore a finished compile: the compileComplete flag, the
     * output path, the pause position and the media Uri.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCompileComplete", compileComplete);
        outState.putString("videoPath", outputVideoPath);
        outState.putLong("pausePosition", pausePositionMs);
        outState.putString("dcimuri", dcimUri);

        isPausedByUser = false;
    }

    /**
     * 编译完成回调处理
     */
    private void dealCompiled(boolean isCanceled) {
        // For a real result the player gets the output file, compileState marks success as pending
        // and the cover frame is shown. The success message is posted 100 ms later only in the
        // foreground; in the background compileState stays set so onResume replays it. A user stop
        // posts arg1 1, which only clears the state. Statistics are reported in both cases.
        if (!isDestroyed() && !isFinishing()) {
            if (!isCanceled) {
                setVideoSource(videoView, outputVideoPath);
                compileState = MSG_COMPILE_SUCCESS;
                messageHandler.sendEmptyMessage(MSG_LOAD_VIDEO_FRAME);
            }

            if (!SystemUtils.isRunInBackground(this)) {
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_COMPILE_SUCCESS;
                msg.arg1 = isCanceled ? 1 : 0;
                messageHandler.sendMessageDelayed(msg, 100L);
            }

            long result = System.currentTimeMillis() - compileStartMs;
            statistics.reportCompileVideo(isCanceled ? RESULT_COMPILE_BACK : "success", result,
                    isCanceled ? remainSeconds : 0L, "after_click");

            // The timeline's songs are reported after every finished compile, user-stopped or not.
            TxReportHelper.getInstance().reportTimelineSongs(getEditorEngine().getTimeline());
            return;
        }
        Debugger.logWarn(TAG, "dealCompiled: activity is destroyed or finishing");
    }

    private void restoreVideo() {
        if (!TextUtils.isEmpty(outputVideoPath)) {
            setVideoSource(videoView, outputVideoPath);
        }
    }

    /**
     * Storage events are limited to the file scheme and require the sender to hold the permission
     * given in the call; the SD-card receiver gets this page's engine. The second receiver listens
     * for the system close-dialogs broadcast.
     */
    private void registerBroadcasts() {
        sdCardReceiver = new SDCardBroadcastReceiver();
        sdCardReceiver.setEditorEngine(editorEngine);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        registerReceiver(sdCardReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);

        homeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Any exception from unregistering is logged and swallowed.
     */
    private void unregisterBroadcasts() {
        try {
            unregisterReceiver(sdCardReceiver);
            unregisterReceiver(homeKeyReceiver);
            unregisterCompileReceiver();
        } catch (Exception e) {
            Debugger.logDebug(TAG, "unRegisterBroadcast, e = " + e);
        }
    }

    /**
     * Asks UserInfoHelper for the login status: logged in goes straight to publishing; logged out
     * registers loginStatusListener and starts a login check whose disposable is kept for
     * onDestroy. The listener is installed before notifyLoginStatus is called.
     */
    private void requestLogin() {
        UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
            @Override
            public void onLoginStatusChanged(boolean isLogin) {
                if (!isLogin) {
                    // 非登录态则请求登录，登录后跳转到发布页
                    UserInfoHelper.getInstance().addUserInfoListener(loginStatusListener);
                    Disposable disposable = UserInfoHelper.getInstance().checkLogin(CompileActivity.this, false);
                    if (disposable != null) {
                        disposables.add(disposable);
                    }
                    Debugger.logDebug(TAG, "no login, request login");
                } else {
                    goToPublish();
                }
            }
        });
        UserInfoHelper.getInstance().notifyLoginStatus();
    }

    /**
     * Saves grabbedBitmap as publish_topic.png in the app's external files directory, then
     * launches publishing with the media Uri, absolute path, publish fields and sync suitability.
     * Duration goes from microseconds to milliseconds, e.g. 15,000,000 → 15000. The template id is
     * added only for template sources.
     */
    private void goToPublish() {
        BitmapUtils.saveBitmapToDir(grabbedBitmap, FileUtil.getExternalFilesDirPath(), "publish_topic.png", false);
        Intent intent = new Intent();
        intent.setClass(this, PublishActivity.class);
        intent.putExtra("output_video_path", dcimUri);
        intent.putExtra("output_video_path_absolute", outputVideoPath);
        intent.putExtra("publish_tag", publishTag);
        intent.putExtra("publish_statistics_action_id", actId);
        intent.putExtra("publish_play_duration", String.valueOf(timelineDuration / 1000L));
        intent.putExtra("publish_topic_source", startFrom);
        intent.putExtra("template_camera_start_from", templateCameraStartFrom);
        intent.putExtra("publish_video_width", videoWidth);
        intent.putExtra("publish_video_height", videoHeight);
        if (!isNormalSource()) {
            intent.putExtra("publish_template_id", templateFeedId);
        }
        intent.putExtra("publish_video_id", videoId);
        intent.putExtra("publish_activity_url", activityUrl);
        intent.putExtra("publish_activity_id", publishActivityId);
        intent.putExtra("publish_task_id", taskId);
        intent.putExtra("is_suitable_to_synchronize", isSuitableToSynchronize());
        intent.putExtra("not_suitable_reason", getUnsuitableReason());

        Bundle bundle = new Bundle();
        bundle.putSerializable("global_statistic_bean", globalStatisticBean);
        intent.putExtras(bundle);

        startActivity(intent);
        Debugger.logDebug(TAG, "goto publish page");
    }

    /**
     * Every exit path passes through here: unless cancelled, the engine resumes playback, gets
     * display mode 1, releases this context and loses all three listeners, and the references are
     * dropped so later null checks see no engine.
     */
    @Override
    public void finish() {
        super.finish();
        if (editorEngine != null && !isCancelled) {
            editorEngine.play();
            editorEngine.setDisplayMode(1);
            editorEngine.releaseContext(this);
            editorEngine.removeTimelineCompileListener(compileListener);
            editorEngine.removeHardwareErrorListener(hardwareErrorListener);
            editorEngine.removeImageGrabListener(imageGrabListener);
            compileListener = null;
            hardwareErrorListener = null;
            editorEngine = null;
        }
    }

    /**
     * Releases page resources: receivers, bitmap, player, queued handler work, frame retriever,
     * observers, the view-model load, the matting listener and login subscriptions. pausedFlag
     * stops the clock loop, a running save is cancelled, and an empty value is posted on
     * notice_activity_with_template_play_finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcasts();
        if (grabbedBitmap != null && !grabbedBitmap.isRecycled()) {
            grabbedBitmap.recycle();
            grabbedBitmap = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        pausedFlag = true;

        if (compileFuture != null && compileFuture.isRunning()) {
            compileFuture.cancel();
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (frameRetriever != null) {
            frameRetriever.release();
        }

        UserActivityManager.getInstance().setListener(null);
        EngineStatistic.getInstance().removeErrorObserver(engineErrorObserver);

        if (compileViewModel != null) {
            compileViewModel.cancelLoadData();
        }

        LiveDataBus.get().with("notice_activity_with_template_play_finish").setValue("");

        MattingEffectHelper.getInstance().removeListener(bytebufferListener);

        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Editor-SDK and third-party callers whose compile already succeeded get their result here and
     * the page closes immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (compileSuccess && (isThirdPartyCall || isFromEditorSdk)) {
            finishWithResult(true);
            return;
        }

        // 记录进入界面的时间，计算停留界面的时间
        resumeTimeMs = System.currentTimeMillis();
        // While no compile has started: missing clips show the media-gone tip and nothing starts;
        // pending matting delays compiling until bytebufferListener.onFinished; otherwise the
        // start broadcast goes out now.
        if (compileComplete) {
            if (hasNoValidClip()) {
                tipsView.setText(R.string.compile_video_media_gone);
            } else {
                compileState = 0;
                int isDetect = MattingEffectHelper.getInstance().getMattingState();
                Debugger.logDebug(TAG, "onResume, isDetect:" + isDetect);
                // 需要先进行智能抠图
                if (isDetect > 0) {
                    MattingEffectHelper.getInstance().addListener(bytebufferListener);
                    // On the first resume compileRatio is still 1.0, so sampling is tuned on the
                    // full matting-plus-export length; compileVideo's later call returns early
                    // because the ratio is then below 1.
                    long timelineDurationUs = editorEngine.getDuration();
                    long mattingDuration = MattingEffectHelper.getInstance().getMattingDuration();
                    long maxProgressValue = timelineDurationUs + mattingDuration;
                    adjustCompileSpeed(maxProgressValue);
                    if (maxProgressValue > 0L) {
                        // Example: 30,000,000 µs of timeline plus 10,000,000 µs of matting gives
                        // 0.75. A total of zero leaves the ratio at 1.0.
                        compileRatio = (double) timelineDurationUs / maxProgressValue;
                    }
                    Debugger.logDebug(TAG, "onResume, mCompilePrecent\uff1a" + compileRatio + ",mattingDuration:"
                            + mattingDuration + ",timelineDuration:" + timelineDurationUs);
                } else {
                    sendStartCompileBroadcast();
                }
            }
        }

        if (SystemUtils.isOverseaUser()) {
            userActivityView.setVisibility(View.VISIBLE);
            userActivityView.updateActivityView(false);
        }

        isPausedByHome = false;

        // Replays a result that arrived while the page was in the background, then clears the
        // pending state.
        if (compileState == MSG_COMPILE_FAIL) {
            messageHandler.sendEmptyMessage(MSG_COMPILE_FAIL);
        } else if (compileState == MSG_COMPILE_SUCCESS) {
            Message msg = new Message();
            msg.what = MSG_COMPILE_SUCCESS;
            msg.arg1 = 0;
            messageHandler.sendMessageDelayed(msg, 0L);
        }
        compileState = 0;
    }

    /**
     * Inflates the ViewStub only once; later calls reuse the view. The outline clips the image to
     * rounded corners at the view's current size.
     */
    private void inflateBannerImage() {
        Debugger.logDebug(TAG, "inflateIvBanner");
        if (bannerImage == null) {
            bannerImage = (ImageView) ((ViewStub) findViewById(R.id.view_stub_banner))
                    .inflate().findViewById(R.id.iv_banner);
            bannerImage.setVisibility(View.GONE);
            bannerImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            getResources().getDimension(R.dimen.editor_compile_banner_corner_size));
                }
            });
            bannerImage.setClipToOutline(true);
        }
    }

    /**
     * Returns true when the engine, timeline or video track 0 is missing; otherwise false as soon
     * as one clip on track 0 points to an existing file. Other tracks are not checked, and an
     * empty clip list counts as no valid clip.
     */
    private boolean hasNoValidClip() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return true;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return true;
        }

        boolean hasValidClip = false;
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "videoTrack is null");
            return true;
        }
        for (IClip clip : videoTrack.getClipList()) {
            if (FileUtil.isPathExists(clip.getFilePath())) {
                hasValidClip = true;
                break;
            }
        }
        return !hasValidClip;
    }

    /**
     * 添加水印
     */
    private void addWatermark() {
        // Overseas users get the larger new dimensions and logo.png, others logo_exp.png. A
        // failure to add the watermark is only logged.
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }

        int watermarkWidth = getResources()
                .getDimensionPixelSize(R.dimen.editor_compile_watermark_width);
        int watermarkHeight = getResources()
                .getDimensionPixelSize(R.dimen.editor_compile_watermark_height);
        String logo;
        if (SystemUtils.isOverseaUser()) {
            watermarkWidth = getResources()
                    .getDimensionPixelSize(R.dimen.editor_compile_new_watermark_width);
            watermarkHeight = getResources()
                    .getDimensionPixelSize(R.dimen.editor_compile_new_watermark_height);
            logo = "assets:/logo/logo.png";
        } else {
            logo = "assets:/logo/logo_exp.png";
        }
        if (!timeline.addOutputWatermark(
                logo,
                watermarkWidth,
                watermarkHeight,
                1.0F,
                0,
                getResources().getDimensionPixelSize(R.dimen.editor_compile_watermark_margin_x),
                getResources().getDimensionPixelSize(R.dimen.editor_compile_watermark_margin_y))) {
            Debugger.logError(TAG, "Failed to add output watermark");
        }
    }

    // 异步保存草稿和作品
    private void saveWorksAsync() {
        // Runs draft then works saving on a pool thread; a successful works save shows the toast
        // on the main thread and posts the works tip on the bus. A missing context or pool skips
        // saving apart from the log.
        VideoEditorContext context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null!");
            return;
        }

        ThreadPool threadPool = context.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }
        threadPool.execute(new ThreadPool.Job<EditorProject>() {
            @Override
            public EditorProject run(ThreadPool.JobContext jobContext) {
                doSaveDraft();
                worksSaved = doSaveWorks();

                if (worksSaved) {
                    MainSwitchHandler.getInstance().post(()
                            -> ScreenUtils.showToast(CompileActivity.this, R.string.saved_to_works));
                }

                if (worksSaved) {
                    LiveDataBus.get().with("save_draft_or_works_tip")
                            .postValue(worksSaved ? "value_save_type_works" : "value_save_type_draft");
                }
                return null;
            }
        });
    }

    /**
     * A non-empty value sends Done to the multi-template screen instead of the usual navigation
     * for AI-editor and normal sources.
     */
    public String getMutiTemplateId() {
        return getIntent().getStringExtra("muti_template_id");
    }

    /**
     * 通知媒体库扫描输出文件
     */
    private void scanOutputFile(Context context) {
        // Sends a media-scanner broadcast for dcimUri wrapped with Uri.fromFile; nothing is sent
        // while dcimUri is empty.
        if (context == null) {
            return;
        }
        if (TextUtil.isEmpty(dcimUri)) {
            Debugger.logError(TAG, "filePath is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new java.io.File(dcimUri)));
        context.sendBroadcast(intent);
    }

    /**
     * 编译成功后的界面处理
     */
    private void onCompileSuccess() {
        // Clearing the clock tag removes the forward-only guard left by the last attempt.
        durationView.setTag(null);
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        setEditLayoutVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setRemainTimeVisibility(View.GONE);
        tipsView.setText(getResources().getText(R.string.compile_video_to_local_album_finish));
        if (tipsView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
            layoutParams.bottomMargin = (int) getResources()
                    .getDimension(R.dimen.editor_compile_common_tip_text_margin_bottom);
            tipsView.setLayoutParams(layoutParams);
        }
        // Simple mode skips the post-success banner reload; the compile-task check runs either
        // way.
        if (!SystemUtils.isSimpleMode()) {
            compileViewModel.loadData();
        }
        compileViewModel.checkCompileTasks(getEditorEngine().getTimeline(), fromAiEditor, sourceType);
        compileSuccess = true;
        actionBarDone.setVisibility(View.VISIBLE);
        if (hasActId || START_FROM_OPPO_COMMUNITY_H5.equalsIgnoreCase(templateCameraStartFrom)) {
            actionBarDone.setText(R.string.picker_activity_text_pick_done);
        }
        scanOutputFile((Context) BaseApplication.getInstance());
        // Normal sources, including imitate, save draft and works; template sources save template
        // works; camera-template sources save neither here.
        if (isNormalSource()) {
            saveWorksAsync();
        }
        if (sourceType == SOURCE_TEMPLATE) {
            saveTemplateWorksAsync();
        }
        DeeplinkUploadHelper.getInstance().uploadDeeplink("1");
        // For the camera packages this does nothing, since toSucess is false, and onResume or Done
        // delivers the result later; other callers receive it now and the page closes.
        if (isThirdPartyCall || isFromEditorSdk) {
            finishWithResult(false);
        }
        if (!START_FROM_OPPO_COMMUNITY_H5.equalsIgnoreCase(templateCameraStartFrom)) {
            redActivityView.setVisibility(View.VISIBLE);
            redActivityView.setActivityId("3");
            redActivityView.setPageId(getPageId());
            redActivityView.setPrePageId(getClass().getSimpleName());
        } else {
            redActivityView.setVisibility(View.GONE);
        }
        // UGC template launches without an activity id continue to template export, handing the
        // timeline over through IntentDataHolder; the result comes back to onActivityResult.
        if ("ugc_template".equals(fromKey) && sourceType != SOURCE_TEMPLATE && !hasActId) {
            Intent intent = new Intent(this, TemplateExportActivity.class);
            intent.putExtra("video_path", dcimUri);
            intent.putExtra("is_template", true);
            intent.putExtra("is_ugc_from", true);
            intent.putExtra("video_height", getVideoResolution());
            intent.putExtra("is_suitable_to_synchronize", isSuitableToSynchronize());
            intent.putExtra("not_suitable_reason", getUnsuitableReason());
            intent.putExtra("editor_video_id", getIntent().getLongExtra("editor_video_id", -1L));
            IntentDataHolder.getInstance().putExtra("template_release_timeline", getEditorEngine().getTimeline());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Works type comes from the draft entity when it is a BaseWorksOrDraftEntity, else 2; draft
     * type is 4 for My Moment, 1 for the AI editor and 0 otherwise. The chosen resolution
     * preference (default 1080P) and the media Uri are stored with the timeline.
     */
    private boolean doSaveWorks() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "doSaveWorks mEditorEngine == null");
            return false;
        }
        if (draftInfo == null) {
            Debugger.logError(TAG, "doSaveWorks mDraftInfo == null");
            return false;
        }
        AiCaptionsCache aiCaptionsCache = draftInfo.aiCaptionsCache;
        ArrayList<PickerUtils.PickerItemInfo> pickerItems = draftInfo.pickList;
        int worksType = draftInfo.getEntity() instanceof BaseWorksOrDraftEntity
                ? draftInfo.getEntity().getAiTemplateEnterType() : 2;
        int draftType;
        if (fromMyMoment) {
            draftType = 4;
            Debugger.logDebug(TAG, "[doSaveWorks] DraftInfo.TYPE_MY_MOMENT" + 4);
        } else {
            draftType = fromAiEditor ? 1 : 0;
        }
        boolean saved = WorksDataManager.getInstance()
                .saveTimeLineInfo(System.currentTimeMillis(), editorEngine.getTimeline(), aiCaptionsCache, pickerItems,
                        fromAiEditor, draftType,
                        VideoUtils.getString(this, "pref_choose_resolution_ratio", "1080P"), worksType, dcimUri);
        if (!saved) {
            Debugger.logError(TAG, "doSaveWorks save failed");
        }
        return saved;
    }

    /**
     * Saves the edited and original template timelines with the serialized template draft info on
     * a pool thread. The toast is shown whatever the save result; the works tip is posted only
     * when saved.
     */
    private void saveTemplateWorksAsync() {
        if (draftInfo == null) {
            Debugger.logError(TAG, "saveTemplateWorksToLocal mDraftInfo==null");
            return;
        }
        VideoEditorContext context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null!");
            return;
        }
        ThreadPool threadPool = context.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }
        threadPool.execute(new ThreadPool.Job<EditorProject>() {
            @Override
            public EditorProject run(ThreadPool.JobContext jobContext) {
                boolean saved = WorksDataManager.getInstance()
                        .saveTemplateInfo(System.currentTimeMillis(), editorEngine.getTimeline(),
                                draftInfo.originalTimeline, JsonUtil.toJson(draftInfo.templateDraftInfo),
                                video_resolution, dcimUri);
                MainSwitchHandler.getInstance().post(()
                        -> ScreenUtils.showToast(CompileActivity.this, R.string.saved_to_works));
                if (saved) {
                    LiveDataBus.get().with("save_draft_or_works_tip").postValue("value_save_type_works");
                }
                return null;
            }
        });
    }

    /**
     * Marks the current draft completed, with the same type mapping as doSaveWorks; an empty draft
     * directory or no matching row leaves everything unchanged.
     */
    private void doSaveDraft() {
        String draftFileDir = DraftDataManager.getInstance().getCurrentDraftDir();
        if (TextUtil.isEmpty(draftFileDir)) {
            Debugger.logDebug(TAG, "doSaveDraft draftFileDir is empty");
            return;
        }
        DraftEntity entity = DraftDataManager.getInstance().getDraftDao().getByProjectPath(draftFileDir);
        if (entity != null) {
            if (fromMyMoment) {
                entity.setDraftType(4);
            } else if (fromAiEditor) {
                entity.setDraftType(1);
            } else {
                entity.setDraftType(0);
            }
            entity.setCompleted(true);
            DraftDataManager.getInstance().getDraftDao().update(entity);
        }
    }

    /**
     * 显示运营banner
     */
    private void showBanner() {
        // Loading is asynchronous; the image view stays GONE until the drawable is ready.
        inflateBannerImage();
        ImageLoader.getInstance().loadGifWithListener(this, bannerBean.getImageUrl(), null,
                new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        bannerImage.setImageDrawable(drawable);
                        bannerImage.setVisibility(View.VISIBLE);
                        onBannerResReady(drawable);
                    }
                });
    }

    /**
     * Once visible, the banner lifts the tip text, becomes clickable with fast repeated clicks
     * ignored, and reports one expose event.
     */
    private void onBannerResReady(Drawable drawable) {
        Debugger.logDebug(TAG, "onBannerResReady");
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipsView.getLayoutParams();
        layoutParams.bottomMargin = (int) getResources()
                .getDimension(R.dimen.editor_compile_task_tip_text_margin_bottom);
        tipsView.setLayoutParams(layoutParams);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                handleBannerJump(bannerBean.getJumpPath());
                reportGenerateEvent("banner", videoView.getCurrentPosition(), "", "", "", "");
            }
        });
        reportBannerExpose();
    }

    /**
     * The item list is a one-element JSON array with the banner id, type banner and position 0.
     */
    private void reportBannerExpose() {
        if (bannerBean == null) {
            return;
        }
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("item_id", bannerBean.getBannerId());
        object.addProperty("item_type", "banner");
        object.addProperty("position", Integer.valueOf(0));
        array.add(object);
        StatisticsEvent event = statistics.createCustomEvent("116", "expose");
        event.putParam("item", array.toString());
        event.putParam("page_id", CompileActivity.class.getSimpleName());
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Empty paths do nothing and an offline device only gets a toast. One fixed value opens the
     * template operation page; every other path goes to the deeplink helper flagged as an in-app
     * jump, and result codes 4 or 5 set RESULT_CODE_BACK_TO_EDIT.
     */
    private void handleBannerJump(String jumpPath) {
        if (TextUtils.isEmpty(jumpPath)) {
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(this, R.string.template_operation_no_network);
            return;
        }
        if ("enter_template_operation_activity".equals(jumpPath)) {
            startActivity(new Intent(this, TemplateOperationActivity.class));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("inner_app_jump", true);
        int result = BridgeDeeplinkUtil.jumpUrl(jumpPath, this, bundle);
        if (result == 4 || result == 5) {
            setResult(RESULT_CODE_BACK_TO_EDIT);
        }
    }

    /**
     * 编译失败后的界面处理，并删除临时输出
     */
    private void onCompileFail() {
        // Resets the clock guard and bar, shows the fail dialog and removes the temp output: a
        // content Uri is handled by CompileUtils, a plain path is deleted as a file.
        durationView.setTag(null);
        progressBar.setProgress(0.0F);
        setRemainTimeVisibility(View.GONE);
        showFailDialog();
        tipsView.setVisibility(View.GONE);
        actionBarDone.setVisibility(View.VISIBLE);
        String tmpPath = getTmpOutputPath();
        if (UriUtils.isContentUri(tmpPath)) {
            CompileUtils.updateOrDeleteMediaUri(Uri.parse(tmpPath), null, false);
        } else {
            FileUtil.deleteFile(new File(tmpPath));
        }
    }

    /**
     * 编译失败后重试：先原分辨率重试一次，再逐级降低分辨率
     *
     * @return 是否已无法重试
     */
    private boolean tryFallbackDecoding() {
        // Attempt order: the first failure retries at the same size and clears softDecodeEnabled;
        // each later failure lowers videoSize one step through ResolutionHelper and retries. When
        // the lowered size is below the minimum, hardDecodeEnabled is cleared, so that attempt is
        // the last and the next failure returns true to show the dialog.
        if (!hardDecodeEnabled) {
            return true;
        }
        if (softDecodeEnabled) {
            softDecodeEnabled = false;
            compileVideo(COMPILE_ENCODER_FLAGS);
            Debugger.logDebug(TAG, "hard decoding failed, try soft decoding");
        } else {
            Size size = ResolutionHelper.getInstance().getLowerResolution(videoSize);
            boolean isMinResolution = ResolutionHelper.getInstance().isBelowMinResolution(size);
            if (isMinResolution) {
                hardDecodeEnabled = false;
            }
            // Only the height reaches exportVideo; videoSize keeps the full size as the base for
            // the next lowering step.
            videoHeight = size.getHeight();
            videoSize = new Size(size.getWidth(), size.getHeight());
            compileVideo(COMPILE_ENCODER_FLAGS);
            Debugger.logDebug(TAG, "soft decoding failed, try to lower the height, minResolutionLevel = " + isMinResolution);
        }
        return false;
    }

    /**
     * A missing source file is ignored, and the rename result is not checked.
     */
    private void renameTmpFile(String oldVideoPath, String newVideoPath) {
        if (TextUtil.isEmpty(oldVideoPath)) {
            Debugger.logError(TAG, "outputTmpVideoPath is null");
            return;
        }
        File file = new File(oldVideoPath);
        if (file.exists()) {
            file.renameTo(new File(newVideoPath));
        }
    }

    // 异步删除旧文件
    private void deleteFileAsync(String filePath) {
        // The delete runs as a pool job whose result is unused.
        VideoEditorContext context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null!");
            return;
        }

        ThreadPool threadPool = context.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }

        threadPool.submit(new ThreadPool.Job<Integer>() {
            @Override
            public Integer run(ThreadPool.JobContext jobContext) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                return 0;
            }
        }, null);
    }

    /**
     * 设置视频的资源
     *
     * @param videoPath 视频路径
     */
    private void setVideoSource(CustomVideoView videoview, String videoPath) {
        // On Android 11 (R) and later the string is parsed directly as a Uri; older versions turn
        // the path into a Uri through VideoUtils. Empty paths are ignored.
        Debugger.logDebug(TAG, "setVideoView,path = " + videoPath);
        if (TextUtils.isEmpty(videoPath)) {
            Debugger.logError(TAG, "setVideoView: the path is null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            videoview.setVideoURI(Uri.parse(videoPath));
        } else {
            videoview.setVideoURI(VideoUtils.getVideoUriFromPath(this, videoPath));
        }
        videoview.setOnPreparedListener(preparedListener);
        videoview.setOnCompletionListener(completionListener);
        videoview.setOnInfoListener(infoListener);
    }

    /**
     * Pauses playback, remembers the position for saved state and, unless the page is closing,
     * fetches the frame at that point (milliseconds × 1000 → microseconds) for the cover view. The
     * play button is shown through a post.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView == null) {
            videoView = (CustomVideoView) findViewById(R.id.compile_video_view);
        }
        if (videoView.isPlaying()) {
            videoView.pause();
            pausedFlag = true;
        }
        pausePositionMs = videoView.getCurrentPosition();
        if (!isLeavingPage) {
            fetchFrameAt(pausePositionMs * 1000L);
        }
        messageHandler.removeMessages(MSG_UPDATE_TIMESTAMP);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Back never closes the page directly; the quit dialog decides.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Only unlock-material launches forward the list, wrapped in a Bundle, on the limit_task_msg
     * bus; a null list does nothing.
     */
    public void handleLimitTasks(ArrayList<TaskEntity> taskEntities) {
        if (taskEntities == null) {
            return;
        }
        if ("unlock_material".equals(fromKey) || fromUnlockMaterial) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("limit_task_list", taskEntities);
            LiveDataBus.get().with("limit_task_msg").setValue(bundle);
        }
    }

    /**
     * Creates, initializes and prepares an engine from the global context; when creation returns
     * null, later calls guard against the null engine.
     */
    private void initEditorEngine() {
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (editorEngine != null) {
            editorEngine.initialize(this);
            editorEngine.prepare();
        }

        if (statistics != null) {
            statistics.setup(this, editorEngine);
        }
    }

    /**
     * Applies the draft's timeline to the engine; a missing draft or timeline is only logged and
     * nothing is applied.
     */
    private void loadDraftInfo() {
        draftInfo = IntentDataHolder.getInstance().popExtra("data_extra_draft_info", DraftInfo.class);
        if (draftInfo == null) {
            Debugger.logError(TAG, "solveBigIntentData mDraftInfo is null");
            return;
        }

        ITimeline timeline = draftInfo.timeline;
        if (timeline == null) {
            Debugger.logError(TAG, "solveBigIntentData compileTimeline is null");
            return;
        }
        if (editorEngine != null) {
            editorEngine.applyTimeline(timeline, true);
        }
    }

    private void grabCoverFrame(ITimeline timeline) {
        // 必须在grabImageFromTimelineAsync之前调用
        editorEngine.addImageGrabListener(imageGrabListener);
        // Requests the frame at time 0 using the timeline width; the image arrives in
        // imageGrabListener.
        timeline.grabImageFromTimelineAsync(0L, timeline.getWidth(), null);
    }

    private void prepareTimeline() {
        // Grabs the cover, sizes the progress bar, reads the duration in microseconds and shows
        // the initial clock; a restored pause position in milliseconds is multiplied by 1000
        // first.
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null!");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }

        grabCoverFrame(timeline);

        float pw = getResources().getDimension(R.dimen.editor_compile_video_progress_width);
        progressBar.setWidth(pw);

        timelineDuration = timeline.getDuration();

        if (pausePositionMs > 0L) {
            updateDurationText(pausePositionMs * 1000L, timelineDuration);
        } else {
            updateDurationText(0L, timelineDuration);
        }

        // 存在上次遗留的临时文件时，改名后异步删除
        String tmpVideoPath = getTmpOutputPath();
        // A leftover temp file that is not a content Uri is renamed from video.tmp to
        // new_video.tmp before the asynchronous delete, freeing the original path for the new
        // export right away.
        if (!TextUtil.isEmpty(tmpVideoPath)
                && !UriUtils.isContentUri(tmpVideoPath)
                && new File(tmpVideoPath).exists()) {
            String newFileName = tmpVideoPath.replace("video.tmp", "new_video.tmp");
            renameTmpFile(tmpVideoPath, newFileName);
            deleteFileAsync(newFileName);
        }
    }

    /**
     * Lazy and cached, so export, leftover cleanup, saving, failure cleanup and closeAndFinish all
     * use the same path for this instance.
     */
    public String getTmpOutputPath() {
        if (TextUtils.isEmpty(outputTmpPath)) {
            outputTmpPath = CompileUtils.getTempVideoPath();
        }
        return outputTmpPath;
    }

    /**
     * 编译进度的速度采样:
     * 前10次进度不参与计算，之后计算编译速度；
     * 速度差异不超过阈值时认为速度平稳，平稳次数足够或采样时间过长时显示剩余时间
     */
    private void updateCompileProgress(float progress) {
        // The first call only records start time and value; the next 11 calls only count
        // (sampleCount 0 through 10) before any speed is computed.
        if (progressStartNanos == 0L) {
            progressStartNanos = System.nanoTime();
            progressStartValue = progress;
            return;
        }

        if (sampleCount <= 10) {
            sampleCount++;
            return;
        }

        // Speed is seconds per percent since the start: elapsed nanoseconds / progress gained /
        // 1e9. Example: 20 percent gained in 10 s gives 0.5.
        double speed = (System.nanoTime() - progressStartNanos) / (progress - progressStartValue) / 1E09F;

        if (speedSample == 0.0) {
            speedSample = speed;
        }

        long speedPercent = (long) (speed * 100.0);
        // Speeds are compared in hundredths; with the default allowance of 10, a change from 0.50
        // to 0.62 (50 vs 62) replaces the sample, while 0.55 (difference 5) counts as stable.
        if (Math.abs((long) (speedSample * 100.0) - speedPercent) > maxSpeedDiff) {
            speedSample = speed;
            return;
        }

        stableSampleCount++;

        // 四舍五入后再加一秒
        remainSeconds = (long) (speedSample * (100.0F - progress) + 0.5) + 1L;

        // Example: speedSample 0.5 at 40 percent gives round(0.5 × 60) + 1 = 31 s. The view
        // appears once enough stable samples exist (20 by default) or sampling has run longer than
        // maxEstimateNanos (3 s by default); the text is updated even while hidden.
        if (remainSeconds > 0L && stableSampleCount >= minSampleCount
                || System.nanoTime() - progressStartNanos > maxEstimateNanos) {
            remainTimeView.setVisibility(View.VISIBLE);
        }
        updateRemainTimeText(remainSeconds);
    }

    /**
     * 更新视频时间戳
     */
    private void updateDurationText(long positionUs, long durationUs) {
        // Once hardDecodeEnabled is cleared, on the lowest-resolution attempt, the clock refuses
        // to move backwards: a position below the one stored in the tag is ignored. The tag always
        // holds the last shown position in microseconds.
        if (!hardDecodeEnabled) {
            Long oldValue = (Long) durationView.getTag();
            if (oldValue != null && oldValue > positionUs) {
                return;
            }
        }

        durationView.setTag(Long.valueOf(positionUs));

        String positionStr = VideoUtils.formatClock(positionUs, true);
        String durationStr = VideoUtils.formatClock(durationUs, true);

        timeBuilder.setLength(0);
        timeBuilder.append(positionStr);
        timeBuilder.append(" / ");
        timeBuilder.append(durationStr);
        durationView.setText(timeBuilder.toString());
    }

    /**
     * The parts are combined so index 0 × 60 + index 1 gives total minutes and index 2 the
     * seconds; the singular strings are chosen for exactly one minute and/or one second. Example:
     * 125 s gives 2 minutes 5 seconds, 61 s one minute one second, 60 s the minutes-only text, 45
     * s the seconds-only text.
     */
    private void updateRemainTimeText(long seconds) {
        long[] timeParts = VideoUtils.splitDuration(seconds * 1000L);
        int allMinutes = (int) (timeParts[0] * 60L + timeParts[1]);

        timeBuilder.setLength(0);
        if (allMinutes > 0) {
            if (timeParts[2] > 0L) {
                if (allMinutes == 1 && timeParts[2] == 1L) {
                    timeBuilder.append(getResources().getString(
                            R.string.compile_video_remain_text_minute_one_second_one,
                            allMinutes, timeParts[2]));
                } else if (allMinutes == 1) {
                    timeBuilder.append(getResources().getString(
                            R.string.compile_video_remain_text_minute_one_second_other,
                            allMinutes, timeParts[2]));
                } else if (timeParts[2] == 1L) {
                    timeBuilder.append(getResources().getString(
                            R.string.compile_video_remain_text_minute_other_second_one,
                            allMinutes, timeParts[2]));
                } else {
                    timeBuilder.append(getResources().getString(
                            R.string.compile_video_remain_text_minute_other_second_other,
                            allMinutes, timeParts[2]));
                }
            } else {
                timeBuilder.append(getResources().getString(
                        R.string.compile_video_remain_text_minute,
                        allMinutes));
            }
        } else {
            timeBuilder.append(getResources().getString(
                    R.string.compile_video_remain_text_second,
                    timeParts[2]));
        }
        remainTimeView.setText(timeBuilder.toString());
    }

    /**
     * The play button, the video view and Done all route to this activity's onClick; the task tip
     * text scrolls and auto-sizes.
     */
    private void bindViews() {
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        ((RelativeLayout.LayoutParams) actionBar.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight()
                + getResources().getDimensionPixelOffset(com.coloros.common.R.dimen.common_app_bar_margin);
        actionBarBack = (SuitableSizeG2TextView) findViewById(R.id.action_bar_back);
        actionBarDone = (SuitableSizeG2TextView) findViewById(R.id.action_bar_done);

        progressBar = (SquareProgressBar) findViewById(R.id.compile_progress_bar);
        remainTimeView = (SuitableSizeG2TextView) findViewById(R.id.remain_time_text_view);
        durationView = (SuitableSizeG2TextView) findViewById(R.id.duration_text_view);
        tipsView = (SuitableSizeG2TextView) findViewById(R.id.compile_tips_view);
        taskTipView = (LinearLayout) findViewById(R.id.complie_task_tip_view);
        taskTipText = (SuitableSizeG2TextView) findViewById(R.id.complie_task_tip_text);
        taskTipGoCheck = (SuitableSizeG2TextView) findViewById(R.id.complie_task_tip_go_and_check);
        redActivityView = (RedActivityView) findViewById(R.id.compile_red_activity);

        videoCoverView = (ImageView) findViewById(R.id.video_cover);
        videoCoverView.setVisibility(View.INVISIBLE);
        videoView = (CustomVideoView) findViewById(R.id.compile_video_view);
        videoViewLayout = (RelativeLayout) findViewById(R.id.compile_video_view_layout);
        playButton = (ImageView) findViewById(R.id.btn_compile_video_center_play);
        userActivityView = (CompileUserActivityView) findViewById(R.id.user_activity_view);

        playButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        actionBarDone.setOnClickListener(this);
        taskTipText.setMovementMethod(ScrollingMovementMethod.getInstance());

        FontSizeAdaptiveHelper.applyAutoSize(taskTipText, 14, 10, 3, 0, 0);
    }

    private void setRemainTimeVisibility(int visibility) {
        remainTimeView.setVisibility(visibility);
    }

    private void setEditLayoutVisibility(int visibility) {
        videoViewLayout.setVisibility(visibility);
    }

    /**
     * Registers the compile and hardware listeners on the engine, removed again in finish(), and
     * closes the page when mozi_h5_send_close_message fires, first posting the media Uri and a
     * destroy_camera signal.
     */
    private void setListeners() {
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (editorEngine != null) {
            editorEngine.addTimelineCompileListener(compileListener);
            editorEngine.addHardwareErrorListener(hardwareErrorListener);
        }
        LiveDataBus.get().with("mozi_h5_send_close_message", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                LiveDataBus.get().with("notice_compile_done_from_template_export").setValue(dcimUri);
                LiveDataBus.get().with("destroy_camera").setValue(true);
                closeAndFinish();
            }
        });
    }

    /**
     * 开始编译
     */
    private void compileVideo(int encoderFlags) {
        // Exports the whole timeline at videoHeight into the temp path. The sampling state is
        // reset after the call so progress from this attempt starts a fresh estimate; a false
        // return is only logged.
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }

        // 获取临时输出路径
        String tmpPath = getTmpOutputPath();
        if (TextUtil.isEmpty(tmpPath)) {
            Debugger.logError(TAG, "outputTmpVideoPath is null");
            return;
        }
        Debugger.logDebug(TAG, "compileVideo start,outputTmpVideoPath:" + tmpPath);
        adjustCompileSpeed(timeline.getDuration());

        boolean result = editorEngine.exportVideo(0L, timeline.getDuration(), videoHeight, tmpPath, encoderFlags);
        compileStartMs = System.currentTimeMillis();
        progressStartNanos = 0L;
        progressStartValue = 0.0F;
        sampleCount = 0;
        speedSample = 0.0;
        if (!result) {
            Debugger.logError(TAG, "compileVideo failed, startTime = 0,endTime = "
                    + timeline.getDuration() + ",outputTmpVideoPath = " + tmpPath);
        }
    }

    /**
     * 根据时长调整剩余时间估算的采样参数，含抠图进度时不调整
     */
    private void adjustCompileSpeed(long durationUs) {
        // Skipped once matting has lowered compileRatio. Durations under 45 s scale the allowed
        // speed difference: 30,000,000 µs gives 0.667 × 10 ≈ 6.7. Under 6 s the estimate appears
        // after a third of the duration (3,000,000 µs → 1,000,000,000 ns = 1 s) with no minimum of
        // stable samples, and only unchanged speeds count as stable.
        if (Double.compare(1.0 - compileRatio, 0.0) > 0) {
            return;
        }
        float diff = durationUs / 4.5E07F;
        if (diff < 1.0F) {
            maxSpeedDiff = diff * 10.0F;
        }
        if (durationUs < 6000000L) {
            maxEstimateNanos = durationUs * 1000L / 3L;
            minSampleCount = 0L;
            maxSpeedDiff = 0.0F;
        }
    }

    /**
     * Compiling is never started directly by onResume or matting; this broadcast reaches every
     * instance, including this one, whose receiver then calls compileVideo.
     */
    private void sendStartCompileBroadcast() {
        Debugger.logDebug(TAG, "sendBroadcast, start compile");
        Intent intent = new Intent(CompileActivity.class.getName());
        intent.putExtra("start_compile", compileToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The dialog is reused; its title depends on whether the launch came from AI-editor material.
     * Confirming reports back with "true" and closes, cancelling reports back with "false" and
     * stays.
     */
    private void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = CustomAlertDialog.createTwoButtonDialog(this);
        }
        quitDialog.setCanceledOnTouchOutside(false);
        if ("from_ai_editor_material".equals(fromKey)) {
            quitDialog.setTitle(R.string.compile_quit_tips_info_text_material);
        } else {
            quitDialog.setTitle(R.string.compile_quit_tips_info_text_edit);
        }
        quitDialog.setPositiveButton(R.string.compile_quit_tips_ok_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Limited tasks are forwarded before closing, so unlock-material launches
                        // receive them even when the user quits.
                        handleLimitTasks(compileViewModel.getTaskEntities());
                        reportGenerateEvent(RESULT_COMPILE_BACK, 0L, "true", "", "", "");
                        closeAndFinish();
                    }
                }).setNegativeButton(R.string.compile_quit_tips_cancel_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportGenerateEvent(RESULT_COMPILE_BACK, 0L, "false", "", "", "");
                    }
                });

        quitDialog.show();
    }

    /**
     * Picks the message by cause: low storage first, then a recorded hardware error, otherwise no
     * message. Failure statistics are reported each time the dialog is shown, including after
     * retries.
     */
    private void showFailDialog() {
        if (failDialog == null) {
            failDialog = CustomAlertDialog.createTwoButtonDialog(this);
        }
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.setTitle(R.string.compile_video_fail_tips_title_text);
        failDialog.setMessage((String) null);

        if (!hasEnoughStorage()) {
            failDialog.setMessage(R.string.compile_video_fail_tips_storage_reason_text);
            failReason = "0";
        } else if (!TextUtil.isEmpty(hardwareErrorInfo)) {
            failDialog.setMessage(R.string.compile_video_fail_tips_hardware_encoder_reason_text);
            failReason = hardwareErrorInfo;
        } else {
            failReason = "2";
        }

        long result = System.currentTimeMillis() - compileStartMs;
        statistics.reportCompileVideo(RESULT_COMPILE_FAIL, result, remainSeconds, "after_click");
        failDialog.setPositiveButton(R.string.compile_video_fail_tips_quit_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeAndFinish();
                    }
                }).setNegativeButton(R.string.compile_video_fail_tips_retry_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry keeps the fallback position: softDecodeEnabled and
                        // hardDecodeEnabled are not reset, so another failure shows the dialog
                        // again without further fallback.
                        resetProgressUi();
                        compileVideo(COMPILE_ENCODER_FLAGS);
                    }
                });
        failDialog.show();
    }

    private void resetProgressUi() {
        // 进度重置
        updateDurationText(0L, timelineDuration);
        remainTimeView.setText("");
        setRemainTimeVisibility(View.VISIBLE);
    }

    /**
     * 剩余空间是否大于20MB
     */
    private boolean hasEnoughStorage() {
        // 20971520 bytes = 20 × 1024 × 1024, that is 20 MiB.
        return getAvailableStorage() > 20971520L;
    }

    /**
     * Free bytes on the internal path = available blocks × block size.
     */
    private long getAvailableStorage() {
        StatFs stat = new StatFs(com.coloros.common.utils.Environment.getInternalPath());
        long blockSize = stat.getBlockSizeLong();
        return stat.getAvailableBlocksLong() * blockSize;
    }

    /**
     * Central exit: marks the page as leaving, stops the engine and deletes the temp file when
     * getRotation() returns 5 (a cancelled instance skips the stop), pauses playback, drops the
     * matting listener and finishes.
     */
    private void closeAndFinish() {
        isLeavingPage = true;
        // 引擎处于状态5时停止引擎并删除临时文件
        if (editorEngine != null && editorEngine.getRotation() == 5) {
            if (!isCancelled) {
                editorEngine.stop();
            }
            deleteFileAsync(getTmpOutputPath());
        }

        if (videoView.isPlaying()) {
            videoView.pause();
            pausedFlag = true;
        }

        MattingEffectHelper.getInstance().removeListener(bytebufferListener);
        finish();
    }

    /**
     * 点击事件回调
     */
    @Override
    public void onClick(View view) {
        // Clicks are ignored while the activity is paused.
        if (isPaused) {
            Debugger.logError(TAG, "onClick, activity has pause,return");
            return;
        }
        // Play starts playback and the 200 ms clock loop; tapping the playing video pauses it and
        // reports the position; Done routes by launch source.
        if (view.getId() == R.id.btn_compile_video_center_play) {
            videoView.start();
            playButton.setVisibility(View.GONE);
            videoCoverView.setVisibility(View.GONE);
            messageHandler.sendEmptyMessage(MSG_UPDATE_TIMESTAMP);
            pausedFlag = false;
        } else if (view.getId() == R.id.compile_video_view) {
            if (playButton.getVisibility() == View.GONE) {
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
                reportGenerateEvent("play", videoView.getCurrentPosition(), "", "", "", "");
                pausedFlag = true;
            }
        } else if (view.getId() == R.id.action_bar_done) {
            // Editor-SDK and third-party callers always get a result on Done; the camera packages
            // included, since toSucess is true here.
            if (!isThirdPartyCall && !isFromEditorSdk) {
                // Imitate launches from the camera publish the result on third_compile_result and
                // close instead of navigating.
                if (sourceType == SOURCE_IMITATE
                        && AppPackageName.cameraPackageName.equalsIgnoreCase(thirdCallPackageName)) {
                    CompileResult result = new CompileResult();
                    result.put("third_call_package_name", thirdCallPackageName);
                    result.put("output_path", outputPath);
                    result.put("output_uri", dcimUri);
                    LiveDataBus.get().with("third_compile_result").setValue(result);
                    Debugger.logDebug(TAG, "onThirdPartyCompileSuccess targetPath:" + outputPath + " mDCIMUri:" + dcimUri);
                    closeAndFinish();
                } else {
                    Intent intent = new Intent();

                    // Without an activity id or community start, Done navigates: web launches
                    // return to the web page, a stored come-from value of 1 returns to the player
                    // page and resets it to 0, and the rest go to a screen chosen below.
                    if (!hasActId && !START_FROM_OPPO_COMMUNITY_H5.equalsIgnoreCase(templateCameraStartFrom)) {
                        // 从web端发起
                        if (fromWeb) {
                            intent.setClass(this, SoloopWebExtActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            closeAndFinish();
                        } else if (PrefUtils.getCompileActivityComeFrom(this) == 1) {
                            intent.setClass(this, VideoPlayActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PrefUtils.setCompileActivityComeFrom(this, 0);
                            startActivity(intent);
                            closeAndFinish();
                        } else {
                            String mutiTemplateId = getMutiTemplateId();
                            Class<OverSeaMainActivity> mainActivity = null;
                            if (SystemUtils.isOverseaUser()) {
                                intent.setClass(this, MainActivity.class);
                            } else {
                                // Non-overseas users go to OverSeaMainActivity unless this is an
                                // unlock-material launch with third-party jumps enabled, which
                                // opens the guest editor with the output path and the go-main
                                // flag.
                                if (!"unlock_material".equals(fromKey) && !fromUnlockMaterial
                                        || !TripartiteJumpUtils.isJumpEnabled()) {
                                    intent.setClass(this, OverSeaMainActivity.class);
                                    mainActivity = OverSeaMainActivity.class;
                                } else {
                                    intent.setClass(this, GuestEditorActivity.class);
                                    intent.putExtra("guest_editor_msg_is_gomain", unlockGoMain);
                                    intent.putExtra("output_path", outputVideoPath);
                                    intent.putExtra("guest_editor_msg_litmit_task", "unlock_material");
                                }

                                if (sourceType == SOURCE_TEMPLATE) {
                                    handleLimitTasks(compileViewModel.getTaskEntities());
                                } else {
                                    LiveDataBus.get().remove("limit_task_msg");
                                }
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // When no OverSeaMainActivity is alive, the task is cleared so the new
                            // instance becomes its root.
                            if (mainActivity != null && mainActivity.equals(OverSeaMainActivity.class)
                                    && !ActivityLifeCircle.getInstance().hasActivity(OverSeaMainActivity.class)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }

                            // By source: the AI editor sets BACK_TO_EDIT or BACK_TO_SELECT, the
                            // template guide clears the task and sets RESULT_CODE_MAIN, template
                            // sources post the media Uri and navigate only for desktop-card
                            // launches, normal sources pick the result by fromImportClip; a
                            // multi-template id replaces navigation with the multi-template
                            // screen.
                            if (fromAiEditor) {
                                if (TextUtils.isEmpty(mutiTemplateId)) {
                                    if (hasGoneToReselect) {
                                        setResult(RESULT_CODE_BACK_TO_EDIT);
                                    } else {
                                        setResult(RESULT_CODE_BACK_TO_SELECT);
                                    }
                                    startActivity(intent);
                                } else {
                                    startTemplateMultiple();
                                }
                            } else if (fromTemplateGuide) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                setResult(RESULT_CODE_MAIN);
                                intent.putExtra("type_user_guide", 2);
                                startActivity(intent);
                            } else if (!isNormalSource()) {
                                LiveDataBus.get().with("notice_compile_done_from_template_export").setValue(dcimUri);
                                if (uri != null && "desktop_card".equals(uri.getQueryParameter("start_from"))) {
                                    startActivity(intent);
                                }
                            } else if (TextUtils.isEmpty(mutiTemplateId)) {
                                if (fromImportClip) {
                                    setResult(RESULT_CODE_BACK_TO_EDIT);
                                } else {
                                    setResult(RESULT_CODE_BACK_TO_SELECT);
                                }
                                startActivity(intent);
                            } else {
                                startTemplateMultiple();
                            }
                            closeAndFinish();
                        }
                    } else {
                        // 活动发布需要先登录
                        requestLogin();
                    }

                    // The save outcome is reported only for plain normal compiles: works saved
                    // gives "0"; otherwise, when a draft save was expected, a failure toast and
                    // "1".
                    if (!hasActId && !fromAiEditor && isNormalSource() && !unlockGoMain) {
                        if (worksSaved) {
                            reportGenerateEvent("save", videoView.getCurrentPosition(), "0", "", "", "");
                        } else if (needSaveDraft) {
                            ScreenUtils.showToast(this, R.string.compile_save_draft_fail);
                            reportGenerateEvent("save", videoView.getCurrentPosition(), "1", "", "", "");
                        }
                    }
                }
                StatisticDataHelper.getInstance().remove("wonderful_story_id");
            } else {
                finishWithResult(true);
            }
        }
    }

    /**
     * 进入多模板编辑
     */
    private void startTemplateMultiple() {
        Intent intent = new Intent();
        intent.setClass(this, TemplateMultipleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 返回编译结果给调用方
     *
     * @param toSucess 相机调用时，是否立即返回结果
     */
    private void finishWithResult(boolean toSucess) {
        // The intent always carries the saved path and media Uri. The two camera package names
        // receive a result only when toSucess is true; any other package, or none, gets RESULT_OK
        // and the page closes at once.
        Intent intent = new Intent();
        intent.putExtra("output_path", outputPath);
        intent.putExtra("output_uri", dcimUri);
        Debugger.logDebug(TAG, "onThirdPartyCompileSuccess targetPath:" + outputPath + " mDCIMUri:" + dcimUri);
        if (!TextUtils.isEmpty(thirdCallPackageName)) {
            switch (thirdCallPackageName) {
                case "com.oppo.camera":
                case "com.oplus.camera":
                    if (toSucess) {
                        setResult(RESULT_OK, intent);
                        closeAndFinish();
                    }
                    break;
                default:
                    setResult(RESULT_OK, intent);
                    closeAndFinish();
            }
        } else {
            setResult(RESULT_OK, intent);
            closeAndFinish();
        }
    }

    /**
     * 上报编译成功界面各个按钮的事件
     *
     * @param function_oper 操作类型
     * @param code          播放时长
     * @param result        操作结果
     * @param appName       分享的应用名
     * @param shareResult   分享结果
     * @param toastInfo     分享后的提示
     */
    public void reportGenerateEvent(String function_oper, long code, String result, String appName, String shareResult, String toastInfo) {
        // Nothing is reported once the engine or timeline is gone, e.g. after finish(). The
        // template id prefers the timeline's positive id over templateFeedId; source info,
        // quick-edit flags and operation fields are added, then import source, user type,
        // resolutions, tab and experiment info and the common parameters.
        String value_file_path = TextUtil.isEmpty(outputVideoPath) ? "null" : outputVideoPath;
        if (editorEngine == null) {
            Debugger.logError(TAG, "afterGenerateStatistic, mEditorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "afterGenerateStatistic, timeline is null");
            return;
        }

        String templateId = timeline.getTemplateId() > 0 ? String.valueOf(timeline.getTemplateId()) : templateFeedId;
        StatisticsEvent event = statistics.createEvent("after_generate");
        Object object = StatisticDataHelper.getInstance().get("wonderful_story_id");
        if (object instanceof Integer) {
            event.putParam("story_id", String.valueOf(((Integer) object).intValue()));
        }
        if (fromVideoFeedBridge && uri != null) {
            statistics.addUriParams(uri, event);
        }
        addSourceInfo(event);

        if (!TextUtils.isEmpty(sourceFunctionCategory)) {
            event.putParam("source_function_category", sourceFunctionCategory);
        }

        if (!TextUtils.isEmpty(sourceFunctionId)) {
            event.putParam("source_function_id", sourceFunctionId);
        }
        if ("from_make_same_video".equals(fromKey)) {
            event.putParam("is_dynamic", String.valueOf(coverIsDynamic));
        }

        if (fromAiEditor) {
            event.putParam("is_quick_edit", "false");
        }

        if ("from_ai_editor_material".equals(fromKey)) {
            event.putParam("experience_id", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("ai_material_ab_test_pref_expid", null));
            event.putParam("is_quick_edit", "true");
        }

        event.putParam("oper_type", function_oper)
                .putParam("file_path", value_file_path)
                .putParam("template_id", String.valueOf(templateId))
                .putParam("template_id_auto", String.valueOf(StatisticsHelper.clampToZero(timeline.getRecommendTemplateId())));
        // Only one operation-specific set of fields is added; for share, result carries the target
        // package and empty optional strings are omitted.
        if (function_oper.equals(RESULT_COMPILE_BACK)) {
            event.putParam("oper_result", result);
        } else if (function_oper.equals("play")) {
            event.putParam("play_duration", String.valueOf(code));
        } else if (function_oper.equals("save")) {
            event.putParam("save_result", result);
        } else if (function_oper.equals("share")) {
            event.putParam("target_package", result);
            // 选填项为空时不上报
            if (!appName.equals("")) {
                event.putParam("target_appname", appName);
            }
            if (!shareResult.equals("")) {
                event.putParam("share_result", shareResult);
            }
            if (!toastInfo.equals("")) {
                event.putParam("share_toast_info", toastInfo);
            }
        } else if (function_oper.equals("activity")) {
            event.putParam("icon_click_value", result);
        } else if (function_oper.equals("close")) {
            event.putParam("icon_close_value", result);
        } else if (function_oper.equals("icon_view")) {
            event.putParam("icon_view_value", result);
        }

        // This mapping also distinguishes camera templates, and the AI editor takes precedence
        // over the source type.
        if (fromAiEditor) {
            event.putParam("import_source", "ai_edit");
        } else if (sourceType == SOURCE_TEMPLATE) {
            event.putParam("import_source", "template");
        } else if (sourceType == SOURCE_CAMERA_TEMPLATE) {
            event.putParam("import_source", "camera_template");
        } else {
            event.putParam("import_source", "manual_edit");
        }
        event.putParam("user_type", String.valueOf(UserInfoHelper.getInstance().getUserInfo().getUserType()));
        String ratio = VideoUtils.getString(this, "pref_choose_resolution_ratio", "1080P");
        String autoRatio = VideoUtils.getString(this, "pref_auto_resolution_ratio", "1080P");
        event.putParam("label_detail", statistics.getPickerLabel());
        event.putParam("resolution_ratio_auto", autoRatio);
        event.putParam("resolution_ratio", ratio);

        addTabStatistics(event);
        // Common parameters are copied in last; entries with a null key are skipped.
        Map<String, String> statistics_key = CommonStatisticsKey.getInstance().getCommonParams();
        if (statistics_key != null) {
            for (Map.Entry<String, String> entry : statistics_key.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        if ("com.coloros.gallery3d".equals(guestPackageName)) {
            event.putParam("is_gallery_share", String.valueOf(albumShareClick));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The literal string "null" is ignored so it cannot replace a real previous page id.
     */
    @Override
    public void setPageId(String pageId) {
        if (!pageId.equalsIgnoreCase("null")) {
            statistics.setPrePageId(pageId);
        }
    }

    /**
     * Each launch-source field is added only when non-empty.
     */
    void addSourceInfo(StatisticsEvent event) {
        if (!TextUtils.isEmpty(sourcePage)) {
            event.putParam("source_page", sourcePage);
        }

        if (!TextUtils.isEmpty(sourceFunction)) {
            event.putParam("source_function", sourceFunction);
        }

        if (!TextUtils.isEmpty(sourceFunctionCategoryPosition)) {
            event.putParam("source_function_category_position", sourceFunctionCategoryPosition);
        }

        if (!TextUtils.isEmpty(sourceFunctionPosition)) {
            event.putParam("source_function_position", sourceFunctionPosition);
        }

        if (!TextUtils.isEmpty(sourceFunctionCategory)) {
            event.putParam("source_function_category", sourceFunctionCategory);
        }

        if (!TextUtils.isEmpty(sourceFunctionId)) {
            event.putParam("source_function_id", sourceFunctionId);
        }
    }

    /**
     * Tab id and position are added together, only when a tab id exists; the experiment fields are
     * always present, empty when missing.
     */
    void addTabStatistics(StatisticsEvent event) {
        if (!TextUtils.isEmpty(tabId)) {
            event.putParam("tab_id", tabId);
            event.putParam("position", String.valueOf(keyPosition));
        }
        event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
    }

    /**
     * 拉取播放到指定位置的图片
     *
     * @param timeUs 微秒
     */
    private void fetchFrameAt(final long timeUs) {
        // Runs on the pool: the retriever is created on first use from outputVideoPath, the frame
        // at timeUs is read, and MSG_LOAD_VIDEO_FRAME is sent even when no new frame came back,
        // showing the previous bitmap again.
        VideoEditorContext context = BaseApplication.getInstance();
        if (context != null) {
            ThreadPool threadPool = context.getThreadPool();
            if (threadPool != null) {
                threadPool.execute(new ThreadPool.Job<Object>() {
                    @Override
                    public Object run(ThreadPool.JobContext jc) {
                        if (frameRetriever == null && editorEngine != null) {
                            frameRetriever = editorEngine.createFrameRetriever(outputVideoPath);
                        }

                        if (frameRetriever == null) {
                            Debugger.logDebug(TAG, "getVideoFrame, mVideoFrameRetriever == null");
                            return null;
                        }

                        Bitmap bmp = frameRetriever.getFrameAtTime(timeUs, 2);
                        if (bmp != null) {
                            grabbedBitmap = bmp;
                        }
                        messageHandler.sendEmptyMessage(MSG_LOAD_VIDEO_FRAME);
                        return null;
                    }
                });
            } else {
                Debugger.logError(TAG, "threadPool is null!");
            }
        } else {
            Debugger.logError(TAG, "context is null!");
        }
    }

    /**
     * Reports time on page since the last onResume on every onStop; the material key overrides the
     * AI-editor quick-edit value, as in reportGenerateEvent.
     */
    private void reportDurationStatistic() {
        StatisticsEvent event = statistics.createEvent("duration");
        event.putParam("page_duration", String.valueOf(System.currentTimeMillis() - resumeTimeMs))
                .putParam("template_id", templateIdStat)
                .putParam("template_id_auto", templateIdAutoStat);
        if (fromAiEditor) {
            event.putParam("is_quick_edit", "false");
        }
        if ("from_ai_editor_material".equals(fromKey)) {
            event.putParam("is_quick_edit", "true");
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportDurationStatistic();
    }

    /**
     * Only BACK_TO_SELECT from a child screen such as template export is propagated; it calls
     * finish() directly, so closeAndFinish's engine stop and temp-file delete are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CODE_BACK_TO_SELECT) {
            setResult(resultCode);
            finish();
        }
    }

    public String getOutputPath() {
        return outputVideoPath;
    }

    /**
     * 获取video的分辨率
     */
    public String getVideoResolution() {
        return video_resolution;
    }

    public boolean isSuitableToSynchronize() {
        return getUnsuitableReason() == -1;
    }

    /**
     * 视频不适合同步的原因，-1表示适合
     */
    public int getUnsuitableReason() {
        // Checks in order and returns the first match: file over max KB (default 204800) → 3,
        // under 1 KB → 4, duration over max seconds (default 60) → 6, under min (default 1) → 5,
        // pixel area over max (default 3900×2200 = 8,580,000) → 2, under min (600×400 = 240,000) →
        // 1. File checks run only when the file exists.
        File file = new File(getOutputPath());
        if (file.exists() && file.isFile()) {
            if (file.length() / 1024L > VideoUtils.getInt(this, "pictorial_config_max_video_size", 204800)) {
                return 3;
            }
            if (file.length() / 1024L < 1L) {
                return 4;
            }
        }
        // Whole seconds: 60.9 s truncates to 60 and passes the 60 s limit; 0.9 s becomes 0 and
        // fails the 1 s minimum.
        if (timelineDuration / 1000000L > VideoUtils.getInt(this, "pictorial_config_max_video_sec", 60)) {
            return 6;
        }
        if (timelineDuration / 1000000L < VideoUtils.getInt(this, "pictorial_config_min_video_sec", 1)) {
            return 5;
        }
        String minResolution = VideoUtils.getString(this, "pictorial_config_min_resolution", "600*400");
        String maxResolution = VideoUtils.getString(this, "pictorial_config_max_resolution", "3900*2200");
        int[] minSize = VideoUtils.parseResolution(minResolution);
        int[] maxSize = VideoUtils.parseResolution(maxResolution);
        // Example: 1920×1080 = 2,073,600, which lies between the default limits.
        if (videoHeight * videoWidth > maxSize[0] * maxSize[1]) {
            return 2;
        }
        if (videoHeight * videoWidth < minSize[0] * minSize[1]) {
            return 1;
        }
        return -1;
    }

    public EditorEngine getEditorEngine() {
        return editorEngine;
    }

    /**
     * 显示限时贴纸导出成功的提示，5秒后隐藏
     */
    private void showTaskTip() {
        // Go-check sets unlockGoMain and reuses the Done click, so unlock-material launches open
        // the guest editor with the go-main flag. The text shows unlocked and remaining counts
        // (total − progress), with the plural chosen by the unlocked count.
        if (!isDestroyed() && !isFinishing()) {
            taskTipGoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportGenerateEvent("check_out_unlock", videoView.getCurrentPosition(), "0", "", "", "");
                    unlockGoMain = true;
                    actionBarDone.performClick();
                }
            });
            int unlockedCount = compileViewModel.getProgress();
            int remainCount = compileViewModel.getTotalTrans() - unlockedCount;
            taskTipText.setText(String.format(getResources()
                    .getQuantityString(R.plurals.limited_sticker_export_success_tip, unlockedCount,
                            Integer.valueOf(unlockedCount), Integer.valueOf(remainCount))));
            // After 5 s the row hides and the tip text takes the expert margin, unless the page is
            // closing.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed() && !isFinishing()) {
                        taskTipView.setVisibility(View.GONE);
                        if (tipsView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
                            layoutParams.bottomMargin = (int) getResources()
                                    .getDimension(R.dimen.editor_compile_expert_tip_text_margin_bottom);
                            tipsView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }, 5000L);
        }
    }

    /**
     * Listens for the system close-dialogs broadcast; only the homekey and recentapps reasons are
     * acted on, and a missing reason is ignored.
     */
    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 按下Home或Recent
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                if (reason.equals("homekey") || reason.equals("recentapps")) {
                    isPausedByHome = false;
                }
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages for
     * a destroyed or finishing activity are dropped.
     */
    private static class VideoHandler extends Handler {
        WeakReference<CompileActivity> activityRef;

        VideoHandler(CompileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompileActivity activity = this.activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                Debugger.logWarn(TAG, "VideoHandler.handleMessage: activity is null or is destroyed");
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_TIMESTAMP:
                    // Clock loop: the position in milliseconds is converted to microseconds for
                    // the text and the message reschedules itself every 200 ms until pausedFlag is
                    // set.
                    activity.videoPositionMs = activity.videoView.getCurrentPosition();
                    activity.updateDurationText(activity.videoPositionMs * 1000L, activity.timelineDuration);

                    if (!activity.pausedFlag) {
                        activity.messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMESTAMP, 200L);
                    }
                    break;
                case MSG_COMPILE_SUCCESS:
                    if (msg.arg1 == 0) {
                        // After the success UI, compileComplete is cleared so later resumes do not
                        // start another compile.
                        activity.onCompileSuccess();
                        activity.compileComplete = false;
                    }
                    activity.compileState = 0;
                    break;
                case MSG_COMPILE_FAIL:
                    // 无法再重试时显示失败
                    if (activity.tryFallbackDecoding()) {
                        activity.onCompileFail();
                    }
                    break;
                case MSG_LOAD_VIDEO_FRAME:
                    if (activity.grabbedBitmap != null) {
                        activity.videoCoverView.setImageBitmap(activity.grabbedBitmap);
                        activity.videoCoverView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to every start broadcast in the process. A foreign token closes an instance that has
     * not succeeded and marks it cancelled, so it leaves the engine alone on exit; its own token
     * starts the compile once, guarded by compileComplete.
     */
    private class LocalStartCompileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("start_compile");
            Debugger.logDebug(TAG, "localStartCompileReceiver,onReceive,mIsCompileVideoSuccess:" + compileSuccess);
            // 其他编译界面开始编译时，关闭尚未编译成功的当前界面
            if (!TextUtils.equals(token, compileToken) && !compileSuccess) {
                isCancelled = true;
                closeAndFinish();
                return;
            }

            if (compileComplete) {
                compileComplete = false;
                compileVideo(COMPILE_ENCODER_FLAGS);
            }
        }
    }
}
