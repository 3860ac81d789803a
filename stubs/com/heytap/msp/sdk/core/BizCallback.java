// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Told of the steps of getting the services app installed.
package com.heytap.msp.sdk.core;

import android.content.Context;

import com.heytap.msp.bean.Request;
import com.heytap.msp.sdk.base.common.log.MspLog;

public class BizCallback {
    private final Context context;

    public BizCallback(Context context) {
        this.context = context;
    }

    /** The system installer was opened for the request's sake. */
    public void onInstallLaunched(Request request) {
        MspLog.d("BizCallback", "install launched for " + request);
    }

    public Context getContext() {
        return context;
    }
}
