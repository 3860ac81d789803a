// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.common;

public class EnvConstants {
    /** 0 release; 1 test 1; 2 test 3; 3 dev; 4 pre-release. */
    public static int ENV = 0;
}
