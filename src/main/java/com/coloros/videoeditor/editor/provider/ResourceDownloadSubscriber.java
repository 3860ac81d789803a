/*
 * Runs the download stage of ResourceProvider's chain as an Observable source. subscribe checks
 * the request set and then starts one download per requested item, plus one for the local
 * resource, each with its own listener. The listeners call updateProgress, which merges the
 * progress of each task into one percentage for the IResourceDownloadListener. They also call
 * onTaskFinished, which counts completions against totalCount and emits the shared result set once
 * the count is reached. lock serialises the emitter calls that come from different download
 * callbacks.
 */
package com.coloros.videoeditor.editor.provider;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BaseResourceExecutor;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListenerProxy;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class ResourceDownloadSubscriber implements ObservableOnSubscribe<TemplateResourceSetHelper.ResourceResultSet> {
    final ResourceProvider provider;
    final TemplateResourceSetHelper.ResourceRequestSet requestSet;
    final ResourceDownloadInfo downloadInfo;
    final IResourceDownloadListener listener;
    final Object lock;
    /**
     * Holds the latest progress for each task key: "local" for the local resource and "type/id"
     * for each net item.
     */
    HashMap<String, Float> progressMap;
    /**
     * True when a local resource has to be fetched; it adds one task to totalCount and makes
     * updateProgress use its weighted formula.
     */
    boolean needLocal;
    int totalCount;
    AtomicInteger finishCount;

    ResourceDownloadSubscriber(ResourceProvider provider, TemplateResourceSetHelper.ResourceRequestSet resourceRequestSet, ResourceDownloadInfo downloadInfo, IResourceDownloadListener listener) {
        this.provider = provider;
        this.requestSet = resourceRequestSet;
        this.downloadInfo = downloadInfo;
        this.listener = listener;
        lock = new Object();
        progressMap = new HashMap<>();
        needLocal = hasLocalResource(requestSet);
        // Example: a getResourceCount() of 3 with needLocal true gives totalCount 4, so
        // onTaskFinished emits on its fourth call.
        totalCount = resourceRequestSet.getResourceCount() + (needLocal ? 1 : 0);
        finishCount = new AtomicInteger(0);
    }

    private boolean hasLocalResource(TemplateResourceSetHelper.ResourceRequestSet resourceRequestSet) {
        // True only when a local URL is present and needDownload is set; the URL is read from the
        // requestSet field and the flag from the argument.
        return !TextUtils.isEmpty(requestSet.localResourceUrl)
                && resourceRequestSet.needDownload;
    }

    @Override
    public void subscribe(final ObservableEmitter<TemplateResourceSetHelper.ResourceResultSet> emitter) {
        Debugger.logDebug(ResourceProvider.TAG, "downLoadResource subscribe localResourceUrl: "
                + requestSet.localResourceUrl + ",mTotalCount: " + totalCount);

        TemplateResourceSetHelper.ResourceResultSet finalRltSet = new TemplateResourceSetHelper.ResourceResultSet();
        // There is nothing to fetch, so an empty result set is emitted at once.
        if (requestSet.getResourceCount() == 0 && !hasLocalResource(requestSet)) {
            Debugger.logError(ResourceProvider.TAG, "do not download resource");
            emitter.onNext(finalRltSet);
        } else if (requestSet.needDownload
                && TextUtils.isEmpty(requestSet.localResourceUrl)) {
            // A local download is required but there is no URL to use as its destination, so the
            // stream fails before any download starts.
            Debugger.logError(ResourceProvider.TAG, "download resource, error, localResourceUrl null");
            emitter.onError(new Throwable("need download local resource, url null"));
        } else {
            downloadNet(downloadInfo, emitter, finalRltSet);
        }
    }


    private void downloadLocal(ResourceDownloadInfo<ITimeline> downloadInfo, String destFilePath,
                               ObservableEmitter<TemplateResourceSetHelper.ResourceResultSet> emitter,
                               TemplateResourceSetHelper.ResourceResultSet resultSet) {
        // Skipped when needLocal is false; a "local" entry in the resource map then starts nothing
        // and adds no task.
        if (needLocal) {
            BaseResourceExecutor localResourceExecutor = provider.timelineExecutors.get("local");
            provider.downloadByExecutor(localResourceExecutor, downloadInfo, "local", destFilePath,
                    new FileDownloadListenerProxy(new LocalResourceDownloadListener(this, emitter, resultSet)));
        }
    }

    private void downloadNet(ResourceDownloadInfo<ITimeline> downloadInfo,
                             final ObservableEmitter<TemplateResourceSetHelper.ResourceResultSet> emitter,
                             final TemplateResourceSetHelper.ResourceResultSet resultSet) {
        if (requestSet == null) {
            try {
                synchronized (lock) {
                    emitter.tryOnError(new Throwable("resourceRequestSet  error empty"));
                }
            } catch (Throwable t) {
            }
        } else {
            Debugger.logDebug(ResourceProvider.TAG, "subscribe netRequest cnt："
                    + requestSet.getResourceCount());
            for (Map.Entry<String, List<?>> entry :
                    requestSet.getResourceMap().entrySet()) {
                String type = entry.getKey();
                List value = entry.getValue();
                // The "local" entry goes to downloadLocal, which uses the local URL as the
                // destination rather than the entry's list.
                if ("local".equalsIgnoreCase(type)) {
                    downloadLocal(downloadInfo, requestSet.localResourceUrl, emitter, resultSet);
                } else {
                    // "template_video" lives in the provider's separate executors map; every other
                    // type is looked up among the timeline executors.
                    BaseResourceExecutor resourceExecutor = entry.getKey().equals("template_video") ? provider.executors.get(entry.getKey()) :
                            provider.timelineExecutors.get(entry.getKey());
                    // Each item gets its own listener carrying its index, so its callbacks report
                    // progress and store the result for that exact item.
                    for (int i = 0; i < value.size(); i++) {
                        final int index = i;
                        provider.downloadByExecutor(resourceExecutor, downloadInfo, String.valueOf(entry.getKey()), value.get(i),
                                new NetResourceDownloadListener(this, entry, emitter, value, index, resultSet));
                    }
                }
            }
        }
    }


    /**
     * 更新进度
     */
    synchronized void updateProgress(float singleProgress,
                                     boolean needDownLocal,
                                     String type,
                                     IResourceDownloadListener listener) {
        // The method synchronises on the subscriber itself, not on lock. Each call overwrites the
        // entry for its key, and the total is rebuilt from the latest value of every task seen so
        // far; tasks that have not reported yet count as zero.
        progressMap.put(type, singleProgress);
        if (type.equals("video_fx")) {
            Debugger.logDebug(ResourceProvider.TAG, "updateProgress type:" + type + ", singleProgress:" + singleProgress);
        }

        float progress = 0;
        // Only the local task exists, so its progress is reported unchanged.
        if (needDownLocal && totalCount == 1) {
            Float value = progressMap.get("local");
            if (ResourceProvider.verbose) {
                Debugger.logDebug(ResourceProvider.TAG, "updateProgress mNeedLocal value:" + value);
            }
            if (value != null) {
                progress = value;
            }
        } else if (needDownLocal && totalCount > 1) {
            Iterator<Map.Entry<String, Float>> iterator = progressMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Float> entry = iterator.next();
                String key = entry.getKey();
                Float value = entry.getValue();
                if (ResourceProvider.verbose) {
                    Debugger.logDebug(ResourceProvider.TAG, "updateProgress key: " + key
                            + ", value:" + value + ", mTotalCount:" + totalCount);
                }
                if (key.equalsIgnoreCase("local")) {
                    // The local resource carries 40% of the total, and the other tasks share 60%
                    // equally. Example: totalCount 3, local at 50 and one item at 100 give
                    // 50*40/100 + 100/100*60/2 = 20 + 30 = 50.
                    progress += value * 40 / 100.0f;
                } else {
                    progress += value / 100.0f * 60 / (totalCount - 1);
                }
            }
        } else if (totalCount >= 1) {
            Iterator<Map.Entry<String, Float>> iterator = progressMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Float> entry = iterator.next();
                String key = entry.getKey();
                Float value = entry.getValue();
                if (ResourceProvider.verbose) {
                    Debugger.logDebug(ResourceProvider.TAG, "updateProgress more key: " + key
                            + ", value:" + value);
                }
                // This is a plain average over totalCount: two tasks at 100 and 50 give 100/2 +
                // 50/2 = 75.
                progress += value / totalCount;
            }
        }

        if (ResourceProvider.verbose) {
            Debugger.logDebug(ResourceProvider.TAG, "updateProgress ,progress:" + progress);
        }

        if (listener != null) {
            // The value is truncated to an int, so 49.9 is reported as 49.
            listener.onProgress((int) progress);
        }
    }

    /**
     * 任务完成
     */
    final boolean onTaskFinished(ObservableEmitter<TemplateResourceSetHelper.ResourceResultSet> emitter,
                                        TemplateResourceSetHelper.ResourceResultSet resultSet) {
        // Each call keeps the value returned by its own increment and compares only that value.
        int finished = finishCount.addAndGet(1);
        Debugger.logDebug(ResourceProvider.TAG, "onTaskFinished,finishCnt:" + finished + ","
                + "mTotalCount:" + totalCount);
        // Every call at or beyond totalCount emits resultSet; the return value tells the caller
        // whether this call emitted.
        if (finished >= totalCount) {
            synchronized (lock) {
                emitter.onNext(resultSet);
            }
            Debugger.logDebug(ResourceProvider.TAG, "onTaskFinished finish: resultSet "
                    + JsonUtil.toJson(resultSet));
            return true;
        }
        return false;
    }
}
