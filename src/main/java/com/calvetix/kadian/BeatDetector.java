/*
 * Wraps a native beat-analysis library that is fed by a media-file audio decoder. Init creates the
 * native handle and needs a non-null Handler. getBeat then starts decoding a file, and decoded
 * samples are appended on the native side until decoding finishes, when beat detection runs. A
 * volatile state, moving IDLE to DECODING to STOP, decides whether samples are appended and
 * whether results go to the caller or to a pending stop callback. Stop, destroy and the decoder
 * callbacks all run through the same Handler.
 */
package com.calvetix.kadian;

import android.os.Handler;
import android.util.Log;

import com.meicam.sdk.NvsMediaFileAudioRetriever;

public class BeatDetector {
    private static final String TAG = BeatDetector.class.getSimpleName();

    public enum State {
        IDLE,
        DECODING,
        RUNNING,
        STOP,
    }

    /**
     * Codes handed to callbacks as plain ints through value(); kNoError is 0.
     */
    public enum ErrorCode {
        kNoError(0),
        kInterError(1);

        private int magic = 0;

        ErrorCode(int in) {
            magic = in;
        }

        public int value() {
            return magic;
        }
    }

    static {
        try {
            // A load failure is only printed; Init then fails, and the other native calls are
            // reached only after a successful Init.
            System.loadLibrary("AiBeatCore");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Native instance from nativeInit; only a positive value counts as a successful Init.
     */
    long handle;
    private Handler mHandler;
    /**
     * Volatile because callbacks on the Handler's thread read it while the synchronized methods
     * write it.
     */
    private volatile State mCurrentState = State.IDLE;
    /**
     * Completion passed to stop while decoding; each path that calls it sets it back to null so it
     * cannot fire twice.
     */
    IntCallback mStopCallback = null;

    public synchronized boolean Init(final Handler h) {
        // 先初始化音频解码器
        NvsMediaFileAudioRetriever instance = null;
        try {
            // getBeat later reads the decoder back through getInstance rather than from a field.
            instance = NvsMediaFileAudioRetriever.init(44100, 0);
        } catch (UnsatisfiedLinkError e) {
            // The engine's native decoder is missing: no instance, so getBeat answers false.
            Log.e(TAG, "Init: audio decoder not available", e);
        }
        // A missing decoder is only logged and does not fail Init.
        if (instance == null) {
            Log.d(TAG, "GetBeat:instance is null ");
        }
        mHandler = h;
        // Without a Handler no callbacks or posted native calls could be delivered, so Init fails
        // before creating a native handle.
        if (mHandler == null) return false;

        try {
            handle = nativeInit();
        } catch (UnsatisfiedLinkError e) {
            // The native library did not load: init fails like a native failure.
            Log.e(TAG, "Init: native library not available", e);
            handle = 0;
        }
        if (handle <= 0) return false;
        mCurrentState = State.IDLE;
        return true;
    }

    public synchronized boolean getBeat(final FloatArrayCallback callback, String audioFileUrl) {
        NvsMediaFileAudioRetriever instance = NvsMediaFileAudioRetriever.getInstance();
        // Refused when no decoder exists or no Handler was set.
        if (instance == null || mHandler == null) return false;
        Log.d(TAG, "GetBeat");

        NvsMediaFileAudioRetriever.MediaFileAudioRetrieverCallback retrieverCallback = new NvsMediaFileAudioRetriever.MediaFileAudioRetrieverCallback() {
            @Override
            public void notifyProgress(float progress) {
            }

            @Override
            public void notifyAudioData(float[] samples) {
                Log.e(TAG, "notifyAudioData， mCurrentState:" + mCurrentState);
                // Samples that arrive after stop are dropped instead of being appended to the
                // native buffer.
                if (mCurrentState != State.STOP) {
                    nativeAppendBuffer(handle, samples);
                }
            }

            @Override
            public void notifyFinished(int code) {
                Log.e(TAG, "notifyFinished， mCurrentState:" + mCurrentState + " code:" + code);
                // Detection runs only after a clean finish (code 0) of a decode that was not
                // stopped. A failed or cancelled decode takes the else branch, which completes a
                // pending stop instead.
                if (mCurrentState == State.DECODING && code == 0) {
                    nativeBeatDetector(handle, new FloatArrayCallback() {
                        @Override
                        public void GetResult(float[] onsets, int code) {
                            // If stop came first, the caller's callback is skipped and the stop
                            // callback fires once in its place.
                            if (mCurrentState == State.STOP) {
                                if (mStopCallback != null) {
                                    mStopCallback.GetResult(ErrorCode.kNoError.value());
                                    mStopCallback = null;
                                }
                            } else {
                                callback.GetResult(onsets, ErrorCode.kNoError.value());
                            }
                        }
                    });
                    // Set once the detection call returns, so later audio data is ignored and a
                    // later stop takes its non-decoding path.
                    mCurrentState = State.STOP;
                } else {
                    if (mStopCallback != null) {
                        mStopCallback.GetResult(ErrorCode.kNoError.value());
                        mStopCallback = null;
                    }
                }
            }
        };

        // Callbacks are registered before decoding starts and are delivered on mHandler's thread.
        instance.setMediaFileAudioRetrieverCallback(retrieverCallback, mHandler);

        instance.startDecodeAudioFile(audioFileUrl);

        // notifyFinished runs detection only while this state holds.
        mCurrentState = State.DECODING;
        return true;
    }

    /**
     * Not synchronized. After stop, the result is replaced by the pending stop callback. Callers
     * always get kNoError (0), whatever code the native side reports.
     */
    public void getLoudness(final FloatArrayCallback callback) {
        nativeBeatLoudness(handle, new FloatArrayCallback() {
            @Override
            public void GetResult(float[] loudness, int code) {
                if (mCurrentState == State.STOP) {
                    if (mStopCallback != null) {
                        mStopCallback.GetResult(ErrorCode.kNoError.value());
                        mStopCallback = null;
                    }
                } else {
                    callback.GetResult(loudness, ErrorCode.kNoError.value());
                }
            }
        });
    }

    /**
     * Same gating and error-code handling as getLoudness, applied to the tonal feature.
     */
    public void getTonal(final FloatArrayCallback callback) {
        nativeTonalExtractor(handle, new FloatArrayCallback() {
            @Override
            public void GetResult(float[] tonal, int code) {
                if (mCurrentState == State.STOP) {
                    if (mStopCallback != null) {
                        mStopCallback.GetResult(ErrorCode.kNoError.value());
                        mStopCallback = null;
                    }
                } else {
                    callback.GetResult(tonal, ErrorCode.kNoError.value());
                }
            }
        });
    }

    public synchronized void stop(final IntCallback callback) {
        // state before stopping decides whether decoding must be cancelled
        State previousState = mCurrentState;
        mStopCallback = callback;
        mCurrentState = State.STOP;
        if (previousState == State.DECODING) {
            Log.d(TAG, "stop mCurrentState:" + mCurrentState);
            // Cancelling the decoder hands completion to notifyFinished or a late detection
            // result, which fire the kept stop callback. nativeStop's own completion is ignored
            // here.
            NvsMediaFileAudioRetriever.getInstance().cancel();
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeStop(handle, new IntCallback() {
                        @Override
                        public void GetResult(int code) {

                        }
                    });
                }
            });
        } else {
            // When no decode is running, nothing is left pending, so the callback fires from
            // nativeStop's completion instead.
            mStopCallback = null;
            Log.d(TAG, "stop mCurrentState:" + mCurrentState);
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeStop(handle, new IntCallback() {
                        @Override
                        public void GetResult(int code) {
                            callback.GetResult(ErrorCode.kNoError.value());
                        }
                    });
                }
            });
        }
    }

    /**
     * Destroys the native handle on the Handler's thread, after any work already posted there.
     * Does nothing without a Handler or a positive handle.
     */
    public void UnInit() {
        if (mHandler == null || handle <= 0) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                nativeDestroy(handle);
            }
        });
    }

    private static native long nativeInit();

    private native static void nativeBeatDetector(long handle, FloatArrayCallback callback);

    private static native void nativeAppendBuffer(long handle, float[] buf);

    private static native void nativeTonalExtractor(long handle, FloatArrayCallback callback);

    private static native void nativeBeatLoudness(long handle, FloatArrayCallback callback);

    private static native void nativeStop(long handle, IntCallback callback);

    private static native void nativeDestroy(long handle);

}
