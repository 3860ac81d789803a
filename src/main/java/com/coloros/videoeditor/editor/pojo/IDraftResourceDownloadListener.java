package com.coloros.videoeditor.editor.pojo;

import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

/**
 * 更新资源下载回调
 *
 */
public interface IDraftResourceDownloadListener {

    /**
     * 完成
     */
    void onSuccess(ITimeline timeline);


    /**
     * 进度回调
     */
    void onProgress(int progress);

}
