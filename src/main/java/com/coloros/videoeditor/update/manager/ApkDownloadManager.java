/*
 * Downloads an update APK in resumable chunks, shows its progress and result in a custom
 * notification, and hands the finished file to the system installer. init must run first. It binds
 * the Application, prepares the cache file under the app files directory, loads the default
 * SharedPreferences and registers a receiver for the "updateOperation" broadcast that the
 * notification buttons send. startDownload sends an HTTP Range request on the IO scheduler and
 * appends the bytes to the cache file. Each outcome then goes through onProgress, onErrorMessage
 * or onFailed, which post notification and listener work to the main looper. pauseDownload,
 * cancelDownload and reset stop the stream through the shared flags mIsDownloading and mIsPaused.
 */
package com.coloros.videoeditor.update.manager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.update.model.VersionUpdateService;
import com.coloros.videoeditor.update.util.UpdateUtils;
import com.pribelio.statistic.impl.AppStartStatistics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

/**
 * Implements FileDownloadListener so that its own download loop can report through the same
 * callbacks it then relays to the weakly held listener.
 */
public class ApkDownloadManager implements FileDownloadListener {
    private static final String TAG = ApkDownloadManager.class.getSimpleName();
    /**
     * Expected total byte count. startDownload refuses to start while it is zero or negative, and
     * it is the divisor for every percent value.
     */
    private long mApkSize = 0;
    /**
     * URL passed with the Range header to downloadFile.
     */
    private String mPreApkUrl = null;
    /**
     * Body text of the success notification.
     */
    private String mPreApkDescription = null;
    private Application mApplication = null;
    private String mAppName = null;

    private NotificationManagerCompat mNotificationManager = null;
    private NotificationChannel mNotificationChannel = null;
    private NotificationCompat.Builder mProgressNotificationBuilder = null;
    private NotificationCompat.Builder mResultNotificationBuilder = null;
    private PendingIntent mStartPauseIntent = null;
    private PendingIntent mCancelIntent = null;
    private PendingIntent mJumpHomeIntent = null;
    private PendingIntent mInstallIntent = null;
    private Intent mApkUriIntent = null;
    /**
     * Stops installApk from opening the installer a second time. It is cleared again by init and
     * startDownload.
     */
    private boolean mIsShowingInstallPage = false;
    private BroadcastReceiver mOperationReceiver = null;
    /**
     * Guards against registering mOperationReceiver twice and lets reset know whether there is
     * anything to unregister.
     */
    private boolean mIsReceiverRegistered = false;
    /**
     * Taken from the clock in initNotification. The progress and result notifications share this
     * id, so each one replaces the other.
     */
    private int mNotificationId = 0;
    /**
     * Built once, then posted again on every update. reset clears both so the next run builds them
     * anew.
     */
    private Notification mProgressNotification = null;
    private Notification mResultNotification = null;
    private RemoteViews mProgressRemoteViews = null;
    private RemoteViews mResultRemoteViews = null;

    private VersionUpdateService mVersionUpdateService = null;
    /**
     * Captured in onSubscribe. Disposing it is how pause and cancel stop the stream.
     */
    private Disposable mDisposable = null;
    /**
     * Bytes already on disk. It is the start of the Range request and the value written to
     * preferences. The IO thread updates it while it writes.
     */
    private long mCurrentDownloadedSize = 0;
    private SharedPreferences mSharedPreferences = null;
    private String mProgressFormat = null;
    private String mDownloadFailedText = null;
    /**
     * Set only after the request is subscribed. onFailed, onErrorMessage and stopDownloadTask
     * clear it.
     */
    private boolean mIsDownloading = false;
    /**
     * Set by stopDownloadTask before it disposes the stream, so the exception from the interrupted
     * read is not reported as a failure.
     */
    private boolean mIsPaused = false;
    /**
     * Last percent reported, so pauseDownload can redraw the notification at the same position.
     */
    private int mProgress = 0;
    /**
     * Code from the latest onFailed call, including -1 for pause and -2 for cancel.
     */
    private int mErrorCode = 0;
    private File mApkFile = null;

    private int mOperationType = 0;

    /**
     * Held weakly, so the caller must keep its own strong reference or callbacks are silently
     * dropped.
     */
    private WeakReference<FileDownloadListener> mListenerRef = null;
    /**
     * Created lazily by getMainHandler. reset sets it to null, so the next post creates a fresh
     * one.
     */
    private Handler mMainHandler = null;

