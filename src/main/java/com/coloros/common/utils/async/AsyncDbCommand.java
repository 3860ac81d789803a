/*
 * Runs a subclass's executeQuery on one background thread shared by all commands, then posts the
 * result to MainSwitchHandler for the callback. Commands queue in submit order. If the query
 * throws, the stack trace is printed and no callback runs.
 */
package com.coloros.common.utils.async;

import com.coloros.common.networklib.utils.MainSwitchHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncDbCommand<T> {
    /**
     * A single thread serializes every command of every subclass, so one slow query delays all
     * later ones.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private DaoResultCallback callback;
    public AsyncDbCommand setCallback(DaoResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public final void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliverResult(executeQuery());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    protected abstract T executeQuery();

    private void deliverResult(final T result) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the posted task runs, so a null callback drops the
                // result.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
