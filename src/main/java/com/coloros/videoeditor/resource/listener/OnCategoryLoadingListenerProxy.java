/*
 * Forwards category loading results to a wrapped listener by posting each call to
 * MainSwitchHandler, and drops them when the wrapped listener is null.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;

import java.util.List;

public class OnCategoryLoadingListenerProxy<T> implements OnCategoryLoadingListener<T> {
    /**
     * Held as a raw type, so the List<T> passed in is handed on without generic checks.
     */
    private OnCategoryLoadingListener listener;

    public OnCategoryLoadingListenerProxy(OnCategoryLoadingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadingFinish(final int result, final List<T> entities) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The posted task reuses the same list object, not a copy.
                    listener.onLoadingFinish(result, entities);
                }
            });
        }
    }

    @Override
    public void onLoadingError(final int result) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingError(result);
                }
            });
        }
    }
}
