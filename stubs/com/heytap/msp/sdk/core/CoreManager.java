// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.core;

import android.content.Context;

import com.heytap.msp.sdk.base.common.log.MspLog;

public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private Context context;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** The services app was installed while the app was in front. */
    public void onMspAppInstalled() {
        MspLog.d("CoreManager", "msp app installed");
    }

    public Context getContext() {
        return context;
    }
}
