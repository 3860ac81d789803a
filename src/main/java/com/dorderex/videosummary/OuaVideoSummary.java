/*
 * Summarizes a queue of videos one at a time. The NvsMediaFileVideoRetriever decodes each video
 * and hands its frame data to native code, then an AsyncTask runs the native summary, and the
 * resulting clips are adjusted and reported before the next video starts. A state field (IDLE,
 * DECODING, RUNNING, STOP) links the retriever's finish callback, that task and cancel().
 * runVideoSummary starts the chain. exeVideoSummary runs again after each video, and once the
 * queue is empty it reports finish or cancel and releases the retriever. Callbacks go through a
 * Handler, which falls back to the main looper.
 */
package com.dorderex.videosummary;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileVideoRetriever;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class OuaVideoSummary {
    private static final String TAG = "OuaVideoSummary";

    /**
     * Passed as the size argument to decodeVideoSegment: landscape videos get SHORTSIDE, all
     * others get LONGSIDE.
     */
    private static final int LONGSIDE = 160;
    private static final int SHORTSIDE = 90;

    private NvsMediaFileVideoRetriever mVideoRetriever;
    private VideoSummaryCallback mVideoSummaryCallback = null;
    private Handler mCallbackHanlder = null;
    /**
     * One inner list per video whose summary returned at least one clip, in processing order.
     */
    private ArrayList<ArrayList<ResultClip>> mResult;
    private String mCurrentVideoPath;
    /**
     * Counts only videos that produced clips, so the index reported can differ from the video's
     * position in the input list.
     */
    private int mVideoIndex;
    /**
     * Target summary length in microseconds for the current video.
     */
    private long mCurrentOutputLen;
    /**
     * Consumed from the front together with mOutputLenList. exeVideoSummary tests only this list
     * for emptiness, and this is the list cancel() clears.
     */
    private ArrayList<String> mVideoFileList;
    private ArrayList<Long> mOutputLenList;
    /**
     * Latest task id reported by the retriever callbacks; cancel() uses it to stop the decode.
     */
    private long mCurrentTaskId;
    private State mCurrentState = State.IDLE;
    /**
     * Recreated for each video in exeVideoSummary and started from the retriever's finish
     * callback.
     */
    VideoSummaryTask runningTask = null;

    public static native void enableDebug();
    public static native void setOriginMeta(int width, int height, double frameRate, double duration);
    public static native int getStepSize();
    public static native void addVideoClip(ByteBuffer yuvData, int dataSize, int width, int height, int step);
    public static native ResultClip[] runSummaryOnly(String destFolder, float lenSkm);
    public static native void initVideoSummary();
    public static native void cancelSummary();
    public enum State {
        IDLE,
        DECODING,
        RUNNING,
        STOP
    }

    public interface VideoSummaryCallback {
        void onVideosSummaryNotify(ArrayList<ResultClip> result, int videoIndex);

        void onVideosSummaryCancel();

        void onVideosSummaryFinish(ArrayList<ArrayList<ResultClip>> result);
    }

    public class ResultClip {
        public long start; // us
        public long end; // us
    }

    public void setVideoSummaryCallback(VideoSummaryCallback callback, Handler handler) {
        mVideoSummaryCallback = callback;
        mCallbackHanlder = handler;
        // Fall back to a Handler on the main looper
        if (mVideoSummaryCallback != null && mCallbackHanlder == null) {
            mCallbackHanlder = new Handler(Looper.getMainLooper());
        }
    }
    /**
     * The input lists are copied, so the caller's lists are not consumed. On a length mismatch it
     * returns after initVideoSummary without decoding anything or calling back.
     */
    public void runVideoSummary(ArrayList<String> videoPathList, ArrayList<Long> outputLenList) {

        mVideoRetriever = new NvsMediaFileVideoRetriever();
        mResult = new ArrayList<>();;
        mVideoFileList = new ArrayList<>(videoPathList);
        mOutputLenList = new ArrayList<>(outputLenList);
        mVideoIndex = 0;
        mCurrentState = State.IDLE;
        initVideoSummary();
        if( mVideoFileList.size() != mOutputLenList.size() ) {
            Log.e(TAG, "The number of video file list and output length list not match");
            return;
        }

        mVideoRetriever.setMeidaFileVideoRetrieverCallback(new NvsMediaFileVideoRetriever.MeidaFileVideoRetrieverCallback() {
            @Override
            public void notifySengmentData(long taskId, ByteBuffer buf, int width, int height, int dataSize, int step)
            {
                // Frame data goes straight to native code as it arrives.
                OuaVideoSummary.addVideoClip(buf, dataSize, width, height, step);
            }

            @Override
            public void notifyProgress(long taskId, float progress)
            {
                mCurrentTaskId = taskId;
                Log.d(TAG,"Notify decode progress:"+progress);
            }

            @Override
            public void notifyFinsih(long taskId, int errorCode)
            {
                mCurrentTaskId = taskId;
                // DECODING moves to RUNNING and starts the summary task for this video; STOP
                // reports the cancel and releases the retriever; other states do nothing.
                if(mCurrentState == State.DECODING) {
                    mCurrentState = State.RUNNING;
                    Log.d(TAG, "state becomes RUNNING");
                    runningTask.execute();
                }
                else if( mCurrentState == State.STOP ) {
                    videoSummaryCancel();
                    releaseVideoRetriever();
                    mCurrentState = State.IDLE;
                    Log.d(TAG, "state becomes IDLE");
                }
            }

        }, mCallbackHanlder);

        exeVideoSummary();
    }

    public void exeVideoSummary() {
        if( mVideoFileList.size() != 0 ) {
            mCurrentVideoPath = mVideoFileList.get(0);
            mCurrentOutputLen = mOutputLenList.get(0);
            // Microseconds to seconds, e.g. 15,000,000 gives 15.0.
            float summaryLenS = Double.valueOf(mCurrentOutputLen / 1000000.0).floatValue();
            Log.d(TAG, "output len "+summaryLenS);
            mVideoFileList.remove(0);
            mOutputLenList.remove(0);
            NvsAVFileInfo info = mVideoRetriever.getAVFileInfo(mCurrentVideoPath);
            Log.d(TAG, "get video info "+mCurrentVideoPath);
            setOriginMeta(info);
            int step = OuaVideoSummary.getStepSize();
            Log.d(TAG, "set metadata");
            // A landscape video (width > height) passes SHORTSIDE (90); otherwise LONGSIDE (160)
            // is passed.
            int shortside = info.getVideoStreamDimension(0).width > info.getVideoStreamDimension(0).height ? SHORTSIDE : LONGSIDE;
            // Decodes the whole file, from 0 to its duration.
            mVideoRetriever.decodeVideoSegment(mCurrentVideoPath, 0, info.getDuration(), shortside, step, 0);
            mCurrentState = State.DECODING;
            Log.d(TAG,"start decode and state becomes DECODING");
            // The lambda captures summaryLenS for this video and reads mCurrentVideoPath when it
            // runs.
            runningTask = new VideoSummaryTask(() -> runSummaryOnly(mCurrentVideoPath, summaryLenS));
            Log.d(TAG, "set recall function");
        } else {
            // An empty queue is reached after a normal last video (RUNNING), after cancel()
            // cleared it (STOP) or with empty input (IDLE, where nothing is reported but the
            // retriever is still released).
            if (mCurrentState == State.RUNNING) {
                videoSummaryFinish();
            } else if (mCurrentState == State.STOP) {
                videoSummaryCancel();
            }
            releaseVideoRetriever();
            mCurrentState = State.IDLE;
            Log.d(TAG, "state becomes IDLE");
        }
    }

    /**
     * Acts only while DECODING or RUNNING and clears the queue so the chain ends. From DECODING,
     * the retriever's finish callback then reports the cancel. From RUNNING, the task's
     * onPostExecute re-enters exeVideoSummary, which finds STOP and reports it.
     */
    public void cancel() {
        if (mCurrentState == State.DECODING) {
            mVideoRetriever.cancelTask(mCurrentTaskId);
            mCurrentState = State.STOP;
            Log.d(TAG, "state DECODING becomes STOP");
            mVideoFileList.clear();
        } else if (mCurrentState == State.RUNNING) {
            cancelSummary();
            mCurrentState = State.STOP;
            Log.d(TAG, "state RUNNING becomes STOP");
            mVideoFileList.clear();
        } else {
            Log.e(TAG, "state error or double click when canceling the task");
        }
    }

    public void releaseVideoRetriever() {
        mVideoRetriever.release();
    }

    /**
     * The frame rate is num/den when both are nonzero, else 30.0; e.g. 30000/1001 gives about
     * 29.97. The duration goes from microseconds to seconds. Without a video stream nothing is
     * sent. The return value is 0 either way.
     */
    public int setOriginMeta(NvsAVFileInfo info) {
        if (info.getVideoStreamCount() == 0) {
            return 0;
        }

        OuaVideoSummary.setOriginMeta( info.getVideoStreamDimension(0).width, info.getVideoStreamDimension(0).height,
                ((info.getVideoStreamFrameRate(0).num) != 0 && (info.getVideoStreamFrameRate(0).den) != 0) ? (double) (info.getVideoStreamFrameRate(0).num) / (double) (info.getVideoStreamFrameRate(0).den) : 30.0,
                (info.getDuration() / 1000000.0) );
        return 0;
    }

    /**
     * Resets each clip to a window exactly mCurrentOutputLen long that ends at the clip's end,
     * shifted to fit inside the video; the clip objects are modified in place. Example with a 5 s
     * target in a 60 s video: end 3 s gives 0 to 5 s, and end 62 s gives 55 to 60 s. A video
     * shorter than the target yields the whole video.
     */
    public ArrayList<ResultClip> revertResultTime(ResultClip[] result) {
        long totalLength = mVideoRetriever.getAVFileInfo(mCurrentVideoPath).getDuration();
        ArrayList<ResultClip> resultArray = new ArrayList<>( Arrays.asList(result) );
        for(int i = 0; i < resultArray.size(); i++) {
            if(totalLength < mCurrentOutputLen) {
                resultArray.get(i).start = 0;
                resultArray.get(i).end = totalLength;
            } else {
                resultArray.get(i).start = resultArray.get(i).end - mCurrentOutputLen;
                if(resultArray.get(i).start < 0) {
                    resultArray.get(i).start = 0;
                    resultArray.get(i).end = mCurrentOutputLen;
                } else if(resultArray.get(i).end > totalLength) {
                    resultArray.get(i).end = totalLength;
                    resultArray.get(i).start = totalLength - mCurrentOutputLen;
                }
            }
        }
        return resultArray;
    }
    /**
     * Callback and handler are read into locals before posting. The finish callback receives
     * mResult itself.
     */
    protected void videoSummaryFinish() {
        VideoSummaryCallback callback = mVideoSummaryCallback;
        Handler hand = mCallbackHanlder;
        if (callback != null) {
            if (hand != null) {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideosSummaryFinish(mResult);
                    }
                });
            } else {
                callback.onVideosSummaryFinish(mResult);
            }
        }
    }

    protected void videoSummaryNotify(ArrayList<ResultClip> result, int videoIndex) {
        VideoSummaryCallback callback = mVideoSummaryCallback;
        Handler hand = mCallbackHanlder;
        if (callback != null) {
            if (hand != null) {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideosSummaryNotify(result, videoIndex);
                    }
                });
            } else {
                callback.onVideosSummaryNotify(result, videoIndex);
            }
        }
    }

    protected void videoSummaryCancel() {
        VideoSummaryCallback callback = mVideoSummaryCallback;
        Handler hand = mCallbackHanlder;
        if (callback != null) {
            if (hand != null) {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideosSummaryCancel();
                    }
                });
            } else {
                callback.onVideosSummaryCancel();
            }
        }
    }

    /**
     * Runs the native summary off the main thread. Any exception becomes null, which is treated
     * like an empty result.
     */
    class VideoSummaryTask extends AsyncTask<Void, Void, ResultClip[]> {

        Callable<ResultClip[]> callable;
        VideoSummaryTask(Callable<ResultClip[]> callable) {
            this.callable = callable;
        }

        @Override
        protected ResultClip[] doInBackground(Void... voids) {
            try {
                return callable.call();
            }
            catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResultClip[] result) {
            // A null or empty result adds nothing and reports nothing, and the index does not
            // advance.
            if (result != null && result.length > 0) {
                ArrayList<ResultClip> res = revertResultTime(result);
                mResult.add(res);
                videoSummaryNotify(res, mVideoIndex);
                mVideoIndex++;
            }
            // Always moves on to the next queued video, or ends the run, whatever the result.
            exeVideoSummary();
        }

    }

}
