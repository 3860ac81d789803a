/*
 * Singleton that fetches the update config from the server, turns it into a VersionUpdateInfo
 * deciding whether an update prompt should show, and relays APK download events to registered
 * listeners. requestUpdate runs the request on an IO thread, passes the response to
 * saveUpdateConfig for the download manager and preferences, then builds the info with
 * buildUpdateInfo. The daily prompt count lives in SharedPreferences: init resets it when the date
 * changes and recordUpdateNotify increments it. init registers this object as the
 * ApkDownloadManager listener; reset undoes that and drops all listeners. It also keeps a tab id
 * and feed id pair tied to the new APK version, cached in memory and persisted.
 */
package com.coloros.videoeditor.update.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.update.listener.OnClearInterestedFeedInfoListener;
import com.coloros.videoeditor.update.model.VersionUpdateBean;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.update.model.VersionUpdateService;
import com.coloros.videoeditor.update.util.UpdateUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class VersionUpdateManager implements FileDownloadListener {

    private static final String TAG = "VersionUpdateManager";

    //更新间隔, 由服务器配置
    private static final String PREF_KEY_UPDATE_DAY_FREQUENCY = "update_day_frequency";
    //每天更新提醒次数, 由服务器配置
    private static final String PREF_KEY_UPDATE_PRE_DAY_FREQUENCY = "update_pre_day_frequency";
    /**
     * 上一次重置提醒次数的日期
     */
    private static final String PREF_KEY_UPDATE_DATE = "update_date";

    /**
     * 当天提醒几次，和update_pre_day_frequency搭配使用
     */
    private static final String PREF_KEY_UPDATE_NOTIFY_TIME = "update_notify_time";

    /**
     * 需要关注的Feed信息的TabId
     */
    private static final String PREF_KEY_PRE_INTERESTED_FEEDS_TAB_ID = "update_pre_interested_feeds_tab_id";

    /**
     * 需要关注的Feed信息的FeedId
     */
    private static final String PREF_KEY_PRE_INTERESTED_FEEDS_ID = "update_pre_interested_feeds_id";

    /**
     * 需要关注Feed的信息所属的新apk版本
     */
    private static final String PREF_KEY_PRE_NEW_APK_VERSION = "update_pre_new_apk_version";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static VersionUpdateManager sInstance;

    /**
     * Passed to ApkDownloadManager.setOperationType in init.
     */
    private int mDownloadId = 0xffff;

    /**
     * Created together with the manager, but it gets the Application and this manager as its
     * listener only when init runs.
     */
    private ApkDownloadManager mApkDownloadManager = new ApkDownloadManager();
    /**版本更新升级HTTP请求接口*/
    private VersionUpdateService mVersionUpdateService;

    //是否正在更新
    private boolean mIsUpdating = false;
    //是否初始化过，防止多次初始化
    private boolean mIsInit = false;
    /**
     * Version string of the newest APK from the last server response; it is set only in
     * saveUpdateConfig and saved next to the interested feed info in setInterestedFeedInfo.
     */
    private String mNewApkVersion = null;

    //最新需要关注的Feed信息
    private InterestedFeedInfo mInterestedFeedInfo = null;
    //当前版本升级信息，缓存一份，供使用。
    private VersionUpdateInfo mVersionUpdateInfo = null;
    //应用里面SharedPreferences
    private SharedPreferences mSharedPreferences;

    /**
     * HashSets, so registering the same listener twice has no effect; reset empties both sets.
     */
    private Set<FileDownloadListener> mDownloadListeners = new HashSet<>();
    private Set<OnClearInterestedFeedInfoListener> mClearListeners = new HashSet<>();

    /**
     * 是否可以显示更新对话框
     */
    public static final boolean canShowUpdateDialog() {
        return true;
    }

    /**
     * Private, so instances come only from getInstance; the context is read from AppUtil, so the
     * app global must be set up before the first getInstance call.
     */
    private VersionUpdateManager() {
        mVersionUpdateService = WebServiceFactory.getInstance().create(VersionUpdateService.class);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                AppUtil.getInstance().getAppGlobal().getContext());
    }

    public static VersionUpdateManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both passed the first check from each creating an instance.
        if (sInstance == null) {
            synchronized (VersionUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new VersionUpdateManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        mIsUpdating = isUpdating;
    }

    /**
     * Returns false for null or for a listener that is already registered.
     */
    public boolean addDownloadListener(FileDownloadListener listener) {
        if (listener == null) {
            return false;
        }
        return mDownloadListeners.add(listener);
    }

    public boolean removeDownloadListener(FileDownloadListener listener) {
        if (listener == null) {
            return false;
        }
        return mDownloadListeners.remove(listener);
    }

    public boolean addClearListener(OnClearInterestedFeedInfoListener listener) {
        if (listener == null) {
            return false;
        }
        return mClearListeners.add(listener);
    }

    public boolean removeClearListener(OnClearInterestedFeedInfoListener listener) {
        if (listener == null) {
            return false;
        }
        return mClearListeners.remove(listener);
    }

    /**
     * 保存版本更新提醒次数，用于控制每天的提醒频率
     */
    public void recordUpdateNotify(VersionUpdateInfo versionUpdateInfo) {
        // Forced updates are not counted, so they never use up the daily limit that
        // buildUpdateInfo checks against popSeveralTimesEveryDay; init sets the count back to 0
        // when the date changes.
        if (versionUpdateInfo != null && !versionUpdateInfo.isForceUpdate()) {
            int notifyTime = mSharedPreferences.getInt(PREF_KEY_UPDATE_NOTIFY_TIME, 0);
            mSharedPreferences.edit().putInt(PREF_KEY_UPDATE_NOTIFY_TIME, ++notifyTime).apply();
        }
    }

    private VersionUpdateInfo buildUpdateInfo(VersionUpdateBean versionUpdateBean,
                                              boolean isHomePage) {
        // A null bean yields a blank info with both flags false, so no prompt is shown.
        VersionUpdateInfo versionUpdateInfo = new VersionUpdateInfo();
        if (versionUpdateBean == null) {
            return versionUpdateInfo;
        }

        // Gap between the current and the previous app launch; popFewDays is turned from hours
        // into milliseconds for the comparison, e.g. popFewDays 24 gives 86,400,000.
        long launchTimeDuration = ActivityLifeCircle.getInstance().getAppLaunchTime()
                - ActivityLifeCircle.getInstance().getLastLaunchTime();
        boolean isOverDayLimit = launchTimeDuration > (versionUpdateBean.popFewDays * 3600000L);

        int notifyTimes = mSharedPreferences.getInt(PREF_KEY_UPDATE_NOTIFY_TIME, 0);
        // Reaching the limit already counts as over, e.g. 2 recorded prompts with a limit of 2; a
        // limit of 0 is always over because the count starts at 0.
        boolean isOverDayFrequence = notifyTimes >= (versionUpdateBean.popSeveralTimesEveryDay);
        Debugger.logDebug(TAG, "applyByConfig,versionUpdateBean:" + versionUpdateBean.toString()
                + ", isOverDayLimit:" + isOverDayLimit + ", isOverDayFrequence:" + isOverDayFrequence
                + ",launchTimeDuration:" + launchTimeDuration + ",notifyTime:" + notifyTimes);

        versionUpdateInfo.mApkVersion = versionUpdateBean.apkVersion;
        versionUpdateInfo.mVersionName = versionUpdateBean.versionName;
        versionUpdateInfo.mUpgradeDescription = versionUpdateBean.upgradeDescription;
        // Integer division truncates, e.g. 52,428,800 bytes gives "50 MB", and anything under
        // 1,048,576 bytes gives "0 MB".
        versionUpdateInfo.mSize = versionUpdateBean.size / 1024 / 1024 + " MB";
        versionUpdateInfo.mIsForceUpdate = versionUpdateBean.popType == 1;
        // Only a non-null filePath that URLUtil accepts as a valid URL counts as a new version,
        // even when the server sets hasNewVersion.
        versionUpdateInfo.mHasNewVersion = versionUpdateBean.hasNewVersion
                && versionUpdateBean.filePath != null && URLUtil.isValidUrl(versionUpdateBean.filePath);
        if (versionUpdateInfo.mHasNewVersion) {
            if (!canShowUpdateDialog()) {
                Debugger.logDebug(TAG, "applyByConfig, do not need show dialog");
                versionUpdateInfo.mNeedShowUpdate = false;
                return versionUpdateInfo;
            }
            // Forced (popType 1) always shows. A non-forced update shows when neither the launch
            // gap nor the daily count limit is exceeded; once either is exceeded, it is hidden on
            // the home page but still shown elsewhere.
            if (!isOverDayLimit && !isOverDayFrequence && versionUpdateBean.popType != 1) {
                versionUpdateInfo.mNeedShowUpdate = true;
            } else if (versionUpdateBean.popType != 1 && isHomePage) {
                versionUpdateInfo.mNeedShowUpdate = false;
            } else {
                versionUpdateInfo.mNeedShowUpdate = true;
            }
        } else {
            versionUpdateInfo.mNeedShowUpdate = false;
        }
        Debugger.logDebug(TAG, "applyByConfig end. isHomePage:" + isHomePage + " versionUpdateInfo:" + versionUpdateInfo);
        return versionUpdateInfo;
    }


    /**
     * 控制频率逻辑
     */
    public Single<VersionUpdateInfo> checkUpdate() {
        // Same request with isHomePage false, so any valid new version gets mNeedShowUpdate true
        // whatever the limits say.
        return requestUpdate(false);
    }

    public Single<VersionUpdateInfo> requestUpdate(boolean isHomePage) {
        // Nothing is sent until the Single is subscribed. map runs on the IO scheduler, so
        // saveUpdateConfig and buildUpdateInfo touch preferences off the main thread, and the
        // result is delivered on the main thread.
        return mVersionUpdateService
                .getAvailableUpgrade()
                .map(new Function<VersionUpdateBean, VersionUpdateInfo>() {
                    @Override
                    public VersionUpdateInfo apply(VersionUpdateBean versionUpdateBean)
                            throws Exception {
                        Debugger.logDebug(TAG, "apply versionUpdateBean:" + versionUpdateBean);
                        if (versionUpdateBean != null) {
                            saveUpdateConfig(versionUpdateBean);
                            // Caches the result for getVersionUpdateInfo; a failed request never
                            // reaches map, so the previous cached value stays.
                            mVersionUpdateInfo = buildUpdateInfo(versionUpdateBean, isHomePage);
                            return mVersionUpdateInfo;
                        } else {
                            return null;
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null until a requestUpdate call has mapped a non-null response.
     */
    public VersionUpdateInfo getVersionUpdateInfo() {
        return mVersionUpdateInfo;
    }

    /**
     * 保存更新配置
     */
    private void saveUpdateConfig(VersionUpdateBean versionUpdateBean) {
        // Runs before buildUpdateInfo in requestUpdate, so the download manager holds this
        // response's URL, size and description by the time subscribers receive the result.
        if (versionUpdateBean != null) {
            //把对应的apk信息同步到下载模块
            mApkDownloadManager.setApkSize(versionUpdateBean.size);
            mApkDownloadManager.setPreApkUrl(versionUpdateBean.filePath);
            mApkDownloadManager.setPreApkDescription(versionUpdateBean.upgradeDescription);
            mNewApkVersion = versionUpdateBean.apkVersion;
            //不是强制更新的时候需要保存配置，强制更新每次都需要提醒
            if (versionUpdateBean.popType == 0) {
                mSharedPreferences.edit().putInt(PREF_KEY_UPDATE_DAY_FREQUENCY, versionUpdateBean.popFewDays)
                        .putInt(PREF_KEY_UPDATE_PRE_DAY_FREQUENCY, versionUpdateBean.popSeveralTimesEveryDay).apply();
            }
        }
    }

    /**
     * 初始化，日期变化时重置当天的提醒次数
     */
    public void init() {
        Debugger.logDebug(TAG, "init start mInit:" + mIsInit);
        // The mIsInit guard keeps repeated calls from resetting the count or re-registering; reset
        // clears the flag.
        if (mIsInit) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        String oldDate = mSharedPreferences.getString(PREF_KEY_UPDATE_DATE, "");
        String currentDate = TimeUtil.formatDateYmd(currentTime);
        Debugger.logDebug(TAG, "init, lastUpdateDate:" + oldDate + ", currentDate:" + currentDate);
        // An empty or different stored date means a new day, so the count restarts, e.g.
        // yesterday's date with a count of 3 becomes 0 with today's date. This runs only in init,
        // so the count does not roll over at midnight while the manager stays initialized.
        if (TextUtils.isEmpty(oldDate) || !oldDate.equalsIgnoreCase(currentDate)) {
            mSharedPreferences.edit()
                    .putInt(PREF_KEY_UPDATE_NOTIFY_TIME, 0)
                    .putString(PREF_KEY_UPDATE_DATE, currentDate).apply();
        }

        mApkDownloadManager.init(AppUtil.getInstance().getAppGlobal().getApplication());
        // Registers this manager as the download callback, so the four callbacks below forward
        // events to mDownloadListeners.
        mApkDownloadManager.setListener(this);
        mApkDownloadManager.setOperationType(mDownloadId);

        mIsUpdating = false;
        mIsInit = true;
    }

    public void reset() {
        Debugger.logDebug(TAG, "reset start mInit:" + mIsInit);
        // No-op unless init has run; afterwards init can run again and register with the download
        // manager anew.
        if (!mIsInit) {
            return;
        }
        mIsUpdating = false;
        mApkDownloadManager.reset();

        // Both listener sets are dropped, so callers must register again after the next init.
        mDownloadListeners.clear();
        mClearListeners.clear();
        mIsInit = false;
    }

    public boolean isDownloading() {
        return mApkDownloadManager.areNotificationsEnabled();
    }

    public boolean isFileDownloaded(String filePath) {
        return mApkDownloadManager.isCachedApkValid(filePath);
    }

    public boolean isDownloadFinished() {
        return mApkDownloadManager.isDownloading();
    }

    public boolean isDownloadFailed() {
        return mApkDownloadManager.startDownload();
    }

    public int getDownloadProgress() {
        return mApkDownloadManager.getErrorCode();
    }

    @Override
    public void onComplete(String destFilePath) {
        Debugger.logDebug(TAG, "onStart taskTag:" + destFilePath);
        // Forwards to each registered non-null listener in HashSet iteration order, which is not
        // defined.
        for (FileDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.onComplete(destFilePath);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        Debugger.logDebug(TAG, "onProgress progress:" + progress);
        for (FileDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.onProgress(progress);
            }
        }
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        Debugger.logDebug(TAG, "onFinish destFilePath:" + errorMessage);
        for (FileDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.onErrorMessage(errorMessage);
            }
        }
    }

    @Override
    public void onFailed(int errorCode) {
        Debugger.logError(TAG, "onError errCode:" + errorCode);
        for (FileDownloadListener downloadListener : mDownloadListeners) {
            if (downloadListener != null) {
                downloadListener.onFailed(errorCode);
            }
        }
    }

    /**
     * 获取需要关注的Feed信息
     *
     * @return 关注的信息
     */
    public InterestedFeedInfo getInterestedFeedInfo() {
        if (mSharedPreferences == null) {
            Debugger.logError(TAG, "getInterestedFeedInfo. mSharedPreferences == null");
            return null;
        }
        // Returns null when no version is saved, or when compareVersion of the saved version
        // against the running app's version name is positive, so the info is offered only from
        // that version on.
        String newApkVersion = mSharedPreferences.getString(PREF_KEY_PRE_NEW_APK_VERSION, null);
        Debugger.logDebug(TAG, "getInterestedFeedInfo version:" + newApkVersion);
        if (TextUtils.isEmpty(newApkVersion)) {
            Debugger.logDebug(TAG, "getInterestedFeedInfo has no new apk version info.");
            return null;
        }
        int result = UpdateUtils.compareVersion(newApkVersion,
                PhoneUtils.getVersionName(AppUtil.getInstance().getAppGlobal().getContext()));
        if (result > 0) {
            Debugger.logDebug(TAG, "getInterestedFeedInfo version > running apk version");
            return null;
        }
        // A valid in-memory copy takes priority. Otherwise it is rebuilt from the stored tab id
        // and feed id when both are non-empty; if either is empty, whatever mInterestedFeedInfo
        // holds, possibly null, is returned unchanged.
        if (InterestedFeedInfo.isValid(mInterestedFeedInfo)) {
            return mInterestedFeedInfo;
        }

        String tabId = mSharedPreferences.getString(PREF_KEY_PRE_INTERESTED_FEEDS_TAB_ID, null);
        String feedId = mSharedPreferences.getString(PREF_KEY_PRE_INTERESTED_FEEDS_ID, null);
        if (!TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(feedId)) {
            if (mInterestedFeedInfo == null) {
                mInterestedFeedInfo = new InterestedFeedInfo();
            }
            mInterestedFeedInfo.setTabId(tabId);
            mInterestedFeedInfo.setFeedId(feedId);
        }
        Debugger.logDebug(TAG, "getInterestedFeedInfo to return interestedFeedInfo:" + mInterestedFeedInfo);
        return mInterestedFeedInfo;
    }


    /**
     * 设置需要关注的Feed信息并与当前新apk版本一起保存，信息无效时清除记录
     */
    public void setInterestedFeedInfo(InterestedFeedInfo interestedFeedInfo) {
        if (mSharedPreferences == null) {
            mInterestedFeedInfo = null;
            Debugger.logError(TAG, "setInterestedFeedInfo. mSharedPreferences == null");
            return;
        }
        Debugger.logDebug(TAG, "setInterestedFeedInfo interestedFeedInfo:"
                + interestedFeedInfo + " mApkVersion:" + mNewApkVersion);
        // Null or invalid input clears the memory copy and all three keys; clearInterestedFeedInfo
        // relies on this.
        if (!InterestedFeedInfo.isValid(interestedFeedInfo)) {
            Debugger.logDebug(TAG, "setInterestedFeedInfo interestedFeedInfo is invalid. to clear interestedFeedInfo");
            mInterestedFeedInfo = null;
            mSharedPreferences.edit()
                    .remove(PREF_KEY_PRE_INTERESTED_FEEDS_TAB_ID)
                    .remove(PREF_KEY_PRE_INTERESTED_FEEDS_ID)
                    .remove(PREF_KEY_PRE_NEW_APK_VERSION)
                    .apply();
            return;
        }
        mInterestedFeedInfo = interestedFeedInfo;
        // mNewApkVersion is set only by saveUpdateConfig. Before any successful requestUpdate it
        // is null, and putString with null removes the key, so getInterestedFeedInfo then returns
        // null.
        mSharedPreferences.edit()
                .putString(PREF_KEY_PRE_INTERESTED_FEEDS_TAB_ID, interestedFeedInfo.getTabId())
                .putString(PREF_KEY_PRE_INTERESTED_FEEDS_ID, interestedFeedInfo.getFeedId())
                .putString(PREF_KEY_PRE_NEW_APK_VERSION, mNewApkVersion)
                .apply();
    }


    /**
     * 清除关注的Feed信息记录
     */
    public void clearInterestedFeedInfo() {
        // Storage is cleared before the listeners are notified, so a listener that calls
        // getInterestedFeedInfo already gets null.
        setInterestedFeedInfo((InterestedFeedInfo) null);
        for (OnClearInterestedFeedInfoListener listener : mClearListeners) {
            if (listener != null) {
                listener.onClearInterestedFeedInfo();
            }
        }
    }

}
