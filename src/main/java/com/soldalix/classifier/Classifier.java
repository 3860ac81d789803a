package com.soldalix.classifier;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.soldalix.tflite.Config;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface Classifier {
    /**
     * This version string is fixed in the interface and is shared by every classifier.
     */
    String VERSION = "1.0.5";

    String TAG = Classifier.class.getName();

    // To create a classifier, you can use create api below.
    // By default, if the option "device" or "threadCount" isn't specified,
    // we create the classifier with GPU and 4 threads.
    static Classifier createImageClassifier(Context context, String modelPath, String labelPath, Config.Device device, int threadCount) {
        // Factories log an IOException and return null instead of rethrowing it. Callers must
        // check the result for null before using it.
        try {
            return new ImageClassifier(context, modelPath, labelPath, device, threadCount);
        } catch (IOException e) {
            Log.e(TAG, "Create ImageClassifier failed!", e);
            e.printStackTrace();
        }
        return null;
    }

    static Classifier createImageClassifier(Context context, String modelPath, String labelPath) {
        return createImageClassifier(context, modelPath, labelPath, Config.Device.GPU, 4);
    }

    static Classifier createVideoClassifier(Context context, String modelPath, String labelPath, Config.Device device, int threadCount) {
        try {
            return new VideoClassifier(context, modelPath, labelPath, device, threadCount);
        } catch (IOException e) {
            Log.e(TAG, "Create VideoClassifier failed!", e);
            e.printStackTrace();
        }
        return null;
    }

    static Classifier createVideoClassifier(Context context, String modelPath, String labelPath) {
        return createVideoClassifier(context, modelPath, labelPath, Config.Device.GPU, 4);
    }

    /**
     * Call the underlying model to get the detection result.
     * It will return after the model has given out the result.
     *
     * @param uri represents a local image or video.
     * @return the detection result.
     */
    List<Map.Entry<String, Float>> run(Uri uri);

    /**
     * NOTE: This api is only for developers, to help debugging the model.
     * Details of the internal data, e.g., the input image, will be stored.
     *
     * @param uri represents a local image or video.
     * @return the detection result.
     */
    List<Map.Entry<String, Float>> run(Uri uri, boolean debug);

    /**
     * Only VideoClassifier acts on cancel. ImageClassifier's version does nothing, and its
     * isCanceled always returns false.
     */
    void cancel();

    /**
     * BaseClassifier returns its live metrics map rather than a copy. Only VideoClassifier fills
     * it, and it clears the map at the start of each run.
     */
    Map<RuntimeMetric, Long> getInfo();

    boolean isCanceled();

    boolean isEarlyStopped();

    void close();

    enum RuntimeMetric {
        DECODER_TYPE, // iframe: 0
        INFERRED_FRAMES,
        DECODED_FRAMES,
        VIDEO_DURATION,
        /**
         * In VideoClassifier the three *_TIME values are sums of System.currentTimeMillis
         * differences, so they are in milliseconds.
         */
        DECODE_TIME,
        PREPROCESS_TIME,
        INFER_TIME,
        FRAME_WIDTH,
        FRAME_HEIGHT
    }
}
