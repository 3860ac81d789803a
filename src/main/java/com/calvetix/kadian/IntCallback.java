/*
 * Receives only an integer error code, used when stopping completes.
 */
package com.calvetix.kadian;

public interface IntCallback {
    void GetResult(int errorCode);
}
