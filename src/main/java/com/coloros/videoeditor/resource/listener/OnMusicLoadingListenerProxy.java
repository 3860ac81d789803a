/*
 * Posts music loading results, including the default music item, to a wrapped listener through
 * MainSwitchHandler, and drops them when the listener is null.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;

import java.util.List;

public class OnMusicLoadingListenerProxy<U, T> implements OnMusicLoadingListener<U, T> {
    /**
     * Raw type, so defaultMusic and entities are passed on without generic type checks; the field
     * is fixed at construction.
     */
    private OnMusicLoadingListener listener;

    public OnMusicLoadingListenerProxy(OnMusicLoadingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadingFinish(final int result, final U defaultMusic, final List<T> entities) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // A null defaultMusic is forwarded as given, since nothing here checks it.
                    listener.onLoadingFinish(result, defaultMusic, entities);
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