    /**
     * ApkDownloadManager construction
     */
    public ApkDownloadManager() {
        // Only startDownload uses this service, to issue the ranged GET.
        mVersionUpdateService = WebServiceFactory.getInstance().create(VersionUpdateService.class);
    }

    /**
     * Init
     *
     * @param application The application instance
     */
    public void init(Application application) {
        Debugger.logDebug(TAG, "init start application:" + application);
        mIsPaused = false;
        mIsShowingInstallPage = false;
        // The flags are reset before this check, so a null argument still clears them before the
        // exception is thrown.
        if (application == null) {
            throw new NullPointerException("Param application can not be null!");
        }
        mApplication = application;
        Debugger.logDebug(TAG, "init to checkCacheFile");
        // Needs mApplication, so it runs after the assignment. It may delete a cached APK whose
        // version is not newer than the installed app, and it creates an empty file for a fresh
        // download.
        checkCacheFile();
        // Loaded after the setters may already have run. Values set before init stay in the fields
        // but are not written to preferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        initNotification(application);
    }

    /**
     * Reset
     */
    public void reset() {
        Debugger.logDebug(TAG, "reset start");
        if (mMainHandler != null) {
            // Drops any progress or result runnables still queued, so they do not redraw
            // notifications after reset.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mIsReceiverRegistered && mApplication != null) {
            // Unregistering first means notification buttons can no longer restart the download
            // while cancelDownload tears it down.
            mApplication.unregisterReceiver(mOperationReceiver);
            mIsReceiverRegistered = false;
        }
        // Also removes the notification and posts a -2 failure. Because setListener(null) follows,
        // that posted callback finds no listener when reset runs on the main thread.
        cancelDownload();
        mProgressRemoteViews = null;
        mResultRemoteViews = null;
        mProgressNotificationBuilder = null;
        mResultNotificationBuilder = null;
        mProgressNotification = null;
        mResultNotification = null;
        setListener(null);
    }

    /**
     * Judge whether the notification is enable.
     *
     * @return Return true if the notification is enable.
     */
    public boolean areNotificationsEnabled() {
        // Before init there is no manager, so this reports false.
        if (mNotificationManager == null) {
            return false;
        } else {
            return mNotificationManager.areNotificationsEnabled();
        }
    }

