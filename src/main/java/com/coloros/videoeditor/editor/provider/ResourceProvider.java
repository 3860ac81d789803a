/*
 * Downloads, installs and applies the resources that a template timeline needs, as one RxJava
 * chain started by download. checkoutResource asks each registered executor which resources are
 * missing, ResourceDownloadSubscriber fetches them, installEffects installs effect packages, and
 * transformTimeline lets every timeline executor replace resources in the timeline. init must run
 * first, because every stage looks up executors in the two maps it fills. The download listeners
 * record each file path in taskTypes, and download stores its subscription, so clearCache can
 * cancel files in flight and dispose the chain. Results keyed by feedId are kept in an LRU cache
 * for getDownloadResult.
 */
package com.coloros.videoeditor.editor.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BackgroundResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BaseResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BaseTimelineResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionCartoonResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionFontResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionStyleResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionTemplateResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CartoonResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.FaceStickerResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.FilterResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.LocalResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.MusicResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.NarratorResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.StickerResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.TemplateVideoResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.TransitionResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.VideoFxResourceExecutor;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper.ResourceRequestSet;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper.ResourceResultSet;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源下载及安装
 */
public class ResourceProvider implements IResourceProvider {

    /**
     * The subscriber and listener classes in this package use this as their log tag too.
     */
    static final String TAG = "ResourceProvider";
    /**
     * This is a LinkedHashMap, so checkoutResource and updateTimeline visit types in the order in
     * which init registers them.
     */
    HashMap<String, BaseTimelineResourceExecutor<?>> timelineExecutors;
    /**
     * Holds only "template_video", which is not a timeline executor; clearCache and downloadNet
     * look it up here.
     */
    HashMap<String, BaseResourceExecutor<?, ?>> executors;
    /**
     * LruCache's default size of one per entry makes the limit 16 * 1024 = 16384 results.
     */
    private LruCache<String, ResourceDownloadResult<ITimeline>> resultCache;
    /**
     * Maps file path to resource type for downloads that have started; the listeners write it
     * under this object's monitor, and clearCache empties it.
     */
    HashMap<String, String> taskTypes;
    private Disposable subscription;
    /**
     * Gates the heavier logs, such as the JSON dumps of whole timelines and request sets.
     */
    static boolean verbose = true;

    public ResourceProvider() {
        timelineExecutors = new LinkedHashMap<>();
        executors = new HashMap<>();
        resultCache = new LruCache<>(16 * 1024);
        taskTypes = new HashMap<>();
    }

    @Override
    public void download(ResourceDownloadInfo<ITimeline> downloadInfo,
                         IResourceDownloadListener downloadListener) {
        Debugger.logDebug(TAG, "downLoadTemplate start");
        // Cancels any earlier download and disposes its chain before the new one begins, so the
        // earlier chain does not keep running alongside it.
        clearCache();
        // concatMap runs the stages strictly one after another: download, then install, then the
        // timeline transform, each taking the previous stage's emission.
        Observable.create(new ObservableOnSubscribe<ResourceRequestSet>() {
            @Override
            public void subscribe(ObservableEmitter<ResourceRequestSet> emitter) throws Exception {
                // A missing info or timeline fails the chain here, before checkoutResource
                // dereferences them.
                if (downloadInfo == null || downloadInfo.timeline == null) {
                    emitter.onError(new Throwable("downloadInfo  error empty"));
                } else {
                    Debugger.logDebug(TAG, "downLoadTemplate downloadInfo localResourceUrl: "
                            + downloadInfo.resourceUrl);
                    // This runs inside subscribe, on the subscribing thread, because no
                    // subscribeOn is applied to the chain.
                    ResourceRequestSet requestSet = checkoutResource(downloadInfo);
                    if (verbose) {
                        Debugger.logDebug(TAG, "downLoadTemplate subscribe resourceRequestSet: "
                                + JsonUtil.toJson(requestSet));
                    }
                    emitter.onNext(requestSet);
                }
            }
        }).concatMap(resourceRequestSet
                -> chainDownload(downloadInfo, downloadListener,
                resourceRequestSet)).concatMap(resourceResultSet
                -> chainInstall(downloadInfo, resourceResultSet)).concatMap(
                resourceResultSet -> chainTransform(
                        downloadInfo, resourceResultSet))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResourceDownloadResult<ITimeline>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored under the provider's monitor, which is the same monitor clearCache takes
                // before it disposes the subscription.
                synchronized (ResourceProvider.this) {
                    subscription = d;
                }
            }

