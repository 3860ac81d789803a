/*
 * Filters statistic records on the caller's worker thread and hands the accepted ones to a single
 * background thread. That thread writes each record to the database and decides when to start an
 * upload. addRecord first refreshes settings and, while an oid model exists, runs the oid
 * registration checks; it then asks StrategyManager whether the record is wanted. Accepted records
 * go to the shared instance, which getInstance recreates whenever the previous one has quit. On
 * the background thread, handleTask saves each record and starts an upload by record count, by
 * elapsed time, or at once for the real-time types.
 */
package com.heytap.statistics.upload.thread;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.data.AppLogBean;
import com.heytap.statistics.data.AppStartBean;
import com.heytap.statistics.data.BaseEventBean;
import com.heytap.statistics.data.CommonBean;
import com.heytap.statistics.data.DownloadActionBean;
import com.heytap.statistics.data.PageVisitBean;
import com.heytap.statistics.data.SpecialAppStartBean;
import com.heytap.statistics.data.StatisticBean;
import com.heytap.statistics.data.UserActionBean;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.OidModel;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.upload.UploadManager;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.SettingUtil;
import com.heytap.statistics.util.StatisticsUtil;

public class RecordThread extends TaskThread<StatisticBean> {
    /**
     * Shared singleton, read and replaced only while holding instanceLock. onQuit resets it to
     * null so the next caller builds a fresh thread.
     */
    private static volatile RecordThread instance;
    private static final Object instanceLock = new Object();
    /**
     * Application context supplied by getInstance; onQuit nulls it, so it is only valid while the
     * thread is alive.
     */
    private Context context;

    private RecordThread(Context context) {
        super("RecordThread");
        this.context = context;
    }

    /**
     * Rejects main-thread callers with IllegalThreadStateException, because the settings and oid
     * checks below run synchronously on the calling thread before the record is queued.
     */
    public static void addRecord(Context context, StatisticBean statistic) {
        if (StatisticsUtil.isMainThread()) {
            throw new IllegalThreadStateException("You should not call add task on Main thread");
        }

        SettingUtil.checkConfigUpdate(context);
        StrategyManager manager = StrategyManager.getInstance(context);
        //首先进行注册判断
        if (manager.getOidModel() != null) {
            checkOidIfNeeded(context);
        }
        // Code 1 queues the record. Code -1 stores the record as unverified common info, but only
        // for types 10 and 11. Any other code drops the record.
        int code = manager.isDataNeeded(
                statistic.getSourceCode(),
                statistic.getType(),
                statistic.getKey(),
                statistic.getExtraInfo());
        if (code == 1) {
            // addTask throws IllegalThreadStateException when the instance has just quit.
            // getInstance then sees it as dead and starts a new thread, so the second attempt
            // reaches a live one.
            try {
                getInstance(context).addTask(statistic, 0L);
            } catch (Exception e) {
                // 线程可能刚退出，重新获取后再添加一次
                getInstance(context).addTask(statistic, 0L);
            }
        } else if (code == -1) {
            int type = statistic.getType();
            if (type == 10 || type == 11) {
                // The cast relies on types 10 and 11 being CommonBean records, the same mapping
                // saveToDatabase uses.
                StatisticsDBHandler.addNotVerifyCommonInfo(context, (CommonBean) statistic);
            }
        }
    }

    /**
     * 检查oid是否需要注册，或是否需要由服务端校验
     */
    private static void checkOidIfNeeded(Context context) {

        if (StatisticsUtil.isAndroidQOrLater()) {
            LogUtil.logDebug("RecordThread", "androidQ not need oid, have openid already");
            return;
        }

        OidModel model = StrategyManager.getInstance(context).getOidModel();
        if (model == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
            /*
              android 6.0以上  且 没有系统权限，需要动态申请权限后才能获取
             */
            LogUtil.logDebug("RecordThread", "registerOid: no permission to read phone state!");
            return;
        }
        if (!model.hasOid()) {//本地是否注册
            LogUtil.logDebug("RecordThread", "checkOidIfNeeded: register new oid, reason = 0");
            registerOid(context, 0);// 本机没有注册
            return;
        }
        // isCheckExpired(true) is the local expiry check. Until it expires, both verifyOid and the
        // server check are skipped.
        if (!model.isCheckExpired(true)) {//本地是否过期
            LogUtil.logDebug("RecordThread", "checkOidIfNeeded: not expired(local)");
            return;
        }
        // Any result other than 100 is passed on as the registration reason; for example, a result
        // of 2 leads to registerOid(context, 2).
        int val = model.verifyOid();
        if (val != 100) {
            //如果本地校验结果是不合法项，则重新注册
            LogUtil.logDebug("RecordThread", "checkOidIfNeeded: register new oid, reason = %s", val);
            registerOid(context, val);
            return;
        }

        if (model.isCheckExpired(false)) {//服务端判断是否过期
            LogUtil.logDebug("RecordThread", "checkOidIfNeeded: check oid if oid valid from server");
            verifyOidFromServer(context);
            return;
        }
        LogUtil.logDebug("RecordThread", "checkOidIfNeeded: not expired(remote)");
        LogUtil.logDebug("RecordThread", "checkOidIfNeeded: ok");
    }

