/*
 * Runs cloud effect processing for one or more source files, reusing stored results when possible
 * and otherwise sending each file through a chain of network stages. useCloudEffects builds a
 * RequestModifier that holds one RequestSingle per request and registers it under a new id. It
 * subscribes an Observable that works on the IO scheduler and delivers its events to the caller's
 * listener on the Android main thread. The stages run in order: local check and preprocessing,
 * presign query, upload, deal request, download. Each stage stores its output on the RequestSingle
 * and starts the next stage from its success callback, and failures and final results go through
 * onSingleFinished, which counts completions and ends the stream. Cancelling sets a flag that
 * silences the listener and disposes every subscription the stages collected.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import android.text.TextUtils;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.pojo.release.UploadCloudResponseVo;
import com.coloros.common.pojo.release.UploadFileInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealRequest;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealResponse;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseRequestBean;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.bean.FullUploadFileInfo;
import com.coloros.videoeditor.threedcartoon.bean.RequestFileInfo;
import com.coloros.videoeditor.threedcartoon.listener.OnDownloadListener;
import com.coloros.videoeditor.threedcartoon.listener.OnUploadListener;
import com.coloros.videoeditor.threedcartoon.listener.OnUseCloudEffectListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudEffectUseManager {
    /**
     * Simple class name, used as the tag for every debug and error log line in this manager.
     */
    private static final String logTag = CloudEffectUseManager.class.getSimpleName();
    /**
     * volatile pairs with the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile CloudEffectUseManager instance;

    /**
     * Maps each id returned by useCloudEffects to its batch state, so cancelRequest can find it.
     * Entries are removed on completion, on error or on cancel.
     */
    private HashMap<Integer, RequestModifier> requestModifiers = new HashMap<>();
    /**
     * incrementAndGet makes the first id 1, so the 0 that useCloudEffects returns for empty input
     * never matches a registered batch.
     */
    private AtomicInteger requestIdCounter = new AtomicInteger(0);

    /**
     * Per-file state for one entry of a batch. The stages fill localPath, uploadFileInfo,
     * fullUploadFileInfo, dealResponse and dealResultEntity in that order. emitProgress also uses
     * a bare instance to carry a progress value alone.
     */
    public class RequestSingle {
        /**
         * Position in the input list, starting at 0. handleResource returns it as resultCode so
         * the caller can match results to requests.
         */
        public int index;//标识
        public CloudEffectUseRequestBean requestBean;
        public String targetPath;//原图路径
        public int cloudEffectId;
        /**
         * Set first thing in onSingleFinished. requestCloudSign and the onError branch of
         * checkAllEffects read it to skip singles that already ended, so a finished single is not
         * counted twice.
         */
        public volatile boolean done;//是否处理完成
        /**
         * Absolute path of the preprocessed temp file. The presign request uses it, and the
         * presign response entry is matched to this single by comparing its file name with this
         * path.
         */
        public String localPath;//处理后的图片路径

        /*
         * 中间过程数据
         * */
        public UploadFileInfo uploadFileInfo;
        /**
         * Copy of uploadFileInfo with the effect id added, stored once the upload succeeds.
         * requestCloudEffectDeal and downloadCloudEffect read it next.
         */
        public FullUploadFileInfo fullUploadFileInfo;
        /**
         * Response of the deal request. downloadCloudEffect checks it for null before starting the
         * download.
         */
        public CloudEffectDealResponse dealResponse;

        //结果
        public CloudEffectDealResultEntity dealResultEntity;

        /*
         * 进度
         * */
        public int progress;
    }

    /**
     * Batch state shared by every stage of one useCloudEffects call, from the first check to the
     * last download.
     */
    public class RequestModifier {
        /**
         * volatile because cancelModifier may set it on one thread while the observer reads it on
         * the main thread before each listener call.
         */
        public volatile boolean cancelled = false;
        /**
         * Fixed at the size of the input list. onSingleFinished compares completedCount against it
         * to decide when the stream is complete.
         */
        public int totalCount;
        /**
         * Changed only inside the synchronized onSingleFinished. With three requests, the third
         * finish raises it to 3, which equals totalCount and completes the stream.
         */
        public int completedCount;
        public List<RequestSingle> singles;
        /**
         * Highest progress already passed to the listener, starting at 0. handleResource uses it
         * to drop repeated or lower values.
         */
        public int lastProgress;
        /**
         * Created lazily by addDisposable. It holds every subscription of the batch so that a
         * single dispose call stops all work still in flight.
         */
        public CompositeDisposable disposables;

        /**
         * Every stage registers its subscription here. This includes the outer observer and each
         * presign, upload, deal and download call.
         */
        public void addDisposable(Disposable disposable) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }

        /**
         * RxJava's CompositeDisposable disposes, at once, anything added after it was disposed. A
         * stage that starts after cancellation is therefore stopped as soon as it registers. With
         * no subscription added yet, nothing happens.
         */
        public void dispose() {
            if (disposables != null) {
                disposables.dispose();
            }
        }


    }

    private CloudEffectUseManager() {

    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check
     * inside the lock stops two threads that raced past the first check from each creating an
     * instance.
     */
    public static CloudEffectUseManager getInstance() {
        if (instance == null) {
            synchronized (CloudEffectUseManager.class) {
                if (instance == null) {
                    instance = new CloudEffectUseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up a stored result whose output path equals the argument and returns that result's
     * original file path. A path that is not a stored output comes back unchanged.
     */
    public String getOrgFilePath(String outFilePath) {
        CloudEffectDealResultEntity dealResultEntity = CloudEffectStorageManager.getInstance().getTargetEntityByOutputPath(outFilePath);
        if (dealResultEntity != null) {
            return dealResultEntity.getOrgFilePath();
        }
        return outFilePath;
    }

    /**
     * Synchronous shortcut with no network work. If a stored result for this path and effect id
     * needs no download, the bean is filled the same way as an async success: status is the effect
     * id, message is the original path and url is the stored output. Otherwise it returns null,
     * and the caller has to go through useCloudEffects.
     */
    public CloudEffectUseResultBean useLocalCloudEffect(String orgPath, int cloudEffectId) {
        CloudEffectDealResultEntity targetEntity = CloudEffectStorageManager.getInstance().getTargetEntity(orgPath, cloudEffectId);
        Debugger.logDebug(logTag, "useLocalCloudEffect orgPath:" + orgPath + "cloudEffectId" + cloudEffectId);
        boolean needDownload = CloudEffectStorageManager.needDownload(targetEntity);
        if (!needDownload) {
            Debugger.logDebug(logTag, "useLocalCloudEffect id" + targetEntity.getId());
            CloudEffectUseResultBean cloudEffectUseResultBean = new CloudEffectUseResultBean();
            cloudEffectUseResultBean.status = cloudEffectId;
            cloudEffectUseResultBean.message = orgPath;
            cloudEffectUseResultBean.resultCode = 0;
            cloudEffectUseResultBean.success = true;
            cloudEffectUseResultBean.url = targetEntity.getOutputFilePath();
            cloudEffectUseResultBean.dealResultEntity = targetEntity;
            return cloudEffectUseResultBean;
        }
        return null;
    }

    /**
     * Treats the argument as a possible effect output. If it is one, url is set to that result's
     * original file, which reverts to the unprocessed input. Otherwise url is the argument itself.
     * Status is 0 in both branches, the same value that makes handleResource choose the original
     * path.
     */
    public CloudEffectUseResultBean useOrgPathEffect(String orgPath) {
        CloudEffectDealResultEntity targetEntityByOutputPath = CloudEffectStorageManager.getInstance().getTargetEntityByOutputPath(orgPath);
        if (targetEntityByOutputPath == null) {
            CloudEffectUseResultBean cloudEffectUseResultBean = new CloudEffectUseResultBean();
            cloudEffectUseResultBean.status = 0;
            cloudEffectUseResultBean.message = orgPath;
            cloudEffectUseResultBean.resultCode = 0;
            cloudEffectUseResultBean.success = true;
            cloudEffectUseResultBean.url = orgPath;
            cloudEffectUseResultBean.dealResultEntity = null;
            return cloudEffectUseResultBean;
        } else {
            CloudEffectUseResultBean cloudEffectUseResultBean = new CloudEffectUseResultBean();
            cloudEffectUseResultBean.status = 0;
            cloudEffectUseResultBean.message = orgPath;
            cloudEffectUseResultBean.resultCode = 0;
            cloudEffectUseResultBean.success = true;
            cloudEffectUseResultBean.url = targetEntityByOutputPath.getOrgFilePath();
            cloudEffectUseResultBean.dealResultEntity = targetEntityByOutputPath;
            return cloudEffectUseResultBean;
        }
    }

    /**
     * Wraps one path and effect id in a one-element list. effectName carries the path and useType
     * the effect id, because useCloudEffects reads them from those fields.
     */
    public int useCloudEffect(String targetPath, int cloudEffectId, OnUseCloudEffectListener listener) {
        List<CloudEffectUseRequestBean> useRequests = new ArrayList<>();
        CloudEffectUseRequestBean requestBean = new CloudEffectUseRequestBean();
        requestBean.effectName = targetPath;
        requestBean.useType = cloudEffectId;
        useRequests.add(requestBean);

        return useCloudEffects(useRequests, listener);

    }

    /**
     * Ids start at 1 and rise by one for each batch.
     */
    private int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    /**
     * Ids that are unknown or already removed, including the 0 returned for empty input, are
     * ignored. After removal, the terminal callbacks' own remove call finds nothing to remove.
     */
    public void cancelRequest(int id) {
        if (requestModifiers != null) {
            RequestModifier modifier = requestModifiers.get(id);
            if (modifier != null) {
                cancelModifier(modifier);
                requestModifiers.remove(id);
            }
        }
    }

    /**
     * The flag is set before dispose. Events already queued for the main thread are then
     * suppressed by the cancelled checks in the observer, even though disposing cannot recall
     * them.
     */
    public void cancelModifier(RequestModifier modifier) {
        if (modifier != null) {
            modifier.cancelled = true;
            modifier.dispose();
        }
    }

    /**
     * Cancels every registered batch. Entries are removed through the iterator, which avoids a
     * ConcurrentModificationException on the map while it is being walked.
     */
    public void cancelAllRequests() {
        if (null != requestModifiers) {
            for (Iterator<Map.Entry<Integer, RequestModifier>> entries = requestModifiers.entrySet().iterator();
                 entries.hasNext(); ) {

                Map.Entry<Integer, RequestModifier> entry = entries.next();
                Integer mKey = entry.getKey();
                RequestModifier mValue = entry.getValue();
                if (null != mValue) {
                    cancelModifier(mValue);
                }
                entries.remove();
            }
        }
    }

    /**
     * Called from the callbacks of different stages. synchronized serialises the counter update
     * and the emitter calls, which RxJava requires to be sequential. A non-null entity emits a
     * success event and null emits an error event. The stream completes once completedCount
     * reaches totalCount.
     */
    private synchronized void onSingleFinished(RequestModifier modifier, RequestSingle single, CloudEffectDealResultEntity dealResultEntity, ObservableEmitter<Resource<RequestSingle>> emitter) {
        single.done = true;
        modifier.completedCount++;
        if (dealResultEntity != null) {
            single.dealResultEntity = dealResultEntity;
            emitter.onNext(Resource.success(single));
        } else {
            emitter.onNext(Resource.error("threeDCartoonDealResultEntity error", single));
        }
        if (modifier.completedCount == modifier.totalCount) {
            emitter.onComplete();
        }
    }

    /**
     * Emits a loading event whose RequestSingle carries only the progress value. It shares the
     * lock with onSingleFinished, so loading and result events never interleave on the emitter.
     */
    private synchronized void emitProgress(int progress, ObservableEmitter<Resource<RequestSingle>> emitter) {
        RequestSingle singleProgress = new RequestSingle();
        singleProgress.progress = progress;
        emitter.onNext(Resource.loading(singleProgress));
    }

    /**
     * For null or empty input, the listener's onStart is called at once and 0 is returned with
     * nothing registered. Otherwise the work starts right away, and the returned id can be passed
     * to cancelRequest.
     */
    public int useCloudEffects(List<CloudEffectUseRequestBean> targetPaths, OnUseCloudEffectListener listener) {
        if (targetPaths == null || targetPaths.size() == 0) {
            if (listener != null) {
                listener.onStart();
            }
            return 0;
        }
        int requestId = nextRequestId();
        RequestModifier modifier = new RequestModifier();
        modifier.totalCount = targetPaths.size();
        modifier.completedCount = 0;
        modifier.singles = new ArrayList<>();
        int i = 0;
        // One RequestSingle per request, in input order. A list of two requests gives singles with
        // indexes 0 and 1.
        for (CloudEffectUseRequestBean targetPath : targetPaths) {
            RequestSingle single = new RequestSingle();
            single.index = i;
            single.requestBean = targetPath;
            single.targetPath = targetPath.effectName;
            single.cloudEffectId = targetPath.useType;
            single.done = false;
            modifier.singles.add(single);
            i++;
        }

        // Subscribing here starts checkAllEffects on an IO thread. Every event it emits is
        // delivered to the observer below on the main thread.
        Observable.create(new ObservableOnSubscribe<Resource<RequestSingle>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource<RequestSingle>> emitter) throws Exception {
                checkAllEffects(modifier, emitter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Resource<RequestSingle>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registers the outer subscription, so cancelling also cuts the link
                        // between the stream and the listener.
                        modifier.addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Resource<RequestSingle> resource) {
                        handleResource(resource);
                    }

                    // The listener's onStart is called as the end signal on both error and
                    // completion, unless the batch was cancelled. In either case the id is
                    // unregistered.
                    @Override
                    public void onError(Throwable e) {
                        if (!modifier.cancelled) {
                            listener.onStart();
                        }
                        requestModifiers.remove(requestId);
                    }

                    @Override
                    public void onComplete() {
                        // Reports 100 before the end signal. Stage progress in this class stops at
                        // 80.
                        if (!modifier.cancelled) {
                            listener.onProgress(100);
                            listener.onStart();
                        }
                        requestModifiers.remove(requestId);
                    }

                    // Turns each stream event into a listener call. Success and error events
                    // become per-file results, and loading events become progress updates.
                    public void handleResource(Resource<RequestSingle> resource) {
                        if (resource.status == Status.SUCCESS) {
                            RequestSingle requestSingle = resource.data;
                            CloudEffectUseRequestBean request = requestSingle.requestBean;
                            CloudEffectDealResultEntity dealResultEntity = requestSingle.dealResultEntity;
                            CloudEffectUseResultBean cloudEffectUseResultBean = new CloudEffectUseResultBean();
                            cloudEffectUseResultBean.status = request.useType;
                            cloudEffectUseResultBean.message = request.effectName;
                            // The request's index is reported as resultCode. Status and message
                            // echo the request's useType and effectName.
                            cloudEffectUseResultBean.resultCode = requestSingle.index;
                            // useType 0 reports the stored original file path, and any other value
                            // reports the output path. For example, useType 105 yields the output
                            // file's path.
                            if (cloudEffectUseResultBean.status == 0) {
                                cloudEffectUseResultBean.url = dealResultEntity.getOrgFilePath();
                            } else {
                                cloudEffectUseResultBean.url = dealResultEntity.getOutputFilePath();
                            }
                            cloudEffectUseResultBean.dealResultEntity = dealResultEntity;

                            if (!modifier.cancelled) {
                                listener.onSuccess(cloudEffectUseResultBean);
                            }
                        } else if (resource.status == Status.ERROR) {
                            // Error events carry no entity, so the failure bean has no url or
                            // entity, only the echoed request fields and index.
                            RequestSingle requestSingle = resource.data;
                            CloudEffectUseRequestBean request = requestSingle.requestBean;
                            CloudEffectUseResultBean cloudEffectUseResultBean = new CloudEffectUseResultBean();
                            cloudEffectUseResultBean.status = request.useType;
                            cloudEffectUseResultBean.message = request.effectName;
                            cloudEffectUseResultBean.resultCode = requestSingle.index;
                            if (!modifier.cancelled) {
                                listener.onFailure(cloudEffectUseResultBean, new Error(""));
                            }
                        } else if (resource.status == Status.LOADING) {
                            RequestSingle requestSingle = resource.data;
                            // Only rising values are forwarded. With two files, the first 40 is
                            // passed on, and the second 40 is dropped because lastProgress is
                            // already 40.
                            if (requestSingle.progress > modifier.lastProgress) {
                                Debugger.logDebug(logTag, "mProgress" + requestSingle.progress);
                                modifier.lastProgress = requestSingle.progress;
                                if (!modifier.cancelled) {
                                    listener.onProgress(requestSingle.progress);
                                }
                            }
                        }
                    }

                });
        // When this method is called on the main thread, the terminal callbacks also run on the
        // main thread and cannot run before this put. Their remove call therefore finds the entry.
        requestModifiers.put(requestId, modifier);
        return requestId;
    }

    /*
     *检测原始文件
     * */
    private void checkAllEffects(RequestModifier modifier, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Checks every single in turn inside a Single and reports whether any of them still needs
        // cloud work. Singles that are reused or invalid are finished during the loop itself.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) throws Exception {
                boolean needRequest = false;
                for (RequestSingle single : modifier.singles) {
                    boolean needRequestSingle = checkCloudEffect(modifier, single, emitter);
                    if (needRequestSingle) {
                        needRequest = true;
                    }
                }
                singleEmitter.onSuccess(needRequest);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        modifier.addDisposable(disposable);
                    }

                    @Override
                    public void onSuccess(Boolean needRequest) {
                        handleResult(needRequest);
                    }

                    // If a check throws, every single not yet done is finished as an error.
                    // completedCount then still reaches totalCount and the outer stream completes.
                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(logTag, "checkAllEffects onError e:" + e.getMessage());
                        for (RequestSingle single : modifier.singles) {
                            if (!single.done) {
                                onSingleFinished(modifier, single, null, emitter);
                            }
                        }
                    }

                    // Progress 20 is emitted whether or not cloud work follows. When none is
                    // needed, every single was already finished and the stream may already be
                    // complete, and an emitter from Observable.create drops onNext after
                    // onComplete.
                    public void handleResult(Boolean needRequest) {
                        emitProgress(20, emitter);
                        if (needRequest) {
                            requestCloudSign(modifier, emitter);
                        }
                    }

                });
    }

    /*
     * 检查是否需要请求云端处理
     * */
    private boolean checkCloudEffect(RequestModifier modifier, RequestSingle single, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Returns true only when the single is left unfinished and has a preprocessed localPath.
        // Every false return has already finished the single, either as a success or as an error.
        Debugger.logDebug(logTag, "checkCloudEffect threeDCartoonEntity:" + single.cloudEffectId + " targetPath:" + single.targetPath);

        // An empty path cannot be looked up or preprocessed, so the single ends as an error.
        if (TextUtil.isEmpty(single.targetPath)) {
            Debugger.logError(logTag, " targetPath: is null");
            onSingleFinished(modifier, single, null, emitter);
            return false;
        }

        /**
         * 如果原文件已生成该类型，就复用
         * **/
        CloudEffectDealResultEntity targetEntity = CloudEffectStorageManager.getInstance().getTargetEntity(single.targetPath, single.cloudEffectId);

        Debugger.logDebug(logTag, "use targetPath:" + single.targetPath);
        // When the stored result needs no download, it is reused at once as a success and no
        // network stage runs for this single.
        boolean needDownload = CloudEffectStorageManager.needDownload(targetEntity);
        Debugger.logDebug(logTag, "use needDownload(1):" + needDownload + " threeDCartoonDealResultEntity:" + targetEntity);

        if (!needDownload) {
            onSingleFinished(modifier, single, targetEntity, emitter);
            return false;
        }

        Debugger.logDebug(logTag, "use to mThreeDCartonOperationLiveData.postValue");

        // Only AV file type 2 goes on to preprocessing. Any other type ends the single as an
        // error.
        IAVFileInfo av = EditorEngineGlobalContext.getInstance().getAVFileInfo(single.targetPath);
        if (av.getAVFileType() == 2) {
            boolean isPretreat = disposePretreatmentFile(single);
            if (!isPretreat) {
                Debugger.logError(logTag, " isPretreat" + isPretreat);
                onSingleFinished(modifier, single, null, emitter);
                return false;
            }
        } else {
            Debugger.logError(logTag, " getAVFileType" + av.getAVFileType());
            onSingleFinished(modifier, single, null, emitter);
            return false;
        }
        return true;
    }

    /**
     * 生成原文件的预处理缓存文件
     * **/
    private boolean disposePretreatmentFile(RequestSingle single) {
        //先缓存
        File temp;
        // Returns false when the path is empty or when prepareTempFile throws. Otherwise the temp
        // file is passed to CloudEffectUtil.loadAndScaleBitmap and its absolute path is stored as
        // localPath.
        if (TextUtils.isEmpty(single.targetPath)) {
            return false;
        }
        try {
            //获取原文件的缓存文件
            temp = CloudEffectStorageManager.getInstance().prepareTempFile(single.targetPath, single.cloudEffectId);
        } catch (Exception e) {
            Debugger.logError(logTag, "disposePretreatmentFile" + e.getMessage());
            return false;
        }

        CloudEffectUtil.loadAndScaleBitmap(temp);
        single.localPath = temp.getAbsolutePath();
        return true;
    }

    /*
     * 使用转化的文件请求预签名
     * */
    private void requestCloudSign(RequestModifier modifier, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Issues one presign query for each unfinished single, all from this loop. From here on,
        // each single's chain proceeds on its own, and the batch ends when the last chain
        // finishes.
        Debugger.logDebug(logTag, "useCloudSign use 请求预签名");
        for (RequestSingle single : modifier.singles) {
            if (!single.done) {
                Single<UploadCloudResponseVo> singleCloudSign = CloudEffectNetManager.getInstance().queryCloudSign(single.localPath);
                singleCloudSign.subscribe(new SingleObserver<UploadCloudResponseVo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Debugger.logDebug(logTag, "use queryCloudSign onSubscribe");
                        modifier.addDisposable(disposable);
                    }

                    @Override
                    public void onSuccess(UploadCloudResponseVo uploadCloudResponseVo) {
                        handleUploadResponse(uploadCloudResponseVo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(logTag, "use onError e:" + e.getMessage());
                        onSingleFinished(modifier, single, null, emitter);
                    }

                    // Scans the returned file list for an entry whose file name equals localPath.
                    // Null entries are skipped, and when several entries match, the last one wins.
                    // With no match, the single ends as an error.
                    public void handleUploadResponse(UploadCloudResponseVo uploadCloudResponseVo) {
                        Debugger.logDebug(logTag, "use onSuccess uploadCloudResponseVo:" + uploadCloudResponseVo.toString());
                        boolean found = false;
                        for (UploadFileInfo uploadFileInfo : uploadCloudResponseVo.getFileList()) {
                            if (uploadFileInfo == null) {
                                Debugger.logError(logTag, "use uploadFileInfo == null");
                            } else {
                                if (uploadFileInfo.getFileName().equals(single.localPath)) {
                                    found = true;
                                    single.uploadFileInfo = uploadFileInfo;
                                }
                            }
                        }
                        if (!found) {
                            onSingleFinished(modifier, single, null, emitter);
                            return;
                        }
                        // Progress 40 is emitted after a matching presign entry is found, and then
                        // the upload starts.
                        emitProgress(40, emitter);
                        requestUploadFiles(modifier, single, emitter);
                    }
                });
            }
        }

    }

    /*
     * 上传文件
     * */
    private void requestUploadFiles(RequestModifier modifier, RequestSingle single, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Copies the presign entry and tags it with the effect id. requestCloudEffectDeal later
        // sends that id as the effect operation.
        FullUploadFileInfo fullUploadFileInfo = new FullUploadFileInfo().copyFrom(single.uploadFileInfo);
        Debugger.logDebug(logTag, "useUploadFiles use is selected clip's uploadFileInfo" + fullUploadFileInfo.toString());

        fullUploadFileInfo.setThreeDCartoonId(single.cloudEffectId);
        Disposable disposableUpload = CloudEffectNetManager.getInstance().uploadFile(fullUploadFileInfo, new OnUploadListener<FullUploadFileInfo>() {
            @Override
            public void onProgress(FullUploadFileInfo fullUploadFileInfo, final long progress, final long contentLength, final boolean done) {
                // Upload byte progress is only logged and never reaches the listener.
                if (done) {
                    Debugger.logDebug(logTag, "onProgress bytesRead:" + progress + " contentLength:" + contentLength + " done. fullUploadFileInfo:" + fullUploadFileInfo);
                }
            }

            @Override
            public void onSuccess(FullUploadFileInfo fullUploadFileInfo, String msg) {
                Debugger.logDebug(logTag, "onFinish  fullUploadFileInfo:" + fullUploadFileInfo.toString());
                // Deletes the file named by the upload info once the upload succeeds. The info is
                // then kept for the deal and download stages.
                CloudEffectUtil.deleteFile(fullUploadFileInfo.getFileName());
                single.fullUploadFileInfo = fullUploadFileInfo;
                // Progress 60 is emitted after the upload succeeds, and then the deal request
                // starts.
                emitProgress(60, emitter);
                requestCloudEffectDeal(modifier, single, emitter);
            }

            @Override
            public void onFailure(FullUploadFileInfo fullUploadFileInfo, String errMsg) {
                Debugger.logError(logTag, "onError errMsg:" + errMsg + " fullUploadFileInfo:" + fullUploadFileInfo);
                onSingleFinished(modifier, single, null, emitter);
            }
        });
        modifier.addDisposable(disposableUpload);


    }

    /*
     * 请求云端处理
     * */
    private void requestCloudEffectDeal(RequestModifier modifier, RequestSingle single, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Builds a deal request with exactly one file entry describing the uploaded file. The
        // entry holds its name, its local length as size, the fixed type 3 and its URL, and the
        // request's effect operation comes from the tagged id.
        FullUploadFileInfo fullUploadFileInfo = single.fullUploadFileInfo;
        Debugger.logDebug(logTag, "requestCloudEffect request3DCartoonDeal Good job!" + fullUploadFileInfo);
        CloudEffectDealRequest threeDCartoonDealRequest = new CloudEffectDealRequest();
        threeDCartoonDealRequest.setEffectOp(fullUploadFileInfo.getThreeDCartoonId());
        List<RequestFileInfo> fileList = new ArrayList<>();
        RequestFileInfo raeFileInfo = new RequestFileInfo();
        int size = (int) new File(fullUploadFileInfo.getFileName()).length();
        raeFileInfo.setSize(size);
        raeFileInfo.setFileName(fullUploadFileInfo.getFileName());
        raeFileInfo.setFileType(3);
        raeFileInfo.setUrl(fullUploadFileInfo.getUrl());
        fileList.add(raeFileInfo);
        threeDCartoonDealRequest.setFileInfoList(fileList);
        Single<CloudEffectDealResponse> singleRequest3DCartoonDeal = CloudEffectNetManager.getInstance().
                request3DCartoonDeal(threeDCartoonDealRequest);
        singleRequest3DCartoonDeal.subscribe(new SingleObserver<CloudEffectDealResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                modifier.addDisposable(disposable);
            }

            @Override
            public void onSuccess(CloudEffectDealResponse threeDCartoonDealResponse) {
                handleDealResponse(threeDCartoonDealResponse);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(logTag, "request3DCartoonDeal onError e:" + e.getMessage());
                onSingleFinished(modifier, single, null, emitter);
            }

            // Stores the response for downloadCloudEffect and emits progress 80 before starting
            // the download.
            public void handleDealResponse(CloudEffectDealResponse threeDCartoonDealResponse) {
                Debugger.logDebug(logTag, "request3DCartoonDeal onSuccess threeDCartoonDealResponse:" + threeDCartoonDealResponse);
                single.dealResponse = threeDCartoonDealResponse;
                emitProgress(80, emitter);
                downloadCloudEffect(modifier, single, emitter);
            }
        });
    }

    /*
     * 下载
     * */
    private void downloadCloudEffect(RequestModifier modifier, RequestSingle single, ObservableEmitter<Resource<RequestSingle>> emitter) {
        // Both the upload info and the deal response must be present. If either is missing, the
        // single ends as an error.
        Debugger.logDebug(logTag, "downloadCloudEffect download mDownloadDisposable:");
        FullUploadFileInfo fullUploadFileInfo = single.fullUploadFileInfo;
        CloudEffectDealResponse threeDCartoonDealResponse = single.dealResponse;
        if (fullUploadFileInfo == null || threeDCartoonDealResponse == null) {
            Debugger.logDebug(logTag, "download  fullUploadFileInfo == null or threeDCartoonDealResponse == null");
            onSingleFinished(modifier, single, null, emitter);
            return;
        }


        Disposable downloadDisposable = CloudEffectNetManager.getInstance().downloadEffectFile(single.targetPath, fullUploadFileInfo, threeDCartoonDealResponse,
                new OnDownloadListener<CloudEffectDealResultEntity>() {
                    @Override
                    public void onProgress(CloudEffectDealResultEntity threeDCartoonDealResultEntity, int progress) {
                        Debugger.logDebug(logTag, "onProgress " + progress);
                    }

                    @Override
                    public void onSuccess(CloudEffectDealResultEntity threeDCartoonDealResultEntity, String msg) {
                        // ret stays -1 when no entity arrives, and the store's -1 is also treated
                        // as failure. The entity is marked with progress 100 and download state 2
                        // before saving. Id 0 means it is inserted as a new row; any other id
                        // updates the existing row.
                        long ret = -1;
                        if (threeDCartoonDealResultEntity != null) {
                            threeDCartoonDealResultEntity.setProgress(100);
                            threeDCartoonDealResultEntity.setDownloadState(2);
                            if (threeDCartoonDealResultEntity.getId() == 0) {
                                ret = CloudEffectStorageManager.getInstance().insertTargetEntity(threeDCartoonDealResultEntity);
                            } else {
                                ret = CloudEffectStorageManager.getInstance().updateTargetEntity(threeDCartoonDealResultEntity);
                            }
                        }
                        if (ret == -1) {
                            onSingleFinished(modifier, single, null, emitter);
                        } else {
                            onSingleFinished(modifier, single, threeDCartoonDealResultEntity, emitter);
                        }
                    }

                    @Override
                    public void onFailure(CloudEffectDealResultEntity threeDCartoonDealResultEntity, String errMsg) {
                        Debugger.logError(logTag, "onError errMsg:" + errMsg + " threeDCartoonDealResultEntity:" + threeDCartoonDealResultEntity);
                        onSingleFinished(modifier, single, null, emitter);
                    }
                });
        modifier.addDisposable(downloadDisposable);

    }

    /**
     * True only for ids strictly between 100 and 200, that is 101 through 199. For example, 150
     * gives true, while 100, 200 and a null argument give false.
     */
    public boolean isCloudEffectInfo(BaseCloudEffectInfo baseCloudEffectInfo) {
        if (baseCloudEffectInfo == null) {
            return false;
        }
        int cloudEffectIdAll = baseCloudEffectInfo.getCloudEffectId();
        return cloudEffectIdAll > 100 && cloudEffectIdAll < 200;
    }


}
