/*
 * Drives one video recording at a time through four states: IDLE, PREPARING, RECORDING and
 * STOPPING. startRecord configures and prepares a VideoRecorder on the calling thread. It then
 * hands start, stop and file deletion to a worker thread named CameraRecorder. A main-looper
 * handler runs the elapsed-time loop, which reports progress and stops the recording once it
 * passes the time limit. A ConditionVariable is closed while a stop is queued and opened when the
 * worker finishes a start or stop, so pause and release can wait for that work. Progress and
 * completion reach the caller as result objects on the recording callback, and the camera device's
 * video case is started and stopped alongside the recorder.
 */
package com.coloros.videoeditor.camera.model.record;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.ViewModel;

import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCameraDevice;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraRecordingCallback;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the recorder's error and info listener, so recorder events can request a
 * stop through the same worker-thread path as a user stop.
 */
public class VideoModule extends ViewModel implements VideoRecorder.OnErrorListener,
        VideoRecorder.OnInfoListener {
    private static final String TAG = "VideoModule";
    private static final int MSG_START_RECORDING = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_DETETE_VIDEO = 3;
    private static final int MSG_DETETE_EMPTY = 4;
    /**
     * Shares the value 1 with MSG_START_RECORDING without clashing, because this code is only sent
     * to the main-looper handler and the start code only to the worker handler.
     */
    private static final int MSG_UPDATE_RECORD_TIME = 1;
    private static final int MSG_SET_RECORD_TIME = 5;
    private static final int RECORD_STATE_RECORDING = 0;
    private static final int RECORD_STATE_PREPARING = 1;
    private static final int RECORD_STATE_IDLE = 2;
    private static final int RECORD_STATE_STOPPING = 3;
    private static final int NUM_1000 = 1000;
    private static final int NUM_800 = 800;
    private static final int NUM_801 = 801;
    private static final int NUM_802 = 802;
    private static final int NUM_1100 = 1100;
    private static final int NUM_1101 = 1101;
    /**
     * Set by pause and cleared by resume. A start that is already queued checks it on the worker
     * and skips starting the recorder, and it also lifts the one-second minimum in stopRecording.
     */
    private boolean mPaused = false;
    private int mRecordState = RECORD_STATE_IDLE;
    private HandlerThread mRecordThread;
    private Handler mRecordHandler;
    private VideoRecorder mMediaRecorder;
    /**
     * Built closed, so a block issued while PREPARING waits until startMediaRecorder opens it in
     * its finally block.
     */
    private ConditionVariable mRecordSig = new ConditionVariable();
    private String mVideoFilename;
    private boolean mStartRecordFail = false;
    private ICameraPreview mCameraPreview;
    private boolean mUseNewRecorderApi = true;
    private IUniqueCameraDevice mCameraDevice;
    private boolean mStopped = false;
    private String mVideoDir = null;
    /**
     * Grows by the elapsed time of each stop handled by stopMediaRecorder and is never reset here,
     * so it sums all clips made by this instance.
     */
    private long mRecordingTotalTime = 0;
    private long mRecordingStartTime = 0;
    /**
     * Limit in milliseconds taken from startRecord; the timer stops the recording only after it is
     * exceeded by more than 500 ms.
     */
    private long mMaxRecordTime = 0;
    private long mRecordingTime = 0;
    private String mCurrentVideoFilename;

    private UniqueCameraRecordingCallback mRecordingCallback;
    private CameraRepository mCameraRepository;
    private String mCameraId;
    private Handler mRecordHandlerUI = new VideoHandler();


    public VideoModule(ICameraPreview preview, boolean mUseNewRecorderApi,
            IUniqueCameraDevice mCameraDevice,
            CameraRepository mCameraRepository,
            String mCameraId) {
        mCameraPreview = preview;
        this.mCameraRepository = mCameraRepository;
        this.mCameraId = mCameraId;
        this.mUseNewRecorderApi = mUseNewRecorderApi;
        this.mCameraDevice = mCameraDevice;

        // Each start, stop and delete message runs in order on this one thread, so a delete queued
        // during a stop runs after the stop finishes.
        mRecordThread = new HandlerThread("CameraRecorder");
        mRecordThread.start();
        mRecordHandler = new Handler(mRecordThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_RECORDING:
                        startMediaRecorder();
                        break;
                    case MSG_STOP_RECORDING:
                        handleStopRecord();
                        break;
                    case MSG_DETETE_VIDEO:
                        deleteVideoFile((String) msg.obj);
                        break;
                    case MSG_DETETE_EMPTY:
                        deleteEmptyVideoFile((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Removes the file only when its length is 0, so a clip that got data is kept even though the
     * recorder was released; File.length also gives 0 for a missing file, and the delete then
     * simply fails.
     */
    private void deleteEmptyVideoFile(String videoFileName) {
        CameraLog.verbose(TAG,"cleanupEmptyFile");
        if(videoFileName!=null) {
            File emptyFile = new File(videoFileName);
            if ((emptyFile.length() == 0) && emptyFile.delete()) {
                CameraLog.verbose(TAG,"cleanupEmptyFile" +", Empty video file deleted: " + videoFileName);
            }
        }

    }

    private void handleStopRecord() {
        CameraLog.verbose(TAG,"stopVideoRecordThread");
        // Drops a queued timing start so the elapsed-time loop is not restarted after the stop; a
        // pending update message ends itself because updateRecordingTime returns once the state is
        // no longer RECORDING.
        if (mRecordHandlerUI.hasMessages(MSG_SET_RECORD_TIME)) {
            mRecordHandlerUI.removeMessages(MSG_SET_RECORD_TIME);
        }
        // Stores true when the clip was discarded, per stopMediaRecorder's return value.
        mStopped = stopMediaRecorder();
        setRecordState(RECORD_STATE_IDLE);
        // Wakes any pause or release that blocked while this stop was pending.
        mRecordSig.open();
        if (mRecordingCallback != null) {
            UniqueCameraRecordingCallback.CameraRecordingResult result =
                    new UniqueCameraRecordingCallback.CameraRecordingResult(4);
            result.timestamp = mRecordingTime;
            mRecordingCallback.onRecordingResult(result);
        }
        // Clears the clip's elapsed time only after the result has carried it as its timestamp.
        resetRecordTimes();
    }

    /**
     * Runs on the main looper, apart from one call on the worker from startMediaRecorder. While
     * mRecordingStartTime is still 0 the guard skips reporting and the limit check, and only
     * reschedules. Example: with a limit of 10000 ms, a tick at 10400 ms reports progress, and the
     * first tick past 10500 ms stops the recording without rescheduling.
     */
    private void updateRecordingTime() {
        if (!isRecording()) {
            CameraLog.error(TAG,"updateRecordingTime videoRecord no started");
            return;
        }
        long now = System.currentTimeMillis();
        mRecordingTime = now - mRecordingStartTime;
        if ((mRecordingStartTime > 0) && (mRecordingTime > 0)) {
            if (mRecordingTime > (mMaxRecordTime + 500)) {
                // Passes false so the stop runs at once on this thread, bypassing the one-second
                // minimum and the worker queue.
                stopRecording(false);
                return;
            } else if (mRecordingCallback != null) {
                UniqueCameraRecordingCallback.CameraRecordingResult result =
                        new UniqueCameraRecordingCallback.CameraRecordingResult(5);
                result.timestamp = mRecordingTime;
                mRecordingCallback.onRecordingResult(result);
            }
        }
        // Schedules the next tick about 81 ms later.
        mRecordHandlerUI.sendEmptyMessageDelayed(MSG_UPDATE_RECORD_TIME, 81);
    }

    /**
     * With now true, a request under 1000 ms of elapsed time is ignored while not paused and a
     * recorder exists; for example, a stop at 600 ms just returns and recording goes on. Otherwise
     * the state becomes STOPPING, which stopMediaRecorder requires. True queues the stop on the
     * worker, while false stops synchronously on the caller's thread. In both cases the video case
     * is told to stop.
     */
    public void stopRecording(boolean now) {
        CameraLog.verbose(TAG,"onStopVideoRecording, checkRecordTime: " + now);
        mStartRecordFail = false;
        if (mRecordingTime < NUM_1000 && !mPaused && mMediaRecorder != null && now) {
            CameraLog.warn(TAG,"onStopVideoRecording, Record Time less than 1 second.");
            return;
        }
        setRecordState(RECORD_STATE_STOPPING);
        if (now) {
            // Closed before the stop is queued so a waiter blocks until handleStopRecord opens it.
            mRecordSig.close();
            mRecordHandler.sendEmptyMessage(MSG_STOP_RECORDING);
        } else {
            stopMediaRecorder();
            setRecordState(RECORD_STATE_IDLE);
            if (mRecordingCallback != null) {
                UniqueCameraRecordingCallback.CameraRecordingResult result =
                        new UniqueCameraRecordingCallback.CameraRecordingResult(4);
                result.timestamp = mRecordingTime;
                mRecordingCallback.onRecordingResult(result);
            }
            resetRecordTimes();
        }
        mCameraDevice.getVideoCase().stopRecording();
    }

    private void resetRecordTimes() {
        mRecordingTime = 0;
        mRecordingStartTime = 0;
    }

    // Returns true when the recorded file was discarded because stopping failed or the clip was too short.
    private boolean stopMediaRecorder() {
        CameraLog.verbose(TAG,"stopVideoRecording");
        boolean stopResult = true;
        boolean saveVideoStatus = false;
        // Acts only in the STOPPING state, so a second call after the state has moved to IDLE does
        // nothing.
        if (isStopping()) {
            mRecordingTotalTime += mRecordingTime;
            try {
                try {
                    // Copies the filename only if stop returns without throwing, because
                    // releaseRecorder later clears mVideoFilename.
                    stopResult = mMediaRecorder.stop();
                    mCurrentVideoFilename = mVideoFilename;
                    CameraLog.verbose(TAG,"stopVideoRecording"+", mCurrentVideoFilename: "
                            + mCurrentVideoFilename + ", stopResult: " + stopResult);
                } catch (RuntimeException e) {
                    CameraLog.verbose(TAG,"stopVideoRecording"+" fail, mVideoFilename: "
                            +mVideoFilename,e);

                    if (mVideoFilename != null) {
                        mRecordHandler.obtainMessage(MSG_DETETE_VIDEO, mVideoFilename).sendToTarget();
                    }
                    saveVideoStatus = true;
                }
            } finally {
                // Applies the minimum-length and stop-result checks only for the new recorder API.
                // A 700 ms clip is deleted even when stop returned true, while on the old API only
                // an exception leads to deletion.
                if (mUseNewRecorderApi && (mRecordingTime < NUM_1000 || !stopResult)) {
                    CameraLog.error(TAG,"stopVideoRecording"
                            +" fail, time is too short or stop fail, mVideoFilename: "
                            + mVideoFilename);

                    if (mVideoFilename != null) {
                        mRecordHandler.obtainMessage(MSG_DETETE_VIDEO, mVideoFilename).sendToTarget();
                    }
                    saveVideoStatus = true;
                }
                // Runs even after an exception, so the recorder is always released and its file
                // queued for empty-file cleanup.
                releaseRecorder();
            }
        }
        return saveVideoStatus;
    }

    /**
     * Sets the flag before stopping so that a start still queued on the worker is skipped. The
     * timer messages are cleared only once the state is IDLE, since a queued stop still needs the
     * worker to finish.
     */
    public void pause() {
        mPaused = true;
        CameraLog.verbose(TAG,"onPause");
        forceStopRecording(false);
        if (isIdle()) {
            mRecordHandlerUI.removeCallbacksAndMessages(null);
        }
        mStartRecordFail = false;
    }

    /**
     * Waits for a queued start to finish first so the stop is not queued behind an unstarted
     * recorder. Afterwards the state is checked again, because a failed start returns it to IDLE
     * and leaves nothing to stop.
     */
    private void forceStopRecording(boolean now) {
        if (isPreparing()) {
            CameraLog.verbose(TAG,"forceStopVideoRecording"+", mRecordSig.block");
            mRecordSig.block();
            CameraLog.verbose(TAG,"forceStopVideoRecording"+", mRecordSig.block X");
        }
        if (isRecording() || isPreparing()) {
            requestStop(now);
        }
    }

    /**
     * The argument is only logged. Any stop already queued is removed before a new one is sent, so
     * repeated requests leave one stop message pending.
     */
    protected void requestStop(boolean expectedResult) {
        CameraLog.verbose(TAG, "onStopVideoRecording, checkRecordTime: "
                + expectedResult);
        mStartRecordFail = false;
        setRecordState(RECORD_STATE_STOPPING);
        mRecordSig.close();
        mRecordHandlerUI.removeMessages(4);
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_STOP_RECORDING);
            mRecordHandler.sendEmptyMessage(MSG_STOP_RECORDING);
        }
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * Opens the signal on every path, including the early return when paused, so a pause blocked
     * in forceStopRecording cannot wait forever.
     */
    private void startMediaRecorder() {
        CameraLog.verbose(TAG,"startVideoRecordThread");
        if (mPaused) {
            mRecordSig.open();
            return;
        }
        try {
            boolean startResult = mMediaRecorder.start();
            CameraLog.verbose(TAG,"startVideoRecordThread"+", start end, result: " + startResult);
            if (startResult) {
                setRecordState(RECORD_STATE_RECORDING);
                // Runs before the timing message, so mRecordingStartTime may still be 0 or a
                // leftover value here.
                updateRecordingTime();
                // Removes an earlier pending timing start so only one is queued.
                if (mRecordHandlerUI.hasMessages(MSG_SET_RECORD_TIME)) {
                    mRecordHandlerUI.removeMessages(MSG_SET_RECORD_TIME);
                }
                mRecordHandlerUI.sendEmptyMessage(MSG_SET_RECORD_TIME);
            } else {
                mStartRecordFail = true;
                releaseRecorder();
                setRecordState(RECORD_STATE_IDLE);
            }
        } catch (RuntimeException e) {
            CameraLog.error(TAG,"startVideoRecordThread"+", could not start media recorder");
            // On failure the recorder is released and the state returns to IDLE; only a start
            // that returns true moves it to RECORDING.
            mStartRecordFail = true;
            releaseRecorder();
            setRecordState(RECORD_STATE_IDLE);
        } finally {
            mRecordSig.open();
        }
    }
    /**
     * Runs on the main looper; sets the start of the elapsed-time clock and starts the update
     * loop.
     */
    private void beginRecordTiming() {
        mRecordingStartTime = System.currentTimeMillis();
        updateRecordingTime();
        CameraLog.verbose(TAG,"startVideoRecordHandler end");
    }

    /**
     * Returns without changes while a recording is PREPARING or RECORDING, or when the device has
     * no video case. If initializeRecorder leaves no recorder, for example because the output
     * directory cannot be made, the state goes back to IDLE. An IOException from prepare reaches
     * the caller wrapped in a RuntimeException.
     */
    public void startRecord(CameraUsingSurface surface, int mDisplayRotation,
            String videoDir, String videoFileName, long maxRecoderTime,
            UniqueCameraRecordingCallback recordingCallback) {
        if (isActive()) {
            CameraLog.error(TAG,"startRecord, isVideoRecording return");
            return;
        }
        if (mCameraDevice.getVideoCase() == null) {
            CameraLog.error(TAG,"startRecord, getVideoCase null return");
            return;
        }
        mMaxRecordTime = maxRecoderTime;
        mRecordingCallback = recordingCallback;
        setRecordState(RECORD_STATE_PREPARING);
        initializeRecorder(mDisplayRotation, mUseNewRecorderApi, surface, videoDir ,videoFileName);
        if (mMediaRecorder == null) {
            setRecordState(RECORD_STATE_IDLE);
            return;
        }
        if (mUseNewRecorderApi) {
            // With the new recorder API, the start is delayed by 250 ms on the worker, while the
            // video case is started and the caller notified right away.
            mRecordHandler.sendEmptyMessageDelayed(MSG_START_RECORDING, 250);
        } else {
            mRecordHandler.sendEmptyMessage(MSG_START_RECORDING);
        }
        mCameraDevice.getVideoCase().startRecording(null, null, null, null);
        if (mRecordingCallback != null) {
            mRecordingCallback.onRecordingResult(new UniqueCameraRecordingCallback.CameraRecordingResult(1));
        }
    }

    private void setRecordState(int state) {
        CameraLog.verbose(TAG,"setVideoRecordState"+", mMediaRecorderState: " + mRecordState + " => "
                + state);
        mRecordState = state;
    }

    protected boolean isRecording() {
        return mRecordState == RECORD_STATE_RECORDING;
    }

    public boolean isPreparing() {
        return mRecordState == RECORD_STATE_PREPARING;
    }

    public boolean isActive() {
        return isRecording() || isPreparing();
    }

    public boolean isIdle() {
        return mRecordState == RECORD_STATE_IDLE;
    }

    public boolean isStopping() {
        return mRecordState == RECORD_STATE_STOPPING;
    }

    private void deleteVideoFile(String fileName) {
        CameraLog.verbose(TAG,"deleteVideoFile"+", fileName: " + fileName);
        if (fileName == null) {
            return;
        }
        File f = new File(fileName);
        if (!f.delete()) {
            CameraLog.verbose(TAG,"deleteVideoFile"+", Could not delete " + fileName);
        }
    }

    /**
     * For the video size, height and width are read from the surface. Example: a 1920x1080 surface
     * gets 17000000 bps because 1080 > 720, while 1280x720 keeps 9000000. Display rotation 0 or
     * 180 selects rotation mode 2 and any other value selects mode 1, but only when the repository
     * supports this camera id.
     */
    private void initializeRecorder(
            int displayRotation, boolean useNewRecorderApi, CameraUsingSurface surface,
            String videoDirectoyPath,
            String videoFileName) {
        CameraLog.info(TAG,"initializeRecorder");
        mMediaRecorder = new VideoRecorder(useNewRecorderApi);
        mMediaRecorder.setSurface(surface.getSurface());
        mMediaRecorder.setCameraPreview(mCameraPreview);
        mMediaRecorder.setAudioSource(5);
        mMediaRecorder.setOutputFormat(2);
        mMediaRecorder.setAudioEncoding(8, 2048);
        if (mCameraRepository.isSupported(mCameraId)) {
            if (displayRotation == 0 || displayRotation == 180) {
                mMediaRecorder.setRotationMode(2);
            } else {
                mMediaRecorder.setRotationMode(1);
            }
        }
        mMediaRecorder.setVideoSource(2);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoEncodingProfile(2);
        int videoBitrate = 9000000;
        if (surface.getSurfaceSize().getHeight() > 720) {
            videoBitrate = 17000000;
        }
        mMediaRecorder.setVideoEncodingBitRate(videoBitrate);
        mMediaRecorder.setVideoSize(surface.getSurfaceSize().getWidth(), surface.getSurfaceSize().getHeight());
        mMediaRecorder.setVideoEncoder(3);
        mMediaRecorder.setOrientationHint(displayRotation, mCameraRepository,
                mCameraId);
        mVideoDir = videoDirectoyPath;
        mVideoFilename = videoFileName;
        File outputVideoDirPath = new File(mVideoDir);
        // mkdir creates only the last path element, so a missing parent directory also counts as
        // failure. The null filename and released recorder tell startRecord to give up.
        if (!outputVideoDirPath.exists() && !outputVideoDirPath.mkdir()) {
            mVideoFilename = null;
            CameraLog.verbose(TAG,"generateVideoFilename"+", Exception: mk video dir fail....");
            releaseRecorder();
            return;
        }
        // Example: directory "/videos" and file "clip.mp4" give "/videos/clip.mp4".
        String mOutputVideoFile = mVideoDir + File.separator + mVideoFilename;
        mMediaRecorder.setOutputFile(mOutputVideoFile);
        mMediaRecorder.setCaptureRate(30.0D);
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);
        try {
            CameraLog.verbose(TAG,"initializeRecorder prepare");
            mMediaRecorder.prepare();
        } catch (IOException e) {
            CameraLog.error(TAG,"initializeRecorder prepare failed, "
                            + "mVideoFilename: " + mVideoFilename
                            ,e);

            releaseRecorder();
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears mVideoFilename after queuing the empty-file check, so a later release cannot queue it
     * again. Deletion runs on the worker thread, after any stop already queued there.
     */
    private void releaseRecorder() {
        CameraLog.verbose(TAG,"releaseVideoRecorderWrapper"+", Releasing media recorder.");
        if (mMediaRecorder != null) {
            if (mVideoFilename != null) {
                mRecordHandler.obtainMessage(MSG_DETETE_EMPTY,
                        mVideoFilename).sendToTarget();
                mVideoFilename = null;
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    /**
     * Any of the three codes requests a stop only while RECORDING; a recorder still being prepared
     * or stopped is left alone.
     */
    @Override
    public void onInfo(Object recorder, int what, int extra) {
        CameraLog.verbose(TAG,"onInfo");
        if (what == NUM_800) {
            if (isRecording()) {
                requestStop(true);
            }
        } else if (what == NUM_801 || what == NUM_802) {
            if (isRecording()) {
                requestStop(true);
            }
        }
    }

    @Override
    public void onError(Object recorder, int what, int extra) {
        CameraLog.verbose(TAG,"onError, what: " + what + ", extra: " + extra);
        if (((!mUseNewRecorderApi)
                && (what == 1 || extra == -1007)
                || (mUseNewRecorderApi && (what == NUM_1100 || what == NUM_1101)))
                && (!isIdle())) {
            requestStop(true);
        }
    }

    /**
     * Waits at most 5000 ms for a pending stop. quitSafely then lets messages already due, such as
     * queued deletions, run before the worker thread ends.
     */
    public void release() {
        CameraLog.verbose(TAG,"onDestroy");
        if (isStopping()) {
            CameraLog.verbose(TAG,"onDestroy"+", block");
            mRecordSig.block(5000);
        }
        if (mRecordThread != null) {
            mRecordThread.quitSafely();
            mRecordThread = null;
        }
    }

    /**
     * Bound to the main looper, so the timing messages always run on the main thread.
     */
    private final class VideoHandler extends Handler {

        private VideoHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RECORD_TIME:
                    updateRecordingTime();
                    break;
                case MSG_SET_RECORD_TIME:
                    beginRecordTiming();
                    break;
                default:
                    break;
            }
        }
    }
}
