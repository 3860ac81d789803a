package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Receives the taskId of a conversion that exceeded its time limit. It is registered through
 * IFileConverter.setConvertorTimeoutListener.
 */
public interface IConvertTimeoutListener {

    /**
     * 文件转码超时的通知
     *
     * @param taskId task id
     */
    void onConvertTimeout(String taskId);
}
