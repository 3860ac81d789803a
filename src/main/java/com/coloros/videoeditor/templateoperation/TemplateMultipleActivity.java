/*
 * Shows a multi-template landing page in one of two layouts, chosen per response: a horizontal,
 * scaled carousel with one "use" button, or a waterfall fragment fed with converted feed items.
 * onCreate reads the intent and requests an A/B test through TemplateMultipleViewModel; the A/B
 * result triggers the landing-page request, whose list mLandingPages backs both layouts and every
 * later lookup by position. Carousel scrolling moves mCurrentPosition through loadPage, which
 * drives the background, the adapter's playing item and a delayed expose report. A use click reads
 * the page at that position and either routes to the material page at once or first downloads a
 * timeline file and its resources, reporting back through mResourceDownloadListener. clickLocked
 * blocks repeated use clicks from a successful navigation until onResume.
 */
package com.coloros.videoeditor.templateoperation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Status;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.BridgeActivity;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.limitTask.LimitTaskInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.CaptionStyleResponseData.CaptionStyleNetBean;
import com.coloros.videoeditor.resource.data.TemplateResponseData.TemplateListBean;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.templateoperation.adapter.TemplateMultipleAdapter;
import com.coloros.videoeditor.templateoperation.data.MultipleTemplateBean;
import com.coloros.videoeditor.templateoperation.data.TemplateMultipleABTestBean;
import com.coloros.videoeditor.templateoperation.viewholder.TemplateMultipleViewHolder;
import com.coloros.videoeditor.templateoperation.viewmodel.TemplateMultipleViewModel;
import com.coloros.videoeditor.util.SpaceItemDecoration;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.video.data.LockTaskBean;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateOperationStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for both the use button and the data-load view, so onClick tells them
 * apart by view id.
 */
