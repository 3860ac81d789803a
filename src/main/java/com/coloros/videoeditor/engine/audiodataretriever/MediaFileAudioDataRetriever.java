/*
 * Wraps a beat detector that runs on its own handler thread to find beat and tonal timestamps in
 * an audio file. init starts the thread and the detector; if that fails, getBeats and getTonals
 * return false. Each of those two methods first stops pending work, then filters the detector's
 * float times and posts the list through MainSwitchHandler to the caller's callback. release stops
 * pending work, uninitialises the detector, quits the thread and closes the SDK audio retriever.
 */
package com.coloros.videoeditor.engine.audiodataretriever;

import android.os.Handler;
import android.os.HandlerThread;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.meicam.sdk.NvsMediaFileAudioRetriever;
import com.calvetix.kadian.BeatDetector;
import com.calvetix.kadian.FloatArrayCallback;
import com.calvetix.kadian.IntCallback;

import java.util.ArrayList;

/**
 * implement the interface of retrieve audio data.
 *
 */

public class MediaFileAudioDataRetriever implements IMediaFileAudioDataRetriever {

    private static final String TAG = "MediaFileAudioDataRetriever";
    /**
     * Null when init was never called or failed; stop, getBeats and getTonals each check it first
     * and give up when it is null.
     */
    private BeatDetector beatDetector;
    private HandlerThread handlerThread;
    private Handler handler;

    @Override
    public boolean init() {
        handlerThread = new HandlerThread("BeatDetector");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        beatDetector = new BeatDetector();
        boolean isSuccess = beatDetector.Init(handler);
        if (!isSuccess) {
            Debugger.logError(TAG, "init: failed to init");
            // Dropping the failed detector makes later stop, getBeats and getTonals calls return
            // early. The handler thread keeps running until release quits it.
            beatDetector = null;
        }
        return isSuccess;
    }

    @Override
    public void release() {
        // Pending work is stopped before UnInit, and only then is the thread quit. The shared
        // Meicam audio retriever is closed (close() releases it once) on every call, even when
        // init failed.
        stop();
        if (beatDetector != null) {
            beatDetector.UnInit();
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        NvsMediaFileAudioRetriever.close();
    }

    @Override
    public void stop() {
        if (beatDetector == null) {
            Debugger.logError(TAG, "Stop: mBeatDetector is null");
            return;
        }
        // Messages queued on the detector thread are dropped before the detector is asked to stop;
        // the stop result is ignored.
        handler.removeCallbacksAndMessages(null);
        beatDetector.stop(new IntCallback() {
            @Override
            public void GetResult(int i) {

            }
        });
    }

    @Override
    public boolean getBeats(final AudioDataResultCallback callback, String audioPath) {
        if (beatDetector == null) {
            Debugger.logError(TAG, "GetBeat: mBeatDetector is null");
            return false;
        }
        // Each new request first stops any detection still running on the shared thread.
        stop();
        return beatDetector.getBeat(new FloatArrayCallback() {
            @Override
            public void GetResult(float[] floatArray, int i) {
                float startTimeStamp = 0;
                float originalTimeSatamp;
                final ArrayList<Long> beats = new ArrayList<>();
                // A time is kept only when it is at least 0.1 after the last kept one, starting
                // from 0. It is then multiplied by 1,000,000 and truncated to long. For example,
                // 0.25, 0.3125 and 0.5 give 250000 and 500000, and any time below 0.1 at the start
                // is dropped.
                for (float beatIndex : floatArray) {
                    originalTimeSatamp = beatIndex;
                    if (originalTimeSatamp - startTimeStamp >= 0.1F) {
                        beats.add((long) (1000000.0F * originalTimeSatamp));
                        startTimeStamp = originalTimeSatamp;
                    }
                }
                // Results are delivered through MainSwitchHandler, not on the detector thread; a
                // null callback receives nothing.
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBeatsDetected(beats);
                        }
                    }
                });
            }
        }, audioPath);
    }

    @Override
    public boolean getTonals(final AudioDataResultCallback callback, String audioPath) {
        if (beatDetector == null) {
            Debugger.logError(TAG, "GetTonal: mBeatDetector is null");
            return false;
        }
        stop();
        // Beat detection runs first, and only its result callback starts tonal detection. The beat
        // times are not used, and the returned boolean reflects only the getBeat call.
        return beatDetector.getBeat(new FloatArrayCallback() {
            @Override
            public void GetResult(float[] floatArray, int i) {
                beatDetector.getTonal(new FloatArrayCallback() {
                    @Override
                    public void GetResult(float[] floatArray, int i) {
                        float second = 0;
                        float frameTimestamp;
                        final ArrayList<Long> tonals = new ArrayList<>();
                        // Applies the same 0.1 spacing filter and 1,000,000 scaling as getBeats.
                        for (float value : floatArray) {
                            frameTimestamp = value;
                            if (frameTimestamp - second >= 0.1F) {
                                tonals.add((long) (1000000.0F * frameTimestamp));
                                second = frameTimestamp;
                            }
                        }
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTonalsDetected(tonals);
                                }
                            }
                        });
                    }
                });

            }
        }, audioPath);
    }
}
