// Stand-in for the phone's standard device-id service client (com.oplus.stdid.sdk.StdIDSDK, the phone maker's
// SDK, not served by any registry). There is no id service on this host: it is not supported and every id is
// empty.
package com.oplus.stdid.sdk;

import android.content.Context;

public class StdIDSDK {
    /** Set once init has run. */
    public static boolean isInit = false;

    public static void init(Context context) {
        isInit = true;
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getGUID(Context context) {
        return "";
    }

    public static String getOUID(Context context) {
        return "";
    }

    public static String getDUID(Context context) {
        return "";
    }

    public static String getAUID(Context context) {
        return "";
    }

    public static String getAPID(Context context) {
        return "";
    }

    public static void clear(Context context) {
    }
}
