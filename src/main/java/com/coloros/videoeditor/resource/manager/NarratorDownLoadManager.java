/*
 * Downloads a narrator's audio file and the caption style packages it refers to, unzips those
 * packages, and hands the updated entity to a caller's callback. download subscribes to the
 * observable from createObservable on the IO scheduler. That observable counts the files it needs,
 * fetches each one through NetSend into an MD5-named local path, and writes the resulting paths
 * back into the entity and its caption styles. FileProgressListenerProxy merges per-file byte
 * progress into one overall percentage, and FileSubscriber maps onNext and onError to the
 * callback's onSuccess and onFailure. Styles whose template package already exists locally are
 * reused, and styles that share one URL are downloaded once.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;

import com.coloros.common.networklib.NetSend;
import com.coloros.common.networklib.ResponseBean;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.convert.FileResponseConvert;
import com.coloros.common.networklib.exception.NetException;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 字幕/配音资源下载管理
 */
public class NarratorDownLoadManager {
    private static final String TAG = "NarratorDownLoadManager";

    /**
     * Lazily created by getInstance; volatile so a thread that sees a non-null value also sees a
     * fully constructed object.
     */
    private static volatile NarratorDownLoadManager instance;

    /**
     * 获取单例对象
     *
     * @return 对象实例
     */
    public static NarratorDownLoadManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from creating two
        // instances.
        if (instance == null) {
            synchronized (NarratorManager.class) {
                if (instance == null) {
                    instance = new NarratorDownLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 外部调用单个文件下载接口
     *
     * @param narrator 配音entity
     * @param callback 文件下载监听回调
     */
    public void download(NarratorEntity narrator, FileCallBack callback) {
        // A null entity fails at once through the callback, without building an observable.
        if (narrator == null) {
            if (callback != null) {
                callback.onFailure(new Throwable("narrator entity error"));
            }
            return;
        }
        try {
            Observable<NarratorEntity> observable = createObservable(narrator, callback);
            if (observable != null) {
                // The work runs on the Schedulers.io() scheduler. Results and failures reach the
                // callback on the main thread.
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FileSubscriber<>(callback));
            }
        } catch (Exception e) {
            // Only failures while building or subscribing are caught here; errors inside the
            // observable's body arrive through FileSubscriber.onError instead.
            Debugger.logError(TAG, "loadAllFiles error : " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Runs after all downloads. Each caption style with a downloaded or reused package path in
     * fontFile is unzipped into the directory given by CaptionStyleManager.getTemplateZipPath.
     * Only when unzipping succeeds does fontPath become the zip's absolute path and styleName
     * become the unzip directory, so styles that fail keep their earlier values.
     */
    private NarratorEntity processResult(NarratorEntity narrator) {
        Debugger.logDebug(TAG, "dealResult");
        // 字幕样式相关包的解压处理
        List<NarratorCaptionEntity> captionList = narrator.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            return narrator;
        }
        for (NarratorCaptionEntity allCaption : captionList) {
            List<NarratorCaptionEntity.CaptionStyle> captionStyles = allCaption.getCaptionStyles();
            if (captionStyles == null || captionStyles.isEmpty()) {
                continue;
            }
            for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyles) {
                String path = captionStyle.getFontFile();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File zipFile = new File(path);
                String unZipDir = CaptionStyleManager.getTemplateZipPath(zipFile);
                if (!TextUtils.isEmpty(unZipDir) && ZipUtil.unZipFile(zipFile, unZipDir)) {
                    captionStyle.setFontPath(zipFile.getAbsolutePath());
                    captionStyle.setStyleName(unZipDir);
                }
            }
        }
        return narrator;
    }

    /**
     * 创建被观察者对象
     *
     * @param narrator 配音entity
     * @param callback 文件下载监听回调
     * @return 被观察者对象
     */
    public Observable<NarratorEntity> createObservable(final NarratorEntity narrator, final FileCallBack callback) {
        // The body runs only when subscribed, and it runs on the thread chosen by subscribeOn, so
        // the blocking downloads stay off the caller's thread. It emits either the updated entity
        // followed by completion, or a Cause error.
        return Observable.create(new ObservableOnSubscribe<NarratorEntity>() {
            @Override
            public void subscribe(ObservableEmitter<NarratorEntity> emitter) {
                if (emitter == null) {
                    return;
                }
                Debugger.logDebug(TAG, "subscribe loadFile");
                if (narrator == null) {
                    emitter.onError(new NarratorDownLoadManager.Cause("param invalid entity == null", -1));
                    emitter.onComplete();
                    return;
                }
                // 配音文件本地路径
                String path = buildFilePath(narrator.getFileUrl(), "narrator");
                // 已下载的文件数
                int downloadedCount = 0;
                // 统计需要下载总文件数，依次累加
                int sum = 0;

                // 配音文件下载
                if ((narrator.getDownloadState() & 2) == 2
                        && isFileExists(path)) {
                    // 配音文件已存在
                } else {
                    // Bit 2 of the download state marks a completed audio download, but the file
                    // can vanish afterwards, so the state is cleared and the file is counted
                    // whenever either check fails.
                    narrator.setDownloadState(0);
                    sum += 1;
                }

                // 字幕样式文件下载
                List<NarratorCaptionEntity> captionList = narrator.getCaptionList();
                // 去重用set
                Set<String> fileUrlSet = new HashSet<>();

                // Already-installed caption templates; a style whose fontPath matches a template's
                // subtitle id reuses that template's zip instead of downloading it.
                List<CaptionStyleEntity> templateList = CaptionStyleManager.getInstance().getResourceList();
                if (captionList != null) {
                    if (!captionList.isEmpty()) {
                        // 本地已有字幕模板包的样式直接使用本地路径，flag设为下载成功
                        for (NarratorCaptionEntity captions : captionList) {
                            List<NarratorCaptionEntity.CaptionStyle> captionStyles1 = captions.getCaptionStyles();
                            if (captionStyles1 == null || captionStyles1.isEmpty()) {
                                continue;
                            }
                            for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyles1) {
                                // At this point fontPath holds an identifier that is matched
                                // against template subtitle ids; processResult later overwrites it
                                // with a file path.
                                String localPath = findZipFilePath(templateList, captionStyle.getFontPath());
                                if (!TextUtils.isEmpty(localPath) && isFileExists(localPath)) {
                                    // 保存为字幕模板zip包本地file绝对路径
                                    captionStyle.setFontFile(localPath);
                                    // 设置为下载成功
                                    captionStyle.setFlags(2);
                                    continue;
                                }
                                // 需要从网络下载的样式地址
                                String style = captionStyle.getFontName();
                                // fontName holds the style's download URL; styles without one can
                                // be neither reused nor fetched, so they are skipped.
                                if (TextUtils.isEmpty(style)) {
                                    continue;
                                }
                                // 不存在的, 计数累加
                                if (!fileUrlSet.contains(style)) {
                                    // The set makes a URL shared by several styles count once. For
                                    // example, three styles using URLs A, A and B add 2 to sum,
                                    // and later loops download A and B once each.
                                    sum += 1;
                                    fileUrlSet.add(style);
                                }
                            }
                        }
                    }
                }
                // 包装个fileProgressListener类以实现进度监听
                final FileProgressListenerProxy fileProgressListener = new FileProgressListenerProxy(sum, new ProgressCallBack() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }
                });
                // 资源下载过程中，本地文件可能会丢失等等造成的文件不可用 故需要加上isFileExists判断
                if (!((narrator.getDownloadState() & 2) == 2 && isFileExists(path))) {
                    // 检验下载地址的合理性，避免数据库异常情况
                    if (!TextUtils.isEmpty(path)) {
                        // This repeats the earlier state-and-existence test; sum already counts
                        // this file, so the proxy's total matches the number of downloads
                        // attempted. A null path, which buildFilePath returns when hashing or the
                        // download directory fails, skips the audio download without any error.
                        ResponseBean<File> responseBean = downloadFile(narrator.getFileUrl(), path, fileProgressListener);
                        boolean islive = isResponseValid(responseBean, emitter);
                        if (!islive) {
                            emitter.onError(new NarratorDownLoadManager.Cause("responseBean is null", -1));
                            emitter.onComplete();
                            return;
                        }
                        // Marks one finished file, so byte progress for the next file starts from
                        // 1/sum of the bar.
                        fileProgressListener.setProgress(1);
                        // 资源下载成功后，内存数据处理
                        if (islive && responseBean.getData() != null) {
                            narrator.setFilePath(responseBean.getData().getPath());
                        }
                        // Caption downloads continue counting from here. If the audio file was
                        // already present, the count stays 0 and the first style download raises
                        // it to 1.
                        downloadedCount = 1;
                    }
                }
                // 没有需要下载的字幕样式文件
                if (fileUrlSet.isEmpty()) {
                    // No styles need fetching, but reused local packages still need unzipping, so
                    // processResult runs before the entity is marked complete.
                    processResult(narrator);
                    narrator.setDownloadState(2);
                    emitter.onNext(narrator);
                    emitter.onComplete();
                    return;
                }
                // 再行下载字幕文件
                for (String styleUrl : fileUrlSet) {
                    // Iteration order over the HashSet is unspecified, so styles may download in
                    // any order; progress only counts files and does not depend on which one
                    // finishes first.
                    if (TextUtils.isEmpty(styleUrl)) {
                        continue;
                    }
                    String localpath = buildFilePath(styleUrl, "captionStyle");
                    if (TextUtils.isEmpty(localpath)) {
                        continue;
                    }
                    // The first failed or non-zero-code response stops the whole job with an
                    // error, and any styles not yet downloaded keep their old paths.
                    ResponseBean<File> responseBean = downloadFile(styleUrl, localpath, fileProgressListener);
                    // 若返回错误 发射error 结束
                    boolean isLive = isResponseValid(responseBean, emitter);
                    if (!isLive) {
                        emitter.onError(new NarratorDownLoadManager.Cause("responseBean is null", -1));
                        emitter.onComplete();
                        return;
                    }

                    // The finished count feeds the proxy's base fraction. For example, with sum 3,
                    // after the second file the next file's progress starts at 66.
                    downloadedCount = downloadedCount + 1;
                    fileProgressListener.setProgress(downloadedCount);
                    // 资源下载成功后，内存数据处理
                    if (isLive && responseBean != null) {
                        File file = responseBean.getData();
                        if (file != null) {
                            // Every style whose fontName equals this URL gets the same downloaded
                            // file and is flagged 2, which is how one download serves duplicate
                            // styles.
                            for (NarratorCaptionEntity captions : captionList) {
                                List<NarratorCaptionEntity.CaptionStyle> captionStyles1 = captions.getCaptionStyles();
                                if (captionStyles1 == null || captionStyles1.isEmpty()) {
                                    continue;
                                }
                                for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyles1) {
                                    String fontName = captionStyle.getFontName();
                                    if (styleUrl.equals(fontName)) {
                                        captionStyle.setFontFile(file.getPath());
                                        captionStyle.setFlags(2);
                                    }
                                }
                            }
                        }
                    }
                }
                //下载文件的解压缩处理
                processResult(narrator);
                // 将该文件设置为下载成功
                narrator.setDownloadState(2);
                // Download state 2 is set just before emission, so a later call sees a completed
                // state and checks only whether the audio file still exists.
                emitter.onNext(narrator);
                emitter.onComplete();
            }
        });
    }

    /**
     * 判断网络返回是否有效，无效时需要结束，不去执行后面的代码
     *
     * @param responseBean 网络返回数据bean
     * @param e            被观察者发射对象
     * @return true则合法，false 则需要结束了
     */
    private boolean isResponseValid(ResponseBean<File> responseBean, ObservableEmitter<NarratorEntity> e) {
        // A null response, which downloadFile returns when NetSend throws, is treated the same as
        // a non-zero response code.
        if (responseBean == null) {
            return false;
        }
        return responseBean.getCode() == 0;
    }

    /**
     * 通过NetSend下载文件到本地路径
     *
     * @param fileUrl  文件url
     * @param filePath 文件存储本地路径
     * @param listener 文件下载事件监听器
     * @return responseBean
     */
    private ResponseBean<File> downloadFile(String fileUrl, String filePath, ProgressListener listener) {
        // The converter writes the response body to filePath and reports byte progress to the
        // listener while it streams.
        FileResponseConvert converter = new FileResponseConvert(new File(filePath), listener);
        ResponseBean<File> responseBean = null;
        try {
            // The request is sent as a POST with no parameters or headers; NetException and
            // IOException are swallowed, so the caller sees only a null result.
            responseBean = NetSend.getInstance().sendPost(fileUrl, null, null, converter);
        } catch (NetException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        }
        return responseBean;
    }

    /**
     * Returns the zip path of the first template whose subtitle id equals fontPath, or null when
     * the list is null, empty or has no match.
     */
    private String findZipFilePath(List<CaptionStyleEntity> sources, String fontPath) {
        if (sources != null && !sources.isEmpty()) {
            for (CaptionStyleEntity template : sources) {
                if (template.getSubtitleId().equals(fontPath)) {
                    return template.getZipFilePath();
                }
            }
        }
        return null;
    }

    private boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 用传入的url转成MD5生成本地路径
     *
     * @param fileUrl 文件url
     * @param style   文件类型
     * @return file path
     */
    private String buildFilePath(String fileUrl, String style) {
        // The file name is the MD5 hex of the URL, so the same URL always maps to the same local
        // file, and a repeated download overwrites that file. Returns null if either the hash or
        // the per-type download directory is empty.
        String name = EncryptUtils.md5HexOfString(fileUrl);
        String downloadPath = ResourceUtils.getDownloadPath(style);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(downloadPath)) {
            return null;
        }
        return downloadPath + File.separator + name;
    }

    /**
     * 文件下载进度通知接口。
     */
    public interface ProgressCallBack {
        /**
         * 进度变化通知
         *
         * @param progress 进度
         */
        void onProgress(int progress);
    }

    /**
     * 文件下载回调接口。
     */
    public interface FileCallBack<T> extends ProgressCallBack {
        /**
         * 文件下载完毕通知
         *
         * @param t 类型
         */
        void onSuccess(T t);

        /**
         * 文件下载失败回调
         *
         * @param e 文件下载异常
         */
        void onFailure(Throwable e);
    }

    /**
     * 文件下载订阅者
     *
     * @param <T> t
     */
    public static class FileSubscriber<T> implements Observer<T> {
        /**
         * May be null; every callback call below checks for null first.
         */
        private FileCallBack callback;

        public FileSubscriber(FileCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(T t) {
            if (callback != null) {
                callback.onSuccess(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Converts the byte progress of the file being downloaded into an overall percentage across
     * totalCount files. setProgress must be called with the number of finished files before the
     * next download starts.
     */
    class FileProgressListenerProxy implements ProgressListener {

        private int currentCount = 0;
        private int totalCount = 0;
        private ProgressCallBack callback;

        public FileProgressListenerProxy(int totalCount, ProgressCallBack callback) {
            this.totalCount = totalCount;
            this.callback = callback;
        }

        public void setProgress(int currentCount) {
            this.currentCount = currentCount;
        }

        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // Fraction already finished. A value of 1 or more is reset to 0 so that finishing the
            // last file does not add a full 100 on top of further byte progress.
            float prevProgress = currentCount * 1.0f / totalCount;
            prevProgress = prevProgress >= 1.0f ? 0 : prevProgress;

            // The current file contributes at most 100/totalCount. For example, with totalCount 3,
            // one file finished, and 50 of 100 bytes read: (int)(0.5*100/3)=16 plus 33.3 gives 49.
            final int progress = (int) ((int) (bytesRead * 1.0f / contentLength * 100.0f / totalCount)
                    + prevProgress * 100.0f);

            Debugger.logDebug(TAG, "progress = " + progress + ",mDownCount = "
                    + totalCount + ",mDownLoadId =  " + currentCount);

            // Delivery is posted through MainSwitchHandler, so callback.onProgress runs there
            // rather than on the download thread.
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // 下载全部完成前进度不超过99
                    if (progress <= 99) {
                        // Values above 99 are dropped, so completion is signalled only by
                        // onSuccess and never by a progress value of 100.
                        callback.onProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * 下载异常类
     */
    public static class Cause extends Exception {

        /**
         * Error code supplied by the thrower; every Cause raised in this class uses -1.
         */
        private int mCode;

        /**
         * 构造方法, 使用指定的消息和错误码构造Cause对象
         *
         * @param message 异常信息
         * @param code    错误码
         */
        public Cause(String message, int code) {
            super(message);
            this.mCode = code;
        }

        public int getCode() {
            return mCode;
        }

    }
}
