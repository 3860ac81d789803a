package com.coloros.videoeditor.editor.convert.interfaces;

/**
 * Generic over the tag type so each callback hands the caller's own task object back.
 */
public interface TaskFileDownloadListener<TaskTag> {

    /**
     * 任务已启动.
     * @param task 任务目标
     */
    void onTaskStarted(TaskTag task);


    /**
     * 任务的下载进度发生变更时，会通过此回调返回当前进度.
     * @param task 任务目标
     * @param progress 下载进度(0~100)
     */
    void onTaskProgress(TaskTag task, int progress);


    /**
     * 文件下载中断时，会调用该回调.
     * @param task 任务目标
     * @param errCode 错误码
     */
    void onTaskCompleted(TaskTag task, int errCode);


    /**
     * 文件下载结束时，会调用该回调.
     * @param task 任务目标
     * @param destFilePath 下载或拷贝得到的文件路径
     */
    void handleFinish(TaskTag task, String destFilePath);
}
