/*
 * Contract for an asynchronous classifier runner. run returns a task id that the callback and
 * cancel(String) refer to, getInfo exposes runtime metrics, and close ends the worker.
 */
package com.soldalix.worker;

import android.net.Uri;

import com.soldalix.classifier.Classifier;

import java.util.List;
import java.util.Map;

public interface Worker {
    // 启动视频分类
    String run(Uri uri, ClassifierCallback callback);
    String run(Uri uri, ClassifierCallback callback, boolean skipPaddingFrame);

    // 获取运行信息
    Map<Classifier.RuntimeMetric, Long> getInfo();

    // 取消当前分类
    void cancel();
    void cancel(String taskId);

    void close();

    interface ClassifierCallback {
        void onSuccess(String taskId, List<Map.Entry<String, Float>> result);
        void onCancel(String taskId, List<Map.Entry<String, Float>> result);
        void onError(Exception exception);
    }
}
