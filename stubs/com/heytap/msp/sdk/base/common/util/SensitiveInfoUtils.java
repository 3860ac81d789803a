// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Masks values before they are logged.
package com.heytap.msp.sdk.base.common.util;

import android.text.TextUtils;

public class SensitiveInfoUtils {
    /** Keeps the first and last two characters and stars the rest. */
    public static String currencyReplace(String value) {
        if (TextUtils.isEmpty(value) || value.length() <= 4) {
            return "****";
        }
        StringBuilder builder = new StringBuilder(value.substring(0, 2));
        for (int i = 2; i < value.length() - 2; i++) {
            builder.append('*');
        }
        return builder.append(value.substring(value.length() - 2)).toString();
    }

    /** The url without its query. */
    public static String getNewUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index >= 0 ? url.substring(0, index) : url;
    }

    public static String getNewSdkVersion(String version) {
        return "V" + version;
    }
}
