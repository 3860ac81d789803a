/*
 * Handles the network side of a cloud effect: it gets upload signing info for a temp file, uploads
 * the file, asks the server to process it and downloads the result. queryCloudSign and
 * request3DCartoonDeal return lazy Singles that do nothing until subscribed; each passes an inner
 * repository or Retrofit call into its own emitter on the io scheduler. uploadFile and
 * downloadEffectFile start work at once and return a Disposable. One lazily created instance holds
 * the Gson and the Retrofit service, and downloadEffectFile asks CloudEffectStorageManager for a
 * stored result entity.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import android.text.TextUtils;

import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.pojo.release.CloudUrlInfo;
import com.coloros.common.pojo.release.UploadCloudResponseVo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealRequest;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealResponse;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealResponse.ResponseFileInfo;
import com.coloros.videoeditor.threedcartoon.bean.FullUploadFileInfo;
import com.coloros.videoeditor.threedcartoon.listener.DownloadFileListenerProxy;
import com.coloros.videoeditor.threedcartoon.listener.OnDownloadListener;
import com.coloros.videoeditor.threedcartoon.listener.OnUploadListener;
import com.coloros.videoeditor.threedcartoon.listener.UploadListenerProxy;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.RequestBody;

public class CloudEffectNetManager {
    private static final String TAG = CloudEffectNetManager.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CloudEffectNetManager instance;

    /**
     * Retrofit proxy for the CloudEffectService endpoints; it is created once and used by
     * request3DCartoonDeal.
     */
    private CloudEffectService service = null;

    private Gson gson = null;

    private CloudEffectNetManager(){
        gson = new Gson();
        service = WebServiceFactory.getInstance().create(CloudEffectService.class);
    }

    public static CloudEffectNetManager getInstance() {
        // The first check skips the lock on later calls. The second check, inside the lock, makes
        // two racing threads create only one instance.
        if (instance == null) {
            synchronized (CloudEffectNetManager.class) {
                if (instance == null) {
                    instance = new CloudEffectNetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a signing request for one file with the user ids (set only when a user is logged in),
     * a type value, a fresh random nonce and a one-entry name list holding tempPath. It re-runs
     * for every subscriber and emits the repository reply unchanged.
     */
    public Single<UploadCloudResponseVo> queryCloudSign(String tempPath) {
        Debugger.logDebug(TAG, "queryCloudSign " + "tempPath" + tempPath);
        return Single.create(new SingleOnSubscribe<UploadCloudResponseVo>() {
            public void subscribe(SingleEmitter<UploadCloudResponseVo> singleEmitter) throws Exception {
                UserInfo userInfo = UserInfoHelper.getInstance().getUserInfo();
                CloudUrlInfo cloudUrlInfo = new CloudUrlInfo();
                if (userInfo != null) {
                    cloudUrlInfo.setSsoId(userInfo.getSsoid());
                    cloudUrlInfo.setSoloopId(userInfo.getSoloopId());
                }
                cloudUrlInfo.setType("1");
                String uuid = UUID.randomUUID().toString();
                cloudUrlInfo.setNonce(uuid);
                List<String> fileNames = new ArrayList<>();
                fileNames.add(tempPath);

                cloudUrlInfo.setFileNames(fileNames);
                // The request and its result handling both run on the io scheduler, so the Single
                // emits on an io thread, not the main thread.
                CommonRepository.getInstance().uploadCloudInfo(cloudUrlInfo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe((Consumer<UploadCloudResponseVo>) uploadCloudResponseVo -> {
                            Debugger.logDebug(TAG, "queryCloudUrl accept uploadCloudResponseVo:" + uploadCloudResponseVo);
                            singleEmitter.onSuccess(uploadCloudResponseVo);
                        }, throwable -> {
                            Debugger.logError(TAG, "queryCloudUrl accept throwable:" + throwable);
                            // tryOnError drops the error when the downstream is already disposed,
                            // instead of passing it to RxJava's global error handler.
                            singleEmitter.tryOnError(throwable);
                        });
            }
        });
    }

    /**
     * Uploads the local file named in fullUploadFileInfo to its URL with its content type.
     * Progress goes through UploadListenerProxy. Success or failure is reported on the main
     * thread, and success passes the same local file name as the path argument.
     */
    public Disposable uploadFile(FullUploadFileInfo fullUploadFileInfo, OnUploadListener<FullUploadFileInfo> uploadListener) {
        File file = new File(fullUploadFileInfo.getFileName());
        return uploadToCloud(fullUploadFileInfo.getUrl(), file, fullUploadFileInfo.getContentType(),
                new UploadListenerProxy<>(fullUploadFileInfo, uploadListener),
                o -> {
                    if (uploadListener != null) {
                        uploadListener.onSuccess(fullUploadFileInfo, fullUploadFileInfo.getFileName());
                    }
                },
                o -> {
                    if (uploadListener != null) {
                        // The error is turned into text by string concatenation; a null error
                        // would give the text null.
                        uploadListener.onFailure(fullUploadFileInfo, "" + o);
                    }
                });
    }

    /**
     * Subscribes right away. The upload runs on io, both consumers run on the Android main thread,
     * and the returned Disposable cancels the work.
     */
    public Disposable uploadToCloud(String cloudOssUrl, File source, String contentType, ProgressListener uploadListener, Consumer<Object> netSuccessConsumer, Consumer<Object> netErrorConsumer) {
        return CommonRepository.getInstance()
                .uploadFile(cloudOssUrl, source, contentType, uploadListener)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netSuccessConsumer, netErrorConsumer);
    }

    /**
     * Writes user ids and a fresh request id into the given request object, serializes it with
     * Gson, encrypts the JSON and posts it as a text body. The server's processing response is
     * emitted on an io thread.
     */
    public Single<CloudEffectDealResponse> request3DCartoonDeal(final CloudEffectDealRequest request) {
        return Single.create(new SingleOnSubscribe<CloudEffectDealResponse>() {
            public void subscribe(SingleEmitter<CloudEffectDealResponse> singleEmitter) throws Exception {
                // A null request fails the Single through the emitter instead of throwing inside
                // subscribe.
                if (request == null) {
                    singleEmitter.tryOnError(new Throwable("threeDCartoonDealRequest == null"));
                    return;
                }
                UserInfo userInfo = UserInfoHelper.getInstance().getUserInfo();
                if (userInfo != null) {
                    request.setSsoId(userInfo.getSsoid());
                    request.setSoloopId(userInfo.getSoloopId());
                }

                // A new UUID is made on every subscription, so a resubscribe sends a different
                // request id.
                String uuid = UUID.randomUUID().toString();
                request.setRequestId(uuid);

                String jsonStr = gson.toJson(request);
                Debugger.logDebug(TAG, "request3DCartoonDeal jsonStr:" + jsonStr);
                String aesStr = null;
                if (!TextUtils.isEmpty(jsonStr)) {
                    // If loading the encryption key failed earlier, that stored error is emitted
                    // and nothing is encrypted.
                    if (EncryptKeyHolder.getLoadError() != null) {
                        singleEmitter.tryOnError(EncryptKeyHolder.getLoadError());
                        return;
                    }
                    byte[] aesKeyByteArray = EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8);

                    //aes密码的base64明文需要在这里得到一个base64解密
                    byte[] realKeyBytes = EncryptUtils.base64Decode(aesKeyByteArray);

                    // Encrypts the UTF-8 JSON with AES in CTR mode without padding, using the
                    // decoded key bytes and the IV bytes from EncryptUtils. The output bytes are
                    // then read as a UTF-8 string for the body.
                    byte[] aesBytes = EncryptUtils.encryptAesToBase64(jsonStr.getBytes(StandardCharsets.UTF_8), realKeyBytes, "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
                    aesStr = new String(aesBytes, StandardCharsets.UTF_8);
                }

                // Covers both an empty JSON string, which skipped encryption, and an encryption
                // result that gives empty text.
                if (TextUtils.isEmpty(aesStr)) {
                    Debugger.logError(TAG, "request3DCartoonDeal aesStr is null or empty");
                    singleEmitter.tryOnError(new Throwable("aesStr is null or empty"));
                    return;
                }

                // Sends the encrypted string as a plain-text body; Retrofit parses the reply into
                // a CloudEffectDealResponse.
                RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), aesStr);
                service.dealCloudEffect(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<CloudEffectDealResponse>() {
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onSuccess(CloudEffectDealResponse threeDCartoonDealResponse) {
                                Debugger.logDebug(TAG, "onSuccess threeDCartoonDealResponse:" + threeDCartoonDealResponse);
                                singleEmitter.onSuccess(threeDCartoonDealResponse);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Debugger.logDebug(TAG, "onError e:" + e);
                                singleEmitter.tryOnError(e);
                            }
                        });
            }
        });
    }

    /**
     * Chooses a result file from the server response and decides where to save it, reusing the
     * output path of a stored entity for the same original path and effect id. It then starts the
     * download, and every callback is tagged with that entity.
     */
    public Disposable downloadEffectFile(String orgFilePath, FullUploadFileInfo fullUploadFileInfo, CloudEffectDealResponse threeDCartoonDealResponse, OnDownloadListener<CloudEffectDealResultEntity> onDownloadCloudEffectListener) {
        // On bad input the listener gets onFailure with a null tag and the caller gets a null
        // Disposable, so callers must check for null before disposing.
        if (fullUploadFileInfo == null || threeDCartoonDealResponse == null || threeDCartoonDealResponse.getFileInfoList() == null) {
            Debugger.logError(TAG, "download iVideoClip == null || fullUploadFileInfo == null || threeDCartoonDealResponse == null || getFileInfoList == null");
            if (onDownloadCloudEffectListener != null) {
                onDownloadCloudEffectListener.onFailure(null, "fullUploadFileInfo == null || threeDCartoonDealResponse == null || getFileInfoList == null");
            }
            return null;
        }
        ResponseFileInfo targetResponseFileInfo = null;
        List<ResponseFileInfo> fileInfoList = threeDCartoonDealResponse.getFileInfoList();
        // Takes the first entry that has a non-empty file name and skips null or unnamed entries.
        // The name is only logged, never compared with the uploaded file.
        for (ResponseFileInfo responseFileInfo : fileInfoList) {
            if (responseFileInfo == null || TextUtils.isEmpty(responseFileInfo.getFileName())) {
                Debugger.logDebug(TAG, "download responseFileInfo == null or FileName is empty");
                continue;
            }
            Debugger.logDebug(TAG, "fullUploadFileInfo " + fullUploadFileInfo.getFileName() + "responseFileInfo" + responseFileInfo.getFileName());
            targetResponseFileInfo = responseFileInfo;
            Debugger.logDebug(TAG, "img Url" + responseFileInfo.getUrl() + " getThreeDCartoonId " + fullUploadFileInfo.getThreeDCartoonId());
            break;
        }
        if (targetResponseFileInfo == null) {
            Debugger.logError(TAG, "download targetResponseFileInfo == null");
            if (onDownloadCloudEffectListener != null) {
                onDownloadCloudEffectListener.onFailure(null, "targetResponseFileInfo == null");
            }
            return null;
        }
        // Uses the extension from the result URL, or the original file's extension when the URL
        // has none.
        String targetFileExtension = CloudEffectUtil.getFileExtension(targetResponseFileInfo.getUrl());
        if (TextUtil.isEmpty(targetFileExtension)) {
            targetFileExtension = CloudEffectUtil.getFileExtension(orgFilePath);
        }
        String targetPath;
        // A stored entity for this original path and effect id keeps its earlier output path, so
        // the download goes to the same place.
        CloudEffectDealResultEntity targetEntity = CloudEffectStorageManager.getInstance().getTargetEntity(orgFilePath, fullUploadFileInfo.getThreeDCartoonId());
        long timeMillis = System.currentTimeMillis();
        if (targetEntity == null) {
            // A new path has the current time in milliseconds, then EncryptUtils.md5HexOfString of
            // the temp file name joined with the effect id, then the extension, all inside
            // outputDir.
            targetPath = ResourceUtils.getDownloadPath(CloudEffectStorageManager.outputDir) +
                    File.separator + timeMillis +
                    EncryptUtils.md5HexOfString(fullUploadFileInfo.getFileName() + fullUploadFileInfo.getThreeDCartoonId()) + targetFileExtension;
            // The new entity is not stored here; the listener gets this same object as the tag on
            // each callback.
            targetEntity = new CloudEffectDealResultEntity();
            targetEntity.setOrgFilePath(orgFilePath);
            targetEntity.setOrgSrcFilePath(orgFilePath);
            targetEntity.setOrgFileSystemPath(orgFilePath);
            targetEntity.setCloudEffectId(fullUploadFileInfo.getThreeDCartoonId());
            targetEntity.setTempFilePath(fullUploadFileInfo.getFileName());
            targetEntity.setFileUrl(targetResponseFileInfo.getUrl());
            targetEntity.setOutputFilePath(targetPath);
        } else {
            targetPath = targetEntity.getOutputFilePath();
        }
        Debugger.logDebug(TAG, "targetPath " + targetPath);
        DownloadFileListenerProxy<CloudEffectDealResultEntity> downloadFileListenerProxy = new DownloadFileListenerProxy<>(targetEntity, onDownloadCloudEffectListener);
        // Writes to the entity's output path, which equals targetPath in both branches.
        return CommonRepository.getInstance().downloadFile(targetResponseFileInfo.getUrl(), targetEntity.getOutputFilePath(), downloadFileListenerProxy);
    }
}
