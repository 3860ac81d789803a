/*
 * Routes classification requests to an image or a video classifier by media type; each classifier
 * is built from a model file and a label file. loadModels must run first. classify then hands the
 * request to the matching classifier and records the returned task id in a per-type list. cancel
 * uses those lists to pick the classifier that owns an id. close closes both classifiers when
 * present, and getVersion reports a fixed string.
 */
package com.heytap.mediascanner.engine.classifier;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.soldalix.classifier.Classifier;

import java.io.File;
import java.util.ArrayList;

public class OuaClassifier implements IClassifier {
    private static final String TAG = "OuaClassifier";

    private File videoModel = null;
    private File imageModel = null;
    private File videoLabels = null;
    private File imageLabels = null;
    private IClassifier videoClassifier;
    private IClassifier imageClassifier;
    private ArrayList<String> videoTasks = new ArrayList<>();
    private ArrayList<String> imageTasks = new ArrayList<>();

    public boolean loadModels(Context context, String videoModel, String imageModel, String videoLabelsFile, String imageLabelsFile) {
        // The && short-circuits: when the video model fails to load, the image model is not loaded
        // at all and the method returns false.
        return loadVideoModel(context, videoModel, videoLabelsFile) && loadImageModel(context, imageModel, imageLabelsFile);
    }

    public boolean loadVideoModel(Context context, String videoModel, String videoLabelsFile) {
        if (TextUtils.isEmpty(videoModel) || TextUtils.isEmpty(videoLabelsFile)) {
            Debugger.logError(TAG, "loadVideoModel, error path empty");
            return false;
        }
        this.videoLabels = new File(videoLabelsFile);
        this.videoModel = new File(videoModel);
        // The video classifier is built only when both files exist on disk. loadImageModel below
        // builds its classifier without checking that its files exist.
        if (videoLabels.exists() && this.videoModel.exists()) {
            videoClassifier = buildVideoClassifier(context);
            return true;
        }
        return false;
    }

    public boolean loadImageModel(Context context, String imageModel, String imageLabelFile) {
        if (TextUtils.isEmpty(imageModel) || TextUtils.isEmpty(imageLabelFile)) {
            Debugger.logError(TAG, "loadImageModel, error path empty");
            return false;
        }
        this.imageModel = new File(imageModel);
        this.imageLabels = new File(imageLabelFile);
        imageClassifier = buildImageClassifier(context);
        return true;
    }

    private IClassifier buildImageClassifier(Context context) {
        IClassifier result = null;
        if (imageModel != null && imageLabels != null) {
            result = new ClassifierWrapper(Classifier.createImageClassifier(context, imageModel.getAbsolutePath(), imageLabels.getAbsolutePath()));
        }
        return result;
    }

    private IClassifier buildVideoClassifier(Context context) {
        IClassifier result = null;
        if (videoModel != null && videoLabels != null) {
            result = new ClassifierWrapper(Classifier.createVideoClassifier(context, videoModel.getAbsolutePath(), videoLabels.getAbsolutePath()));
        }

        return result;
    }

    @Override
    public String classify(final Uri uri, final int mediaType, final IClassifierListener listener) {
        return dispatch(uri, mediaType, listener);
    }

    private String dispatch(Uri uri, int mediaType, IClassifierListener listener) {
        String taskId = null;
        // Type 1 goes to the image classifier and type 2 to the video one; any other value returns
        // null and does not call the listener.
        if (mediaType == 1) {
            // A missing classifier reports a message through onError and returns null, so no task
            // id is recorded.
            if (imageClassifier == null) {
                String msg = "run error,  imageClassifier null";
                Debugger.logError(TAG, msg);
                if (listener != null) {
                    listener.onError(msg);
                }
                return null;
            }
            taskId = imageClassifier.classify(uri, mediaType, listener);
            // A null id from the classifier is not recorded, so it can never be cancelled here.
            if (taskId != null) {
                imageTasks.add(taskId);
            }
        } else if (mediaType == 2) {
            if (videoClassifier == null) {
                String msg = "run, videoClassifier null";
                Debugger.logError(TAG, msg);
                if (listener != null) {
                    listener.onError("run error,  videoClassifier null");
                }
                return null;
            }
            taskId = videoClassifier.classify(uri, mediaType, listener);
            if (taskId != null) {
                videoTasks.add(taskId);
            }
        }
        return taskId;
    }

    @Override
    public void cancel(String taskId) {
        // Video ids are checked first; an id found in neither list is ignored.
        if (videoTasks.contains(taskId)) {
            if (videoClassifier != null) {
                videoClassifier.cancel(taskId);
            }
        } else if (imageTasks.contains(taskId)) {
            if (imageClassifier != null) {
                imageClassifier.cancel(taskId);
            }
        }
    }

    @Override
    public void close() {
        if (videoClassifier != null) {
            videoClassifier.close();
        }
        if (imageClassifier != null) {
            imageClassifier.close();
        }
    }

    public String getVersion() {
        // A constant that does not depend on the loaded model files.
        return "1.0.5";
    }
}
