package com.soldalix.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.soldalix.tflite.Config;
import com.soldalix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class ClassifierModel implements Classifier2 {

    private static final String LOG_TAG = ClassifierModel.class.getName();

    protected final String modelDir =
            Environment.getExternalStorageDirectory() + "/oua_classifier/";

    protected ByteBuffer modelBuffer;
    protected final Interpreter.Options options = new Interpreter.Options();
    protected GpuDelegate gpuDelegate;
    protected NnApiDelegate nnApiDelegate;
    protected Interpreter interpreter;
    protected int width;
    protected int height;
    protected TensorBuffer outputBuffer;


    public ClassifierModel(Context context, String modelFilename, Config.Device device, int numOfThreads)
            throws IOException {
        // Load the model from sdcard or assets
        modelBuffer = loadModelFile(modelFilename, context);

        // Set the delegate to GPU/NNAPI as requested by the device
        switch (device) {
            // CPU runs without a delegate.
            case NNAPI:
                nnApiDelegate = new NnApiDelegate();
                options.addDelegate(nnApiDelegate);
                Log.i(LOG_TAG, "ClassifierModel created with NNAPI");
                break;
            case GPU:
                gpuDelegate = new GpuDelegate();
                options.addDelegate(gpuDelegate);
                Log.i(LOG_TAG, "ClassifierModel created with GPU");
                break;
        }

        // Set the number of threads for the model
        options.setNumThreads(numOfThreads);

        // Create the interpreter
        interpreter = new Interpreter(modelBuffer, options);

        // Get the input image size
        int[] inputShape = interpreter.getInputTensor(0).shape();
        // Shape index 1 is height and 2 is width; for example [1, 224, 320, 3] gives height 224,
        // width 320.
        height = inputShape[1];
        width = inputShape[2];

        // Define the output buffer from the output shape and type
        outputBuffer = TensorBuffer.createFixedSize(
                interpreter.getOutputTensor(0).shape(),
                interpreter.getOutputTensor(0).dataType());
    }

    /**
     * Every call reuses the one output buffer; rewinding makes each run write from position 0.
     */
    public float[] runInference(ByteBuffer image) {
        // Run the inference
        interpreter.run(image, ((Buffer) outputBuffer.getBuffer()).rewind());

        // Return the raw output values
        return outputBuffer.getFloatArray();
    }

    /**
     * Closes the interpreter before the delegates it may still use; nulled fields make a second
     * call a no-op.
     */
    public void release() {
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
        if (gpuDelegate != null) {
            gpuDelegate.close();
            gpuDelegate = null;
        }
        if (nnApiDelegate != null) {
            nnApiDelegate.close();
            nnApiDelegate = null;
        }
        modelBuffer = null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected ByteBuffer loadModelFile(String modelFilename, Context context) throws IOException {
        // First check if the model is on sdcard
        String fullFilename = modelDir + "/" + modelFilename;
        // A file under modelDir takes precedence over a bundled asset of the same name.
        if ((new File(fullFilename)).exists()) {
            // Read data from files
            return FileUtil.toDirectBuffer(fullFilename);
        }

        // Otherwise check assets
        return FileUtil.toDirectBuffer(modelFilename, context);
    }

}
