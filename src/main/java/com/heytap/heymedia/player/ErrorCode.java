/*
 * Builds and tests the HTTP error codes by masking: the base fills the top 16 bits and the
 * response code fills the low 16.
 */
package com.heytap.heymedia.player;

/**
 * Error codes the Java side hands to the native player. A negative int with the top byte 0x84
 * marks a data-source error: 0x8401xxxx are IO errors (for example 0x84010008, end of data or IO
 * failure; 0x84010009, timeout; 0x8401000B, unknown), 0x8402xxxx carry an invalid HTTP response
 * code in the low 16 bits.
 */
public final class ErrorCode {
    public static final int DATA_SOURCE_IO_ERROR = 0x84010008;
    public static final int DATA_SOURCE_TIMEOUT = 0x84010009;
    public static final int DATA_SOURCE_UNKNOWN_ERROR = 0x8401000B;
    public static final int HTTP_INVALID_RESPONSE_CODE_BASE = 0x84020000;

    private ErrorCode() {
    }

    public static long makeHttpInvalidResponseCodeError(int responseCode) {
        // For 404 (0x194) this gives 0x84020194. The int result is negative and sign-extends into
        // the long.
        return HTTP_INVALID_RESPONSE_CODE_BASE | (responseCode & 0xFFFF);
    }

    public static boolean isHttpInvalidResponseCodeError(long errorCode) {
        // Only the low 32 bits are compared, so a value that was sign-extended still matches.
        return (((int) errorCode) & 0xFFFF0000) == HTTP_INVALID_RESPONSE_CODE_BASE;
    }

    public static int getHttpResponseCode(long errorCode) {
        return ((int) errorCode) & 0xFFFF;
    }
}
