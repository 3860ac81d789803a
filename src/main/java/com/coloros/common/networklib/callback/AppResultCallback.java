package com.coloros.common.networklib.callback;

/**
 * Description : AppResultCallbackProxy 通过MainSwitchHandler使该回调在主线程中执行。
 *
 */
public interface AppResultCallback<T> {

    /**
     * 成功的回调
     * @param t
     */
    void onSuccess(T t);

    /**
     * 失败的回调
     * @param code
     * @param msg
     */
    void onError(int code, String msg);
}
