/*
 * Receives the value AsyncDbCommand posts after its query finishes.
 */
package com.coloros.common.utils.async;

public interface DaoResultCallback<T> {
    void onResult(T result);
}
