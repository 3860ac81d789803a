/*
 * Carries a failure code beside the message kept by Exception, so callers can tell kinds of
 * failure apart through getCode.
 */
package com.coloros.aicaptions;

/**
 * A recognition failure with its code ("A..." upload, "B..." recognition) and a message for the
 * user.
 */
public class AICaptionsException extends Exception {
    private final String code;

    public AICaptionsException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
