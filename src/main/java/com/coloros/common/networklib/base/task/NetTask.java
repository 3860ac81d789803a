/*
 * Runs doInBackground() on NetThreadPool and reports completion by task ID to one FinishCallback.
 * cancel() works through the future stored by submit(), so it does nothing before submit() or once
 * the task is done.
 */
package com.coloros.common.networklib.base.task;

import com.coloros.common.networklib.NetThreadPool;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class NetTask<T> extends BaseTask<T>{

    private FutureTask<T> future;

    public NetTask() {
    }

    public NetTask(String taskId) {
        super(taskId);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        if (future != null && !future.isDone()) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * The callback is stored before submitting so call() on the pool thread already sees it.
     */
    public Future<?> submit(FinishCallback callback) {
        this.callback = callback;
        future = NetThreadPool.getInstance().submit(this);
        return future;
    }

    public interface FinishCallback {

        void onFinish(String taskId);
    }
    private FinishCallback callback;

    protected abstract T doInBackground() throws Exception;


    @Override
    public T call() {
        // Exceptions are printed and swallowed, so a failed task yields null; the finally block
        // notifies the callback either way.
        T result = null;
        try {
            result = doInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.onFinish(getTaskId());
            }
        }
        return result;
    }
}
