/*
 * Wraps a native audio decoder as one process-wide instance. init creates it once,
 * startDecodeAudioFile starts decoding a file, cancel stops it, and close releases the native side
 * and clears the instance. The protected notify methods pass decoded sample data, progress and a
 * finish code to the registered callback. Each one copies the callback and handler fields first,
 * then posts the call to the handler's thread, or calls it directly when there is no handler.
 */
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

public class NvsMediaFileAudioRetriever {
    private static final String TAG = "Meicam";
    /**
     * Stays null until a callback is set, and release clears it again; while it is null, every
     * notify method returns without doing anything.
     */
    private MediaFileAudioRetrieverCallback m_BeatDetectionCallback = null;
    private Handler mCallbackHanlder = null;
    private static NvsMediaFileAudioRetriever m_instance = null;

    private NvsMediaFileAudioRetriever(int channel, int sampleRate) {
        nativeInit(channel, sampleRate);
    }

    public void release() {
        m_BeatDetectionCallback = null;
        mCallbackHanlder = null;
        nativeClose();
    }

    /**
     * The arguments are used only when no instance exists: init(2, 44100) followed by init(1,
     * 22050) returns the first instance, still set up for 2 channels at 44100.
     */
    public static NvsMediaFileAudioRetriever init(int channel, int sampleRate) {
        if (m_instance != null)
            return m_instance;

        m_instance = new NvsMediaFileAudioRetriever(channel, sampleRate);
        return m_instance;
    }

    /**
     * Does nothing when no instance exists, so calling it more than once has no further effect.
     */
    public static void close() {
        if (m_instance == null) {
            return;
        }

        m_instance.release();
        m_instance = null;
    }

    public boolean startDecodeAudioFile(String path) {
        return nativeStartDecode(path);
    }

    public void cancel() {
        nativeCancel();
    }

    /**
     * Passing a null callback turns notifications off. A handler passed with no callback is stored
     * but not used. A callback passed with no handler is sent to the main thread.
     */
    public void setMediaFileAudioRetrieverCallback(MediaFileAudioRetrieverCallback callback, Handler handler) {
        m_BeatDetectionCallback = callback;
        mCallbackHanlder = handler;
        if (m_BeatDetectionCallback != null && mCallbackHanlder == null) {
            mCallbackHanlder = new Handler(Looper.getMainLooper());
        }
    }

    protected void notifyAudioData(float[] data) {
        // Reads both fields into locals once, so a release or a callback change made between the
        // null check and the call cannot leave a null callback in use; the posted Runnable keeps
        // the callback seen at this moment.
        final MediaFileAudioRetrieverCallback callback = m_BeatDetectionCallback;
        Handler handler = mCallbackHanlder;
        if (callback == null) {
            return;
        }

        // The array is passed by reference. When the call is posted, the callback sees its
        // contents as they are when the Runnable runs, not when it was posted.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.notifyAudioData(data);
                }
            });
        } else {
            callback.notifyAudioData(data);
        }
    }

    protected void notifyFinished(final int errorType) {
        final MediaFileAudioRetrieverCallback callback = m_BeatDetectionCallback;
        Handler handler = mCallbackHanlder;
        if (callback == null) {
            return;
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.notifyFinished(errorType);
                }
            });
        } else {
            callback.notifyFinished(errorType);
        }
    }

    protected void notifyProgress(final float progress) {
        final MediaFileAudioRetrieverCallback callback = m_BeatDetectionCallback;
        final Handler handler = mCallbackHanlder;
        if (callback == null) {
            return;
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.notifyProgress(progress);
                }
            });
        } else {
            callback.notifyProgress(progress);
        }
    }

    /**
     * Returns null before init and after close.
     */
    public static NvsMediaFileAudioRetriever getInstance() {
        NvsUtils.checkFunctionInMainThread();
        return m_instance;
    }

    /**
     * Methods are called on the handler's thread, or on the notifying thread when the handler is
     * null.
     */
    public interface MediaFileAudioRetrieverCallback {
        void notifyAudioData(float[] data);
        void notifyFinished(int errorType);
        void notifyProgress(float progress);
    }

    private native boolean nativeInit(int channel, int samplerate);
    private native void nativeClose();
    private native boolean nativeStartDecode(String path);
    private native void nativeCancel();
}
