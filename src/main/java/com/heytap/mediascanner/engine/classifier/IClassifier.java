/*
 * Contract for starting a classification of a media URI, cancelling it by the returned task id,
 * and closing the classifier.
 */
package com.heytap.mediascanner.engine.classifier;

import android.net.Uri;

import java.util.Map;

public interface IClassifier {

    interface IClassifierListener {
        void onSuccess(String taskId, Map<String, Float> labels);
        void onCancel(String taskId, Map<String, Float> labels);
        void onError(String taskId);
    }

    String classify(Uri uri, int mediaType, IClassifierListener listener);
    void cancel(String taskId);
    void close();
}
