/*
 * Receives download progress, the finished file path or an error message, each tagged with its
 * task.
 */
package com.coloros.videoeditor.threedcartoon.listener;

public interface OnDownloadListener<TaskTag> {
    public void onProgress(TaskTag taskTag,int currentLength);

    public void onSuccess(TaskTag taskTag,String filePath);

    public void onFailure(TaskTag taskTag,String errorMsg);
}
