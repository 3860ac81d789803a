/*
 * Unchecked exception that carries the server's error code beside its message, so callers can
 * branch on the code.
 */
package com.coloros.common.webservice;

public class ApiException extends RuntimeException {

    private int mErrorCode;

    public ApiException(int code, String message) {
        super(message);
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
