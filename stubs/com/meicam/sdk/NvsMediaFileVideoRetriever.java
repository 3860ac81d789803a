/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsMediaFileVideoRetriever (a renderer no registry
 * serves): hands out decoded frames of a video segment. File metadata is read; no frame can be decoded,
 * so a segment task ends, on the callback's handler (or the main thread), with an error and no frames. */
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

public class NvsMediaFileVideoRetriever {
    public static final int ERROR_DECODE_FAILED = 1;

    private MeidaFileVideoRetrieverCallback mCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setMeidaFileVideoRetrieverCallback(MeidaFileVideoRetrieverCallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public NvsAVFileInfo getAVFileInfo(String filePath) {
        return NvsAVFileInfo.read(filePath);
    }

    public long decodeVideoSegment(String filePath, long startTime, long endTime, int frameHeight, int step,
            int flags) {
        if (mReleased) {
            return -1;
        }
        final long taskId = mNextTaskId++;
        mHandler.post(() -> {
            MeidaFileVideoRetrieverCallback callback = mCallback;
            if (callback != null) {
                callback.notifyFinsih(taskId, ERROR_DECODE_FAILED);
            }
        });
        return taskId;
    }

    /**
     * The body is empty, unlike the SDK, where cancelTask stops a running decode. Here the
     * notifyFinsih that decodeVideoSegment already posted still arrives with ERROR_DECODE_FAILED.
     */
    public void cancelTask(long taskId) {
    }

    public void release() {
        mReleased = true;
        mCallback = null;
    }

    public interface MeidaFileVideoRetrieverCallback {
        void notifySengmentData(long taskId, ByteBuffer data, int width, int height, int dataSize, int step);

        void notifyFinsih(long taskId, int errorCode);

        void notifyProgress(long taskId, float progress);
    }
}
