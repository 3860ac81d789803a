/*
 * Adapts download callbacks into task callbacks keyed by a caller-supplied tag. Each callback
 * posts a Runnable to the MainSwitchHandler singleton instead of calling the task listener
 * directly, so the listener runs wherever that handler runs. onComplete maps to onTaskStarted,
 * onProgress to onTaskProgress and onErrorMessage to handleFinish. onFailed goes through
 * notifyListener to onTaskCompleted. A null task listener turns every callback into a no-op.
 */
package com.coloros.videoeditor.editor.convert.impl;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.videoeditor.editor.convert.interfaces.TaskFileDownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

public class BaseFileDownloadListener<TaskTag> implements FileDownloadListener {
    private TaskFileDownloadListener<TaskTag> taskListener;
    private TaskTag taskTag;

    /**
     * The tag is handed back with every callback, so one task listener can tell many downloads
     * apart.
     */
    public BaseFileDownloadListener(TaskTag tag, TaskFileDownloadListener<TaskTag> l) {
        taskTag = tag;
        taskListener = l;
    }

    @Override
    public void onComplete(final String filePath) {
        // Parameters are final so the anonymous Runnable can capture them for its deferred run.
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onTaskStarted(taskTag);
                }
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onTaskProgress(taskTag, progress);
                }
            }
        });
    }

    @Override
    public void onErrorMessage(final String message) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.handleFinish(taskTag, message);
                }
            }
        });
    }

    @Override
    public void onFailed(final int errcode) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Routes through the overridable hook so subclasses can change how a failure code
                // is reported.
                notifyListener(taskTag, errcode);
            }
        });
    }

    /**
     * Subclasses may override this to report failures differently; the base version forwards the
     * code with the stored taskTag.
     */
    protected void notifyListener(TaskTag tag, int errcode) {
        if (taskListener != null) {
            taskListener.onTaskCompleted(taskTag, errcode);
        }
    }
}
