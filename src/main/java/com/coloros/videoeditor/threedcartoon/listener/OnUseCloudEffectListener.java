package com.coloros.videoeditor.threedcartoon.listener;

import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;

/**
 * Callbacks for one use of a cloud effect. Both outcomes carry the use result, and failure also
 * gives its cause.
 */
public interface OnUseCloudEffectListener {

    /**
     * 使用云端功能开始回调
     */
    void onStart();

    /**
     * 使用云端功能下载进度回调
     *
     * @param progress 下载进度
     */
    void onProgress(int progress);

    /**
     * 使用云端功能成功回调
     *
     * @param cloudParams 使用结果
     */
    void onSuccess(CloudEffectUseResultBean cloudParams);

    /**
     * 使用云端功能失败回调
     *
     * @param cloudParams 使用结果
     * @param throwable 失败原因
     */
    void onFailure(CloudEffectUseResultBean cloudParams, Throwable throwable);
}
