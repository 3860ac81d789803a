/*
 * Lets the submitter cancel a job, check its state and block for its result.
 */
package com.coloros.common.thread;

/**
 * The handle of a job submitted to {@link ThreadPool}.
 */
public interface Future<T> {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /** True while the job is queued or running, neither done nor cancelled. */
    boolean isRunning();

    /** Waits for the job and returns its result (null if it failed or was cancelled). */
    T get();

    /**
     * Blocks like get but drops the result.
     */
    void waitDone();
}
