// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.common.statics;

import android.content.Context;

public class StatisticsUtil {
    private static Context sContext;

    public static void initStatistics(Context context) {
        sContext = context;
    }

    static boolean isInitialized() {
        return sContext != null;
    }
}
