/*
 * Classifies one image from a URI. run decodes it to an ARGB_8888 bitmap, retries at half size
 * when the first decode yields nothing, and rejects configs that OpenCV's bitmap conversion cannot
 * take. classifyBitmap resizes and normalizes the bitmap into the shared inputBuffer, runs the
 * model, and pairs each score with the label at the same index. filterResults keeps scores of at
 * least 0.5, or 0.8 for two named labels, and sorts them highest first. run is synchronized
 * because a run writes several instance fields along the way.
 */
package com.soldalix.classifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.soldalix.model.ClassifierModel;
import com.soldalix.opencv.MatUtils;
import com.soldalix.tflite.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * ImageClassifier for a trained tflite model.
 * <p>
 * </br> Flow:
 * </br> 1. Load an image from uri.
 * </br> 2. Pass the image to the TFLite image classification API.
 * </br> 3. Return the classification result.
 */
public class ImageClassifier extends BaseClassifier {
    private static final String TAG = ImageClassifier.class.getName();
    private static final Bitmap.Config pixelConfig = Bitmap.Config.ARGB_8888;

    /**
     * The paths must be set before initModel, because it loads the model and labels from them.
     */
    ImageClassifier(Context context, String modelPath, String labelPath, Config.Device device, int threadCount) throws IOException {
        this.labelPath = labelPath;
        this.modelPath = modelPath;
        initModel(context, device, threadCount);
    }

    /**
     * The result goes into the inputBuffer field rather than being returned; classifyBitmap reads
     * it right after this call.
     */
    private void preprocessBitmap(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.resize(mat, mat, new Size(inputWidth, inputHeight), 0, 0, Imgproc.INTER_AREA);
        mat = preprocess(mat);
        if (debugEnabled) {
            MatUtils.dumpMat(TAG, imageName, mat);
        }
        inputBuffer = MatUtils.toByteBuffer(new Mat[]{mat});
    }

    private Map<String, Float> classifyBitmap(Bitmap bitmap) {
        this.preprocessBitmap(bitmap);
        // Scores are matched to labels by index, so the model output must have at least as many
        // entries as the label list; a repeated label keeps the later score.
        float[] results = ((ClassifierModel) model).runInference(inputBuffer);
        Map<String, Float> map = new HashMap<>();
        for (int i = 0; i < labels.size(); i++) {
            map.put(labels.get(i), results[i]);
        }
        return map;
    }

    private List<Map.Entry<String, Float>> filterResults(Map<String, Float> results) {
        Map<String, Float> wanted = new HashMap<>();
        for (Map.Entry<String, Float> entry : results.entrySet()) {
            if (entry.getValue() >= 0.5f) {
                String label = entry.getKey();
                // && binds tighter than ||, so any other label passes at 0.5 while the two named
                // ones need 0.8; a score of 0.6 keeps an ordinary label but drops those two.
                if (!label.equals("风景") && !label.equals("生日") || entry.getValue() >= 0.8f) {
                    wanted.put(entry.getKey(), entry.getValue());
                }
            }
        }
        List<Map.Entry<String, Float>> sortedResult = new ArrayList<>(wanted.entrySet());
        sortedResult.sort((o1, o2) -> compareEntries(o1, o2));
        return sortedResult;
    }

    /**
     * Comparing second to first gives descending order, so the top score comes first.
     */
    private static int compareEntries(Map.Entry<String, Float> first, Map.Entry<String, Float> second) {
        return second.getValue().compareTo(first.getValue());
    }

    @Override
    public synchronized List<Map.Entry<String, Float>> run(Uri uri, boolean debug) {
        if (uri == null) {
            Log.e(TAG, "Invalid image uri");
            return null;
        }
        debugEnabled = debug;
        String uriString = Util.toPathOrUri(uri);
        // Takes the last path segment up to its first dot, so "/DCIM/cat.photo.jpg" gives "cat";
        // this name labels the debug dumps.
        imageName = uriString.split("/")[uriString.split("/").length - 1].split("\\.")[0];
        Log.d(TAG, "Decoding image, uri=" + uriString);
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = pixelConfig;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }
            // A null decode is taken to mean the image is too large; inSampleSize 2 halves width
            // and height, so an 8000x6000 image decodes to 4000x3000.
            if (bitmap == null) {
                Log.i(TAG, "Image size is too large!");
                inputStream = context.getContentResolver().openInputStream(uri);
                options = new BitmapFactory.Options();
                options.inPreferredConfig = pixelConfig;
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // The exception is only logged, which leaves bitmap null so the check below returns
            // null.
            Log.e(TAG, "Error occur when decoding image to Bitmap, uri=" + uriString, e);
            e.printStackTrace();
        }
        if (bitmap == null) {
            Log.e(TAG, "Decoding image fails. url=" + uriString);
            return null;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 && bitmap.getConfig() != Bitmap.Config.RGB_565) {
            Log.e(TAG, "Can not decode image to format of ARGB_8888 or RGB_565, which is needed by Utils.bitmapToMat()");
            return null;
        }
        return filterResults(classifyBitmap(bitmap));
    }

    /**
     * Images are classified in one synchronous pass, so cancel does nothing and both status
     * queries return false.
     */
    @Override
    public void cancel() {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isEarlyStopped() {
        return false;
    }

    @Override
    public synchronized void close() {
        ((ClassifierModel) model).release();
    }
}
