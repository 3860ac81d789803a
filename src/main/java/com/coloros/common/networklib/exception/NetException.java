/*
 * Checked exception for network-layer failures, carrying a message and an optional cause.
 */
package com.coloros.common.networklib.exception;

public class NetException extends Exception {
    public NetException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetException(String message) {
        super(message);
    }
}
