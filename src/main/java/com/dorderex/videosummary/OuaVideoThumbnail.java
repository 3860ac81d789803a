/*
 * Runs one native thumbnail-selection job over paired lists of videos and images on a background
 * AsyncTask and reports the outcome through a ThumbnailCallback. runThumbnail moves the object
 * from IDLE to RUNNING once, copies the inputs, opens a descriptor creator per URI, registers a
 * random run id with native code and starts ThumbnailTask. The task calls getCombinedThumbnail,
 * closes every descriptor, then races cancel() for completeToken; the winner alone fires its
 * callback, so a run delivers at most one of onFinish, onError or onCancel.
 */
package com.dorderex.videosummary;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OuaVideoThumbnail {
    private static final String TAG = "ouaVideoThumbnail";
    /**
     * Delivered through callbackHandler, which setThumbnailCallbackAndHandler fills with a
     * main-looper Handler whenever a callback is given without one.
     */
    public interface ThumbnailCallback {
        void onFinish(ThumbnailResult thumbnail);
        void onError(String errMsg);
        void onCancel();
    }

    private Handler callbackHandler;
    private ThumbnailCallback thumbnailCallback;
    private String runId;
    /**
     * Kept on the outer object as well as passed to the task so clean() can close the same arrays
     * the native call used.
     */
    private FileDescriptorCreator[] videoFdCreators;
    private FileDescriptorCreator[] imageFdCreators;

    /**
     * Lifecycle IDLE to RUNNING to DONE or CANCELED; nothing sets IDLE again, so each object
     * serves a single run.
     */
    enum State {
        IDLE,
        RUNNING,
        DONE,
        CANCELED
    };
    /**
     * Volatile because the background task writes DONE while callers read it from their own thread
     * in cancel(), isRunning() and isStopped().
     */
    private volatile State mCurrentState = State.IDLE;
    /**
     * Set once by whichever of task completion or cancel() gets there first; the loser skips its
     * callback and state change.
     */
    private final AtomicBoolean completeToken = new AtomicBoolean();

    private static native void initVideoThumbnail(String runId);
    /**
     * Blocks until a thumbnail is chosen; each descriptor creator pairs with the path at the same
     * index, and runtimeLimit is in milliseconds.
     */
    private static native ThumbnailResult getCombinedThumbnail(String runId, FileDescriptorCreator[] videoFdHandlers, String[] videoPathList, FileDescriptorCreator[] imageFdHandlers, String[] imagePathList, String tmpPath, long runtimeLimit);
    private static native boolean tryCancelCombinedThumbnail(String runId);

    class ThumbnailTask extends AsyncTask<Void, Void, ThumbnailResult> {
        private final FileDescriptorCreator[] videoFdCreators;
        private final List<String> videoList;
        private final FileDescriptorCreator[] imageFdCreators;
        private final List<String> imageList;
        private final String outputDir;
        private final long runtimeLimit;
        private final String runId;
        public ThumbnailTask(
                String runId,
                FileDescriptorCreator[] videoFdCreators,
                List<String> videoList,
                FileDescriptorCreator[] imageFdCreators,
                List<String> imageList,
                String outputDir,
                long runtimeLimit
        ) {
            this.runId = runId;
            this.videoFdCreators = videoFdCreators;
            this.videoList = videoList;
            this.imageFdCreators = imageFdCreators;
            this.imageList = imageList;
            this.outputDir = outputDir;
            this.runtimeLimit = runtimeLimit;
        }

        protected ThumbnailResult doInBackground(Void... param) {
            ThumbnailResult thumbnail = null;
            Exception error = null;
            try {
                // Passing new String[0] lets toArray allocate an array sized to the list, so an
                // empty list becomes an empty array.
                thumbnail = getCombinedThumbnail(runId, videoFdCreators, videoList.toArray(new String[0]), imageFdCreators, imageList.toArray(new String[0]), outputDir, runtimeLimit);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
                error = e;
            }

            // Runs before the token check so descriptors are closed after success, failure and
            // cancellation alike.
            clean();

            if (completeToken.compareAndSet(false, true)) {
                setDoneState();
                if (error == null) {
                    onFinish(thumbnail);
                }
                else {
                    // getMessage() may be null, so the callback can receive a null message.
                    onError(error.getMessage());
                }
            }

            return thumbnail;
        }
    }

    private void clean() {
        Log.d(TAG, "Cleaning thumbnail object (close file descriptors)");
        for (FileDescriptorCreator creator : videoFdCreators) {
            creator.close();
        }
        for (FileDescriptorCreator creator : imageFdCreators) {
            creator.close();
        }
        Log.d(TAG, "Cleaning thumbnail object done");
    }

    State getState() {
        return mCurrentState;
    }

    void setDoneState() {
        Log.d(TAG, "Thumbnail run finished.");
        mCurrentState = State.DONE;
    }

    void onFinish(ThumbnailResult thumbnail) {
        if (this.thumbnailCallback != null) {
            if (this.callbackHandler != null) {
                // The posted lambda reads the thumbnailCallback field when it runs, not when it is
                // posted.
                this.callbackHandler.post(() -> thumbnailCallback.onFinish(thumbnail));
            }
            else {
                this.thumbnailCallback.onFinish(thumbnail);
            }
        }
    }

    void onError(String errMsg) {
        if (this.thumbnailCallback != null) {
            if (this.callbackHandler != null) {
                this.callbackHandler.post(() -> thumbnailCallback.onError(errMsg));
            }
            else {
                this.thumbnailCallback.onError(errMsg);
            }
        }
    }

    void onCancel() {
        Log.d(TAG, "onCancel is running");
        if (this.thumbnailCallback != null) {
            // Captured in a local because the fields are cleared just below, possibly before the
            // posted lambda runs.
            final ThumbnailCallback callback = this.thumbnailCallback;
            if (this.callbackHandler != null) {
                // post returns false when the handler's looper is exiting; that becomes a
                // RuntimeException thrown out of cancel().
                if (!this.callbackHandler.post(() -> callback.onCancel())) {
                    throw new RuntimeException("Post in onCancel() fails.");
                }
            }
            else {
                callback.onCancel();
            }
        }
        this.thumbnailCallback = null;
        this.callbackHandler = null;
        Log.d(TAG, "onCancel exits");
    }

    public void setThumbnailCallbackAndHandler(ThumbnailCallback thumbnailCallback, Handler callbackHandler) {
        this.thumbnailCallback = thumbnailCallback;
        this.callbackHandler = callbackHandler;
        if (this.thumbnailCallback != null && this.callbackHandler == null) {
            this.callbackHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void runThumbnail(
            Context context,
            List<Uri> videoUriList,
            List<String> videoList,
            List<Uri> imageUriList,
            List<String> imageList,
            String outputDir,
            long runtimeLimit
    ) {
        // Guards single use: a second call on the same object only logs and returns.
        if (mCurrentState != State.IDLE) {
            Log.e(TAG, "Call runThumbnail on one object for multiple times.");
            return;
        }
        mCurrentState = State.RUNNING;
        // Copies, so changes the caller makes to its lists after this call do not reach the
        // running task.
        List<Uri> localVideoUriList = new ArrayList<>(videoUriList);
        List<String> localVideoList = new ArrayList<>(videoList);
        List<Uri> localImageUriList = new ArrayList<>(imageUriList);
        List<String> localImageList = new ArrayList<>(imageList);
        // Each URI must pair with the path at the same index, so unequal sizes throw.
        if (localVideoUriList.size() != localVideoList.size()) {
            throw new RuntimeException("videoUriList.size() is not equals to videoList.size()");
        }
        if (localImageUriList.size() != localImageList.size()) {
            throw new RuntimeException("imageUriList.size() is not equals to imageList.size()");
        }
        Log.d(TAG, "runThumbnail starts");

        // Set before descriptors and native init because native calls and
        // tryCancelCombinedThumbnail identify this run by it.
        runId = UUID.randomUUID().toString();
        OuaLogUtil.logList(TAG, "runId: " + runId + " #videoUriList", localVideoUriList);
        OuaLogUtil.logList(TAG, "runId: " + runId + " #videoList", localVideoList);
        OuaLogUtil.logList(TAG, "runId: " + runId + " #imageUriList", localImageUriList);
        OuaLogUtil.logList(TAG, "runId: " + runId + " #imageList", localImageList);

        videoFdCreators = OuaUtil.uriListToFdDescriptorArr(localVideoUriList, context);
        imageFdCreators = OuaUtil.uriListToFdDescriptorArr(localImageUriList, context);
        // Must precede the task start so native state for runId exists before getCombinedThumbnail
        // uses it.
        initVideoThumbnail(runId);

        new ThumbnailTask(
            runId,
            videoFdCreators,
            localVideoList,
            imageFdCreators,
            localImageList,
            outputDir,
            runtimeLimit
        ).execute();

        Log.d(TAG, "runThumbnail exits (async task is still running)");
    }

    /**
     * The default runtime limit(in millisecond) of {@link #runThumbnail(Context, List, List, List, List, String, long)}
     */
    private static final long DEFAULT_RUNTIME_LIMIT = 1200;

    /**
     * Same as the full overload with the 1200 ms default limit.
     */
    public void runThumbnail(Context context, List<Uri> videoUriList, List<String> videoList, List<Uri> imageUriList, List<String> imageList, String outputDir) {
        runThumbnail(context, videoUriList, videoList, imageUriList, imageList, outputDir, DEFAULT_RUNTIME_LIMIT);
    }

    /**
     * Returns true if the run is or becomes cancelled, false once it has finished; throws when
     * called before runThumbnail.
     */
    public boolean cancel() {
        if (mCurrentState == State.IDLE) {
            throw new RuntimeException("Can not call cancel() before run.");
        }
        else if (mCurrentState == State.CANCELED) {
            return true;
        }
        else if (mCurrentState == State.DONE) {
            return false;
        }
        else if (completeToken.compareAndSet(false, true)) {
            Log.d(TAG, "Cancel has taken the token.");
            // Asks native code to stop; the task still closes descriptors when the native call
            // returns, but skips its callbacks.
            tryCancelCombinedThumbnail(runId);
            mCurrentState = State.CANCELED;
            onCancel();
            return true;
        }
        else {
            // The task already holds the token and is about to mark DONE and report.
            return false;
        }
    }

    public boolean isRunning() {
        return mCurrentState == State.RUNNING;
    }

    /**
     * True for both DONE and CANCELED.
     */
    public boolean isStopped() {
        return mCurrentState == State.CANCELED || mCurrentState == State.DONE;
    }
}