    /**
     * Set the size of the apk need to update
     *
     * @param size The size of the apk need to update
     */
    public void setApkSize(long size) {
        // The size is persisted under a preference key, but this class reads only the field and
        // never reads this key back. The same holds for the URL and description setters.
        mApkSize = size;
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putLong("update_pre_apk_size", size).apply();
        }
    }

    /**
     * Set the url of the apk need to update
     *
     * @param url The Apk url
     */
    public void setPreApkUrl(String url) {
        mPreApkUrl = url;
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString("update_pre_apk_url", url).apply();
        }
    }

    /**
     * Set the description of the apk need to update
     *
     * @param desc The Apk description
     */
    public void setPreApkDescription(String desc) {
        mPreApkDescription = desc;
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString("update_pre_apk_description", desc).apply();
        }
    }

    /**
     * Set operation type
     *
     * @param operationType Update operationType
     */
    public void setOperationType(int operationType) {
        mOperationType = operationType;
    }

    /**
     * Set the FileDownloadListener
     *
     * @param listener The FileDownloadListener instance
     */
    public void setListener(FileDownloadListener listener) {
        // Always wraps the argument, even null, so get() then returns null and the callbacks skip
        // the listener.
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Get the downloading state of this manager
     *
     * @return Return true if is downloading
     */
    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Start to download the apk. Downloading state will start as this method called.
     *
     * @return Return true if the apk started to download
     */
    public boolean startDownload() {
        Debugger.logDebug(TAG, "startDownload. start");
        // Cleared first, so a restart after a pause reports errors again and may open the
        // installer again.
        mIsPaused = false;
        mIsShowingInstallPage = false;
        // A second start while running returns false and fires no callback.
        if (mIsDownloading) {
            Debugger.logError(TAG, "startDownload. Is downloading");
            return false;
        }
        // Failure code 1 means the cache file could not be prepared, either because the stale APK
        // could not be deleted or because the empty file could not be created.
        if (!checkCacheFile()) {
            Debugger.logError(TAG, "startDownload. checkCacheFile failed.");
            onFailed(1);
            return false;
        }
        // Failure code 2 means no size was set or there is no cache file.
        if (mApkSize <= 0 || mApkFile == null) {
            Debugger.logError(TAG, "startDownload. Apk size " + mApkSize + " is invalid! or mApkFile is null");
            onFailed(2);
            return false;
        }
        // The length of the partial file is the resume offset. Example: mApkSize 10,000,000 with
        // 4,000,000 bytes on disk gives Range "bytes=4000000-" and an initial notification at 40%.
        mCurrentDownloadedSize = mApkFile.length();
        Debugger.logDebug(TAG, "startDownload mApkSize:" + mApkSize + " mCurrentDownloadedSize:" + mCurrentDownloadedSize);
        // A file that is already complete skips the network and goes straight to the finish path,
        // which tries to install. The method still returns false because no download was started.
        if (mCurrentDownloadedSize >= mApkSize) {
            onErrorMessage(mApkFile.getAbsolutePath());
            return false;
        }
        // Failure code 3, the same code as a stream error, is used when there is no connection.
        if (mApplication != null && !NetworkUtils.isConnected(mApplication)) {
            onFailed(3);
            return false;
        }
        // While downloading, the start/pause button must send type 1 (pause).
        mStartPauseIntent = createOperationIntent(mApplication, false);
        notifyProgress((int) (100 * mCurrentDownloadedSize / mApkSize), true);
        // The open-ended range asks the server for everything from the current offset to the end.
        final String range = "bytes=" + mCurrentDownloadedSize + "-";
        // Both scheduling and observation run on the IO scheduler, so the whole body is read and
        // written off the main thread.
        mVersionUpdateService.downloadFile(range, mPreApkUrl)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // onNext streams the entire body to disk before it returns. Progress is
                        // reported from inside that loop.
                        saveResponseBody(responseBody);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Debugger.logError(TAG, "onError e:" + t.getMessage());
                        // Every stream error, whether from the network or raised by
                        // saveResponseBody, becomes failure code 3.
                        onFailed(3);
                    }

                    @Override
                    public void onComplete() {
                        Debugger.logDebug(TAG, "onComplete "
                                + " getCurrentDownloadedSizeFromSP:" + getSavedDownloadedSize()
                                + " mCurrentDownloadedSize:" + mCurrentDownloadedSize
                                + " mApkFile.length:" + mApkFile.length()
                                + " mApkSize:" + mApkSize);
                        // Success is judged by the real file length, not by the in-memory counter.
                        // A short file means failure code 3. A full-length file goes to
                        // onErrorMessage, the finish path that tries to install.
                        if (mApkFile.length() < mApkSize) {
                            onFailed(3);
                        } else {
                            onErrorMessage(mApkFile.getAbsolutePath());
                        }
                    }

                    // Appends the body to the cache file at the current offset. It calls
                    // onProgress only when the integer percent changes, and stops once the
                    // expected size is reached, even if the server sends more.
                    public void saveResponseBody(ResponseBody body) {
                        int progress = 0;
                        long current = 0;
                        long total = mApkSize;
                        InputStream is = null;
                        byte[] buffer = new byte[2048];
                        int len;
                        RandomAccessFile randomAccessFile = null;
                        try {
                            // Read again from disk so the write position matches the file even if
                            // the file changed after startDownload measured it.
                            mCurrentDownloadedSize = mApkFile.length();
                            Debugger.logDebug(TAG, "onNext to download. "
                                    + " getCurrentDownloadedSizeFromSP:" + getSavedDownloadedSize()
                                    + " mCurrentDownloadedSize:" + mCurrentDownloadedSize
                                    + " mApkSize:" + mApkSize
                                    + " responseBody.contentLength:" + body.contentLength());
                            // current holds the last reported percent. It starts at the resume
                            // percent, so the first onProgress fires only on a real change.
                            // Example: total 1000 and 250 on disk gives 25. After 10 more bytes
                            // the value is 26, which is reported.
                            current = progress = (int) (100 * mCurrentDownloadedSize / total);
                            is = body.byteStream();
                            // In "rwd" mode every content write is flushed to the device, so the
                            // file length on disk stays close to mCurrentDownloadedSize.
                            randomAccessFile = new RandomAccessFile(mApkFile, "rwd");
                            // Seeks to the end of the existing bytes so the resumed data is
                            // appended, not written over the start.
                            randomAccessFile.seek(mCurrentDownloadedSize);
                            while ((len = is.read(buffer)) != -1) {
                                randomAccessFile.write(buffer, 0, len);
                                mCurrentDownloadedSize += len;
                                progress = (int) (100 * mCurrentDownloadedSize / total);
                                // A zero percent is never sent, and repeated values are skipped to
                                // keep notification updates down.
                                if (progress > 0 && progress != current) {
                                    onProgress(progress);
                                    current = progress;
                                }
                                // Stops at the expected size. Any remaining bytes in the body are
                                // left unread.
                                if (mCurrentDownloadedSize >= total) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Debugger.logError(TAG, "onNext e:" + e.getMessage());
                            // When pause or cancel has disposed the stream, the resulting
                            // exception is expected and is not turned into a failure.
                            if (!mIsPaused) {
                                onError(new Throwable(e));
                            }
                        } finally {
                            try {
                                // Runs in finally, so the byte count is saved on success, error
                                // and pause alike. This class reads it back only for log messages.
                                setCurrentDownloadedSizeFromSP(mCurrentDownloadedSize);
                                Debugger.logDebug(TAG, "onNext finally. "
                                        + " getCurrentDownloadedSizeFromSP:" + getSavedDownloadedSize()
                                        + " mCurrentDownloadedSize:" + mCurrentDownloadedSize
                                        + " mApkFile.length:" + mApkFile.length()
                                        + " mApkSize:" + mApkSize
                                        + " responseBody.contentLength:" + body.contentLength());
                                if (randomAccessFile != null) {
                                    randomAccessFile.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e) {
                                Debugger.logError(TAG, "onNext finally e:" + e.getMessage());
                            }
                        }
                    }
                });
        mIsDownloading = true;
        return true;
    }

    /**
     * Whether the cached apk is valid.
     *
     * @param version The expected new version
     * @return Return true if the cached apk valid.
     */
    public boolean isCachedApkValid(String version) {
        if (mApplication == null) {
            Debugger.logError(TAG, "checkCacheFile. mApplication == null");
            return false;
        }
        // Lazily builds the same cache path as checkCacheFile, whichever of the two runs first.
        if (mApkFile == null) {
            File dir = new File(mApplication.getFilesDir(), "UpdateApk");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mApkFile = new File(dir, "SoloopTemp.apk");
        }
        if (mApkFile.exists()) {
            try {
                // Parses the archive on disk. Parsing errors land in the catch block and give
                // false.
                PackageInfo pkgInfo = mApplication.getPackageManager().getPackageArchiveInfo(
                        mApkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                if (pkgInfo != null) {
                    String apkVersion = pkgInfo.versionName;
                    String newVersion = version;
                    long apkFileLength = mApkFile.length();
                    Debugger.logDebug(TAG, "version" + apkVersion + "checkVersionName" + newVersion);
                    // Valid only when the version name matches the requested one and the file has
                    // at least mApkSize bytes. While mApkSize is still 0, any length passes.
                    if (apkVersion.equals(newVersion) && apkFileLength >= mApkSize) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "checkVersionFile Exception" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Check whether the mApkFile exists.
     *
     * @return Return true if mApkFile is valid.
     */
    private boolean checkCacheFile() {
        // Stays true unless deleting a stale APK or creating the empty file fails.
        boolean result = true;
        if (mApplication == null) {
            Debugger.logError(TAG, "checkCacheFile. mApplication == null");
            return false;
        }
        if (mApkFile == null) {
            File dir = new File(mApplication.getFilesDir(), "UpdateApk");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mApkFile = new File(dir, "SoloopTemp.apk");
        }
        if (mApkFile.exists()) {
            try {
                PackageInfo pkgInfo = mApplication.getPackageManager().getPackageArchiveInfo(
                        mApkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                // A cached APK that is not newer than the running app (compareVersion <= 0) is
                // deleted. A partially downloaded file normally cannot be parsed, so pkgInfo is
                // null and the file is kept for resuming.
                if (pkgInfo != null && UpdateUtils.compareVersion(pkgInfo.versionName, PhoneUtils.getVersionName(mApplication)) <= 0) {
                    Debugger.logDebug(TAG, "checkCacheFile cache apk version smaller than or equals running apk version. To delete  cache apk");
                    result = mApkFile.delete();
                    if (!result) {
                        Debugger.logError(TAG, "checkCacheFile delete cache file failed");
                    }
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "checkCacheFile. check whether need delete temp apk. e:" + e.getMessage());
            }
        }
        // Creates an empty file when none exists, including right after the stale one was deleted,
        // so startDownload always has a file to measure and append to.
        if (!mApkFile.exists()) {
            try {
                boolean isSucc = mApkFile.createNewFile();
                if (!isSucc) {
                    Debugger.logError(TAG, "checkCacheFile create cache file failed");
                }
                result = result && isSucc;
            } catch (IOException e) {
                Debugger.logError(TAG, "checkCacheFile createNewFile. e:" + e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Stop download the apk. Downloading state will be reset as this method called.
     *
     * @return Return true if the apk should be stopped.
     */
    public boolean pauseDownload() {
        Debugger.logDebug(TAG, "pauseDownload. start");
        // Stopping first clears mIsDownloading, so the redrawn button reads the continue label
        // instead of pause.
        boolean result = stopDownloadTask();

        // While paused, the start/pause button must send type 0 (resume).
        mStartPauseIntent = createOperationIntent(mApplication, true);
        // Redraws the notification at the last percent with the new label and button intent.
        updateProgressNotification(mProgress, true);

        // Code -1 skips the failure notification and the toast but still reaches the listener. The
        // returned value is true only if a download was actually running.
        onFailed(-1);
        return result;
    }

    /**
     * Stop download the apk. Downloading state will be reset as this method called.
     *
     * @return Return true if the apk should be stopped.
     */
    public boolean cancelDownload() {
        Debugger.logDebug(TAG, "cancelDownload. start");
        // Removes the notification first. The -2 code that follows never posts a result
        // notification, so nothing is left on screen.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
        }
        boolean result = stopDownloadTask();

        onFailed(-2);
        return result;
    }

    /**
     * Codes set in this class are 1 (cache file), 2 (size or file missing), 3 (offline or stream
     * failure), -1 (paused) and -2 (cancelled).
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public void onComplete(final String taskTag) {
        Debugger.logDebug(TAG, "onStart taskTag:" + taskTag);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FileDownloadListener listener = mListenerRef.get();
                if (listener != null) {
                    listener.onComplete(taskTag);
                }
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        // Called from the IO loop. It redraws the progress bar and text but leaves the start/pause
        // button unchanged.
        notifyProgress(progress, false);
    }

    /**
     * mProgress is stored at once on the calling thread, so a pause that follows can reuse it. The
     * notification and the listener are updated later on the main thread.
     */
    public void notifyProgress(final int progress, final boolean isNotifyStartPause) {
        Debugger.logDebug(TAG, "onProgress progress:" + progress);
        mProgress = progress;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Update update list progress and notification
                updateProgressNotification(progress, isNotifyStartPause);
                FileDownloadListener listener = mListenerRef.get();
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    @Override
    public void onErrorMessage(final String destFilePath) {
        Debugger.logDebug(TAG, "onFinish destFilePath:" + destFilePath);
        // Cleared on the calling thread before the post, so isDownloading() reports false as soon
        // as the file is complete.
        mIsDownloading = false;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // installApk returns false when the app is in the background or cannot yet install
                // packages. In both cases the user gets a "downloaded" notification whose button
                // retries the install.
                if (!installApk()) {
                    //  Show download complete notification
                    showDownloadResult(true);
                }
                FileDownloadListener listener = mListenerRef.get();
                if (listener != null) {
                    // The listener receives the absolute path of the finished APK.
                    listener.onErrorMessage(destFilePath);
                }
            }
        });
    }

    @Override
    public void onFailed(final int errCode) {
        Debugger.logError(TAG, "onError errCode:" + errCode);
        mIsDownloading = false;
        // Overwritten on every call, so a pause or cancel replaces an earlier real error code.
        mErrorCode = errCode;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // -1: paused, -2: cancelled
                if (-1 != errCode && -2 != errCode) {
                    // Show download failed notification
                    showDownloadResult(false);

                    // The toast appears only while the app has launched. Code 3 uses the retry
                    // message and any other code uses the generic failure text.
                    if (mApplication != null && SystemUtils.hasAppLaunched(mApplication)) {
                        Toast.makeText(mApplication, (errCode == 3) ? R.string.data_load_fail_for_retry : R.string.update_download_new_version_apk_failed, Toast.LENGTH_LONG).show();
                    }
                }
                // Update update list
                FileDownloadListener listener = mListenerRef.get();
                if (listener != null) {
                    listener.onFailed(errCode);
                }
            }
        });
    }

    /**
     * Stop download the apk. Downloading state will be reset as this method called.
     *
     * @return Return true if the apk should be stopped.
     */
    private boolean stopDownloadTask() {
        boolean result = false;
        // Set even when nothing is running, and always before disposal. Otherwise the loop's
        // exception could still be read as a real failure.
        mIsPaused = true;
        if (mIsDownloading) {
            // Disposing stops further callbacks to the Observer. The loop then ends with an
            // exception that is ignored because mIsPaused is already true.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
            mIsDownloading = false;
            result = true;
        }
        return result;
    }

    private void initNotification(Application app) {
        if (app == null) {
            Debugger.logDebug(TAG, "initNotification context == null");
            return;
        }
        // The receiver maps type codes to actions: 0 start, 1 pause, 2 cancel, 3 install, 4 home.
        // An intent without the extra is treated as 1, pause.
        if (!mIsReceiverRegistered) {
            mOperationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Debugger.logDebug(TAG, "onReceive action:" + action);
                    if ("updateOperation".equals(action)) {
                        int operationType = intent.getIntExtra("updateOperationType", 1);
                        Debugger.logDebug(TAG, "onReceive operationType:" + operationType);
                        switch (operationType) {
                            case 0:
                                Debugger.logDebug(TAG, "onReceive START_DOWNLOAD");
                                startDownload();
                                break;
                            case 1:
                                Debugger.logDebug(TAG, "onReceive PAUSE_DOWNLOAD");
                                pauseDownload();
                                break;
                            case 2:
                                Debugger.logDebug(TAG, "onReceive CANCEL_DOWNLOAD");
                                cancelDownload();
                                break;
                            case 3:
                                Debugger.logDebug(TAG, "onReceive INSTALL_APK");
                                installApk();
                                break;
                            case 4:
                                Debugger.logDebug(TAG, "onReceive JUMP_TO_HOMEPAGE");
                                jumpToHomePage();
                                break;
                            default:
                                break;
                        }
                    } else {
                        Debugger.logError(TAG, "onReceive. Action " + action + " is not valid");
                    }
                }
            };
            // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering this
            // action to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mApplication.registerReceiver(mOperationReceiver, new IntentFilter("updateOperation"),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                mApplication.registerReceiver(mOperationReceiver, new IntentFilter("updateOperation"));
            }
            mIsReceiverRegistered = true;
        }
        mNotificationManager = NotificationManagerCompat.from(app);
        // The long timestamp is cast to int, so the id is an arbitrary value fixed for the life of
        // this init.
        mNotificationId = (int) System.currentTimeMillis();
        mAppName = app.getString(R.string.app_name_new);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app name is used as both channel id and channel name. createNotificationBuilder
            // refers to the same id.
            mNotificationChannel = new NotificationChannel(mAppName, mAppName, NotificationManager.IMPORTANCE_HIGH);
            Debugger.logDebug(TAG, "initNotification notificationManagerCompat:" + mNotificationManager + " notificationChannel:" + mNotificationChannel);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
        Intent intent = new Intent("updateOperation");
        intent.putExtra("updateOperationType", 2);
        // Each operation has its own request code (10000 to 10004). PendingIntents with the same
        // action would otherwise be treated as one, and FLAG_UPDATE_CURRENT would overwrite each
        // other's type extra.
        mCancelIntent = PendingIntent.getBroadcast(app, 10002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intent = new Intent("updateOperation");
        intent.putExtra("updateOperationType", 4);
        mJumpHomeIntent = PendingIntent.getBroadcast(app, 10004, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cached here because showDownloadResult needs it as the failure body text.
        mDownloadFailedText = app.getString(R.string.update_download_new_version_apk_failed);
    }

    private NotificationCompat.Builder createNotificationBuilder(boolean isProgressNotification, Context context, RemoteViews remoteViews) {
        // Returns null when there is no context or no view. Callers rely on mApplication being set
        // before they reach this point.
        if (context == null || remoteViews == null) {
            return null;
        }
        // The notification is ongoing, so the user cannot swipe it away. setDefaults(-1) is
        // DEFAULT_ALL and priority 2 is PRIORITY_MAX. The sound is null and alert-once is set, so
        // frequent progress posts do not ring again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mAppName)
                .setSmallIcon(isProgressNotification ? R.drawable.download : R.drawable.ic_soloop)
                .setCustomContentView(remoteViews).setCustomBigContentView(remoteViews).setCustomHeadsUpContentView(remoteViews)
                .setOngoing(true).setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setDefaults(-1)
                .setPriority(2).setChannelId(mAppName).setSound((Uri) null)
                .setOnlyAlertOnce(true).setShowWhen(false).setAutoCancel(false);
        return builder;
    }

    private void updateProgressNotification(int progress, boolean isNotifyStartPause) {
        // Avoid creating new object frequently
        if (mApplication != null) {
            // The view is built once and the cancel button is bound once. Later calls only change
            // text, progress and, when asked, the start/pause target.
            if (mProgressRemoteViews == null) {
                mProgressRemoteViews = new RemoteViews(mApplication.getPackageName(), R.layout.update_notification_downloading_layout);
                mProgressRemoteViews.setOnClickPendingIntent(R.id.cancel_txt, mCancelIntent);
            }
            if (isNotifyStartPause) {
                // The label is read when the posted runnable runs. It shows pause while
                // mIsDownloading is true and continue otherwise.
                mProgressRemoteViews.setTextViewText(R.id.start_pause_txt, (mApplication.getString(mIsDownloading ? R.string.update_pause_download : R.string.compile_video_btn_continue)));
            }
        }
        mProgressRemoteViews.setTextViewText(R.id.progress_txt, getProgressText(mApplication, progress));
        // The maximum is fixed at 100 because progress is always a percent.
        mProgressRemoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        if (isNotifyStartPause) {
            mProgressRemoteViews.setOnClickPendingIntent(R.id.start_pause_txt, mStartPauseIntent);
        }
        if (mProgressNotificationBuilder == null) {
            mProgressNotificationBuilder = createNotificationBuilder(true, mApplication, mProgressRemoteViews);
            // Tapping the body of the progress notification broadcasts type 4, which goes to
            // jumpToHomePage.
            mProgressNotificationBuilder.setContentIntent(mJumpHomeIntent);
        }
        if (mProgressNotification == null) {
            mProgressNotification = mProgressNotificationBuilder.build();
        }
        // Uses the shared id, so it replaces any result notification already shown.
        mNotificationManager.notify(mNotificationId, mProgressNotification);
        Debugger.logDebug(TAG, "sendUpdateProgressNotification. " + mNotificationId + " sent");
    }

    private String getProgressText(Context context, int progress) {
        if (context == null) {
            return null;
        }
        // The format string is loaded once and then filled with the integer percent.
        if (mProgressFormat == null) {
            mProgressFormat = context.getString(R.string.update_notification_progress_new);
        }
        return String.format(mProgressFormat, progress);
    }

    private void showDownloadResult(boolean isSucc) {
        if (mInstallIntent == null) {
            // Created once. Its broadcast (type 3) reaches installApk through the receiver and
            // does not open the installer directly.
            mInstallIntent = createInstallIntent(mApplication, mApkFile);
        }
        PendingIntent pendingIntent = mInstallIntent;
        String remoteViewsTitle = "";
        String updateText = "";

        // Avoid creating new object frequently
        if (mApplication != null) {
            if (mResultRemoteViews == null) {
                mResultRemoteViews = new RemoteViews(mApplication.getPackageName(), R.layout.update_notification_result_layout);
            }
            remoteViewsTitle = mApplication.getString(isSucc ? R.string.update_downloaded : R.string.update_download_failed);
            updateText = mApplication.getString(isSucc ? R.string.update_update_now : R.string.update_try_again_now);
            if (!isSucc) {
                // On failure the action button resumes the download with a type 0 intent instead
                // of installing.
                pendingIntent = createOperationIntent(mApplication, true);
            }
        }

        mResultRemoteViews.setTextViewText(R.id.title_txt, "" + remoteViewsTitle);
        mResultRemoteViews.setTextViewText(R.id.content_txt, "" + (isSucc ? mPreApkDescription : mDownloadFailedText));
        mResultRemoteViews.setTextViewText(R.id.update_txt, "" + updateText);


        mResultRemoteViews.setOnClickPendingIntent(R.id.update_txt, pendingIntent);
        // The body tap installs on success and opens the home page on failure.
        pendingIntent = isSucc ? mInstallIntent : mJumpHomeIntent;
        if (mResultNotificationBuilder == null) {
            mResultNotificationBuilder = createNotificationBuilder(false, mApplication, mResultRemoteViews);
        }
        mResultNotificationBuilder.setContentIntent(pendingIntent);
        if (mResultNotification == null) {
            mResultNotification = mResultNotificationBuilder.build();
        }
        // Uses the same id as the progress notification, so the result replaces it.
        mNotificationManager.notify(mNotificationId, mResultNotification);
        Debugger.logDebug(TAG, "sendDownloadResultNotification. " + mNotificationId + " sent");
    }

    /**
     * Creates the start/pause button intent. When paused, the button resumes (0), otherwise it pauses (1).
     */
    private PendingIntent createOperationIntent(Context context, boolean isPause) {
        if (context == null) {
            return null;
        }
        PendingIntent result = null;
        Intent intent = new Intent("updateOperation");
        // Request codes 10000 and 10001 keep the resume and pause variants apart.
        intent.putExtra("updateOperationType", isPause ? 0 : 1);
        result = PendingIntent.getBroadcast(context,
                isPause ? 10000 : 10001,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

    private PendingIntent createInstallIntent(Context context, File apk) {
        PendingIntent result = null;
        // Returns null when there is no file or context. The notification button then has no
        // target.
        if (apk == null || context == null) {
            mApkUriIntent = null;
            Debugger.logError(TAG, "setNewVersionApkUri file or context is null!");
            return result;
        }
        Intent intent = new Intent("updateOperation");
        intent.putExtra("updateOperationType", 3);
        result = PendingIntent.getBroadcast(context, 10003, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

    private boolean installApk() {
        Debugger.logDebug(TAG, "onInstall start");
        boolean result = true;
        // From the background the installer is never opened. The false result makes onErrorMessage
        // show the success notification instead.
        if (!SystemUtils.hasAppLaunched(AppUtil.getInstance().getAppGlobal().getApplication())) {
            Debugger.logDebug(TAG, "onInstall is run in background");
            return false;
        }
        // Reports success without opening the installer again, so repeated taps do not stack
        // installer screens.
        if (mIsShowingInstallPage) {
            Debugger.logDebug(TAG, "onInstall. IsShowingInstallPage");
            return true;
        }
        if (mApplication != null) {
            // Above Android O without permission to install packages, it opens the app's
            // unknown-sources settings and returns false. The user then installs from the
            // notification after granting the permission.
            if (UpdateUtils.sSdkVersion > Build.VERSION_CODES.O && !mApplication.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mApplication.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Debugger.logDebug(TAG, "onInstall to REQUEST_INSTALL_PACKAGES");
                mApplication.startActivity(intent);
                return false;
            }
            Debugger.logDebug(TAG, "onInstall to start install page with mApplication");
            mApplication.startActivity(UpdateUtils.getInstallIntent(mApplication, mApkFile));
            // Set only once the installer activity is started. After that the notification is
            // removed because the installer has taken over.
            mIsShowingInstallPage = true;
            if (mNotificationManager != null) {
                mNotificationManager.cancel(mNotificationId);
            }
        } else {
            result = false;
            Debugger.logError(TAG, "onInstall. mApplication == null");
        }
        return result;
    }

    private long getSavedDownloadedSize() {
        long result = 0;
        if (mSharedPreferences == null) {
            Debugger.logError(TAG, "getCurrentDownloadedSizeFromSP . mSharedPreferences == null");
            return result;
        }
        // Falls back to the in-memory counter when nothing has been saved yet. It is used only in
        // log messages.
        result = mSharedPreferences.getLong("update_pre_apk_downloaded_size", mCurrentDownloadedSize);
        return result;
    }

    private void setCurrentDownloadedSizeFromSP(long size) {
        if (mSharedPreferences == null) {
            Debugger.logError(TAG, "setCurrentDownloadedSizeFromSP . mSharedPreferences == null");
            return;
        }
        // apply() writes asynchronously, so this call does not block the IO loop's finally block.
        mSharedPreferences.edit().putLong("update_pre_apk_downloaded_size", size).apply();
    }

    private Handler getMainHandler() {
        if (mMainHandler == null) {
            // Bound to the main looper, so every posted runnable touches notifications and the
            // listener on the UI thread.
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    private void jumpToHomePage() {
        Debugger.logDebug(TAG, "checkHomePage start");

        // Uses the global application, not mApplication, so it still works after reset.
        Application app = AppUtil.getInstance().getAppGlobal().getApplication();
        if (app == null) {
            Debugger.logError(TAG, "checkHomePage. application == null");
            return;
        }
        boolean hasLaunched = SystemUtils.hasAppLaunched(app);
        // Does nothing when the app has already launched. A tap then only dismisses the
        // notification shade.
        if (hasLaunched) {
            Debugger.logDebug(TAG, "checkHomePage. Soloop is running at foreground");
            return;
        }

        // The activity opened depends on SystemUtils.isOverseaUser().
        Class cls = SystemUtils.isOverseaUser() ? MainActivity.class : OverSeaMainActivity.class;

        Intent intent = new Intent();
        intent.setClass(app, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving activity reads these extras. key_show_update_reminder is set to true,
        // along with the splash start type and the recorded page start time.
        intent.putExtra("is_click_button_make_same_video", false);
        intent.putExtra("StartMainType", "splash");
        intent.putExtra("type_user_guide", 0);
        intent.putExtra("agree_go_to_home_time", AppStartStatistics.pageStartTime);
        intent.putExtra("key_show_update_reminder", true);
        app.startActivity(intent);
    }
}
