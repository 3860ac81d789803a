/*
 * Tracks a single media conversion task at a time through the Meicam NvsMediaFileConvertor.
 * convertFile reads the input's stream info, picks conversion options and starts an SDK task that
 * writes to a timestamped temp file beside the output path. The SDK calls back into onProgress and
 * onFinish on this object; onFinish renames the temp file to the output path and maps the SDK
 * error to a listener code. With timeouts enabled, a Timer polls every 500 ms and notifies the
 * timeout listener once elapsed time exceeds a limit scaled from the media duration. Task id,
 * start time, finish flag and paths are shared fields, so each new convertFile replaces the
 * previous task's state, and release tears down the task, timer, SDK converter and temp file.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.base.interfaces.IConvertTimeoutListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConvertListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.utils.PlatformUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsStreamingContext;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class MeicamFileConverter implements IFileConverter,
        NvsMediaFileConvertor.MeidaFileConvertorCallback {
    private static final String TAG = "MeicamFileConverter";

    /**
     * Suffix of the temp file name; convertFile prefixes it with the output directory and the
     * current time in milliseconds.
     */
    private static final String TEMP_CONVERT_FILE = "_ConvertFile.tmp";
    /**
     * Timeout multipliers applied to the media duration: 1.5x below the RESOLUTION_4K pixel count,
     * 5x at or above it.
     */
    private static final float CONVERT_MULTIPLE_FOR_NORMAL = 1.5f;
    private static final float CONVERT_MULTIPLE_FOR_OVER_4K = 5.0f;
    private static final int BASE_TIME = 1000;
    /**
     * Timeout floor of 20,000,000 in the duration's unit; the timer compares elapsed milliseconds
     * times BASE_TIME against it, so the floor is reached after 20 seconds.
     */
    private static final long MIN_CONVERTER_TIMEOUT = 20 * BASE_TIME * BASE_TIME;
    private static final int CONVERT_FILE_MAX_PROGRESS = 100;
    /**
     * The message time interval in milliseconds to start timer.
     */
    private static final int TIMER_PERIOD = 500;
    /**
     * The message time interval in milliseconds to delay to start timer.
     */
    private static final int TIMER_DELAY = 0;
    private static final int VIDEO_RESOLUTION_1920 = 1920;
    private static final int VIDEO_RESOLUTION_1080 = 1080;
    /**
     * Pixel-count thresholds: above RESOLUTION_OVER_HD (1080 x 1920 = 2,073,600) the output height
     * is capped, and above RESOLUTION_4K the hardware decoder is disabled.
     */
    private static final int RESOLUTION_4K = 8294400;
    private static final int RESOLUTION_OVER_HD = VIDEO_RESOLUTION_1080 * VIDEO_RESOLUTION_1920;

    private IFileConvertListener mFileConvertListener;
    private IConvertTimeoutListener mConvertTimeoutListener;
    private NvsMediaFileConvertor mNvFileConverter;
    /**
     * Id of the current SDK task; cancelConvert resets it to 0, and convertFile treats a value <=
     * 0 returned by the SDK as failure.
     */
    private long mTaskId = 0;
    private long mTaskStartTime = 0;
    /**
     * Limit in the duration's unit, compared by the timer task against elapsed milliseconds times
     * 1000.
     */
    private long mConverterTimeout = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Cleared when a task starts and set by onFinish; while true the timer task never reports a
     * timeout.
     */
    private Boolean mHasConverterFinish = false;
    private String mTempConvertFilePath;
    private String mOutputPath;

    @Override
    public void initConvertor(final Context context) {
        Debugger.logDebug(TAG, "initConverter!");
    }

    /**
     * Returns -1 when the file info can't be read or the SDK rejects the task, -4 when either path
     * is empty, and 0 once the task has started. The file info is read before the path check runs.
     */
    @Override
    public int convertFile(final String inputPath, final String outputPath,
                           float startTime, float endTime, boolean isReverse,
                           boolean enableTimeout, boolean isAddNoVideoNoAudio) {
        NvsAVFileInfo avInfo = NvsStreamingContext.getAVInfoFromFile(inputPath, 0);
        if (null == avInfo) {
            Debugger.logWarn(TAG, "convertFile avFileInfo is null. inputPath = " + inputPath);
            if (enableTimeout) {
                stopTimer();
            }
            return -1;
        }
        // Dimensions stay 0 for input without a video stream, which selects the normal timeout
        // multiplier and skips every resolution option.
        int width = 0;
        int height = 0;
        if (avInfo.getVideoStreamCount() > 0) {
            width = avInfo.getVideoStreamDimension(0).width;
            height = avInfo.getVideoStreamDimension(0).height;
        }
        if (enableTimeout) {
            // Stops any timer left from an earlier task before computing the new limit. Example: a
            // non-4K duration of 10,000,000 gives 15,000,000, raised to the 20,000,000 floor; a 4K
            // file of the same length gives 50,000,000.
            stopTimer();
            long duration = avInfo.getDuration();
            if ((width * height) < RESOLUTION_4K) {
                mConverterTimeout = Math.max((long) (duration * CONVERT_MULTIPLE_FOR_NORMAL), MIN_CONVERTER_TIMEOUT);
            } else {
                mConverterTimeout = Math.max((long) (duration * CONVERT_MULTIPLE_FOR_OVER_4K), MIN_CONVERTER_TIMEOUT);
            }
            Debugger.logDebug(TAG, "The convert timeout is "
                    + mConverterTimeout + " , the duration is "
                    + duration + " , the filepath is " + inputPath);
        }
        // The SDK converter is created on first use and reused across calls; release drops it, so
        // the next call creates and registers a new one.
        if (mNvFileConverter == null) {
            mNvFileConverter = new NvsMediaFileConvertor();
            mNvFileConverter.setMeidaFileConvertorCallback(this, null);
        }
        if (TextUtil.isEmpty(inputPath) || TextUtil.isEmpty(outputPath)) {
            Debugger.logWarn(TAG, "convertFile inputPath or outputPath is null. inputPath = " + inputPath);
            return -4;
        }
        // temp file
        mOutputPath = outputPath;
        Debugger.logDebug(TAG, "isReverse:" + isReverse + " startPosition:" + startTime
                + " endPosition:" + endTime);

        // The temp file sits in the output's directory: for "/a/b/out.mp4" it is "/a/b/" + millis
        // + "_ConvertFile.tmp"; when the path has no '/', the prefix is empty.
        mTempConvertFilePath = mOutputPath.substring(0, outputPath.lastIndexOf('/') + 1)
                + System.currentTimeMillis() + TEMP_CONVERT_FILE;
        // With the flag set, options come from the source (reversing drops audio, large video gets
        // a height cap); otherwise the fixed table asks for no video and an mp3 audio encoder.
        if (isAddNoVideoNoAudio) {
            mTaskId = mNvFileConverter.convertMeidaFile(inputPath, mTempConvertFilePath,
                    isReverse, (long) startTime, (long) endTime,
                    getConvertHashTable(avInfo, width, height, isReverse));
        } else {
            mTaskId = mNvFileConverter.convertMeidaFile(inputPath, mTempConvertFilePath, isReverse,
                    (long) startTime, (long) endTime, getConvertHashTable());
        }

        if (mTaskId <= 0) {
            Debugger.logError(TAG, "convertFailedFile for inputPath:" + inputPath);
            return -1;
        }
        // Start time and finish flag are set only after the SDK accepted the task, and before the
        // timer that reads them is started.
        mTaskStartTime = System.currentTimeMillis();
        mHasConverterFinish = false;
        if (enableTimeout) {
            startTimer(inputPath);
        }
        return 0;
    }

    @Override
    public void cancelConvert() {
        // Resetting the task id means a later release does not cancel the same task again.
        if (mNvFileConverter != null) {
            mNvFileConverter.cancelTask(mTaskId);
            mTaskId = 0;
        }
    }

    @Override
    public void release() {
        Debugger.logDebug(TAG, "release!");
        if (mNvFileConverter != null && mTaskId != 0) {
            mNvFileConverter.cancelTask(mTaskId);
        }
        stopTimer();
        // The SDK converter is released and its field cleared on a separate thread, so this method
        // returns before that work is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mNvFileConverter != null) {
                    mNvFileConverter.release();
                    mNvFileConverter = null;
                }
            }
        }).start();
        // Deletes the temp path of the last started task, which onFinish never removed if the task
        // did not finish.
        clearTempConvertFile();
        setFileConvertListener(null);
    }

    @Override
    public void setFileConvertListener(final IFileConvertListener listener) {
        mFileConvertListener = listener;
    }

    @Override
    public void setConvertorTimeoutListener(final IConvertTimeoutListener listener) {
        mConvertTimeoutListener = listener;
    }

    /**
     * Scales the SDK's fractional progress to a percentage by truncation, e.g. 0.456 becomes 45.
     */
    @Override
    public void onProgress(final long taskId, final float progress) {
        Debugger.logDebug(TAG, "onProgress:" + progress);
        if (mFileConvertListener != null) {
            mFileConvertListener.onConvertProgress((int) (CONVERT_FILE_MAX_PROGRESS * progress));
        }
    }

    @Override
    public void onFinish(final long taskId, final String srcFilePath,
                         final String dstFilePath, final int error) {
        Debugger.logWarn(TAG, "onFinish:" + srcFilePath + ", output:" + mOutputPath +
                ", errorCode:" + error + ", cast time:" + (System.currentTimeMillis() - mTaskStartTime) + "ms");
        stopTimer();
        mHasConverterFinish = true;
        // Moves the SDK's output, the temp file, onto mOutputPath when both paths are set and the
        // temp file exists.
        if (!TextUtils.isEmpty(dstFilePath) && !TextUtils.isEmpty(mOutputPath)) {
            File temp = new File(dstFilePath);
            File out = new File(mOutputPath);
            if (temp.exists()) {
                try {
                    temp.renameTo(out);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        int errCode;
        // A nonzero SDK error removes any partial output; SDK error 1 maps to listener code 2,
        // other errors map to 1 and post an "ms_sdk_err" statistic, and success maps to 0.
        if (error != 0) {
            if (!TextUtils.isEmpty(mOutputPath) && FileUtil.isPathExists(mOutputPath)) {
                FileUtil.deleteFile(new File(mOutputPath));
            }
            if (error == 1) {
                errCode = 2;
            } else {
                errCode = 1;
                EngineStatistic.getInstance().postStatistic("0", "ms_sdk_err",
                        srcFilePath, null);
            }
        } else {
            errCode = 0;
        }
        if (mFileConvertListener != null) {
            mFileConvertListener.onConvertFinished(mOutputPath, errCode);
        }
    }

    @Override
    public void notifyAudioMuteRage(final long taskId, final long start_time, final long end_time) {
    }

    private void clearTempConvertFile() {
        FileUtil.deleteFile(mTempConvertFilePath, true);
    }

    /**
     * Options used when isAddNoVideoNoAudio is false: no video stream and an mp3 audio encoder.
     */
    private Hashtable<String, Object> getConvertHashTable() {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("convertor-no-video", true);
        hashtable.put("audio encoder name", "mp3");
        return hashtable;
    }

    /**
     * Returns null when not reversing and the source has at most 1080 x 1920 pixels, so the SDK
     * then gets no options.
     */
    private Hashtable<String, Object> getConvertHashTable(NvsAVFileInfo avFileInfo,
            int width, int height, boolean isReverse) {
        Hashtable<String, Object> hashtable = null;
        if (isReverse) {
            hashtable = new Hashtable<String, Object>();
            hashtable.put("convertor-no-audio", true);
        }
        if ((width * height) > RESOLUTION_OVER_HD) {
            if (null == hashtable) {
                hashtable = new Hashtable<>();
            }
            if (width >= height) {
                // Landscape wider than 16:9 gets height*1920/width rounded down to a multiple of
                // 16: 3840 x 1600 gives 800. At exactly 16:9, e.g. 3840 x 2160, both products
                // equal 4,147,200 and the height is 1080.
                if (width * VIDEO_RESOLUTION_1080 > height * VIDEO_RESOLUTION_1920 && width != height) {
                    int cutHeight = height * VIDEO_RESOLUTION_1920 / width;
                    hashtable.put("custom-video-height", cutHeight - cutHeight % 16);
                } else {
                    hashtable.put("custom-video-height", VIDEO_RESOLUTION_1080);
                }
            } else {
                // Portrait wider than 9:16 gets height*1080/width rounded down to a multiple of
                // 16: 2000 x 3000 gives 1620, stored as 1616; otherwise the height is 1920.
                if (width * VIDEO_RESOLUTION_1920 > height * VIDEO_RESOLUTION_1080) {
                    int cutHeight = height * VIDEO_RESOLUTION_1080 / width;
                    hashtable.put("custom-video-height", cutHeight - cutHeight % 16);
                } else {
                    hashtable.put("custom-video-height", VIDEO_RESOLUTION_1920);
                }
            }
            // Software decoding is requested only inside this branch, for sources above the 4K
            // pixel count or whose codec PlatformUtils flags.
            if ((width * height) > RESOLUTION_4K || PlatformUtils.isCodecNeedConvert(avFileInfo)) {
                hashtable.put("disable_hardware_video_decoder", true);
                Debugger.logDebug(TAG, "getConvertHashTable, use software decode, isReverse = "
                        + isReverse + ", width = " + width + ", height = " + height);
            }
        }
        return hashtable;
    }

    /**
     * Runs the check immediately and then every 500 ms on the Timer's thread. A cancelled Timer or
     * TimerTask cannot be scheduled again, which is why stopTimer nulls both and new ones are
     * built here.
     */
    private void startTimer(final String filepath) {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    /*
                     * If the difference between the system time and the start
                     * time is greater than the timeout
                     * it is considered that the timeout has occurred.
                     */
                    if ((System.currentTimeMillis() - mTaskStartTime) * BASE_TIME > mConverterTimeout &&
                            !mHasConverterFinish && mConvertTimeoutListener != null) {
                        // Reports at most once per timer: the listener is called and then the
                        // timer is stopped; with no timeout listener set, nothing is reported.
                        mConvertTimeoutListener.onConvertTimeout(filepath);
                        stopTimer();
                    }
                }
            };
        }
        mTimer.schedule(mTimerTask, TIMER_DELAY, TIMER_PERIOD);
    }

    /**
     * Cancels and nulls both the Timer and its task so the next startTimer builds new ones; does
     * nothing when neither exists.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
