/*
 * Runs a native video summary over a list of video paths, one video at a time, with each path
 * paired with a target output length that the log labels as microseconds. runVideoSummaryAndroid
 * copies both lists and initializes native state, then exeVideoSummary takes the head pair and
 * starts an AsyncTask that calls the native summarizer in the background. When that task posts
 * back, it stores any non-empty result, notifies the callback and calls exeVideoSummary again, so
 * the queue drains in order. When the queue is empty, the current state decides whether the finish
 * or the cancel callback is posted. The nested decoder class decodes a file through
 * NvsMediaFileVideoRetriever on its own HandlerThread, feeds the data to native code, polls the
 * native stop flag, and blocks its caller until that thread quits.
 */
package com.dorderex.videosummary;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileVideoRetriever;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class OuaVideoSummaryParallel {

    private static final String TAG = "OuaVideoSummaryParallel";

    /**
     * Short-side target in pixels. decodeSegment and decodeFrames pass this as the decode height
     * for landscape input and LONGSIDE for portrait or square input.
     */
    private static final int SHORTSIDE = 90;
    //resize to 90 x 160
    private static final int LONGSIDE = 160;

    /**
     * Queue consumed from the front by exeVideoSummary; cancel clears it, so the next
     * exeVideoSummary call sees it empty and ends the run.
     */
    private ArrayList<String> mVideoFileList;
    /**
     * Parallel to mVideoFileList: element 0 of each list is taken and removed together.
     */
    private ArrayList<Long> mOutputLenList;
    /**
     * One list per video that returned a non-empty result; videos with a null or empty result add
     * nothing here.
     */
    private ArrayList<ArrayList<SummaryResultClip>> mResult;
    /**
     * The pair being summarized, read by the task lambda on the background thread; it stays fixed
     * while the task runs because exeVideoSummary is called again only from onPostExecute.
     */
    private long mCurrentOutputLen;
    private String mCurrentVideoPath;
    /**
     * Counts only videos that produced a result, so the index passed to onVideosSummaryNotify is
     * the position in mResult, not in the input; for inputs A, B, C where B returns nothing, A is
     * notified as 0 and C as 1.
     */
    private int mVideoIndex;

    public enum State {
        IDLE,
        RUNNING,
        STOP,
    }

    private NvsMediaFileVideoRetriever mVideoRetriever;


    public native static void addVideoClipAndroid(ByteBuffer byteBuffer, int width, int height, int fps, int bitrate);
    /**
     * Polled by the decoder's progress callbacks; true makes them cancel the retriever task and
     * quit the decode thread.
     */
    public native  static boolean checkStopFlag();
    public native  static void initVideoSummary();
    public native static void cancelVideoSummary();
    /**
     * Called only by decodeFrames on a normal finish, not on the stop path.
     */
    public native  static void setDecodeDone();
    public native  static boolean addVideoFrameAndroid(ByteBuffer buffer, int stride, int width, int height, int colorFormat);


    /**
     * Runs on the AsyncTask background thread; a null or empty array is treated as "no result" for
     * that video.
     */
    public native static SummaryResultClip[] videoSummaryAndroidRun(String videoPath,long outputLen);

    public interface VideoSummaryCallback {
        public void onVideosSummaryFinish(ArrayList<ArrayList<SummaryResultClip>> result);
        public void onVideosSummaryNotify(ArrayList<SummaryResultClip> result, int videoIndex);

        public void onVideosSummaryCancel();
    }


    private VideoSummaryCallback mVideoSummaryCallback = null;
    private Handler mCallbackHanlder = null;

    /**
     * Call before starting a run: the notify methods read these fields when they fire; a null
     * handler with a non-null callback falls back to the main looper, while a null callback leaves
     * the handler as given.
     */
    public void setVideoSummaryCallback(VideoSummaryCallback callback, Handler handler) {
        mVideoSummaryCallback = callback;
        mCallbackHanlder = handler;
        //without a handler, notify on the main thread
        if(mVideoSummaryCallback != null && mCallbackHanlder == null) {
            mCallbackHanlder = new Handler(Looper.getMainLooper());
        }
    }


    private State mCurrentState = State.IDLE; //state: idle=0; running=1; stop=2
    /**
     * Only one task executes at a time, since the next one is created from the previous task's
     * onPostExecute.
     */
    VideoSummaryTask runningTask = null;


    /**
     * Starts a run and returns once the first task is launched; results arrive through the
     * callback. On a length mismatch, for example 3 paths and 2 lengths, it logs and returns after
     * initVideoSummary has already run, and no callback fires.
     */
    public void runVideoSummaryAndroid(ArrayList<String> videoFileList, ArrayList<Long> outputLenList) {


        // Copies are needed because exeVideoSummary removes elements, which would otherwise change
        // the caller's lists.
        mVideoFileList = new ArrayList(videoFileList);

        mOutputLenList = new ArrayList(outputLenList);

        mResult = new ArrayList<ArrayList<SummaryResultClip>>();
        mVideoIndex = 0;


        // With an empty input list the state is still IDLE when exeVideoSummary finds the queue
        // empty, so neither finish nor cancel is reported.
        mCurrentState = State.IDLE;

        initVideoSummary();

        //check file list size vs. length list size
        if (mVideoFileList.size() != mOutputLenList.size()) {
            String err = "The number of video file list and output length list not match";
            Log.e("OuaVideoSummaryParallel", err);
            return;
        }

        //every pair of video and summary length executes summary task sequently

        exeVideoSummary();


    }


    /**
     * Either ends the run or launches the next video; it is called from runVideoSummaryAndroid and
     * from onPostExecute, which is how the chain continues.
     */
    private void exeVideoSummary() {
        if (mVideoFileList.size() == 0) {

            // RUNNING here means the last task finished normally, STOP means cancel was called
            // during the run, and IDLE means the run never started a task.
            if(mCurrentState == State.RUNNING) {
                videoSummaryFinish();
            }else if(mCurrentState == State.STOP){
                videoSummaryCancel();
            }

            mCurrentState = State.IDLE;

            Log.d(TAG, "state becomes IDLE");
        } else {
            // The head is read and then removed, so each pair is summarized exactly once.
            mCurrentVideoPath = mVideoFileList.get(0);
            mCurrentOutputLen = mOutputLenList.get(0);
            Log.d(TAG, "current output len is " + mCurrentOutputLen + " micro seconds");
            mVideoFileList.remove(0);
            mOutputLenList.remove(0);

            runningTask = new VideoSummaryTask(() -> {
                            return videoSummaryAndroidRun(mCurrentVideoPath, mCurrentOutputLen);
                        }
            );

            mCurrentState = State.RUNNING;
            Log.d(TAG, "state becomes RUNNING");

            // onPostExecute of this task runs on the main thread, and that is where the next video
            // is started.
            runningTask.execute();
        }
    }

    /**
     * Only a running summary can be canceled: it signals native code to stop, marks STOP and
     * empties the queue. The current task still posts back, and a non-empty result from it is
     * stored and notified before the cancel callback; a second call finds STOP and only logs.
     */
    public void cancel() {
        if (mCurrentState == State.RUNNING ) {
             cancelVideoSummary();
             mCurrentState = State.STOP;
             Log.d(TAG,"state RUNNING becomes STOP");
             mVideoFileList.clear();
        }else{
            Log.e(TAG,"state error or double click when canceling the task");
        }
    }


    /**
     * The callback and handler are read into locals so the posted Runnable uses the values current
     * at call time; it receives the mResult field itself, which the next run replaces with a new
     * list.
     */
    protected void videoSummaryFinish() {
        final VideoSummaryCallback vsCallback = mVideoSummaryCallback;
        final Handler mCallbackHanlder = this.mCallbackHanlder;

        if (vsCallback != null) {
            if (mCallbackHanlder != null) {
                mCallbackHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        vsCallback.onVideosSummaryFinish(mResult);
                    }
                });
            } else {
                vsCallback.onVideosSummaryFinish(mResult);

            }
        }
    }

    /**
     * Same dispatch pattern as videoSummaryFinish, carrying one video's clips and its index into
     * mResult.
     */
    protected void videoSummaryNotify(ArrayList<SummaryResultClip> res, int videoIndex) {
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

    protected void videoSummaryCancel(){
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

    /**
     * AsyncTask running the video summary
     */
    class VideoSummaryTask extends AsyncTask<Void,Void, SummaryResultClip[]> {

        Callable<SummaryResultClip[]> callable;
        /**
         * Takes a raw Callable; the lambda built in exeVideoSummary supplies the
         * SummaryResultClip[] result.
         */
        VideoSummaryTask(Callable callableTask){
            callable = callableTask;
        }

        @Override
        protected SummaryResultClip[] doInBackground(Void... voids) {

            try {
                // Any exception from the native call becomes null, which onPostExecute treats the
                // same as an empty result.
                return callable.call();
            }catch(Exception e){
                return null;
            }

        }

        @Override
        protected void onPostExecute(SummaryResultClip[] result) {
            // A null or empty result skips storing and notifying and does not advance mVideoIndex.
            if (result != null && result.length > 0) {
                ArrayList<SummaryResultClip> resultList = revertResultArray2List(result);
                mResult.add(resultList);

                //notify activity side
                videoSummaryNotify(resultList, mVideoIndex);

                mVideoIndex += 1;

            }

            // Called whatever the result, so one failing video does not stop the remaining ones.
            exeVideoSummary();

        }


    }


    /**
     * Arrays.asList gives a fixed-size view, so the clips are copied into a resizable ArrayList.
     */
    ArrayList<SummaryResultClip> revertResultArray2List(SummaryResultClip[] resultArray){

        return new ArrayList<SummaryResultClip>(Arrays.asList(resultArray));
    }

    /**
     * for meisheSDK decoder
     */
    public class meisheDecoder{
        /**
         * Shared by both decode methods: it holds the start time after decodeVideoSegment is
         * called, then the elapsed milliseconds in notifyFinsih; start 1000 and finish 3500 give
         * 2500, logged as "2.50s".
         */
        private long decodeTimeStamp = 0;
        /**
         * Decodes a whole file with all setup on a new HandlerThread, whose handler is also passed
         * for the retriever callbacks, and blocks on join until that thread quits on finish or on
         * a native stop request.
         */
        public void decodeSegment(String path, int fps){

            HandlerThread handlerThread = new HandlerThread("handlerThread");
            // The thread must be started before getLooper, which the Handler needs.
            handlerThread.start();
            Handler workHanlder = new Handler(handlerThread.getLooper());

            workHanlder.post( new Runnable() {
                                  @Override
                                  public void run() {
                                      //Initialize NvsMediaFileVideoRetriever to get the file information
                                      NvsMediaFileVideoRetriever retriever = new NvsMediaFileVideoRetriever();
                                      NvsAVFileInfo avFileInfo = retriever.getAVFileInfo(path);
                                      retriever.setMeidaFileVideoRetrieverCallback(new NvsMediaFileVideoRetriever.MeidaFileVideoRetrieverCallback() {
                                          @Override
                                          public void notifySengmentData(long streamId, ByteBuffer byteBuffer, int width, int height, int colorFormat, int stride) {
                                              addVideoClipAndroid(byteBuffer, width, height, stride, colorFormat);

                                          }

                                          @Override
                                          public void notifyProgress(long streamId, float progress) {
                                              Log.d(TAG, "Notify decode progress:" + progress);

                                              if(checkStopFlag()){
                                                  Log.d(TAG,"cancel video summary");
                                                  retriever.cancelTask(streamId);
                                                  // Quitting the looper ends the thread, which
                                                  // releases the join in the caller.
                                                  handlerThread.quit();
                                              }
                                          }

                                          @Override
                                          public void notifyFinsih(long streamId, int flag) {
                                              Log.d(TAG, "Finish decode progress:" + flag);
                                              decodeTimeStamp = (System.currentTimeMillis() - decodeTimeStamp);
                                              Log.d(TAG, "Decode this video cost " + String.format("%.2f",decodeTimeStamp/1000.0) + "s");

                                              retriever.release();
                                              handlerThread.quit();
                                          }
                                      }, workHanlder);
                                      int height;
                                      // Only stream 0 is inspected; 1920x1080 takes SHORTSIDE
                                      // (90), while 1080x1920 and 1080x1080 take LONGSIDE (160),
                                      // because the width must be strictly greater.
                                      if( avFileInfo.getVideoStreamDimension(0).width > avFileInfo.getVideoStreamDimension(0).height){
                                          height = SHORTSIDE;

                                      }else{
                                          height = LONGSIDE;

                                      }

                                      int resizeFlag = 0;
                                      retriever.decodeVideoSegment(path, 0, avFileInfo.getDuration(), height, fps, resizeFlag);
                                      decodeTimeStamp = System.currentTimeMillis();

                                  }

                              }
            );

            try {
                // This join makes the method synchronous for its caller.
                handlerThread.join();
            }catch(Exception e){
                Log.e(TAG,"error");
            }

        }


        /**
         * Same flow as decodeSegment, but the thread runs at maximum priority, data goes to
         * addVideoFrameAndroid with its stride, the retriever is also released on the stop path,
         * and a normal finish calls setDecodeDone.
         */
        public void decodeFrames(String path, int fps){

            HandlerThread deocdeThread = new HandlerThread("decodeThread");
            deocdeThread.setPriority(Thread.MAX_PRIORITY);
            deocdeThread.start();
            Handler workHanlder = new Handler(deocdeThread.getLooper());

            workHanlder.post( new Runnable() {
                                  @Override
                                  public void run() {
                                      //Initialize NvsMediaFileVideoRetriever to get the file information
                                      NvsMediaFileVideoRetriever retriever = new NvsMediaFileVideoRetriever();
                                      NvsAVFileInfo avFileInfo = retriever.getAVFileInfo(path);
                                      retriever.setMeidaFileVideoRetrieverCallback(new NvsMediaFileVideoRetriever.MeidaFileVideoRetrieverCallback() {
                                          @Override
                                          public void notifySengmentData(long streamId, ByteBuffer byteBuffer, int width, int height, int colorFormat, int stride) {
                                              addVideoFrameAndroid(byteBuffer, stride, width, height, colorFormat);

                                          }

                                          @Override
                                          public void notifyProgress(long streamId, float progress) {
                                              Log.d(TAG, "Notify decode progress:" + progress);

                                              if(checkStopFlag()){
                                                  Log.d(TAG,"cancel video summary");
                                                  retriever.cancelTask(streamId);
                                                  retriever.release();
                                                  deocdeThread.quit();

                                              }
                                          }

                                          @Override
                                          public void notifyFinsih(long streamId, int flag) {
                                              Log.d(TAG, "Finish decode progress:" + flag);
                                              decodeTimeStamp = (System.currentTimeMillis() - decodeTimeStamp);
                                              Log.d(TAG, "Decode this video cost " + String.format("%.2f", decodeTimeStamp/1000.0) + "s");

                                              // Signals native code before the retriever is
                                              // released and the thread ends.
                                              setDecodeDone();

                                              retriever.release();
                                              deocdeThread.quit();
                                          }
                                      }, workHanlder);
                                      int height;
                                      if( avFileInfo.getVideoStreamDimension(0).width > avFileInfo.getVideoStreamDimension(0).height){
                                          height = SHORTSIDE;
                                      }else{
                                          height = LONGSIDE;
                                      }

                                      retriever.decodeVideoSegment(path, 0, avFileInfo.getDuration(), height, fps, 1);
                                      decodeTimeStamp = System.currentTimeMillis();
                                  }

                              }
            );

            try {
                deocdeThread.join();
            }catch(Exception e){
                Log.e(TAG,"error");
            }

        }

        /**
         * Runs synchronously on the caller's thread and releases its retriever before returning;
         * all values come from video stream 0.
         */
        public VideoMetadata getVideoMeta(String path){
            //Initialize NvsMediaFileVideoRetriever to get the file information
            NvsMediaFileVideoRetriever retriever = new NvsMediaFileVideoRetriever();
            NvsAVFileInfo avFileInfo = retriever.getAVFileInfo(path);

            VideoMetadata meta = new VideoMetadata();
            meta.width = avFileInfo.getVideoStreamDimension(0).width;
            meta.height = avFileInfo.getVideoStreamDimension(0).height;
            // The frame rate is computed from the numerator and denominator of stream 0's frame
            // rate.
            meta.fps = (double)(avFileInfo.getVideoStreamFrameRate(0).num / avFileInfo.getVideoStreamFrameRate(0).den);
            // The duration is divided by 1,000,000 to fill the duration field.
            meta.duration = (double)(avFileInfo.getDuration() / 1000000);

            retriever.release();
            return meta;
        }

        /**
         * Every field stays 0 unless getVideoMeta fills it.
         */
        public class VideoMetadata{
            public int width = 0;
            public int height = 0;
            public double fps = 0;
            public double duration = 0;
        }

    }


}