            @Override
            public void onNext(ResourceDownloadResult<ITimeline> result) {
                Debugger.logDebug(TAG, "downLoadTemplate onNext time:" + JsonUtil.toJson(result.data));
                // Results are cached only when a feed id is present; the cached entry wraps
                // result.data.clone() rather than the object handed to the listener.
                if (!TextUtils.isEmpty(downloadInfo.feedId)) {
                    ResourceDownloadResult<ITimeline> downloadResult =
                            new ResourceDownloadResult<>(result.data.clone());
                    ResourceDownloadResult<ITimeline> rlt = resultCache.get(downloadInfo.feedId);
                    // Message precedence: a non-empty new message wins; otherwise the message of
                    // the previous cached entry for this feed is kept.
                    if (rlt != null) {
                        downloadResult.message = rlt.message;
                    }
                    if (!TextUtils.isEmpty(result.message)) {
                        downloadResult.message = result.message;
                    }
                    resultCache.put(downloadInfo.feedId, downloadResult);
                }
                if (downloadListener != null) {
                    downloadListener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(TAG, "downLoadTemplate onError e:" + e.getMessage());
                if (downloadListener != null) {
                    // Only the message reaches the listener; the Throwable itself is dropped.
                    downloadListener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                Debugger.logDebug(TAG, "downLoadTemplate onComplete");
            }
        });

    }

    private ObservableSource<ResourceResultSet> chainDownload(ResourceDownloadInfo<ITimeline> downloadInfo,
                                                              IResourceDownloadListener downloadListener,
                                                              ResourceRequestSet resourceRequestSet) throws Exception {
        // The request set from the first stage drives a new ResourceDownloadSubscriber, and the
        // chain waits until that subscriber emits its result set.
        return downloadResources(downloadInfo, resourceRequestSet, downloadListener);
    }

    private ObservableSource<ResourceResultSet> chainInstall(ResourceDownloadInfo<ITimeline> downloadInfo,
                                                             ResourceResultSet resourceResultSet) throws Exception {
        // Installs using the timeline executors only; "template_video" results pass straight
        // through.
        return installEffects(timelineExecutors, downloadInfo, resourceResultSet);
    }

    private ObservableSource<ResourceDownloadResult<ITimeline>> chainTransform(
            ResourceDownloadInfo<ITimeline> downloadInfo,
            ResourceResultSet resourceResultSet) throws Exception {
        // Transforms the timeline held in downloadInfo itself.
        return transformTimeline(downloadInfo.timeline, downloadInfo, resourceResultSet);
    }


    @Override
    public void clearCache() {
        synchronized (this) {
            Debugger.logDebug(TAG, "cancelDownload current task List: "
                    + taskTypes.size());
            // Removing through the iterator keeps the walk valid. Entries with a non-empty path
            // are removed whether or not an executor was found; an entry with an empty path is
            // skipped and stays in the map.
            Iterator<Map.Entry<String, String>> iterator = taskTypes.entrySet().iterator();
            while (iterator.hasNext()) {
                String filePath = iterator.next().getKey();
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                String type = taskTypes.get(filePath);
                if (!TextUtils.isEmpty(type)) {
                    BaseResourceExecutor executor;
                    // Uses the same rule for choosing a map by type as
                    // ResourceDownloadSubscriber.downloadNet.
                    if ("template_video".equalsIgnoreCase(type)) {
                        executor = executors.get(type);
                    } else {
                        executor = timelineExecutors.get(type);
                    }
                    if (executor != null) {
                        executor.cancelDownload(filePath);
                    }
                }
                iterator.remove();
            }
            // Disposing also stops the later stages of the chain that download built, such as
            // install and transform.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    @Override
    public boolean isDownloaded(ResourceDownloadInfo<ITimeline> resourceDownloadInfo) {
        ResourceRequestSet resourceRequestSet = checkoutResource(resourceDownloadInfo);
        if (resourceRequestSet == null) {
            return false;
        }
        // True when checkoutResource finds anything to fetch: a requested item, a local URL or the
        // needDownload flag.
        return resourceRequestSet.getResourceCount() > 0
                || !TextUtils.isEmpty(resourceRequestSet.localResourceUrl)
                || resourceRequestSet.needDownload;
    }

    @Override
    public ResourceDownloadResult<ITimeline> getDownloadResult(String feedId) {
        // The entry is looked up twice, and each lookup refreshes its place in the LRU order.
        if (resultCache.get(feedId) != null) {
            Debugger.logDebug(TAG, "queryResourceResult has download");
            ResourceDownloadResult<ITimeline> rlt = resultCache.get(feedId);
            // Returns a new result wrapping data.clone() rather than the cached object, or null
            // when nothing is cached for the feed.
            return new ResourceDownloadResult<>(rlt.data.clone(), rlt.message);
        }
        return null;
    }

    @Override
    public ResourceRequestSet buildRequestSet(
            ResourceDownloadInfo<ITimeline> downloadInfo) {
        // Same as checkoutResource; no download is started.
        return checkoutResource(downloadInfo);
    }

    @Override
    public Observable<Map<String, Object>> observeFeedInfo(VideoFeedVO videoFeedVO) {
        return MusicInTemplateManager.getInstance().queryEntityByFeedInfo(videoFeedVO);
    }

    @Override
    public Observable<Long> observeSummaryProgress(int localMediaType, long id, VideoFeedVO videoFeedVO) {
        return MusicInTemplateManager.getInstance().handleEntity(videoFeedVO, localMediaType, id);
    }

    /**
     * 下载资源
     */
    private Observable<ResourceResultSet> downloadResources(final ResourceDownloadInfo<ITimeline> downloadInfo,
                                                            final ResourceRequestSet resourceRequestSet,
                                                            final IResourceDownloadListener listener) {
        Debugger.logDebug(TAG, "downLoadResource start");
        // Each call builds a new subscriber, so progress and finish counts start from zero for
        // every request set.
        return Observable.create(new ResourceDownloadSubscriber(this, resourceRequestSet, downloadInfo, listener));
    }

    /**
     * 根据执行器下载
     */
    final <T> void downloadByExecutor(BaseResourceExecutor<T, ?> downExecutor,
                                      ResourceDownloadInfo<ITimeline> downloadInfo,
                                      String type, T value,
                                      FileDownloadListener listener) {
        Debugger.logDebug(TAG, "downloadResource type:" + type);
        // A missing executor for the type starts nothing, and the listener then gets no callbacks.
        if (downExecutor != null) {
            downExecutor.downloadResource(value, downloadInfo, listener);
        }
    }

    /**
     * 将资源信息转为时间轴对象
     */
    public Observable<ResourceDownloadResult<ITimeline>> transformTimeline(
            final ITimeline timeline,
            final ResourceDownloadInfo<ITimeline> downloadInfo,
            final ResourceResultSet resultSet) {
        Debugger.logDebug(TAG, "transformTimeline");
        return Observable
                .create(new ObservableOnSubscribe<ResourceDownloadResult<ITimeline>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ResourceDownloadResult<ITimeline>> emitter)
                            throws Exception {
                        if (resultSet == null) {
                            emitter.onError(new Throwable("resource result empty"));
                        } else {
                            // Uses the same timeline executors that checkoutResource queried.
                            ITimeline updateTimeline = updateTimeline(timelineExecutors, downloadInfo, resultSet);
                            if (updateTimeline == null) {
                                try {
                                    emitter.tryOnError(new Throwable("updateResource fail"));
                                } catch (Throwable t) {
                                }
                            } else {
                                ResourceDownloadResult<ITimeline> resourceDownloadResult =
                                        new ResourceDownloadResult<>(updateTimeline);
                                // The message is the "template_video" result stored under the
                                // video file URL; it stays null when there is no such entry.
                                HashMap<String, String> msgMap = resultSet.getResources("template_video");
                                if (msgMap != null) {
                                    resourceDownloadResult.message = msgMap.get(downloadInfo.videoFileUrl);
                                }
                                // This is the only stage in the chain that calls onComplete after
                                // its value.
                                emitter.onNext(resourceDownloadResult);
                                emitter.onComplete();
                            }
                        }
                    }
                });
    }

    /**
     * 安装特效
     */
    public static Observable<ResourceResultSet> installEffects(HashMap<String,
            BaseTimelineResourceExecutor<?>> executors,
                                                               final ResourceDownloadInfo<ITimeline> downloadInfo,
                                                               final ResourceResultSet resultSet) {
        Debugger.logDebug(TAG, "installEffect");
        // Created once per call, outside subscribe, so every subscription to the returned
        // Observable shares this object.
        final ResourceResultSet finalRltSet = new ResourceResultSet();
        return Observable.create(new ObservableOnSubscribe<ResourceResultSet>() {
            @Override
            public void subscribe(ObservableEmitter<ResourceResultSet> emitter) throws Exception {
                Iterator<Map.Entry<String, HashMap<?, String>>> iterator =
                        resultSet.getResourceTypeMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, HashMap<?, String>> entry = iterator.next();
                    String type = entry.getKey();
                    HashMap<?, String> effectMap = entry.getValue();
                    //音乐、视频等不需要安装，直接放入结果
                    if (type.equalsIgnoreCase("music") || type.equalsIgnoreCase("video")
                            || type.equalsIgnoreCase("template_video")
                            || type.equalsIgnoreCase("background")) {
                        // Copies each id and path pair of the type into the final set as it is.
                        if (entry.getValue() != null) {
                            Map<?, String> map1 = entry.getValue();
                            Iterator<?> iterator1 = map1.keySet().iterator();
                            while (iterator1.hasNext()) {
                                Object key = iterator1.next();
                                finalRltSet.addResourceResult(entry.getKey(), key, map1.get(key));
                            }
                        }
                        continue;
                    }
                    // Other types with no results are logged and skipped without failing the
                    // stage.
                    if (effectMap == null || effectMap.isEmpty()) {
                        Debugger.logError(TAG, "installEffect,subscribe, effectMap empty, type:" + type);
                        continue;
                    }
                    Iterator<? extends Map.Entry<?, String>> iterator1 = effectMap.entrySet().iterator();
                    while (iterator1.hasNext()) {
                        Map.Entry<?, String> entry1 = iterator1.next();
                        String srcEffectPath = entry1.getValue();
                        StringBuilder stringBuilder = new StringBuilder();
                        // A null executors map, or a type with no executor, skips the item, which
                        // is then left out of the final set.
                        if (executors == null) {
                            continue;
                        }
                        BaseTimelineResourceExecutor<?> effectExecutor = executors.get(type);
                        if (effectExecutor == null) {
                            Debugger.logError(TAG, "installAllEffect executor null");
                            continue;
                        }
                        // installResourceSync writes a package id into stringBuilder; that id, not
                        // the downloaded path, goes into the final set that updateTimeline later
                        // reads.
                        int ret = effectExecutor.installResourceSync(downloadInfo,
                                srcEffectPath, stringBuilder);
                        Debugger.logDebug(TAG, "installEffect rlt:" + ret
                                + ",path:" + srcEffectPath
                                + ", pkgId:" + stringBuilder.toString());
                        finalRltSet.addResourceResult(entry.getKey(),
                                entry1.getKey(), stringBuilder.toString());
                        // Return codes 0 and 2 are accepted. Any other code ends the whole install
                        // with an error, after the failing item has already been added to
                        // finalRltSet, and nothing is emitted.
                        if (!(ret == 0 || ret == 2)) {
                            try {
                                emitter.tryOnError(new Throwable("effect install error"));
                            } catch (Throwable t) {
                            }
                            return;
                        }
                    }
                }
                // Emitted once, after every type and item has been processed.
                emitter.onNext(finalRltSet);
            }
        });
    }

    @Override
    public void init(Context context) {
        //初始化执行器
        timelineExecutors.put("transition", new TransitionResourceExecutor());
        timelineExecutors.put("caption_style", new CaptionStyleResourceExecutor());
        timelineExecutors.put("caption_font", new CaptionFontResourceExecutor());
        timelineExecutors.put("music", new MusicResourceExecutor());
        timelineExecutors.put("video_fx", new VideoFxResourceExecutor());
        timelineExecutors.put("sticker", new StickerResourceExecutor());
        timelineExecutors.put("narrator", new NarratorResourceExecutor());
        // checkoutResource casts the "local" executor to LocalResourceExecutor, and downloadLocal
        // fetches with it. The order of all these puts is the order in which checkoutResource and
        // updateTimeline visit types.
        timelineExecutors.put("local", new LocalResourceExecutor());
        timelineExecutors.put("cartoon", new CartoonResourceExecutor());
        timelineExecutors.put("background", new BackgroundResourceExecutor());
        timelineExecutors.put("caption_cartoon", new CaptionCartoonResourceExecutor());
        timelineExecutors.put("filter", new FilterResourceExecutor());
        timelineExecutors.put("face_sticker", new FaceStickerResourceExecutor());
        timelineExecutors.put("caption_template", new CaptionTemplateResourceExecutor());

        // Kept apart from the timeline executors, so installEffects and updateTimeline never visit
        // it.
        executors.put("template_video", new TemplateVideoResourceExecutor());
    }

    /**
     * 检测需要下载的资源
     */
    public ResourceRequestSet checkoutResource(ResourceDownloadInfo<ITimeline> downloadInfo) {
        ResourceRequestSet requestSet = new ResourceRequestSet();
        // downloadInfo must be non-null, since it is dereferenced at once; this URL later serves
        // as the destination path of the local download.
        requestSet.localResourceUrl = downloadInfo.resourceUrl;
        List<EditableClipInfo> lists = downloadInfo.editableClipInfos;
        List<String> requestList;
        if (verbose) {
            Debugger.logDebug(TAG, "checkoutResource target:"
                    + JsonUtil.toJson(downloadInfo.timeline));
        }
        for (Map.Entry<String, BaseTimelineResourceExecutor<?>> entry :
                timelineExecutors.entrySet()) {
            BaseTimelineResourceExecutor<?> baseTimelineResourceExecutor = entry.getValue();
            // Only the local executor gets the clip list first, and only its result sets
            // needDownload, which is true when it returns a non-empty list.
            if (baseTimelineResourceExecutor.getResourceType().
                    equalsIgnoreCase("local")) {
                ((LocalResourceExecutor) baseTimelineResourceExecutor).
                        setEditableClipInfoList(lists);
                // The double cast reads the executor's list as List<String> without checking its
                // element types.
                requestList = (List<String>) (List) baseTimelineResourceExecutor.checkResource(downloadInfo);
                requestSet.needDownload = requestList != null
                        && !requestList.isEmpty();
            } else {
                requestList = (List<String>) (List) baseTimelineResourceExecutor.checkResource(downloadInfo);
            }
            // A null list leaves the type out of the request set; an empty list is still added.
            if (requestList != null) {
                requestSet.addResourceRequest(baseTimelineResourceExecutor.
                        getResourceType(), requestList);
            }
        }

        for (Map.Entry<String, BaseResourceExecutor<?, ?>> entry :
                executors.entrySet()) {
            BaseResourceExecutor<?, ?> baseResourceExecutor = entry.getValue();
            List<String> resourceRequestList = null;
            if (baseResourceExecutor.getResourceType().equalsIgnoreCase("template_video")) {
                // The template video is checked only when forceDownload is set; otherwise null is
                // passed for its type.
                if (baseResourceExecutor instanceof TemplateVideoResourceExecutor
                        && downloadInfo.forceDownload) {
                    resourceRequestList = ((TemplateVideoResourceExecutor) baseResourceExecutor)
                            .checkResource(downloadInfo.videoFileUrl);
                }
            }
            requestSet.addResourceRequest(baseResourceExecutor.getResourceType(),
                    resourceRequestList);
        }
        Debugger.logDebug(TAG, "checkoutResource : resourceRequestSet:"
                + JsonUtil.toJson(requestSet));
        return requestSet;
    }

    public static ITimeline updateTimeline(HashMap<String, BaseTimelineResourceExecutor<?>> timelineExecutors,
                                           ResourceDownloadInfo<ITimeline> downloadInfo,
                                           ResourceResultSet resultSet) {
        // Every registered timeline executor gets replaceResource with the results stored under
        // its own type, whether or not that type was downloaded.
        if (timelineExecutors != null && !timelineExecutors.isEmpty()) {
            for (Map.Entry<String, BaseTimelineResourceExecutor<?>> entry :
                    timelineExecutors.entrySet()) {
                BaseTimelineResourceExecutor<?> baseResourceExecutor = entry.getValue();
                String resourceType = entry.getKey();
                if (baseResourceExecutor != null) {
                    ((BaseTimelineResourceExecutor) baseResourceExecutor).replaceResource(downloadInfo,
                            resultSet.getResources(resourceType));
                }
            }
            // Both branches return downloadInfo.timeline itself; any replacement is made by the
            // replaceResource calls above, so the object returned is the one the caller passed in.
            return downloadInfo.timeline;
        } else {
            return downloadInfo.timeline;
        }
    }

}