    /**
     * 注册/重新申办oid
     */
    private static void registerOid(Context context, int reason) {
        // Registration needs isRegisterExpired plus both BaseSettingConfig flags. recordRegTime
        // runs after the request whatever updateOidConfig returns, so a failed request is still
        // recorded as an attempt.
        OidModel model = StrategyManager.getInstance(context).getOidModel();
        if (model != null && model.isRegisterExpired()) {
            if (!BaseSettingConfig.sIsCloseImeI && BaseSettingConfig.sIsCtaCheckPass) {
                NetExcuteHelper.updateOidConfig(context, 15, reason);
                model.recordRegTime();
            }
        }
    }

    /**
     * oid服务端校验
     */
    private static void verifyOidFromServer(Context context) {
        OidModel model = StrategyManager.getInstance(context).getOidModel();
        // Request code 16 is the server check. A new registration, with reason 3, starts only when
        // that call returns true and the model then reports itself disabled.
        if (NetExcuteHelper.updateOidConfig(context, 16, -1) && model != null) {
            if (!model.getEnabled()) {
                registerOid(context, 3);
            }
        }
    }

    /**
     * Builds a new thread under instanceLock when none exists or the last one is dead, keeping the
     * application context rather than the caller's. start() returns only after the handler exists,
     * so addTask can be called at once.
     */
    private static RecordThread getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null || instance.isDead()) {
                Context appContext = context.getApplicationContext();
                instance = new RecordThread(appContext);
                instance.start();
            }
            return instance;
        }
    }

    @Override
    protected void handleTask(StatisticBean statistic) {

        if (statistic == null) {
            return;
        }
        // Runs on this thread's looper. Exceptions are logged so later queued records are still
        // handled, including a ClassCastException from a bean whose type does not match its class.
        try {
            saveToDatabase(context, statistic);
            int type = statistic.getType();
            // Types 11 and 17 are the ones saved with the true flag in saveToDatabase. They start
            // a common upload right away and still count toward the thresholds below.
            if (type == 11 || type == 17) {
                //如果是实时日志上传数据,立即开始进行上传
                LogUtil.logDebug("RecordThread", "upload realTime data, startUploadCommonNow");
                NearMeStatistics.startUploadCommonNow(context);
            }
            // 30 or more records starts an upload without updating the last upload time. Otherwise
            // the interval is minutes times MINUTE_IN_MILLIS, e.g. 5 minutes gives 300000 ms.
            if (UploadManager.incrementRecordCount() >= 30) {
                LogUtil.logDebug("RecordThread", "reach counts = 30, startUpload");
                NearMeStatistics.startUpload(context);
            } else if (System.currentTimeMillis() - PreferenceHandler.getDataUploadTime(context) >= StrategyManager.getInstance(context).getUploadPeriod() * DateUtils.MINUTE_IN_MILLIS) {
                LogUtil.logDebug("RecordThread", "reach 5 minutes, startUpload");
                PreferenceHandler.updateDataUploadTime(context);
                NearMeStatistics.startUpload(context);
            }
        } catch (Exception e) {
            LogUtil.logError("RecordThread", e);
        }
    }

    private void saveToDatabase(Context context, StatisticBean statistic) throws Exception {
        // Each type maps to one bean class and one StatisticsDBHandler call. Types 9 and 17 share
        // addBaseEvent and types 10 and 11 share addCommonInfo, differing only in the boolean
        // flag. Unlisted types such as 5 or 6 are ignored without error.
        int type = statistic.getType();
        switch (type) {
            case 1:
                StatisticsDBHandler.addAppStart(context, (AppStartBean) statistic);
                break;
            case 2:
                UserActionBean userActionBean = (UserActionBean) statistic;
                StatisticsDBHandler.addUserAction(context,
                        userActionBean.getActionId(),
                        userActionBean.getActionDate(),
                        userActionBean.getAmount(),
                        userActionBean);
                break;
            case 3:
                StatisticsDBHandler.addPageVisit(context, (PageVisitBean) statistic);
                break;
            case 4:
                StatisticsDBHandler.addAppLog(context, (AppLogBean) statistic);
                break;
            case 17:
                StatisticsDBHandler.addBaseEvent(context, (BaseEventBean) statistic, true);
                break;
            case 9:
                StatisticsDBHandler.addBaseEvent(context, (BaseEventBean) statistic, false);
                break;
            case 8:
                StatisticsDBHandler.addDownloadAction(context, (DownloadActionBean) statistic);
                break;
            case 7:
                StatisticsDBHandler.addSpecialAppStart(context, (SpecialAppStartBean) statistic);
                break;
            case 10:
                StatisticsDBHandler.addCommonInfo(context, (CommonBean) statistic, false);
                break;
            case 11:
                StatisticsDBHandler.addCommonInfo(context, (CommonBean) statistic, true);
                break;
            default:
                break;
        }
    }


    @Override
    protected long getIdleTimeout() {
        // 180000 ms. TaskThread schedules its quit this long after the queue empties, and any new
        // task cancels that quit.
        return 180 * 1000;
    }

    @Override
    protected void onQuit() {
        super.onQuit();
        // Cleared under instanceLock, so getInstance cannot hand out this quitting thread from now
        // on. Callers that already hold it are stopped by the dead flag set before onQuit.
        synchronized (instanceLock) {
            context = null;
            instance = null;
        }
    }

}
