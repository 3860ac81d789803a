/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsMediaFileConvertor (a renderer no registry
 * serves): converts (and reverses) media files. Nothing can be decoded or encoded here, so each task
 * finishes, on the callback's handler (or the main thread), with an error and no output file. */
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class NvsMediaFileConvertor {
    public static final int CONVERTOR_ERROR_NO_ERROR = 0;
    public static final int CONVERTOR_ERROR_UNKNOWN = 1;

    private MeidaFileConvertorCallback mCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public long convertMeidaFile(String srcFilePath, String dstFilePath, boolean isReverseConvert, long fromPosition,
            long toPosition, Hashtable<String, Object> configurations) {
        if (mReleased) {
            return -1;
        }
        final long taskId = mNextTaskId++;
        mHandler.post(() -> {
            MeidaFileConvertorCallback callback = mCallback;
            if (callback != null) {
                callback.onFinish(taskId, srcFilePath, dstFilePath, CONVERTOR_ERROR_UNKNOWN);
            }
        });
        return taskId;
    }

    /**
     * The body is empty, unlike the SDK, where cancelTask stops a running conversion. Here the
     * onFinish that convertMeidaFile already posted still arrives with CONVERTOR_ERROR_UNKNOWN.
     */
    public void cancelTask(long taskId) {
    }

    public void release() {
        mReleased = true;
        mCallback = null;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcFilePath, String dstFilePath, int errorCode);

        void notifyAudioMuteRage(long taskId, long startTime, long endTime);
    }
}
