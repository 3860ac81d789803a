/*
 * Classifies a video by letting sampled frames vote for labels. run guesses the GOP size: a failed
 * guess returns null, a size above 60 selects the all-frame path, and otherwise every I-frame from
 * IframeDecoder is processed on the calling thread. On the all-frame path, decoded frames reach a
 * callback on callbackThread, which infers every 30th one while run waits in collectResults. Each
 * inferred frame votes for labels scoring above 0.5. collectResults turns votes into frame
 * fractions, snapshots the metrics and resets the counters, and resultLock keeps it apart from the
 * callback.
 */
package com.soldalix.classifier;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileVideoRetriever;
import com.meicam.sdk.NvsStreamingContext;
import com.soldalix.decoder.IframeDecoder;
import com.soldalix.file.FileDescriptorCreator;
import com.soldalix.model.ClassifierModel;
import com.soldalix.opencv.MatUtils;
import com.soldalix.tflite.Config;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * VideoClassifier for a trained tflite model.
 * <p>
 * </br> Flow:
 * </br> 1. Decode all frames or I frames of the video.
 * </br> 2. Load a video frame and pass it to the TFLite image classification API.
 * </br> 3. Collect results of all frames and calculate the final label score.
 */
public class VideoClassifier extends BaseClassifier {
    private static final String TAG = VideoClassifier.class.getName();

    /**
     * Vote counts per label, stored as floats so that collectResults can overwrite them with the
     * fraction of inferred frames.
     */
    private final Map<String, Float> frameScores = new HashMap<>();
    private NvsMediaFileVideoRetriever retriever;
    private DecodeMode decodeMode;
    private HandlerThread callbackThread;
    private Handler callbackHandler;
    private final Object resultLock = new Object();
    /**
     * Volatile because cancel can be called from another thread while run holds the monitor;
     * cancel itself is not synchronized.
     */
    private volatile boolean canceled = false;
    /**
     * Set by the callback thread and polled by the wait loop in collectResults.
     */
    private volatile boolean finished = false;
    private boolean earlyStopped = false;
    private int inferredFrames = 0;
    private int decodedFrames = 0;
    private long videoDuration = 0;
    private long decodeTime = 0;
    private long preprocessTime = 0;
    private long inferTime = 0;
    private long lastFrameTime = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Order matters here: the model must exist before frames arrive, the looper must be running
     * before the Handler is built on it, and the streaming context is initialized before the
     * retriever is created.
     */
    VideoClassifier(Context context, String modelPath, String labelPath, Config.Device device, int threadCount) throws IOException {
        this.labelPath = labelPath;
        this.modelPath = modelPath;
        this.initModel(context, device, threadCount);
        this.callbackThread = new HandlerThread("callbackThread");
        this.callbackThread.start();
        this.callbackHandler = new Handler(this.callbackThread.getLooper());
        NvsStreamingContext.init(context, null, 0);
        this.startRetriever();
    }

    enum DecodeMode {
        ALL_FRAME,
        IFRAME
    }

    private void startRetriever() {
        this.retriever = new NvsMediaFileVideoRetriever();
        // Registration happens later on callbackThread, so the callback and the frames it receives
        // run on that thread.
        callbackHandler.post(() -> {
            registerCallback();
        });
    }

    private void registerCallback() {
        retriever.setMeidaFileVideoRetrieverCallback(new NvsMediaFileVideoRetriever.MeidaFileVideoRetrieverCallback() {
            @Override
            public void notifySengmentData(long timestamp, ByteBuffer imageBuffer, int width, int height, int celResultCode, int pps) {
                synchronized (resultLock) {
                    long currentTime = System.currentTimeMillis();
                    // decodeTime sums the wall time between frame arrivals; run sets lastFrameTime
                    // just before decoding starts, so the first gap is counted from there.
                    decodeTime += currentTime - lastFrameTime;
                    lastFrameTime = currentTime;
                    final int interval = 30;
                    // The post-increment keeps frames 0, 30, 60 and so on: of 95 decoded frames,
                    // only 0, 30, 60 and 90 are inferred, and the rest only add to the count and
                    // the decode time.
                    if ((decodedFrames++ % interval) != 0) {
                        return;
                    }

                    currentTime = System.currentTimeMillis();
                    // For a 1920x1080 frame, the Mat wrapped around the buffer below has 1620 rows
                    // of 1920 bytes.
                    Mat mat = new Mat();
                    // the frame arrives as YUV 4:2:0 data with height * 3 / 2 rows
                    Imgproc.cvtColor(new Mat(height * 3 / 2, width, CvType.CV_8UC1, imageBuffer), mat, Imgproc.COLOR_YUV2BGR_YV12);
                    Imgproc.resize(mat, mat, new Size(inputWidth, inputHeight), 0, 0, Imgproc.INTER_AREA);
                    mat = preprocess(mat);
                    if (debugEnabled) {
                        MatUtils.dumpMat(TAG, imageName + decodedFrames, mat);
                    }
                    inputBuffer = MatUtils.toByteBuffer(new Mat[]{mat});
                    preprocessTime += System.currentTimeMillis() - currentTime;
                    // Inference runs while resultLock is held, so collectResults cannot tally
                    // until the current frame's votes are in.
                    inferCurrentFrame();
                }
            }

            @Override
            public void notifyFinsih(long timestamp, int ret) {
                // Written without resultLock; the field is volatile, so the polling loop sees the
                // change.
                finished = true;
            }

            @Override
            public void notifyProgress(long timestamp, float progress) {
            }
        }, callbackHandler);
    }

