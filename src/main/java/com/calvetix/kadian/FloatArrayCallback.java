/*
 * Receives a float feature array together with an integer error code.
 */
package com.calvetix.kadian;

public interface FloatArrayCallback {
    void GetResult(float[] feature, int errorCode);
}
