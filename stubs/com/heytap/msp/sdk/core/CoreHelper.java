// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.core;

import android.content.Context;

public class CoreHelper {
    private final Context context;

    public CoreHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
