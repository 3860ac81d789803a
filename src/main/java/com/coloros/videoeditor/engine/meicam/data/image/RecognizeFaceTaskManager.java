/*
 * Runs face detection on photo clips in one background thread-pool job and caches a result per
 * file path. It then applies the largest detected face to each clip's PhotoAutoRect and image
 * motion ROI. addTask filters clips and consults the caches through checkCacheFace before queuing
 * a task. It starts the worker only when the volatile running flag is false. The worker drains the
 * queue and then clears the flag in its completion listener. The result map and the face-rect
 * cache are shared between callers and the worker, and are mostly accessed under mLock.
 */
package com.coloros.videoeditor.engine.meicam.data.image;

import android.graphics.Rect;

import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClip;
import com.heytap.mediascanner.provider.faceprovider.FaceProviderFactory;
import com.heytap.mediascanner.provider.faceprovider.interfaces.IFaceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * RecognizeFaceTask Manager Class
 * this class used to manager face recognize in asyc thread
 */
public class RecognizeFaceTaskManager {
    private static final String TAG = "RecognizeFaceTaskManager";
    /**
     * A clip whose duration is at most this value is flagged lessMinTime. The flag is passed on to
     * referenceFaceRect.
     */
    private static final int IMAGE_MOVE_MIN_DURATION = 500000;
    private LinkedBlockingQueue<RecognizeFaceTask> mQueue;
    /**
     * Maps a file path to the largest detected face, in image pixel coordinates.
     */
    private HashMap<String, AutoRect> mCacheFaceMap;
    /**
     * Holds true if faces were found for the path and false if none were. A missing key means the
     * file has not been processed yet.
     */
    private HashMap<String, Boolean> mFaceResultMap;
    private Object mLock = new Object();
    /**
     * Set true before the job is submitted and false in the job's completion listener. This stops
     * addTask from starting a second worker while one is draining the queue.
     */
    private volatile boolean mIsRuning;
    private IFaceProvider mFaceProvider;
    private static RecognizeFaceTaskManager sInstance = null;

    public RecognizeFaceTaskManager() {
        mQueue = new LinkedBlockingQueue<RecognizeFaceTask>();
        mCacheFaceMap = new HashMap<String, AutoRect>();
        mFaceResultMap = new HashMap<>();
        mFaceProvider = FaceProviderFactory.createProvider(
                        AppUtil.getInstance().getAppGlobal().getAppContext());
    }

