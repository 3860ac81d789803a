/*
 * Checks a batch of draft projects one at a time on a background thread pool and reports a verdict
 * for each through DraftProjectCheckerCallback. startBackgroundCheck copies the list, resets the
 * index and flags, and submits the checker as both the job and its own future listener. Each run
 * prepares the project at currentIndex and validates its timeline with checkTimeline. onFutureDone
 * then classifies the code with isCheckPassed, notifies the callback, and either resubmits for the
 * next index or resets currentIndex, checking and cancelled. All of this state is shared between
 * the submitting thread and the pool threads.
 */
package com.coloros.videoeditor.base.editorproject;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 批量检查草稿工程
 */
public class EditProjectChecker<T extends BaseProjectInfo> implements FutureListener<Integer>, ThreadPool.Job {

    private static final String TAG = "EditProjectChecker";

    /**
     * 回调
     */
    private DraftProjectCheckerCallback<BaseProjectEntity> callback;

    /**
     * 待检查草稿列表
     */
    private List<T> projectList = new ArrayList<>();

    // 当前检查草稿的索引
    private int currentIndex = 0;

    // 是否已取消
    private boolean cancelled = false;

    // 是否正在检查
    private boolean checking = false;



    /**
     * The value returned here is the check code that onFutureDone later reads from the future.
     */
    @Override
    public Object run(ThreadPool.JobContext jobContext) {
        return checkDraftProject(jobContext);
    }

    /**
     * Returns 8 when currentIndex is outside the list, for example when the list is empty.
     * Otherwise it calls prepare before reading the project's timeline field and returns
     * checkTimeline's code, so a timeline that is still null after prepare yields 16.
     */
    public Integer checkDraftProject(ThreadPool.JobContext jc) {
        T currentProject = getCurrentProject();
        if (currentProject == null) {
            return 8;
        }

        // Holding the checker's lock during prepare and validation keeps overlapping runs of this
        // job from working on projects at the same time.
        synchronized (this) {
            currentProject.prepare();
            final int checkResult = checkTimeline(currentProject.timeline);
            Debugger.logDebug(TAG, "checkDraftProject: "
                    + currentProject.getEntity().getProjectPath() + ",result: " + checkResult);
            return checkResult;
        }
    }

    @Override
    public void onFutureDone(Future<Integer> future) {
        // judge if success or not
        if (callback != null) {
            // currentIndex has not advanced yet, so this is the project whose check just finished.
            T currentProject = getCurrentProject();
            if (currentProject != null) {
                // A null future result becomes 8, the same code as "no current project", and so it
                // goes to onCheckFailed.
                int result = Optional.ofNullable(future.get()).orElse(8);
                if (isCheckPassed(result)) {
                    callback.onCheckPassed(currentProject.getEntity(), result);
                } else {
                    callback.onCheckFailed(currentProject.getEntity(), result);
                }
            }
        }

        // The checker advances only while not cancelled and a later item exists. With three
        // projects, finishing index 0 or 1 resubmits and finishing index 2 ends the batch. With an
        // empty list, size - 1 is -1, so the batch ends at once without any callback. Resubmission
        // uses BaseApplication's thread pool, not the IAppGlobal pool used by
        // startBackgroundCheck.
        if (!cancelled && currentIndex < projectList.size() - 1) {
            currentIndex++;
            BaseApplication.getInstance().getThreadPool().submit(this, this);
        } else {
            // 取消状态、检查完毕、重置索引、检查状态
            if (cancelled) {
                Debugger.logDebug(TAG, "Cancel background checking!");
            } else {
                Debugger.logDebug(TAG, "Finish background checking!");
            }
            // Clearing these lets a later startBackgroundCheck pass its checking guard and start
            // from index 0.
            currentIndex = 0;
            checking = false;
            cancelled = false;
        }
    }

    /**
     * 设置回调函数
     *
     * @param callBack 回调函数
     */
    public void setCallback(DraftProjectCheckerCallback callBack) {
        this.callback = callBack;
    }

    /**
     * callback for DraftProjectChecker
     * T: 草稿实体类
     */
    public interface DraftProjectCheckerCallback<T extends BaseProjectEntity> {

        /**
         * 检查通过
         *
         * @param t          草稿实体类
         * @param checkError 检查结果
         */
        void onCheckPassed(T t, int checkError);

        /**
         * 检查失败
         *
         * @param t          草稿实体类
         * @param checkError 检查结果
         */
        void onCheckFailed(T t, int checkError);

    }