public class TemplateMultipleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the "/play" deep link started in openDeepLink; onActivityResult finishes
     * this page only when that request returns RESULT_OK.
     */
    private static final int REQUEST_CODE = 16;
    private static final String TAG = "TemplateMultipleActivity";
    /**
     * Starts as an empty list handed to the adapter in initViews and is replaced by the response
     * list in requestTemplateData. It can become null when a response carries no list. Every
     * position-based lookup in this class indexes into it.
     */
    private List<MultipleTemplateBean.LandingPageInfo> mLandingPages = new ArrayList<>();
    /**
     * Receives download progress and the final outcome of a template download. downloadTemplate
     * feeds it the file progress directly and wraps it in ResourceDownloadListener for the
     * resource stage. onDestroy sets it to null, so later file callbacks and wrappers built after
     * that point see no delegate.
     */
    private IResourceDownloadListener<ITimeline> mResourceDownloadListener =
            new IResourceDownloadListener<ITimeline>() {
                @Override
                public void onProgress(int progress) {
                    // The button is checked for null before every use here, because callbacks can
                    // arrive at any time during a download.
                    if (downloadProgress != null) {
                        // DEFAULT_INSTALLING is set while progress arrives. Every reset path in this class
                        // puts the button back to DEFAULT_UNINSTALL.
                        downloadProgress.setState(NearInstallLoadProgress.DEFAULT_INSTALLING);
                        downloadProgress.setProgress(progress);
                    }
                }

                @Override
                public void onSuccess(ResourceDownloadResult<ITimeline> result) {
                    if (downloadProgress != null) {
                        // Re-enables the button that the type 20 click branch disabled before
                        // starting the download.
                        downloadProgress.setEnabled(true);
                        downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                    }

                    ITimeline timeline = result.data;
                    // The parsed timeline travels through IntentDataHolder under "data_timeline",
                    // not through the Postcard. The Postcard below carries only the feed fields.
                    IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                    GlobalStatisticBean globalStatisticBean = new GlobalStatisticBean();
                    globalStatisticBean.setActionId(multipleId);
                    globalStatisticBean.setEnterSource("multi_template");

                    // Reads the page at the position captured in useTemplate when the download
                    // started, not mCurrentPosition. The payload is cast to VideoFeedVO;
                    // useTemplate, which starts this chain, is only reached from the type 20 click
                    // branch.
                    MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(mDownloadPosition);
                    // The payload is read as VideoFeedVO, so the page at mDownloadPosition must be
                    // a type 20 page.
                    VideoFeedVO videoFeedVO = (VideoFeedVO) pageInfo.getPayload();
                    // This route differs from the one useTemplate builds when part times are
                    // present. It has no TemplateMaterialClipInfo parcelable, no oaps_url or
                    // muti_page_id extra, and its statistic bean has no multi-template id set.
                    Postcard postcard = ARouter.getInstance().build("/material/activity")
                            .withInt("template_multiple_type", 20)
                            .withString("template_feed_id", videoFeedVO.getFeedId())
                            .withSerializable("template_video_feed_vo", videoFeedVO)
                            .withBoolean("template_keep_voice", videoFeedVO.isKeepVoice())
                            .withString("template_edit_clip_info", videoFeedVO.getEditableClip())
                            .withInt("template_scale_type", videoFeedVO.getScaleType())
                            .withSerializable("global_statistic_bean", globalStatisticBean)
                            .withIntegerArrayList("template_edit_caption_info",
                                    (ArrayList) videoFeedVO.getEditableCaption());

                    attachSourceParams(postcard);
                    postcard.navigation();
                    // Blocks further use clicks until onResume clears the flag, so the page cannot
                    // be opened twice while the material page starts.
                    clickLocked = true;
                    // The duration is measured from mStartTime, which useTemplate sets just before
                    // the download. For example, a start at 1000 ms and success at 4200 ms reports
                    // "3200".
                    reportDownloadResult("success");

                    // The returned LiveData is observed with this activity as owner, so the
                    // observer stops with the activity. The result is only logged.
                    CommonRepository.getInstance().observeText(videoFeedVO.getFeedId(), videoFeedVO
                            .getSourceSoloopId()).observe(TemplateMultipleActivity.this, resource -> {
                                if (resource.status == Status.SUCCESS || resource.status == Status.EMPTY) {
                                    Debugger.logDebug(TAG, "useStatistics success");
                                } else if (resource.status == Status.ERROR) {
                                    Debugger.logError(TAG, "useStatistics error:" + resource.message);
                                }
                            }

                    );
                }

                @Override
                public void onFail(String msg) {
                    // Reports "fail" before the reset; the reset also shows a no-network toast if
                    // the device is offline.
                    reportDownloadResult("fail");
                    resetDownloadState();
                }
            };

    private TemplateMultipleAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String mFeedId; //feed流Id，从feed流进可直接定位到feed流所属位置
    private int mCurrentPosition = 0; //当前滑动位置
    private int mLastPosition = 0;//上次滑动位置
    private int mDownloadPosition = 0; // position of the template being downloaded
    private int mStartPosition;//开始滑动位置
    /**
     * Set to true by loadPage whenever the position really changes; other classes read it through
     * isPlaying.
     */
    private boolean isPlaying;
    /**
     * Raw "id" intent extra, sent as a string in routes and reports; templateId holds its parsed
     * int form.
     */
    private String multipleId;
    private String oapsUrl;
    private boolean hasCover = false;
    /**
     * Compared with a VideoFeedVO's video resource status in checkMaterialStatus; the branch that
     * uses it only runs when clickReport is false.
     */
    private int reviewStatus = 0;
    /**
     * A video resource status equal to this makes checkMaterialStatus return "5" and show the
     * review-failed toast.
     */
    private int failStatus = 2;
    /**
     * Response of the landing-page request. loadBackground, showTemplateContent and onBackPressed
     * read it, so each must run only after a response arrived; onBackPressed checks for null.
     */
    private MultipleTemplateBean mTemplateBean;
    /**
     * Handle of the timeline file download started in useTemplate; onDestroy disposes it if it is
     * still active.
     */
    private Disposable mDownLoadDisposable;
    /**
     * Package-visible so the ARouter injector can assign it in onCreate. downloadTemplate and
     * onDestroy call it without a null check, so the injection must have succeeded.
     */
    IResourceProvider mIResourceProvider;
    /**
     * Sends "template_video" operation events through reportEventDetail.
     */
    private TemplateOperationStatistics mOperationStatistics;
    /**
     * Sends "expose" events through reportExpose; scheduleExposeReport does nothing while it is
     * null.
     */
    private TemplateStatistics mStatistics;
    /**
     * Pending one-second expose timer. scheduleExposeReport assigns it and the subscriber clears
     * it; scrolling, pausing or destroying cancels it.
     */
    private Disposable mExposeDisposable;
    /**
     * The "start_from" extra, sent as enter_source on every operation event.
     */
    private String mStartFrom;
    /**
     * Set only when a timeline file download starts; reportDownloadResult subtracts it from the
     * current time.
     */
    private long mStartTime;
    /**
     * Created and attached in showTemplateContent only, so it stays null in the waterfall layout.
     */
    private TemplateMultipleScaleHelper scaleHelper = null;
    /**
     * Set only from a response that carries a text colour; otherwise getTitleTextColor returns
     * null.
     */
    private String titleColor;
    /**
     * True from a successful navigation to another page until onResume; while true, use clicks
     * only reset the button.
     */
    private boolean clickLocked;
    /**
     * Added at most once, so a later showSpecialList call does not replace the fragment or its
     * arguments.
     */
    private Fragment waterfallFragment;
    private TemplateMultipleViewModel mViewModel;
    /**
     * Passed back into CustomDialogHelper.showLoadingDialog so each A/B request reuses the same
     * dialog object.
     */
    private CustomAlertDialog loadingDialog;
    /**
     * Stays 0 when the id is empty or not numeric; both the A/B request and the landing-page
     * request use it.
     */
    private int templateId;
    /**
     * When true, backToDefault skips the undertake page and only finishes.
     */
    private boolean fromOversea;

    // view
    private RelativeLayout rootLayout;
    private CommonToolBar toolBar;
    private FrameLayout waterfallLayout;
    private TemplateOperationRecyclerView recyclerView;
    private NearInstallLoadProgress downloadProgress;
    private RelativeLayout contentLayout;
    private DataLoadView dataLoadView;
    private ImageView coverView;
    private ImageView waterfallCoverView;
    private RelativeLayout commonContentLayout;
    private SuitableSizeG2TextView commonContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debugger.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before any use of mIResourceProvider, because downloadTemplate and onDestroy
        // dereference it.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_template_multiple);
        ScreenUtils.setTransparentBars(getWindow(), true);

        // log
        mOperationStatistics = new TemplateOperationStatistics();
        // Both statistics objects share the app launch timestamp as their start time. The
        // operation statistics also record the previous page id before the first event.
        mOperationStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        String id = StatisticsHelper.getPrePageIdOf(TemplateOperationStatistics.class.getSimpleName());
        mOperationStatistics.setPrePageId(id);
        mStatistics = new TemplateStatistics(getPageId());
        mStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        // The enter event goes out before initIntentData runs, so the intent-derived fields it
        // reports are not yet read.
        reportEvent("", "", "enter", "");

        // Order matters: templateId must be parsed before requestAbTest, and views must be found
        // before the toolbar, the click listeners and the LiveData observers touch them.
        initIntentData();
        initViews();
        initToolBar();
        requestAbTest();
        bindClickListeners();

        observeLiveData();
    }

    private void initIntentData() {
        mFeedId = getIntent().getStringExtra("key_multiple_feed_id");
        multipleId = getIntent().getStringExtra("id");
        oapsUrl = getIntent().getStringExtra("oaps_url");
        // finish does not return from onCreate, so with an empty id the rest of the setup still
        // runs with templateId left at 0.
        if (!TextUtil.isEmpty(multipleId)) {
            try {
                // A non-numeric id is only logged; templateId stays 0 while multipleId keeps the
                // raw string.
                templateId = Integer.parseInt(multipleId);
            } catch (NumberFormatException e) {
                Debugger.logError(TAG, "" + e);
            }
        } else {
            finish();
        }
        mStartFrom = getIntent().getStringExtra("start_from");
        fromOversea = getIntent().getBooleanExtra("from_oversea_undertake_material_page", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debugger.logDebug(TAG, "onNewIntent");
    }

    private void bindClickListeners() {
        // Both views share this activity's onClick, which branches on their ids.
        downloadProgress.setOnClickListener(this);
        dataLoadView.setOnClickListener(this);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_template_multiple);
        toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle("");
        recyclerView = findViewById(R.id.recycler_view);
        downloadProgress = findViewById(R.id.download_progress);
        dataLoadView = findViewById(R.id.template_multiple_data_load_view);
        contentLayout = findViewById(R.id.rl_template_multiple_content);
        coverView = findViewById(R.id.common_cover_view);
        waterfallCoverView = findViewById(R.id.waterfall_cover_view);
        commonContentLayout = findViewById(R.id.common_content_layout);
        commonContentText = findViewById(R.id.common_content_text);

        // The same horizontal manager is later given to scaleHelper.attach, which reports position
        // changes back through loadPage.
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        int padding = getResources().getDimensionPixelSize(R.dimen
                .template_multiple_show_index_left_page_width);
        // Item spacing comes from the left-page width dimension, so neighbouring cards stay partly
        // visible around the centred one.
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
        // 关闭RecyclerView的过度滚动
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The adapter gets the initial empty list; showTemplateContent passes the loaded list
        // later through setData.
        mAdapter = new TemplateMultipleAdapter(mLandingPages, this);
        recyclerView.setAdapter(mAdapter);

        waterfallLayout = findViewById(R.id.waterfall_layout);
    }

    public void observeLiveData() {
        // The float sets the waterfall cover alpha and toggles the title. For example, 0.3 shows
        // the response title, while 0.8 clears it; the title appears only once a response has
        // arrived.
        LiveDataBus.getInstance().with("special_template_top", Float.class).observe(this, new Observer<Float>() {
            @Override
            public void onChanged(Float t) {
                Debugger.logDebug(TAG, "SPECIAL_TEMPLATE_TOP onChanged" + t);
                waterfallCoverView.setAlpha(t);

                if (t < 0.6F) {
                    // 设置标题
                    if (null != mTemplateBean) {
                        toolBar.setTitle(mTemplateBean.getTitle());
                    }
                } else {
                    toolBar.setTitle("");
                }
            }
        });
        // The string is reported as item_id through reportPlayClick, with item status "0".
        LiveDataBus.getInstance().with("template_video_item", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String t) {
                Debugger.logDebug(TAG, "SPECIAL_TEMPLATE_TOP onChanged" + t);
                reportPlayClick(t);
            }
        });
        // The string must be a decimal position, since Integer.parseInt throws otherwise. It sets
        // mCurrentPosition directly, bypassing loadPage, so the last position, the background and
        // the expose timer do not change.
        LiveDataBus.getInstance().with("click_template_play", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String t) {
                if (!TextUtil.isEmpty(t)) {
                    mCurrentPosition = Integer.parseInt(t);
                    reportPlayClick("click_video");
                }
            }
        });
    }

    /**
     * Returns null until showTemplateContent finds a text colour in the response.
     */
    public String getTitleTextColor() {
        return titleColor;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    private void initToolBar() {
        if (toolBar != null) {
            // The toolbar must be the support action bar before getSupportActionBar can enable the
            // up arrow.
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white));
            // The navigation arrow goes through onBackPressed, so it gets the same return routing
            // and exit report as the system back key.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debugger.logDebug(TAG, "operatingView onBackPressed");
                    onBackPressed();
                }
            });
            toolBar.applyTopMargin();
        }

        // Sets the use button's colours and its label text once; later code changes only its state
        // and enabled flag.
        if (downloadProgress != null) {
            downloadProgress.setThemeColor(ContextCompat.getColor(this, R.color.main_yellow_color));
            downloadProgress.setSecondaryThemeColor(ContextCompat.getColor(this, R.color.template_use_lead_color));
            downloadProgress.setBtnTextColor(ContextCompat.getColor(this, R.color.use_immediately_color));
            downloadProgress.setTextId(R.string.template_operation_use_template);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back path first posts an empty string on this channel, including the inner-jump
        // path that returns early.
        LiveDataBus.getInstance().with("notice_activity_with_template_play_finish").setValue("");
        boolean innerSoloopJump = false;
        // A failure while reading the extra is only logged and leaves innerSoloopJump false, which
        // falls through to the return-URL routing.
        try {
            Intent intent = getIntent();
            innerSoloopJump = intent.getBooleanExtra("inner_app_jump", false);
        } catch (Exception e) {
            Debugger.logDebug(TAG, "onBackPressed e:" + e.getMessage());
        }
        if (innerSoloopJump) {
            finish();
            return;
        }
        // Routing order: no response, an empty return URL or a URL without the expected host and
        // scheme all end in backToDefault. Only a matching URL goes to openDeepLink.
        if (mTemplateBean != null) {
            String returnUrl = mTemplateBean.getReturnUrl();
            Debugger.logDebug(TAG, "onBackPressed returnUrl:" + returnUrl);
            if (!TextUtils.isEmpty(returnUrl)) {
                Uri uri = Uri.parse(returnUrl);
                if (uri != null) {
                    Debugger.logDebug(TAG, "onBackPressed getHost:" + uri.getHost() + ",getScheme:" + uri
                            .getScheme());
                    if ("soloop".equals(uri.getHost()) && "oaps".equals(uri.getScheme())) {
                        Debugger.logDebug(TAG, "onBackPressed go to deeplink");
                        openDeepLink(uri);
                    } else {
                        backToDefault();
                    }
                } else {
                    backToDefault();
                }
            } else {
                backToDefault();
            }
        } else {
            backToDefault();
        }

        // Not reached on the inner-jump path, which returns before this line, so that path sends
        // no exit event.
        reportEvent(mAdapter.getStatisticState(), "", "exit", "");
    }

    private void openDeepLink(Uri uri) {
        // The deep link goes through BridgeActivity with the Uri as intent data.
        Intent intent = new Intent(TemplateMultipleActivity.this, BridgeActivity.class);
        String path = uri.getPath();
        intent.setData(uri);
        // Only the "/play" path keeps this page open and waits for a result; onActivityResult
        // finishes it on RESULT_OK. Every other path finishes straight away.
        if ("/play".equals(path)) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void backToDefault() {
        // Oversea users and pages opened with fromOversea just finish. Everyone else first gets
        // the undertake Uri opened through BridgeActivity.
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG, "defaultBack cn");
        } else if (!fromOversea) {
            Intent intent = new Intent(TemplateMultipleActivity.this, BridgeActivity.class);
            String underTakeUrl = "oaps://soloop//undertake";
            intent.setData(Uri.parse(underTakeUrl));
            Debugger.logDebug(TAG, "defaultBack exp,underTakeUrl:" + underTakeUrl);
            startActivity(intent);
        }
        // Runs on every path, after any bridge intent has been started.
        finish();
    }

    private void requestAbTest() {
        // The ViewModel and its observer are created only on the first call, so a retry from the
        // data-load view reuses them. Each call still shows the loading dialog and sends a new
        // request.
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of(this).get(TemplateMultipleViewModel.class);
            mViewModel.getAbTestResult().observe(this, new Observer<TemplateMultipleABTestBean>() {
                @Override
                public void onChanged(TemplateMultipleABTestBean bean) {
                    Debugger.logDebug(TAG, "requestAbTestResult isUseNewUI:" + bean.getEnabled());
                    // Any A/B result, whatever its enabled flag, continues to the landing-page
                    // request; the flag only decides the layout later through isNewUi.
                    requestTemplateData();
                }
            });
        }
        loadingDialog = CustomDialogHelper.showLoadingDialog(this, loadingDialog);
        mViewModel.requestAbTest(templateId);
    }

    private void requestTemplateData() {
        // When offline, the dialog is dismissed and the no-network view shown; tapping that view
        // calls requestAbTest again, which restarts the whole chain.
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(this, R.string.template_operation_no_network);

            CustomDialogHelper.dismissDialog(loadingDialog);
            showNetworkError();

            return;
        }

        // The request runs on the io scheduler and its callbacks on the main thread, so they may
        // touch views directly.
        MainModuleRepository.getInstance().getLandingPageById(templateId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Consumer<MultipleTemplateBean>() {
            @Override
            public void accept(MultipleTemplateBean data) throws Exception {
                CustomDialogHelper.dismissDialog(loadingDialog);
                String title = data.getTitle();
                if (toolBar != null && !TextUtil.isEmpty(title)) {
                    toolBar.setTitle(title);
                }
                // The content area is shown before the list is checked, so an empty response
                // briefly shows it before the page finishes.
                showContent();
                // 获取模板信息
                mTemplateBean = data;
                mLandingPages = mTemplateBean.getLandingPageInfo();
                if (mLandingPages != null && mLandingPages.size() > 0) {
                    // The waterfall fragment is used for the new UI and for folded or unfolded
                    // folding screens; all other cases use the carousel.
                    if (mViewModel.isNewUi() || FolderConstants.isFolded() || FolderConstants.isUnfolded()) {
                        showSpecialList(mLandingPages, mTemplateBean);
                    } else {
                        showTemplateContent();
                    }
                } else {
                    // An empty or missing list hides the use button, shows a toast and closes the
                    // page.
                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    ScreenUtils.showToast(TemplateMultipleActivity.this, R.string.not_find_the_page);
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // After an error, the page stays open with a retryable no-network view only when
                // offline; any other error closes it.
                Debugger.logWarn(TAG, throwable.getMessage());
                CustomDialogHelper.dismissDialog(loadingDialog);
                if (!NetworkUtils.isConnected(TemplateMultipleActivity.this)) {
                    showNetworkError();
                    ScreenUtils.showToast(TemplateMultipleActivity.this, R.string.editor_caption_network_failed);
                } else {
                    ScreenUtils.showToast(TemplateMultipleActivity.this, R.string.not_find_the_page);
                    finish();
                }
            }
        });
    }

    public void showTemplateContent() {
        // The start position comes from the feed id extra. loadBackground on the next line still
        // uses mCurrentPosition, which is 0 at this point.
        mStartPosition = findStartPosition(mLandingPages);
        loadBackground();

        // Schedules the expose report for the first page. loadPage schedules another only when the
        // position really changes.
        scheduleExposeReport();
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.VISIBLE);
        }

        // The top margin is chosen below and the params are applied only after the cover image
        // step.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // titleColor is only overwritten when the response carries a text colour. getTitleTextColor
        // exposes it to other classes.
        if (!TextUtils.isEmpty(mTemplateBean.getTextColor())) {
            titleColor = mTemplateBean.getTextColor();
        }

        // 如果有common模板文案，则显示文案layout
        if (!TextUtils.isEmpty(mTemplateBean.getContent())) {
            // With content text, the card area moves down to make room for the text layout;
            // without it, the text layout is hidden but keeps its space.
            commonContentText.setText(mTemplateBean.getContent());
            commonContentLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen
                    .template_multiple_card_view_margin_top_with_common_content);

            // Color.parseColor throws IllegalArgumentException on a malformed colour. The catch
            // skips every colour step after the failing one: a bad colorValue also skips the
            // bottom colour and the title colour.
            try {
                if (!TextUtil.isEmpty(mTemplateBean.getColorValue())) {
                    commonContentText.setTextColor(Color.parseColor(mTemplateBean.getColorValue()));
                }
                if (!TextUtil.isEmpty(mTemplateBean.getBottomColor())) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor(mTemplateBean.getBottomColor()));
                    drawable.setCornerRadius(getResources().getDimension(R.dimen
                            .template_multiple_common_content_bg_radius));
                    drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT); // 设置渐变模式
                    commonContentLayout.setBackground(drawable);
                }
                // The title colour is applied only when content text exists, although titleColor
                // is stored in both cases.
                if (!TextUtil.isEmpty(titleColor)) {
                    toolBar.setTitleTextColor(Color.parseColor(titleColor));
                }
            } catch (IllegalArgumentException e) {
                Debugger.logDebug(TAG, "IllegalArgumentException e.getMessage =" + e.getMessage());
            }
        } else {
            commonContentLayout.setVisibility(View.INVISIBLE);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen
                    .template_multiple_card_view_margin_top);
        }

        if (!TextUtil.isEmpty(mTemplateBean.getBackgroundImageUrl())) {
            hasCover = true;
            // A template-level background image makes loadBackground skip all per-page
            // backgrounds.
            ImageLoader.getInstance().loadUrl(this, mTemplateBean.getBackgroundImageUrl(), coverView);
        }
        contentLayout.setLayoutParams(layoutParams);

        // The second argument is true when the response has no content text, matching the margin
        // chosen above.
        mAdapter.setData(mLandingPages, TextUtils.isEmpty(mTemplateBean.getContent()));
        setScaleEnabled(true);
        scaleHelper = new TemplateMultipleScaleHelper();
        scaleHelper.setPendingPosition(0);

        // Position changes route through loadPage. Any non-idle scroll state cancels the pending
        // expose report, so only a page that stays still for the full second is reported.
        scaleHelper.setPositionListener(new TemplateMultipleScaleHelper
                .OnCurrentPositionChangeListener() {
            @Override
            public void onPositionChanged(int currentPosition) {
                loadPage(currentPosition);
            }

            @Override
            public void onScrollStateChanged(int state) {
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    cancelExposeReport();
                }
            }
        });
        scaleHelper.attach(recyclerView, mLayoutManager);

        // 先加载起始位置
        loadPage(mStartPosition);

        // 如果指定了feedid就滚动到对应位置
        if (mStartPosition != 0) {
            // The scroll is posted so it runs after the first layout pass. Worked case with
            // mStartPosition 3: the earlier loadPage(3) moved current from 0 to 3, so this second
            // loadPage(3) sees no change and only resets the button.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.scrollToPosition(mStartPosition);
                    loadPage(mStartPosition);
                }
            });
        }
    }

    /**
     * Each landing page becomes a VideoFeedVO for the waterfall fragment. A page whose conversion
     * throws is logged and skipped, and the loop goes on with the next one.
     */
    public void showSpecialList(List<MultipleTemplateBean.LandingPageInfo> landingPageInfo, MultipleTemplateBean
            templateBean) {
        // 构造特殊专题需要展示的数据
        List<VideoFeedVO> feedList = new ArrayList<>();
        Gson gson = new Gson();
        int count = landingPageInfo.size();
        for (int index = 0; index < count; index++) {
            MultipleTemplateBean.LandingPageInfo pageBean = landingPageInfo.get(index);
            JsonObject pageJson = pageBean.getObjectJson();
            try {
                // Type 20 pages are parsed from the page's own JSON; every other type is assembled
                // from the page's cover, video, title and content fields.
                if (pageBean.getLandingPageType() == 20) {
                    // 如果是普通模板直接适配，其余素材做一次转换
                    VideoFeedVO videoFeedVO = gson.fromJson(pageJson, VideoFeedVO.class);
                    // For templates the material id is the feed id, so both identify the item.
                    videoFeedVO.setSpecialId(multipleId);
                    videoFeedVO.setMaterialId("" + videoFeedVO.getFeedId());
                    videoFeedVO.setMaterialFunction("template");
                    feedList.add(videoFeedVO);
                } else {
                    VideoFeedVO tempVideoFeedVO = new VideoFeedVO();
                    tempVideoFeedVO.setCoverFileUrl(pageBean.getCoverUrl());
                    tempVideoFeedVO.setCoverTransUrl(pageBean.getCoverUrl());
                    tempVideoFeedVO.setVideoFileUrl(pageBean.getVideoUrl());
                    tempVideoFeedVO.setTitle(pageBean.getTitle());
                    tempVideoFeedVO.setDescription(pageBean.getContent());
                    tempVideoFeedVO.setVideoResourceStatus(-1);
                    tempVideoFeedVO.setVideoType(3);
                    tempVideoFeedVO.setSpecialId(multipleId);
                    tempVideoFeedVO.setMaterialType(pageBean.getLandingPageType());

                    // The payload must be an instance of the class expected for its type;
                    // otherwise no material id is set and the page is dropped below. Types outside
                    // the switch are dropped the same way.
                    Object object = pageBean.getPayload();
                    switch (pageBean.getLandingPageType()) {
                        case 4:
                            if (object instanceof StickerListBean) {
                                StickerListBean stickerBean = (StickerListBean) object;
                                Debugger.logDebug(TAG, "onClick stickerBean:" + stickerBean);
                                if (stickerBean != null) {
                                    tempVideoFeedVO.setMaterialId("" + stickerBean.getDecalId());
                                    tempVideoFeedVO.setMaterialFunction("sticker");
                                }
                            }
                            break;
                        case 5:
                            if (object instanceof FxListBean) {
                                FxListBean fxListBean = (FxListBean) object;
                                if (fxListBean != null) {
                                    tempVideoFeedVO.setMaterialId("" + fxListBean.getStickerId());
                                    tempVideoFeedVO.setMaterialFunction("effect");
                                }
                            }
                            break;
                        case 9:
                        case 11:
                            if (object instanceof CaptionStyleNetBean) {
                                CaptionStyleNetBean captionStyleNetBean = (CaptionStyleNetBean) object;
                                if (captionStyleNetBean != null) {
                                    tempVideoFeedVO.setMaterialId("" + captionStyleNetBean.getSubtitleId());
                                    tempVideoFeedVO.setMaterialFunction("font");
                                }
                            }
                            break;
                        case 21:
                            if (object instanceof TemplateListBean) {
                                TemplateListBean templateListBean = (TemplateListBean) object;
                                if (templateListBean != null) {
                                    tempVideoFeedVO.setMaterialId("" + templateListBean.getTemplateId());
                                    tempVideoFeedVO.setMaterialFunction("ai_template");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Converted materials reuse their material id as feed id. For example, a type
                    // 5 page whose FxListBean sticker id is 42 gets material id and feed id "42"
                    // with function "effect".
                    if (!TextUtil.isEmpty(tempVideoFeedVO.getMaterialId())) {
                        tempVideoFeedVO.setFeedId(tempVideoFeedVO.getMaterialId());
                        feedList.add(tempVideoFeedVO);
                    }
                }
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "fromJson parse JsonData, json = " + pageJson + ", failed:", e);
            }
        }

        // Experiment values come from the ViewModel, which has answered by now because this path
        // starts from the A/B result.
        Bundle bundle = new Bundle();
        bundle.putString("special_title", templateBean.getTitle());
        bundle.putString("special_content", templateBean.getContent());
        bundle.putString("expId", mViewModel.getExpId());
        bundle.putString("expParam", mViewModel.getAbTestParam());
        bundle.putString("oaps_url", oapsUrl);
        bundle.putSerializable("special_list", (Serializable) feedList);

        if (waterfallFragment == null) {
            // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if the
            // activity state is already saved.
            waterfallFragment = FragmentUtils.getTemplateSpecialFragment(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.waterfall_layout, waterfallFragment).commitNowAllowingStateLoss();
        }

        // The title starts empty; the "special_template_top" observer shows it once the reported
        // alpha drops below 0.6.
        toolBar.setTitle("");
        waterfallCoverView.setVisibility(View.VISIBLE);
    }

    private int findStartPosition(List<MultipleTemplateBean.LandingPageInfo> landingPages) {
        // 从FeedID指定的位置开始
        if (TextUtils.isEmpty(mFeedId)) {
            // With no feed id the carousel starts at the first page.
            return 0;
        } else {
            // Returns the index of the first page whose feed id matches. For example, feed ids [a,
            // b, c] and mFeedId "c" give 2; no match gives 0.
            int index = 0;
            for (MultipleTemplateBean.LandingPageInfo info : landingPages) {
                if (mFeedId.equals(info.getFeedId())) {
                    return index;
                }
                index++;
            }
        }

        return 0;
    }

    /**
     * Always records last and current positions. Only a real change reloads the background, marks
     * playing, hands the holder to the adapter and schedules an expose report. The button is reset
     * to enabled, DEFAULT_UNINSTALL, on every call.
     */
    private void loadPage(int position) {
        // Scale-helper callbacks can arrive at any time, so this guard keeps them from running
        // before the adapter exists.
        if (mAdapter == null) {
            return;
        }
        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;

        Debugger.logDebug(TAG, "loadData mLastPosition:" + mLastPosition + ",mCurrentPosition:" +
                mCurrentPosition);
        if (mCurrentPosition != mLastPosition) {
            loadBackground();

            setPlaying(true);
            // findViewHolderForAdapterPosition returns null when that position has no laid-out
            // holder, so the adapter may receive null here.
            mAdapter.updateCurrentPosition(position, (TemplateMultipleViewHolder) recyclerView.findViewHolderForAdapterPosition(position));

            scheduleExposeReport();
        }

        if (downloadProgress != null) {
            downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            downloadProgress.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this page, for example from the material page, unlocks the use button
        // again.
        clickLocked = false;
    }

    /**
     * A "use" click passes these gates in order: activity alive, list idle, not a fast click, not
     * locked, network present, storage permission granted. Each rejection returns the button to
     * DEFAULT_UNINSTALL.
     */
    @Override
    public void onClick(View v) {
        // Use-button clicks run the gate chain; data-load view clicks go to the retry at the end.
        if (v.getId() == R.id.download_progress) {
            if (!isFinishing() && !isDestroyed()) {
                // A click during scrolling would read a mCurrentPosition that is about to change,
                // so it is rejected.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                    Debugger.logDebug(TAG, "onClick RecyclerView not in idle state return");
                    return;
                }

                if (!ClickUtil.isFastClick() && !clickLocked) {
                    if (!NetworkUtils.isConnected(this)) {
                        ScreenUtils.showToast(this, R.string.template_operation_no_network);
                        downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                        return;
                    }
                    if (!hasStoragePermission()) {
                        downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                        return;
                    }
                    // The create event is reported before the page checks, so it is sent even for
                    // pages that are rejected below.
                    reportEvent(mAdapter.getStatisticState(), "", "create", "");

                    // Only the type 20 branch clears this, because it manages the button itself;
                    // all other types, including unknown ones, end with the button reset.
                    boolean needResetProgress = true;
                    if (mLandingPages != null && mLandingPages.size() > 0) {
                        MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(mCurrentPosition);

                        // check 资源是支持
                        if (!pageInfo.getVersionFlag()) {
                            // A page not supported by this app version gets a toast, a reset
                            // button and a log line with its function and id.
                            ScreenUtils.showToast(this, getString(com.coloros.videoeditor.main.R.string
                                    .template_not_available));
                            downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                            ItemInfo itemInfo = getCurrentItemInfo();
                            Debugger.logDebug(TAG, "onClick current app version not support,function:" + itemInfo
                                    .function + ",functionId:" + itemInfo.functionId);
                            return;
                        }

                        Object object = pageInfo.getPayload();
                        switch (pageInfo.getLandingPageType()) {
                            case 4:
                                StickerListBean stickerBean = (StickerListBean) object;
                                Debugger.logDebug(TAG, "onClick stickerBean:" + stickerBean);
                                // A sticker page with a lock task opens only after the task is
                                // checked. Worked cases: end time passed with progress 3 of 3
                                // opens the sticker page; end time passed with 2 of 3 does
                                // nothing; end time still ahead opens the limit-task landing page.
                                LockTaskBean taskBean = pageInfo.getLockTask();
                                Debugger.logDebug(TAG, "onClick,taskBean:" + (taskBean != null ? taskBean
                                        .toString() : "null"));
                                if (taskBean != null) {
                                    // This check is asynchronous, so the button is reset below
                                    // before the task result arrives.
                                    LimitTaskRepository.getInstance().getTaskSingle(taskBean.getTaskId())
                                            .subscribe(new SingleObserver<TaskEntity>() {

                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onSuccess(TaskEntity task) {
                                                    if (task.getTaskEndTime() < System.currentTimeMillis()) {
                                                        if (task.getProgress() >= task.getTotalTrans()) {
                                                            if (stickerBean != null) {
                                                                openMaterialPage(4,
                                                                        String.valueOf(stickerBean.getDecalId()));
                                                            }
                                                        }
                                                    } else {
                                                        ARouter.getInstance()
                                                                .build("/limit_task_land/activity")
                                                                .withString("limit_task_info", JsonUtil
                                                                        .toJson(LimitTaskInfo.transformTaskEntity(task)))
                                                                .withString("source", "template_muti_land")
                                                                .navigation(TemplateMultipleActivity.this);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A failed task lookup only shows a retry toast; no
                                                    // page opens.
                                                    Debugger.logDebug(TAG, "onClick,onError e:" + e.getMessage());
                                                    ScreenUtils.showToast(TemplateMultipleActivity.this,
                                                            getResources().getString(R.string
                                                                    .data_load_fail_for_retry));
                                                }
                                            });
                                } else {
                                    if (stickerBean != null) {
                                        openMaterialPage(4, String.valueOf(stickerBean.getDecalId()));
                                    }
                                }
                                break;
                            case 5:
                                FxListBean fxListBean = (FxListBean) object;
                                if (fxListBean != null) {
                                    openMaterialPage(5, String.valueOf(fxListBean.getStickerId()));
                                }
                                break;
                            case 9:
                            case 11:
                                // Types 9 and 11 both open the material page as type 9, with the
                                // subtitle id passed as it stands.
                                CaptionStyleNetBean captionStyleNetBean = (CaptionStyleNetBean) object;
                                if (captionStyleNetBean != null) {
                                    openMaterialPage(9, captionStyleNetBean.getSubtitleId());
                                }
                                break;
                            case 20:
                                // The button stays disabled until checkMaterialStatus fails, a
                                // download callback re-enables it, or a reset runs.
                                downloadProgress.setEnabled(false);
                                VideoFeedVO videoFeedVO = (VideoFeedVO) object;
                                // Any result other than "success" is a status code, sent as
                                // use_fail with the current item status.
                                String result = checkMaterialStatus(true);
                                if (!"success".equals(result)) {
                                    needResetProgress = false;
                                    downloadProgress.setEnabled(true);
                                    reportEventDetail(mAdapter.getStatisticState(), "", "", "", "", "", "", result);
                                } else {
                                    needResetProgress = false;
                                    // useTemplate either navigates at once or starts a download;
                                    // both paths leave the button to their own callbacks.
                                    useTemplate(videoFeedVO);
                                }

                                break;
                            case 21:
                                TemplateListBean templateListBean = (TemplateListBean) object;
                                if (templateListBean != null) {
                                    openMaterialPage(21, String.valueOf
                                            (templateListBean.getTemplateId()));
                                }
                                break;
                        }
                    }

                    if (needResetProgress) {
                        downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                    }

                    return;
                } else {
                    // A fast or locked click only resets the button; no event is reported.
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
            }
        } else if (v.getId() == R.id.template_multiple_data_load_view) {
            // Retries the whole chain: A/B request, then landing page.
            requestAbTest();
        }
    }

    /**
     * Routes a non-template material to the material page. The AI editor flag is true only for
     * type 21; the routing extras come from attachSourceParams and clickLocked blocks further
     * clicks.
     */
    private void openMaterialPage(int pageType, String resId) {
        Postcard postcard = ARouter.getInstance().build("/material/activity")
                .withInt("template_multiple_type", pageType)
                .withString("template_multiple_material_id", resId)
                .withString("oaps_url", oapsUrl)
                .withString("muti_page_id", multipleId)
                .withBoolean("From AI Editor Choose", pageType == 21);
        attachSourceParams(postcard);
        postcard.navigation();
        clickLocked = true;
    }

    private void attachSourceParams(Postcard postcard) {
        // Source function extras are added only when the current page maps to a known type. The
        // position is sent as a string, for example "2".
        ItemInfo itemInfo = getCurrentItemInfo();
        if (itemInfo.function != null) {
            postcard.withString("source_function", itemInfo.function);
            postcard.withString("source_function_id", itemInfo.functionId);
        }
        postcard.withString("source_page", TemplateMultipleActivity.class.getSimpleName());
        postcard.withString("source_function_position", String.valueOf(mCurrentPosition));
        postcard.withString("muti_template_id", multipleId);

        // Experiment extras need the ViewModel, which exists from requestAbTest onwards.
        if (mViewModel != null) {
            postcard.withString("expId", mViewModel.getExpId());
            postcard.withString("expParam", mViewModel.getAbTestParam());
        }
    }

    // 使用模板，无分段时间信息时需先下载工程文件
    private void useTemplate(VideoFeedVO videoFeedVO) {
        // With part times present, the page navigates at once with a TemplateMaterialClipInfo.
        // Otherwise the timeline file is downloaded first, then its resources, and the material
        // page is opened from mResourceDownloadListener.onSuccess.
        List<Long> partsTimeLists = videoFeedVO.getPartTimeList();
        // A non-empty part-time list means the template can be opened without the timeline
        // download.
        if (partsTimeLists != null && partsTimeLists.size() > 0) {
            if (downloadProgress != null) {
                // This branch never shows progress, so the button is restored right away from the
                // disabled state set in onClick.
                downloadProgress.setEnabled(true);
                downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }

            GlobalStatisticBean globalStatisticBean = new GlobalStatisticBean();
            globalStatisticBean.setActionId(multipleId);
            globalStatisticBean.setMutiTemplateId(multipleId);
            globalStatisticBean.setEnterSource("multi_template");

            // The clip info carries the feed id, the part times as JSON and the timeline content,
            // plus the resource and video URLs set next.
            TemplateMaterialClipInfo clipSaveInfo = new TemplateMaterialClipInfo(videoFeedVO.getFeedId(),
                    JsonUtil.toJson(videoFeedVO.getPartTimeList()), videoFeedVO.getTimelineContent());
            clipSaveInfo.resourceUrl = videoFeedVO.getResourceUrl();
            clipSaveInfo.videoFileUrl = videoFeedVO.getVideoFileUrl();

            Postcard postcard = ARouter.getInstance().build("/material/activity")
                    .withString("template_feed_id", videoFeedVO.getFeedId())
                    .withSerializable("template_video_feed_vo", videoFeedVO)
                    .withBoolean("template_keep_voice", videoFeedVO.isKeepVoice())
                    .withString("template_edit_clip_info", videoFeedVO.getEditableClip())
                    .withInt("template_scale_type", videoFeedVO.getScaleType())
                    .withIntegerArrayList("template_edit_caption_info",
                            (ArrayList) videoFeedVO.getEditableCaption())
                    .withInt("template_multiple_type", 20)
                    .withString("oaps_url", oapsUrl)
                    .withString("muti_page_id", multipleId)
                    .withSerializable("global_statistic_bean",
                            globalStatisticBean)
                    .withParcelable("key_template_material_clip_info", clipSaveInfo);
            attachSourceParams(postcard);
            postcard.navigation();
            clickLocked = true;
            CommonRepository.getInstance()
                    .observeText(videoFeedVO.getFeedId(), videoFeedVO.getSourceSoloopId())
                    .observe(this, resource -> {
                        if (resource.status == Status.SUCCESS || resource.status == Status.EMPTY) {
                            Debugger.logDebug(TAG, "useStatistics success");
                        } else if (resource.status == Status.ERROR) {
                            Debugger.logError(TAG, "useStatistics error:" + resource.message);
                        }
                    });
        } else {
            mStartTime = System.currentTimeMillis();
            // Captures the position so the download callbacks read this page even if the user
            // scrolls while it runs.
            mDownloadPosition = mCurrentPosition;
            mDownLoadDisposable = downloadTemplate(videoFeedVO.getTimelineContent(), mCurrentPosition);
        }
    }

    private Disposable downloadTemplate(String timelineContent, int position) {
        // The cache path is the cache directory string with timelineContent appended directly. For
        // example, "/cache/" and "t1.json" give "/cache/t1.json"; the same string is also the
        // first argument to downloadFile.
        File file = new File(FileUtil.getCacheDirPath() + timelineContent);
        Debugger.logDebug(TAG, "downloadTemplate timelineContent:" + timelineContent);

        return CommonRepository.getInstance().downloadFile(timelineContent, file.getAbsolutePath(), new
                DownloadFileListener() {
                    @Override
                    public void onProgress(int current) {
                        // File progress goes to the same listener as resource progress, so the
                        // button shows the file stage first and then the resource stage.
                        if (mResourceDownloadListener != null) {
                            mResourceDownloadListener.onProgress(current);
                        }
                    }

                    @Override
                    public void onSuccess(String msg) {
                        // A null parse result ends the chain here; no success or fail callback
                        // runs for this download.
                        ResourceDownloadInfo<ITimeline> resourceDownloadInfo = parseTimeline(file, position);
                        if (resourceDownloadInfo == null) {
                            return;
                        }
                        // The provider downloads the timeline's resources; the wrapper forwards to
                        // the listener captured at this moment.
                        mIResourceProvider.download(resourceDownloadInfo, new ResourceDownloadListener
                                (mResourceDownloadListener));
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A file failure resets the button and reports "fail" as oper_result,
                        // without the download function or duration that reportDownloadResult
                        // sends.
                        resetDownloadState();
                        reportEvent(mAdapter.getStatisticState(), "", "", "fail");
                        Debugger.logError(TAG, "downloadTemplate msg:" + msg);
                    }
                });
    }

    public void setScaleEnabled(boolean enabled) {
        // The adapter keeps this flag; showTemplateContent turns it on before the scale helper is
        // attached.
        mAdapter.setFinalTemplateSelect(enabled);
    }

    private ResourceDownloadInfo<ITimeline> parseTimeline(File file, int position) {
        ITimeline timeline = null;

        InputStreamReader streamReader = null;

        try {
            // The file is read as UTF-8 with the editor engine's Gson. Any exception is logged and
            // leaves timeline null, and the reader is closed in every case.
            streamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Gson gson = EditorEngineGlobalContext.getInstance().getGson();
            timeline = gson.fromJson(streamReader, ITimeline.class);
        } catch (Exception e) {
            Debugger.logDebug(TAG, e.getMessage());
        } finally {
            Utils.closeQuietly(streamReader);
        }

        if (timeline == null) {
            Debugger.logError(TAG, "downloadNormalReal timeline == null");
            return null;
        }

        ResourceDownloadInfo<ITimeline> resourceDownloadInfo = new ResourceDownloadInfo<>();
        resourceDownloadInfo.timeline = timeline;

        // position is the one captured in useTemplate, and its payload must be a VideoFeedVO.
        MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(position);
        VideoFeedVO videoFeedVO = (VideoFeedVO) pageInfo.getPayload();
        Debugger.logDebug(TAG, "downloadNormalReal getResourceUrl" + videoFeedVO.getResourceUrl());
        resourceDownloadInfo.resourceUrl = videoFeedVO.getResourceUrl();
        resourceDownloadInfo.videoFileUrl = videoFeedVO.getVideoFileUrl();
        resourceDownloadInfo.feedId = pageInfo.getFeedId();
        // The editable-clip JSON string is turned into a list of EditableClipInfo for the resource
        // download.
        resourceDownloadInfo.editableClipInfos = JsonUtil.fromJsonType(videoFeedVO.getEditableClip(), new
                TypeToken<ArrayList<EditableClipInfo>>() {
                });
        return resourceDownloadInfo;
    }

    private void loadBackground() {
        // Per-page backgrounds apply only when the template has no background image of its own;
        // that image was already loaded into coverView.
        if (!TextUtil.isEmpty(mTemplateBean.getBackgroundImageUrl())) {
            return;
        }
        // Guards against an out-of-range position, a null page or a page without payload; each
        // leaves the current background in place.
        if (mCurrentPosition >= mLandingPages.size()) {
            return;
        }
        MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(mCurrentPosition);
        if (pageInfo == null) {
            return;
        }
        if (pageInfo.getPayload() == null) {
            return;
        }
        String backgroundUrl = pageInfo.getBackgroundUrl();
        // A null or empty page URL falls back to the default colour; otherwise the image is loaded
        // asynchronously and set as the root background when ready.
        if (backgroundUrl != null) {
            if (!TextUtil.isEmpty(backgroundUrl)) {
                ImageLoader.getInstance().loadWithListener(this, backgroundUrl, new ImageLoader
                        .OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (rootLayout != null) {
                            rootLayout.setBackground(drawable);
                        }
                    }
                });
            } else {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.template_multiple_default_color));
            }
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.template_multiple_default_color));
        }
    }

    private void showNetworkError() {
        // Hides the content and shows the no-network view, whose click retries through onClick.
        contentLayout.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);
    }

    private void resetDownloadState() {
        // Shared reset for failed downloads: an offline device gets a toast, and the button
        // returns to enabled and DEFAULT_UNINSTALL.
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(this, R.string.template_operation_no_network);
        }
        if (downloadProgress != null) {
            downloadProgress.setEnabled(true);
            downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
        }
    }

    private String checkMaterialStatus(boolean clickReport) {
        if (mLandingPages != null) {
            // The checks run in order and stop at the first match. With clickReport true, material
            // status 1 gives "1", -1 gives "2", and status 0 with video resource status 2 gives
            // "5"; a null list gives "6".
            MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(mCurrentPosition);
            VideoFeedVO videoFeedVO = (VideoFeedVO) pageInfo.getPayload();

            // 点击时才会出现已下架资源暂不可用
            if (clickReport && videoFeedVO.getMaterialStatus() > 0) {
                // Each failing check shows its own toast and resets the button before returning
                // its code.
                ScreenUtils.showToast(this, R.string.template_not_available);
                if (downloadProgress != null) {
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
                return "1";
                // 已过期资源暂不可用
            } else if (videoFeedVO.getMaterialStatus() < 0) {
                ScreenUtils.showToast(this, R.string.use_template_resource_not_available);
                if (downloadProgress != null) {
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
                return "2";
                // 正在审核中，请稍后再试
            } else if (!clickReport && videoFeedVO.getVideoResourceStatus() == reviewStatus) {
                // Skipped when clickReport is true, which is the value the click path passes.
                ScreenUtils.showToast(this, R.string.use_template_review_retry);
                if (downloadProgress != null) {
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
                return "4";
                // 审核不通过
            } else if (videoFeedVO.getVideoResourceStatus() == failStatus) {
                ScreenUtils.showToast(this, R.string.use_template_review_fail);
                if (downloadProgress != null) {
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
                return "5";
            }
            return "success";
        }
        return "6";
    }

    private void scheduleExposeReport() {
        if (mStatistics == null) {
            return;
        }

        // Flowable.timer emits on RxJava's computation scheduler, so the JSON is built off the
        // main thread from mCurrentPosition after one second. The report itself is sent on the
        // main thread.
        mExposeDisposable = Flowable.timer(1L, TimeUnit.SECONDS).map(new Function<Long, String>() {
            @Override
            public String apply(Long aLong) throws Exception {
                // Builds a one-element array, for example
                // [{"item_id":"f1","item_type":"template","position":2,"item_ext":{"muti_template_id":"7"}}].
                JsonArray jsonArray = new JsonArray();
                JsonObject jsonObject = new JsonObject();

                ItemInfo itemInfo = getCurrentItemInfo();
                if (itemInfo.function != null) {
                    jsonObject.addProperty("item_id", itemInfo.functionId);
                    jsonObject.addProperty("item_type", itemInfo.function);
                }

                jsonObject.addProperty("position", mCurrentPosition);

                // 接口返回的数据单独添加在这里
                JsonObject jsonObjectItem = new JsonObject();
                // Experiment fields are added inside item_ext only when the ViewModel has
                // non-empty values.
                jsonObjectItem.addProperty("muti_template_id", multipleId);
                if (mViewModel != null && !TextUtil.isEmpty(mViewModel.getExpId())) {
                    jsonObjectItem.addProperty("experience_id", mViewModel.getExpId());
                }
                if (mViewModel != null && !TextUtil.isEmpty(mViewModel.getAbTestParam())) {
                    jsonObjectItem.addProperty("experience_parameter", mViewModel.getAbTestParam());
                }
                jsonObject.add("item_ext", jsonObjectItem);

                jsonArray.add(jsonObject);
                return jsonArray.toString();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Clears the handle first, so a later cancel has nothing to dispose.
                mExposeDisposable = null;
                reportExpose(s);
                // Every completed timer sends two events: the expose event and an operation event
                // with function "expose".
                reportEvent(mAdapter.getStatisticState(), "", "expose", "");
            }
        });
    }

    public void cancelExposeReport() {
        // Disposing stops a timer that has not fired yet, so no expose is sent for that page.
        if (mExposeDisposable != null) {
            mExposeDisposable.dispose();
            mExposeDisposable = null;
        }
    }

    private ItemInfo getCurrentItemInfo() {
        // Turns the current page into an id and function pair. Out-of-range positions and unknown
        // types return an empty info with function null, and callers check for that before using
        // it.
        ItemInfo info = new ItemInfo();
        // 获取当前正在播放资源的ID
        if (mLandingPages == null || mLandingPages.size() == 0 || mCurrentPosition < 0 || mCurrentPosition >=
                mLandingPages.size()) {
            return info;
        }
        MultipleTemplateBean.LandingPageInfo pageInfo = mLandingPages.get(mCurrentPosition);
        Object object = pageInfo.getPayload();
        switch (pageInfo.getLandingPageType()) {
            case 21:
                // Payloads are cast by type, so each type's payload must be the class its branch
                // expects.
                TemplateListBean templateListBean = (TemplateListBean) object;
                info.functionId = String.valueOf(templateListBean.getTemplateId());
                info.function = "ai_template";
                break;
            case 4:
                StickerListBean stickerBean = (StickerListBean) object;
                info.functionId = String.valueOf(stickerBean.getDecalId());
                info.function = "sticker";
                break;
            case 5:
                FxListBean fxListBean = (FxListBean) object;
                info.functionId = String.valueOf(fxListBean.getStickerId());
                info.function = "effect";
                break;
            case 9:
            case 11:
                CaptionStyleNetBean netBean = (CaptionStyleNetBean) object;
                info.functionId = String.valueOf(netBean.getSubtitleId());
                info.function = "font";
                break;
            case 20:
                VideoFeedVO videoFeedVO = (VideoFeedVO) object;
                info.functionId = videoFeedVO.getFeedId();
                info.function = "template";
                break;
            default:

                break;
        }

        return info;
    }

    /**
     * Holds the id and function of the current page; function stays null when the page could not
     * be mapped.
     */
    private static class ItemInfo {
        String functionId;
        String function;
    }

    public void reportEvent(String mStatus, String mDuration, String mFunction, String mResult) {
        // Fills the four detail fields with empty strings, which reportEventDetail then leaves
        // out.
        reportEventDetail(mStatus, mDuration, mFunction, mResult, "", "", "", "");
    }

    public void reportPlayClick(String mFunction) {
        // Play clicks always report item status "0".
        reportEventDetail("0", "", mFunction, "", "", "", "", "");
    }

    public void reportEventDetail(String mStatus, String mDuration, String mFunction, String mResult, String
            stuckDuration, String stuckFail, String loadFail, String useFail) {
        // Only non-empty arguments become parameters; item position, enter source and
        // multi-template id are always added.
        StatisticsEvent statisticsEvent = mOperationStatistics.createEvent("template_video");

        if (mLandingPages != null && mLandingPages.size() > 0) {
            ItemInfo itemInfo = getCurrentItemInfo();
            if (itemInfo.function != null) {
                statisticsEvent.putParam("template_id", itemInfo.functionId);
                statisticsEvent.putParam("function", itemInfo.function);
            }
        }
        statisticsEvent.putParam("item_position", String.valueOf(mCurrentPosition));
        if (!TextUtil.isEmpty(mStatus)) {
            statisticsEvent.putParam("item_status", mStatus);
        }
        statisticsEvent.putParam("enter_source", mStartFrom);
        statisticsEvent.putParam("muti_template_id", multipleId);

        if (!TextUtil.isEmpty(mDuration)) {
            statisticsEvent.putParam("download_duration", mDuration);
        }
        if (!TextUtil.isEmpty(mFunction)) {
            statisticsEvent.putParam("item_id", mFunction);
        }
        if (!TextUtil.isEmpty(mResult)) {
            statisticsEvent.putParam("oper_result", mResult);
        }
        if (!TextUtil.isEmpty(stuckDuration)) {
            statisticsEvent.putParam("stuck_duration", stuckDuration);
        }
        if (!TextUtil.isEmpty(stuckFail)) {
            statisticsEvent.putParam("stuck_fail", stuckFail);
        }
        if (!TextUtil.isEmpty(loadFail)) {
            statisticsEvent.putParam("load_fail", loadFail);
        }
        if (!TextUtil.isEmpty(useFail)) {
            statisticsEvent.putParam("use_fail", useFail);
        }

        // Global experiment and topic values are added first; the ViewModel's experiment values
        // are put after them under the same keys when present.
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())) {
            statisticsEvent.putParam("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParameter())) {
            statisticsEvent.putParam("experience_parameter",
                    CommonStatisticsKey.getInstance().getExperienceParameter());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicId())) {
            statisticsEvent.putParam("topic_id", CommonStatisticsKey.getInstance().getTopicId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicUrl())) {
            statisticsEvent.putParam("topic_url", CommonStatisticsKey.getInstance()
                    .getTopicUrl());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicType())) {
            statisticsEvent.putParam("topic_type", CommonStatisticsKey
                    .getInstance().getTopicType());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getCardId())) {
            statisticsEvent.putParam("card_id", CommonStatisticsKey.getInstance()
                    .getCardId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getItemDetail())) {
            statisticsEvent.putParam("item_detail", CommonStatisticsKey
                    .getInstance().getItemDetail());
        }
        if (null != mViewModel && !TextUtil.isEmpty(mViewModel.getExpId())) {
            statisticsEvent.putParam("experience_id", mViewModel.getExpId());
        }
        if (null != mViewModel && !TextUtil.isEmpty(mViewModel.getAbTestParam())) {
            statisticsEvent.putParam("experience_parameter", mViewModel
                    .getAbTestParam());
        }
        mOperationStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    public void reportExpose(String item) {
        // Sent through the page statistics, with the class name as page id.
        StatisticsEvent statisticsEvent = mStatistics.createEvent("expose");
        statisticsEvent.putParam("item", item);
        statisticsEvent.putParam("page_id", TemplateMultipleActivity.class
                .getSimpleName());
        mStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    private void reportDownloadResult(String result) {
        // Uses mStartTime from the start of the current download.
        long durationTime = System.currentTimeMillis() - mStartTime;
        reportEvent(mAdapter.getStatisticState(), String.valueOf(durationTime),
                "download", result);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A page left mid-timer sends no expose report.
        cancelExposeReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 页面退出停止log
        cancelExposeReport();

        Debugger.logDebug(TAG, "onDestroy");
        // Nulling the listener stops callbacks from reaching this page through the file listener
        // and any wrapper built afterwards.
        mResourceDownloadListener = null;
        // Dereferences the injected provider, so injection in onCreate must have succeeded.
        mIResourceProvider.clearCache();
        // Stops a timeline file download still in progress.
        if (mDownLoadDisposable != null && !mDownLoadDisposable.isDisposed()) {
            mDownLoadDisposable.dispose();
        }
        CustomDialogHelper.dismissDialog(loadingDialog);
        if (mViewModel != null) {
            // Cancels the ViewModel's pending A/B request.
            mViewModel.cancelRequest();
        }
    }

    /**
     * Forwards each download callback to its delegate only while that delegate is non-null; it is
     * the listener handed to the resource provider.
     */
    private static class ResourceDownloadListener implements IResourceDownloadListener {

        IResourceDownloadListener<ITimeline> delegate;

        private ResourceDownloadListener(IResourceDownloadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onProgress(int progress) {
            if (delegate != null) {
                delegate.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(ResourceDownloadResult result) {
            if (delegate != null) {
                delegate.onSuccess(result);
            }
        }

        @Override
        public void onFail(String msg) {
            if (delegate != null) {
                delegate.onFail(msg);
            }
        }
    }
}
