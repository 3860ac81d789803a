/*
 * Runs classifier jobs one at a time on a dedicated HandlerThread. run posts a job under a fresh
 * UUID task id and returns that id at once, and the job later reports through the callback on the
 * worker thread. pendingTasks holds queued or running ids, and currentTaskId names the job that
 * last started. This lets cancel either drop a queued id or ask the classifier to stop the running
 * one. close queues the classifier release behind pending jobs, then quits the thread.
 */
package com.soldalix.worker;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.soldalix.classifier.Classifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ClassifierWorker implements Worker {
    private static final String TAG = ClassifierWorker.class.getName();

    protected HandlerThread workerThread;

    protected Handler handler;

    protected Classifier classifier;

    /**
     * Synchronized because ids are added and removed from caller threads and removed again on the
     * worker thread.
     */
    private final Set<String> pendingTasks = Collections.synchronizedSet(new HashSet<>());

    private volatile String currentTaskId;


    public ClassifierWorker(Classifier classifier) {
        this.workerThread = new HandlerThread("classifier_worker");
        this.workerThread.start();
        this.handler = new Handler(workerThread.getLooper());
        this.classifier = classifier;
    }

    @Override
    public String run(Uri uri, ClassifierCallback callback) {
        return run(uri, callback, false);
    }

    @Override
    public String run(Uri uri, ClassifierCallback callback, boolean skipPaddingFrame) {
        String taskId = newTaskId();
        pendingTasks.add(taskId);

        // 异步在 HandlerThread 中运行模型
        handler.post(() -> runTask(taskId, callback, uri, skipPaddingFrame));
        return taskId;
    }

    private void runTask(String taskId,
                         ClassifierCallback callback,
                         Uri uri,
                         boolean skipPaddingFrame) {
        try {
            // An id that cancel removed before its turn is reported as cancelled with an empty
            // list, and the classifier never runs for it.
            if (pendingTasks.contains(taskId)) {
                currentTaskId = taskId;
                List<Map.Entry<String, Float>> result = classifier.run(uri, skipPaddingFrame);
                // isCanceled is checked before the null test, so a cancelled run reports onCancel
                // even with a null result.
                if (classifier.isCanceled()) {
                    callback.onCancel(taskId, result);
                } else {
                    if (result != null ) {
                        callback.onSuccess(taskId, result);
                    } else {
                        callback.onError(new IllegalStateException("模型或传入文件（视频或图片）错误"));
                    }
                }
            } else {
                callback.onCancel(taskId, new ArrayList<>());
            }


        } catch (Exception e) {
            Log.e(TAG, "Classifier went wrong!", e);
            callback.onError(e);
        } finally {
            // The id is removed whatever the outcome, including after an exception.
            pendingTasks.remove(taskId);
        }
    }

    @Override
    public Map<Classifier.RuntimeMetric, Long> getInfo() {
        return classifier.getInfo();
    }

    @Override
    public void cancel() {
        cancel(currentTaskId);
    }

    @Override
    public void cancel(String taskId) {
        // Only the id that last started running reaches classifier.cancel. Other ids are just
        // removed from pending.
        if(taskId != null && taskId.equals(currentTaskId)){
            classifier.cancel();
        }

        pendingTasks.remove(taskId);

        Log.i(TAG, String.format("Task %s is canceled!", taskId));
    }

    private void releaseClassifier(){
        classifier.close();
    }

    @Override
    public void close(){
        // 释放视频分类器
        handler.post(this::releaseClassifier);

        // 退出 worker 线程
        workerThread.quitSafely();
    }

    private String newTaskId() {
        return UUID.randomUUID().toString();
    }

}
