package com.coloros.common.utils.MediaPlayer;

/**
 * Carries a playback error code and message. Unset fields stay 0 and null, as
 * HeyMediaPlayerWrapper leaves them when no playback result exists.
 */
public class MediaErrorBean {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }
}