    /**
     * Only the labels at indices 0, 2 and 4 are scored, so the label list and model output need at
     * least five entries, and all other labels never get votes.
     */
    private void inferCurrentFrame() {
        long currentTime = System.currentTimeMillis();
        float[] results = ((ClassifierModel) model).runInference(inputBuffer);
        inferTime += System.currentTimeMillis() - currentTime;
        Map<String, Float> map = new HashMap<>();
        for (int i = 0; i < 5; i += 2) {
            map.put(labels.get(i), results[i]);
            Log.d(TAG, labels.get(i) + " " + results[i]);
        }
        collectLabels(map);
        inferredFrames++;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isEarlyStopped() {
        return earlyStopped;
    }

    private void collectLabels(Map<String, Float> map) {
        for (Map.Entry<String, Float> e : map.entrySet()) {
            // The test is strictly above 0.5, unlike the image classifier's at-least test.
            if (e.getValue() > 0.5f) {
                incrementLabelCount(e.getKey());
            }
        }
    }

    private void incrementLabelCount(String label) {
        if (this.frameScores.containsKey(label)) {
            this.frameScores.put(label, this.frameScores.get(label) + 1f);
        } else {
            this.frameScores.put(label, 1f);
        }
    }

    /**
     * Only the all-frame path waits here, because the I-frame path has already inferred its frames
     * on the calling thread.
     */
    private List<Map.Entry<String, Float>> collectResults() {
        if (this.decodeMode == DecodeMode.ALL_FRAME) {
            long frameLoadStartTime = System.currentTimeMillis();
            // Spins without sleeping until the finish callback arrives, a cancel is seen, or 4000
            // ms have passed.
            while (!finished) {
                if (canceled || System.currentTimeMillis() - frameLoadStartTime > 4000) {
                    // earlyStopped is true only on timeout; a cancel on its own leaves it false.
                    earlyStopped = System.currentTimeMillis() - frameLoadStartTime > 4000;
                    // The retriever is released and replaced, and the new one has its callback
                    // registered asynchronously again for the next run.
                    retriever.release();
                    startRetriever();
                    break;
                }
            }
        }
        synchronized (resultLock) {
            List<Map.Entry<String, Float>> result = new LinkedList<>();
            List<Map.Entry<String, Float>> sortedResult = new ArrayList<>(this.frameScores.entrySet());
            sortedResult.sort((o1, o2) -> compareEntries(o1, o2));
            // Labels are sorted by votes, so the loop stops at the first one under 20%: with 10
            // inferred frames the threshold is 2, a label with 3 votes is returned as 0.3, and a
            // label with 1 vote ends the list. With no inferred frames there are no votes, so
            // nothing gets divided.
            float threshold = this.inferredFrames * 0.2f;
            for (Map.Entry<String, Float> entry : sortedResult) {
                if (entry.getValue() < threshold) break;
                entry.setValue(entry.getValue() / this.inferredFrames);
                result.add(entry);
            }
            // Metrics are copied before resetState zeroes the counters; frame width and height are
            // not reset, so they carry over to the next run.
            metrics.put(RuntimeMetric.INFERRED_FRAMES, (long) inferredFrames);
            metrics.put(RuntimeMetric.DECODED_FRAMES, (long) decodedFrames);
            metrics.put(RuntimeMetric.VIDEO_DURATION, videoDuration);
            metrics.put(RuntimeMetric.DECODE_TIME, decodeTime);
            metrics.put(RuntimeMetric.PREPROCESS_TIME, preprocessTime);
            metrics.put(RuntimeMetric.INFER_TIME, inferTime);
            metrics.put(RuntimeMetric.FRAME_WIDTH, (long) frameWidth);
            metrics.put(RuntimeMetric.FRAME_HEIGHT, (long) frameHeight);
            resetState();
            return result;
        }
    }

    private static int compareEntries(Map.Entry<String, Float> first, Map.Entry<String, Float> second) {
        return second.getValue().compareTo(first.getValue());
    }

    private void resetState() {
        frameScores.clear();
        lastFrameTime = 0;
        inferredFrames = 0;
        decodedFrames = 0;
        videoDuration = 0;
        decodeTime = 0;
        preprocessTime = 0;
        inferTime = 0;
    }

    @Override
    public synchronized List<Map.Entry<String, Float>> run(Uri uri, boolean debug) {
        // Metrics are cleared first, so an early null return leaves only the entries set before
        // that return.
        metrics.clear();
        debugEnabled = debug;
        if (this.model == null) return null;
        canceled = false;
        finished = false;
        earlyStopped = false;
        String uriOrPath = Util.toPathOrUri(uri);
        imageName = uriOrPath.split("/")[uriOrPath.split("/").length - 1].split("\\.")[0];
        decodeMode = DecodeMode.IFRAME;
        // The guess uses five frames; for example, an average GOP of 30 stays on the I-frame path,
        // while 120 switches to all-frame decoding.
        double avgGopSize = Util.guessGopSize(this.context, uri);
        if (avgGopSize < 0) {
            return null;
        }
        if (avgGopSize > 60) {
            decodeMode = DecodeMode.ALL_FRAME;
        }
        if (debug) {
            File file = new File(debugDir + imageName);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        ByteBuffer[] imgBuffers;
        if (decodeMode == DecodeMode.IFRAME) {
            metrics.put(RuntimeMetric.DECODER_TYPE, 0L);
            long currentTime = System.currentTimeMillis();
            // The descriptor is closed as soon as decoding returns, before any frame is processed.
            try (FileDescriptorCreator creator = new FileDescriptorCreator(context.getContentResolver(), uri)) {
                imgBuffers = IframeDecoder.decodeVideo(creator, uriOrPath);
            }
            // Assigned rather than added, because this path decodes the whole video in one call.
            decodeTime = System.currentTimeMillis() - currentTime;
            if (imgBuffers == null) {
                return null;
            }
            decodedFrames = imgBuffers.length;
            int upperBound = decodedFrames;
            // If decoding took longer than 3300 ms, only the first I-frame is inferred and the run
            // is reported as early stopped.
            if (decodeTime > 3300) {
                earlyStopped = true;
                upperBound = 1;
            }
            // Size and duration come from IframeDecoder's static getters, so they are read only
            // after decodeVideo has run.
            videoDuration = IframeDecoder.getDuration();
            frameWidth = IframeDecoder.getWidth();
            frameHeight = IframeDecoder.getHeight();
            // cancel is checked between frames, so a frame that is already in inference still
            // finishes.
            for (int i = 0; !canceled && i < upperBound; i++) {
                currentTime = System.currentTimeMillis();
                // Each buffer is read as frameHeight rows of frameWidth 3-byte pixels.
                Mat mat = new Mat(frameHeight, frameWidth, CvType.CV_8UC3, imgBuffers[i]);
                Imgproc.resize(mat, mat, new Size(inputWidth, inputHeight), 0, 0, Imgproc.INTER_AREA);
                mat = preprocess(mat);
                if (debug) {
                    MatUtils.dumpMat(TAG, imageName + i, mat);
                }
                inputBuffer = MatUtils.toByteBuffer(new Mat[]{mat});
                preprocessTime += System.currentTimeMillis() - currentTime;
                inferCurrentFrame();
                mat.release();
            }
        } else {
            metrics.put(RuntimeMetric.DECODER_TYPE, 1L);
            Log.d(TAG, "All-frame decoder, uri=" + uriOrPath);
            NvsAVFileInfo avFileInfo = retriever.getAVFileInfo(uriOrPath);
            if (avFileInfo == null) return null;
            videoDuration = avFileInfo.getDuration() / 1000;
            frameHeight = avFileInfo.getVideoStreamDimension(0).height;
            frameWidth = avFileInfo.getVideoStreamDimension(0).width;
            lastFrameTime = System.currentTimeMillis();
            // Frames arrive through the callback set in registerCallback; collectResults then
            // waits for the finish notice.
            retriever.decodeVideoSegment(uriOrPath, 0L, avFileInfo.getDuration(), frameHeight, 0, 1);
        }
        return collectResults();
    }

    @Override
    public synchronized void close() {
        // Counters are cleared before the model is released; quitSafely lets callbacks that are
        // already queued run before the thread stops.
        this.resetState();
        ((ClassifierModel) model).release();
        callbackThread.quitSafely();
    }
}
