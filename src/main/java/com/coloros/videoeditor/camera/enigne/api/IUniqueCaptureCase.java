package com.coloros.videoeditor.camera.enigne.api;

import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPictureCallback;

/**
 * Take a picture-related response is set to the IUniqueCaptureCase interface
 */
public interface IUniqueCaptureCase {

    /**
     * 拍照动作落地实现
     *
     * @param listener 拍照回调
     * @param handler 事件分发的宿主
     */
    void takePicture(final UniqueCameraPictureCallback listener, final Handler handler);
}
