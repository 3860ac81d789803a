/*
 * Relays loading callbacks to a replaceable listener by posting each one to MainSwitchHandler. A
 * single lock guards the listener field: it is checked once before posting and again when the task
 * runs, so setListener(null) also cancels tasks that were posted but have not yet run. Because the
 * run-time check reads the current field, a task posted while one listener was set is delivered to
 * whichever listener is set when it runs.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;

import java.util.List;

public class OnLoadingListenerProxy<T> implements OnLoadingListener<T> {
    /**
     * Protected so subclasses synchronize on the same monitor when they read listener.
     */
    protected final Object lock = new Object();
    protected OnLoadingListener<T> listener;

    public OnLoadingListenerProxy(OnLoadingListener<T> listener) {
        this.listener = listener;
    }

    public void setListener(OnLoadingListener<T> listener) {
        // Blocks while a posted callback is executing under the lock, so the swap takes effect
        // only after that callback returns.
        synchronized (lock) {
            this.listener = listener;
        }
    }

    @Override
    public void onLoadingFinish(final int result, final List<T> entities) {
        synchronized (lock) {
            if (listener != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checking here is what makes detaching work: without it a task queued
                        // before setListener(null) would dereference a null field when it runs.
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onLoadingFinish(result, entities);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemLoaded(final T item) {
        synchronized (lock) {
            if (listener != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onItemLoaded(item);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemUpdated(final int result, final T item) {
        synchronized (lock) {
            if (listener != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onItemUpdated(result, item);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadingError(final int result) {
        synchronized (lock) {
            if (listener != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onLoadingError(result);
                            }
                        }
                    }
                });
            }
        }
    }
}
