/*
 * Runs the flow shown when a required companion app is missing: a prompt dialog, a POST that
 * fetches download info, a background APK download with a progress dialog, an MD5 check and an
 * install intent. Network and download callbacks run off the main thread and only post Message
 * codes to MyHandler, which parses the reply, updates progress and routes to exeInstall or to
 * error callbacks on its own looper. A static byte status in BaseSdkAgent guards the flow:
 * showDownloadDialog refuses to start while it is above -1, and every terminal path (cancel,
 * failure, install launch) sets it back to -1. showDownloadDialog must run first, because it
 * stores the request and computes mMspApkDownPath, which later download and install steps read;
 * checkApkDownPath fills mPathsMap from the FileProvider paths XML to choose that directory.
 */
package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.TypeReference;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.ServerResponseObject;
import com.heytap.msp.sdk.R;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.NetStateUtils;
import com.heytap.msp.sdk.base.common.util.SafeToast;
import com.heytap.msp.sdk.bean.UpgradeBean;
import com.heytap.msp.sdk.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.common.statics.StatHelper;
import com.heytap.msp.sdk.common.statics.StaticsInfo;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.ApiUtil;
import com.heytap.msp.sdk.common.utils.DownloadManager;
import com.heytap.msp.sdk.common.utils.Md5Helper;
import com.heytap.msp.sdk.common.utils.OkHttpUtil;
import com.heytap.msp.sdk.common.utils.SdkUtil;
import com.heytap.msp.sdk.common.view.RingTypeProgressBar;
import com.heytap.msp.sdk.core.BizCallback;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 调用后台能力时，用于处理msp未安装的弹窗逻辑
 *
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";
    /**
     * Meta-data key read from the resolved provider to load its paths XML, the same key the
     * support FileProvider reads.
     */
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    /**
     * Element names recognised in the paths XML; scanProviderPaths maps each to a base directory
     * and uses the tag itself as the key in mPathsMap.
     */
    private static final String TAG_ROOT_PATH = "root-path";
    private static final String TAG_FILES_PATH = "files-path";
    private static final String TAG_CACHE_PATH = "cache-path";
    private static final String TAG_EXTERNAL = "external-path";
    private static final String TAG_EXTERNAL_FILES = "external-files-path";
    private static final String TAG_EXTERNAL_CACHE = "external-cache-path";
    private static final String TAG_EXTERNAL_MEDIA = "external-media-path";
    /**
     * Base directory for root-path entries; getMspApkDownPath never picks this tag, so it only
     * ever lands in the map.
     */
    private static final File DEVICE_ROOT = new File("/");
    private static final String ATTR_NAME = "name";
    private static final String ATTR_PATH = "path";

    /**
     * Message.what codes posted to MyHandler from worker callbacks, dialog buttons and key
     * listeners; each matches one case in handleMessage.
     */
    private final static int GET_INFO_SUCCESS = 0;
    private final static int GET_INFO_FAIL = 1;
    private final static int DOWNLOADING = 2;
    private final static int DOWNLOAD_SUCCESS = 3;
    private final static int DOWNLOAD_FAIL = 4;
    private final static int DOWNLOAD_CANCEL = 5;

    /**
     * Passed to exeInstall. A failed MD5 check right after fetching info leads to a silent
     * re-download, while a failure after a fresh download shows the verify-fail dialog.
     */
    private final static byte CALL_INSTALL_FROM_GET_INFO = 0;
    private final static byte CALL_INSTALL_FROM_DOWN_SUC = 1;

    /**
     * Held weakly so a finished Activity can be collected; getActivity then returns null and every
     * dialog creator returns without building anything.
     */
    private WeakReference<Activity> mRefActivity;
    /**
     * Application context, so network, file, toast and stats calls keep working after the Activity
     * is gone.
     */
    private Context mContext;
    
    private String mServiceId;

    /**
     * Base directory: reset to the cache dir on each showDownloadDialog, and replaced on N and
     * above by a provider path when one is found.
     */
    private String mAppPath;
    /**
     * Always mAppPath + "/msp_apk", set in showDownloadDialog before any download or install step
     * reads it.
     */
    private String mMspApkDownPath; // apk download location

    private BizCallback mBizImpl;

    /**
     * 1 when SdkUtil requires a specific app version to be downloaded, else 0; every stats call is
     * given it.
     */
    private int downLoadType = 0;

    private CommonDialog loadFailDialog; // load app or sdk fail tips dialog
    private CommonDialog installTipDialog; // install app or sdk tips dialog
    private Dialog downloadDialog; // download app or sdk progress dialog
    private RingTypeProgressBar mRingTypeProgressBar; // download apk progress
    private TextView mTvProgress; // download apk progress percentage
    private TextView mTvCancel;
    private CommonDialog verifyFailDialog; // app or sdk verify fail tips dialog

    /**
     * Built at field initialisation with the Activity ActivityLifeCallBack reports at that moment,
     * not the one passed to the constructor. The no-argument Handler constructor binds to the
     * creating thread's looper, so DialogHelper has to be created on a thread that has one,
     * normally the main thread.
     */
    private Handler mHandler = new MyHandler(ActivityLifeCallBack.getInstance().getActivity());

    /**
     * Set by MyHandler on GET_INFO_SUCCESS. exeInstall, the verify-fail confirm button and the
     * progress Cancel button read the URL and MD5 from it.
     */
    private ServerResponseObject<UpgradeBean> upgradeResponse;

    /**
     * Request from the latest showDownloadDialog call; every notifyInnerCallback and
     * onInstallLaunched reports against it.
     */
    private Request request;

    /**
     * Tag to absolute directory, filled by scanProviderPaths; if a tag appears twice, the later
     * element overwrites the earlier one.
     */
    private ConcurrentHashMap<String, String> mPathsMap =
            new ConcurrentHashMap<String, String>();

    /**
     * Appends each non-null segment as a child. A missing path attribute therefore maps to the
     * base itself; for example base <cache> with "apk" gives <cache>/apk, and with null gives
     * <cache>.
     */
    private static File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (segment != null) {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    /**
     * 调用后台OpenApi时，用于处理msp未安装的弹窗逻辑
     * @param context
     * @param activity 业务方传入的Activity
     * @param bizCallback 业务方提供的回调
     * @param serviceId appId
     */
    public DialogHelper(Context context, Activity activity, BizCallback bizCallback, String serviceId) {
        // Weak, so the helper never keeps the caller's Activity alive.
        mRefActivity = new WeakReference<>(activity);
        mContext = context.getApplicationContext();

        mBizImpl = bizCallback;
        mServiceId = serviceId;

        // Decided once at construction; a later change in SdkUtil's answer does not affect this
        // instance.
        if (SdkUtil.mustDownloadDestVersionApp(mContext))
            downLoadType = 1;
    }

    /**
     * 检测 msp apk 下载路径
     */
    private void checkApkDownPath() {
        // Only on N and above, where installExistApk needs a content URI and the APK must sit
        // under a directory the provider exposes.
        String authority = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int providerType = BaseSdkAgent.getInstance().getProviderType();
            // Provider types 2 and 3 select the authority suffix; any other value leaves authority
            // null, scanProviderPaths returns at once and mAppPath stays the cache dir.
            if (providerType == 2) {
                    authority = mContext.getPackageName() + ".MspFileProvider";

            } else if (providerType == 3) {
                authority = mContext.getPackageName() + ".fileProvider";
            }

            scanProviderPaths(authority);

            String tempPath;

            // A null result keeps the cache-dir default set by showDownloadDialog.
            if((tempPath = getMspApkDownPath()) != null) {
                mAppPath = tempPath;
            }

            // The provider type is recorded whether or not a usable path was found.
            StaticsInfo staticsInfo = new StaticsInfo();
            staticsInfo.resultId = String.valueOf(providerType);
            StatHelper.onCheckProvider(mContext, staticsInfo);
        }
    }

    /**
     * 判断当前 Activity 是否存活
     * @return 返回是否存活
     */
    private boolean checkActivity() {
        Activity activity = getActivity();
        // False both when the Activity was collected and when it is finishing, so no dialog is
        // shown on or dismissed from a dying window.
        return !(activity == null || activity.isFinishing());
    }

    /**
     * 创建 msp 或 due 下载失败提示框
     */
    private void createLoadFailDialog() {
        // Returns with loadFailDialog still null when the Activity is gone, so showLoadFailDialog
        // then shows nothing.
        if (getActivity() == null) {
            return;
        }

        String title = getActivity().getResources().getString(R.string.tx_load_fail);
        final String btnConfirm = getActivity().getResources().getString(R.string.tx_know);

        MspLog.d(TAG, "show load app fail tips dialog");
        loadFailDialog = new CommonDialog(getActivity(), title, null, btnConfirm,
                true, new OnCallback() {
            @Override
            public void confirm() {
                // Only closes the dialog; the path that showed it has already set the status back
                // to -1.
                dismissLoadFailDialog();
            }

            @Override
            public void cancel() {
            }
        });

        // 监听back键
        loadFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and consumes the key; any other key falls through to
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissLoadFailDialog();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 创建 msp 或 due 下载对话框
     */
    private void createTipsDialog() {
        if (getActivity() == null) {
            return;
        }

        String title = getActivity().getResources().getString(R.string.tx_no_app_tip);
        final String content = getActivity().getResources().getString(R.string.tx_mobile_service);
        final String btnConfirm = getActivity().getResources().getString(R.string.tx_install);

        MspLog.d(TAG, "show download app apk tips dialog");
        // Built only once per helper, while the key listener below is reattached on every call.
        if (installTipDialog == null) {
            installTipDialog = new CommonDialog(getActivity(), title, content, btnConfirm,
                    false, new OnCallback() {
                @Override
                public void confirm() {
                    MspLog.d(TAG, "confirm download app apk");

                    // Records the user's YES choice before the network check, so it is counted
                    // even when there is no connection.
                    StaticsInfo staticsInfo = new StaticsInfo();
                    staticsInfo.resultId = "success";
                    staticsInfo.choice = "YES";
                    staticsInfo.serviceId = mServiceId;
                    StatHelper.onDownloadChoice(mContext, staticsInfo, downLoadType);

                    if (NetStateUtils.isNetworkConnected(mContext)) {
                        final String loadAppUrl = ApiUtil.getDownloadAppUrl();
                        // If a request to the same URL is already pending, the click does nothing
                        // more: the prompt stays open and the status is unchanged.
                        if (OkHttpUtil.isUrlInCallQueue(loadAppUrl)) {
                            MspLog.w(TAG, "downloadInfo, url is UrlInCallQueue");
                            return;
                        }

                        // 开始请求下载信息；如果失败，就把状态重置
                        BaseSdkAgent.setAppDownGuideStatus((byte) 1);

                        final long startTimeStamp = System.currentTimeMillis();
                        // Sends the common request info as JSON. The callbacks run on an OkHttp
                        // thread, so they only post messages; dialogs and parsing are handled
                        // later in MyHandler.
                        OkHttpUtil.doPostAsync(mContext, loadAppUrl, JsonUtil.beanToJson(
                                SdkUtil.getCommonRequestInfo(mContext, false)),
                                new Callback() {
                                  @Override
                                  public void onFailure(Call call, IOException e) {
                                      MspLog.e(TAG, "get app apk download information failure: " + e.getMessage());
                                      // Status goes back to -1 before posting GET_INFO_FAIL, so a
                                      // new showDownloadDialog call is accepted right away.
                                      BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                                      Message msg = Message.obtain(mHandler);
                                      msg.what = GET_INFO_FAIL;
                                      mHandler.sendMessage(msg);

                                      StaticsInfo staticsInfo = new StaticsInfo();
                                      long endTime = System.currentTimeMillis();
                                      staticsInfo.resultId = "fail";
                                      staticsInfo.reason = e.getMessage();
                                      staticsInfo.reqCost = String.valueOf(endTime - startTimeStamp);
                                      StatHelper.onGetConfigCall(mContext, staticsInfo,
                                              -1, ApiUtil.getDownloadAppUrl(), 0, 0);
                                  }

                                  @Override
                                  public void onResponse(Call call, Response response) {
                                      // Defaults treat a null response as failure, and it is then
                                      // reported with status code -1.
                                      int statusCode = -1;
                                      boolean isSuccessful = false;
                                      if (response != null) {
                                          isSuccessful = response.isSuccessful();
                                          statusCode = response.code();
                                      }
                                      if (isSuccessful) {
                                          MspLog.d(TAG, "get app apk download information success!");
                                          Message msg = Message.obtain(mHandler);
                                          msg.what = GET_INFO_SUCCESS;
                                          String body = null;
                                          try {
                                              // The body can be read only once. On IOException the
                                              // same message is switched to GET_INFO_FAIL and
                                              // still sent, with obj left null.
                                              body = response.body() != null ? response.body().string() : null;
                                          } catch (IOException e) {
                                              MspLog.e(TAG, "read app apk download information failure: " + e.getMessage());
                                              BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                                              msg.what = GET_INFO_FAIL;
                                          }
                                          msg.obj = body;
                                          mHandler.sendMessage(msg);
                                      } else {
                                          MspLog.e(TAG, "get app apk download onResponse failure: code=" + statusCode);
                                          BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                                          Message msg = Message.obtain(mHandler);
                                          msg.what = GET_INFO_FAIL;
                                          mHandler.sendMessage(msg);
                                      }

                                      // Stats cover both outcomes, with the HTTP status as the
                                      // reason, for example "404" or "-1".
                                      StaticsInfo staticsInfo = new StaticsInfo();
                                      long reqCost = System.currentTimeMillis() - startTimeStamp;
                                      staticsInfo.resultId = isSuccessful ? "success" : "fail";
                                      staticsInfo.reason = String.valueOf(statusCode);
                                      staticsInfo.reqCost = String.valueOf(reqCost);
                                      StatHelper.onGetConfigCall(mContext, staticsInfo,
                                              statusCode, ApiUtil.getDownloadAppUrl(), 0, 0);
                                  }
                                });
                    } else {
                        // With no network, the attempt is recorded as failed, the prompt is
                        // replaced by the load-fail dialog, and the status is reset so the user
                        // can try again later.
                        if (getActivity() != null) {
                            StaticsInfo staticsInfo2 = new StaticsInfo();
                            staticsInfo2.resultId = "fail";
                            staticsInfo2.serviceId = mServiceId;
                            staticsInfo2.reason = getActivity().getResources().getString(R.string.tx_network_error);
                            StatHelper.onResult4Download(mContext, staticsInfo2, downLoadType);
                        }

                        MspLog.e(TAG, "network anomaly");
                        //处理网络异常问题
                        dismissInstallTipDialog();
                        showLoadFailDialog();
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1); // 网络问题，不保持状态为downloading
                    }
                }

                @Override
                public void cancel() {
                    MspLog.d(TAG, "cancel the download app apk dialog");

                    // Stats are sent only while the Activity lives, since the reason text comes
                    // from its resources; the cancel message is posted in any case.
                    if (getActivity() != null) {
                        StaticsInfo staticsInfo = new StaticsInfo();
                        staticsInfo.choice = "NO";
                        staticsInfo.resultId = "fail";
                        staticsInfo.serviceId = mServiceId;
                        staticsInfo.reason = getActivity().getResources().getString(R.string.tx_manual_cancel);
                        StatHelper.onDownloadChoice(mContext, staticsInfo, downLoadType);
                        StatHelper.onResult4Download(mContext, staticsInfo, downLoadType);
                    }

                    Message msg = Message.obtain(mHandler);
                    // MyHandler turns this into a 20505 callback, so the caller always learns the
                    // user declined.
                    msg.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(msg);
                    BaseSdkAgent.setAppDownGuideStatus((byte) -1); // 主动取消，不保持状态为downloading
                }
            });
        }

        // 监听back键
        installTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back works like the cancel button, dismissing, resetting the status and
                // reporting 20505, but it records no choice stats.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissInstallTipDialog();
                    BaseSdkAgent.setAppDownGuideStatus((byte) -1); // 主动取消，不保持状态为downloading

                    Message msg = Message.obtain(mHandler);
                    msg.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(msg);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 创建 msp 或 due 校验失败提示框
     */
    private void createVerifyFailDialog() {
        if (getActivity() == null) {
            return;
        }

        String title = getActivity().getResources().getString(R.string.tx_verify_fail);
        final String btnConfirm = getActivity().getResources().getString(R.string.tx_sure);

        MspLog.d(TAG, "show app apk verify fail dialog");
        verifyFailDialog = new CommonDialog(getActivity(), title, null, btnConfirm,
                false, new OnCallback() {
            @Override
            public void confirm() {
                // Retries with the same URL and MD5; downloadApp moves the status to 2 again.
                String appUrl = upgradeResponse.getData().getUrl();
                String appMD5 = upgradeResponse.getData().getMd5();
                downloadApp(appUrl, appMD5);
            }

            @Override
            public void cancel() {
                // Also resets the status inside dismissVerifyFailDialog before reporting the
                // cancel.
                dismissVerifyFailDialog();

                Message msg = Message.obtain(mHandler);
                msg.what = DOWNLOAD_CANCEL;
                mHandler.sendMessage(msg);
            }
        });

        // 监听back键
        verifyFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Unlike the cancel button, back posts no DOWNLOAD_CANCEL, so only the status is
                // reset on this path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissVerifyFailDialog();
                    return true;
                }
                return false;
            }
        });

        // Stops outside taps, so the user must choose one of the buttons or press back.
        verifyFailDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 获取当前的 Activity
     * @return 返回 Activity
     */
    private Activity getActivity() {
        return mRefActivity != null ? mRefActivity.get() : null;
    }

    /**
     * 获取 msp apk 下载路径
     * @return 返回 msp apk 下载路径
     */
    private String getMspApkDownPath() {

        String returnPath = null;
        String pathKey = null;

        // Checks tags in a fixed priority order; for example, an XML declaring both files-path and
        // cache-path yields the cache-path directory.
        if (mPathsMap.containsKey(TAG_CACHE_PATH)) {
            pathKey = TAG_CACHE_PATH;
        } else if (mPathsMap.containsKey(TAG_FILES_PATH)) {
            pathKey = TAG_FILES_PATH;
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_FILES)) {
            pathKey = TAG_EXTERNAL_FILES;
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_CACHE)) {
            pathKey = TAG_EXTERNAL_CACHE;
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_MEDIA)) {
            pathKey = TAG_EXTERNAL_MEDIA;
        }

        if(pathKey != null) {
            returnPath = mPathsMap.get(pathKey);

        }

        // 如果没找到相关路径，且下载到SD卡
        if (returnPath == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                mPathsMap.containsKey(TAG_EXTERNAL)) {
            returnPath = mPathsMap.get(TAG_EXTERNAL);

        }

        return returnPath;
    }

    /**
     * 下载 msp apk，下载前清理旧文件
     * @param downLoadUrl 下载链接
     * @param appMD5 apk md5
     */
    private void downloadApp(final String downLoadUrl, final String appMD5) {
        try {
            // The prompt closes even when the early return below skips the download.
            dismissInstallTipDialog(); // close installTipDialog when start download app

            // A download already queued for this URL is not started twice.
            if (DownloadManager.get().isUrlInCallQueue(downLoadUrl)) {
                MspLog.w(TAG, "downloadApp, url is UrlInCallQueue");
                return;
            }

            // File deletion and the download start run on a ThreadExecutor worker, off the
            // caller's thread.
            Runnable mDownloadRunnable = new Runnable() {
                @Override
                public void run() {

                    final String tempMSPApkName = "msp.apk";

                    // Removes any leftover msp.apk from the plain cache dir. That file differs
                    // from the one in mMspApkDownPath, which is <cache>/msp_apk/msp.apk by
                    // default.
                    String baseCacheDir = mContext.getCacheDir().getPath();
                    File tempApkFile = new File(baseCacheDir, tempMSPApkName);
                    if (tempApkFile.exists()) {
                        tempApkFile.delete();
                    }

                    // When no file named after the expected MD5 exists in the download dir, every
                    // file there is deleted first. For example, an MD5 "abc" with only an old
                    // msp.apk present clears that msp.apk; if a file named "abc" exists, nothing
                    // is removed.
                    if (!TextUtils.isEmpty(appMD5)) {
                        File apkFile = new File(mMspApkDownPath, appMD5);

                        if (!apkFile.exists()) {
                            String mspApkDownpathStr = mMspApkDownPath;

                            if (!mspApkDownpathStr.endsWith(File.separator)) {
                                mspApkDownpathStr += File.separator;

                            }

                            File folder = new File(mspApkDownpathStr);
                            if (folder.exists() && folder.isDirectory()) {
                                File[] files = folder.listFiles();

                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    final long startTimeStamp = System.currentTimeMillis();
                    // Downloads into mMspApkDownPath as msp.apk, the name exeInstall looks for.
                    // Listener callbacks post messages and record stats, nothing more.
                    DownloadManager.get().download(mContext, downLoadUrl, mMspApkDownPath, appMD5, tempMSPApkName,
                            new DownloadManager.OnDownloadListener() {
                                @Override
                                public void onDownloadFailed(int code, String errorMsg) {
                                    Message msg = Message.obtain(mHandler);
                                    msg.what = DOWNLOAD_FAIL;
                                    // The code is boxed into obj; MyHandler casts it back to int
                                    // and maps 1, 2 and 4 to specific messages.
                                    msg.obj = code;
                                    mHandler.sendMessage(msg);

                                    MspLog.e(TAG, errorMsg);
                                    BaseSdkAgent.setAppDownGuideStatus((byte) -1); // 下载失败，不保持状态为downloading

                                    StaticsInfo staticsInfo = new StaticsInfo();
                                    long reqCost = System.currentTimeMillis() - startTimeStamp;
                                    staticsInfo.resultId = "fail";
                                    staticsInfo.reason = errorMsg;
                                    staticsInfo.reqCost = String.valueOf(reqCost);
                                    StatHelper.onDownloadAppCall(mContext, staticsInfo,
                                            code, ApiUtil.getDownloadAppUrl(), 0, 0);
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    Message msg = Message.obtain(mHandler);
                                    msg.what = DOWNLOADING;
                                    // MyHandler shows this value on the ring bar and as text with
                                    // a "%" suffix.
                                    msg.obj = progress;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onDownloadSuccess() {
                                    Message msg = Message.obtain(mHandler);
                                    msg.what = DOWNLOAD_SUCCESS;
                                    mHandler.sendMessage(msg);
                                    MspLog.d(TAG, "download MSP APK success");

                                    StaticsInfo staticsInfo = new StaticsInfo();
                                    long reqCost = System.currentTimeMillis() - startTimeStamp;
                                    staticsInfo.resultId = "success";
                                    staticsInfo.reqCost = String.valueOf(reqCost);
                                    StatHelper.onDownloadAppCall(mContext, staticsInfo,
                                            0, ApiUtil.getDownloadAppUrl(), 0, 0);
                                }
                            });
                }
            };

            // Status 2 is set on the calling thread right after submitting, before the worker has
            // actually started downloading.
            ThreadExecutor.getInstance().execute(mDownloadRunnable);
            BaseSdkAgent.setAppDownGuideStatus((byte) 2);
        } catch (Exception e) {
            // Any exception while scheduling resets the status so the flow is not left blocked.
            MspLog.e(TAG, "downloadApp: " + e.getMessage());
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
        }
    }


    /**
     * 对下载好或者存在本地的 app / msp 进行校验
     * @param callInstallFrom 调用 install 的类型
     */
    private void exeInstall(byte callInstallFrom) {
        // Requires upgradeResponse and its data to be set, which MyHandler does before either call
        // site.
        String appMd5 = upgradeResponse.getData().getMd5();

        String filenameDown = "msp.apk";
        // Must match the file name downloadApp passes to DownloadManager.
        File fileDown = new File(mMspApkDownPath, filenameDown);

        MspLog.d(TAG, "verify apk start:" + System.currentTimeMillis());

        String appUrl = upgradeResponse.getData().getUrl();        
        
        if (fileDown.exists()) {
            MspLog.d(TAG, "MSP APK exists");
            // The check takes the context, the file and the expected MD5; a pass goes straight to
            // the installer without downloading.
            boolean verifyResult = Md5Helper.verifyApkRightful(mContext, fileDown, appMd5);
            
            if (verifyResult) {
            	MspLog.d(TAG, "verify apk end:" + System.currentTimeMillis());
                MspLog.d(TAG, "app apk verify successfully");
                installExistApk(fileDown.getAbsolutePath());
                return;
            } else {
                // After a fresh download, a mismatch deletes the file and asks the user via the
                // verify-fail dialog. After fetching info, a stale copy (for example one left by
                // an earlier version) is deleted and re-downloaded without asking.
                if (callInstallFrom != CALL_INSTALL_FROM_GET_INFO) {
                    MspLog.d(TAG, "app apk verify failed");

                    if (fileDown.exists() && fileDown.isFile()) {
                        fileDown.delete();
                    }

                    showVerifyFailDialog();
                    return;
                }

                if (fileDown.exists() && fileDown.isFile()) {
                    fileDown.delete();
                }
            }

        } else {
            MspLog.d(TAG, "app apk no exists need download");
        }

        // Reached when no file exists or a stale one was removed on the info path; the verify-fail
        // dialog path returns before it.
        downloadApp(appUrl, appMd5);
    }

    /**
     * 安装已下载或已存在的App
     * @param appFilePath app文件路径
     */
    private void installExistApk(String appFilePath) {
        MspLog.d(TAG, "install exist apk");
        File appFile = new File(appFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            int providerType = BaseSdkAgent.getInstance().getProviderType();
            if (providerType == 2) {
                uri = FileProvider.getUriForFile(mContext,
                        mContext.getPackageName() + ".MspFileProvider", appFile);
            } else if (providerType == 3) {
                uri = FileProvider.getUriForFile(mContext,
                        mContext.getPackageName() + ".fileProvider", appFile);
            } else {
                // Without a known provider type there is no authority to build a URI, so the
                // install is reported as 20504 and the status reset.
                BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                BaseSdkAgent.getInstance().notifyInnerCallback(
                        request, com.heytap.msp.bean.Response.create(20504,
                    "App install fail", com.heytap.msp.bean.Response.class));
                return;
            }

            MspLog.d(TAG, "FileProvider:" + uri.getAuthority());
        } else {
            // Below N the installer reads the file directly. "/msp_apk".split("/") gives ["",
            // "msp_apk"], so the loop runs once and makes only the file and its msp_apk parent
            // world-readable and executable.
            String storageType = "/msp_apk";

            String[] paths = storageType.split("/");
            if (paths != null && paths.length >= 2) {
                appFile.setReadable(true, false);
                appFile.setExecutable(true, false);
                File file = appFile;
                for (int i = 0; i < paths.length - 1; i++) {
                    file.getParentFile().setReadable(true, false);
                    file.getParentFile().setExecutable(true, false);
                    file = file.getParentFile();
                }
            }

            uri = Uri.fromFile(appFile);
        }

        // The package-archive MIME type is what routes the intent to the system installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        if (mBizImpl != null) {
            mBizImpl.onInstallLaunched(request);
        }
        // The status resets as soon as the installer is launched; whether the install then
        // succeeds is not tracked here.
        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
    }

    private void scanProviderPaths(String authority) {
        // A null authority from an unsupported provider type leaves mPathsMap untouched.
        if (TextUtils.isEmpty(authority)){
            return;
        }
        try{
            final ProviderInfo info = mContext
                    .getPackageManager()
                    .resolveContentProvider(authority,
                            PackageManager.GET_META_DATA);
            // A missing provider or missing meta-data is thrown and caught below, leaving the map
            // empty. A parse error midway keeps the entries read so far.
            if (info == null) {
                throw new IllegalArgumentException(
                        "Couldn't find meta-data for provider with authority "
                                + authority);
            }

            final XmlResourceParser in = info.loadXmlMetaData(mContext
                    .getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
            if (in == null) {
                throw new IllegalArgumentException("Missing "
                        + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }

            int type;
            // Only start tags are handled; text, end tags and unknown elements are skipped.
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    final String tag = in.getName();
                    final String name = in.getAttributeValue(null, ATTR_NAME);
                    final String path = in.getAttributeValue(null, ATTR_PATH);
                    File target = null;
                    if (TAG_ROOT_PATH.equals(tag)) {
                        target = DEVICE_ROOT;
                    } else if (TAG_FILES_PATH.equals(tag)) {
                        target = mContext.getFilesDir();
                    } else if (TAG_CACHE_PATH.equals(tag)) {
                        target = mContext.getCacheDir();
                    } else if (TAG_EXTERNAL.equals(tag)) {
                        // The primary shared storage root, used only below Q by getMspApkDownPath.
                        target = Environment.getExternalStorageDirectory();
                    } else if (TAG_EXTERNAL_FILES.equals(tag)) {
                        // The first entry is the primary volume; an empty array leaves target
                        // null, so no entry is stored.
                        File[] externalFilesDirs = ContextCompat
                                .getExternalFilesDirs(mContext, null);
                        if (externalFilesDirs.length > 0) {
                            target = externalFilesDirs[0];
                        }
                    } else if (TAG_EXTERNAL_CACHE.equals(tag)) {
                        File[] externalCacheDirs = ContextCompat
                                .getExternalCacheDirs(mContext);
                        if (externalCacheDirs.length > 0) {
                            target = externalCacheDirs[0];
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && TAG_EXTERNAL_MEDIA.equals(tag)) {
                        File[] externalMediaDirs = mContext.
                                getExternalMediaDirs();
                        if (externalMediaDirs.length > 0) {
                            target = externalMediaDirs[0];
                        }
                    }

                    if (target != null) {
                        // The stored value is the base plus the element's path attribute, for
                        // example <files>/downloads for path="downloads".
                        mPathsMap.put(tag,
                                buildPath(target, path).getPath());
                    }
                }
            }
        }catch (Exception e){
            MspLog.e(TAG, "scanProviderPaths: " + e.getMessage());
        }
    }

    /**
     * 关闭安装提示框
     */
    private void dismissInstallTipDialog() {
        // isShowing and checkActivity guard against dismissing a dialog that is already gone or
        // whose window is finishing.
        if (installTipDialog != null && installTipDialog.isShowing() && checkActivity()) {
            installTipDialog.dismiss();
        }
    }

    /**
     * 关闭下载失败提示框
     */
    private void dismissLoadFailDialog() {
        if (loadFailDialog != null && loadFailDialog.isShowing() && checkActivity()) {
            loadFailDialog.dismiss();
        }
    }

    /**
     * 关闭下载进度提示框
     */
    private void dismissProgressDialog() {
        if (downloadDialog != null && downloadDialog.isShowing() && checkActivity()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * 关闭msp文件校验失败提示框
     */
    private void dismissVerifyFailDialog() {
        // The status resets even if the dialog is not showing, so both cancel and back free the
        // flow.
        BaseSdkAgent.setAppDownGuideStatus((byte) -1);

        if (verifyFailDialog != null && verifyFailDialog.isShowing() && checkActivity()) {
            verifyFailDialog.dismiss();
        }
    }

    /**
     * 显示下载失败提示框
     */
    private void showLoadFailDialog() {
        if (!checkActivity()) {
            return;
        }

        // Created lazily on first use and reused afterwards.
        if (null == loadFailDialog) {
            createLoadFailDialog();
        }

        if (loadFailDialog != null && !loadFailDialog.isShowing()) {
            loadFailDialog.show();
        }
    }

    /**
     * 显示下载进度提示框
     */
    private void showProgressDialog() {
        if (!checkActivity()) {
            return;
        }

        // Built once and marked non-cancelable, so back does nothing; only the Cancel text stops
        // it.
        if (downloadDialog == null && getActivity() != null) {
            downloadDialog = new Dialog(getActivity(), R.style.custom_dialog);
            downloadDialog.setCancelable(false);

            View view = View.inflate(mContext, R.layout.dialog_download, null);
            downloadDialog.setContentView(view);

            mTvProgress = view.findViewById(R.id.tv_progress);
            mRingTypeProgressBar = view.findViewById(R.id.download_progress);
            mTvCancel = view.findViewById(R.id.tv_cancel);
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With download info present, only the download is cancelled; without it there
                    // is nothing to cancel, so the dialog is just closed.
                    if (upgradeResponse != null && upgradeResponse.getData() != null) {
                        String appUrl = upgradeResponse.getData().getUrl();
                        DownloadManager.get().cancel(appUrl); // stop downloading
                    } else {
                        dismissProgressDialog();
                    }
                    // Reports 20505 to the caller in both branches.
                    Message msg = Message.obtain(mHandler);
                    msg.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(msg);
                }
            });
        }

        if (downloadDialog != null && !downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }


    /**
     * 下载类型选择框
     */
    private void showTipsDialog() {
        if (!checkActivity()) {
            // Without a live Activity the status is reset at once so the next request is not
            // rejected.
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            return;
        }

        if (installTipDialog == null) {
            createTipsDialog();
        }

        if (installTipDialog != null && !installTipDialog.isShowing()) {
            installTipDialog.show();
        }

        StaticsInfo staticsInfo = new StaticsInfo();
        // Counts every time this is called, even when the dialog was already showing.
        StatHelper.onDownloadDialogCount(mContext, staticsInfo, downLoadType);
    }

    private void showVerifyFailDialog() {
        // When the dialog cannot be shown, the status is reset so the flow is not stuck at 2.
        if (!checkActivity()) {
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            return;
        }

        if (verifyFailDialog == null) {
            createVerifyFailDialog();
        }

        if (verifyFailDialog != null && !verifyFailDialog.isShowing()) {
            verifyFailDialog.show();
        } else if (verifyFailDialog == null) {
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
        }
    }

    /**
     * Entry point for a request that needs the missing app. It rejects overlapping flows, computes
     * the download dir and shows the prompt; all later results arrive through notifyInnerCallback
     * with this request.
     */
    public <T extends com.heytap.msp.bean.Response> void showDownloadDialog(Request request) {
        this.request = request;
        MspLog.d(TAG, "sAppDownGuideStatus: " + BaseSdkAgent.sAppDownGuideStatus);
        
        /*
         * 状态机拦截
         */
        if (BaseSdkAgent.sAppDownGuideStatus > -1) {
            BaseSdkAgent.getInstance().notifyInnerCallback(request, com.heytap.msp.bean.Response.create(
                    20509, "App downloading",
                    com.heytap.msp.bean.Response.class));
            return;
        }

        if (!checkActivity()) {
            BaseSdkAgent.getInstance().notifyInnerCallback(request, com.heytap.msp.bean.Response.create(
                    20505, "has no foreground activity",
                    com.heytap.msp.bean.Response.class));
            return;
        }

        if (mContext == null) {
            MspLog.e(TAG, "Activity Context is NULL");
            return;
        }

        // Reset on each call so a provider path found earlier does not linger if the scan now
        // finds none.
        mAppPath = mContext.getCacheDir().getPath();

        checkApkDownPath();

        // For example, with no provider path, <cache> becomes <cache>/msp_apk.
        mMspApkDownPath = mAppPath + "/msp_apk";

        MspLog.d(TAG, "mMspApkDownPath: " + mMspApkDownPath);
        showTipsDialog();
        // Status 0 is set only when the prompt object exists; if creation was skipped, the status
        // stays where showTipsDialog left it.
        if (installTipDialog != null) {
            BaseSdkAgent.setAppDownGuideStatus((byte) 0);
        }
    }

    /**
     * Runs on the looper it was created on and holds its own weak Activity; every dialog and
     * install step reached from here runs on that thread.
     */
    private class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once that Activity is collected, every message is dropped, including terminal ones,
            // so no callback is sent for them.
            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {
                case GET_INFO_SUCCESS:
                    boolean isSuccess = false;

                    try {
                        String result = (String) msg.obj;
                        if (!TextUtils.isEmpty(result)) {
                            // TypeReference keeps the generic type, so data is parsed as
                            // UpgradeBean rather than a raw map.
                            upgradeResponse = JsonUtil.json2Bean(result,
                                    new TypeReference<ServerResponseObject<UpgradeBean>>() {
                                    });                                
                            MspLog.d(TAG, "download info response:" + upgradeResponse.toString());                                
                            // The server's own success flag decides; an HTTP 200 with a failure
                            // flag still ends as 20504.
                            if (upgradeResponse.isSuccess()) {
                                exeInstall(CALL_INSTALL_FROM_GET_INFO);
                                isSuccess = true;
                            } else {
                                BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                        com.heytap.msp.bean.Response.create(20504,
                                        "App install fail", com.heytap.msp.bean.Response.class));
                            }
                        }

                        // Covers both an empty body and a server failure; the status is reset so a
                        // new request can start.
                        if (!isSuccess) {
                            // 如果有异常，恢复到可启动状态
                            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                        }

                    } catch (Exception e) {
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                        MspLog.e(TAG, e.getMessage());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                com.heytap.msp.bean.Response.create(20504,
                                "App install fail", com.heytap.msp.bean.Response.class));

                        StaticsInfo staticsInfo = new StaticsInfo();
                        staticsInfo.resultId = "fail";
                        staticsInfo.reason = e.getClass().getName();
                        staticsInfo.serviceId = mServiceId;
                        StatHelper.onResult4Download(mContext, staticsInfo, downLoadType);
                    }

                    break;
                case GET_INFO_FAIL:
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, com.heytap.msp.bean.Response.create(
                            20504, "App install fail",
                            com.heytap.msp.bean.Response.class));
                    break;
                case DOWNLOADING:
                    showProgressDialog();

                    // Unboxes the Integer posted by onDownloading.
                    int progress = (int) msg.obj;

                    if (mRingTypeProgressBar != null) {
                        mRingTypeProgressBar.setProgress(progress);
                    }

                    String content = mActivity.get().getResources().getString(R.string.tx_download_progress_tips);
                    if (mTvProgress != null) {
                        // The resource string supplies the format, and the percentage is its
                        // argument; for example, progress 42 is passed as "42%".
                        mTvProgress.setText(String.format(content + "..", progress + "%"));
                    }

                    break;
                case DOWNLOAD_SUCCESS:
                    StaticsInfo staticsInfo = new StaticsInfo();
                    staticsInfo.resultId = "success";
                    staticsInfo.serviceId = mServiceId;
                    // Counted as a download success before the MD5 check, which may still fail.
                    StatHelper.onResult4Download(mActivity.get(), staticsInfo, downLoadType);
                    dismissProgressDialog();

                    try {
                        // The break inside try skips the catch path; on exception the install
                        // fails with 20504 and the status resets.
                        exeInstall(CALL_INSTALL_FROM_DOWN_SUC);
                        break;
                    } catch (Exception e) {
                        MspLog.e(TAG, e.getMessage());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                com.heytap.msp.bean.Response.create(20504,
                                "App install fail", com.heytap.msp.bean.Response.class));

                        StaticsInfo si = new StaticsInfo();
                        si.resultId = "fail";
                        si.reason = e.getClass().getName();
                        si.serviceId = mServiceId;
                        StatHelper.onResult4Download(mContext, si, downLoadType);
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                    }
                    break;
                case DOWNLOAD_FAIL:
                    dismissProgressDialog();

                    int code = (int) msg.obj;
                    String errorMsg = mActivity.get().getResources().getString(R.string.tx_download_fail);
                    String errorReason = errorMsg;

                    MspLog.e(TAG, "down errorCode : " + code);

                    // 1: 存储空间不足, 4: 下载地址错误, 2: 下载取消
                    if (code == 1) {
                        errorMsg = mActivity.get().getResources().getString(R.string.tx_insuff_storage_space);
                        errorReason = mActivity.get().getResources().getString(R.string.tx_mobile_out_memory);
                    } else if (code == 4) {
                        errorMsg = mActivity.get().getResources().getString(R.string.tx_download_url_error);
                        errorReason = errorMsg;
                    } else if (code == 2){
                        errorMsg = mActivity.get().getResources().getString(R.string.tx_download_cancel);
                        errorReason = mActivity.get().getResources().getString(R.string.tx_manual_cancel);
                    }

                    SafeToast.setText(mContext, errorMsg);

                    StaticsInfo info = new StaticsInfo();
                    info.resultId = "fail";
                    info.serviceId = mServiceId;
                    info.reason = errorReason;
                    StatHelper.onResult4Download(mContext, info, downLoadType);

                    // Every download failure, including code 2, reaches the caller as 20504.
                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                            com.heytap.msp.bean.Response.create(20504,
                            "App install fail", com.heytap.msp.bean.Response.class));
                    break;
                case DOWNLOAD_CANCEL:
                    // User cancellation uses 20505, the same code showDownloadDialog uses when no
                    // Activity is in the foreground.
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, com.heytap.msp.bean.Response.create(
                            20505, "App install fail",
                            com.heytap.msp.bean.Response.class));
                    break;
            }
        }
    }
}
