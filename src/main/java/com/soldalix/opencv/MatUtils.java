/*
 * Converts OpenCV mats for the classifiers. toByteBuffer packs several mats back to back into one
 * native-order direct buffer, and dumpMat writes a normalised copy of a mat as a PNG when debug
 * dumping is on. Both only read the input mats. dumpMat checks DebugConfig's shared fields on
 * every call, so changing them takes effect at the next dump.
 */
package com.soldalix.opencv;

import android.util.Log;

import com.soldalix.util.DebugConfig;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mat helpers of the classifiers.
 */
public final class MatUtils {
    private MatUtils() {
    }

    /**
     * Packs the mats one after another, row by row, into a direct buffer in native order: float
     * mats as 32-bit floats, 8-bit mats as bytes (the model input layout [n, h, w, c]).
     */
    public static ByteBuffer toByteBuffer(Mat[] mats) {
        // The total size in bytes is summed first so that one buffer fits all the mats. For
        // example, a 224x224 CV_32FC3 mat has 50176 elements of 12 bytes each, giving 602112
        // bytes.
        int size = 0;
        for (Mat mat : mats) {
            size += (int) (mat.total() * mat.elemSize());
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        for (Mat mat : mats) {
            // Counts scalar values, not pixels. The same 224x224 three-channel mat gives 150528
            // values.
            int count = (int) (mat.total() * mat.channels());
            if (mat.depth() == CvType.CV_32F) {
                float[] data = new float[count];
                mat.get(0, 0, data);
                // asFloatBuffer writes from the current position but does not move the byte
                // buffer's position. The position is therefore advanced by hand, 4 bytes per
                // float: 150528 floats move it by 602112 bytes.
                buffer.asFloatBuffer().put(data);
                buffer.position(buffer.position() + count * 4);
            } else {
                // Every depth other than CV_32F is copied as raw bytes. A 224x224 CV_8UC3 mat
                // gives 150528 bytes.
                byte[] data = new byte[(int) (mat.total() * mat.elemSize())];
                mat.get(0, 0, data);
                buffer.put(data);
            }
        }
        // Rewound so that the reader starts at the first mat's first byte.
        buffer.rewind();
        return buffer;
    }

    /**
     * Writes mat as a PNG named name into DebugConfig.debugRoot, scaled to 0..255, when the debug
     * level asks for images.
     */
    public static void dumpMat(String tag, String name, Mat mat) {
        String root = DebugConfig.debugRoot;
        // Returns without writing when there is no folder, when the level is below LEVEL_IMAGES,
        // or when the mat is null or empty.
        if (root == null || DebugConfig.debugLevel < DebugConfig.LEVEL_IMAGES || mat == null || mat.empty()) {
            return;
        }
        Mat out = new Mat();
        try {
            // NORM_MINMAX maps the mat's minimum to 0 and its maximum to 255 in 8-bit. For
            // example, floats spanning 0.2 to 0.8 become 0 to 255.
            Core.normalize(mat, out, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
            String path = new File(root, name + ".png").getAbsolutePath();
            boolean written = Imgcodecs.imwrite(path, out);
            Log.d(tag, "dump mat " + name + " to " + path + ": " + written);
        } finally {
            // The temporary mat's native memory is freed even when normalize or imwrite throws.
            out.release();
        }
    }
}
