/*
 * A lazily created shared repository sends every network call through one CommonService proxy that
 * WebServiceFactory builds in the constructor. Several methods return a Flowable that the caller
 * subscribes to, and most of them route threading through SchedulersUtil.flowableIoToMain.
 * downloadFileWithTag, fetchLehuaConfig, fetchDomainList and requestMainPageStyle subscribe
 * themselves and pass results to listeners, SharedPreferences, UriUtils or VideoUtils.
 * uploadCloudInfo and reportDeeplink serialize their payload to JSON and encrypt it before
 * posting. The domain-list subscription is kept in a field, so a new fetch or
 * cancelDomainListRequest disposes of the earlier one.
 */
package com.coloros.common.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.util.Preconditions;
import androidx.lifecycle.LiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.ConfigDataRsp;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.body.ResponseBodyImpl;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.convert.FileResponseConvert;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.pojo.deeplink.DeeplinkCallBackInfo;
import com.coloros.common.pojo.pictorial.CategoryEntity;
import com.coloros.common.pojo.pictorial.LehuaConfigEntity;
import com.coloros.common.pojo.release.CloudUrlInfo;
import com.coloros.common.pojo.release.UploadCloudResponseVo;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.common.ws.CommonService;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class CommonRepository {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile CommonRepository instance;
    /**
     * Created once in the constructor, so every request made through this repository shares the
     * same proxy.
     */
    private CommonService service;

    private static final String TAG = "CommonRepository";
    private String cachedUrl = null;
    /**
     * Holds only the latest domain-list subscription; cancelDomainListRequest disposes of it and
     * resets it to null.
     */
    private Disposable domainListDisposable;

    private CommonRepository() {
        service = WebServiceFactory.getInstance().create(CommonService.class);
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static CommonRepository getInstance() {
        if (instance == null) {
            synchronized (CommonRepository.class) {
                if (instance == null) {
                    instance = new CommonRepository();
                }
            }
        }
        return instance;
    }

    /**
     * upload file to given url
     *
     * @param url      given url
     * @param file     the file to upload
     * @param mimeType the file type
     * @return returns http result
     */
    public Flowable<String> uploadFile(String url, File file, String mimeType, ProgressListener listener) {
        // The request body reads the file when the request is written, and RequestBodyImpl is
        // handed the listener. Nothing runs until the caller subscribes, and no schedulers are
        // applied here.
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), file);
        return service.uploadToUrl(url, new RequestBodyImpl(body, listener));
    }

    public Disposable downloadFile(String url, String fileUrl, DownloadFileListener listener) {
        // An empty tag turns off all debug logging in downloadFileWithTag.
        return downloadFileWithTag("", url, fileUrl, listener);
    }

    /**
     * Subscribes at once and keeps both the request and the callbacks on IO threads, so the
     * listener is called off the main thread. The returned Disposable lets the caller cancel the
     * download.
     */
    public Disposable downloadFileWithTag(String tag, String url, String fileUrl, DownloadFileListener listener) {
        long start = System.currentTimeMillis();
        // The tag serves both as the log switch and as a suffix on the log tag.
        boolean needLog = !TextUtils.isEmpty(tag);

        if (needLog) {
            Debugger.logDebug(TAG + tag, "downloadFile start url:" + url);
        }

        return service.downloadFile(url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Consumer<ResponseBody>() {
                @Override
                public void accept(ResponseBody body) throws Exception {
                    // The length is used only for the log lines and the speed figure.
                    long length = body.contentLength();
                    if (needLog) {
                        Debugger.logDebug(TAG + tag, "downloadFile accept length:" + length + " url:" + url);
                    }
                    long startDownload = System.currentTimeMillis();
                    // Each progress event from the wrapper is cast to an int before it is
                    // forwarded, and the listener may be null.
                    ResponseBodyImpl responseBody = new ResponseBodyImpl(body, new ProgressListener() {
                        @Override
                        public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                            if (listener != null) {
                                listener.onProgress((int) (totalBytes * 1.0f / remainingBytes * 100));
                            }
                        }
                    });
                    try {
                        File file = new File(fileUrl);
                        // Any file already at the target path is removed before the new content is
                        // written.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Reads through the wrapped source so that progress fires while the bytes
                        // are written. onSuccess is reached only after the write returns.
                        FileResponseConvert.writeToFile(responseBody.source(), file);

                        long end = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onSuccess(file.getAbsolutePath());
                        }
                        if (needLog) {
                            // Example: 2,097,152 bytes written in 2000 ms gives 2048 KB / 2 s =
                            // 1024 KB/s. In float arithmetic, zero elapsed time yields Infinity
                            // instead of throwing.
                            String speed = length / 1024.0f / ((end - startDownload) / 1000.0f) + " KB/s";
                            Debugger.logDebug(TAG + tag,
                                "downloadFile accept downloadSpeed:" + speed + " file:" + file);
                        }
                    } catch (IOException e) {
                        Debugger.logError(TAG + tag, "downloadFile, e:" + e.getMessage());
                        System.currentTimeMillis();
                        if (listener != null) {
                            listener.onFailure(e.getMessage());
                        }
                    } finally {
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Receives request failures and anything that escapes the success consumer.
                    // The message passed to the listener may be null.
                    Debugger.logError(TAG, "accept error: " + throwable.getMessage());
                    if (listener != null) {
                        listener.onFailure(throwable.getMessage());
                    }
                }
            });
    }

    /**
     * upload the cloud url info
     *
     * @param uploadCloudUrl cloud url info
     * @return upload result
     */
    public Flowable<UploadCloudResponseVo> uploadCloudInfo(CloudUrlInfo uploadCloudUrl) {
        // The payload is turned into JSON, encrypted, and posted as a text body.
        String src = JsonUtil.toJson(uploadCloudUrl);

        String encryptStr = "";
        // If the JSON is empty, both the key check and encryption are skipped, and an empty body
        // is posted.
        if (!TextUtils.isEmpty(src)) {
            // When the encryption key failed to load, no request is made and the subscriber
            // receives that load error.
            if (EncryptKeyHolder.getLoadError() != null) {
                return Flowable.error(EncryptKeyHolder.getLoadError());
            }
            // Uses AES in CTR mode without padding. The key is the base64-decoded key string and
            // the IV comes from EncryptUtils. The returned bytes are then read as a UTF-8 string.
            byte[] result = EncryptUtils.encryptAesToBase64(src.getBytes(StandardCharsets.UTF_8),
                EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            encryptStr = new String(result, StandardCharsets.UTF_8);
        }
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), encryptStr);
        // No schedulers are composed here, so the subscriber chooses the threads.
        return service.getCloudUploadUrl(body);
    }

    /**
     * 获取乐划所有分类
     *
     * @return thread 响应结果
     */
    public Flowable<List<CategoryEntity>> getCategories() {
        // Thread switching is delegated to SchedulersUtil.flowableIoToMain, as in the getters that
        // follow.
        return service.getLehuaCategories().compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * 获取乐划的配置
     *
     * @return thread 响应结果
     */
    public Flowable<LehuaConfigEntity> getLehuaConfig() {
        return service.getLehuaConfig().compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * 获取所有域名
     *
     * @return thread 响应结果
     */
    public Flowable<List<String>> getDomainList() {
        return service.getDomainList().compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * 通过key获取配置信息
     *
     * @param keys 配置key
     * @return 配置信息
     */
    public Flowable<ConfigDataRsp> getConfigData(String keys) {
        return service.getCommonConfig(keys).compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<String> requestText(String usMethod, String body) {
        // A null or empty method name throws IllegalArgumentException synchronously, before any
        // Flowable is created.
        Preconditions.checkArgument(!TextUtils.isEmpty(usMethod));
        return service.reportUseStatistics(usMethod, body).compose(SchedulersUtil.flowableIoToMain());
    }

    public LiveData<Resource<String>> observeText(String usMethod, String body) {
        // The same argument check applies here, and it is thrown before the LiveData exists.
        return LiveRxStreams.toLiveData(requestText(usMethod, body));
    }

    /**
     * Get AB Test result
     *
     * @param key AbTest key
     * @return AbTest
     */
    public Flowable<AbTestResponseBean> getAbTest(String key) {
        return service.getAbTest(key).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Report deeplink result
     *
     * @param reportDeeplinkBean report content
     * @return report result
     */
    public Flowable<String> reportDeeplink(DeeplinkCallBackInfo reportDeeplinkBean) {
        // A null bean is rejected with IllegalArgumentException before serialization.
        Preconditions.checkArgument(reportDeeplinkBean != null);
        // Encrypts exactly as uploadCloudInfo does, but this result is also composed with
        // flowableIoToMain.
        String src = JsonUtil.toJson(reportDeeplinkBean);
        String encryptStr = "";
        if (!TextUtils.isEmpty(src)) {
            if (EncryptKeyHolder.getLoadError() != null) {
                return Flowable.error(EncryptKeyHolder.getLoadError());
            }
            byte[] result = EncryptUtils.encryptAesToBase64(src.getBytes(StandardCharsets.UTF_8),
                EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            encryptStr = new String(result, StandardCharsets.UTF_8);
        }
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), encryptStr);
        return service.postActionCallback(body).compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<String> getAppVersionResources(List<String> typeList) {
        // Example: typeList ["a","b"] produces {"resource":["a","b"],"app":"android"}, though
        // HashMap may order the fields differently.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("resource", typeList);
        bodyMap.put("app", "android");
        String listString = JsonUtil.toJson(bodyMap);
        // The plain, unencrypted body is logged.
        Debugger.logDebug(TAG, "appVersionResources, listString:" + listString);
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), listString);
        return service.postAppVersionResources(body).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Returns silently, without a request, in each of three cases: the context is null, the user
     * is not an overseas user, or the privacy alert has not been dismissed. Otherwise the result
     * is saved on the main thread, and the subscription is not stored.
     */
    public void fetchLehuaConfig(Context context) {
        if (context == null) {
            Debugger.logDebug(TAG, "getLehuaConfigInfo, context is null");
            return;
        }
        if (!SystemUtils.isOverseaUser()) {
            return;
        }
        boolean isAlertDismissed = PermissionUtils.isPrivacyAlertDismissed(context);
        if (!isAlertDismissed) {
            return;
        }
        getLehuaConfig().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<LehuaConfigEntity>() {
                @Override
                public void accept(LehuaConfigEntity lehuaConfigEntity) throws Exception {
                    // A null entity is only logged, and the stored values stay as they were.
                    if (lehuaConfigEntity != null) {
                        Debugger.logDebug(TAG, "getLehuaConfigInfo, lehuaConfigEntity = " + lehuaConfigEntity.toString());
                        saveLehuaConfig(context, lehuaConfigEntity);
                    } else {
                        Debugger.logDebug(TAG, "getLehuaConfigInfo, lehuaConfigEntity is null");
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Debugger.logDebug(TAG, "getLehuaConfigInfo error, msg = " + throwable.getMessage());
                }
            });
    }

    /**
     * Writes six values into the default SharedPreferences under fixed keys that readers must
     * match. apply() commits in the background without blocking the caller.
     */
    private void saveLehuaConfig(Context context, LehuaConfigEntity lehuaConfigEntity) {
        SharedPreferences.Editor editor
            = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pictorial_config_min_resolution", lehuaConfigEntity.getMinResolution());
        editor.putString("pictorial_config_max_resolution", lehuaConfigEntity.getMaxResolution());
        editor.putInt("pictorial_config_max_video_size", lehuaConfigEntity.getMaxVideoSize());
        editor.putInt("pictorial_config_min_video_sec", lehuaConfigEntity.getMinVideoSec());
        editor.putInt("pictorial_config_max_video_sec", lehuaConfigEntity.getMaxVideoSec());
        editor.putInt("pictorial_config_max_content_words", lehuaConfigEntity.getMaxContentWords());
        editor.apply();
    }

    /**
     * The whitelist is saved and onSuccess is called only for a non-empty list. A null or empty
     * list calls neither callback, and only an error calls onFailure.
     */
    public void fetchDomainList(Context context, OnCallDomainListState callback) {
        if (context == null) {
            Debugger.logDebug(TAG, "getAllDomainList, context is null");
            return;
        }
        // When user mode is supported, this returns without a request and without calling either
        // callback.
        if (AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            Debugger.logDebug(TAG, "getAllDomainList, isFirstEnter");
            return;
        }
        // Disposes of any earlier fetch so that its callbacks can no longer fire and only the
        // newest response is applied.
        cancelDomainListRequest();
        domainListDisposable = getDomainList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> domainList) throws Exception {
                    if (domainList != null && domainList.size() > 0) {
                        UriUtils.saveDomainWhiteList(context, domainList);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    Debugger.logDebug(TAG, "getAllDomainList error, msg = " + throwable.getMessage());
                }
            });
    }

    /**
     * Does nothing when no fetch is pending, so repeated calls are harmless.
     */
    public void cancelDomainListRequest() {
        if (domainListDisposable != null) {
            domainListDisposable.dispose();
            domainListDisposable = null;
        }
    }

    /**
     * onSuccess comes after the domain whitelist is saved, and onFailure comes on a request error.
     */
    public interface OnCallDomainListState {
        void onSuccess();

        void onFailure();
    }

    /**
     * Skipped when user mode is supported. Every non-null response is recorded with
     * CommonStatisticsKey, while isHit is stored only when it differs from the cached value, which
     * defaults to 0. Example: cached 0 and hit 1 writes 1, and hit 0 with nothing cached writes
     * nothing.
     */
    public void requestMainPageStyle() {
        if (AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            Debugger.logDebug(TAG, "requestMainPageStyle, unauthorized.");
            return;
        }
        // Calls go through getInstance, which returns this same shared instance. The callbacks run
        // on IO threads.
        CommonRepository.getInstance().getAbTest("V38Adjustment").observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<AbTestResponseBean>() {
                @Override
                public void accept(AbTestResponseBean abTestResponseBean) throws Exception {
                    Debugger.logDebug(TAG, "requestMainPageStyle:success");
                    if (abTestResponseBean == null) {
                        return;
                    }
                    int result = abTestResponseBean.getIsHit();
                    Debugger.logDebug(TAG, "requestMainPageStyle:result:" + result);
                    int cachedResult = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(),
                        "key_main_page_request_result", 0);
                    CommonStatisticsKey.getInstance()
                        .recordAbTest("V38Adjustment", abTestResponseBean);
                    // only persist the result when it differs from the cached one
                    if (cachedResult != result) {
                        VideoUtils.saveInt(BaseApplication.getAppContext().getApplicationContext(),
                            "key_main_page_request_result", abTestResponseBean.getIsHit());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Debugger.logDebug(TAG, "requestMainPageStyle: error:" + throwable.getMessage());
                }
            });
    }
}
