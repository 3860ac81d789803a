// Stand-in for the account SDK's runtime environment (com.platform.usercenter.tools.os, the phone maker's
// account SDK, not served by any registry): keeps the application context.
package com.platform.usercenter.tools.os;

import android.content.Context;

public class UCRuntimeEnvironment {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static Context getContext() {
        return sContext;
    }
}
