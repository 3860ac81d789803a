/*
 * Forwards success and error results to a wrapped AppResultCallback by posting each call through
 * MainSwitchHandler instead of calling it inline; a null wrapped callback makes both methods
 * no-ops.
 */
package com.coloros.common.networklib.callback;

import com.coloros.common.networklib.utils.MainSwitchHandler;

/**
 * Description : 代理模式
 *
 */
public class AppResultCallbackProxy<T> implements AppResultCallback<T> {

    private AppResultCallback<T> callback;

    public AppResultCallbackProxy(AppResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(final T t) {
        // Parameters are final so the posted Runnable can capture them; the wrapped call runs
        // later, after this method has returned.
        if (callback != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(t);
                }
            });
        }
    }

    @Override
    public void onError(final int code, final String msg) {
        if (callback != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, msg);
                }
            });
        }
    }
}
