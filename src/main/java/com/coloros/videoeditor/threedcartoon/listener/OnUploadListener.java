/*
 * Receives upload progress, success with a path or failure with a message, each tagged with its
 * task.
 */
package com.coloros.videoeditor.threedcartoon.listener;

public interface OnUploadListener<T> {

    public void onProgress(T task,long currentLength, long totalPercent,boolean isUploadOk);

    public void onSuccess(T task,String cloudPath);

    public void onFailure(T task,String errorMsg);
}
