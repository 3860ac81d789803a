/*
 * Receives bytes transferred so far, total length, and whether the transfer finished.
 */
package com.coloros.common.networklib.callback;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
