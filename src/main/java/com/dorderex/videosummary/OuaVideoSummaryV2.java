/*
 * Summarizes videos given as content URIs on a single worker thread, guarded by an atomic state
 * machine (IDLE, RUNNING, then DONE or CANCELED, then back to IDLE) that rejects overlapping runs.
 * Each run gets a random run id, which is passed to every native call so native state is tied to
 * that run. For each URI the worker builds a FileDescriptorCreator from the ContentResolver,
 * passes it to the native summarizer and closes it, then notifies the callback with that video's
 * clips, or with an empty list when there is no result and the run was not canceled. At the end it
 * releases native state and posts either the finish or the cancel callback, and cancel blocks
 * until the worker has exited.
 */
package com.dorderex.videosummary;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class OuaVideoSummaryV2 {

    private static final String TAG = "ouaVideoSummaryV2";

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_CANCELED = 2;
    private static final int STATE_DONE = 3;
    /**
     * Atomic because the caller's thread (runVideoSummary, cancel) and the worker thread both
     * change it, and the compareAndSet calls decide which transition wins.
     */
    private final AtomicInteger mState = new AtomicInteger(STATE_IDLE);

    private Thread mRunningThread = null;
    /**
     * A new random id for each accepted run, passed to every native call for that run.
     */
    private String mRunId = null;

    private ContentResolver mContentResolver;
    private ArrayList<Uri> mVideoUriList;
    private ArrayList<Long> mOutputLenList;
    private FileDescriptorCreator mCurrentVideoFdCreator;


    private VideoSummaryCallback mVideoSummaryCallback = null;
    private Handler mCallbackHanlder = null;

    public void setVideoSummaryCallback(VideoSummaryCallback callback, Handler handler) {
        mVideoSummaryCallback = callback;
        mCallbackHanlder = handler;
        //without a handler, notify on the main thread
        if(mVideoSummaryCallback != null && mCallbackHanlder == null) {
            mCallbackHanlder = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns as soon as the worker thread starts; results arrive through the callback.
     */
    public void runVideoSummary(Context context, ArrayList<Uri> videoUriList,  ArrayList<Long> outputLenList) {
        // Only a caller that finds the state IDLE proceeds, so two concurrent calls cannot both
        // start a run.
        if (!mState.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
            Log.e(TAG, "Can not invoke runVideoSummary() when another task is running. Please call cancel() first.");
            return;
        }

        // Copied so the worker's reads do not depend on the caller's lists.
        mVideoUriList = new ArrayList<Uri>(videoUriList);
        mOutputLenList = new ArrayList<Long>(outputLenList);
        // Prepare a RunId for operations in this invocation of runVideoSummary().
        // A new RunId will be generated after each invocation of runVideoSummary().
        mRunId = UUID.randomUUID().toString();
        OuaLogUtil.logList(TAG, "runId: "+ mRunId + " #videoUriList", mVideoUriList);

        //check file list size vs. length list size
        if (mVideoUriList.size() != mOutputLenList.size()) {
            String err = "The number of video file list and output length list not match. runId=" + mRunId;
            Log.e(TAG, err);
            throw new RuntimeException(err);
        }

        mContentResolver = context.getContentResolver();

        try {
            initVideoSummary(mRunId);
        } catch (UnsatisfiedLinkError e) {
            // Without the native library the run ends at once through the finish callback, with no result.
            Log.e(TAG, "initVideoSummary fails. runId=" + mRunId, e);
            // Set back to IDLE before the callback so a new run can be started from it.
            mState.set(STATE_IDLE);
            videoSummaryFinish(new ArrayList<>());
            return;
        }

        // Create a new thread for the task.
        mRunningThread = new Thread(() -> {
            runVideoSummaryInternal();
        });
        mRunningThread.start();
    }

    /**
     * From RUNNING it sends a native cancel and then waits for the worker; if the worker has
     * already reached DONE, the compareAndSet fails and it only waits. The caller blocks until
     * runVideoSummaryInternal returns, and the state is IDLE afterwards.
     */
    public void cancel() {
        if (mState.get() == STATE_IDLE) {
            Log.w(TAG, "Call cancel() when idle.");
            return;
        }
        long startTime = System.currentTimeMillis();
        boolean setCancelStateSuc = mState.compareAndSet(STATE_RUNNING, STATE_CANCELED);
        try {
            if (setCancelStateSuc) {
                cancelVideoSummary(mRunId);
            }

            if ((mRunningThread != null) && mRunningThread.isAlive()) {
                // Join returns only after the worker has posted its finish or cancel callback.
                mRunningThread.join();
                mRunningThread = null;
            }
            mState.set(STATE_IDLE);
            long endTime = System.currentTimeMillis();
            Log.i(TAG, "Cancel consume time (ms): " + (endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, String.format("Cancel() fails. errMsg=%s. runId=%s.", e, mRunId),  e);
        }
    }

    /**
     * Worker body. It checks for cancellation before each video, and a failing video does not stop
     * the loop. For three URIs where the second throws, it notifies index 0 with clips, index 1
     * with an empty list and index 2 with clips, then finishes with three lists, so each index
     * matches the input position.
     */
    private void runVideoSummaryInternal() {
        final ArrayList<ArrayList<SummaryResultClip>> result = new ArrayList<>();
        try {
            for (int i = 0; i < mVideoUriList.size(); i++) {
                if (mState.get() == STATE_CANCELED) {
                    break;
                }
                ArrayList<SummaryResultClip> resultList = null;
                Uri curVideoUri = mVideoUriList.get(i);
                long curOutputLen = mOutputLenList.get(i);
                try {
                    FileDescriptorCreator videoFdCreator = new FileDescriptorCreator(mContentResolver, curVideoUri);
                    try {
                        SummaryResultClip[] resultArray = videoSummaryAndroidRun(mRunId, videoFdCreator, curVideoUri.toString(), curOutputLen);

                        if (resultArray != null) {
                            resultList = new ArrayList<SummaryResultClip>(Arrays.asList(resultArray));
                        }
                    } catch (Throwable runError) {
                        try {
                            // Closes the creator before rethrowing; a close failure is attached as
                            // suppressed, so the original error is what gets logged.
                            videoFdCreator.close();
                            // When closing the FileDescriptorCreator throws an exception, it will be ignored.
                        } catch (Throwable suppressedException) {
                            runError.addSuppressed(suppressedException);
                        }
                        throw runError;
                    }
                    // A failure on this normal close is caught below and resets resultList, so a
                    // computed summary is then reported as an empty list.
                    videoFdCreator.close();
                } catch (Exception err) {
                    Log.e(TAG, String.format("Error occurs when doing summary of one video. errMsg=%s. runId=%s. url=%s", err.toString(), mRunId, curVideoUri), err);
                    resultList = null;
                }
                if (resultList != null) {
                    result.add(resultList);
                    videoSummaryNotify(resultList, i);
                } else if (mState.get() != STATE_CANCELED) {
                    // Output an empty list for a video without a summary result, unless the task was canceled.
                    result.add(new ArrayList<>());
                    videoSummaryNotify(new ArrayList<>(), i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error occurs when doing video summary for video list. errMsg=%s. runId=%s", e.toString(), mRunId), e);
        } finally {
            // Native state for this run id is released even after an error, and before any
            // callback.
            releaseNativeVideoSummary(mRunId);
        }

        try {
            // This succeeds only if no cancel happened, and DONE makes a concurrent cancel skip
            // the native cancel; otherwise the state is CANCELED and the cancel callback is
            // posted.
            if (mState.compareAndSet(STATE_RUNNING, STATE_DONE)) {
                videoSummaryFinish(result);
            } else {
                videoSummaryCancel();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error occurs when onFinish or onCancel. errMsg = %s. runId=%s", e.toString(), mRunId), e);
        } finally {
            // IDLE is set in finally so a new run can start even if posting a callback throws.
            mState.set(STATE_IDLE);
        }
    }

    // Native
    private native static void initVideoSummary(String runId);
    private native static SummaryResultClip[] videoSummaryAndroidRun(String runId, FileDescriptorCreator fdCreator, String uriStr, long outputLen);
    private native static void cancelVideoSummary(String runId);
    private native static void releaseNativeVideoSummary(String runId);

    // Interface
    public interface VideoSummaryCallback {
        public void onVideosSummaryFinish(ArrayList<ArrayList<SummaryResultClip>> result);
        public void onVideosSummaryNotify(ArrayList<SummaryResultClip> result, int videoIndex);
        public void onVideosSummaryCancel();
    }

    /**
     * Receives the list built on the worker, which the worker does not touch after this call.
     */
    protected void videoSummaryFinish(final ArrayList<ArrayList<SummaryResultClip>> result) {
        final VideoSummaryCallback vsCallback = mVideoSummaryCallback;
        final Handler mCallbackHanlder = this.mCallbackHanlder;

        if (vsCallback != null) {
            if (mCallbackHanlder != null) {
                mCallbackHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        vsCallback.onVideosSummaryFinish(result);
                    }
                });
            } else {
                vsCallback.onVideosSummaryFinish(result);
            }
        }
    }

    protected void videoSummaryNotify(final ArrayList<SummaryResultClip> res, final int videoIndex) {
        final VideoSummaryCallback vsCallback = mVideoSummaryCallback;
        final Handler mCallbackHanlder = this.mCallbackHanlder;

        if (vsCallback != null) {
            if (mCallbackHanlder != null) {
                mCallbackHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        vsCallback.onVideosSummaryNotify(res, videoIndex);
                    }
                });
            } else {
                vsCallback.onVideosSummaryNotify(res, videoIndex);
            }
        }
    }

    protected void videoSummaryCancel() {
        final VideoSummaryCallback vsCallback = mVideoSummaryCallback;
        final Handler mCallbackHanlder = this.mCallbackHanlder;

        if (vsCallback != null) {
            if (mCallbackHanlder != null) {
                mCallbackHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        vsCallback.onVideosSummaryCancel();
                    }
                });
            } else {
                vsCallback.onVideosSummaryCancel();
            }
        }
    }
}
