/*
 * Converts the resources of request clips into local files and applies them to the editing
 * timeline, tracking every sub task until a single overall result can be reported. Tasks are
 * registered with onTaskStarted. Finished downloads enter through handleFinish, which posts
 * install on the main-switch handler for the finished task and for any other task waiting on the
 * same source Uri. Failures enter through onTaskCompleted, and applied results enter through
 * onApplyResult. Both paths remove the task and post checkAllTasksFinished, which notifies the
 * OnConvertFinishedListener once. setup or setupWithProject has to run first, because they store
 * the engine objects and reset the counters.
 */
package com.coloros.videoeditor.editor.convert;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.convert.data.CopyFileTaskInfo;
import com.coloros.videoeditor.editor.convert.interfaces.PackageInstallListener;
import com.coloros.videoeditor.editor.convert.interfaces.TaskFileDownloadListener;
import com.coloros.videoeditor.editor.convert.manager.PackageInstallManager;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBean;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequest;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.TimeLine;
import com.pribelio.requestconverter.data.clip.Clip;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TaskTag is the clip that identifies one sub task; it is the key in the task set and the to-do
 * sets. ResourceDetail is passed unchanged from checkResourceEnabled to onResourceChecked.
 */
public abstract class BaseConverter<TaskTag extends Clip, ResourceDetail>
        implements PackageInstallListener<Clip>, TaskFileDownloadListener<TaskTag> {

    protected static final String TAG = "BaseConverter";

    /**
     * Keyed by the source Uri from getCopyFileUri, so tasks that copy the same file share one
     * CopyFileTaskInfo. handleFinish and onTaskCompleted only read entries; nothing in this class
     * adds any.
     */
    protected Map<Uri, CopyFileTaskInfo<TaskTag>> mTaskInfoMap = new ConcurrentHashMap<>();

    /**
     * Must be non-empty before getDestFilePath is called; otherwise every destination lookup fails
     * the task with mInvalidParamErrCode.
     */
    protected String mResourceDirectory = null;

    /**
     * Error codes passed to onTaskCompleted: this one for bad arguments, the next for a resource
     * the server reports as disabled, and the third for an empty or missing status response.
     */
    protected int mInvalidParamErrCode = 2;

    protected int mDisabledErrCode = 2;

    protected int mUnavailableErrCode = 1;

    /**
     * Status request type sent to the server. checkResourceEnabled accepts only 1 to 3, so with
     * the default 0 every check fails with mInvalidParamErrCode.
     */
    protected int mRequestEnableType = 0;

    protected String projectId = null;

    /**
     * Tasks still in flight. An empty set is the completion signal, but it only counts once
     * mCheckAllTaskFinishedSw is on.
     */
    protected Set<TaskTag> mSubTaskIdSet = new HashSet<>();

    protected int mCompletedTaskCount = 0;

    /**
     * Failures seen since clearState. Any non-zero value when the result is reported turns it into
     * onConvertFailed.
     */
    protected int mSubTaskFailedResultCnt = 0;

    /**
     * Gate for reporting on an empty task set. It is turned on by a forceCheck call or by error
     * code 3, and only clearState turns it off.
     */
    protected boolean mCheckAllTaskFinishedSw = false;

    protected boolean mIsNotifiedConvertResult = false;

    protected Context mContext = null;

    protected TimeLine mTimeLine = null;

    protected ITimeline mITimeline = null;

    protected IAssetManager mIAssetManager = null;

    protected EditorEngine mEditorEngine = null;

    protected PackageInstallManager<Clip> mInstallManager = null;

    protected OnConvertFinishedListener mOnConvertFinishedListener;

    /**
     * Null or invalid resources are rejected. Any access type other than URL is accepted, and URL
     * is accepted only for types outside the listed seven. For example, VIDEO by URL gives false,
     * VIDEO by FILE_PROVIDER gives true.
     */
    public static boolean isResourceAccessAllowed(Resource resource) {
        if (resource == null || !resource.isValid()) {
            Debugger.logError(TAG, "checkResourceTypeAndAccessType "
                    + "resource == null or resource is not Valid");
            return false;
        }

        Resource.ResourceType resourceType = resource.getResourceType();
        Resource.AccessType accessType = resource.getAccessType();

        if (accessType != Resource.AccessType.URL) {
            return true;
        }

        if (resourceType == Resource.ResourceType.IMAGE
                || resourceType == Resource.ResourceType.VIDEO
                || resourceType == Resource.ResourceType.LOCAL_AUDIO
                || resourceType == Resource.ResourceType.FILTER
                || resourceType == Resource.ResourceType.CAPTION
                || resourceType == Resource.ResourceType.WATERMARK
                || resourceType == Resource.ResourceType.TRANSITION) {
            Debugger.logError(TAG, "checkResourceTypeAndAccessType "
                    + "resourceType" + resourceType + " could not use URL");
            return false;
        }
        return true;
    }

    public void setConvertFinishedListener(OnConvertFinishedListener listener) {
        mOnConvertFinishedListener = listener;
    }

    /**
     * The listener is stored before startTasks so that results posted while tasks start still
     * reach it.
     */
    public void startConvert(OnConvertFinishedListener listener) {
        setConvertFinishedListener(listener);
        startTasks();
    }

    public abstract void startTasks();

    /**
     * Each task has to be added here before the check switch turns on. Otherwise the set can empty
     * early and the convert result is reported while later tasks are still pending.
     */
    public void onTaskStarted(TaskTag taskTag) {
        mSubTaskIdSet.add(taskTag);
        Debugger.logDebug(TAG,
                "addTaskTag taskId cnt:" + mSubTaskIdSet.size()
                        + describeTask(taskTag) + " taskTag:" + taskTag);
    }

    /**
     * Removing a tag that is absent changes nothing, so the success and failure paths can both
     * call this. It returns its argument unchanged.
     */
    public TaskTag removeTaskTag(TaskTag taskTag) {
        mSubTaskIdSet.remove(taskTag);
        Debugger.logDebug(TAG,
                "removeTaskTag taskId cnt:" + mSubTaskIdSet.size()
                        + describeTask(taskTag) + " taskTag:" + taskTag);
        return taskTag;
    }

    @Override
    public void onPackageInstalled(Clip clip, boolean result, String data, int status) {
    }

    public void notifyStart(TaskTag taskTag) {
        Debugger.logDebug(TAG, "onStart " + describeTask(taskTag) + "taskTag:" + taskTag);
    }

    @Override
    public void onTaskProgress(TaskTag taskTag, int progress) {
        Debugger.logDebug(TAG, "onProgress progress:" + progress
                + describeTask(taskTag) + " taskTag:" + taskTag);
    }

    @Override
    public void handleFinish(TaskTag taskTag, String destFilePath) {
        Debugger.logDebug(TAG, "onFinish " + describeTask(taskTag)
                + " taskTag:" + taskTag
                + " destFilePath:" + destFilePath);
        postFinish(taskTag, destFilePath);

        Uri uri = getCopyFileUri(taskTag);
        if (uri == null) {
            return;
        }

        CopyFileTaskInfo<TaskTag> taskInfo = mTaskInfoMap.get(uri);
        if (taskInfo != null) {
            // Copy state 1 is written on success and 2 on failure; the waiting tasks below reuse
            // the same destFilePath instead of copying again.
            taskInfo.setCopyState(1);

            Set<TaskTag> toDoCopyFileTaskSet = taskInfo.getToDoCopyFileTaskSet();
            for (TaskTag toDoTaskTag : toDoCopyFileTaskSet) {
                // The finished task was already posted above, so only the other waiting tasks are
                // posted here.
                if (toDoTaskTag == null || toDoTaskTag.equals(taskTag)) {
                    continue;
                }

                postFinish(toDoTaskTag, destFilePath);
            }
            // Cleared so that a later finish for the same Uri does not post install twice for
            // these tasks.
            taskInfo.clearToDoCopyFileTasks();
        }
    }

    /**
     * Every finish is handed on through install on the main-switch handler. Subclasses decide
     * there how the copied file is applied.
     */
    protected void postFinish(final TaskTag taskTag, final String destFilePath) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                install(taskTag, destFilePath);
            }
        });
    }

    @Override
    public void onTaskCompleted(final TaskTag taskTag, final int errCode) {
        Debugger.logDebug(TAG, "onError " + describeTask(taskTag)
                + "taskTag:" + taskTag + " errCode:" + errCode);

        mSubTaskFailedResultCnt++;
        removeTaskTag(taskTag);
        notifyTaskResult(taskTag, false, errCode);

        // A null task has no copy info; looking it up would report the error again.
        if (taskTag == null) {
            return;
        }

        // A resource that fails the check makes getCopyFileUri record one more failure, with a
        // null task.
        Uri uri = getCopyFileUri(taskTag);
        if (uri == null) {
            return;
        }

        CopyFileTaskInfo<TaskTag> taskInfo = mTaskInfoMap.get(uri);
        if (taskInfo != null) {
            taskInfo.setCopyState(2);
        }
    }

    public void setup(Context context, TimeLine timeLine, ITimeline itimeline,
            IAssetManager iAssetManager,
            EditorEngine editorEngine,
            PackageInstallManager iPackageInstallManager) {
        setupWithProject(null, context, timeLine, itimeline, iAssetManager,
                editorEngine, iPackageInstallManager);
    }

    /**
     * projectId is null when entered through setup. The state is cleared last, so any tracking
     * left from an earlier convert is dropped.
     */
    public void setupWithProject(final String projectId, Context context,
            TimeLine timeLine, ITimeline itimeline,
            IAssetManager iAssetManager,
            EditorEngine editorEngine,
            PackageInstallManager iPackageInstallManager) {
        this.projectId = projectId;
        mContext = context;
        mTimeLine = timeLine;
        mITimeline = itimeline;
        mIAssetManager = iAssetManager;
        mEditorEngine = editorEngine;
        mInstallManager = iPackageInstallManager;
        clearState();
    }

    /**
     * Resets only task tracking and result flags; the listener, mResourceDirectory and the engine
     * references are kept.
     */
    public void clearState() {
        Debugger.logDebug(TAG, "init " + this);
        mSubTaskIdSet.clear();
        mTaskInfoMap.clear();
        mCompletedTaskCount = 0;
        mSubTaskFailedResultCnt = 0;
        mCheckAllTaskFinishedSw = false;
        mIsNotifiedConvertResult = false;
    }

    public void reset() {
        Debugger.logDebug(TAG, "reset " + this);
        clearState();
    }

    /**
     * For one convert, at most one of these methods is called; it runs on the main-switch handler,
     * and onConvertFailed receives the errCode of the call that triggered the report.
     */
    public interface OnConvertFinishedListener<T extends BaseConverter> {
        void onConvertFinished(T converter);
        void onConvertFailed(T converter, int err);
    }

    public void setTimeline(ITimeline timeline) {
        mITimeline = timeline;
    }

    /**
     * Returns null for a null tag, which the log lines print as "null".
     */
    protected String describeTask(TaskTag taskTag) {
        if (taskTag == null) {
            return null;
        }

        Resource.ResourceType resourceType = null;
        Resource.AccessType accessType = null;
        Resource resource = taskTag.getResource();
        if (resource != null) {
            resourceType = resource.getResourceType();
            accessType = resource.getAccessType();
        }

        return " resourceType:" + resourceType
                + " accessType:" + accessType + " ";
    }

    protected boolean checkResource(Resource resource) {
        return isResourceAccessAllowed(resource);
    }

    /**
     * Reports an invalid-parameter failure with a null task when the task is null or its resource
     * fails the check. MEDIA_STORE access parses the media store Uri and FILE_PROVIDER parses the
     * file provider Uri. Any other access type returns null without reporting anything.
     */
    protected Uri getCopyFileUri(TaskTag task) {
        if (task == null) {
            onTaskCompleted(null, mInvalidParamErrCode);
            return null;
        }

        Resource resource = task.getResource();
        if (!checkResource(resource)) {
            //Resource check fail
            onTaskCompleted(null, mInvalidParamErrCode);
            return null;
        }

        Uri uri = null;
        try {
            final Resource.AccessType accessType = resource.getAccessType();
            if (accessType == Resource.AccessType.MEDIA_STORE
                    || accessType == Resource.AccessType.FILE_PROVIDER) {
                uri = Uri.parse(resource.getAccessType() == Resource.AccessType.MEDIA_STORE
                        ? resource.getMediaStoreUri() : resource.getFileProviderUri());
            }
        } catch (Exception e) {
            // Any exception while reading or parsing the Uri is only logged, and the method
            // returns null.
            Debugger.logError(TAG, "getCopyFileUri e:" + e.getMessage());
        }
        return uri;
    }

    /**
     * The file name is the MD5 hex of orgFileName inside the download path of mResourceDirectory,
     * so the same original name always maps to the same file. Each empty input fails the task with
     * mInvalidParamErrCode and returns null.
     */
    protected String getDestFilePath(TaskTag task, String orgFileName) {
        String fileName = null;
        if (TextUtils.isEmpty(orgFileName)) {
            Debugger.logError(TAG, "getDestFilePath orgFileName is empty");
            onTaskCompleted(task, mInvalidParamErrCode);
            return null;
        }

        if (TextUtils.isEmpty(mResourceDirectory)) {
            Debugger.logError(TAG, "getDestFilePath mResourceDirectory is empty");
            onTaskCompleted(task, mInvalidParamErrCode);
            return null;
        }

        String rootPath = ResourceUtils.getDownloadPath(mResourceDirectory);
        fileName = EncryptUtils.md5HexOfString(orgFileName);
        Debugger.logDebug(TAG, "getDestFilePath rootPath:" + rootPath + ", fileName:" + fileName);
        if (TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(rootPath)) {
            Debugger.logError(TAG, "getDestFilePath rootPath or fileName is empty");
            onTaskCompleted(task, mInvalidParamErrCode);
            return null;
        }

        File file = new File(rootPath, fileName);
        FileUtil.ensureDirectory(new com.coloros.common.utils.File(rootPath));
        // An empty file is created if missing; a creation error is only logged, and the path is
        // still returned.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Debugger.logError(TAG, "getDestFilePath, e=" + e.getMessage());
            }
        }
        return  file.getAbsolutePath();
    }

    /**
     * Treats the whole timeline as the file: trim start becomes 0 and file duration becomes the
     * timeline duration before the range is corrected.
     */
    protected boolean prepareClipTime(Clip task) {
        if (task == null || mITimeline == null) {
            Debugger.logError(TAG, "correctTimeParams clip == null or mITimeline == null");
            return false;
        }

        task.setStartTimeInFile(0L);

        long length = mITimeline.getDuration();
        task.setFileDuration(length);

        return correctTimeRange(task, length);
    }

    /**
     * Unlike prepareClipTime, this keeps the clip's own file duration and trim values and only
     * clamps them to the timeline.
     */
    protected boolean correctClipTime(Clip task) {
        if (task == null || mITimeline == null) {
            Debugger.logError(TAG, "correctTimeParams clip == null or mITimeline == null");
            return false;
        }

        long length = mITimeline.getDuration();
        return correctTimeRange(task, length);
    }

    //check clip's time inPoint, timeLength, trimIn
    protected boolean correctTimeRange(Clip clip, long length) {
        if (clip == null || length <= 0 || clip.getFileDuration() <= 0) {
            Debugger.logError(TAG, "correctTimeParams. clip == null,"
                    + " or timelineDuration " + length + " is invalid.");

            if (clip != null) {
                Debugger.logError(TAG, "correctTimeParams. fileDuration "
                        + clip.getFileDuration() + "  is invalid!");
            }
            return false;
        }

        final long fileDuration = clip.getFileDuration();
        long inPoint = clip.getStartTimeInTimeLine();
        long trimIn = clip.getStartTimeInFile();
        long trimOut = clip.getEndTimeInFile();

        Debugger.logDebug(TAG, "correctTimeParams. start."
                + " timelineDuration:" + length
                + " fileDuration:" + fileDuration
                + " inPoint:" + inPoint + " trimIn:" + trimIn + " trimOut:" + trimOut);
        // Keep at least 500000 of timeline time between inPoint and the timeline end.
        if ((length - inPoint) < 500000L) {
            inPoint = length - 500000L;
        }

        // A timeline shorter than 500000 makes the previous step negative, so inPoint falls back
        // to 0.
        if (inPoint < 0) {
            inPoint = 0;
        }
        clip.setStartTimeInTimeLine(inPoint);

        if (trimIn < 0 || trimIn >= fileDuration) {
            trimIn = 0;
        }

        if (trimOut <= trimIn || trimOut > fileDuration) {
            trimOut = fileDuration;
        }

        // After the clamps, length - inPoint is always positive, so the shortened trimOut stays
        // above trimIn.
        if (((trimOut - trimIn) + inPoint) > length) {
            trimOut = (length - inPoint) + trimIn;
        }

        clip.setStartTimeInFile(trimIn);
        clip.setEndTimeInFile(trimOut);

        Debugger.logDebug(TAG, "correctTimeParams. end. inPoint:" + inPoint
                + " trimIn:" + trimIn + " trimOut:" + trimOut);

        return true;
    }

    /**
     * Asks the server about one resource id and continues through onResourceChecked only when the
     * resource is enabled. The ResourceDetail is never inspected here, only null-checked and
     * passed on.
     */
    protected void checkResourceEnabled(final int resourceId,
                                        final ResourceDetail resourceDetail,
                                        final TaskTag taskTag) {
        if (resourceDetail == null || taskTag == null
                || (mRequestEnableType < 1
                || mRequestEnableType > 3)) {
            Debugger.logDebug(TAG, "checkIsResourceIdEnabled, param invalid. "
                    + "mTypeOfRequestResourceEnable:" + mRequestEnableType
                    + " resourceDetail:" + resourceDetail + " taskTag:" + taskTag);
            onTaskCompleted(taskTag, mInvalidParamErrCode);
            return;
        }

        ResourceStatusRequest resourceStatusRequest = new ResourceStatusRequest();
        resourceStatusRequest.addRequestBean(
                new ResourceStatusRequest.ResourceStatusRequestBean(resourceId,
                        mRequestEnableType));

        NetServiceApi.getResourceStatus(resourceStatusRequest,
                new AppResultCallback<HttpResponseData<List<ResourceStatusResponseBean>>>() {
                    @Override
                    public void onSuccess(HttpResponseData<List<ResourceStatusResponseBean>>
                                                  resourceStatusResponseData) {
                        // The loop does not stop early: any entry with a matching id and a true
                        // status enables the resource.
                        boolean enable = false;
                        if (resourceStatusResponseData == null) {
                            Debugger.logError(TAG, "checkIsResourceIdEnabled, onSuccess"
                                    + " resourceStatusResponseData == null");
                            onTaskCompleted(taskTag, mUnavailableErrCode);
                            return;
                        }

                        final List<ResourceStatusResponseBean> resourceStatusList =
                                resourceStatusResponseData.getData();

                        Debugger.logDebug(TAG, "checkIsResourceIdEnabled, onSuccess data: "
                                + JsonUtil.toJson(resourceStatusList));

                        if (resourceStatusList == null || resourceStatusList.isEmpty()) {
                            Debugger.logError(TAG, "checkIsResourceIdEnabled, onError."
                                    + " id:" + resourceId
                                    + " resourceStatusList == null "
                                    + "|| resourceStatusList.isEmpty");
                            onTaskCompleted(taskTag, mUnavailableErrCode);
                            return;
                        }

                        for (final ResourceStatusResponseBean resourceStatusResponseBean
                                : resourceStatusList) {
                            if (resourceStatusResponseBean != null
                                    && resourceStatusResponseBean.getId() == resourceId
                                    && resourceStatusResponseBean.getStatus()) {
                                enable = true;
                            }
                        }
                        if (enable) {
                            onResourceChecked(resourceDetail, taskTag);
                        } else {
                            Debugger.logError(TAG, "checkIsResourceIdEnabled, onError."
                                    + " id:" + resourceId + " disabled");
                            onTaskCompleted(taskTag, mDisabledErrCode);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Debugger.logError(TAG, "checkIsResourceIdEnabled, onFailed "
                                + "code: " + code + ", msg: " + msg);
                        // The server's code is used as the task error code, so a code of 3 here
                        // forces the convert result to be reported at once.
                        onTaskCompleted(taskTag, code);
                    }
                });
    }

    /**
     * Runs on the main-switch handler through postFinish. onApplyResult is the method that records
     * its outcome and removes the task.
     */
    protected abstract void install(TaskTag taskTag, String destFilePath);

    /**
     * Success path counterpart of onTaskCompleted: failures are counted, the task is removed, and
     * the completion check is posted with errCode.
     */
    protected void onApplyResult(TaskTag taskTag, String destFilePath, boolean ret, int errCode) {
        Debugger.logDebug(TAG, "onApplyResult " + this
                + " taskTag:" + taskTag + "\n" + "destFilePath:" + destFilePath
                + " success:" + ret + " subTaskFailedResultCnt:" + mSubTaskFailedResultCnt);

        if (!ret) {
            mSubTaskFailedResultCnt++;
        }

        removeTaskTag(taskTag);
        notifyTaskResult(taskTag, ret, errCode);
    }

    protected void notifyTaskResult(TaskTag taskTag, boolean ret, int errCode) {
        checkAllTasksFinished(false, taskTag, ret, errCode);
    }

    /**
     * Runs on the main-switch handler, so it sees task state after the install runnables posted
     * before it. Example: A and B run and a forceCheck turns the switch on. A succeeds, leaving
     * {B}, so nothing is reported. B then fails with code 5, the set is empty and the failure
     * count is 1, so onConvertFailed receives 5.
     */
    protected void checkAllTasksFinished(final boolean forceCheck,
                                         final TaskTag taskTag, final boolean ret, final int errCode) {
        MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (3 == errCode
                            || forceCheck) {
                        mCheckAllTaskFinishedSw = true;
                    }

                    boolean allCompleted = (mSubTaskIdSet.isEmpty()
                            && mCheckAllTaskFinishedSw);

                    Debugger.logDebug(TAG, "onCheckIsAllTaskFinished "
                            + " mSubTaskIdSet.isEmpty():" + mSubTaskIdSet.isEmpty()
                            + " mCheckAllTaskFinishedSw:" + mCheckAllTaskFinishedSw
                            + " ret:" + allCompleted
                            + " subTaskFailedResultCnt:" + mSubTaskFailedResultCnt
                            + " mIsNotifiedConvertResult:" + mIsNotifiedConvertResult
                            + " success:" + ret
                            + " errorCode:" + errCode + "\nConverter:"
                            + BaseConverter.this + "\ntaskTag:" + taskTag);

                    /*
                       The convert result is reported only once: when error code 3
                       arrives or when all sub tasks have completed.
                     */
                    if (!mIsNotifiedConvertResult
                            && (3 == errCode
                            || allCompleted)
                    ) {
                        Debugger.logDebug(TAG, "onCheckIsAllTaskFinished "
                                + "to notify convert result\nConverter:" + BaseConverter.this);

                        if (mOnConvertFinishedListener != null) {
                            // Success is reported only when no failure was counted since
                            // clearState, even though every task may have finished.
                            if (mSubTaskFailedResultCnt <= 0) {
                                mOnConvertFinishedListener.onConvertFinished(BaseConverter.this);
                            } else {
                                mOnConvertFinishedListener
                                        .onConvertFailed(BaseConverter.this,  errCode);
                            }
                        }

                        // Set even without a listener, so a listener attached later gets no result
                        // for this convert.
                        mIsNotifiedConvertResult = true;
                    } else {
                        Debugger.logDebug(TAG, "onCheckIsAllTaskFinished. "
                                + "Will not notify convert result.\nConverter:" + BaseConverter.this);
                    }
                }
            });
    }

    /**
     * Called only after the server confirms the resource is enabled; here it does nothing.
     */
    protected void onResourceChecked(ResourceDetail resourceDetail, TaskTag taskTag) {
    }
}
