// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The services server is not reachable from here, so it has no address.
package com.heytap.msp.sdk.common.utils;

public class ApiUtil {
    /** Where to ask for the services app's download; empty, so the request fails at once. */
    public static String getDownloadAppUrl() {
        return "";
    }
}
