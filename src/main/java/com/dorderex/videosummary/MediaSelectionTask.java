/*
 * Runs one media selection on a background thread. runAsyncTask builds a task from a config, and
 * asyncRun marks it running, calls native init and starts a thread for run. run shuffles both Uri
 * lists and opens descriptors, then calls the native selector with a time budget. It pads short
 * results up to three picks, maps indexes back to input order, and reports through the callback
 * before releasing native state and closing descriptors. cancel, isCompleted and waitForComplete
 * read the shared atomic state and thread from other threads.
 */
package com.dorderex.videosummary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One selection run, with native state keyed by runId. State goes IDLE -> RUNNING -> DONE, or
 * RUNNING -> CANCEL -> CANCEL_DONE when cancelled, or RUNNING -> CANCEL_DONE on error.
 */
public class MediaSelectionTask {
    /**
     * Lower bound on total picks: run pads the native result up to this value, or up to the total
     * input count if that is smaller.
     */
    private static final int MIN_MEDIA_PICK = 3;
    private static final String TAG = OuaUtil.getTagNameFor(MediaSelection.class) ;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_CANCEL = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_CANCEL_DONE = 4;

    private final String runId;
    private Context mContext;
    private List<Uri> videoList;
    private List<Uri> imageList;
    private int runtimeLimitMillis = 0;
    private MsCallback callback;

    /**
     * Set by asyncRun and cleared by waitForComplete after a successful join.
     */
    private Thread mRunningThread = null;
    private final AtomicInteger mState = new AtomicInteger(STATE_IDLE);

    native private void initNative(String runId);
    native private void releaseNative(String runId);
    native private MediaSelectionResult runNative(
            String runId,
            FileDescriptorCreator[] videoList,
            FileDescriptorCreator[] imageList,
            int maxRunTimeMills);
    native private void cancelNative(String runId);

    private MediaSelectionTask(Context context, List<Uri> videoList, List<Uri> imageList, int maxRunTimeMills, MsCallback callback) {
        this.mContext = context;
        this.videoList = (videoList == null) ? new ArrayList<>() : videoList;
        this.imageList = (imageList == null) ? new ArrayList<>() : imageList;
        // A limit of zero or less leaves runtimeLimitMillis at 0, and run passes that 0 to native
        // unchanged.
        if (maxRunTimeMills > 0) {
            this.runtimeLimitMillis = maxRunTimeMills;
        }
        this.callback = callback;
        this.runId = UUID.randomUUID().toString();
    }

    private void init() {
        initNative(runId);
    }

    /**
     * Frees native state for runId and drops all references. run calls it in finally, after the
     * callback has already fired.
     */
    private void release() {
        releaseNative(runId);
        imageList = null;
        videoList = null;
        callback = null;
        mContext = null;
    }


    /**
     * Returns a copy of a grown by size slots, each holding the smallest value in [0, upperbound)
     * not yet present. For example, a={2}, upperbound=4 and size=2 give {2,0,1}. If the range runs
     * out, the slot stays 0.
     */
    private int[] extendArray(int[] a, int upperbound, int size) {
        if (size <= 0) return a;

        int[] extended = new int[a.length + size];
        Set<Integer> valSet = new HashSet<>();
        for (int i = 0; i < a.length; ++i) {
            extended[i] = a[i];
            valSet.add(a[i]);
        }
        for (int i = a.length; i < extended.length; ++i) {
            extended[i] = 0;
            for (int k = 0; k < upperbound; ++k) {
                if (!valSet.contains(k)) {
                    extended[i] = k;
                    valSet.add(k);
                    break;
                }
            }
        }
        return extended;
    }

    /**
     * Fills diff missing picks, images first, up to iSize minus the image picks already made, then
     * videos for the rest. Example: iSize=1 with one image picked, vSize=5 with none, diff=2 gives
     * iDiff=0 and vDiff=2, adding videos {0,1}.
     */
    private MediaSelectionResult expendResult(MediaSelectionResult r, int vSize, int iSize, int diff) {
        if (diff <= 0) {
            return r;
        } else {
            MediaSelectionResult result = new MediaSelectionResult();
            int iDiff = Math.min(iSize - r.imageResultIdx.length, diff);
            result.imageResultIdx = extendArray(r.imageResultIdx, iSize, iDiff);
            int vDiff = Math.min(vSize - r.videoResultIdx.length, diff - iDiff);
            result.videoResultIdx = extendArray(r.videoResultIdx, vSize, vDiff);
            return result;
        }

    }

