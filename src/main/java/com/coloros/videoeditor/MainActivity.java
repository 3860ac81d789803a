/*
 * Runs the app's two-tab home screen: a create fragment and a mine fragment share one container,
 * and switchTab shows one, hides the other, restyles the bottom tabs and tells each fragment
 * whether it is visible. onCreate builds the create fragment before inflating the layout, then
 * wires views, fragments, the draft loader and LiveData observers, and starts version,
 * privacy-version and server-config checks. After an abnormal exit, the draft loader's result
 * drives a recover dialog that opens the editor either directly or after a file conversion; a
 * worker thread hands the finished DraftInfo back through the main-thread handler. Update checks
 * flow from VersionUpdateManager into one reusable update dialog, and page, click and duration
 * events go to the statistics objects built in initStatistics.
 */
package com.coloros.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.IFragment;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.editorproject.EditProjectDataConverter;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.ui.fragment.MainMineFragment;
import com.coloros.videoeditor.drafts.ui.listener.OnCheckPermissionListener;
import com.coloros.videoeditor.drafts.ui.listener.UpdateDraftListener;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.SmallVersionBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.ui.main.MainCreateFragment;
import com.coloros.videoeditor.ui.main.MainNewCreateFragment;
import com.coloros.videoeditor.update.AppVersionUpdateDialog;
import com.coloros.videoeditor.update.listener.OnUpdateListener;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.update.util.UpdateUtils;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.permission.update.task.PollTaskExecutor;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.coloros.videoeditor.util.sau.SauCheckHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.AppStartStatistics;
import com.pribelio.statistic.impl.BackStageStatistics;
import com.pribelio.statistic.impl.MainPageStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
        implements View.OnClickListener, MainMineFragment.OnCheckUnReadMessageListener,
        MainMineFragment.OnSelectStateChangedListener,
        MainMineFragment.OnUpdateRedDotCntListener, OnCheckPermissionListener, UpdateDraftListener,
        FileDownloadListener {
    private static final String TAG = "MainActivity";
    /**
     * Minimum time in milliseconds between the latest onResume and a back press before the press
     * may close the activity, so a very early back press is dropped.
     */
    private static final long DEFAULT_TIME_OF_BACK = 300L;
    /**
     * Public so other code can report main-page events through the same statistics object; it
     * stays null until initStatistics runs in onCreate.
     */
    public MainPageStatistics mainPageStatistics = null;

    private RelativeLayout createLayout;
    private RelativeLayout mineLayout;
    private ImageView createImage;
    private ImageView mineImage;
    private SuitableSizeG2TextView createText;
    private SuitableSizeG2TextView mineText;

    private MainCreateFragment mainCreateFragment;
    private MainMineFragment mainMineFragment;
    private AppVersionUpdateDialog appVersionUpdateDialog;
    private String draftCountText;

    /**
     * When true, a tap on the create tab scrolls the create fragment to the top instead of
     * switching tabs; the mine tab click sets it back to false.
     */
    private boolean isBackToTop;
    private long pageStartTime;
    private long backPressTime;
    private int showMainGuide;
    private View mainTabLayout;

    /**
     * Records whether the create tab currently shows the back-to-top icon and label, so onClick
     * can restore the matching look after a tap.
     */
    private boolean backToTopVisible;
    private View makeSameVideoCover;

    private boolean draftChecked = false;
    /**
     * Picks between the old layout and drawables (0) and the new ones (any other value); its
     * starting value 1 selects main_layout_new and the new_ drawables.
     */
    private int mainPageStyle = 1;
    private SharedPreferences privacyPolicyPrefs;

    private boolean isClickStatement = false;

    /**
     * Set by the create fragment through setAssignTabListener and cleared in onDestroy;
     * onNewIntent forwards tab requests and raw intents to it.
     */
    private OnAssignTabListener assignTabListener;

    private DraftProjectLoader draftProjectLoader = null;
    private EditProjectDataConverter projectDataConverter = new EditProjectDataConverter();
    private CustomAlertDialog draftRecoverDialog;
    private CustomAlertDialog convertDialog;
    /**
     * Alpha applied to the label of the tab that is not selected; the selected label is drawn at
     * full alpha.
     */
    private float unselectedAlpha = 0.3F;
    private boolean hasPendingStatistic = false;
    /**
     * Set by onPageEnter so that the next onUpdateDraft call reports the draft count once more;
     * onUpdateDraft always clears it.
     */
    private boolean awaitingDraftCount = false;

    // 通知被禁止时，引导用户去开启通知权限的对话框
    private AlertDialog notificationDialog = null;
    /**
     * Every RxJava subscription made by checkVersion and onResume is added here so that onDestroy
     * can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private long splashToHomeTime;
    private AppStartStatistics appStartStatistics;
    private CommonTipView saveDraftTipView;
    private TemplateStatistics templateStatistics;

    // 每十五分钟轮询一次服务端配置
    private final PollTaskExecutor pollTaskExecutor = new PollTaskExecutor(900000L);

    /**
     * Handler created on the main thread while the activity is constructed; worker threads send it
     * messages so that the editor is started and the preference is cleared on the UI thread.
     * Message 1 carries a DraftInfo to open, and message 2 reports that draft recovery failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debugger.d(TAG, "handleMessage,: msg.what: " + msg.what);
            switch (msg.what) {
                case 1:
                    // The DraftInfo is built by gotoEditorActivity on a pool thread and passed in
                    // msg.obj.
                    DraftInfo draftInfo = (DraftInfo) msg.obj;
                    boolean isSuccess =
                            DraftUtils.gotoEditorActivity(MainActivity.this, draftInfo, false, false, null);
                    // Clearing the abnormal-exit flag keeps checkDraftUpdate from offering the
                    // same broken draft again on the next launch.
                    if (!isSuccess) {
                        Debugger.e(TAG, "something wrong here, clear draftAbnormalExit status");
                        PrefUtils.setDraftAbnormalExit(MainActivity.this, false);
                    }
                    break;
                case 2:
                    Debugger.e(TAG, "something wrong here, clear draftAbnormalExit status");
                    PrefUtils.setDraftAbnormalExit(MainActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state stops the fragment manager from restoring the old
        // fragments, because initFragments adds fresh ones under the same tags and the restored
        // ones would otherwise sit beside them.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        // 用于统计启动流程中各个环节的耗时；
        appStartStatistics = new AppStartStatistics();
        // The start-up statistics share the launch timestamp recorded at process start, so each
        // stage's timing is measured from the same origin.
        appStartStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        appStartStatistics.setPrePageId(getClass().getSimpleName());

        // Taken before super.onCreate so trackSplashToHome measures up to the moment this activity
        // began creating; onResume overwrites it later for page-duration reporting.
        pageStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        String tabId = getIntent().getStringExtra("main_page_tab");
        String memoryId = getIntent().getStringExtra("extra_info");
        boolean defaultTop =
                getIntent().getBooleanExtra("main_page_tab_default_top", false);
        Uri deepLinkUri = getIntent().getData();
        isClickStatement = getIntent().getBooleanExtra("is_click_button_is_statement", false);
        // The create fragment has to exist before initFragments adds it to the container, and it
        // is built from the launch intent's tab id, scroll flag, deep link and memory id.
        initCreateFragment(tabId, defaultTop, deepLinkUri, memoryId);
        if (0 == mainPageStyle) {
            setContentView(R.layout.main_layout);
        } else {
            setContentView(R.layout.main_layout_new);
        }
        Debugger.d(TAG, "onCreate,tabId:" + tabId + ", mIsClickStatement:" + isClickStatement);

        initStatistics();
        // setEnabled is inherited from BaseActivity and is called with false before the views and
        // fragments are set up.
        setEnabled(false);
        ScreenUtils.setTransparentBars(getWindow(), true);

        SauCheckHelper.checkSauUpdate(this);

        // The views must be found before initFragments, because updateTabStyle writes to
        // createText, createImage, mineImage and mineText.
        initViews();
        initFragments();
        // The draft loader must exist before checkDraftUpdate, which calls it directly.
        initDraftLoader();
        checkVideoCache();
        checkDraftUpdate(this);
        observeLiveData();
        observeSaveDraftTip();
        trackSplashToHome();

        // Without storage permission the version check waits for onStoragePermissionResult, which
        // runs it with force set once permission is granted.
        if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            checkVersion(false, false);
        }

        // The server config manager is registered as the polled task before polling starts, so the
        // first poll already includes it.
        pollTaskExecutor.registerPollTask(ServerConfigManager.getInstance());
        pollTaskExecutor.startPoll();
        VersionUpdateManager.getInstance().addDownloadListener(this);
        // The create tab starts selected, so a first tap on it scrolls to the top instead of
        // switching tabs.
        isBackToTop = true;
        // A non-zero value is consumed once in onResume, which asks the create fragment to show
        // its guide and then resets it to 0.
        showMainGuide = getIntent().getIntExtra("is_show_main_guide", 0);
        CommonConfigMgr.getInstance().requestConfig(null);
        Debugger.d(TAG, "notice refresh.");

        // 刷新剪一剪-桌面卡片数据
        LiveDataBus.get().with("refresh_desktop_card_data").postValue("");

        // Runs after initViews because handleDeeplink returns early while createLayout is still
        // null.
        handleDeeplink(deepLinkUri);

        //隐私政策小版本
        privacyPolicyPrefs = getSharedPreferences("privacy_policy_small",
                Context.MODE_PRIVATE);
        // During the offline period the popup is shown from whatever is already stored, and no
        // network request is made.
        if (TimeUtil.isOfflinePeriod()) {
            BaseApplication.showSmallVersionPopup(MainActivity.this);
        } else {
            requestSmallVersion();
        }
    }

    /**
     * Handles a deep link that points at the create tab (position 0) by switching to it and arming
     * back-to-top; other positions, a null URI or views that are not ready leave the tabs as they
     * are. Tab mapping applies only to the new page style (1).
     */
    private void handleDeeplink(Uri deepLinkUri) {
        if (null == deepLinkUri) {
            return;
        }
        if (null == createLayout) {
            return;
        }
        if (mainPageStyle == 1) {
            int pos = BridgeDeeplinkUtil.getMainTabFromUri(deepLinkUri);
            if (pos == 0) {
                switchTab("select_create_tab");
                isBackToTop = true;
            }
        }
    }

    /**
     * Asks VersionUpdateManager for update info and passes the result to dealUpdateInfo, where
     * force maps to ignorePauseTabSwitch and showTips maps to isVoiceUpdate. On compatible systems
     * the request is skipped unless the self-upgrade switch is on. Errors are only logged.
     */
    private void checkVersion(boolean force, boolean showTips) {
        if (SystemUtils.isCompatible() && !EnvironmentManager.getInstance().isUpgradeSelfSwitchOn()) {
            return;
        }

        Disposable disposable = VersionUpdateManager.getInstance()
                .requestUpdate(true)
                .subscribe(updateInfo -> dealUpdateInfo(updateInfo, force, showTips),
                        throwable -> {
                            if (throwable != null) {
                                Debugger.d(TAG, "checkVersion, throwable:" + throwable.getMessage());
                            }
                        });
        // Kept in the composite so that a response arriving after onDestroy is not delivered to a
        // destroyed activity.
        disposables.add(disposable);
    }

    /**
     * Shows the update dialog. It appears only when the create tab is visible and the activity is
     * not paused, unless ignorePauseTabSwitch forces it; isVoiceUpdate shows it even when the
     * server did not ask for it. A null info, a destroyed or finishing activity, or a failed
     * condition only logs.
     */
    private void dealUpdateInfo(final VersionUpdateInfo versionUpdateInfo,
                                boolean ignorePauseTabSwitch, boolean isVoiceUpdate) {
        // A hidden create fragment means the mine tab is showing; in that case the dialog appears
        // only when ignorePauseTabSwitch is true.
        boolean isCreateFragmentShow = !mainCreateFragment.isHidden();
        if (((isCreateFragmentShow && !wasPaused) || ignorePauseTabSwitch) && !isDestroyed() && !isFinishing()
                && versionUpdateInfo != null) {
            Debugger.d(TAG, "dealUpdateInfo,versionUpdateInfo:" + versionUpdateInfo.toString());
            if (versionUpdateInfo.mNeedShowUpdate || isVoiceUpdate) {
                // The notification-permission dialog is built once and reused;
                // showPermissionDialog shows it when the update dialog appears and no download is
                // running.
                if (notificationDialog == null) {
                    DialogInterface.OnClickListener buttonListener = (dialog, which) -> {
                        dialog.dismiss();
                        // Only the positive button opens the system notification settings; both
                        // buttons dismiss the dialog first.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            UpdateUtils.openNotificationSettings(MainActivity.this);
                        }
                    };
                    View titleView =
                            LayoutInflater.from(this).inflate(R.layout.setting_notification_title_view, null);
                    notificationDialog = new AlertDialog.Builder(this, R.style.CustomDialog)
                            .setCustomTitle(titleView)
                            .setPositiveButton(R.string.update_goto_grant_notification_permission, buttonListener)
                            .setNegativeButton(R.string.common_cancel, buttonListener)
                            .create();
                }
                // A dialog that is already on screen is dismissed before being refreshed and shown
                // again, so only one instance is visible.
                if (appVersionUpdateDialog != null && appVersionUpdateDialog.isShowing()) {
                    appVersionUpdateDialog.dismiss();
                }
                // The update dialog and its listener are built once and kept for the activity's
                // lifetime; each call only refreshes its content through the setters below.
                if (appVersionUpdateDialog == null) {
                    appVersionUpdateDialog = new AppVersionUpdateDialog.Builder()
                            .setInAppDownload(true)
                            .build(MainActivity.this, new OnUpdateListener() {
                                @Override
                                public void onShowUpdate(boolean isForceUpgrade) {
                                    Debugger.d(TAG, "dealUpdateInfo, isForce:" + isForceUpgrade);
                                    VersionUpdateManager.getInstance().isDownloadFailed();
                                    if (!VersionUpdateManager.getInstance().isDownloading()) {
                                        showPermissionDialog();
                                    }
                                    // Popup events report oper_type "1" with value_select "true"
                                    // when the dialog is shown and "false" when it is dismissed;
                                    // the show call below reports "0" with no value_select.
                                    reportUpdatePopup("1", "true", versionUpdateInfo);
                                }

                                @Override
                                public void onDismissUpdate(boolean isForceUpgrade) {
                                    reportUpdatePopup("1", "false", versionUpdateInfo);
                                }
                            });
                }
                appVersionUpdateDialog.setDownloading(VersionUpdateManager.getInstance().isDownloadFinished())
                        .setDownloadErrCode(VersionUpdateManager.getInstance().getDownloadProgress())
                        .setForceUpdate(versionUpdateInfo.mIsForceUpdate)
                        .setSizeContent(versionUpdateInfo.mSize)
                        .setInstructionContent(versionUpdateInfo.mUpgradeDescription)
                        .setVersionContent(versionUpdateInfo.mApkVersion);
                appVersionUpdateDialog.show();
                // Recording the notification lets VersionUpdateManager keep track of the update
                // info that was shown.
                VersionUpdateManager.getInstance().recordUpdateNotify(versionUpdateInfo);
                reportUpdatePopup("0", "", versionUpdateInfo);
            } else {
                Debugger.d(TAG, "dealUpdateInfo, accept, do not update");
            }
        } else {
            Debugger.e(TAG, "dealUpdateInfo error versionUpdateInfo null:"
                    + (versionUpdateInfo == null) + ", mHasPause:" + wasPaused);
        }
    }

    /**
     * Builds a "popup" event whose item_id tells a forced update page from a normal one;
     * value_select is attached only when non-empty, so the plain show event carries no value.
     */
    private void reportUpdatePopup(String popupOperationType, String valueSelect,
                                   VersionUpdateInfo versionUpdateInfo) {
        StatisticsEvent eventSelect = statistics.createEvent("popup");
        eventSelect.putParam("oper_type", popupOperationType)
                .putParam("item_id",
                        versionUpdateInfo.mIsForceUpdate ? "forced_update_page"
                                : "normal_update_page")
                .putParam("page_id", getPageId());
        if (!TextUtils.isEmpty(valueSelect)) {
            eventSelect.putParam("value_select", valueSelect);

        }
        statistics.report(eventSelect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting the page timer here means onStop measures only the time since the most recent
        // resume.
        pageStartTime = System.currentTimeMillis();
        ResourceUtils.initLanguage();

        // The unread count is fetched on the IO scheduler and delivered on the main thread; a null
        // value is only logged and a negative value is raised to 0, so -3 is passed on as 0.
        Disposable disposable = MainModuleRepository.getInstance().getUnreadMessageCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onUnreadCount((Integer) o);
                    }

                    public void onUnreadCount(Integer unReadNumberValue) throws Exception {
                        if (unReadNumberValue == null) {
                            Debugger.d(TAG, "number is null ");
                        } else {
                            if (unReadNumberValue < 0) {
                                unReadNumberValue = 0;
                            }
                            Debugger.d(TAG, "unread number = " + unReadNumberValue);
                            updateUnreadCount(unReadNumberValue);
                        }
                    }
                },
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onUnreadError((Throwable) o);
                    }

                    public void onUnreadError(final Throwable throwable)  throws Exception {
                        Debugger.d(TAG, "queryUnreadCount(), error: " + throwable.getMessage());
                    }
                });
        disposables.add(disposable);

        // Only the fragment that is currently shown gets the resume or visibility callback;
        // onPause sends the matching hide calls.
        if (mainCreateFragment != null && !mainCreateFragment.isHidden()) {
            mainCreateFragment.onFragmentResume(true);
        }
        if (mainMineFragment instanceof IFragment && !mainMineFragment.isHidden()) {
            mainMineFragment.onVisibilityChanged(true);
        }

        boolean downloading = VersionUpdateManager.getInstance().isDownloading();
        Debugger.d(TAG, "onResume areNotificationsEnabled:" + downloading);
        // While a download is running, the prompt asking for notifications is closed on return.
        if (downloading && notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }
        VideoUtils.clearStatisticsKeys();

        // showMainGuide is reset only after the create fragment received the request, so a null
        // fragment leaves the request for a later resume.
        if (showMainGuide != 0) {
            if (mainCreateFragment != null) {
                mainCreateFragment.showMainGuide();
                showMainGuide = 0;
            }
        }
        // The navigation bar colour is set on every resume to the main page's bottom colour.
        getWindow().setNavigationBarColor(
                getResources().getColor(R.color.main_page_bottom_navigation_color));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String assignTabId = intent.getStringExtra("main_page_tab");
        // Memory data arrives through IntentDataHolder under "main_page_memory_data" instead of as
        // an intent extra; it is shown only when the create fragment is a MainNewCreateFragment.
        MemoryData memoryData = (MemoryData) IntentDataHolder.getInstance()
                .getExtra("main_page_memory_data");

        boolean defaultTop =
                intent.getBooleanExtra("main_page_tab_default_top", false);
        String memoryId = intent.getStringExtra("extra_info");
        Uri deepLinkUri = intent.getData();

        Debugger.d(TAG, "onNewIntent,tabId:" + assignTabId + ",defaultTop :" + defaultTop
                + ",mMainCreateFragment:" + mainCreateFragment + ",mAssignTabListener:"
                + assignTabListener);
        // Tab requests reach the create fragment only when a tab id is present and the fragment
        // has registered its listener; onIntentReceived below still gets every new intent.
        if (!TextUtil.isEmpty(assignTabId) && mainCreateFragment != null && assignTabListener != null) {
            assignTabListener.onAssignTab(assignTabId, defaultTop, deepLinkUri);
        }
        handleDeeplink(deepLinkUri);
        if (assignTabListener != null) {
            assignTabListener.onIntentReceived(intent);
        }
        if (memoryData != null && mainCreateFragment instanceof MainNewCreateFragment) {
            ((MainNewCreateFragment) mainCreateFragment).showMemoryMoment(memoryData, memoryId);
        }
        // An intent coming from the update reminder switches to the create tab and then shows the
        // update dialog, unless it is already showing or storage permission is missing.
        boolean fromUpdate =
                intent.getBooleanExtra("key_show_update_reminder", false);
        if (fromUpdate) {
            switchTab("select_create_tab");
            if ((appVersionUpdateDialog == null || !appVersionUpdateDialog.isShowing())
                    && PermissionUtils.hasStoragePermissions(getApplicationContext())) {
                // Online, the check is forced and shows the dialog even when the server did not
                // ask for it; offline, the last stored update info is shown the same way.
                if (NetworkUtils.isConnected(this)) {
                    checkVersion(true, true);
                } else {
                    VersionUpdateInfo versionUpdateInfo = VersionUpdateManager.getInstance().getVersionUpdateInfo();
                    dealUpdateInfo(versionUpdateInfo, true, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the visible fragment it is being hidden so it can stop its own work while the
        // activity is paused.
        if (mainCreateFragment != null && mainCreateFragment.isVisible()) {
            mainCreateFragment.onFragmentHide();
        }
        if (mainMineFragment instanceof IFragment && mainMineFragment.isVisible()) {
            mainMineFragment.onVisibilityChanged(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Time since the last onResume in milliseconds; anything above 50 is reported as whole
        // seconds, so 4200 ms becomes "4" and 800 ms becomes "0".
        long duration = System.currentTimeMillis() - pageStartTime;
        if (duration > 50) {
            StatisticsEvent event = mainPageStatistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(duration / 1000));
            mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages and posted runnables are removed so that draft-recovery results and the
        // delayed tip dismissal do not run against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (draftProjectLoader != null) {
            // Removing the observer and dropping the reference also makes a pending
            // gotoEditorActivity job take its failure path, because that job checks
            // draftProjectLoader for null.
            getLifecycle().removeObserver(draftProjectLoader);
            draftProjectLoader = null;
        }
        projectDataConverter.release();
        // Unregistering stops VersionUpdateManager from calling onProgress and onFailed on this
        // finished activity.
        VersionUpdateManager.getInstance().removeDownloadListener(this);
        if (appVersionUpdateDialog != null && appVersionUpdateDialog.isShowing()) {
            appVersionUpdateDialog.dismiss();
        }
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }

        // Disposing cancels every outstanding subscription started by checkVersion and onResume.
        disposables.dispose();
        disposables.clear();

        if (mainCreateFragment != null) {
            mainCreateFragment = null;
        }
        if (assignTabListener != null) {
            assignTabListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The mine fragment gets the back press first, for example to leave its selection state.
        // Otherwise the activity closes only when more than 300 ms have passed since the last
        // onResume: a resume at 1000 and a press at 1200 give 200, so that press is ignored.
        if (mainMineFragment != null && !mainMineFragment.onBackPressed()) {
            backPressTime = System.currentTimeMillis();
            if (backPressTime - pageStartTime > DEFAULT_TIME_OF_BACK) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStoragePermissionResult(boolean permissionResult) {
        super.onStoragePermissionResult(permissionResult);
        // The fragment is looked up by the "main_fragment" tag given in initFragments instead of
        // through the field, so the lookup does not depend on mainCreateFragment still being set.
        MainCreateFragment mainCreateFragment = (MainCreateFragment) getSupportFragmentManager().
                findFragmentByTag("main_fragment");
        if (mainCreateFragment != null) {
            mainCreateFragment.onStoragePermissionResult(permissionResult);
        }
        // Once storage permission is granted, the version check that onCreate skipped is run,
        // forcing the dialog past the tab and pause conditions, unless the dialog is already open.
        if (permissionResult) {
            if (appVersionUpdateDialog == null || !appVersionUpdateDialog.isShowing()) {
                this.checkVersion(true, false);
            }
        }
    }

    /**
     * Reports the main page's "enter" event with the previous page id, the account status when the
     * mobile service is installed, and whether the save-draft bubble is showing. A previous id
     * equal to "null", in any letter case, reports nothing. previousPageId must not be null, since
     * it is dereferenced directly.
     */
    public void onPageEnter(String previousPageId) {
        if (!previousPageId.equalsIgnoreCase("null")) {
            mainPageStatistics.setPrePageId(previousPageId);
            templateStatistics.setPrePageId(previousPageId);
            StatisticsEvent event = mainPageStatistics.createEvent("enter");
            if (UserInfoHelper.getInstance().isMobileServiceInstalled()) {
                // The listener writes the login status into the same event object;
                // notifyLoginStatus is called straight after registration to trigger it.
                UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                    @Override
                    public void onLoginStatusChanged(boolean isLogin) {
                        if (isLogin) {
                            event.putParam("account_status", "logged_in");
                        } else {
                            event.putParam("account_status", "logged_out");
                        }
                    }
                });
                UserInfoHelper.getInstance().notifyLoginStatus();
            }
            if (saveDraftTipView != null && saveDraftTipView.isTipShowing()) {
                event.putParam("is_have_bubble", String.valueOf(true));
            } else {
                event.putParam("is_have_bubble", String.valueOf(false));
            }
            mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
            // The count is reported now if known and again on the next onUpdateDraft, which
            // clears this flag.
            awaitingDraftCount = true;
            reportDraftCount();
        }
    }

    /**
     * Creates the page, back-stage and template statistics objects and starts all three from the
     * same launch timestamp; mainPageStatistics must exist before onPageEnter, onStop or any click
     * report runs.
     */
    private void initStatistics() {
        mainPageStatistics = new MainPageStatistics();
        mainPageStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        BackStageStatistics.getInstance().initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        templateStatistics = new TemplateStatistics(getPageId());
        templateStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    private void initViews() {
        findViews();
    }

    /**
     * Caches the tab views used by updateTabStyle, setBackToTopState and onClick, and registers
     * this activity as click listener for both tabs.
     */
    private void findViews() {
        mainTabLayout = findViewById(R.id.main_tab_layout);
        createLayout = findViewById(R.id.create_layout);
        mineLayout = findViewById(R.id.mine_layout);
        createText = findViewById(R.id.create_text);
        createImage = findViewById(R.id.create_image);
        mineImage = findViewById(R.id.mine_image);
        mineText = findViewById(R.id.mine_text);
        makeSameVideoCover = findViewById(R.id.make_same_video_cover);

        createLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        // Returning true consumes every touch, so while the cover is visible nothing beneath it
        // receives input; other code reaches the view through getMakeSameVideoCover.
        makeSameVideoCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * GONE instead of INVISIBLE, so the tab bar also gives up its layout space, for example while
     * the mine fragment is in selection mode.
     */
    public void setTabLayoutVisible(boolean visible) {
        if (visible) {
            mainTabLayout.setVisibility(View.VISIBLE);
        } else {
            mainTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab gets the yellow theme colour, its selected icon and full alpha; the other
     * tab is white at unselectedAlpha (0.3). The icon set depends on mainPageStyle.
     */
    private void updateTabStyle(boolean isSelectCreate) {
        if (isSelectCreate) {
            createText.setTextColor(getColor(R.color.video_editor_theme_new_yellow));
            if (0 == mainPageStyle) {
                createImage.setImageResource(R.drawable.create_same_template_select);
                mineImage.setImageResource(R.drawable.main_mine);
            } else {
                createImage.setImageResource(R.drawable.new_create_same_template_select);
                mineImage.setImageResource(R.drawable.new_main_mine);
            }
            mineText.setTextColor(Color.WHITE);
            createText.setAlpha(1.0F);
            mineText.setAlpha(unselectedAlpha);
        } else {
            createText.setTextColor(Color.WHITE);
            if (0 == mainPageStyle) {
                createImage.setImageResource(R.drawable.create_same_template);
                mineImage.setImageResource(R.drawable.main_mine_select);
            } else {
                createImage.setImageResource(R.drawable.new_create_same_template);
                mineImage.setImageResource(R.drawable.new_main_mine_select);
            }
            mineText.setTextColor(getColor(R.color.video_editor_theme_new_yellow));
            mineText.setAlpha(1.0F);
            createText.setAlpha(unselectedAlpha);
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop when it is destroyed. A
     * posted tab id goes through switchTab, where unknown or empty ids do nothing, and a posted
     * unread count goes to updateUnreadCount.
     */
    private void observeLiveData() {
        LiveDataBus.get().with("select_main_page_tab", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String tabId) {
                        onTabSelected(tabId);
                    }

                    public void onTabSelected(String tabId) {
                        switchTab(tabId);
                    }
                });
        LiveDataBus.get().with("notice_inner_message_unread_count",
                Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer unReadNumberValue) {
                onUnreadBus(unReadNumberValue);
            }

            public void onUnreadBus(Integer unReadNumberValue) {
                Debugger.d(TAG, "receive unread count data bus");
                updateUnreadCount(unReadNumberValue);
            }
        });
    }

    /**
     * Switches the create tab between its back-to-top look and its normal selected look, and keeps
     * isBackToTop and backToTopVisible in step so onClick restores the right look.
     */
    public void setBackToTopState(boolean backToTopState) {
        if (backToTopState) {
            isBackToTop = true;
            createText.setText(getResources().getString(R.string.back_to_top));
            createImage.setImageResource(R.drawable.main_template_back_to_top);
            backToTopVisible = true;
        } else {
            isBackToTop = false;
            if (0 == mainPageStyle) {
                createImage.setImageResource(R.drawable.create_same_template_select);
            } else {
                createImage.setImageResource(R.drawable.new_create_same_template_select);
            }
            createText.setText(getResources().getString(R.string.main_page_create));
            backToTopVisible = false;
        }
    }

    /**
     * Reacts to save events posted on the bus. While "has_save_draft_here" is still true (its
     * default), the bubble is shown and no toast appears. After that, a "value_save_type_works"
     * save shows nothing and any other save shows only a toast. The first draft save therefore
     * gets the bubble, a second one a toast, and a works save stays silent.
     */
    private void observeSaveDraftTip() {
        LiveDataBus.get().with("save_draft_or_works_tip", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String saveType) {
                        onSaveDraftTip(saveType);
                    }

                    public void onSaveDraftTip(String saveType) {
                        Debugger.d(TAG, "registerSaveDraftReceiver onChanged saveType:" + saveType);
                        boolean isSaveHere = VideoUtils.getBoolean(MainActivity.this.getActivity(),
                                "has_save_draft_here", true);
                        if (!isSaveHere) {
                            if ("value_save_type_works".equals(saveType)) {
                                return;
                            }
                            String toast = String.format(MainActivity.this.getString(R.string.draft_save_success),
                                    MainActivity.this.getString(R.string.main_page_draft));
                            ScreenUtils.showToast(MainActivity.this.getActivity(), toast);
                        }
                        // showSaveDraftTip re-reads the same flag, so once it is false this call
                        // shows nothing.
                        showSaveDraftTip();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_layout) {
            // A tap while back-to-top is armed scrolls the create fragment to its top without
            // switching tabs or reporting a click.
            if (isBackToTop) {
                if (mainCreateFragment != null) {
                    mainCreateFragment.scrollToTop();
                }
            } else {

                StatisticsEvent event =
                        mainPageStatistics.createEvent("click");
                event.putParam("item_id", "create");
                mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                switchTab("select_create_tab");
            }
            // The create tab's look is set from backToTopVisible afterwards, because switchTab has
            // just applied the default selected style.
            if (backToTopVisible) {
                createImage.setImageResource(R.drawable.main_template_back_to_top);
                createText.setText(getResources().getString(R.string.back_to_top));
            } else {
                if (0 == mainPageStyle) {
                    createImage.setImageResource(R.drawable.create_same_template_select);
                } else {
                    createImage.setImageResource(R.drawable.new_create_same_template_select);
                }
                createText.setText(getResources().getString(R.string.main_page_create));
            }
            // Set true on every create tap, so the next tap on an already selected create tab
            // scrolls to the top.
            isBackToTop = true;
        } else if (v.getId() == R.id.mine_layout) {
            switchTab("select_mine_tab");

            StatisticsEvent event = mainPageStatistics.createEvent("click");
            event.putParam("item_id", "personal");
            String isBubbleDisappear;
            // Opening the mine tab closes the save-draft bubble, and the click event records
            // whether one was open.
            if (saveDraftTipView != null && saveDraftTipView.isTipShowing()) {
                saveDraftTipView.dismissPopup();
                isBubbleDisappear = String.valueOf(true);
            } else {
                isBubbleDisappear = String.valueOf(false);
            }
            event.putParam("is_bubble_disappear", isBubbleDisappear);
            mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            // Disarming back-to-top makes the next create-tab tap switch tabs instead of
            // scrolling.
            isBackToTop = false;
            createText.setText(getResources().getString(R.string.main_page_create));

        }
    }

    private void initFragments() {
        // The mine fragment's listeners are wired only when the fragment is first created; they
        // route unread checks, selection state, red-dot counts, permission checks and draft-count
        // updates back to this activity.
        if (mainMineFragment == null) {
            mainMineFragment = new MainMineFragment();
            // 设置是否有未读消息的监听
            mainMineFragment.setUnReadMessageListener(() -> hasUnReadMessage());
            // 底部导航是否选中
            mainMineFragment.setSelectStateChangedListener(this::onSelectStateChanged);
            // 更新未读数量
            mainMineFragment.setUpdateRedDotCntListener(this::updateUnreadCount);
            // 设置是否有权限的监听
            mainMineFragment.setCheckPermissionListener(this);
            mainMineFragment.setUpdateDraftListener(this);
        }
        // Starts with the create tab styled as selected, to match the transaction below that shows
        // the create fragment and hides the mine fragment.
        updateTabStyle(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragments live in the same container at all times; switchTab only flips which one
        // is shown. The tags are used again by onStoragePermissionResult.
        transaction.add(R.id.container, mainCreateFragment, "main_fragment");
        transaction.add(R.id.container, mainMineFragment, "mine_fragment");
        transaction.show(mainCreateFragment);
        transaction.hide(mainMineFragment);
        transaction.commit();
        mainCreateFragment.onFragmentShow();
    }

    /**
     * Always builds a MainNewCreateFragment, whatever mainPageStyle is, and does nothing if the
     * fragment already exists.
     */
    private void initCreateFragment(String tabId, boolean defaultTop, Uri deepLinkUri, String memoryId) {
        if (mainCreateFragment == null) {
            mainCreateFragment =
                    MainNewCreateFragment.newInstance(tabId, defaultTop, deepLinkUri, memoryId);
            Debugger.d(TAG, "initFragment, main page style:" + mainPageStyle);
        }
    }

    /**
     * Registered as a lifecycle observer so the loader follows this activity's lifecycle;
     * onDestroy removes it and clears the field.
     */
    private void initDraftLoader() {
        draftProjectLoader = new DraftProjectLoader();
        getLifecycle().addObserver(draftProjectLoader);
    }

    /**
     * Acts only when the requested fragment is hidden, so selecting the tab that is already shown
     * does nothing, and an empty or unknown id is ignored. Both fragments must already exist,
     * since their methods are called without checks.
     */
    public void switchTab(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return;
        }
        switch (tabId) {
            case "select_create_tab": {
                if (mainCreateFragment.isHidden()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(mainCreateFragment);
                    transaction.hide(mainMineFragment);
                    transaction.commit();
                    updateTabStyle(true);
                    mainCreateFragment.onFragmentShow();
                    if (mainMineFragment instanceof IFragment) {
                        mainMineFragment.onVisibilityChanged(false);
                    }
                }
                break;
            }
            case "select_mine_tab": {
                if (mainMineFragment.isHidden()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(mainMineFragment);
                    transaction.hide(mainCreateFragment);
                    transaction.commit();
                    updateTabStyle(false);
                    if (mainCreateFragment != null) {
                        // Before the create fragment is hidden, its popups, guide view and
                        // auto-scroll are stopped so none of them keeps running behind the mine
                        // tab.
                        mainCreateFragment.dismissPopupWindows();
                        mainCreateFragment.hideGuideView();
                        mainCreateFragment.stopAutoScroll();
                        mainCreateFragment.onFragmentHide();
                    }
                    if (mainMineFragment instanceof IFragment) {
                        mainMineFragment.onVisibilityChanged(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public View getMakeSameVideoCover() {
        return makeSameVideoCover;
    }

    private void checkVideoCache() {
        // Runs the convert cache's smartDelete on the shared thread pool so the cleanup stays off
        // the main thread.
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Debugger.d(TAG, "checkVideoCache Thread running");
                ConvertCacheManager manager =
                        (ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert");
                manager.smartDelete();
                return null;
            }
        });
    }

    /**
     * Runs only when the draft's abnormal-exit flag or the template-release flag is set. The
     * loader's result is posted to the handler so the dialogs are built on the main thread. A set
     * template-release flag takes priority over draft recovery.
     */
    private void checkDraftUpdate(final Context context) {
        if (!PrefUtils.isDraftAbnormalExit(context) && !PrefUtils.isTemplateReleaseExit(context)) {
            return;
        }

        draftProjectLoader.checkTemporaryDraft(
                new BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>() {
                    @Override
                    public void onResultUpdated(final DraftUpdateResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    if (PrefUtils.isTemplateReleaseExit(context)) {
                                        // draftRecoverDialog is shared with showDraftRecoverDialog
                                        // and built only once, so whichever path runs first fixes
                                        // its button actions.
                                        if (draftRecoverDialog == null) {
                                            draftRecoverDialog =
                                                    CustomDialogHelper.createDraftRecoverDialog(context, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            EditorProject project =
                                                                    (EditorProject) (result.getExtra(
                                                                            "draft_project"));
                                                            ITimeline timeline =
                                                                    project == null ? null : project.getTimeline();
                                                            // The timeline goes through IntentDataHolder instead
                                                            // of the intent; the remaining export settings are
                                                            // read back from the template-release preferences.
                                                            IntentDataHolder.getInstance()
                                                                    .putExtra("template_release_timeline", timeline);

                                                            Intent intent =
                                                                    new Intent(context, TemplateExportActivity.class);
                                                            intent.putExtra(
                                                                    "video_path",
                                                                    PrefUtils.getTemplateReleaseVideoPath(context));
                                                            intent.putExtra(
                                                                    "is_template",
                                                                    PrefUtils.isTemplateReleaseVideoType(context));
                                                            intent.putExtra(
                                                                    "video_height",
                                                                    PrefUtils.getTemplateReleaseVideoResolution(context));
                                                            intent.putExtra(
                                                                    "is_suitable_to_synchronize",
                                                                    PrefUtils.isTemplateReleaseVideoSuitableToPictorial(context));
                                                            intent.putExtra(
                                                                    "not_suitable_reason",
                                                                    PrefUtils.getTemplateReleaseVideoNotSuitableReason(context));
                                                            intent.putExtra(
                                                                    "editor_video_id",
                                                                    StatisticsHelper.getDraftTimestamp(
                                                                            result.getEntity().getProjectPath()));
                                                            startActivityForResult(intent, 0);
                                                        }
                                                    },
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(final DialogInterface dialog, final int which) {
                                                                    // The negative button clears the template-release
                                                                    // flag so the prompt is not offered again on the
                                                                    // next launch.
                                                                    PrefUtils.setTemplateReleaseExit(context, false);
                                                                }
                                                            });
                                        }
                                        if (isFinishing() || isDestroyed()) {
                                            return;
                                        }
                                        if (draftRecoverDialog != null
                                                && !draftRecoverDialog.isShowing()) {
                                            draftRecoverDialog.show();
                                        }
                                    } else {
                                        // A changed story opens the editor directly; a network
                                        // update, a missing resource or a cache hit first goes
                                        // through processReverseFiles. A result matching none of
                                        // these shows no dialog.
                                        if (result.isStoryChanged()) {
                                            showDraftRecoverDialog(MainActivity.this, false, result);
                                        } else if (result.isNetworkUpdated() || result.isResourceMissing()
                                                || result.isCacheHit()) {
                                            showDraftRecoverDialog(MainActivity.this, true, result);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows the shared recover dialog only while the abnormal-exit flag is set. The result must
     * carry a non-null EditorProject under "draft_project", because isAiEditor is read from it
     * before the dialog is built. Both buttons report a "select" event whose item_id is
     * "ai_create" or "manual_create" and whose value_select is "last" or "cancel".
     */
    private void showDraftRecoverDialog(final Context context, final boolean needRestoreProject,
                                        final DraftUpdateResult result) {
        if (PrefUtils.isDraftAbnormalExit(context)) {
            boolean isAiEditor = ((EditorProject) (result.getExtra("draft_project"))).isAiEditor();
            if (draftRecoverDialog == null) {
                draftRecoverDialog =
                        CustomDialogHelper.createDraftRecoverDialog(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (isAiEditor) {
                                    reportMainEvent("ai_create",
                                            "last",
                                            String.valueOf(true), "");
                                } else {
                                    reportMainEvent("manual_create",
                                            "last",
                                            String.valueOf(true), "");
                                }

                                // needRestoreProject chooses between converting the project's
                                // files before opening the editor and opening it right away; a
                                // conversion that cannot start clears the flag.
                                if (needRestoreProject) {
                                    boolean isSuccess = processReverseFiles(context, result);
                                    if (!isSuccess) {
                                        Debugger.e(TAG, "something wrong here, clear draftAbnormalExit status");
                                        PrefUtils.setDraftAbnormalExit(context, false);
                                    }
                                } else {
                                    gotoEditorActivity(result);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (isAiEditor) {
                                    reportMainEvent("ai_create",
                                            "cancel",
                                            String.valueOf(true), "");
                                } else {
                                    reportMainEvent("manual_create",
                                            "cancel",
                                            String.valueOf(true), "");
                                }
                                // Cancelling clears the abnormal-exit flag, so the same draft is
                                // not offered again.
                                PrefUtils.setDraftAbnormalExit(context, false);
                            }
                        });
            }
            // The finishing or destroyed check comes after the dialog is built but before it is
            // shown, since showing a dialog for a dead activity would fail.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (draftRecoverDialog != null && !draftRecoverDialog.isShowing()) {
                draftRecoverDialog.show();
            }
        }
    }

    /**
     * Starts converting the draft timeline's files behind a loading dialog and returns whether the
     * conversion started; on false the caller clears the abnormal-exit flag. The converter calls
     * back possibly off the main thread, so dismissing the dialog and opening the editor are
     * posted to the handler.
     */
    private boolean processReverseFiles(final Context context, final DraftUpdateResult result) {
        if (result != null && result.getExtra("draft_project") != null) {
            EditorProject project = (EditorProject) (result.getExtra("draft_project"));
            ITimeline timeline = project == null ? null : project.getTimeline();
            convertDialog = CustomDialogHelper.showLoadingDialog(this, convertDialog);
            projectDataConverter.setCallback(new EditProjectDataConverter.ProcessConvertFilesCallback() {
                @Override
                public void onAllComplete() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialogHelper.dismissDialog(convertDialog);
                            gotoEditorActivity(result);
                        }
                    });
                }

                @Override
                public void onConvertFailed() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialogHelper.dismissDialog(convertDialog);
                        }
                    });
                    // A failed conversion clears the abnormal-exit flag straight away, so the next
                    // launch does not retry the same draft.
                    Debugger.e(TAG, "something wrong here, clear draftAbnormalExit status");
                    PrefUtils.setDraftAbnormalExit(context, false);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFileConverted(String outputPath) {
                }
            });
            // If the conversion cannot start, no callback will dismiss the loading dialog, so it
            // is dismissed here.
            if (!projectDataConverter.startConvert(timeline)) {
                Debugger.e(TAG, "processReverseFiles failed!");
                CustomDialogHelper.dismissDialog(convertDialog);
                return false;
            }
            return true;
        }
        Debugger.e(TAG, "processReverseFiles,last project is null");
        return false;
    }

    /**
     * Builds the editor's DraftInfo on the thread pool, because parsing the draft may be slow, and
     * sends it to the handler as message 1; a missing result, loader, project or timeline sends
     * message 2 instead, which clears the abnormal-exit flag.
     */
    private void gotoEditorActivity(final DraftUpdateResult result) {
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Debugger.d(TAG, "parse cache Thread running");
                if (result == null || draftProjectLoader == null) {
                    Debugger.e(TAG,
                            "gotoEditorActivity result or mDraftProjectDataLoader is null, result = "
                                    + result);
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }
                EditorProject project =
                        (EditorProject) result.getExtra("draft_project");
                if (project == null || project.getTimeline() == null) {
                    Debugger.e(TAG, "timeline is null");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }
                ArrayList<PickerUtils.PickerItemInfo> projectInfoList =
                        (ArrayList<PickerUtils.PickerItemInfo>) project.getPickerList();

                // The saved entity is parsed again so the AI captions cache and story project can
                // be taken from the parsed result; the original result only supplies the timeline
                // and picker list.
                DraftParseParam param = new DraftParseParam(result.getEntity(), 4);
                DraftUpdateResult parseResult =
                        draftProjectLoader.parseDraft(param);
                AiCaptionsCache aiCaptionsCache =
                        (AiCaptionsCache) (parseResult.getExtra("draft_ai_captions_cache"));
                StoryProject storyProject =
                        (StoryProject) (parseResult.getExtra("draft_story_cache"));
                Debugger.d(TAG,
                        "gotoEditorActivity: storyProject null: " + (storyProject == null));
                DraftInfo draftInfo = new DraftInfo((DraftEntity) result.getEntity());
                // Marks the DraftInfo as coming from draft recovery and attaches the story,
                // timeline, captions cache and picker list that the editor needs.
                draftInfo.fromDraftRecover = true;
                draftInfo.storyInfo = storyProject;
                draftInfo.editorTimeline = project.getTimeline();
                draftInfo.aiCaptionsCache = aiCaptionsCache;
                draftInfo.pickList = projectInfoList;
                draftInfo.modified = project.isAiEditor();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = draftInfo;
                handler.sendMessage(msg);

                return null;
            }
        });
    }

    /**
     * Reports a main-page "select" event and skips it when item id, value and exception are all
     * empty. memoryId is attached only for item id "close" (as icon_tip_close_value) or "activity"
     * (as icon_click_value). itemId must be non-null whenever memoryId is non-empty.
     */
    public void reportMainEvent(String itemId, String operationValue, String exception,
                                String memoryId) {
        if (TextUtils.isEmpty(itemId) && TextUtils.isEmpty(operationValue)
                && TextUtils.isEmpty(exception)) {
            return;
        }
        StatisticsEvent event = mainPageStatistics.createEvent("select");

        if (!TextUtils.isEmpty(itemId)) {
            event.putParam("item_id", itemId);
        }
        if (!TextUtils.isEmpty(operationValue)) {
            event.putParam("value_select", operationValue);
        }
        if (!TextUtils.isEmpty(exception)) {
            event.putParam("is_exception", exception);
        }
        if (!TextUtils.isEmpty(memoryId)) {
            if (itemId.equals("close")) {
                event.putParam("icon_tip_close_value", memoryId);
            }
            if (itemId.equals("activity")) {
                event.putParam("icon_click_value", memoryId);
            }
        }
        mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Called by the create fragment to receive tab requests from onNewIntent; the reference is
     * dropped in onDestroy.
     */
    public void setAssignTabListener(OnAssignTabListener listener) {
        assignTabListener = listener;
    }

    /**
     * Stores the latest draft count text from the mine fragment. It is reported only if
     * onPageEnter armed awaitingDraftCount, and the flag is cleared either way, so a page entry
     * leads to at most one extra report.
     */
    @Override
    public void onUpdateDraft(String draftCount) {
        draftCountText = draftCount;
        if (awaitingDraftCount) {
            reportDraftCount();
        }
        awaitingDraftCount = false;
    }

    @Override
    public void onProgress(int progress) {
        // Download progress from VersionUpdateManager goes to the dialog only if one has been
        // built; earlier updates are dropped.
        if (appVersionUpdateDialog != null) {
            appVersionUpdateDialog.updateProgress(progress);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        if (appVersionUpdateDialog != null) {
            appVersionUpdateDialog.onDownloadApkResult(true, 0);
        }
    }

    @Override
    public void onFailed(int errorCode) {
        Debugger.e(TAG, "onError errCode:" + errorCode + " mAppVersionUpdateDialog:"
                + appVersionUpdateDialog);
        // 检查更新下载失败
        if (appVersionUpdateDialog != null) {
            appVersionUpdateDialog.onDownloadApkResult(false, errorCode);
        }
    }

    public void updateUnreadCount(int count) {
    }

    /**
     * Shows the notification prompt only if dealUpdateInfo has already built it and it is not on
     * screen, which avoids stacking the same dialog.
     */
    public void showPermissionDialog() {
        if (notificationDialog != null && !notificationDialog.isShowing()) {
            notificationDialog.show();
        }
    }

    /**
     * The "draft_cnt" event is sent only once a non-empty count has arrived through onUpdateDraft.
     */
    private void reportDraftCount() {
        if (!TextUtil.isEmpty(draftCountText)) {
            StatisticsEvent event = mainPageStatistics
                    .createEvent("draft_cnt");
            event.putParam("draft_cnt", draftCountText);
            mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    public void onComplete(String path) {

    }

    @Override
    public boolean hasUnReadMessage() {
        return false;
    }

    /**
     * The tab bar is hidden while the mine fragment is in selection mode and shown again when it
     * leaves.
     */
    @Override
    public void onSelectStateChanged(boolean isInSelectState) {
        setTabLayoutVisible(!isInSelectState);
    }

    @Override
    public void onUpdateRedDotCnt(int number) {
        updateUnreadCount(number);
    }

    /**
     * Answers the mine fragment's permission check with the storage permission state from
     * BaseActivity.
     */
    @Override
    public boolean checkPermission() {
        return hasStoragePermission();
    }

    /**
     * Runs only for launches whose StartMainType extra is "splash". The reported time is
     * pageStartTime minus the time the user agreed on the splash screen: agreeing at 10000 and
     * starting at 10450 gives 450. If the time extra is missing, it defaults to 0 and
     * pageStartTime itself is reported.
     */
    private void trackSplashToHome() {
        // 用于跟踪启动时，闪屏到主页的耗时；
        if (getIntent().getStringExtra("StartMainType") != null
                && getIntent().getStringExtra("StartMainType").equals("splash")) {
            splashToHomeTime = getIntent().getLongExtra("agree_go_to_home_time", 0);
            splashToHomeTime = pageStartTime - splashToHomeTime;
            appStartStatistics.reportStartDuration(Long.valueOf(splashToHomeTime), "0");
        }
    }


    /**
     * Shows the save-draft bubble above the mine tab only the first time. The flag is turned off
     * before the finishing check, so the bubble is never retried, even when it could not be shown.
     */
    private void showSaveDraftTip() {
        Boolean needShowSaveTip =
                VideoUtils.getBoolean(this, "has_save_draft_here", true);
        if (needShowSaveTip) {
            VideoUtils.saveBoolean(this, "has_save_draft_here", false);
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            saveDraftTipView = new CommonTipView(this, 104, 6);
            saveDraftTipView.setOutsideTouchable(true);


            saveDraftTipView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses the bubble and reports a "draft_bubble_click"
                    // click event.
                    if (saveDraftTipView != null) {
                        saveDraftTipView.dismissPopup();

                        StatisticsEvent event =
                                mainPageStatistics.createEvent("click");
                        event.putParam("item_id",
                                "draft_bubble_click");
                        mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
            });


            saveDraftTipView.setText(getResources().getString(R.string.tip_access_draft_and_works));

            // The bottom padding comes from a common dimension so the bubble sits above the mine
            // tab it points to.
            int marginBottom =
                    (int) getResources().getDimension(com.coloros.common.R.dimen.user_guide_tip_save_draft);
            saveDraftTipView.setPaddingBottom(marginBottom);

            saveDraftTipView.showTipView(mineLayout);
            // The bubble closes itself after five seconds; onDestroy removes this pending runnable
            // along with the handler's other messages.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (saveDraftTipView != null) {
                        saveDraftTipView.dismissPopup();
                    }
                }
            }, 5000L);
        }
    }

    /**
     * Requests the privacy policy small-version info on the IO scheduler with an empty version
     * list and handles the result on the main thread. Both success and failure end by calling
     * showSmallVersionPopup.
     */
    private void requestSmallVersion() {
        ArrayList<String> privacyVersions = new ArrayList<>(1);
        MainModuleRepository.getInstance().querySmallVersions(privacyVersions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(smallVersionBean -> saveSmallVersionInfo(smallVersionBean),
                        throwable -> onSmallVersionFailed(throwable));
    }

    /**
     * A non-null bean stores its content, cycle and pop-up flag; a null bean stores empty content.
     * commit writes synchronously, so the values are persisted before showSmallVersionPopup is
     * called.
     */
    private void saveSmallVersionInfo(SmallVersionBean smallVersionBean) throws Exception {
        SharedPreferences.Editor editor = privacyPolicyPrefs.edit();
        if (smallVersionBean != null) {
            Log.e(">>>>>>>>>", "getSmallVersionInfo, 联网获取最小化版本信息成功, 循环周期：" + smallVersionBean.getCycle());
            editor.putString("shared_preferences_key_small_str",
                    smallVersionBean.getContent());
            editor.putInt("shared_preferences_key_small_cycle",
                    smallVersionBean.getCycle());
            editor.putBoolean("shared_preferences_key_small_popup",
                    smallVersionBean.isPopUp());
        } else {
            Log.e(">>>>>>>>>",
                    "getSmallVersionInfo, 联网获取最小化版本信息失败, SmallVersionBean为null");
            editor.putString("shared_preferences_key_small_str", "");
        }
        editor.commit();
        BaseApplication.showSmallVersionPopup(MainActivity.this);
    }

    /**
     * A failed request stores empty content, the same as a null bean, before the popup call.
     */
    private void onSmallVersionFailed(Throwable e) throws Exception {
        Log.e(">>>>>>>>>", "联网获取最小化版本信息, Callback, fail: msg = " + e.getMessage());
        SharedPreferences.Editor editor = privacyPolicyPrefs.edit();
        editor.putString("shared_preferences_key_small_str", "");
        editor.commit();
        BaseApplication.showSmallVersionPopup(MainActivity.this);
    }

    /**
     * Lets anonymous inner classes reach this activity as an Activity without qualifying this.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Implemented by the create fragment. onAssignTab receives a non-empty tab id, the
     * scroll-to-top flag and the deep link from onNewIntent; onIntentReceived gets every new
     * intent and does nothing by default.
     */
    public interface OnAssignTabListener {
        void onAssignTab(String tabId, boolean needScrollToTop, Uri deepLinkUri);

        default void onIntentReceived(Intent intent) {

        }
    }
}
