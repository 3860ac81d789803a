/*
 * Receives a finished job's future, whose get then returns at once.
 */
package com.coloros.common.thread;

/**
 * Called on the pool's worker thread when a job of {@link ThreadPool} has finished.
 */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