    /**
     * 后台批量检查草稿
     *
     * @param draftFileDirList 待检查草稿列表
     */
    public void startBackgroundCheck(ArrayList<T> draftFileDirList) {
        if (draftFileDirList == null) {
            Debugger.logError(TAG, "draftFileDirList is null!");
            return;
        }

        // Only one batch runs at a time: checking stays true until the last onFutureDone, so a
        // call made meanwhile is refused rather than queued.
        if (checking) {
            Debugger.logError(TAG, "background checking has started!");
            return;
        }

        IAppGlobal iAppGlobal = AppUtil.getInstance().getAppGlobal();
        if (iAppGlobal == null) {
            Debugger.logError(TAG, "iAppGlobal is null!");
            return;
        }
        ThreadPool threadPool = iAppGlobal.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }

        // ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list
        // leave this batch alone, but the project objects themselves are shared.
        projectList = (List<T>) draftFileDirList.clone();
        currentIndex = 0;
        cancelled = false;
        checking = true;
        // Because the checker is both the job and the listener, each finished check calls
        // onFutureDone on this same instance.
        threadPool.submit(this, this);
    }

    /**
     * 取消后台检查
     */
    public void cancelBackgroundCheck() {
        Debugger.logDebug(TAG, "cancelBackgroundCheckDraftProjects");
        // This only sets a flag: the check already running still finishes and is reported, and
        // onFutureDone then stops instead of advancing.
        cancelled = true;
    }


    /**
     * 工程文件校验
     *
     * @param timeline 时间线实体类
     * @return 检查结果
     */
    public static int checkTimeline(ITimeline timeline) {
        // Hard problems return one code at once (16, 32, 64, 128, 256, 512, 1024 or 2048). Missing
        // derived files only OR bits 1, 2 and 4 into result, and checking continues.
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return 16;
        }

        // Accumulates soft bits across clips. For example, a missing reverse file (1) on one clip
        // and a missing conversion file (4) on another give 5.
        int result = 0;

        // 检查视频轨
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(i);
            if (videoTrack == null) {
                Debugger.logError(TAG, "videoTrack is null!");
                return 128;
            }

            List<IVideoClip> videoClips = videoTrack.getClipList();
            for (IVideoClip videoClip : videoClips) {
                if (videoClip == null) {
                    Debugger.logError(TAG, "videoClip is null!");
                    return 512;
                }

                // Clips of type 1 get no file checks at all.
                if (videoClip.getClipType() == 1) {
                    continue;
                }

                // 检查媒体文件源路径
                String srcMediaFile = videoClip.getSrcFilePath();
                if (TextUtil.isEmpty(srcMediaFile)) {
                    Debugger.logError(TAG, "checkDraftProject,srcFilePath is null or empty!");
                    return 32;
                }
                Debugger.logVerbose(TAG, "checkDraftProject,srcFilePath: " + srcMediaFile);
                if (!FileUtil.isPathExists(srcMediaFile)) {
                    Debugger.logError(TAG, "checkDraftProject," + srcMediaFile + " is not exist!");
                    // In debug builds a missing source can still pass if UriUtils derives a value
                    // from the source and file system paths and that value exists. In other builds
                    // a missing source returns 32 immediately.
                    if (AppUtil.getInstance().getAppGlobal().isDebug()) {
                        String uplatformUri = UriUtils.checkAndGetUriByFilePath(BaseApplication.getInstance().getContext(), srcMediaFile, videoClip.getFileSystemPath());
                        if (TextUtils.isEmpty(uplatformUri) || !FileUtil.isPathExists(uplatformUri)) {
                            return 32;
                        }
                    } else {
                        return 32;
                    }
                } else {
                    // 源文件存在时，再校验文件系统路径
                    if(AppUtil.getInstance().getAppGlobal().isDebug()){
                        if (!TextUtil.isEmpty(videoClip.getFileSystemPath())
                                && !UriUtils.isContentUri(videoClip.getFileSystemPath())
                                && !FileUtil.isPathExists(videoClip.getFileSystemPath())) {
                            return 32;
                        }
                    }

                }

                // 检查媒体文件依赖文件和（或）转换文件
                int fileType = videoClip.getFileType();
                // For file types 2 and 1 only the conversion output is checked. Reverse play just
                // selects the reverse source path instead of the file path, and a missing file
                // sets bit 2.
                if (fileType == 2 || fileType == 1) {
                    if (videoClip.needConvert()) {
                        String convertPath;
                        if (videoClip.isReversePlay()) {
                            convertPath = videoClip.getReverseSourceFilePath();
                        } else {
                            convertPath = videoClip.getFilePath();
                        }
                        if (TextUtil.isEmpty(convertPath)) {
                            Debugger.logError(TAG, "image converse path is null or empty!");
                            return 32;
                        }
                        Debugger.logDebug(TAG, "image converse path: " + convertPath);
                        if (!FileUtil.isPathExists(convertPath)) {
                            Debugger.logError(TAG, convertPath + " is not exist!");
                            result |= 2;
                        }
                    }
                } else if (fileType == 4 || fileType == 0) {
                    // For file types 4 and 0, the reverse output (bit 1) and the conversion output
                    // (bit 4) are checked separately, so one clip can set both. An empty path
                    // still returns 32 at once.
                    if (videoClip.isReversePlay()) {
                        String reversePath = videoClip.getReversePath();
                        if (TextUtil.isEmpty(reversePath)) {
                            Debugger.logError(TAG, "reversePath is null or empty!");
                            return 32;
                        }
                        Debugger.logDebug(TAG, "reversePath: " + reversePath);
                        if (!FileUtil.isPathExists(reversePath)) {
                            Debugger.logError(TAG, reversePath + " is not exist!");
                            result |= 1;
                        }
                    }

                    if (videoClip.needConvert()) {
                        String convertPath;
                        if (videoClip.isReversePlay()) {
                            convertPath = videoClip.getReverseSourceFilePath();
                        } else {
                            convertPath = videoClip.getFilePath();
                        }
                        if (TextUtil.isEmpty(convertPath)) {
                            Debugger.logError(TAG, "converse path is null or empty!");
                            return 32;
                        }
                        Debugger.logDebug(TAG, "converse path: " + convertPath);
                        if (!FileUtil.isPathExists(convertPath)) {
                            Debugger.logError(TAG, convertPath + " is not exist!");
                            result |= 4;
                        }
                    }
                } else {
                    // Any other file type is only logged and does not affect the result.
                    Debugger.logError(TAG, "fileType is invalid");
                }
            }
        }

        // 检查音频轨
        for (int i = 0; i < timeline.getAudioTrackCount(); i++) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack == null) {
                Debugger.logError(TAG, "audioTrack is null!");
                return 256;
            }
            List<IAudioClip> audioClips = audioTrack.getClipList();

            try {
                // The music asset listing is read once per audio track. If it throws IOException,
                // the rest of that track's clips go unchecked with no code, and the loop moves on
                // to the next track.
                String[] listAssets = AppUtil.getInstance().getAppGlobal().getApplication().getAssets().list("music");

                for (IAudioClip audioClip : audioClips) {
                    boolean found = false;
                    if (audioClip == null) {
                        Debugger.logError(TAG, "audioClip is null!");
                        return 1024;
                    }

                    String path = audioClip.getFilePath();
                    if (TextUtil.isEmpty(path)) {
                        Debugger.logError(TAG, "audio filePath is null or empty!");
                        return 64;
                    }
                    Debugger.logDebug(TAG, "audio filePath: " + path);
                    // Paths under "assets:/music" must equal a listed asset exactly. For example,
                    // asset "a.mp3" matches only "assets:/music/a.mp3", since File.separator is
                    // "/" on Android. No match returns 2048.
                    if (path.startsWith("assets:/music")) {
                        for (String listAsset : listAssets) {
                            String assetsMusicPath = "assets:/music" + File.separator + listAsset;
                            if (TextUtils.equals(assetsMusicPath, path)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            Debugger.logError(TAG, path + " is not exist!");
                            return 2048;
                        } else {
                            continue;
                        }
                    }

                    // Any other path must exist on disk, unless it starts with "assets:/", in
                    // which case it is not checked further.
                    if (!FileUtil.isPathExists(path) && !path.startsWith("assets:/")) {
                        Debugger.logError(TAG, audioClip.getFilePath() + " is not exist!");
                        return 64;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null rather than throwing when the index is out of range, which both
     * checkDraftProject and onFutureDone rely on.
     */
    private T getCurrentProject() {
        if (currentIndex >= 0 && currentIndex < projectList.size()) {
            return projectList.get(currentIndex);
        }
        return null;
    }

    /**
     * 检查是否通过
     *
     * @param checkResult 检查结果
     * @return true: 数据检查通过, false：数据检查未通过
     */
    public static boolean isCheckPassed(int checkResult) {
        // 0 passes, and so does any code with bit 1, 2, 4 or 0x800 (2048) set. So 6 and 2048 pass,
        // while 8, 16 and 32 fail.
        return checkResult == 0
                || (checkResult & 2) > 0
                || (checkResult & 1) > 0
                || (checkResult & 0x800) > 0
                || (checkResult & 4) > 0;
    }
}