    /**
     * Get Instance
     */
    public static synchronized RecognizeFaceTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecognizeFaceTaskManager();
        }
        return sInstance;
    }

    /**
     * start task
     */
    public void start() {
        mIsRuning = true;
        AppUtil.getInstance().getAppGlobal().getThreadPool()
                .submit(new ThreadPool.Job<List<MeicamVideoClip>>() {
            @Override
            public List<MeicamVideoClip> run(ThreadPool.JobContext jc) {
                // The loop exits as soon as the queue is empty. Tasks queued after the listener
                // clears mIsRuning cause addTask to call start again.
                while (mQueue.size() > 0) {
                    try {
                        RecognizeFaceTask task = mQueue.take();
                        if (task != null) {
                            // The cache is checked again here because another task for the same
                            // path may have finished after this task was queued.
                            if (checkCacheFace(task.mVideoClip, task.isLessMinTime())) {
                                continue;
                            }
                            boolean detect = task.recognize();
                            IVideoClip videoClip = task.mVideoClip;
                            if (detect) {
                                synchronized (mLock) {
                                    mFaceResultMap.put(videoClip.getFilePath(), true);
                                    PhotoAutoRect photoAutoRect = videoClip.getPhotoAutoRect();
                                    // Picks the largest face by area, not the one nearest the
                                    // centre.
                                    AutoRect faceRect = task.getCenterFace();
                                    // The ROI is set only if both rects exist. Otherwise the
                                    // result stays true with no cached face, and later
                                    // checkCacheFace calls return false, so the file gets queued
                                    // again.
                                    if (faceRect != null && photoAutoRect != null) {
                                        mCacheFaceMap.put(videoClip.getFilePath(), faceRect);
                                        task.mPhotoAutoRect.referenceFaceRect(faceRect,
                                                task.isLessMinTime());
                                        videoClip.setImageMotionROI(photoAutoRect.getStartROI(),
                                            photoAutoRect.getEndROI());
                                    }
                                }
                            } else {
                                // This negative result makes later checkCacheFace calls skip the
                                // file without detecting again.
                                mFaceResultMap.put(videoClip.getFilePath(), false);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }, new FutureListener<List<MeicamVideoClip>>() {
            @Override
            public void onFutureDone(Future<List<MeicamVideoClip>> future) {
                mIsRuning = false;
                // The return value of isAvailable is ignored here.
                mFaceProvider.isAvailable();
            }
        });
    }

    /**
     * add task to queue
     *
     * @param videoClip video clip
     */
    public synchronized void addTask(IVideoClip videoClip) {
        // Only clips with video type 1 are accepted. They also need a PhotoAutoRect and must have
        // auto ROI recognition enabled.
        if (videoClip == null
                || videoClip.getVideoType() != 1
                || videoClip.getPhotoAutoRect() == null
                || !videoClip.isAutoRecognizeRoI()) {
            Debugger.logInfo(TAG, "videoClip  is  null or not allow auto setRoI");
            return;
        }
        boolean lessMinTime = videoClip.getDuration() <= IMAGE_MOVE_MIN_DURATION;
        // A true result means the clip was already handled from the cache, or is known to have no
        // face.
        if (checkCacheFace(videoClip, lessMinTime)) {
            return;
        }
        try {
            mQueue.put(new RecognizeFaceTask(videoClip, lessMinTime));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!mIsRuning) {
            start();
        }
    }

    /**
     * add tasks to queue
     *
     * @param videoClips video clips
     */
    public synchronized void addTask(List<MeicamVideoClip> videoClips) {
        if (videoClips == null || videoClips.isEmpty()) {
            return;
        }
        for (MeicamVideoClip videoClip : videoClips) {
            // Unlike the single-clip overload, this one does not check isAutoRecognizeRoI.
            if (videoClip == null
                    || videoClip.getVideoType() != 1
                    || videoClip.getPhotoAutoRect() == null) {
                continue;
            }
            boolean lessMinTime = videoClip.getDuration() <= IMAGE_MOVE_MIN_DURATION;
            if (checkCacheFace(videoClip, lessMinTime)) {
                continue;
            }
            try {
                mQueue.put(new RecognizeFaceTask(videoClip, lessMinTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!mIsRuning) {
            start();
        }
    }

    /**
     * check if the hashmap :mCacheFaceMap contain task.videoClip
     * if yes, set the FaceRect and ImageRoIRect
     *
     * @param videoClip video clip
     * @param lessMinTime less min time
     */
    public boolean checkCacheFace(IVideoClip videoClip, boolean lessMinTime) {
        synchronized (mLock) {
            // Returning false for an unseen path tells the caller to queue a detection task.
            if (mFaceResultMap.get(videoClip.getFilePath()) == null) {
                return false;
            }
        }
        // A stored false means no face was found, so the clip is reported as handled and its ROI
        // is left unchanged.
        if (!mFaceResultMap.get(videoClip.getFilePath())) {
            return true;
        }
        synchronized (mLock) {
            if (mCacheFaceMap.get(videoClip.getFilePath()) == null) {
                return false;
            }
            AutoRect faceRect = mCacheFaceMap.get(videoClip.getFilePath());
            PhotoAutoRect photoAutoRect = videoClip.getPhotoAutoRect();
            // The cached face rect is reused for every clip that has the same file path.
            photoAutoRect.referenceFaceRect(faceRect, lessMinTime);
            videoClip.setImageMotionROI(photoAutoRect.getStartROI(), photoAutoRect.getEndROI());
            return true;
        }
    }

    /**
     * RecognizeFaceTask Class
     */
    class RecognizeFaceTask {
        private IVideoClip mVideoClip;
        private PhotoAutoRect mPhotoAutoRect;
        private boolean mLessMinTime;
        private float mCurMakeRatio;
        private float mWidth;
        private float mHeight;
        private List<Rect> mList;

        /**
         * constructor of RecognizeFaceTask Class
         * initialize the parameter
         *
         * @param videoClip videoclip
         * @param lessMinTime less min time
         */
        public RecognizeFaceTask(IVideoClip videoClip, boolean lessMinTime) {
            // The PhotoAutoRect, make ratio and clip size are captured when the task is created.
            // They are used later on the worker thread.
            mVideoClip = videoClip;
            mPhotoAutoRect = videoClip.getPhotoAutoRect();
            mCurMakeRatio = mPhotoAutoRect.getCurMakeRatio();
            mWidth = videoClip.getWidth();
            mHeight = videoClip.getHeight();
            mLessMinTime = lessMinTime;
            mList = new ArrayList<>();
        }

        public boolean isLessMinTime() {
            return mLessMinTime;
        }

        /**
         * face recognize
         *
         * @return if recognize face successfully
         */
        public boolean recognize() {
            // The provider is given the app context and the clip's file path. A null or empty list
            // is treated as no face.
            List<Rect> list = mFaceProvider.detectFaces(
                    AppUtil.getInstance().getAppGlobal().getAppContext(), mVideoClip.getFilePath());
            if (list == null || list.isEmpty()) {
                return false;
            }
            mList.addAll(list);
            return true;
        }

        /**
         * get biggest face
         */
        public AutoRect getCenterFace() {
            if (mList == null || mList.isEmpty()) {
                return null;
            }
            // Only a strictly larger area replaces the current pick, so on a tie the earlier rect
            // is kept. If every rect has zero area, the method returns null.
            AutoRect mAutoRect = null;
            float area = 0F;
            for (Rect rect : mList) {
                float width = rect.right - rect.left;
                float height = rect.bottom - rect.top;
                float curArea = width * height;
                if (curArea > area) {
                    // The face is wrapped with the clip's size and make ratio, so it can be
                    // compared against the photo's auto rect.
                    mAutoRect = new AutoRect(rect.left, rect.top, rect.right,
                            rect.bottom, mWidth, mHeight, mCurMakeRatio);
                    area = curArea;
                }

            }
            return mAutoRect;
        }
    }
}
