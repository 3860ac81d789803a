/*
 * Singleton wrapper around the native pose library for feature points, hand regions, and human
 * segmentation contours or masks. setView must be called first, because every native call takes
 * getViewX and getViewY as the frame size, and both start at 0. Each detect method fills public
 * result fields that callers read afterwards: featurePoints, contourPoints, handResults or
 * maskBytes. Where a one-element array is passed, the method writes the count into it, and each
 * method returns the elapsed time as a string such as 12ms.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.os.SystemClock;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;
import com.oppo.pose.JniPoseUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PoseEstimation {
    public float[][] handFeatures = null;
    public float[][] handResults = null;

    public ArrayList<float[]> contourPoints = new ArrayList<>();
    public ArrayList<float[]> featurePoints = new ArrayList<>();

    /**
     * Capacity for maskBytes. It starts at 1080 by 1920, which is 2,073,600 entries, and only
     * grows through resizeMask.
     */
    public int maxWidth = 1080;
    public int maxHeight = 1920;
    public int[] pixelBuffer = new int[maxHeight * maxWidth];
    public byte[] maskBytes = new byte[maxHeight * maxWidth];
    private ByteBuffer inputBuffer = null;

    private int viewX = 0;
    private int viewY = 0;
    public float[][][] featureBuffer = null;
    private int maxPersons = 20;
    private static PoseEstimation instance = null;

    /**
     * Only the first call's modelRoot is used to create the native hand detector. Later calls
     * return the same instance and ignore the argument.
     */
    public static PoseEstimation getInstance(String modelRoot) throws IOException {
        if (instance == null) {
            Debugger.logDebug("PoseEstimationDemo", "qwert  PoseEstimation getInstance model_path "
                    + modelRoot);
            instance = new PoseEstimation(modelRoot);
        }
        return instance;
    }

    PoseEstimation(String modelPath) throws IOException {
        JniPoseUtils.HandDetectionCreate(modelPath);
    }

    /**
     * Resets both the native hand detection state and the pose estimation state.
     */
    static void resetModels() {
        JniPoseUtils.HandDetectionReset();
        JniPoseUtils.PoseEstimateReset();
    }

    String detectFeaturePoints(byte[] data, int[] personNum) {
        long startTime = SystemClock.uptimeMillis();
        // Room for 200 points as x,y pairs. The count the native call returns is also copied to
        // personNum[0].
        float[] features = new float[2 * 200];
        int pointNumber = JniPoseUtils.GetFeaturesPoints(data, getViewX(), getViewY(), features, 0);
        Debugger.logDebug("PoseEstimationDemo", "asdfg pointNumber:" + pointNumber);

        personNum[0] = pointNumber;
        // Cleared before refilling, so the list holds only this call's points.
        featurePoints.clear();
        for (int i = 0; i < pointNumber; i++) {
            featurePoints.add(new float[]{
                    features[i * 2 + 0],
                    features[i * 2 + 1],
            });
        }

        long timeNow = SystemClock.uptimeMillis();
        return Long.toString(timeNow - startTime) + "ms";
    }

    String detectSegmentationContour(ByteBuffer buffer) {
        long startTime = SystemClock.uptimeMillis();
        // Room for up to 80 contour points as x,y pairs plus one extra float; 80 is also passed as
        // the limit.
        float[] outlines = new float[80 * 2 + 1];
        int pointNumber = 0;

        MattingMaskWrapper wrapper = MattingEffectHelper.getInstance()
                .simpleProcess(buffer, getViewX(), getViewY());

        // simpleProcess must return a wrapper. If its buffer is null, no contour is traced and
        // contourPoints ends up empty.
        if (wrapper.buffer != null) {
            Debugger.logDebug("PoseEstimationDemo",
                    "## doHumanSegmentationMaskTicktok w: " + wrapper.bufferWidth
                            + ",h: " + wrapper.bufferHeight);
            pointNumber = JniPoseUtils.HumanSegmentationContourProcessTiktok(
                    wrapper.buffer, wrapper.bufferWidth, wrapper.bufferHeight,
                    outlines, getViewX(), getViewY(), 80);
        }
        Debugger.logDebug("PoseEstimationDemo", "asdfg pointNumber:" + pointNumber);

        contourPoints.clear();
        for (int i = 0; i < pointNumber; i++) {
            contourPoints.add(new float[]{
                    outlines[i * 2 + 0],
                    outlines[i * 2 + 1],
            });
        }

        long timeNow = SystemClock.uptimeMillis();
        String processTime = Long.toString(timeNow - startTime) + "ms";
        Debugger.logDebug("PoseEstimationDemo", processTime);
        return processTime;
    }

    /**
     * Grows each dimension on its own and reallocates only when one exceeds capacity, without
     * copying the old contents. For example, a request of 1440 by 1080 against 1080 by 1920 gives
     * 1440 by 1920, which is 2,764,800 bytes. The buffer never shrinks.
     */
    void resizeMask(int width, int height) {
        if (width > maxWidth || height > maxHeight) {
            this.maxWidth = width > this.maxWidth ? width : this.maxWidth;
            this.maxHeight = height > this.maxHeight ? height : this.maxHeight;
            maskBytes = new byte[maxHeight * maxWidth];
        }
    }

    String processSegmentationMask(ByteBuffer buffer) {
        long startTime = SystemClock.uptimeMillis();

        MattingMaskWrapper wrapper = MattingEffectHelper.getInstance()
                .simpleProcess(buffer, getViewX(), getViewY());

        if (wrapper.buffer != null) {
            // Capacity is checked against the view size before the native call writes the mask
            // into maskBytes.
            resizeMask(getViewX(), getViewY());

            Debugger.logDebug("PoseEstimationDemo",
                    "## doHumanSegmentationMaskTicktok w: " + wrapper.bufferWidth
                            + ",h: " + wrapper.bufferHeight);
            JniPoseUtils.HumanSegmentationMaskProcessTiktok(wrapper.buffer, wrapper.bufferWidth,
                    wrapper.bufferHeight, maskBytes, getViewX(), getViewY());
        }

        long timeNow = SystemClock.uptimeMillis();
        String processTime = Long.toString(timeNow - startTime) + "ms";
        Debugger.logDebug("PoseEstimationDemo", "time:" + processTime);
        return processTime;
    }


    String detectHands(byte[] data, int[] handNum) {
        long startTime = SystemClock.uptimeMillis();

        // Room for up to 10 hands with 5 floats each; the fifth value is logged as the hand type.
        float[] handRegion = new float[10 * 5];
        // Allocated once and reused, so rows past the current count keep values from earlier
        // calls.
        if (handResults == null) {
            handResults = new float[10][5];
        }
        int handsnum = JniPoseUtils.HandDetectionProcess(data, getViewX(), getViewY(),
                handRegion, 0);
        handNum[0] = handsnum;
        // Copies hand i's five floats, handRegion[i*5] through handRegion[i*5+4], into row i of
        // handResults.
        for (int i = 0; i < handsnum; i++) {
            int j = 0;
            handResults[i][j++] = handRegion[i * 5 + 0];
            handResults[i][j++] = handRegion[i * 5 + 1];
            handResults[i][j++] = handRegion[i * 5 + 2];
            handResults[i][j++] = handRegion[i * 5 + 3];
            handResults[i][j++] = handRegion[i * 5 + 4];
            Debugger.logDebug("PoseEstimationDemo",
                    "alex" + " hand2 type " + handResults[i][4]);
        }

        long endTime = SystemClock.uptimeMillis();
        String processTime = Long.toString(endTime - startTime) + "ms";
        Debugger.logDebug("PoseEstimationDemo", processTime + ", personNum:"
                + handNum[0] + ", viewx:" + getViewX() + ", viewy:" + getViewY());
        return processTime;
    }

    public void resetHandDetection() {
        JniPoseUtils.HandDetectionReset();
    }

    protected int getViewX() {
        return viewX;
    }

    protected int getViewY() {
        return viewY;
    }

    /**
     * Frame width and height used by every detection call and by resizeMask.
     */
    public void setView(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }
}
