/*
 * Holds the state and setup shared by the image and video classifiers. A subclass sets modelPath
 * and labelPath and then calls initModel, which makes the storage folders, points the global debug
 * settings at them, loads the model and label list, and reads the model's input size. preprocess
 * turns a resized frame into normalized three-channel float data. The one-argument run always
 * forwards to run(uri, false).
 */
package com.soldalix.classifier;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.soldalix.model.ClassifierModel;
import com.soldalix.model.Model;
import com.soldalix.tflite.Config;
import com.soldalix.util.DebugConfig;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public abstract class BaseClassifier implements Classifier {
    private static final String TAG = BaseClassifier.class.getName();

    protected final String rootDir = Environment.getExternalStorageDirectory() + "/oua_classifier/";
    protected String debugDir = rootDir + "/debug/";

    protected final Map<RuntimeMetric, Long> metrics = new HashMap<>();
    protected Context context;
    protected ByteBuffer inputBuffer;
    protected Model model;
    protected List<String> labels;
    protected int inputHeight;
    protected int inputWidth;
    protected String modelPath;
    protected String labelPath;
    protected String imageName;

    protected boolean debugEnabled = false;

    /**
     * mkdir makes only a single level, so the debug folder can only be created once the root
     * exists; a failed mkdir is not reported here.
     */
    protected void initModel(Context context, Config.Device device, int threadCount) throws IOException {
        this.context = context;
        File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        File debugFile = new File(debugDir);
        if (!debugFile.exists()) {
            debugFile.mkdir();
        }
        // These are static, so the classifier initialized last decides the debug folder and level
        // for all of them.
        DebugConfig.debugRoot = debugDir;
        DebugConfig.debugLevel = 3;
        model = new ClassifierModel(context, modelPath, device, threadCount);
        labels = Util.readLabels(context, labelPath);
        inputHeight = ((ClassifierModel) model).getHeight();
        inputWidth = ((ClassifierModel) model).getWidth();
    }

    @Override
    public Map<RuntimeMetric, Long> getInfo() {
        return metrics;
    }

    @Override
    public synchronized List<Map.Entry<String, Float>> run(Uri uri) {
        return run(uri, false);
    }

    protected static final float[] meanValues = new float[]{123.675f, 116.28f, 103.53f};
    protected static final float[] stdValues = new float[]{58.395f, 57.120003f, 57.375f};

    protected static Mat preprocess(Mat image) {
        Mat mat = new Mat();

        // normalize each channel with its mean and standard deviation
        List<Mat> mats = new ArrayList<>();
        // With a four-channel input such as RGBA, only the first three channels are merged back,
        // so the alpha plane is dropped.
        Core.split(image, mats);
        Mat r = new Mat();
        Mat g = new Mat();
        Mat b = new Mat();

        // convertTo computes value/std - mean/std, which is (value - mean)/std; for red, 255
        // becomes about 2.249 and 0 becomes about -2.118.
        mats.get(0).convertTo(r, CvType.CV_32FC1, 1.0f / stdValues[0], (-meanValues[0] / stdValues[0]));
        mats.get(1).convertTo(g, CvType.CV_32FC1, 1.0f / stdValues[1], (-meanValues[1] / stdValues[1]));
        mats.get(2).convertTo(b, CvType.CV_32FC1, 1.0f / stdValues[2], (-meanValues[2] / stdValues[2]));
        Core.merge(Arrays.asList(r, g, b), mat);
        return mat;
    }
}
