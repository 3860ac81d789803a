/*
 * Adapts a Classifier to the IClassifier interface. Each classification runs on a ClassifierWorker
 * created on first use, and the worker's ranked label list is turned into a map. Task ids returned
 * by the worker are recorded so cancel can route them. close shuts down the worker and then the
 * classifier.
 */
package com.heytap.mediascanner.engine.classifier;

import android.net.Uri;

import com.coloros.common.utils.Debugger;
import com.soldalix.classifier.Classifier;
import com.soldalix.worker.ClassifierWorker;
import com.soldalix.worker.Worker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassifierWrapper implements IClassifier {
    private static final String TAG = "ClassifierWrapper";
    private Classifier classifier;
    private ClassifierWorker worker;
    private ArrayList<String> directTasks = new ArrayList<>();
    private ArrayList<String> workerTasks = new ArrayList<>();

    public ClassifierWrapper(Classifier classifier) {
        this.classifier = classifier;
    }

    /**
     * Keeps the input order in a LinkedHashMap; a null or empty list gives an empty map, and a
     * repeated key keeps the later score.
     */
    private Map<String, Float> toMap(List<Map.Entry<String, Float>> labels) {
        Map<String, Float> result = new LinkedHashMap<>();
        if (labels == null || labels.isEmpty()) {
            return result;
        }
        for(Map.Entry<String, Float> entry : labels) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public String classify(final Uri uri, int mediaType, final IClassifierListener listener) {
        Debugger.logDebug(TAG, "run, uri:" + uri.toString() + ", meidaType:" + mediaType);
        if (worker == null) {
            worker = new ClassifierWorker(classifier);
        }
        String taskId = worker.run(uri, new Worker.ClassifierCallback() {
            @Override
            public void onSuccess(String taskId, List<Map.Entry<String, Float>> labels) {
                if (listener != null) {
                    // On success the listener receives the URI string in the task id slot, not the
                    // worker's id, while onCancel passes the worker's id.
                    listener.onSuccess(uri.toString(), toMap(labels));
                }
            }

            @Override
            public void onCancel(String taskId, List<Map.Entry<String, Float>> labels) {
                if (listener != null) {
                    listener.onCancel(taskId, toMap(labels));
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    // Only the exception message is forwarded, and it may be null.
                    listener.onError(e.getMessage());
                }
            }
        });
        workerTasks.add(taskId);
        return taskId;
    }

    @Override
    public void cancel(String taskId) {
        // A direct task cancels the whole classifier, since Classifier.cancel takes no id; a
        // worker task is cancelled by its id. Unknown ids are ignored.
        if (directTasks.contains(taskId)) {
            directTasks.remove(taskId);
            Classifier c = this.classifier;
            if (c != null) {
                c.cancel();
            }
        } else if (workerTasks.contains(taskId)) {
            workerTasks.remove(taskId);
            ClassifierWorker w = this.worker;
            if (w != null) {
                w.cancel(taskId);
            }
        }
    }

    @Override
    public void close() {
        if (worker != null) {
            try {
                // If the worker fails to close, the error is logged, the worker id list is kept
                // and the classifier is still closed.
                worker.close();
                workerTasks.clear();
            } catch (Exception e) {
                Debugger.logError(TAG, "ClassifierWrapper close error：" + e.getMessage());
            }
        }
        if (classifier != null) {
            classifier.close();
            directTasks.clear();
        }
    }
}
