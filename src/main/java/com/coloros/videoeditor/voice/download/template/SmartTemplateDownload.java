/*
 * Turns a list of template ids into edited timelines, one per template, and blocks the calling
 * thread until every template has been applied or given up on. Built-in templates are applied at
 * once on the caller's thread. The rest are fetched through TemplateManager, and its callbacks
 * either apply them or count them as failures. Every path ends in onTimelineAdded, which collects
 * results under this object's lock and counts the latch down once the collected count reaches the
 * still-expected count. cancel() disposes the pending fetches and releases the same wait, and
 * DownloadInfo keeps timing, the pending count and per-template errors for the caller.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartTemplateDownload extends BaseTemplateDownload {
    private static final String TAG = "SmartTemplateDownload";
    /**
     * Latest percent (0 to 100) reported for each template id. updateProgress sums over all
     * entries, so an id keeps contributing its share after it finishes.
     */
    HashMap<Integer, Float> progressMap = new HashMap<>();
    /**
     * Subscriptions of the fetches still in flight. They are added in onSubscribe, disposed by
     * cancel(), and cleared once the wait is released.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replaced with a fresh instance at the start of each process() call.
     */
    private DownloadInfo downloadInfo;

    public SmartTemplateDownload(int weight) {
        super(weight);
    }

    /**
     * Records one finished template, with timeline null when it failed, and decides whether the
     * wait in process() can end. totalSize is the live remaining count, not the original one, so
     * each failure lowers the target. With 3 ids and one failure, the target becomes 2 and the
     * latch opens when the second timeline arrives. When every template failed, both counts are 0
     * and the second branch opens the latch with an empty list.
     */
    private void onTimelineAdded(List<ITimeline> timelineList,
                                 CountDownLatch countDownLatch,
                                 Request request,
                                 Response response,
                                 int totalSize,
                                 ITimeline timeline) {
        synchronized (this) {
            if (timeline != null) {
                timelineList.add(timeline);
            }
            int currentSize = timelineList.size();
            Debugger.logError(TAG, "download, currentSize:" + currentSize + ",totalSize:" + totalSize);
            if (currentSize >= totalSize && totalSize != 0) {
                // The response is marked stopped only when there is a request and it asked for no
                // more timelines than were collected.
                response.setStopped(request != null && request.getCount() <= currentSize);
                response.setTimelines(timelineList);
                disposables.clear();
                countDownLatch.countDown();
            } else if (currentSize == 0 && totalSize == 0) {
                // 两个都为空的时候，也需要 countDown
                response.setTimelines(new ArrayList<ITimeline>());
                disposables.clear();
                countDownLatch.countDown();
            }
        }
    }

    public DownloadInfo getDownloadInfo() {
        return this.downloadInfo;
    }

    @Override
    public Response process(Request request, Response response, Download.IProcessListener listener) {
        Debugger.logDebug(TAG, "download");
        // A response already marked successful by an earlier step is passed through untouched.
        if (response.isSuccess()) {
            Debugger.logError(TAG, "prevTask error, next task, current task = SmartTemplateDownload");
            return response;
        }

        this.downloadInfo = new DownloadInfo();
        long start = System.currentTimeMillis();

        final List<Integer> templateIds = response.getTemplateIds();
        final UserSegmentSelector selector = request.getSelector();
        // Count of one: onTimelineAdded releases it, or cancel() does.
        CountDownLatch countDownLatch = createLatch(1);
        final ITimeline baseTimeline = createTimeline(request);
        final List<ITimeline> timelineList = new ArrayList<>();
        final int totalSize = templateIds.size();
        // pendingCount starts at the number of ids. It drops once for each built-in template and
        // once for each template the manager reports as needing download.
        this.downloadInfo.pendingCount = totalSize;
        // totalOk 记录剩余
        final AtomicInteger totalOk = new AtomicInteger(templateIds.size());
        for (int i = 0; i < templateIds.size(); i++) {
            final int templateId = templateIds.get(i);
            Template template;
            // Template lookups are made under this object's lock, the same lock the download
            // callbacks take.
            synchronized (this) {
                template = TemplateManager.getInstance().getTemplate(templateId);
            }
            if (template != null && template.isBuiltIn()) {
                // template == null 的话，也要走向下载 ，走down 里面的错误处理
                float progress = updateProgress(totalOk.get(), templateId, 100f);
                if (listener != null) {
                    listener.onProgress(progress);
                }
                this.downloadInfo.pendingCount = this.downloadInfo.pendingCount - 1;
                ITimeline timeline = applyTailTemplate(template, baseTimeline, selector);
                onTimelineAdded(timelineList, countDownLatch, request, response, totalOk.get(), timeline);
            } else {
                boolean isDownloadSterp = template != null && TemplateManager.getInstance().isNeedDownload(template.getEntity());
                if (isDownloadSterp) {
                    this.downloadInfo.pendingCount = this.downloadInfo.pendingCount - 1;
                }

                TemplateManager.getInstance().downloadTemplateById(templateId, new RxDownloadListener() {
                    // Copy of the loop's id, kept for use inside the callbacks.
                    int templateIdValue = templateId;

                    @Override
                    public void onSubscribe(Disposable d) {
                        Debugger.logDebug(TAG, "download,onStart:" + templateIdValue);
                        synchronized (SmartTemplateDownload.this) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        synchronized (SmartTemplateDownload.this) {
                            float progressF = updateProgress(totalSize, templateIdValue, (float) progress);
                            if (listener != null) {
                                listener.onProgress(progressF);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int error) {
                        // A failed fetch lowers the remaining count first, so the target passed to
                        // onTimelineAdded already excludes this template.
                        int tempInt = totalOk.decrementAndGet();
                        Debugger.logError(TAG, "onError, error = " + error
                                + ",currentId:" + templateIdValue + ",value:" + tempInt);
                        onTimelineAdded(timelineList, countDownLatch, request, response, totalOk.get(), null);
                        downloadInfo.addError(templateIdValue, String.valueOf(error));
                    }

                    // This callback acts as completion. The template is read back from
                    // TemplateManager, and if it is still absent it is counted as a failure just
                    // like onFailed, but without an error entry.
                    @Override
                    public void onErrorMessage(String ignore) {
                        Template downloadedTemplate;
                        synchronized (SmartTemplateDownload.this) {
                            downloadedTemplate = TemplateManager.getInstance().getTemplate(templateIdValue);
                            Debugger.logDebug(TAG, "onComplete,id:" + templateIdValue
                                    + "template == null ? " + (downloadedTemplate == null));
                            if (downloadedTemplate == null) {
                                Debugger.logError(TAG, "onFinish,id:" + templateIdValue + "template == null");
                                totalOk.decrementAndGet();
                                onTimelineAdded(timelineList, countDownLatch, request, response, totalOk.get(), null);
                                return;
                            }
                        }
                        // The template is applied outside the lock; only the collection step in
                        // onTimelineAdded is synchronized.
                        ITimeline timeline = applyTailTemplate(downloadedTemplate, baseTimeline, selector);
                        onTimelineAdded(timelineList, countDownLatch, request, response, totalOk.get(), timeline);
                    }
                });
            }
        }
        if (templateIds.isEmpty()) {
            // No ids: finished as when the last download fails.
            onTimelineAdded(timelineList, countDownLatch, request, response, totalOk.get(), null);
        }

        try {
            // Blocks until onTimelineAdded or cancel() releases the latch. An interrupt is only
            // logged, and the method carries on with whatever the response holds.
            countDownLatch.await();
        } catch (InterruptedException e) {
            Debugger.logError(TAG, "await exception! msg = " + e.getMessage());
        }

        this.downloadInfo.costTime = System.currentTimeMillis() - start;
        this.downloadInfo.result = "fail";
        // The result is success only when there are at least as many timelines as the request
        // asked for; fewer leaves it at "fail".
        if (response.getTimelines().size() >= request.getCount()) {
            this.downloadInfo.result = "success";
        }

        return response;
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (disposables.size() > 0 && !disposables.isDisposed()) {
                disposables.dispose();
            }
            disposables.clear();
            releaseLatch();
        }
    }

    /**
     * Stores this id's latest percent and returns the sum of every id's share. Each share is
     * getWeight() / totalSize scaled by that id's percent. With weight 90 and 3 ids, one at 100
     * and one at 50, the result is 30 + 15 = 45.
     */
    private float updateProgress(int totalSize, Integer templateId, float progress) {
        Debugger.logDebug(TAG, "updateProgress downloadId= " + templateId + ",progress:" + progress);
        progressMap.put(templateId, progress);
        float totalProgress = 0;
        for (Map.Entry<Integer, Float> entry : progressMap.entrySet()) {
            totalProgress += (getWeight() / totalSize) * entry.getValue() / 100;
        }
        return totalProgress;
    }

    /**
     * Report of one process() run: elapsed milliseconds, pending count, "success" or "fail", and
     * errors keyed by template id.
     */
    public static class DownloadInfo {
        public long costTime = 0;
        public long pendingCount = 0;
        public String result = "";
        private HashMap<Integer, String> errors = new HashMap<>();

        public void addError(int code, String msg) {
            errors.put(code, msg);
        }

        /**
         * Returns the error map as JSON, or an empty string when no template failed.
         */
        public String getErrorJson() {
            if (errors.isEmpty()) {
                return "";
            }
            return JsonUtil.toJson(errors);
        }
    }
}
