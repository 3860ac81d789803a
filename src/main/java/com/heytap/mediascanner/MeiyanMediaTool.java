/*
 * Runs a media selection model over lists of video and image URIs and reports the chosen indices
 * to a caller. A lazily created singleton must first get a context through init, which copies the
 * model assets to app storage and loads the model in a background pool job. runSelection starts
 * work only after that job has finished. Each started task is kept in a map under an increasing id
 * until its callback fires, and release cancels whatever is still running and empties the map.
 */
package com.heytap.mediascanner;

import android.content.Context;
import android.net.Uri;

import androidx.collection.SparseArrayCompat;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.heytap.mediascanner.engine.summary.OuaVideoSummaryEngineV2;
import com.dorderex.videosummary.MediaSelection;
import com.dorderex.videosummary.MediaSelectionResult;
import com.dorderex.videosummary.MediaSelectionTask;
import com.dorderex.videosummary.MediaSelectionTaskConfig;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeiyanMediaTool {
    private static final String TAG = "MeiyanMediaTool";

    public interface OnSelectionResult {
        void onSelected(int[] imageIdx, int[] videoIdx);
    }

    private Context appContext;
    /**
     * Set only at the end of the background job in init, so it means the model is loaded, not
     * merely that init was called.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Shared counter for task ids, starting at 10; it moves forward only after a task has been
     * started and stored.
     */
    private static int nextTaskId = 10;
    private SparseArrayCompat<MediaSelectionTask> tasks = new SparseArrayCompat<>();

    private MeiyanMediaTool() {
    }

    private static class Holder {
        private static MeiyanMediaTool instance = new MeiyanMediaTool();
    }

    public static MeiyanMediaTool getInstance() {
        return Holder.instance;
    }

    public void init(Context ctx) {
        if (initialized.get()) {
            return;
        }
        OuaVideoSummaryEngineV2.staticInit();
        appContext = ctx.getApplicationContext();
        ThreadPool.Job<Object> job = new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                Debugger.logDebug(TAG, "init called");
                // The assets folder is copied under the model dir, so the model path below adds
                // the meiysmodel folder again before the file name.
                FileUtil.copyAssetsDirToSDCard(appContext, "meiysmodel", getModelDir());
                MediaSelection.loadModel(getModelDir() + File.separator + "meiysmodel/media_selection.ovs_model");
                initialized.set(true);
                return null;
            }
        };
        BaseApplication.getInstance().getThreadPool().submit(job);
    }

    /**
     * 执行美颜选择
     * @param videos 视频uri列表
     * @param images 图片uri列表
     * @param listener 结果回调
     * @return 返回当前任务id
     */
    public int runSelection(List<Uri> videos, List<Uri> images, OnSelectionResult listener) {
        Debugger.logDebug(TAG, "optPrefer called mInited=" + initialized.get());
        // Before the model is loaded, the listener gets two nulls at once and -1 is returned as
        // the task id.
        if (!initialized.get()) {
            if (listener != null) {
                listener.onSelected(null, null);
            }
            return -1;
        }
        // The selection gets a run time limit of 5000 milliseconds, and its callback reports
        // through the listener.
        MediaSelectionTaskConfig taskConfig = new MediaSelectionTaskConfig.Builder()
                .setContext(appContext)
                .setVideoList(videos)
                .setImageList(images)
                .setRuntimeLimitMillis(5000)
                .setCallBack(new MediaSelectionTask.MsCallback() {
                    // Captures the counter when the callback is built. The counter only grows
                    // after the task is stored, so this equals the id used below (10 for the first
                    // task), and each callback removes its own map entry.
                    final int taskId = nextTaskId;
                    @Override
                    public void onSuccess(MediaSelectionResult result) {
                        Debugger.logDebug(TAG, "optPrefer onSuccess called");
                        // A null result gives the listener no call at all, and onCancel below
                        // never calls it either.
                        if (listener != null && result != null) {
                            listener.onSelected(result.imageResultIdx, result.videoResultIdx);
                        }
                        tasks.remove(taskId);
                    }

                    @Override
                    public void onCancel() {
                        Debugger.logDebug(TAG, "optPrefer onCancel called");
                        tasks.remove(taskId);
                    }

                    @Override
                    public void onError(Exception e) {
                        Debugger.logError(TAG, "optPrefer onError " + e);
                        if (listener != null) {
                            listener.onSelected(null, null);
                        }
                        tasks.remove(taskId);
                    }
                })
                .build();

        // If starting the task throws, the counter is not advanced, so the next task gets the same
        // id; the listener gets nulls and -1 is returned.
        try {
            MediaSelectionTask selectionTask = MediaSelection.runAsyncTask(taskConfig);
            int taskId = nextTaskId;
            tasks.put(taskId, selectionTask);
            nextTaskId++;
            return taskId;
        } catch (Exception e) {
            Debugger.logError(TAG,"optPrefer " + e);
            if (listener != null) {
                listener.onSelected(null, null);
            }
            return -1;
        }
    }

    /**
     * Needs appContext, so it only works after init; the path is the app's external files folder
     * named oua_summary.
     */
    String getModelDir() {
        return appContext.getExternalFilesDir("oua_summary").getAbsolutePath();
    }

    public void release() {
        Debugger.logDebug(TAG, "release called");
        if (tasks != null) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                int key = tasks.keyAt(i);
                MediaSelectionTask task = tasks.get(key);
                // Only unfinished tasks are cancelled before the map is cleared.
                if (task != null && !task.isCompleted()) {
                    task.cancel();
                }
            }
            tasks.clear();
        }
    }
}
