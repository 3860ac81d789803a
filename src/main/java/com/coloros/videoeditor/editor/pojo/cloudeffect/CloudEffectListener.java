/*
 * Callbacks through which CloudEffectExecutor reports a request's start, finish, success or error.
 */
package com.coloros.videoeditor.editor.pojo.cloudeffect;

/**
 * class :CloudEffectListener.
 */
public interface CloudEffectListener {
    void onStart();

    void onFinish();

    void onSuccess(String url, String message, int status, int code);

    void onError(int code);
}