    private void run() {
        FileDescriptorCreator[] videoFdArr = null;
        FileDescriptorCreator[] imageFdArr = null;
        try {
            // List: 视频的乱序
            List<Integer> vOrder = OuaUtil.genPermutation(this.videoList.size());
            // List: 视频列表按乱序重新排列
            List<Uri> segmentVideoList = OuaUtil.reOrderUriList(this.videoList, vOrder);

            // List: 参于算法的图片乱序
            List<Integer> iOrder = OuaUtil.genPermutation(this.imageList.size());
            // List: 参于算法的乱序图片
            List<Uri> segmentImageList = OuaUtil.reOrderUriList(this.imageList, iOrder);

            // Descriptors are opened in shuffled order, so native indexes are positions in the
            // shuffled lists, which the vOrder and iOrder lookups below undo.
            videoFdArr = OuaUtil.uriListToFdDescriptorArr(segmentVideoList, mContext);
            imageFdArr = OuaUtil.uriListToFdDescriptorArr(segmentImageList, mContext);
            int actualRunTimeLimit = runtimeLimitMillis;
            // Limits of 200 ms or less pass unchanged: 150 stays 150, while 1000 becomes 800.
            if (runtimeLimitMillis >= 201) {
                // 给算法预留 200ms 处理后处理时间
                actualRunTimeLimit = runtimeLimitMillis - 200;
            }
            // 运行算法
            MediaSelectionResult result = runNative(runId, videoFdArr, imageFdArr, actualRunTimeLimit);
            // 检查算法结果数是否符合要求，填充剩余选项
            int minPickNum = Math.min(MIN_MEDIA_PICK, videoList.size() + imageList.size());
            // With 5 inputs and 1 native pick, diff is 2. With only 2 inputs in total, minPickNum
            // is 2, so padding never asks for more picks than exist.
            if (result.imageResultIdx.length + result.videoResultIdx.length < minPickNum) {
                result = expendResult(result, videoList.size(), imageList.size(),
                        minPickNum - (result.imageResultIdx.length + result.videoResultIdx.length));
            }

            /*
             * 将乱序后的结果映射回原始顺序
             */
            for (int i = 0; i < result.videoResultIdx.length; i++) {
                // vOrder.get(j) is the original index of the j-th shuffled item. Padded indexes
                // are shuffled positions too, so they are mapped the same way.
                result.videoResultIdx[i] = vOrder.get(result.videoResultIdx[i]);
            }

            for (int i = 0; i < result.imageResultIdx.length; i++) {
                result.imageResultIdx[i] = iOrder.get(result.imageResultIdx[i]);
            }

            // This fails only when cancel moved the state to CANCEL during the run. In that case
            // the finished result is discarded and onCancel fires.
            if (mState.compareAndSet(STATE_RUNNING, STATE_DONE)) {
                callback.onSuccess(result);
            } else {
                mState.set(STATE_CANCEL_DONE);
                callback.onCancel();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error occurs in run task thread", e);
            // STATE_DONE is kept only when onSuccess itself threw. Any other state becomes
            // CANCEL_DONE, so isSucceed stays false.
            if (mState.get() != STATE_DONE) {
                mState.set(STATE_CANCEL_DONE);
            }
            callback.onError(e);

        } finally {
            // release some resources
            release();
            // Descriptors are closed even when run fails part way. An array is null if the failure
            // came before it was built.
            if (imageFdArr != null) {
                for (var i : imageFdArr) {
                    i.close();
                }
            }
            if (videoFdArr != null) {
                for (var i : videoFdArr) {
                    i.close();
                }
            }
        }
    }

    private void asyncRun() {
        Log.d(TAG, "Start asyncRun.");
        OuaLogUtil.logList(TAG, "runId=" + runId + " imageList", OuaUtil.uriListToPathList(imageList));
        OuaLogUtil.logList(TAG, "runId=" + runId + " videoList", OuaUtil.uriListToPathList(videoList));

        // The state is RUNNING before the thread starts, and init runs on the calling thread, so a
        // cancel issued right after runAsyncTask returns reaches cancelNative.
        this.mState.set(STATE_RUNNING);
        // run Algorithm init first
        init();
        mRunningThread = new Thread(this::run);
        mRunningThread.start();
    }

    /**
     * Only a RUNNING task can be cancelled. The native side is told, and run reports onCancel once
     * runNative returns.
     */
    public void cancel() {
        if (this.mState.compareAndSet(STATE_RUNNING, STATE_CANCEL)) {
            cancelNative(runId);
        }
    }

    public boolean isCompleted() {
        return (this.mState.get() == STATE_DONE || this.mState.get() == STATE_CANCEL_DONE);
    }

    public boolean isSucceed() {
        return this.mState.get() == STATE_DONE;
    }

    int getState() {
        return this.mState.get();
    }

    /**
     * Returns at once if the thread was never started, was already joined, or has already ended.
     */
    public void waitForComplete() throws InterruptedException {
        if (mRunningThread == null) {
            return;
        }
        if (mRunningThread.isAlive()) {
            mRunningThread.join();
            mRunningThread = null;
        }
    }

    public interface MsCallback {
        void onSuccess(MediaSelectionResult result);
        void onError(Exception e);
        void onCancel();
    }

    /**
     * The task starts before this returns, so the callback may fire on the worker thread before
     * the caller holds the returned task.
     */
    static MediaSelectionTask runAsyncTask(MediaSelectionTaskConfig config) {
        MediaSelectionTask task = new MediaSelectionTask(
                config.getContext(),
                config.getVideoList(),
                config.getImageList(),
                config.getRuntimeLimitMillis(),
                config.getCallback());
        task.asyncRun();
        return task;
    }
}
