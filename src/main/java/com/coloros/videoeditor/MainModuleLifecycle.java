/*
 * Startup sequence for the main module, run once through ModuleLifecycleManager.initAll when the
 * application is created. It refreshes the environment, sets up the editor engine, the activity
 * callbacks and the app's HTTP object, and starts a background check of built-in resources. A
 * second group (ids, licences, log upload, media player and tracking) starts only if user mode is
 * not supported and no secrecy update is needed. It then installs one timing interceptor, shared
 * by the web service factory and the app HTTP object, along with the crash handler, account info,
 * web extension and JS API registrations, and the module service. A config request is deferred
 * until the main thread is first idle.
 */
package com.coloros.videoeditor;

import android.content.IntentFilter;
import android.os.Looper;
import android.os.MessageQueue;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.lifecycle.ModuleLifecycle;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.sdkconfig.SDKConfigManager;
import com.coloros.common.service.ComponentServiceFactory;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.UnifiedXlogUpload.UnifiedXlogUploadUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.main.service.ImplMainModuleService;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.base.AppGlobalImpl;
import com.coloros.videoeditor.base.HttpImpl;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.utils.IdentifyHeadAiAndMattingHelper;
import com.coloros.videoeditor.gallery.util.GalleryUtils;
import com.coloros.videoeditor.resource.manager.CartoonManager;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.statistichandler.CrashHandler;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.DebugEngineerCodeReceiver;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.heytap.mediascanner.MeiyanMediaTool;
import com.heytap.nearx.uikit.NearManager;
import com.heytap.webview.extension.WebExtManager;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.consumer.TimingStatisticInterceptor;
import com.pribelio.statistic.StatManager;

public class MainModuleLifecycle extends ModuleLifecycle {
    public MainModuleLifecycle(BaseApplication application) {
        super(application);
    }

    @Override
    public void init() {
        EnvironmentManager.getInstance().refreshEnvironment();
        Debugger.logDebug("MainModuleLifecycle", "MainModuleLifecycle -- onCreate");
        Debugger.logDebug("MainModuleLifecycle", "onCreate");
        logAppVersion();
        EditorEngineGlobalContext.getInstance().init(this.application);
        this.application.registerActivityLifecycleCallbacks(ActivityLifeCircle.getInstance());
        // Only submits a job to the thread pool. The resource check itself runs off the main
        // thread, while init carries on.
        checkBuiltin();
        ((AppGlobalImpl) AppUtil.getInstance().getAppGlobal()).initUserMode();
        // Must come before the addInterceptor call further down, which uses the object set here.
        AppUtil.getInstance().setAppHttp(new HttpImpl());
        Utils.initModules(this.application);
        IdentifyHeadAiAndMattingHelper.getInstance().initMattingEffect(this.application);
        boolean isFirstEnterThisVersion = AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported();
        // The second group runs only when both conditions are false. If user mode is supported, or
        // a secrecy update is needed, ids, licences, log upload, player and tracking are all left
        // uninitialized.
        if (!isFirstEnterThisVersion && !ServerConfigManager.isNeedUpdateSecrecy()) {
            ((AppGlobalImpl) AppUtil.getInstance().getAppGlobal()).loadIds(this.application);
            IdentifyHeadAiAndMattingHelper.getInstance().requestLicences();
            UnifiedXlogUploadUtils.getInstance().init(this.application);
            HeyMediaPlayerWrapper.getInstance().init();
            StatManager.getInstance().initNearxTrack(this.application, false);
        }
        GalleryUtils.init(this.application);
        ScreenUtils.initDisplayInfo(this.application);
        StatManager.getInstance().registerLifecycle(this.application);
        StatManager.getInstance().setDebugMode(SystemUtils.isOverseaDefault());
        // Its start time is taken here, partway through init, and not at process start.
        TimeConsumingStatistics timeConsumingStatistics = new TimeConsumingStatistics();
        timeConsumingStatistics.initWithStartTime(this.application, System.currentTimeMillis());
        TimingStatisticInterceptor timingStatisticInterceptor = new TimingStatisticInterceptor(timeConsumingStatistics);
        // The returned instance is not kept here. Only the interceptor passed in matters to this
        // code.
        WebServiceFactory.getInstanceWithInterceptor(timingStatisticInterceptor);
        AppUtil.getInstance().getAppHttp().addInterceptor(timingStatisticInterceptor);
        // Because a permission is given, only broadcasters that hold
        // "oppo.permission.OPPO_COMPONENT_SAFE" can deliver this action to the receiver.
        this.application.registerReceiver(new DebugEngineerCodeReceiver(), new IntentFilter("com.oppo.engineermode.EngineerModeMain"), "oppo.permission.OPPO_COMPONENT_SAFE", null);
        initCrashHandler();
        EnvironmentManager.getInstance().initMsp();
        UserInfoHelper.getInstance().loadAccountInfo();
        if (SystemUtils.isOverseaUser()) {
            CommonRepository.getInstance().fetchLehuaConfig(this.application);
        }
        CommonRepository.getInstance().requestMainPageStyle();
        WebExtManager.init(this.application);
        GeneratedRegister.registerAll();
        NearManager.init(this.application);
        ComponentServiceFactory.getInstance().register(new ImplMainModuleService());
        MainModuleUploadHelper.getInstance().uploadSupportedFunctions();
        // An IdleHandler runs when the main queue has no pending messages. Returning false removes
        // it, so the config request is made only once.
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                CommonConfigMgr.getInstance().requestConfig(new CommonConfigMgr.OnResult() {
                    @Override
                    public void onResult(String result) {
                        // The result string is ignored, and the domain list is fetched whatever
                        // the config request returns.
                        CommonRepository.getInstance().fetchDomainList(MainModuleLifecycle.this.application, null);
                    }
                });
                return false;
            }
        });
        MeiyanMediaTool.getInstance().init(this.application);
    }

    private void logAppVersion() {
        StringBuilder sb = new StringBuilder();
        sb.append("printAppVersion: ");
        sb.append(PhoneUtils.getVersionWithCommitInfo(this.application));
        Debugger.logDebug("MainModuleLifecycle", sb.toString());
    }

    private void initCrashHandler() {
        new CrashHandler().install();
    }

    private void checkBuiltin() {
        Debugger.logDebug("MainModuleLifecycle", "checkBuiltin");
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                if (ResourceUtils.isBuiltinResourceOutdated()) {
                    MainModuleLifecycle.preloadBuiltinResources();
                }
                // This return value is not used here. The job's only effect is the conditional
                // preload.
                return Boolean.valueOf(true);
            }
        });
    }

    /**
     * Runs each manager's built-in import one after another on the calling thread, always passing
     * true. checkBuiltin calls it only when ResourceUtils reports that the built-in resources are
     * outdated.
     */
    public static void preloadBuiltinResources() {
        Debugger.logDebug("MainModuleLifecycle", "doCheckBuiltin");
        TemplateManager.getInstance().checkUpdate(true);
        FilterManager.getInstance().checkUpdate(true);
        MusicManager.getInstance().checkBuiltinTransition(true);
        TransitionManager.getInstance().checkUpdate(true);
        VideoFxManager.getInstance().initBuiltinFx(true);
        StickerManager.getInstance().initBuiltinStickers(true);
        CartoonManager.getInstance().importBuiltinCartoons(true);
        SDKConfigManager.getInstance().importBuiltinConfig(true);
    }
}
