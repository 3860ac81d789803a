/*
 * Downloads background resources as zip files, unpacks them and records each result in the
 * background table, along two paths. getBackgroundByNet fetches a background's metadata from
 * BackgroundRepository, then downloads, unzips and stores it inside one map step, reporting to a
 * caller's DownloadListener. startDownload works from an entity already in hand, checks for an
 * existing file or a running download, and runs createDownloadObservable on the io scheduler,
 * reporting through the inherited sendProgress and sendDownloadStateWithoutRelated. Both paths
 * name the local file after the MD5 hex of the URL, take the first regular file of the unpacked
 * folder as the source, and keep their subscriptions in disposables for cancelAll.
 */
package com.coloros.videoeditor.background;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.NetSend;
import com.coloros.common.networklib.ResponseBean;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.convert.FileResponseConvert;
import com.coloros.common.networklib.exception.NetException;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.background.data.BackgroundDataBean;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.background.repository.BackgroundRepository;
import com.coloros.videoeditor.background.repository.BackgroundTableHelper;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundDownloadManager extends DownloadManager {
    private static final String TAG = "BackgroundDownloadManager";
    private static volatile BackgroundDownloadManager instance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads reading outside it, and the second null check stops two threads that both passed
     * the first from each creating one.
     */
    public static BackgroundDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundDownloadManager.class) {
                if (instance == null) {
                    instance = new BackgroundDownloadManager();
                }
            }
        }
        return instance;
    }

    public BackgroundDownloadManager() {
        super("com.coloros.videoeditor.backgroundDownloadState");
    }

    /**
     * Holds the subscriptions opened by getBackgroundByNet and downloadResource, so cancelAll can
     * stop those downloads.
     */
    private List<Disposable> disposables = new ArrayList<>();

    /**
     * Receives a whole-number percentage that FileProgressListenerProxy computes from byte counts.
     */
    public interface ProgressCallBack {
        void onProgress(int progress);
    }

    /**
     * Adapts the network library's byte-count ProgressListener to ProgressCallBack and posts each
     * update through MainSwitchHandler, so the callback does not run on the thread doing the
     * download.
     */
    class FileProgressListenerProxy implements ProgressListener {
        private ProgressCallBack callback;

        public FileProgressListenerProxy(ProgressCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(final long current, final long total, final boolean done) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The float division keeps the fraction before scaling: 512 of 2048 bytes
                    // gives 0.25 * 100 = 25, and the cast truncates, so 2047 of 2048 shows 99.
                    // With total 0 the result is NaN or infinity, which the cast turns into 0 or
                    // Integer.MAX_VALUE.
                    callback.onProgress((int) (current * 1.0f / total * 100));
                }
            });
        }
    }

    @Override
    public void cancelAll() {
        // Disposes each subscription still live and empties the list; for a download from
        // downloadResource, disposing fires its doOnDispose, which marks that background failed.
        if (disposables.size() > 0) {
            for (Disposable disposable : disposables) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposables.clear();
        }
    }

    /**
     * Reads the stored record straight from the table, with no network call.
     */
    public BackgroundDataEntity getBackgroundEntity(int backgroundId) {
        return BackgroundTableHelper.getInstance().getById(backgroundId);
    }

    /**
     * The whole download runs inside map, on whatever thread delivers fetchBackground's result;
     * only the final observer moves to the main thread. Each failure inside map calls
     * listener.onFailed with its code and returns an empty path instead of throwing, so onSuccess
     * still runs afterwards.
     */
    public void getBackgroundByNet(final int backgroundId, final DownloadListener listener) {
        Debugger.logDebug(TAG, "enter getBackgroundByNet ");
        BackgroundRepository.getInstance().fetchBackground(backgroundId).map(new Function<BackgroundDataBean, String>() {
            @Override
            public String apply(BackgroundDataBean dataBean) throws Exception {
                if (dataBean == null) {
                    return "";
                }
                int id = dataBean.getId();
                // A download of the same id already running ends this call with an empty path and
                // no onFailed, though onSuccess still reports progress 100.
                if (isInProgress(id)) {
                    return "";
                }
                String destFilePath = "";
                // Clears the inherited cancel flag before this download begins.
                hasBeenCancelled = false;
                listener.onProgress(0);
                String backgroundUrl = dataBean.getUrl();
                // Shadows the method parameter, so the id stored in the table is the one from the
                // fetched bean.
                final int backgroundId = dataBean.getId();
                if (TextUtils.isEmpty(backgroundUrl)) {
                    listener.onFailed(1677);
                    return "";
                }
                // The URL is hashed here only to check that a name can be made;
                // getResourceFilePath hashes it again to build the path.
                String fileName = EncryptUtils.md5HexOfString(backgroundUrl);
                String downloadPath = ResourceUtils.getDownloadPath("background");
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadPath)) {
                    listener.onFailed(1672);
                    return "";
                }
                FileProgressListenerProxy fileProgressListenerProxy = new FileProgressListenerProxy(
                        new ProgressCallBack() {
                            @Override
                            public void onProgress(int progress) {
                                listener.onProgress(progress);
                                Debugger.logDebug(TAG, "onProgress = " + progress);
                            }
                        }
                );

                // Gives downloadPath/<MD5 hex of the URL>, so a given URL always maps to the same
                // local file.
                String loadPath = getResourceFilePath(backgroundUrl, "background");
                if (TextUtils.isEmpty(loadPath)) {
                    listener.onFailed(1665);
                    return "";
                }
                // Blocks this thread until the GET finishes, with progress posted through the
                // proxy; a null bean or a non-zero code counts as failure.
                ResponseBean<File> fileResponseBean = fetchFile(backgroundUrl, loadPath, fileProgressListenerProxy);
                if (isResponseSuccess(fileResponseBean)) {
                    File zipFile = fileResponseBean.getData();
                    // The zip unpacks into a folder named after the downloaded file, under
                    // resource/background/zip in the app files directory.
                    String zipPath = getBackgroundZipPath(zipFile.getName());
                    Debugger.logDebug(TAG, "getBackgroundByNet zipPath : " + zipPath);
                    if (TextUtils.isEmpty(zipPath) || !ZipUtil.unZipFile(zipFile, zipPath)) {
                        listener.onFailed(1665);
                    } else {
                        File sourceDir = new File(zipPath);
                        if (sourceDir.exists()) {
                            String sourceFileName = "";
                            String sourceFilePath = "";
                            String[] fileList = sourceDir.list();
                            if (fileList != null && fileList.length > 0) {
                                // Takes the first entry, in the order File.list returns, that is a
                                // regular file, skipping folders: for a folder holding preview/
                                // and bg.mp4, bg.mp4 is chosen. File.list gives no fixed order, so
                                // with several files the choice can differ.
                                Loop:
                                for (String childFile : fileList) {
                                    if (!TextUtil.isEmpty(childFile) &&
                                            !TextUtil.isEmpty(sourceDir.getAbsolutePath())
                                    ) {
                                        String filePath = sourceDir.getAbsolutePath() + File.separator + childFile;
                                        File file = new File(filePath);
                                        if (file.exists() && !file.isDirectory()) {
                                            sourceFileName = childFile;
                                            sourceFilePath = filePath;
                                            break Loop;
                                        }
                                    }
                                }
                            }
                            // The record is inserted even when no regular file was found;
                            // sourcePath is then empty and the returned destFilePath stays empty
                            // too.
                            BackgroundDataEntity backgroundDataEntity = new BackgroundDataEntity();
                            backgroundDataEntity.setDataId(backgroundDataEntity.getDataId());
                            backgroundDataEntity.setBackgroundId(backgroundId);
                            backgroundDataEntity.setBackgroundUrl(dataBean.getUrl());
                            backgroundDataEntity.setThumbnailUrl(dataBean.getThumbnailUrl());
                            backgroundDataEntity.setSourceDir(zipPath);
                            // Only the file name is stored; the full path is sourceDir plus this
                            // name, and that full path is what map returns.
                            backgroundDataEntity.setSourcePath(sourceFileName);
                            backgroundDataEntity.setBackgroundOrder(dataBean.getOrder());
                            BackgroundTableHelper.getInstance().insert(backgroundDataEntity);
                            destFilePath = sourceFilePath;
                        } else {
                            listener.onFailed(1665);
                        }
                    }
                } else {
                    listener.onFailed(1665);
                }
                Debugger.logDebug(TAG, "download finish! destFilePath = " + destFilePath);
                return destFilePath;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(String destFilePath) {
                        Debugger.logDebug(TAG, "getBackgroundByNet onSuccess ");
                        //下载结束
                        listener.onProgress(100);
                        //下载成功
                        listener.onErrorMessage(destFilePath);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Debugger.logError(TAG, "getBackgroundByNet onError = " + throwable.getMessage());
                        listener.onFailed(1665);
                    }
                });
    }

    /**
     * 下载具体逻辑
     *
     * @param backgroundDataEntity 背景下载资源类
     */
    public void startDownload(BackgroundDataEntity backgroundDataEntity) {
        // The checks run in this order: a null entity reports state 4 with id -1, an existing
        // source file reports state 2 without downloading, and a running download reports state 1,
        // so an entity whose file exists is never downloaded again even while another request
        // runs.
        if (backgroundDataEntity == null) {
            sendDownloadStateWithoutRelated(4, 1674, -1);
            return;
        }
        int backgroundId = backgroundDataEntity.getBackgroundId();
        if (backgroundDataEntity.sourceFileExists()) {//背景文件已存在则直接将状态修改为下载成功
            sendDownloadStateWithoutRelated(2, 292, backgroundId);
            return;
        }
        if (isInProgress(backgroundId)) {//正在下载中
            sendDownloadStateWithoutRelated(1, 291, backgroundId);
            return;
        }
        // Progress 0 goes out before any network work, so listeners see the start first.
        hasBeenCancelled = false;
        sendProgress(backgroundId, 0);
        downloadResource(backgroundDataEntity);
    }

    /**
     * URL and download-folder failures report state 4 at once on the caller's thread, before any
     * subscription; the download itself runs on the io scheduler and its result arrives on the
     * main thread.
     */
    private void downloadResource(final BackgroundDataEntity backgroundDataEntity) {
        String backgroundUrl = backgroundDataEntity.getBackgroundUrl();
        if (TextUtils.isEmpty(backgroundUrl)) {
            sendDownloadStateWithoutRelated(4, 1677, backgroundDataEntity.getBackgroundId());
            return;
        }
        String fileName = EncryptUtils.md5HexOfString(backgroundUrl);
        String downloadPath = ResourceUtils.getDownloadPath("background");
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadPath)) {
            sendDownloadStateWithoutRelated(4, 1672, backgroundDataEntity.getBackgroundId());
            return;
        }
        FileProgressListenerProxy fileProgressListenerProxy = new FileProgressListenerProxy(new ProgressCallBack() {
            @Override
            public void onProgress(int progress) {
                sendProgress(backgroundDataEntity.getBackgroundId(), progress);
            }
        });
        Observable<BackgroundDataEntity> backgroundObservable = createDownloadObservable(backgroundDataEntity, fileProgressListenerProxy);
        if (backgroundObservable == null) {
            sendDownloadStateWithoutRelated(4, 1670, backgroundDataEntity.getBackgroundId());
            return;
        }
        disposables.add(backgroundObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // A cancelled download is marked failed, so it no longer counts as in
                        // progress and a later request starts it again.
                        markFailed(backgroundDataEntity.getBackgroundId());
                    }
                })
                .subscribe(new Consumer<BackgroundDataEntity>() {
                    @Override
                    public void accept(BackgroundDataEntity backgroundDataEntity) throws Exception {
                        // Progress 100 is sent before the success state; this runs once, for the
                        // single entity the observable emits.
                        sendProgress(backgroundDataEntity.getBackgroundId(), 100);
                        sendDownloadStateWithoutRelated(2, 289, backgroundDataEntity.getBackgroundId());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the observable, whether a missing path, a failed fetch or
                        // a failed unzip, ends as state 4 with code 1665.
                        sendDownloadStateWithoutRelated(4, 1665, backgroundDataEntity.getBackgroundId());
                    }
                }));
    }

    /**
     * Returns a cold Observable: nothing is fetched until subscription, and each subscription
     * downloads again on the subscribing thread. It changes the passed entity in place, setting
     * sourceDir once unzipping succeeds and sourcePath once a regular file is found.
     */
    public Observable<BackgroundDataEntity> createDownloadObservable(final BackgroundDataEntity backgroundDataEntity,
                                                                     final ProgressListener progressListener) {
        return Observable.create(
                new ObservableOnSubscribe<BackgroundDataEntity>() {
                    @Override
                    public void subscribe(ObservableEmitter<BackgroundDataEntity> observableEmitter) throws Exception {
                        String loadPath = getResourceFilePath(backgroundDataEntity.getBackgroundUrl(), "background");
                        if (TextUtils.isEmpty(loadPath)) {
                            // tryOnError does nothing once the subscriber has disposed, so a
                            // cancelled download raises no undeliverable error.
                            observableEmitter.tryOnError(new Throwable("download background loadPath is null"));
                            return;
                        }
                        ResponseBean<File> fileResponseBean = fetchFile(backgroundDataEntity.getBackgroundUrl(), loadPath, progressListener);
                        if (isResponseSuccess(fileResponseBean)) {
                            File templateZip = fileResponseBean.getData();
                            String zipPath = getBackgroundZipPath(templateZip.getName());
                            boolean sourceFound = false;
                            if (!TextUtils.isEmpty(zipPath) && ZipUtil.unZipFile(templateZip, zipPath)) {
                                // sourceDir is set before the search, so a failed search leaves
                                // the entity with the new folder but its earlier sourcePath.
                                backgroundDataEntity.setSourceDir(zipPath);
                                File sourceDir = new File(zipPath);
                                if (sourceDir.exists()) {
                                    String[] fileList = sourceDir.list();
                                    if (fileList != null && fileList.length > 0) {
                                        // Same first-regular-file rule as getBackgroundByNet.
                                        Loop:
                                        for (String childFile : fileList) {
                                            if (!TextUtil.isEmpty(childFile) &&
                                                    !TextUtil.isEmpty(sourceDir.getAbsolutePath())
                                            ) {
                                                String filePath = sourceDir.getAbsolutePath() + File.separator + childFile;
                                                File file = new File(filePath);
                                                if (file.exists() && !file.isDirectory()) {
                                                    backgroundDataEntity.setSourcePath(childFile);
                                                    sourceFound = true;
                                                    break Loop;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The entity is emitted before it is inserted into the table. When
                            // unzipping failed or no file was found, an error is emitted instead.
                            if (!sourceFound) {
                                observableEmitter.tryOnError(new Throwable("download background unzip failed"));
                                return;
                            }
                            observableEmitter.onNext(backgroundDataEntity);
                            BackgroundTableHelper.getInstance().insert(backgroundDataEntity);
                            observableEmitter.onComplete();
                        } else {
                            observableEmitter.tryOnError(new Throwable("download background failed:"));
                        }
                    }
                }
        );

    }

    /**
     * Builds <files dir>/resource/background/zip/<zipName>; for files dir F and zipName abc the
     * result is F/resource/background/zip/abc. Returns null when the app context, the name or the
     * files dir is missing; the context is only checked, not used in the path.
     */
    public static String getBackgroundZipPath(String zipName) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Debugger.logError(TAG, "getTemplateZipPath context is null, zipName = " + zipName);
            return null;
        }
        if (TextUtils.isEmpty(zipName)) {
            Debugger.logError(TAG, "getTemplateZipPath zipName is null");
            return null;
        }
        String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir)) {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null, zipName = " + zipName);
            return null;
        }
        return filesDir
                + File.separator
                + "resource"
                + File.separator
                + "background"
                + File.separator
                + "zip"
                + File.separator
                + zipName;
    }

    /**
     * Only code 0 counts as success; a null bean, which fetchFile returns after an exception,
     * counts as failure.
     */
    private boolean isResponseSuccess(ResponseBean<File> responseBean) {
        if (responseBean == null) {
            return false;
        } else {
            return responseBean.getCode() == 0;
        }
    }

    /**
     * Returns null rather than a partial path when hashing or the folder lookup gives nothing, and
     * both callers treat that as a failure.
     */
    private String getResourceFilePath(String backgroundUrl, String resourceDirName) {
        String fileName = EncryptUtils.md5HexOfString(backgroundUrl);
        String downloadPath = ResourceUtils.getDownloadPath(resourceDirName);
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadPath)) {
            return null;
        } else {
            return downloadPath + File.separator + fileName;
        }
    }

    /**
     * A NetException or IOException is caught and leaves the result null, so callers see the
     * failure only through isResponseSuccess, with no message kept.
     */
    private ResponseBean<File> fetchFile(String url, String localPath, ProgressListener progressListener) {
        FileResponseConvert convert = new FileResponseConvert(new File(localPath), progressListener);
        ResponseBean<File> responseBean = null;
        try {
            responseBean = NetSend.getInstance().sendGet(url, null, null, convert);
        } catch (NetException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        }
        return responseBean;
    }
}
