/*
 * Maps the two known result codes to fixed messages; any other code, null included, gives the
 * generic message.
 */
package com.heytap.opnearmesdk;

/**
 * Messages for the result codes this wrapper reports in a SignInAccount.
 */
final class OPStatusCodeUtil {
    private OPStatusCodeUtil() {
    }

    static String getMessage(String code) {
        if ("1001".equals(code)) {
            return "account not login";
        } else if ("1002".equals(code)) {
            return "account login failed";
        }
        return "unknown error";
    }
}
